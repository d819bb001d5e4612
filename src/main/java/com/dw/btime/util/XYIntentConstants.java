/*
 * Builds the Intent that hands one video to an external editor app for simple editing, with the
 * int mode values and extra keys it sends. initSimpleVideoEditIntent takes action and target
 * package from the given package name and adds the video Uri and MIME type. It also adds fixed
 * quality, duration and splash extras and an output Uri, whose path buildOutputVideoPath picks as
 * the first free .mp4 name under Config.VIDEO_DIR.
 */
package com.dw.btime.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dw.btime.engine.Config;

import java.io.File;

/**
 * 小影视频编辑Intent相关常量
 */
public class XYIntentConstants {
	/**
	 * 分享模式：默认不分享
	 */
	public static final int SHARE_MODE_NONE = 0;
	/**
	 * 分享模式：分享给小影
	 */
	public static final int SHARE_MODE_XIAOYING = 1;
	/**
	 * 分享模式：分享给第三方
	 */
	public static final int SHARE_MODE_3RD = 2;
	/**
	 * 导出页面模式：显示在导出页的顶层
	 */
	public static final int EXPORT_PAGE_MODE_TOP = 0;
	/**
	 * 导出工程模式：显示在当前页
	 */
	public static final int EXPORT_PAGE_MODE_CURRENT = 1;
	/**
	 * 启动页模式：不显示启动页
	 */
	public static final int SPLASH_MODE_INVISIBLE = 1;
	/**
	 * 启动页模式：显示启动页
	 */
	public static final int SPLASH_MODE_VISIBLE = 0;
	/**
	 * 导入模式：转码处理
	 */
	public static final int IMPORT_MODE_CONVERT = 0;
	/**
	 * 导入模式：原片导入
	 */
	public static final int IMPORT_MODE_ORIGINAL = 1;
	/**
	 * 工程删除模式：不删除工程
	 */
	public static final int PROJECT_DELETE_MODE_NOT = 0;
	/**
	 * 工程删除模式：删除工程
	 */
	public static final int PROJECT_DELETE_MODE_INTENT = 2;
	/**
	 * 编辑模式：精简版-默认模式
	 */
	public static final int EDIT_MODE_SIMPLE_DEFAULT = 0;
	/**
	 * 编辑模式：高级版-默认模式
	 */
	public static final int EDIT_MODE_ADVANCE_DEFAULT = 100;
	/**
	 * 编辑模式：高级版-剪辑模式
	 */
	public static final int EDIT_MODE_ADVANCE_CLIP = 101;
	/**
	 * 编辑模式：高级版-主题模式
	 */
	public static final int EDIT_MODE_ADVANCE_THEME = 102;
	/**
	 * 编辑模式：高级版-滤镜模式
	 */
	public static final int EDIT_MODE_ADVANCE_FILTER = 103;
	/**
	 * 编辑模式：高级版-字幕模式
	 */
	public static final int EDIT_MODE_ADVANCE_SUBTITLE = 104;
	/**
	 * 编辑模式：高级版-音乐模式
	 */
	public static final int EDIT_MODE_ADVANCE_MUSIC = 105;
	/**
	 * 编辑模式：高级版-配音模式
	 */
	public static final int EDIT_MODE_ADVANCE_DUBBING = 106;
	/**
	 * 编辑模式：高级版-转场模式
	 */
	public static final int EDIT_MODE_ADVANCE_TRANSITION = 107;

	/**
	 * Keys under which the mode constants above are sent as extras; renaming a key sends the value
	 * under a different name.
	 */
	public static final String EXTRA_SHARE_MODE = "ShareMode";
	public static final String EXTRA_EXPORT_PAGE_MODE = "ExportPageMode";
	public static final String EXTRA_SPLASH_MODE = "SplashMode";
	public static final String EXTRA_IMPORT_MODE = "ImportMode";
	public static final String EXTRA_PROJECT_DELETE_MODE = "ProjectDelMode";
	public static final String EXTRA_EDIT_MODE = "EditMode";

