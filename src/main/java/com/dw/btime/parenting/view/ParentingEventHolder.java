/*
 * Binds a parenting event card and acts as the ITarget that receives its images. setInfo fills the
 * texts, stores the item's file list and decides whether the three avatar views and the join count
 * are shown. loadResult later matches each delivered bitmap to a file item by request tag, then
 * routes it either to the thumbnail or to avatar slot 0, 1 or 2. Avatars are cropped to circles
 * and layered over the default avatar. Missing images fall back to the default avatar or a light
 * gray placeholder.
 */
package com.dw.btime.parenting.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

import java.util.Date;
import java.util.List;

public class ParentingEventHolder extends BaseRecyclerImgHolder implements ITarget<Bitmap> {

    private ImageView lineIv;
    private TextView tagTv;
    private ImageView thumbnailIv;
    private TextView titleTv;
    private TextView subTitleTv;
    private ImageView avatarIv1;
    private ImageView avatarIv2;
    private ImageView avatarIv3;
    private TextView joinCountTv;
    private TextView remainTv;
    private TextView joinTv;

    public List<AdTrackApi> mTrackApiList;
    /**
     * Holds the file list from the last non-null setInfo. loadResult searches it by request tag,
     * and does nothing while it is null.
     */
    private List<FileItem> fileItems;
    private Drawable defaultAvatar;
    private Drawable placeholderDrawable;
    /**
     * A 1 dp inset on the photo layer, so a 1 dp edge of the default avatar shows around the
     * cropped photo.
     */
    private int avatarInset;

    public ParentingEventHolder(View itemView) {
        super(itemView);

        lineIv = (ImageView) itemView.findViewById(R.id.line);
        tagTv = (TextView) itemView.findViewById(R.id.tv_event_tag);
        thumbnailIv = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        img = thumbnailIv;
        titleTv = (TextView) itemView.findViewById(R.id.tv_title);
        subTitleTv = (TextView) itemView.findViewById(R.id.tv_sub_title);
        avatarIv1 = (ImageView) itemView.findViewById(R.id.iv_avatar1);
        avatarIv2 = (ImageView) itemView.findViewById(R.id.iv_avatar2);
        avatarIv3 = (ImageView) itemView.findViewById(R.id.iv_avatar3);
        joinCountTv = (TextView) itemView.findViewById(R.id.tv_join_count);
        remainTv = (TextView) itemView.findViewById(R.id.tv_remain);
        joinTv = (TextView) itemView.findViewById(R.id.tv_join);

        defaultAvatar = itemView.getResources().getDrawable(R.drawable.default_avatar_round);
        placeholderDrawable = new ColorDrawable(0xffeeeeee);
        avatarInset = ScreenUtils.dp2px(avatarIv1.getContext(), 1);
    }

    /**
     * A null item clears the texts but leaves fileItems and the avatar visibility from the
     * previous bind unchanged.
     */
    public void setInfo(ParentingEventItem eventItem) {
        if (eventItem != null) {
            fileItems = eventItem.getAllFileList();
            mTrackApiList = eventItem.trackApiList;
            logTrackInfo = eventItem.logTrackInfo;
            tagTv.setText(eventItem.superscript);
            titleTv.setText(eventItem.displayTitle);
            subTitleTv.setText(eventItem.des);
            joinCountTv.setText(joinCountTv.getResources().getString(R.string
                    .str_parenting_event_join_count, formatJoinCount(eventItem.postNum)));
            remainTv.setText(getRemainText(eventItem.startTime, eventItem.endTime));
            joinTv.setText(eventItem.btnTitle);

            // All three avatar views and the join count appear only with at least three avatars.
            // Otherwise all four are hidden together.
            if (eventItem.avatars != null && eventItem.avatars.size() >= 3) {
                avatarIv1.setVisibility(View.VISIBLE);
                avatarIv2.setVisibility(View.VISIBLE);
                avatarIv3.setVisibility(View.VISIBLE);
                joinCountTv.setVisibility(View.VISIBLE);
            } else {
                avatarIv1.setVisibility(View.GONE);
                avatarIv2.setVisibility(View.GONE);
                avatarIv3.setVisibility(View.GONE);
                joinCountTv.setVisibility(View.GONE);
            }
        } else {
            tagTv.setText("");
            titleTv.setText("");
            subTitleTv.setText("");
            joinCountTv.setText("");
            remainTv.setText("");
            joinTv.setText("");
        }
    }

