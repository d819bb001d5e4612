/*
 * A list row that shows one homework upload: a date badge, a spacer divider, a collapsible
 * description, the upload state with retry and delete actions, photo or video thumbnails and an
 * audio player. The host must let onFinishInflate look up the child views before it calls setInfo.
 * setInfo then binds an item and keeps its hid, its file list and the item itself, and every click
 * callback reports that hid. As an image-load target, the view matches each finished request's id
 * against the bound file items and puts the bitmap into that item's thumbnail slot. setProgress
 * and setAudioProgress refresh the upload percentage and the audio bar between full binds.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.NetWorkUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.StorageUtils;
import com.dw.btime.view.ActiImageView;
import com.dw.btime.view.EllipsizingTextView;
import com.dw.btime.view.activity.ActivityAudioZone;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements ITarget<Bitmap> so the image loader can deliver thumbnails straight to this row
 * through loadResult.
 */
public class WorkUploadItemView extends LinearLayout implements ITarget<Bitmap> {

    /**
     * Each of the three listeners may be null; every callback checks it first, so an unset
     * listener makes that action do nothing.
     */
    private OnUploadListener uploadListener;
    private OnPhotoClickListener photoClickListener;
    private OnAudioPlayListener audioPlayListener;
    /**
     * These three pixel sizes are read once in onFinishInflate and passed on to
     * imageZone.setImageViewState to lay out the thumbnails.
     */
    private int contentLeftMargin;
    private int contentRightPadding;
    private int photoMargin;

    private View divider;
    private View calendarZone;
    private ImageView dateDot;
    private TextView monthText;
    private TextView monthUnitText;
    private ActiImageView imageZone;
    private View uploadZone;
    private View photoZone;
    private ActivityAudioZone audioZone;
    private ImageView playButton;
    private ImageView uploadDoneIcon;
    private ImageView uploadProgressIcon;
    private TextView uploadStateText;
    private TextView reuploadButton;
    private TextView deleteButton;
    private EllipsizingTextView description;
    /**
     * Hid of the bound item, sent to every callback; it stays 0 until setInfo is first called.
     */
    private long itemHid;
    /**
     * The same list object as workItem.fileItemList; loadResult searches it to turn a request id
     * into a thumbnail index.
     */
    private List<FileItem> fileItems;
    private TextView viewAllButton;
    /**
     * Kept so that the view-all button can write the expand state back into isDesExpand, which
     * setInfo reads on the next bind.
     */
    private HomeWorkItem workItem;
    /**
     * Cast from the upload_pro image's drawable, so that drawable must be an AnimationDrawable;
     * each start and stop call is guarded against null.
     */
    private AnimationDrawable uploadAnimation;
    /**
     * Last percentage given to setProgress; setInfo does not reset it and shows it in states 2 and
     * 5.
     */
    private int progress;
    /**
     * Set by bindAudio: for local audio, the path is the source file and the URL is null; for
     * remote audio, both come from ImageUrlUtil.getFileUrl.
     */
    private String audioPath;
    private String audioUrl;

    /**
     * True only when the item and its audioData are both non-null; it does not check localAudio or
     * the duration.
     */
    public static boolean hasAudio(HomeWorkItem item){
        if(item != null && item.audioData != null
                ){
            return true;
        }
        return false;
    }

