/*
 * Holds one sticker placed on a photo: its server id (sid), a local index, image sources (url,
 * thumb, localPath), its placement rectangle, rotation, flip flags, a detach flag and a tracking
 * string. New instances get their index from a counter shared by the whole class through
 * buildSticker. copy() and the Parcel constructor bypass that counter and keep the index they are
 * given. writeToParcel and the Parcel constructor must handle fields in the same order.
 */
package com.dw.btime.media.largeview.sticker;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

public class StickerData implements Parcelable {

    /**
     * Static, so every StickerData in the class's lifetime draws from it. incrementAndGet starts
     * at 0, so the first built sticker gets index 1, the next 2, and so on.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    private long sid;
    /**
     * Local number taken from idCounter, separate from sid; several instances can share one sid
     * and still differ by index.
     */
    private int index;
    private String url;
    private String thumb;
    private String localPath;

    private RectF location;
    private float rotation;
    private boolean horizontalFlip = false;
    private boolean verticalFlip = false;
    /**
     * Defaults to true for instances made by the private constructor; the Parcel constructor
     * overwrites it with the stored byte.
     */
    private boolean detach = true;
    private String logTrackInfo;

    /**
     * Private so outside callers must go through buildSticker, which always assigns an index.
     */
    private StickerData(){
    }

    public static StickerData buildSticker(){
        StickerData stickerData = new StickerData();
        stickerData.setIndex(idCounter.incrementAndGet());
        return stickerData;
    }

    /**
     * Changes the given object in place and returns that same reference, not a new sticker; any
     * other holder of the object sees the new index.
     */
    public static StickerData buildSticker(StickerData stickerData){
        stickerData.setIndex(idCounter.incrementAndGet());
        return stickerData;
    }
    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean isDetach() {
        return detach;
    }

    public void setDetach(boolean detach) {
        this.detach = detach;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isHorizontalFlip() {
        return horizontalFlip;
    }

    public void setHorizontalFlip(boolean horizontalFlip) {
        this.horizontalFlip = horizontalFlip;
    }

    public boolean isVerticalFlip() {
        return verticalFlip;
    }

    public void setVerticalFlip(boolean verticalFlip) {
        this.verticalFlip = verticalFlip;
    }

    public RectF getLocation() {
        return location;
    }

    public void setLocation(RectF location) {
        this.location = location;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Reads in exactly the order writeToParcel writes: thumb comes before url even though url is
     * declared first. Any mismatch shifts every later field.
     */
    protected StickerData(Parcel in) {
        this.sid = in.readLong();
        this.index = in.readInt();
        this.thumb = in.readString();
        this.url = in.readString();
        this.localPath = in.readString();
        this.rotation = in.readFloat();
        this.horizontalFlip = in.readByte() != 0;
        this.verticalFlip = in.readByte() != 0;
        this.location = in.readParcelable(RectF.class.getClassLoader());
        this.detach = in.readByte() != 0;
        this.logTrackInfo = in.readString();
    }

    /**
     * Keeps the original index rather than drawing a new one, so the copy and the source compare
     * equal by index. location is the same RectF object, so moving one sticker's rect also moves
     * the other's.
     */
    public StickerData copy() {
        StickerData data = new StickerData();
        data.setLocalPath(this.getLocalPath());
        data.setSid(this.getSid());
        data.setThumb(this.getThumb());
        data.setHorizontalFlip(this.isHorizontalFlip());
        data.setVerticalFlip(this.isVerticalFlip());
        data.setIndex(this.getIndex());
        data.setLocation(this.getLocation());
        data.setUrl(this.getUrl());
        data.setRotation(this.getRotation());
        data.setDetach(this.isDetach());
        data.setLogTrackInfo(this.getLogTrackInfo());
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.sid);
        dest.writeInt(this.index);
        dest.writeString(this.thumb);
        dest.writeString(this.url);
        dest.writeString(this.localPath);
        dest.writeFloat(this.rotation);
        // Booleans travel as one byte each, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.horizontalFlip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.verticalFlip ? (byte) 1 : (byte) 0);
        // A null location is written as a null marker, and readParcelable gives null back for it.
        dest.writeParcelable(this.location, flags);
        dest.writeByte(this.detach ? (byte) 1 : (byte) 0);
        dest.writeString(logTrackInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances from a Parcel; it delegates to the protected Parcel
     * constructor, which does not touch idCounter.
     */
    public static final Parcelable.Creator<StickerData> CREATOR = new Parcelable.Creator<StickerData>() {
        @Override
        public StickerData createFromParcel(Parcel source) {
            return new StickerData(source);
        }

        @Override
        public StickerData[] newArray(int size) {
            return new StickerData[size];
        }
    };
}
