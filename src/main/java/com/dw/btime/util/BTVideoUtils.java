/*
 * Starts video playback from a community file item, from an activity's file data, or from a local
 * upload, and also saves videos and reads their metadata. Each object-taking playVideo overload
 * works out a local cache path, a remote url, size, duration and dimensions, then checks mobile
 * data: it plays at once, plays and shows a toast, or shows a confirmation dialog whose callback
 * plays later. The path-taking overloads then either hand the URI to an external viewer through
 * ACTION_VIEW on models that Utils.isCantPlayVideo flags, or fill in missing metadata with a
 * throwaway MediaPlayer and start VideoActivity with extras. The remaining static methods copy a
 * video into the save directory, insert it into MediaStore, request media scans and read duration,
 * rotation and size through MediaMetadataRetriever.
 */
package com.dw.btime.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.media.VideoActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.ffwrapper.TMediaInfo;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds no fields, so every call depends only on its arguments and on shared singletons such as
 * BTEngine and Config.
 */
public class BTVideoUtils {
    /**
     * Lets a caller add its own extras to the VideoActivity intent. The path-taking overloads call
     * it after every built-in extra is set, so if it reuses a key, its value replaces the built-in
     * one.
     */
    public interface OnPlayVideoCustomIntent {
        void putCustomExtras(Intent intent);
    }

