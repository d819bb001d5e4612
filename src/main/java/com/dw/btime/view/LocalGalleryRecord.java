/*
 * Serializable record of per-gallery state, keeping three parallel sets of fields (plain, media,
 * video) for bucket, path, folder, scroll position, selection and time, plus class-wide static
 * type, id and enter values.
 */
package com.dw.btime.view;

import java.io.Serializable;

public class LocalGalleryRecord implements Serializable {
    public static final int TYPE_BABY = 1;
    public static final int TYPE_CLASS = 2;
    public static final int TYPE_PREGNANT = 3;
    /**
     * 3 * 60 * 1000 = 180000 milliseconds, that is, three minutes.
     */
    public static final long MIN_3 = 3 * 60 * 1000;
    /**
     * These three are static, so they are shared by all instances and are skipped by Java
     * serialization.
     */
    public static int type;
    public static long id;
    public static boolean enter;
    public long lastTime;
    public long mediaLastTime;
    public long videoLastTime;
    public long bid;
    public String bucketId;
    public String mediaBucketId;
    public String videoBucketId;
    public String path;
    public String mediaPath;
    public String videoPath;
    public String folderName;
    public String mediaFolderName;
    public String videoFolderName;
    public long mediaBid;
    public long videoBid;
    public int scrollY;
    public int mediaScrollY;
    public int videoScrollY;
    public int folderSelection;
    public int mediaFolderSelection;
    public int videoFolderSelection;
    public int include;
    public int mediaInclude;
    public int videoInclude;
}
