/*
 * Binds one row of a course's chapter list: the name, the duration with a partial-progress
 * percentage, the try label, the last-listened marker, the divider and a play icon that shows
 * whether the audio player holds this chapter. The right-hand element depends on the purchase
 * state: a tappable detail icon when contentUrl is set, a lock for chapters marked as not triable,
 * or nothing. That choice also sets the middle block's right margin to leave room for the element.
 * Detail taps go to the OnChapterDetailClickListener with the chapter id from the last setInfo.
 */
package com.dw.btime.course.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.course.interfaces.OnChapterDetailClickListener;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CourseChapterHolder extends BaseRecyclerHolder {
    private ImageView playIv;
    private ImageView detailIv;
    private TextView chapterNameTv;
    private TextView tryTv;
    private TextView durationTv;
    private ImageView lineIv;
    private View lastListenTv;
    private View llMiddle;

    private boolean isLastListen;
    /**
     * showDetail and lastListenShown record which right-side element this bind displayed; the
     * margin step at the end of setInfo reads them.
     */
    private boolean showDetail;
    private boolean lastListenShown;
    private long chapterId;
    private OnChapterDetailClickListener detailClickListener;

    public CourseChapterHolder(View itemView) {
        super(itemView);

        playIv = (ImageView) itemView.findViewById(R.id.play_iv);
        detailIv = (ImageView) itemView.findViewById(R.id.detail_iv);
        chapterNameTv = (TextView) itemView.findViewById(R.id.chapter_name_tv);
        tryTv = (TextView) itemView.findViewById(R.id.try_tv);
        durationTv = (TextView) itemView.findViewById(R.id.duration_tv);
        lineIv = (ImageView) itemView.findViewById(R.id.line_iv);
        lastListenTv = itemView.findViewById(R.id.last_listen_tv);
        llMiddle = itemView.findViewById(R.id.ll_middle);
    }

    public void setDetailClickListener(OnChapterDetailClickListener detailClickListener) {
        this.detailClickListener = detailClickListener;
    }

    public void setInfo(CourseChapterItem item) {
        if (item != null) {
            // logTrackInfo is a field inherited from BaseRecyclerHolder, refreshed on each bind.
            logTrackInfo = item.logTrackInfo;
            chapterId = item.chapterId;
            if (!TextUtils.isEmpty(item.name)) {
                chapterNameTv.setText(item.name);
            } else {
                chapterNameTv.setText("");
            }
            isLastListen = item.isLastListen;
            String durationStr = "";
            // duration is in milliseconds and is cut to whole seconds. For example 3725000 gives
            // 3725 s, so hour 1, minute 2, second 5, shown as 01:02:05; 125000 leaves out the hour
            // and shows 02:05.
            int temp = item.duration / 1000;
            long hour = temp / 3600;
            int minute = (temp % 3600) / 60;
            int second = temp % 60;
            if (hour > 0) {
                durationStr = String.format("%02d:%02d:%02d", hour, minute, second);
            } else {
                durationStr = String.format("%02d:%02d", minute, second);
            }

            // Percent played, truncated to an integer. It stays 0 when duration is 0 or less,
            // which avoids division by zero; 99 or more becomes 100 and negatives clamp to 0.
            int playProgress = 0;
            if (item.duration > 0) {
                playProgress = item.playedTime * 100 / item.duration;
            }
            if (playProgress >= 99) {
                playProgress = 100;
            }
            if (playProgress < 0) playProgress = 0;
            // The percentage is added only for chapters not marked completed that are partly
            // played: playedTime 45000 of duration 90000 gives 50, shown as "01:30  50%".
            if (item.completed == 0 && playProgress > 0 && playProgress < 100) {
                durationStr += "  " + playProgress + "%";
            }

            if (!TextUtils.isEmpty(durationStr)) {
                durationTv.setText(durationStr);
            } else {
                durationTv.setText("");
            }

            // Bought chapters never show the try label. The detail icon and its click handler
            // appear only when contentUrl is set, and the last-listened marker follows
            // isLastListen, made invisible rather than gone otherwise.
            if (item.hasBought) {
                if (!TextUtils.isEmpty(item.contentUrl)) {
                    detailIv.setImageResource(R.drawable.ic_course_detail_more_detail);
                    showDetail = true;
                    detailIv.setOnClickListener(detailClickHandler);
                } else {
                    detailIv.setOnClickListener(null);
                    detailIv.setImageDrawable(null);
                    showDetail = false;
                }
                BTViewUtils.setViewGone(tryTv);

                if (item.isLastListen) {
                    BTViewUtils.setViewVisible(lastListenTv);
                    lastListenShown = true;
                } else {
                    BTViewUtils.setViewInVisible(lastListenTv);
                    lastListenShown = false;
                }
            } else {
                BTViewUtils.setViewInVisible(lastListenTv);
                lastListenShown = false;
                // Not bought: the marker is hidden and the handler cleared, and it is attached
                // again only in the allowTry == 0 branch when contentUrl is set.
                detailIv.setOnClickListener(null);
                if (item.allowTry == 0) {
                    BTViewUtils.setViewVisible(tryTv);
                    if (!TextUtils.isEmpty(item.contentUrl)) {
                        detailIv.setImageResource(R.drawable.ic_course_detail_more_detail);
                        showDetail = true;
                        detailIv.setOnClickListener(detailClickHandler);
                    } else {
                        detailIv.setOnClickListener(null);
                        detailIv.setImageDrawable(null);
                        showDetail = false;
                    }
                } else {
                    // Any other allowTry value shows the lock icon. showDetail is true so the
                    // margin leaves room for it, but the icon gets no click handler.
                    BTViewUtils.setViewGone(tryTv);
                    detailIv.setImageResource(R.drawable.ic_course_detail_locked);
                    showDetail = true;
                }
            }

            if (item.last) {
                BTViewUtils.setViewGone(lineIv);
            } else {
                BTViewUtils.setViewVisible(lineIv);
            }

            long musicId = BBMusicHelper.getBBSetId();
            long softId = BBMusicHelper.getBBMusicId();
            BBState state = BBMusicHelper.getBBState();
            // The row is highlighted orange while the audio player is playing or paused on this
            // chapter of this course, and videoUrl picks the video or audio icon. Otherwise
            // completed == 1 greys the name.
            if ((state == BBState.Playing || state == BBState.Paused) && item.courseId == musicId && item.chapterId == softId) {
                playIv.setImageResource(TextUtils.isEmpty(item.videoUrl) ? R.drawable.ic_course_detail_playing : R.drawable.ic_chapter_video_playing);
                chapterNameTv.setTextColor(0xffff962d);
            } else {
                playIv.setImageResource(TextUtils.isEmpty(item.videoUrl) ? R.drawable.ic_course_detail_play : R.drawable.ic_chapter_video);
                chapterNameTv.setTextColor(item.completed == 1 ? 0xff8e8e8e : 0xff323232);
            }
            if (llMiddle != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)llMiddle.getLayoutParams();
                if (layoutParams != null) {
                    // Right margin: the last-listened width plus 2dp when that marker shows, else
                    // the lock width when a detail or lock icon shows, else 9.6dp.
                    layoutParams.rightMargin = lastListenShown ? llMiddle.getContext().getResources().getDimensionPixelOffset(R.dimen.course_detail_last_listen_width) + ScreenUtils.dp2px(llMiddle.getContext(), 2.0F) : (showDetail ? llMiddle.getContext().getResources().getDimensionPixelOffset(R.dimen.course_detail_lock_width): ScreenUtils.dp2px(llMiddle.getContext(), 9.6f));
                    llMiddle.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Reads chapterId at click time, so a recycled holder reports the chapter it was last bound
     * to.
     */
    private View.OnClickListener detailClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (detailClickListener != null) {
                detailClickListener.onChapterDetailClick(chapterId);
            }
        }
    };
}
