/*
 * Carries the settings for one share panel: style, title and cancel colors, whether cancel and the
 * font-scale bar show, the font scale, and two code arrays for channels and extra actions. Builder
 * collects values through chained with* calls, and build() copies them into a new item. The item's
 * own setters let a caller change values afterwards.
 */
package com.dw.btime.view.share;

/**
 * Fields never set keep Java defaults: style 0 (S_STYLE_LIGHT), false flags, zero colors and
 * scale, and null arrays. Nothing checks that style is one of the S_STYLE_* codes.
 */
public class ShareConfigItem {
    //展示样式，light，dark
    private int style;
    private int titleTextColor;
    /**
     * Defaults to false, so a builder without withCanCancel(true) yields an item with cancel
     * turned off.
     */
    private boolean canCancel;
    private int cancelTextColor;
    //分享动作（收藏，下载，删除等）
    private int[] secondActionTypes;
    //字体缩放
    private boolean showFontScaleBar;
    /**
     * Stored as given; nothing here bounds it.
     */
    private int fontScale;
    //分享渠道
    private int[] primaryShareTypes;

    /**
     * Mutable builder; each with* method returns the same builder so calls chain, and its getters
     * expose what has been collected so far.
     */
    public static class Builder {
        private int style;
        private int titleTextColor;
        private boolean canCancel;
        private int cancelTextColor;
        private int[] secondActionTypes;
        private boolean showFontScaleBar;
        private int fontScale;
        private int[] primaryShareTypes;

        public int getTitleTextColor() {
            return titleTextColor;
        }

        public Builder withTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public int[] getPrimaryShareTypes() {
            return primaryShareTypes;
        }

        /**
         * Keeps the caller's array itself, not a copy, so changing that array later changes every
         * item built from it.
         */
        public Builder withPrimaryShareTypes(int[] primaryShareTypes) {
            this.primaryShareTypes = primaryShareTypes;
            return this;
        }

        public int[] getSecondActionTypes() {
            return secondActionTypes;
        }

        public Builder withSecondActionTypes(int[] secondActions) {
            this.secondActionTypes = secondActions;
            return this;
        }

        public boolean isShowFontScaleBar() {
            return showFontScaleBar;
        }

        public Builder withShowFontScaleBar(boolean showFontScaleBar) {
            this.showFontScaleBar = showFontScaleBar;
            return this;
        }

        public boolean isCanCancel() {
            return canCancel;
        }

        public Builder withCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return this;
        }

        public int getCancelTextColor() {
            return cancelTextColor;
        }

        public Builder withCancelTextColor(int cancelTextColor) {
            this.cancelTextColor = cancelTextColor;
            return this;
        }

        public int getFontScale() {
            return fontScale;
        }

        public Builder withFontScale(int fontScale) {
            this.fontScale = fontScale;
            return this;
        }

        public int getStyle() {
            return style;
        }

        public Builder withStyle(int style) {
            this.style = style;
            return this;
        }

        /**
         * Makes a fresh item on each call, so one builder can produce several items; those items
         * share the same array instances.
         */
        public ShareConfigItem build() {
            ShareConfigItem shareConfigItem = new ShareConfigItem();
            shareConfigItem.style = style;
            shareConfigItem.titleTextColor = titleTextColor;
            shareConfigItem.primaryShareTypes = primaryShareTypes;
            shareConfigItem.secondActionTypes = secondActionTypes;
            shareConfigItem.showFontScaleBar = showFontScaleBar;
            shareConfigItem.canCancel = canCancel;
            shareConfigItem.cancelTextColor = cancelTextColor;
            shareConfigItem.fontScale = fontScale;
            return shareConfigItem;
        }

    }

    /**
     * Setters on a built item overwrite its values without affecting the builder or other items,
     * except through shared arrays.
     */
    public void setPrimaryShareTypes(int[] primaryShareTypes) {
        this.primaryShareTypes = primaryShareTypes;
    }

    public void setSecondActionTypes(int[] secondActionTypes) {
        this.secondActionTypes = secondActionTypes;
    }

    public int getFontScale() {
        return fontScale;
    }

    public void setShowFontScaleBar(boolean showFontScaleBar) {
        this.showFontScaleBar = showFontScaleBar;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public void setFontScale(int fontScale) {
        this.fontScale = fontScale;
    }

    public int getCancelTextColor() {
        return cancelTextColor;
    }

    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public int[] getPrimaryShareTypes() {
        return primaryShareTypes;
    }

    public int[] getSecondActionTypes() {
        return secondActionTypes;
    }

    public boolean isShowFontScaleBar() {
        return showFontScaleBar;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

}