	/**
	 * 初始化单视频剪辑，启动小影
	 *
	 * @param pakageName 小影包名
	 * @param strVideoPath 视频绝对路径
	 */
	public static Intent initSimpleVideoEditIntent(String pakageName, String strVideoPath) {
		// The action is the package name plus .android.intent.action.EDIT, and setPackage below
		// limits delivery to that same package.
		Intent intent = new Intent(pakageName + ".android.intent.action.EDIT");
		putSimpleEditExtras(intent);
		Uri videoUri = Uri.parse(strVideoPath);
		String ext = BTFileUtils.getFileType(strVideoPath);
		// Only a "3gp" type from BTFileUtils.getFileType gets video/3gpp; every other extension is
		// sent as video/mp4.
		if ("3gp".equals(ext)) {
			setIntentDataAndType(intent, videoUri, "video/3gpp");
		} else {
			setIntentDataAndType(intent, videoUri, "video/mp4");
		}
		// The output path is chosen here, before sending, as a name not present in
		// Config.VIDEO_DIR at the time of the check.
		Uri outUri = Uri.parse(buildOutputVideoPath(strVideoPath));
		intent.putExtra("output", outUri);
		// 编辑模式：精简版-默认模式
		intent.putExtra(XYIntentConstants.EXTRA_EDIT_MODE,
				XYIntentConstants.EDIT_MODE_SIMPLE_DEFAULT);
		// 导入模式：0=转码处理  1=原片处理
		intent.putExtra(XYIntentConstants.EXTRA_IMPORT_MODE,
				XYIntentConstants.IMPORT_MODE_CONVERT);
		intent.setPackage(pakageName);
		return intent;
	}

	/**
	 * 构建输出视频路径
	 */
	private static String buildOutputVideoPath(String strInPutVideoPath) {
		String videoName = "";
		String strVideoPath = "";
		if (!TextUtils.isEmpty(strInPutVideoPath)) {
			File file = new File(strInPutVideoPath);
			videoName = file.getName();
			// The text after the last dot is dropped and qbb6_ is added once, e.g. "/sdcard/a.3gp"
			// becomes qbb6_a in Config.VIDEO_DIR; a name already starting with qbb6_ is kept.
			int index = videoName.lastIndexOf(".");
			if (index >= 0) {
				videoName = videoName.substring(0, index);
			}
			if(!TextUtils.isEmpty(videoName) && !videoName.startsWith("qbb6_")) {
				videoName = "qbb6_" + videoName;
			}

			String path = new File(Config.VIDEO_DIR, videoName).getAbsolutePath();
			strVideoPath = path + ".mp4";
			File outputFile = new File(strVideoPath);
			int i = 1;
			// Suffixes count up from _01 until no file exists, padded below 10: qbb6_a.mp4,
			// qbb6_a_01.mp4 … qbb6_a_09.mp4, qbb6_a_10.mp4.
			while (outputFile.exists()) {
				if (i < 10) {
					strVideoPath = path + "_0" + i;
				} else {
					strVideoPath = path + "_" + i;
				}
				strVideoPath = strVideoPath + ".mp4";
				outputFile = new File(strVideoPath);
				i++;
			}
		}

		// Empty when the input path is empty.
		return strVideoPath;
	}

	/**
	 * 设置单视频剪辑的Intent设置数据源路径和格式
	 * @param intent
	 * @param uri
	 * @param dataType
	 */
	private static void setIntentDataAndType(Intent intent, Uri uri, String dataType) {
		intent.setDataAndType(uri, dataType);
	}

	/**
	 * 设置单视频剪辑的Intent额外附加的信息
	 * @param intent
	 */
	private static void putSimpleEditExtras(Intent intent) {
		// android.intent.extra.videoQuality：0=Low 1=high
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		// android.intent.extra.sizeLimit
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) 0);
		// android.intent.extra.durationLimit，单位：秒
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
		// 启动页模式：0=显示启动页  1=不显示启动页
		intent.putExtra(XYIntentConstants.EXTRA_SPLASH_MODE,
				XYIntentConstants.SPLASH_MODE_INVISIBLE);
	}
}