    /**
     * Plays a community file item. A non-empty url wins: the cache file name comes from the url,
     * and fileExists stays false, so the url is what plays. Without a url, the item's gsonData
     * supplies paths and metadata. Returns silently on a null item or when no usable path comes
     * out.
     */
    public static void playVideo(Activity activity, FileItem fileItem) {
        if (fileItem == null) {
            return;
        }

        // Zero metadata means unknown and is filled in later by probing. fileExists false means
        // the url is streamed rather than the cached file.
        String localPath = null;
        String videoPath = null;
        int duration = 0, width = 0, height = 0;
        long fileLength = 0;
        boolean fileExists = false;

        if (!TextUtils.isEmpty(fileItem.url)) {
            videoPath = fileItem.url;
            try {
                // Hashing the url gives the same cache file name for the same url every time.
                MD5Digest dig = new MD5Digest();
                localPath = dig.md5crypt(fileItem.url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            String locExt = BTFileUtils.getFileType(fileItem.url);
            // If hashing failed, the fixed name video is used, so every url hashed in that state
            // maps to one shared cache file.
            if (TextUtils.isEmpty(localPath)) {
                localPath = Config.getFilesCachePath() + File.separator + "video" + locExt;
            } else {
                localPath = Config.getFilesCachePath() + File.separator + localPath + locExt;
            }
        } else {
            // If parsing gsonData gives null, localPath stays null and the guard below returns.
            FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
            if (fileData != null) {
                // getFileUrl gives the remote url at index 0 and the local cache path at index 1.
                // fileExists is true only when that cached copy is already on disk.
                String[] fds = ImageUrlUtil.getFileUrl(fileData);
                if (fds != null) {
                    localPath = fds[1];
                    videoPath = fds[0];
                    File remoteFile = new File(localPath);
                    fileExists = remoteFile.exists();
                }
                // Each FileData field can be null. A missing value keeps its zero default, which
                // launchVideoPlayer later tries to fill by probing the media.
                if (fileData.getSize() != null) {
                    fileLength = fileData.getSize();
                }
                if (fileData.getDuration() != null) {
                    duration = fileData.getDuration();
                }
                if (fileData.getWidth() != null) {
                    width = fileData.getWidth();
                }
                if (fileData.getHeight() != null) {
                    height = fileData.getHeight();
                }
            }
        }
        // Gives up when no local path was worked out, or when there is no cached copy and no url
        // to stream. The url branch always builds a localPath by concatenation, so only the
        // FileData branch can trip this guard.
        if (localPath == null || (!fileExists && videoPath == null)) {
            return;
        }
        boolean isExists = com.dw.btime.core.utils.FileUtils.isFileExist(videoPath);
        // The mobile-data check applies only when neither the cached copy nor
        // isFileExist(videoPath) reports a file.
        if (!fileExists && BTNetWorkUtils.isMobileNetwork(activity) && !isExists) {
            // When mobile playback is allowed, playback starts at once and the toast follows the
            // launch call. Otherwise the dialog decides.
            if (BTEngine.singleton().getCommonMgr().isAllowPlayVideoIn4G()) {
                launchVideoPlayer(activity, localPath, videoPath, width, height, duration, fileLength,
                        fileExists);
                CommonUI.showTipInfo(activity, R.string.str_play_video_in_not_wifi_toast);
            } else {
                // The anonymous listener can only capture final locals, hence these copies. They
                // freeze the current values for a later tap on the dialog.
                final Activity finalActivity = activity;
                final String finalLocalPath = localPath;
                final String finalVideoPath = videoPath;
                final int finalWidth = width;
                final int finalHeight = height;
                final int finalDuration = duration;
                final long finalFileLength = fileLength;
                Utils.showPlayVideoNotInWifiDlg(activity, new Utils.OnCheckVideoPlayListener() {
                    @Override
                    public void goPlayVideo() {
                        // Passes false for isFileExists, the only value possible in this branch.
                        launchVideoPlayer(finalActivity, finalLocalPath, finalVideoPath, finalWidth, finalHeight, finalDuration,
                                finalFileLength, false);
                    }
                });
            }
        } else {
            launchVideoPlayer(activity, localPath, videoPath, width, height, duration, fileLength,
                    fileExists);
        }
    }

    /**
     * Launches playback for the FileItem overload. It follows the same steps as the path-taking
     * overloads but sends fixed extras: no activity or baby id, no download, community origin,
     * delete disabled and view-only mode.
     */
    private static void launchVideoPlayer(Context context, String localPath, String videoPath, int width,
                                          int height, int duration, long fileLength, boolean isFileExists) {
        // On models flagged by isCantPlayVideo, the in-app player is bypassed and any app that
        // handles ACTION_VIEW receives the video. A file already on disk at localPath is preferred
        // over the url, and with neither available nothing happens.
        if (Utils.isCantPlayVideo(Build.MODEL)) {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            String type;
            Uri uri = null;
            File file = new File(localPath);
            if (file.exists()) {
                uri = Uri.fromFile(new File(localPath));
                type = BTFileUtils.getMimeType(localPath);
            } else if (!TextUtils.isEmpty(videoPath)) {
                uri = Uri.parse(videoPath);
                type = BTFileUtils.getMimeType(videoPath);
            } else {
                return;
            }
            launchIntent.setDataAndType(uri, type);
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not an Activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The two Utils flags are set only if startActivity returns normally. If it throws,
            // the exception is printed and neither flag changes.
            try {
                context.startActivity(launchIntent);
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent launchIntent = new Intent(context, VideoActivity.class);
            // Probes only when a value is zero or negative. MediaPlayer.create prepares the media
            // synchronously and returns null on failure, so the local path is tried first and the
            // url second. Only the missing fields are overwritten: for example, duration 12000
            // from FileData with width 0 keeps 12000 and takes the probed width.
            if (duration <= 0 || width <= 0 || height <= 0) {
                if (!TextUtils.isEmpty(localPath)) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(localPath));
                    if (mediaPlayer != null) {
                        if (duration <= 0) {
                            duration = mediaPlayer.getDuration();
                        }
                        if (width <= 0) {
                            width = mediaPlayer.getVideoWidth();
                        }
                        if (height <= 0) {
                            height = mediaPlayer.getVideoHeight();
                        }
                        // release frees the native player. The probe only reads properties and
                        // never plays.
                        mediaPlayer.release();
                    } else {
                        // The local probe failed, so the url is tried with the same per-field
                        // rules.
                        mediaPlayer = MediaPlayer.create(context, Uri.parse(videoPath));
                        if (mediaPlayer != null) {
                            if (duration <= 0) {
                                duration = mediaPlayer.getDuration();
                            }
                            if (width <= 0) {
                                width = mediaPlayer.getVideoWidth();
                            }
                            if (height <= 0) {
                                height = mediaPlayer.getVideoHeight();
                            }
                            mediaPlayer.release();
                        }
                    }
                } else if (!TextUtils.isEmpty(videoPath)) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(videoPath));
                    if (mediaPlayer != null) {
                        if (duration <= 0) {
                            duration = mediaPlayer.getDuration();
                        }
                        if (width <= 0) {
                            width = mediaPlayer.getVideoWidth();
                        }
                        if (height <= 0) {
                            height = mediaPlayer.getVideoHeight();
                        }
                        mediaPlayer.release();
                    }
                }
            }

            Uri uri;
            String type;
            // The intent data follows the isFileExists argument, not a fresh disk check. True
            // plays the cached file through a file URI. False streams the url, while the local
            // path is still sent as the local_file extra.
            if (isFileExists) {
                uri = Uri.fromFile(new File(localPath));
                type = BTFileUtils.getMimeType(localPath);
            } else {
                uri = Uri.parse(videoPath);
                type = BTFileUtils.getMimeType(videoPath);
            }
            launchIntent.setDataAndType(uri, type);

            // The fixed values differ from the path-taking overloads: download_file is false and
            // both ids are 0. This path also adds from_community, allow_delete and
            // view_video_only.
            launchIntent.putExtra("local_file", localPath);
            launchIntent.putExtra("video_url", videoPath);
            launchIntent.putExtra("download_file", false);
            launchIntent.putExtra("file_length", fileLength);
            launchIntent.putExtra("actId", 0L);
            launchIntent.putExtra("bid", 0L);
            launchIntent.putExtra("view_ori_video", true);
            launchIntent.putExtra("duration", duration);
            launchIntent.putExtra("from_event", false);
            launchIntent.putExtra("from_community", true);
            launchIntent.putExtra("allow_delete", false);
            launchIntent.putExtra("view_video_only", true);
            launchIntent.putExtra("width", width);
            launchIntent.putExtra("height", height);
            // Only ActivityNotFoundException is caught here, while the external-viewer branch
            // catches every Exception.
            try {
                context.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts playback from paths and metadata that are already worked out. Both Activity-based
     * object overloads end here, either directly or from the dialog callback. On flagged models
     * localPath must be non-null, because a File is built from it. Otherwise isFileExists true
     * needs localPath, and false needs videoPath.
     */
    public static void playVideo(Context activity, long actId, long babyId, boolean viewOriVideo,
                                 boolean fromEvent, String localPath, String videoPath, int width, int height,
                                 int duration, long fileLength, boolean isFileExists, OnPlayVideoCustomIntent myIntent) {
        if (activity == null) {
            return;
        }
        Context context = activity;
        // When Utils.isOperator() is true, the url is copied to the clipboard before playback. The
        // tip appears only if the copy reported success.
        if (Utils.isOperator() && !TextUtils.isEmpty(videoPath)) {
            if (com.dw.btime.core.utils.ClipboardUtils.setText(context, videoPath)) {
                CommonUI.showTipInfo(context, R.string.str_article_copy);
            }
        }
        // Same external-viewer path as launchVideoPlayer, except that a failed start is ignored
        // without printing.
        if (Utils.isCantPlayVideo(Build.MODEL)) {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            String type;
            Uri uri = null;
            File file = new File(localPath);
            if (file.exists()) {
                uri = Uri.fromFile(new File(localPath));
                type = BTFileUtils.getMimeType(localPath);
            } else if (!TextUtils.isEmpty(videoPath)) {
                uri = Uri.parse(videoPath);
                type = BTFileUtils.getMimeType(videoPath);
            } else {
                return;
            }
            launchIntent.setDataAndType(uri, type);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(launchIntent);
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
            } catch (Exception e) {
            }
        } else {
            Intent launchIntent = new Intent(activity, VideoActivity.class);
            // Probes with a throwaway MediaPlayer only when a value is missing. Unlike
            // launchVideoPlayer, a non-empty localPath is the only source tried even if its probe
            // returns null. The url is probed only when localPath is empty.
            if (duration <= 0 || width <= 0 || height <= 0) {
                if (!TextUtils.isEmpty(localPath)) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(localPath));
                    if (mediaPlayer != null) {
                        // Keeps each positive value as given and takes the probed one otherwise.
                        // For example, width 640 with height 0 keeps 640 and takes the probed
                        // height.
                        duration = duration > 0 ? duration : mediaPlayer.getDuration();
                        width = width > 0 ? width : mediaPlayer.getVideoWidth();
                        height = height > 0 ? height : mediaPlayer.getVideoHeight();
                        mediaPlayer.release();
                    }
                } else if (!TextUtils.isEmpty(videoPath)) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(videoPath));
                    if (mediaPlayer != null) {
                        duration = duration > 0 ? duration : mediaPlayer.getDuration();
                        width = width > 0 ? width : mediaPlayer.getVideoWidth();
                        height = height > 0 ? height : mediaPlayer.getVideoHeight();
                        mediaPlayer.release();
                    }
                }
            }

            Uri uri;
            String type;
            // Same choice of intent data as launchVideoPlayer: a file URI when isFileExists is
            // true, the parsed url otherwise.
            if (isFileExists) {
                uri = Uri.fromFile(new File(localPath));
                type = BTFileUtils.getMimeType(localPath);
            } else {
                uri = Uri.parse(videoPath);
                type = BTFileUtils.getMimeType(videoPath);
            }
            launchIntent.setDataAndType(uri, type);

            launchIntent.putExtra("local_file", localPath);
            launchIntent.putExtra("video_url", videoPath);
            // download_file is true here, and actId, babyId, viewOriVideo and fromEvent pass
            // through from the caller.
            launchIntent.putExtra("download_file", true);
            launchIntent.putExtra("file_length", fileLength);
            launchIntent.putExtra("actId", actId);
            launchIntent.putExtra("bid", babyId);
            launchIntent.putExtra("view_ori_video", viewOriVideo);
            launchIntent.putExtra("duration", duration);
            launchIntent.putExtra("from_event", fromEvent);
            launchIntent.putExtra("width", width);
            launchIntent.putExtra("height", height);
            // The custom hook runs last, so its extras can override any key set above.
            if (myIntent != null) {
                myIntent.putCustomExtras(launchIntent);
            }
            try {
                activity.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works out playback data from videoData, then applies the mobile-data rule and hands off to
     * the Context overload. videoData must be a LocalFileData when isLocal is true and a FileData
     * otherwise; a mismatch makes the cast throw ClassCastException.
     */
    public static void playVideo(Activity activity, long actId, long babyId, boolean isLocal,
                                 Object videoData, boolean viewOriVideo, boolean fromEvent, boolean shareDisable,
                                 OnPlayVideoCustomIntent myIntent) {
        if (activity == null || videoData == null) {
            return;
        }
        // A local item with sharing disabled only shows a tip, and nothing plays.
        if (shareDisable && isLocal) {
            CommonUI.showTipInfo(activity, R.string.str_act_share_dis_tip);
            return;
        }
        String localPath = null;
        String videoPath = null;
        int duration = 0, width = 0, height = 0;
        long fileLength = 0;
        boolean fileExists = false;
        // For local data only the source file counts and videoPath stays null. A missing source
        // file therefore sets localPath to null and the guard below returns. Duration is not read
        // from LocalFileData, so it is left for the probe.
        if (isLocal) {
            LocalFileData localFileData = (LocalFileData) videoData;
            localPath = localFileData.getSrcFilePath();
            if (TextUtils.isEmpty(localPath)) {
                return;
            }
            File remoteFile = new File(localPath);
            fileExists = remoteFile.exists();
            if (!fileExists) {
                localPath = null;
            }
            if (localFileData.getWidth() != null) {
                width = localFileData.getWidth();
            }
            if (localFileData.getHeight() != null) {
                height = localFileData.getHeight();
            }
        } else {
            FileData fileData = (FileData) videoData;
            // getFileUrl gives the remote url at index 0 and the cache path at index 1. fileExists
            // reflects whether that cache file is on disk now.
            String[] fds = ImageUrlUtil.getFileUrl(fileData);
            if (fds != null) {
                localPath = fds[1];
                videoPath = fds[0];
                File remoteFile = new File(localPath);
                fileExists = remoteFile.exists();
            }
            // With no upload time, uploadTime stays 0, the elapsed time is the whole epoch, and
            // the size always passes. An upload 30 minutes old gives 1,800,000 ms, which is below
            // 3,600,000, so fileLength stays 0.
            long uploadTime = 0;
            if (fileData.getUploadTime() != null) {
                uploadTime = fileData.getUploadTime().getTime();
            }
            // the file size is only passed on once the upload is at least an hour old
            if (System.currentTimeMillis() - uploadTime >= 60 * 60 * 1000) {
                if (fileData.getSize() != null) {
                    fileLength = fileData.getSize();
                }
            }
            if (fileData.getDuration() != null) {
                duration = fileData.getDuration();
            }
            if (fileData.getWidth() != null) {
                width = fileData.getWidth();
            }
            if (fileData.getHeight() != null) {
                height = fileData.getHeight();
            }
        }
        // Local data always has videoPath null, so it passes this guard only when its source file
        // exists. Remote data needs a cache path, plus either that file on disk or a url.
        if (localPath == null || (!fileExists && videoPath == null)) {
            return;
        }

        // There is no separate videoPath-on-disk check here, so any item without an existing
        // cached copy counts as network playback when on mobile data.
        if (!fileExists && BTNetWorkUtils.isMobileNetwork(activity)) {
            if (BTEngine.singleton().getCommonMgr().isAllowPlayVideoIn4G()) {
                playVideo(activity, actId, babyId, viewOriVideo, fromEvent, localPath, videoPath,
                        width, height, duration, fileLength, fileExists, myIntent);
                CommonUI.showTipInfo(activity, R.string.str_play_video_in_not_wifi_toast);
            } else {
                final Activity finalActivity = activity;
                final long finalActId = actId;
                final long finalBabyId = babyId;
                final boolean finalViewOriVideo = viewOriVideo;
                final boolean finalFromEvent = fromEvent;
                final String finalLocalPath = localPath;
                final String finalVideoPath = videoPath;
                final int finalWidth = width;
                final int finalHeight = height;
                final int finalDuration = duration;
                final long finalFileLength = fileLength;
                final OnPlayVideoCustomIntent finalMyIntent = myIntent;
                Utils.showPlayVideoNotInWifiDlg(activity, new Utils.OnCheckVideoPlayListener() {
                    @Override
                    public void goPlayVideo() {
                        // Passes isFileExists false, the only value this branch can hold.
                        playVideo(finalActivity, finalActId, finalBabyId, finalViewOriVideo, finalFromEvent,
                                finalLocalPath, finalVideoPath, finalWidth, finalHeight,
                                finalDuration, finalFileLength, false, finalMyIntent);
                    }
                });
            }
        } else {
            playVideo(activity, actId, babyId, viewOriVideo, fromEvent, localPath, videoPath,
                    width, height, duration, fileLength, fileExists, myIntent);
        }
    }

    /**
     * Fragment version of the Context overload, with the same steps. It needs a fragment that has
     * a context, and it starts both intents through fragment.startActivity.
     */
    public static void playVideo(Fragment fragment, long actId, long babyId, boolean viewOriVideo,
                                 boolean fromEvent, String localPath, String videoPath, int width, int height,
                                 int duration, long fileLength, boolean isFileExists, OnPlayVideoCustomIntent myIntent) {
        if (fragment == null) {
            return;
        }
        // A fragment without a context returns here before any intent or MediaPlayer is created.
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        // Same clipboard step as the Context overload, using the fragment's context.
        if (Utils.isOperator() && !TextUtils.isEmpty(videoPath)) {
            if (com.dw.btime.core.utils.ClipboardUtils.setText(context, videoPath)) {
                CommonUI.showTipInfo(context, R.string.str_article_copy);
            }
        }
        if (Utils.isCantPlayVideo(Build.MODEL)) {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            String type;
            Uri uri = null;
            File file = new File(localPath);
            if (file.exists()) {
                uri = Uri.fromFile(new File(localPath));
                type = BTFileUtils.getMimeType(localPath);
            } else if (!TextUtils.isEmpty(videoPath)) {
                uri = Uri.parse(videoPath);
                type = BTFileUtils.getMimeType(videoPath);
            } else {
                return;
            }
            launchIntent.setDataAndType(uri, type);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                fragment.startActivity(launchIntent);
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
            } catch (Exception e) {
            }
        } else {
            Intent launchIntent = new Intent(context, VideoActivity.class);
            // Same probe rules as the Context overload: localPath if non-empty, otherwise the url,
            // and only the missing fields are replaced.
            if (duration <= 0 || width <= 0 || height <= 0) {
                if (!TextUtils.isEmpty(localPath)) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(localPath));
                    if (mediaPlayer != null) {
                        duration = duration > 0 ? duration : mediaPlayer.getDuration();
                        width = width > 0 ? width : mediaPlayer.getVideoWidth();
                        height = height > 0 ? height : mediaPlayer.getVideoHeight();
                        mediaPlayer.release();
                    }
                } else if (!TextUtils.isEmpty(videoPath)) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(videoPath));
                    if (mediaPlayer != null) {
                        duration = duration > 0 ? duration : mediaPlayer.getDuration();
                        width = width > 0 ? width : mediaPlayer.getVideoWidth();
                        height = height > 0 ? height : mediaPlayer.getVideoHeight();
                        mediaPlayer.release();
                    }
                }
            }

            Uri uri;
            String type;
            // isFileExists again decides between the cached file and the url.
            if (isFileExists) {
                uri = Uri.fromFile(new File(localPath));
                type = BTFileUtils.getMimeType(localPath);
            } else {
                uri = Uri.parse(videoPath);
                type = BTFileUtils.getMimeType(videoPath);
            }
            launchIntent.setDataAndType(uri, type);

            launchIntent.putExtra("local_file", localPath);
            launchIntent.putExtra("video_url", videoPath);
            launchIntent.putExtra("download_file", true);
            launchIntent.putExtra("file_length", fileLength);
            launchIntent.putExtra("actId", actId);
            launchIntent.putExtra("bid", babyId);
            launchIntent.putExtra("view_ori_video", viewOriVideo);
            launchIntent.putExtra("duration", duration);
            launchIntent.putExtra("from_event", fromEvent);
            launchIntent.putExtra("width", width);
            launchIntent.putExtra("height", height);
            // The hook runs after every built-in extra, so it can override any of them.
            if (myIntent != null) {
                myIntent.putCustomExtras(launchIntent);
            }
            try {
                fragment.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fragment version of the Activity object overload. The host activity is used for the tips,
     * the network check and the dialog, while playback goes through the fragment overload.
     */
    public static void playVideo(Fragment fragment, long actId, long babyId, boolean isLocal,
                                 Object videoData, boolean viewOriVideo, boolean fromEvent, boolean shareDisable,
                                 OnPlayVideoCustomIntent myIntent) {
        if (fragment == null || videoData == null) {
            return;
        }
        // Returns when the fragment is not attached to an activity.
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (shareDisable && isLocal) {
            CommonUI.showTipInfo(activity, R.string.str_act_share_dis_tip);
            return;
        }
        String localPath = null;
        String videoPath = null;
        int duration = 0, width = 0, height = 0;
        long fileLength = 0;
        boolean fileExists = false;
        // Same local-data rules as the Activity overload: only an existing source file can play,
        // and videoPath stays null.
        if (isLocal) {
            LocalFileData localFileData = (LocalFileData) videoData;
            localPath = localFileData.getSrcFilePath();
            if (TextUtils.isEmpty(localPath)) {
                return;
            }
            File remoteFile = new File(localPath);
            fileExists = remoteFile.exists();
            if (!fileExists) {
                localPath = null;
            }
            if (localFileData.getWidth() != null) {
                width = localFileData.getWidth();
            }
            if (localFileData.getHeight() != null) {
                height = localFileData.getHeight();
            }
        } else {
            // The cast throws ClassCastException if videoData is not a FileData.
            FileData fileData = (FileData) videoData;
            String[] fds = ImageUrlUtil.getFileUrl(fileData);
            if (fds != null) {
                localPath = fds[1];
                videoPath = fds[0];
                File remoteFile = new File(localPath);
                fileExists = remoteFile.exists();
            }
            // Same one-hour rule for passing on the size, with a missing upload time counting as
            // time zero.
            long uploadTime = 0;
            if (fileData.getUploadTime() != null) {
                uploadTime = fileData.getUploadTime().getTime();
            }
            // the file size is only passed on once the upload is at least an hour old
            if (System.currentTimeMillis() - uploadTime >= 60 * 60 * 1000) {
                if (fileData.getSize() != null) {
                    fileLength = fileData.getSize();
                }
            }
            if (fileData.getDuration() != null) {
                duration = fileData.getDuration();
            }
            if (fileData.getWidth() != null) {
                width = fileData.getWidth();
            }
            if (fileData.getHeight() != null) {
                height = fileData.getHeight();
            }
        }
        // Same guard as the Activity overload.
        if (localPath == null || (!fileExists && videoPath == null)) {
            return;
        }

        // The mobile-data check and its tip use the host activity, and the fragment does the
        // launching.
        if (!fileExists && BTNetWorkUtils.isMobileNetwork(activity)) {
            if (BTEngine.singleton().getCommonMgr().isAllowPlayVideoIn4G()) {
                playVideo(fragment, actId, babyId, viewOriVideo, fromEvent, localPath, videoPath,
                        width, height, duration, fileLength, fileExists, myIntent);
                CommonUI.showTipInfo(activity, R.string.str_play_video_in_not_wifi_toast);
            } else {
                final Fragment finalFragment = fragment;
                final long finalActId = actId;
                final long finalBabyId = babyId;
                final boolean finalViewOriVideo = viewOriVideo;
                final boolean finalFromEvent = fromEvent;
                final String finalLocalPath = localPath;
                final String finalVideoPath = videoPath;
                final int finalWidth = width;
                final int finalHeight = height;
                final int finalDuration = duration;
                final long finalFileLength = fileLength;
                final OnPlayVideoCustomIntent finalMyIntent = myIntent;
                Utils.showPlayVideoNotInWifiDlg(activity, new Utils.OnCheckVideoPlayListener() {
                    @Override
                    public void goPlayVideo() {
                        // The callback holds the fragment itself. If the fragment has lost its
                        // context by the time of the tap, the path overload returns at its
                        // getContext check.
                        playVideo(finalFragment, finalActId, finalBabyId, finalViewOriVideo, finalFromEvent,
                                finalLocalPath, finalVideoPath, finalWidth, finalHeight,
                                finalDuration, finalFileLength, false, finalMyIntent);
                    }
                });
            }
        } else {
            playVideo(fragment, actId, babyId, viewOriVideo, fromEvent, localPath, videoPath,
                    width, height, duration, fileLength, fileExists, myIntent);
        }
    }

    /**
     * Copies a video into Config.SAVE_DIR under the name qbb6_ followed by the current
     * milliseconds and the source extension. Missing parent directories are created first. Only
     * after a successful copy does it request a media scan and show the saved path; a failed copy
     * shows nothing.
     */
    public static void saveVideo(Context context, String path) {
        String locExt = BTFileUtils.getFileType(path);
        // A null extension gives a name without one, so the saved file then has no extension.
        String newSaveDir = Config.SAVE_DIR + File.separator + "qbb6_" + System.currentTimeMillis() +
                (locExt == null ? "" : locExt);
        File destFile = new File(newSaveDir);
        File destParent = destFile.getParentFile();
        if (destParent != null && !destParent.exists()) {
            destParent.mkdirs();
        }
        if (BTFileUtils.copyFile(new File(path), destFile)) {
            BTEngine.singleton().getBroadcastMgr().sendSystemMediaScan(Uri.parse("file://" + newSaveDir));
            if (context != null) {
                CommonUI.showTipInfo(context, context.getString(R.string.str_saved_video, destFile));
            }
        }
    }

    /**
     * Inserts a MediaStore video row for the file at videoPath, using metadata from
     * Utils.getMediaInfo, then broadcasts NEW_VIDEO with the new row's URI. Returns that metadata.
     * Returns null when context is null or no metadata was read, and in both cases nothing is
     * inserted.
     */
    public static TMediaInfo addVideoToMediaStore(Context context, String videoPath) {
        if (context == null) {
            return null;
        }
        Uri uri = Uri.parse("content://media/external/video/media");
        TMediaInfo mediaInfo = Utils.getMediaInfo(videoPath);
        if (mediaInfo != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.VideoColumns.TITLE, BTFileUtils.getFileNameByPath(videoPath));
            values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, BTFileUtils.getFileNameByPath(videoPath));
            // DATE_TAKEN defaults to now and becomes the container's creation time when that
            // parses. An empty creation time, a null result or a parse exception all leave it at
            // now.
            long dateTaken = System.currentTimeMillis();
            if (TextUtils.isEmpty(mediaInfo.mCreationTime)) {
                dateTaken = System.currentTimeMillis();
            } else {
                // The container stores the creation time in UTC, so the format reads it in GMT.
                SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    // parse(String) stops after the seconds field, so trailing text such as a
                    // fraction of a second or a zone suffix does not cause a failure.
                    Date date = gmt.parse(mediaInfo.mCreationTime);
                    if (date != null) {
                        dateTaken = date.getTime();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dateTaken = System.currentTimeMillis();
                }
            }
            values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken);
            // The MIME type is always recorded as video/mp4, whatever the file's extension.
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.VideoColumns.DATA, videoPath);
            // RESOLUTION is written as width, x, height; for example, 1920 and 1080 give
            // 1920x1080.
            values.put(MediaStore.Video.VideoColumns.RESOLUTION, mediaInfo.mVideoWidth + "x" + mediaInfo.mVideoHeight);
            values.put(MediaStore.Video.VideoColumns.SIZE, new File(videoPath).length());
            // Duration is written only when positive, so a zero or negative value leaves the
            // column unset.
            if (mediaInfo.mVideoDuration > 0) {
                values.put(MediaStore.Video.VideoColumns.DURATION, mediaInfo.mVideoDuration);
            }
            // Insert and broadcast share one try, so an exception from the insert also skips the
            // broadcast. The metadata is still returned.
            try {
                Uri vUri = context.getContentResolver().insert(uri, values);
                context.sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", vUri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaInfo;
    }

    /**
     * Asks the system media scanner to index one file with a known MIME type. No completion
     * callback is passed, so the call returns before the scan finishes and its outcome is not
     * reported.
     */
    public static void refreshMediaStore(Context context, String path, String mime) {
        try {
            MediaScannerConnection.scanFile(context,
                    new String[]{path}, new String[]{mime}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Version for several paths. Passing null MIME types lets the scanner infer each type from the
     * file extension.
     */
    public static void refreshMediaStore(Context context, String[] path) {
        try {
            MediaScannerConnection.scanFile(context, path, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the duration metadata in milliseconds. Returns 0 for an empty path, missing metadata
     * or a non-numeric value. An exception from setDataSource is not caught here and reaches the
     * caller, though the retriever is still released.
     */
    public static long getVideoDuration(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return 0;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String duration;
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        // Long.valueOf accepts only a plain integer string, so a value such as 12.5 falls into the
        // catch and yields 0.
        if (!TextUtils.isEmpty(duration)) {
            try {
                return Long.valueOf(duration);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns the rotation metadata in degrees, or 0 when the path is empty, the value is missing
     * or anything throws. The rotation key of MediaMetadataRetriever needs API 17, so older
     * devices use the media-info probe instead.
     */
    public static int getVideoRotation(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                TMediaInfo mediaInfo = Utils.getMediaInfo(path);
                if (mediaInfo != null) {
                    return mediaInfo.mVideoRotation;
                }
            } else {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(path);
                    String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    if (!TextUtils.isEmpty(rotation)) {
                        int rot = Integer.valueOf(rotation);
                        return rot;
                    }
                } finally {
                    // Released in finally so the retriever is freed even when reading or parsing
                    // throws. The outer catch then turns that exception into 0.
                    mediaMetadataRetriever.release();
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns the width and height metadata as {width, height}, using 0 for a missing value; for
     * example, 1280 and 720 give {1280, 720}. Returns null for an empty path or when anything
     * throws. The values are as stored, without swapping for rotation.
     */
    @Nullable
    public static int[] getVideoWidthAndHeight(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            String width;
            String height;
            try {
                mediaMetadataRetriever.setDataSource(path);
                width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            } finally {
                mediaMetadataRetriever.release();
            }
            int w = !TextUtils.isEmpty(width) ? Integer.valueOf(width) : 0;
            int h = !TextUtils.isEmpty(height) ? Integer.valueOf(height) : 0;
            return new int[]{w, h};
        } catch (Exception e) {
        }
        return null;
    }
}
