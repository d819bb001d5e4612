/*
 * Binds one chapter row of the playlist: name, duration text, lock icon, play icon, title colour
 * and bottom divider. The icon and colour come from the first of three checks that matches. The
 * first is the global music player's current set and track, the second is the state reported by
 * the detail listener, and the third is a chapter id stored on the holder. If none matches, the
 * row shows the idle icon and a colour based on whether the chapter is completed. Chapters with a
 * non-empty videoUrl use the video variants of each icon.
 */
package com.dw.btime.course.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.course.interfaces.OnChapterDetailInfoListener;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.Locale;

public class CoursePlaylistChapterHolder extends BaseRecyclerHolder {

    private ImageView playIcon;
    private TextView chapterNameView;
    private TextView durationView;
    private ImageView lockIcon;
    private ImageView dividerView;
    private OnChapterDetailInfoListener detailListener;
    /**
     * Compared only when positive, so 0 means the holder marks no chapter this way.
     */
    private long playingChapterId;

    public CoursePlaylistChapterHolder(View itemView) {
        super(itemView);
        playIcon = (ImageView) itemView.findViewById(R.id.play_icon_iv);
        chapterNameView = (TextView) itemView.findViewById(R.id.chapter_name_tv);
        durationView = (TextView) itemView.findViewById(R.id.duration_tv);
        lockIcon = (ImageView) itemView.findViewById(R.id.lock_icon_iv);
        dividerView = (ImageView) itemView.findViewById(R.id.divider_bottom_iv);
    }

    public void setDetailInfoListener(OnChapterDetailInfoListener listener) {
        this.detailListener = listener;
    }

    public void setPlayingChapterId(long playingChapterId) {
        this.playingChapterId = playingChapterId;
    }

    public void setChapter(CourseChapterItem chapterItem) {
        if (chapterItem == null) {
            return;
        }
        // The item's tracking data is copied into the inherited logTrackInfo field.
        logTrackInfo = chapterItem.logTrackInfo;
        if (!TextUtils.isEmpty(chapterItem.name)) {
            chapterNameView.setText(chapterItem.name);
        } else {
            chapterNameView.setText("");
        }
        // Bought chapters always hide the lock and force the duration view visible again, which
        // recycled rows need.
        if (chapterItem.hasBought) {
            BTViewUtils.setViewGone(lockIcon);
            BTViewUtils.setViewVisible(durationView);
            // duration is in milliseconds. 3725000 gives 3725 s, that is hours 1, minutes 2,
            // seconds 5, shown as "01:02:05". Below an hour, 125000 gives "02:05".
            int totalSeconds = chapterItem.duration / 1000;
            int seconds = totalSeconds % 60;
            int minutes = totalSeconds % 3600 / 60;
            long hours = totalSeconds / 3600;
            String timeStr;
            if (hours > 0) {
                timeStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                timeStr = String.format("%02d:%02d", minutes, seconds);
            }
            if (!TextUtils.isEmpty(timeStr)) {
                durationView.setText(timeStr);
            } else {
                durationView.setText("");
            }
        } else {
            // This branch never shows hours: 3725000 ms becomes 62 minutes and 5 seconds, shown as
            // "62:05". The duration view's visibility is left as it was.
            int allSeconds = chapterItem.duration / 1000;
            int min = allSeconds / 60;
            int sec = allSeconds % 60;
            String timeStr = String.format(Locale.getDefault(), "%02d:%02d", min, sec);
            if (!TextUtils.isEmpty(timeStr)) {
                durationView.setText(timeStr);
            } else {
                durationView.setText("");
            }
            // An allowTry of 0 hides the lock, and any other value shows the locked drawable.
            if (chapterItem.allowTry == 0) {
                BTViewUtils.setViewGone(lockIcon);
            } else {
                lockIcon.setImageResource(R.drawable.ic_course_detail_locked);
                BTViewUtils.setViewVisible(lockIcon);
            }
        }
        // first check whether the music player is playing this chapter
        boolean bbItem = false;
        long playingSetId = BBMusicHelper.getBBSetId();
        long playingMusicId = BBMusicHelper.getBBMusicId();
        BBState bbState = BBMusicHelper.getBBState();
        // Only a Playing or Paused player counts, and the chapter must match on both the course id
        // as set id and the chapter id as music id.
        if (bbState == BBState.Playing || bbState == BBState.Paused) {
            if (chapterItem.courseId == playingSetId && chapterItem.chapterId == playingMusicId) {
                bbItem = true;
            }
        }
        if (bbItem) {
            playIcon.setImageResource(TextUtils.isEmpty(chapterItem.videoUrl) ?
                    R.drawable.ic_course_playlist_playing : R.drawable.ic_chapter_video_playing);
            chapterNameView.setTextColor(0xFFFF962D);
        } else {
            //second judge if is playing chapter
            if (detailListener != null && detailListener.getChapterId() == chapterItem.chapterId &&
                    (detailListener.getPlayerState() == 2
                            || detailListener.getPlayerState() == 1 || detailListener.getPlayerState() == 5)) {
                playIcon.setImageResource(TextUtils.isEmpty(chapterItem.videoUrl) ?
                        R.drawable.ic_course_playlist_playing : R.drawable.ic_chapter_video_playing);
                chapterNameView.setTextColor(0xFFFF962D);
            } else if (playingChapterId > 0 && playingChapterId == chapterItem.chapterId) { // otherwise use the playing chapter id set on this holder
                playIcon.setImageResource(TextUtils.isEmpty(chapterItem.videoUrl) ? R.drawable.ic_course_playlist_playing : R.drawable.ic_chapter_video_playing);
                chapterNameView.setTextColor(0xFFFF962D);
            } else {
                // Only a completed value of 1 switches the title to the completed colour; every
                // other value keeps the normal one.
                int playeMarked = chapterItem.completed;
                playIcon.setImageResource(TextUtils.isEmpty(chapterItem.videoUrl) ? R.drawable.ic_course_playlist_play : R.drawable.ic_chapter_video);
                chapterNameView.setTextColor(playeMarked == 1 ? 0xFF8E8E8E : 0xFF323232);
            }
        }
        // The last row hides its divider. Every other row shows it again, because holders are
        // recycled.
        if (chapterItem.last) {
            BTViewUtils.setViewGone(dividerView);
        } else {
            BTViewUtils.setViewVisible(dividerView);
        }
    }

}
