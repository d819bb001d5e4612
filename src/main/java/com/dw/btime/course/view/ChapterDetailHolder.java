/*
 * Binds one chapter's detail row: the chapter and course names, a play-list label, and a play
 * button whose icon shows whether this chapter is playing. Clicks on the play, next, previous and
 * play-list controls go to the OnChapterDetailInfoListener given through setInfoClickListener, and
 * they are ignored while none is set. setInfo stores the chapter id that the play click passes on.
 * It reads the playing state first from that listener's CCVideoState value and then from
 * BBMusicHelper's audio state.
 */
package com.dw.btime.course.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.course.interfaces.OnChapterDetailInfoListener;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ChapterDetailHolder extends BaseRecyclerHolder implements View.OnClickListener {
    private TextView chapterNameTv;
    private TextView courseNameTv;
    private ImageView playIv;
    private ImageView nextIv;
    private ImageView preIv;
    private TextView playListTv;

    /**
     * Chapter id from the last setInfo call; it stays 0 until then, so an earlier play click
     * reports 0.
     */
    private long chapterId;

    private OnChapterDetailInfoListener infoListener;

    public ChapterDetailHolder(View itemView) {
        super(itemView);

        chapterNameTv = (TextView) itemView.findViewById(R.id.chapter_name_tv);
        courseNameTv = (TextView) itemView.findViewById(R.id.course_name_tv);
        playIv = (ImageView) itemView.findViewById(R.id.iv_play);
        nextIv = (ImageView) itemView.findViewById(R.id.iv_next);
        preIv = (ImageView) itemView.findViewById(R.id.iv_pre);
        playListTv = (TextView) itemView.findViewById(R.id.tv_play_list);

        playIv.setOnClickListener(this);
        nextIv.setOnClickListener(this);
        preIv.setOnClickListener(this);
        playListTv.setOnClickListener(this);
    }

    public void setInfoClickListener(OnChapterDetailInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void onClick(View v) {
        if (infoListener == null) return;

        if (playIv == v) {
            infoListener.onClickPlay(chapterId);
        } else if (nextIv == v) {
            infoListener.onClickNext();
        } else if (preIv == v) {
            infoListener.onClickPrev();
        } else if (playListTv == v) {
            infoListener.onClickPlayList();
        }
    }

    public void setInfo(ChapterInfoItem item) {
        if (item != null) {
            chapterId = item.chapterId;
            if (!TextUtils.isEmpty(item.chapterName)) {
                chapterNameTv.setText(item.chapterName);
            } else {
                chapterNameTv.setText("");
            }
            if (!TextUtils.isEmpty(item.courseName)) {
                courseNameTv.setText(item.courseName);
            } else {
                courseNameTv.setText("");
            }

            if (!TextUtils.isEmpty(item.playListStr)) {
                playListTv.setText(item.playListStr);
            } else {
                playListTv.setText("");
            }

            long musicId = BBMusicHelper.getBBSetId();
            long softId = BBMusicHelper.getBBMusicId();
            BBState state = BBMusicHelper.getBBState();
            // The pause icon wins when the listener's player reports STATE_PLAY; otherwise the
            // audio player is checked. The listener must be set before setInfo for this check to
            // count.
            if ((infoListener != null && infoListener.getPlayerState() == CCVideoState.STATE_PLAY)) {
                playIv.setImageResource(R.drawable.ic_chapter_pause);
            } else {
                // Pause shows only while the audio player is playing chapter audio whose set id
                // equals this course id and whose track id equals this chapter id; a paused or
                // different track shows the play icon.
                if (BBMusicHelper.getBBBBSource() == BBSource.Chapter
                        && musicId == item.courseId
                        && softId == item.chapterId
                        && state == BBState.Playing) {
                    playIv.setImageResource(R.drawable.ic_chapter_pause);
                } else {
                    playIv.setImageResource(R.drawable.ic_chapter_play);
                }
            }

        }
    }
}
