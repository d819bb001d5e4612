package com.dw.btime.fd.struct;

/**
 * One scanned picture with a face: its media id and path, the faces and estimated age found,
 * when it was taken (createTime) and the scan run that found it (detectTime).
 */
public class FaceAgeDetItem {
    public long pathId;
    public String path;
    public int faceNum;
    public int age;
    public long createTime;
    public long detectTime;

    public static FaceAgeDetItem build(long pathId, String path, int faceNum, int age, long dateTaken, long detectTime) {
        FaceAgeDetItem item = new FaceAgeDetItem();
        item.pathId = pathId;
        item.path = path;
        item.faceNum = faceNum;
        item.age = age;
        item.createTime = dateTaken;
        item.detectTime = detectTime;
        return item;
    }
}
