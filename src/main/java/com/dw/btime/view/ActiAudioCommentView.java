/*
 * Shows one audio comment as an owner line plus an AudioPlayerView that carries the clip length,
 * and forwards taps to externally set listeners. Both setInfo overloads store the comment and
 * activity ids and pass item.text to parseDuration. That method decodes the text as file data and,
 * as a side effect, fills audioPath and audioUrl. A later tap on the player hands cid and those
 * two strings to the audio listener, so a tap before setInfo sends 0 and nulls. When a listener is
 * null, the matching tap is ignored.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;

public class ActiAudioCommentView extends LinearLayout{
    /**
     * cid and actId stay 0 until setInfo runs with a non-null item, and every click callback sends
     * whatever values they hold at that moment.
     */
    private long cid;
    private long actId;
    private ActiListItemView.OnCommentClickListener commentClickListener;
    private ActiListItemView.OnAudioPlayListener audioPlayListener;
    private TextView ownerView;
    private AudioPlayerView audioPlayerView;
    private String audioUrl;
    private String audioPath;

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    public void setOnAudioPlayListener(ActiListItemView.OnAudioPlayListener listener) {
        this.audioPlayListener = listener;
    }

    public ActiAudioCommentView(Context context, boolean isTimeLine) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.timeline_audio_comment, this, true);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commentClickListener != null) {
                    commentClickListener.onCommentClick(actId, cid, false);
                }
            }
        });
        // The long press is consumed only when a listener exists; otherwise it returns false and
        // the event stays unhandled.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (commentClickListener != null) {
                    commentClickListener.onLongCommentClick(actId, cid);
                    return true;
                }
                return false;
            }
        });
        ownerView = (TextView) view.findViewById(R.id.tv_owner);
        audioPlayerView = (AudioPlayerView) view.findViewById(R.id.audio_comment_child);
        audioPlayerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // audioPath and audioUrl come from the last parseDuration call. They are null when
                // that call got no URLs.
                if (audioPlayListener != null) {
                    audioPlayListener.onAudioPlay(cid, audioPath, audioUrl);
                }
            }
        });
        // The larger text size is applied once, at construction and only for timeline use; a later
        // change to the font setting does not resize this row.
        if (isTimeLine && BTEngine.singleton().getConfig().isLargeFont()) {
            BTViewUtils.updateTextSizeAfterFontChange(ownerView);
        }
    }

    public long getCid() {
        return cid;
    }

    public void setInfo(ActiListItem.ActCommentItem item) {
        if (item != null) {
            cid = item.cid;
            actId = item.actid;
            ownerView.setText(ActiListItem.getCommentOwner(getContext(),
                    item.ownerName, item.replytoName));
            // item.text must be non-null here, because toString is called on it before
            // parseDuration can check for emptiness.
            audioPlayerView.setDuration(parseDuration(item.text.toString()));
        }
    }

    public void setInfo(CommentItem item) {
        if (item != null) {
            cid = item.cid;
            actId = item.actid;
            ownerView.setText(ActiListItem.getCommentOwner(getContext(),
                    item.ownerName, item.replytoName));
            audioPlayerView.setDuration(parseDuration(item.text.toString()));
        }
    }

    /**
     * Clears audioPath and audioUrl before parsing, so a failed or empty parse never leaves the
     * previous comment's audio attached. Any exception is swallowed and yields a duration of 0.
     */
    private long parseDuration(String audioData) {
        long duration = 0;
        audioPath = null;
        audioUrl = null;
        try {
            if (!TextUtils.isEmpty(audioData)) {
                FileData fileData = FileDataUtils.createFileData(audioData);
                // The duration passes through intValue; a null fileData gives 0, and a null
                // duration throws and lands in the catch, also giving 0.
                long fileDuration = fileData != null ? fileData.getDuration().intValue() : 0L;
                String[] audioUrls = ImageUrlUtil.getFileUrl(fileData);
                if (audioUrls != null) {
                    // The code reads index 1 of the returned array as the local path and index 0
                    // as the remote URL; a shorter array throws and the method returns 0.
                    audioPath = audioUrls[1];
                    audioUrl = audioUrls[0];
                }
                duration = fileDuration;
            }
        } catch (Exception e) {
        }
        return duration;
    }

    public TextView getOwnerTextView() {
        return ownerView;
    }
}
