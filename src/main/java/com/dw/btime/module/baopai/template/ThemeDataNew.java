/*
 * Holds the state of one template element: filter settings plus the engine filter descriptor built
 * from them, and sticker placement, alignment and word text and colour. updateFilter and
 * updateSticker write separate groups of fields, so calling one never changes what the other set.
 * updateFilter resets to its defaults (ids -1, intensity 100, isEmpty true) on a null filter.
 * updateSticker ignores a null sticker and leaves the earlier values in place.
 */
package com.dw.btime.module.baopai.template;

import android.graphics.Color;
import android.text.TextUtils;

import com.dw.bcap.videoengine.TFilterData;
import com.dw.bcap.videoengine.TProperty;
import com.dw.bcap.videoengine.TTheme;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.dto.authoring.api.AuthoringStickerWord;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;

public class ThemeDataNew {
    public String svg;
    public TTheme theme;
    public int marginX;
    public int marginY;
    public long ftId = -1;
    public long ftAid = -1;
    public int filterIntensity = 100;
    public String content;
    public int textType;
    public int textColor;
    public int stickerType;
    public int alignment;
    public long sid; // sticker id
    public TRect realRect;
    public TRectF locationRectF;
    public TRectF textRectF;
    public boolean isEmpty;
    public String dataSource;
    public TFilterData filterData;
    /**
     * Every getter on the filter can return null, so each missing field falls back to the same
     * value the null-filter branch uses: -1 for the two ids and 100 for intensity. isEmpty is the
     * flag that says which branch ran last.
     */
    public void updateFilter(AuthoringFilter filter, String resPath) {
        if (filter == null) {
            ftId = -1;
            ftAid = -1;
            filterIntensity = 100;
            dataSource = null;
            filterData = null;
            isEmpty = true;
            return;
        }
        isEmpty = false;
        if (filter.getFtId() != null) {
            ftId = filter.getFtId();
        } else {
            ftId = -1;
        }
        if (filter.getFilterAlgId() != null) {
            ftAid = filter.getFilterAlgId();
        } else {
            ftAid = -1;
        }
        if (filter.getDefaultIntensity() != null) {
            filterIntensity = filter.getDefaultIntensity();
        } else {
            filterIntensity = 100;
        }
        dataSource = resPath;
        // A fresh descriptor is built on each call rather than mutated. It carries the id, the
        // algorithm id and the resource path, with an empty property object and a property count
        // of 0.
        filterData = new TFilterData();
        filterData.id = ftId;
        filterData.filterId = ftAid;
        filterData.properties = new TProperty();
        filterData.propertyCount = 0;
        filterData.resource = dataSource;
    }

    /**
     * Missing numeric fields default to 0, except position. The location rectangles are computed
     * by the Utils helpers from the sticker and the resolved path.
     */
    public void updateSticker(AuthoringSticker sticker, String resolvedPath) {
        if (sticker == null) {
            return;
        }

        sid = sticker.getSid() != null ? sticker.getSid() : 0;
        this.svg = resolvedPath;
        marginX = sticker.getMarginX() != null ? sticker.getMarginX() : 0;
        marginY = sticker.getMarginY() != null ? sticker.getMarginY() : 0;

        locationRectF = Utils.getStickerLocationRectF(sticker, resolvedPath);
        textRectF = Utils.getStickerTextLocationRect(sticker);
        // A missing position becomes 5 before Utils.transPositionToAlignment converts it.
        int pos = sticker.getPosition() != null ? sticker.getPosition() : 5;
        alignment = Utils.transPositionToAlignment(pos);
        stickerType = sticker.getType() != null ? sticker.getType() : 0;
        // Text fields change only when the sticker has a word. Otherwise textType, textColor and
        // content keep whatever an earlier call stored.
        if (sticker.getWord() != null) {
            AuthoringStickerWord authoringStickerWord = sticker.getWord();
            textType = authoringStickerWord.getType() != null ? authoringStickerWord.getType() : 0;
            try {
                String color = authoringStickerWord.getColor();
                if (!TextUtils.isEmpty(color)) {
                    // Replacing "0x" with "#" lets Color.parseColor accept values such as
                    // "0xFF0000", which becomes "#FF0000". A null, empty or unparsable string
                    // throws inside the try, and the colour falls back to black.
                    color = color.replace("0x", "#");
                }
                textColor = Color.parseColor(color);
            } catch (Exception e) {
                textColor = Color.BLACK;
            }
            content = authoringStickerWord.getContent();
        }
    }
}