    public void showLine(boolean show) {
        if (lineIv != null) {
            lineIv.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    // counts of ten thousand and above are shown in "W" units, with one decimal
    private String formatJoinCount(int joinCount) {
        String result;
        if (joinCount < 10000) {
            result = String.valueOf(joinCount);
        } else if (joinCount < 100000) {
            // For example, 23456 gives intPart 2, remainder 3456 and docPart 3, so the text is
            // "2.3W". The digit is truncated, not rounded, so 29999 shows "2.9W".
            int intPart = joinCount / 10000;
            joinCount = joinCount % 10000;
            int docPart = joinCount / 1000;
            result = intPart + "." + docPart + "W";
        } else {
            result = "10W+";
        }
        return result;
    }

    /**
     * If the circle crop throws, circleImg stays null and the slot shows the default avatar. Index
     * values outside 0 to 2 are ignored.
     */
    @Override
    public void setImgWithIndex(Bitmap img, int index) {
        Bitmap circleImg = null;
        if (img != null) {
            try {
                circleImg = BTBitmapUtils.getCircleBitmap(img, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (index == 0) {
            setLayeredImage(avatarIv1, circleImg, defaultAvatar);
        } else if (index == 1) {
            setLayeredImage(avatarIv2, circleImg, defaultAvatar);
        } else if (index == 2) {
            setLayeredImage(avatarIv3, circleImg, defaultAvatar);
        }
    }

    @Override
    public boolean isMultImgs() {
        return true;
    }

    /**
     * Writes to the thumbnail view, not an avatar slot. loadResult calls it for file items flagged
     * isAvatar.
     */
    @Override
    public void setAvatar(Bitmap photoBitmap) {
        setPlainImage(thumbnailIv, photoBitmap, placeholderDrawable);
    }

    /**
     * A failed load is handled as a null bitmap, so the matching view falls back to its default
     * drawable.
     */
    @Override
    public void loadError(Drawable errorDrawable, int tag) {
        loadResult(null, tag);
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int tag) {

    }

    /**
     * Only the first non-null file item with a matching requestTag receives the bitmap.
     */
    @Override
    public void loadResult(Bitmap bitmap, int tag) {
        if (fileItems == null) {
            return;
        }
        for (FileItem fileItem : fileItems) {
            if (fileItem != null && fileItem.requestTag == tag) {
                if (fileItem.isAvatar) {
                    setAvatar(bitmap);
                } else {
                    setImgWithIndex(bitmap, fileItem.index);
                }
                break;
            }
        }

    }

    /**
     * The bottom layer is always the defaultAvatar field. The defaultDrawable argument is used
     * only when the bitmap is null.
     */
    private void setLayeredImage(ImageView iv, Bitmap bitmap, Drawable defaultDrawable) {
        if (iv == null) {
            return;
        }
        if (bitmap == null) {
            iv.setImageDrawable(defaultDrawable);
        } else {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(iv.getResources(), bitmap);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                    defaultAvatar, bitmapDrawable});
            layerDrawable.setLayerInset(1, avatarInset, avatarInset, avatarInset, avatarInset);
            iv.setImageDrawable(layerDrawable);
        }
    }

    private void setPlainImage(ImageView iv, Bitmap bitmap, Drawable placeholderDrawable) {
        if (iv == null) {
            return;
        }
        if (bitmap == null) {
            iv.setImageDrawable(placeholderDrawable);
        } else {
            iv.setImageBitmap(bitmap);
        }
    }

    /**
     * A missing date counts as 0 ms. The checks run in this order: not yet started, then already
     * ended, then under one hour left, then hours left if under 24, and otherwise whole days.
     */
    private CharSequence getRemainText(Date startDate, Date endDate) {
        long currentTime = System.currentTimeMillis();
        long start = startDate != null ? startDate.getTime() : 0;
        long end = endDate != null ? endDate.getTime() : 0;
        long between = end - currentTime;
        long startTime = start - currentTime;
        if (startTime > 0) {
            return remainTv.getResources().getString(R.string.str_parenting_event_remain_1);
        }

        if (between <= 0) {
            return remainTv.getResources().getString(R.string.str_parenting_event_remain_2);
        }

        // Both values are fractional and are truncated by the later int casts. For example, 30
        // hours left gives hours = 30, which is not under 24, so days = 1.25 becomes 1 day.
        float hours = (float) between / (60 * 60 * 1000);
        float days = (float) between / (24 * 60 * 60 * 1000);
        String text;
        if (hours < 24) {

            if (hours < 1) {
                return remainTv.getResources().getString(R.string.str_parenting_event_remain_3);
            }

            int hoursValue = (int) hours;
            text = remainTv.getResources().getQuantityString(R.plurals.str_parenting_event_remain_4,
                    hoursValue, hoursValue);
            SpannableString spannableString = new SpannableString(text);
            // The colored range depends on the language: the first two characters in English,
            // otherwise from index 2 up to two characters before the end.
            if (Config.isEnglish()) {
                spannableString.setSpan(new ForegroundColorSpan(0xFFF6B108), 0, 2,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                spannableString.setSpan(new ForegroundColorSpan(0xFFF6B108), 2, spannableString.length() - 2,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }

        int daysValue = (int) days;
        text = remainTv.getResources().getQuantityString(R.plurals.str_parenting_event_remain_5,
                daysValue, daysValue);
        SpannableString spannableString = new SpannableString(text);
        // For the day text, the non-English colored range stops one character before the end
        // instead of two.
        if (Config.isEnglish()) {
            spannableString.setSpan(new ForegroundColorSpan(0xFFF6B108), 0, 2,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(0xFFF6B108), 2, spannableString.length() - 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Same flag check as the evaluation holder. The five text views listed below are rescaled, but
     * tagTv is not.
     */
    @Override
    public void onFontChanged() {
        boolean isLargeFont = BTEngine.singleton().getConfig().isLargeFont();
        boolean needChange = false;
        if ((isLargeFont && !largeFont) || (!isLargeFont && largeFont)) {
            needChange = true;
        }
        if (needChange) {
            BTViewUtils.updateTextSizeAfterFontChange(titleTv);
            BTViewUtils.updateTextSizeAfterFontChange(subTitleTv);
            BTViewUtils.updateTextSizeAfterFontChange(joinCountTv);
            BTViewUtils.updateTextSizeAfterFontChange(remainTv);
            BTViewUtils.updateTextSizeAfterFontChange(joinTv);
        }
        largeFont = isLargeFont;
    }
}
