/*
 * Binds one daily-news list row, or an ad row in the same list, from a ParentingDailyNewsListItem,
 * and reports taps on the row's close button. setInfo first copies the ad identifiers and tracking
 * data into fields. It then decides which text views show, using the item's aid, its suffix, its
 * read flag and the caller's isAttendCount switch. The close click later reads those copied
 * fields, so it reports whatever the latest setInfo stored. onFontChanged resizes the text views
 * only when the large-font setting has flipped.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.parenting.interfaces.OnAdCloseListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

import java.util.List;

public class ParentingDailyNewsHolder extends BaseRecyclerImgHolder {

    private TextView contentTv;
    private TextView readTv;
    private TextView readStatusTv;
    private TextView adTagTv;
    private TextView suffixTv;
    private ImageView bottomLineIv;
    private ImageView adCloseIv;
    private ImageView thumbIv;
    /**
     * Public so code holding the holder can read the ad tracking list of the row last bound; it is
     * replaced on each non-null setInfo.
     */
    public List<AdTrackApi> adTrackApiList;
    private long adId;
    private int planType;
    private long pid;
    private OnAdCloseListener adCloseListener;

    public ParentingDailyNewsHolder(View itemView) {
        super(itemView);

        thumbIv = (ImageView) itemView.findViewById(R.id.thumb);
        contentTv = itemView.findViewById(R.id.content_tv);
        readTv = itemView.findViewById(R.id.read_tv);
        readStatusTv = itemView.findViewById(R.id.read_status_tv);
        adTagTv = itemView.findViewById(R.id.ad_tag_tv);
        suffixTv = itemView.findViewById(R.id.suffix_tv);
        bottomLineIv = itemView.findViewById(R.id.iv_bottom_line);
        adCloseIv = itemView.findViewById(R.id.ad_close_iv);
        // The listener is optional; with none set, a tap does nothing. The values passed are the
        // ones stored by the most recent setInfo. After a null item, adId is 0 while planType and
        // pid keep their earlier values.
        adCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCloseListener != null){
                    adCloseListener.onAdClose(planType, pid, adId);
                }
            }
        });
        // Hands the thumbnail view to the inherited img field so the base holder's image handling
        // targets it.
        img = thumbIv;
    }

    public void setAdCloseListener(OnAdCloseListener adCloseListener) {
        this.adCloseListener = adCloseListener;
    }

    /**
     * Every branch sets the visibility of each view it touches, because a recycled holder keeps
     * the state of the row it showed before. Example: aid 0, isAttendCount false, read 1 and
     * recoString "3 new" give a visible readStatusTv and readTv showing "3 new". With read 0,
     * readTv shows attendCountStr instead, or hides when that is empty.
     */
    public void setInfo(ParentingDailyNewsListItem item, boolean isAttendCount) {
        if (item != null) {
            adId = item.aid;
            planType = item.planType;
            pid = item.pid;
            adTrackApiList = item.adTrackApiList;
            logTrackInfo = item.logTrackInfo;

            contentTv.setText(item.title);
            readStatusTv.setVisibility(View.GONE);
            // A positive aid marks an ad row: the suffix becomes the ad tag, the close button
            // shows, and the read count and plain suffix are hidden.
            if (adId > 0){
                if (TextUtils.isEmpty(item.suffix)) {
                    adTagTv.setVisibility(View.GONE);
                } else {
                    adTagTv.setText(item.suffix);
                    adTagTv.setVisibility(View.VISIBLE);
                }

                BTViewUtils.setViewVisible(adCloseIv);
                readTv.setVisibility(View.GONE);
                suffixTv.setVisibility(View.GONE);
            }else{
                adTagTv.setVisibility(View.GONE);
                if (TextUtils.isEmpty(item.suffix)) {
                    suffixTv.setVisibility(View.GONE);
                } else {
                    suffixTv.setText(item.suffix);
                    suffixTv.setVisibility(View.VISIBLE);
                }
                BTViewUtils.setViewGone(adCloseIv);
                // isAttendCount forces the attend count regardless of the read flag.
                if (isAttendCount) {
                    if (!TextUtils.isEmpty(item.attendCountStr)) {
                        readTv.setText(item.attendCountStr);
                        readTv.setVisibility(View.VISIBLE);
                    } else {
                        readTv.setText("");
                        readTv.setVisibility(View.GONE);
                    }
                } else{
                    if(item.read == 1){
                        readStatusTv.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(item.recoString)) {
                            readTv.setText(item.recoString);
                            readTv.setVisibility(View.VISIBLE);
                        } else {
                            readTv.setText("");
                            readTv.setVisibility(View.GONE);
                        }
                    }else{
                        if (!TextUtils.isEmpty(item.attendCountStr)) {
                            readTv.setText(item.attendCountStr);
                            readTv.setVisibility(View.VISIBLE);
                        } else {
                            readTv.setText("");
                            readTv.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // isLast hides the divider under the final row; other rows get the divider color set
            // again on every bind.
            if (item.isLast) {
                bottomLineIv.setVisibility(View.GONE);
            } else {
                bottomLineIv.setVisibility(View.VISIBLE);
                bottomLineIv.setImageResource(R.color.card_bottom_line_color);
            }
        } else {
            // A null item blanks the texts and zeroes adId; readTv is left visible but empty.
            readStatusTv.setVisibility(View.GONE);
            contentTv.setText("");
            readTv.setText("");
            adTagTv.setText("");
            adTagTv.setVisibility(View.GONE);
            readTv.setVisibility(View.VISIBLE);
            adCloseIv.setVisibility(View.GONE);
            suffixTv.setVisibility(View.GONE);
            adId = 0;
        }
    }

    @Override
    public void onFontChanged() {
        boolean isLarge = BTEngine.singleton().getConfig().isLargeFont();
        // The test is an inequality between the stored and current setting, so repeated calls with
        // no change do nothing; largeFont is updated either way.
        if ((isLarge && !largeFont) || (!isLarge && largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(contentTv);
            BTViewUtils.updateTextSizeAfterFontChange(readTv);
            BTViewUtils.updateTextSizeAfterFontChange(adTagTv);
            BTViewUtils.updateTextSizeAfterFontChange(readStatusTv);
        }
        largeFont = isLarge;
    }

}
