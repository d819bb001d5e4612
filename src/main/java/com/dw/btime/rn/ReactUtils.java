/*
 * Static helpers that check a server bundle config entry and build the file names and paths where
 * bundles live. Paths nest as root/bundle/page/version/name.jsbundle, with zips in a temp folder
 * under the same version folder. isFileExist checks either the app's assets or the file system,
 * depending on the path prefix.
 */
package com.dw.btime.rn;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.commons.ReactNativeBundleVersion;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class ReactUtils {

  /**
   * Rejects null entries, a missing rid or version (read as -1), an empty page name, URL or md5,
   * and any os value other than exactly 0; a null os becomes -1 and fails.
   */
  public static boolean isValidReactNativeConfigItem(ReactNativeBundleVersion item) {
    if (item == null) {
      return false;
    }
    String pageName = item.getPageName();
    int rid = item.getRid() == null ? -1 : item.getRid();
    int rn_version = item.getRnVersion() == null ? -1 : item.getRnVersion();
    String downloadUrl = item.getUrl();
    String md5 = item.getMd5();
    int os_version = item.getOs() == null ? -1 : item.getOs();
    if (rid != -1 && !TextUtils.isEmpty(pageName) && rn_version != -1 &&
        !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(md5) && os_version == 0) {
      return true;
    }
    return false;
  }

  /**
   * The name is the md5 text of "page_version". For page "Home" and version "3", it is the hash of
   * "Home_3" plus ".jsbundle", or "Home_3.jsbundle" if no digest is available.
   */
  public static String getBundleName(String pageName, String rnVersion) {
    String md5Name = null;
    try {
        md5Name = new MD5Digest().md5crypt(pageName + "_" + rnVersion);
    } catch (NoSuchAlgorithmException e) {
      //ignore
    }
    if (TextUtils.isEmpty(md5Name)) {
      md5Name = pageName + "_" + rnVersion;
    }
    return  md5Name + ".jsbundle";
  }

  /**
   * Prefers the app's external files directory and falls back to internal storage when that is
   * null, for example when external storage is unavailable.
   */
  public static String getBundleRootPath(Context context) {
    //上层路径
    File externalFilesDir = context.getExternalFilesDir(null);
    String root = externalFilesDir == null ? context.getFilesDir().getAbsolutePath() : externalFilesDir.getAbsolutePath();
    return root + File.separator + "bundle";
  }

  public static String getSingleBundleRootPath(Context context, String pageName, String rnVersion) {
    //上层路径
    String root = getBundleRootPath(context);
    return root + File.separator + pageName + File.separator + rnVersion;
  }

  /**
   * Applies the same naming rule as getBundleName inside the folder from getSingleBundleRootPath.
   */
  public static String getBundlePath(Context context, String pageName, String rnVersion) {
    String md5Name = null;
    try {
      md5Name = new MD5Digest().md5crypt(pageName + "_" + rnVersion);
    } catch (NoSuchAlgorithmException e) {
    }
    if (TextUtils.isEmpty(md5Name)) {
      md5Name = pageName + "_" + rnVersion;
    }
    return getSingleBundleRootPath(context, pageName, rnVersion) + File.separator + md5Name + ".jsbundle";
  }

  public static String getSingleZipRootPath(Context context, String pageName, String rnVersion) {
    //上层路径
    String root = getBundleRootPath(context);
    return root + File.separator + pageName + File.separator + rnVersion + File.separator + "temp";
  }

  /**
   * The zip is named "page_version.zip" and sits in the folder returned by getSingleZipRootPath.
   */
  public static String getBundleZipPath(Context context, String pageName, String rnVersion) {
    //上层路径
    String fileName = pageName + "_" + rnVersion;
    String root = getBundleRootPath(context);
    return root + File.separator + pageName + File.separator + rnVersion + File.separator + "temp" + File.separator + fileName + ".zip";
  }

  public static boolean isFileExist(Context context, String bundlePath) {
    if (TextUtils.isEmpty(bundlePath)) {
      return false;
    }
    if (bundlePath.startsWith("assets://")) {
      AssetManager assetManager = context.getAssets();
      File bundleFile = new File(bundlePath);
      String fileName = bundleFile.getName();
      try {
        String[] names = assetManager.list("bundle");
        if (names != null) {
          for (int i = 0; i < names.length; i++) {
            if (names[i].equals(fileName.trim())) {
              return true;
            }
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return false;
    } else {
      File bundleFile = new File(bundlePath);
      return bundleFile.exists();
    }
  }
}
