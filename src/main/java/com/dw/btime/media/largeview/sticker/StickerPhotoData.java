/*
 * Holds one photo being decorated with stickers: its original and back-up file paths, the list of
 * placed StickerData, the rendered result file and a changed flag. It moves between components as
 * a Parcelable. Each instance built with the no-argument constructor takes the next number from a
 * process-wide counter as its index. Instances rebuilt from a Parcel keep the index that was
 * written, and the counter is not advanced.
 */
package com.dw.btime.media.largeview.sticker;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StickerPhotoData implements Parcelable {
    /**
     * The counter is shared by all instances in the process. The first photo created gets index 1,
     * the next 2, and so on.
     */
    private static AtomicInteger sIndexCounter = new AtomicInteger(0);
    private int index;
    private String originalFile;
    private String originalBackFile;
    private boolean changed;
    private List<StickerData> stickers;
    private String resultFile;

    public StickerPhotoData() {
        // New photos start as changed, so they count as needing a result until something clears
        // the flag.
        changed = true;
        this.index = sIndexCounter.incrementAndGet();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getOriginalFile() {
        return originalFile;
    }

    public void setOriginalFile(String originalFile) {
        this.originalFile = originalFile;
    }

    public String getOriginalBackFile() {
        return originalBackFile;
    }

    public void setOriginalBackFile(String originalBackFile) {
        this.originalBackFile = originalBackFile;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public List<StickerData> getStickers() {
        return stickers;
    }

    public void setStickers(List<StickerData> stickers) {
        this.stickers = stickers;
    }

    public void addSticker(StickerData data) {
        // The sticker list is created lazily, so getStickers returns null until a sticker is added
        // or a list is set.
        if (null == stickers) {
            stickers = new ArrayList<>();
        }
        stickers.add(data);
    }

    /**
     * Removes only the first sticker whose own index matches. Returning right after the remove
     * ends the loop before the iterator is touched again.
     */
    public void removeSticer(int index) {
        if (null != stickers) {
            for (StickerData stickerData : this.stickers) {
                if (stickerData.getIndex() == index) {
                    this.stickers.remove(stickerData);
                    return;
                }
            }
        }
    }

    public void removeSticker(@NonNull StickerData data) {
        if (null != stickers) {
            for (StickerData stickerData : this.stickers) {
                // This is an identity match, so an equal but different StickerData object is not
                // removed.
                if (stickerData == data) {
                    this.stickers.remove(stickerData);
                    return;
                }
            }
        }
    }

    public String getResultFile() {
        return resultFile;
    }

    public void setResultFile(String resultFile) {
        this.resultFile = resultFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor below must read back in
        // exactly the same order. The changed flag goes last as a single byte, 1 or 0.
        dest.writeInt(this.index);
        dest.writeString(this.originalFile);
        dest.writeString(this.originalBackFile);
        dest.writeTypedList(this.stickers);
        dest.writeString(this.resultFile);
        dest.writeByte(this.changed ? (byte) 1 : (byte) 0);
    }

    protected StickerPhotoData(Parcel in) {
        this.index = in.readInt();
        this.originalFile = in.readString();
        this.originalBackFile = in.readString();
        // The sticker list is rebuilt through StickerData.CREATOR, so StickerData must parcel
        // itself symmetrically too.
        this.stickers = in.createTypedArrayList(StickerData.CREATOR);
        this.resultFile = in.readString();
        this.changed = in.readByte() != 0;
    }

    public static final Parcelable.Creator<StickerPhotoData> CREATOR = new Parcelable.Creator<StickerPhotoData>() {
        @Override
        public StickerPhotoData createFromParcel(Parcel source) {
            return new StickerPhotoData(source);
        }

        @Override
        public StickerPhotoData[] newArray(int size) {
            return new StickerPhotoData[size];
        }
    };
}