    /**
     * A placeholder and a load error both send null to loadResult, so the matching thumbnail slot
     * gets a null bitmap and the given drawable is ignored.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int reqId) {
        loadResult(null, reqId);
    }

    @Override
    public void loadError(Drawable drawable, int reqId) {
        loadResult(null, reqId);
    }

    /**
     * Takes the first FileItem whose requestTag equals reqId and uses its index field, not its
     * list position, as the slot; if no item matches, for example because a different list was
     * bound since the request, nothing changes.
     */
    @Override
    public void loadResult(Bitmap bitmap, int reqId) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem != null) {
                    if (fileItem.requestTag == reqId) {
                        setImage(bitmap, fileItem.index);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Both retry and delete are reported with the bound item's hid only; the listener must find
     * the item itself.
     */
    public interface OnUploadListener {
        void onReUpload(long hid);
        void onDelete(long hid);
    }

    /**
     * onPhotoClick gets the thumbnail index that ActiImageView reports; onPlayVideo is fired by
     * the play button drawn over a video thumbnail.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(long hid, int index);
        void onPlayVideo(long hid);
    }

    /**
     * onAudioPlay gets the path and URL that bindAudio chose last; onSeekTo gets the progress that
     * the audio zone reports.
     */
    public interface OnAudioPlayListener {
        void onAudioPlay(long hid, String audioPath, String audioUrl);
        void onSeekTo(int progress, long hid);
    }

    public WorkUploadItemView(Context context) {
        super(context);
    }

    public WorkUploadItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkUploadItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every child lookup happens here, so setInfo, setProgress and setAudioProgress all need
     * inflation to have finished first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources resources = getResources();
        contentLeftMargin = resources.getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        contentRightPadding = resources.getDimensionPixelSize(R.dimen.acti_content_right_padding);
        photoMargin = resources.getDimensionPixelSize(R.dimen.time_line_photo_margin);

        divider = findViewById(R.id.iv_divider);
        calendarZone = findViewById(R.id.calendar);
        dateDot = (ImageView) calendarZone.findViewById(R.id.iv_date_dot);
        monthText = (TextView) calendarZone.findViewById(R.id.tv_month);
        monthUnitText = (TextView) calendarZone.findViewById(R.id.tv_month_unit);
        imageZone = (ActiImageView) findViewById(R.id.image_zone);
        imageZone.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int index) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(itemHid, index);
                }
            }
        });

        photoZone = findViewById(R.id.photo_zone);
        audioZone = (ActivityAudioZone) findViewById(R.id.audio_zone);
        audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                if (audioPlayListener != null) {
                    audioPlayListener.onAudioPlay(itemHid, audioPath, audioUrl);
                }
            }

            // A seek is passed on only if the local audio file exists or the network is up;
            // otherwise the bar jumps back to 0. Example: a remote item whose audioPath is null,
            // seen while offline, resets to 0.
            @Override
            public void onSeekTo(int progress) {
                File file = null;
                if (!TextUtils.isEmpty(audioPath)) {
                    file = new File(audioPath);
                }
                if ((file != null && file.exists())
                        || NetWorkUtils.networkIsAvailable(getContext())) {
                    if (audioPlayListener != null) {
                        audioPlayListener.onSeekTo(progress, itemHid);
                    }
                } else {
                    audioZone.setProgressBar(0);
                }
            }
        });

        playButton = (ImageView) findViewById(R.id.btn_play);

        uploadZone = findViewById(R.id.upload_zone);
        uploadDoneIcon = (ImageView) findViewById(R.id.iv_upload_done);
        uploadProgressIcon = (ImageView) findViewById(R.id.upload_pro);
        uploadAnimation = (AnimationDrawable) uploadProgressIcon.getDrawable();
        uploadStateText = (TextView) findViewById(R.id.tv_upload_state);

        deleteButton = (TextView) findViewById(R.id.tv_delete);
        reuploadButton = (TextView) findViewById(R.id.tv_reupload);
        reuploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadListener != null) {
                    uploadListener.onReUpload(itemHid);
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadListener != null) {
                    uploadListener.onDelete(itemHid);
                }
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPlayVideo(itemHid);
                }
            }
        });
        description = (EllipsizingTextView) findViewById(R.id.act_description);
        // viewAllButton is only assigned further down; this callback reads the field when it
        // fires, not when it is registered.
        description.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
            @Override
            public void ellipsizeStateChanged(boolean ellipsized) {
                if (ellipsized) {
                    viewAllButton.setText(R.string.str_baby_dynamic_full_text);
                    viewAllButton.setVisibility(VISIBLE);
                } else {
                    // When the text is no longer cut off, the button stays visible only if it
                    // reads "pick up", which means the text is expanded and the user can still
                    // collapse it; otherwise it is hidden.
                    if(!viewAllButton.getText().toString().equalsIgnoreCase(getContext().getString(R.string.pick_up))) {
                        viewAllButton.setVisibility(GONE);
                    }else{
                        viewAllButton.setVisibility(VISIBLE);
                    }
                }
            }
        });

        viewAllButton = (TextView) findViewById(R.id.act_view_all);
        viewAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle direction comes from comparing the button text, ignoring case, with
                // the full-text string. Expanding removes the line limit, and collapsing goes back
                // to 5 lines, the same limit setInfo uses.
                if (viewAllButton.getText().toString().equalsIgnoreCase(getContext().getString(R.string.str_baby_dynamic_full_text))) {
                    viewAllButton.setText(R.string.pick_up);
                    description.setMaxLines(Integer.MAX_VALUE);
                    if (workItem != null) {
                        workItem.isDesExpand = true;
                    }
                } else {
                    viewAllButton.setText(R.string.str_baby_dynamic_full_text);
                    description.setMaxLines(5);
                    if (workItem != null) {
                        workItem.isDesExpand = false;
                    }
                }
            }
        });
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.uploadListener = onUploadListener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener l) {
        this.photoClickListener = l;
    }

    public void setOnAudioPlayListener(OnAudioPlayListener l) {
        this.audioPlayListener = l;
    }

    /**
     * A null info returns at once and leaves the previous item's content on screen. The type value
     * changes only the date dot icon, the calendar background and the divider size.
     */
    public void setInfo(HomeWorkItem info, int type) {
        if (info == null) {
            return;
        }
        workItem = info;
        fileItems = workItem.fileItemList;

        itemHid = info.hid;

        // An item with days == 0 gets no date badge at all.
        if (info.days == 0) {
            calendarZone.setVisibility(GONE);
        } else {
            calendarZone.setVisibility(VISIBLE);
            Calendar calendar = DateUtils.calendarInstance();
            calendar.setTime(info.createTime);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            calendar.setTime(new Date());
            int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
            int nowMonth = calendar.get(Calendar.MONTH);
            int nowYear = calendar.get(Calendar.YEAR);
            // Stepping a copy of now back one day lets Calendar handle month and year rollover.
            // Example: created 31 Dec, now 1 Jan, so yesterday is 31 Dec of the previous year,
            // which matches.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            boolean isYesterday = calendar.get(Calendar.DAY_OF_MONTH) == day
                    && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year;
            // Calendar.MONTH is zero-based, so March gives 2 and is shown as "3". Today is only
            // detected within the same month and year; yesterday also across month and year ends.
            if ((nowMonth != month || year != nowYear) && !isYesterday) {
                monthText.setText(String.valueOf(month + 1));
                monthUnitText.setVisibility(GONE);
                monthText.setVisibility(VISIBLE);
            } else {
                // This branch is reached within the current month and year, or when the item is
                // yesterday's. Example: created the 3rd and now the 10th of the same month gives
                // neither today nor yesterday, so the month number is shown.
                if (day == nowDay) {
                    monthUnitText.setText(R.string.str_today);
                    monthUnitText.setVisibility(VISIBLE);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    monthText.setVisibility(GONE);
                } else if (isYesterday){
                    monthUnitText.setText(R.string.str_yestoday);
                    monthUnitText.setVisibility(VISIBLE);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    monthText.setVisibility(GONE);
                } else {
                    monthText.setText(String.valueOf(month + 1));
                    monthUnitText.setVisibility(GONE);
                    monthText.setVisibility(VISIBLE);
                }
            }

            // Type 0 gets the clock icon on the background colour; any other type gets the circle
            // icon on a transparent background.
            dateDot.setImageResource(type == 0 ? R.drawable.ic_timeline_clock : R.drawable.ic_timeline_date_circle);
            if (type == 0) {
                calendarZone.setBackgroundColor(getResources().getColor(R.color.bg));
            } else {
                calendarZone.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        int left;
        int height;
        // Divider sizes: type 0 gets no left margin and 15dp; other types get the content margin
        // and 25dp with a badge or 18dp without. Example: at density 2.0, 25dp becomes 50px, and
        // the int cast drops any fraction.
        LayoutParams lp = (LayoutParams) divider.getLayoutParams();
        if (type == 0) {
            left = 0;
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                    getResources().getDisplayMetrics());
        } else if(info.days != 0){
            left = getResources().getDimensionPixelSize(R.dimen.time_line_content_left_margin);
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                    getResources().getDisplayMetrics());
        } else {
            left = getResources().getDimensionPixelSize(R.dimen.time_line_content_left_margin);
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                    getResources().getDisplayMetrics());
        }
        // With no layout params yet, new LinearLayout params are made at full width; the margin
        // and height are always written after this.
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        }
        lp.leftMargin = left;
        lp.height = height;
        divider.setLayoutParams(lp);

        if (TextUtils.isEmpty(info.des)) {
            description.setVisibility(View.GONE);
            viewAllButton.setVisibility(View.GONE);
        } else {
            // Drawables, padding, gravity and text colour are set explicitly on every bind;
            // 0xFF323232 is an opaque ARGB colour.
            description.setCompoundDrawables(null, null, null, null);
            description.setPadding(0, 0, 0, 0);
            description.setGravity(Gravity.LEFT);
            description.setTextColor(0xFF323232);
            // Failures from setText or setMaxLines are only printed, and binding goes on with the
            // upload state; StackOverflowError is an Error, so it needs its own catch.
            try {
                description.setVisibility(View.VISIBLE);
                description.setText(info.des, TextView.BufferType.NORMAL);
                // Restores the state stored by the view-all click, so an expanded description
                // stays expanded when the item is bound again.
                if (info.isDesExpand) {
                    description.setMaxLines(Integer.MAX_VALUE);
                    viewAllButton.setText(R.string.pick_up);
                } else {
                    description.setMaxLines(5);
                    viewAllButton.setText(R.string.str_baby_dynamic_full_text);
                }
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (StackOverflowError s){
                s.printStackTrace();
            }
        }

        // The upload zone is always shown; each branch below decides only which of its children
        // are visible.
        uploadZone.setVisibility(VISIBLE);

        // State 1: waiting, with delete shown and no progress icon or retry.
        if(info.workState == 1){
            deleteButton.setVisibility(VISIBLE);
            uploadProgressIcon.setVisibility(GONE);
            if (uploadAnimation != null) {
                uploadAnimation.stop();
            }
            uploadDoneIcon.setVisibility(GONE);
            uploadStateText.setText(R.string.upload_waiting);
            uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
            reuploadButton.setVisibility(GONE);
        } else if(info.workState == 2){
            deleteButton.setVisibility(VISIBLE);
            uploadProgressIcon.setVisibility(VISIBLE);
            if (uploadAnimation != null) {
                uploadAnimation.start();
            }
            uploadDoneIcon.setVisibility(GONE);
            uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + progress + "%");
            uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
            reuploadButton.setVisibility(GONE);
        } else if(info.workState == 3 || info.workState == 6) {
            deleteButton.setVisibility(VISIBLE);
            reuploadButton.setVisibility(VISIBLE);
            uploadProgressIcon.setVisibility(GONE);
            if (uploadAnimation != null) {
                uploadAnimation.stop();
            }
            uploadDoneIcon.setVisibility(GONE);
            uploadStateText.setVisibility(VISIBLE);
            uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_failed));
            // The free-storage value is integer-divided by 1024*1024. Example: 5,242,880 gives 5,
            // which passes the type 0 limit of 1 but fails the type 1 limit of 10, so type 1 shows
            // the no-memory text.
            long avail= StorageUtils.getSDAvailableStore();
            if (info.workType == 0) {
                if (avail/(1024*1024) <= 1) {
                    uploadStateText.setText(R.string.upload_failed_no_memory);
                } else {
                    uploadStateText.setText(R.string.upload_failed);
                }
            } else if (info.workType == 1) {
                if (avail/(1024*1024) <= 10) {
                    uploadStateText.setText(R.string.upload_failed_no_memory);
                } else {
                    uploadStateText.setText(R.string.upload_failed);
                }
            } else {
                uploadStateText.setText(R.string.upload_failed);
            }
        } else if(info.workState == 5){
            deleteButton.setVisibility(VISIBLE);
            if(BTNetWorkUtils.networkIsAvailable(getContext())){
                reuploadButton.setVisibility(GONE);
                uploadProgressIcon.setVisibility(VISIBLE);
                if (uploadAnimation != null) {
                    uploadAnimation.start();
                }
                uploadDoneIcon.setVisibility(GONE);
                uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
                uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + progress + "%");
            } else {
                reuploadButton.setVisibility(VISIBLE);
                uploadProgressIcon.setVisibility(GONE);
                if (uploadAnimation != null) {
                    uploadAnimation.stop();
                }

                uploadDoneIcon.setVisibility(GONE);
                uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_failed));
                uploadStateText.setText(R.string.upload_failed);
            }
        } else {
            // Any other state value is treated as finished: no actions, a static done icon and the
            // success text.
            reuploadButton.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
            uploadProgressIcon.setVisibility(GONE);
            if (uploadAnimation != null) {
                uploadAnimation.stop();
            }
            uploadDoneIcon.setVisibility(VISIBLE);
            uploadDoneIcon.setImageResource(R.drawable.ic_upload_uploading_3);
            uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
            uploadStateText.setText(R.string.uploading_succeed);
        }
        // Runs after the state branches and so overrides them: with isEdit == 0, delete is hidden
        // in every state and retry uses the other label.
        if (info.isEdit == 0) {
            reuploadButton.setText(R.string.reupload);
            deleteButton.setVisibility(GONE);
        } else {
            reuploadButton.setText(R.string.reupload_1);
        }
        // workType 1 counts at most one file, the first entry if it is non-null. Other types count
        // every list entry, nulls included. Example: three entries with workType 1 give 1.
        int fileCount = 0;
        if (info.workType == 1) {
            FileItem fileItem = (info.fileItemList == null || info.fileItemList.isEmpty())
                    ? null : info.fileItemList.get(0);
            if (fileItem != null) {
                fileCount = 1;
            }
        } else if (info.fileItemList != null) {
            fileCount = info.fileItemList.size();
        }

        imageZone.setThumbNum(fileCount);

        if (fileCount > 0) {
            photoZone.setVisibility(VISIBLE);
            imageZone.setImageViewState(info.fileItemList, ScreenUtils.getScreenWidth(getContext()),
                    contentLeftMargin, contentRightPadding, photoMargin);
            // The play overlay appears only for a workType 1 item with no audio; items with audio
            // show the audio zone instead.
            if (info.workType == 1 && info.audioData == null) {
                playButton.setVisibility(VISIBLE);
            } else {
                playButton.setVisibility(GONE);
            }
        } else {
            photoZone.setVisibility(GONE);
        }
        bindAudio(info, fileCount);
    }

    /**
     * fileListCount is not used inside. The first file item, or null, is handed to the audio zone
     * to size itself, and the progress bar and elapsed time both come from item.audioProgress.
     */
    private void bindAudio(HomeWorkItem item, int fileListCount) {
        if (item.audioData != null) {
            audioZone.setVisibility(VISIBLE);
            FileItem ffi = (item.fileItemList == null || item.fileItemList.isEmpty())
                    ? null : item.fileItemList.get(0);

            audioZone.setFileItemWH(ffi);

            int audioDuration = 0;
            audioZone.setProgressBar(item.audioProgress);
            if (item.localAudio) {
                // localAudio decides the cast; audioData must really be a LocalFileData when it is
                // true and a FileData otherwise. A null duration counts as 0.
                LocalFileData fd = (LocalFileData) item.audioData;
                audioPath = fd.getSrcFilePath();
                audioUrl = null;
                int duration = 0;
                if (fd.getDuration() != null) {
                    duration = fd.getDuration();
                }
                audioDuration = duration;
            } else {
                FileData fd = (FileData) item.audioData;
                String[] urls = ImageUrlUtil.getFileUrl(fd);
                int duration = 0;
                if (fd != null && fd.getDuration() != null) {
                    duration = fd.getDuration();
                }
                audioDuration = duration;
                audioPath = null;
                audioUrl = null;
                // A non-null urls array must have at least two entries: index 1 becomes the local
                // path and index 0 the remote URL.
                if (urls != null) {
                    audioPath = urls[1];
                    audioUrl = urls[0];
                }
            }
            audioZone.setDuration(audioDuration);
            // The elapsed time is the duration scaled by a percentage with integer division.
            // Example: duration 30000 at progress 40 gives 30000*40/100 = 12000.
            audioZone.setDurationTv(audioDuration * item.audioProgress / 100);
        } else {
            audioZone.setVisibility(GONE);
        }
    }

    /**
     * Only the text, its colour and the retry button change here; the icons, the animation and the
     * delete button keep whatever setInfo last set.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if(reuploadButton != null){
            reuploadButton.setVisibility(GONE);
        }
        uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + progress + "%");
        uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
    }

    /**
     * Only moves the audio zone's bar; the elapsed-time label is set again only in bindAudio.
     */
    public void setAudioProgress(int progress){
        audioZone.setProgressBar(progress);
    }

    public ActivityAudioZone getAudioZone(){
        return audioZone;
    }

    /**
     * The index is the thumbnail slot in imageZone, which is the FileItem.index value when called
     * from loadResult.
     */
    public void setImage(Bitmap bitmap, int index) {
        if (imageZone != null) {
            imageZone.setImage(bitmap, index);
        }
    }

}
