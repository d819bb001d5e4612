/*
 * Binds one row of a local activity timeline from either an ActiListItem or a LitActivityItem. The
 * row shows a date label, a secret marker, a description or hint, a location, a first-time badge,
 * a video thumbnail or photo grid, and an audio strip. Each setInfo call rewrites the shared
 * fields actId, position, fileItems, audioPath and audioUrl, and the click, play and seek
 * callbacks read them at event time, so events always describe the most recently bound item. As an
 * ITarget it receives photo thumbnails and routes them to grid slots by requestTag, while the
 * separate thumbTarget feeds the first-time badge icon.
 */
package com.dw.btime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.NetWorkUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.activity.ActivityAudioZone;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActiLocalListItemView extends LinearLayout implements ITarget<Bitmap> {

    /**
     * Id of the last bound item, reported by every click, play and seek callback; stays 0 until
     * the first setInfo.
     */
    private long actId = 0;
    private int position;

    /**
     * Receives only the first-time badge icon, so that bitmap never goes through the requestTag
     * lookup in loadResult; on error the badge falls back to its default drawable.
     */
    private ITarget<Bitmap> thumbTarget = new ITarget() {
        @Override
        public void loadPlaceholder(Drawable placeHolder, int requestTag) {

        }

        @Override
        public void loadError(Drawable error, int requestTag) {
            if (firstTimeIcon != null) {
                firstTimeIcon.setImageResource(R.drawable.ic_ft_default);
            }
        }

        @Override
        public void loadResult(Object result, int requestTag) {
            // The anonymous class implements the raw ITarget type, so the result arrives as Object
            // and must be cast here.
            setBitmap((Bitmap) result, requestTag);
        }

        public void setBitmap(Bitmap bm, int requestTag) {
            if (firstTimeIcon != null) {
                firstTimeIcon.setImageBitmap(bm);
            }
        }
    };

    private View topView;
    private View bottomView;
    private TextView dateView;
    private ActiImageView photoView;

    private ActiLocalVideoView videoView;

    private ActivityAudioZone audioZone;

    private View firstTimeZone;
    private TextView firstTimeDesView;
    private ImageView firstTimeIcon;
    private ImageView firstTimeIconBg;
    private TextView descriptionView;
    private TextView locationView;
    private ImageView secretTip;
    /**
     * All file items of the bound activity, used by loadResult and loadError to turn a requestTag
     * into a grid index; replaced on every setInfo.
     */
    private List<FileItem> fileItems;

    private Drawable locationIcon;

    private OnPhotoClickListener photoClickListener;
    private OnAudioPlayListener audioPlayListener;
    /**
     * Starts false, so the constructor's onFontChange call resizes text only when the config
     * already asks for large font.
     */
    private boolean largeFont = false;
    /**
     * Remote URL of the bound audio, null for local recordings; set by setAudioInfo and passed to
     * the play listener.
     */
    private String audioUrl;
    /**
     * Local path of the bound audio, or the path half of a remote file's URL pair; checked on seek
     * to decide whether playback can work offline.
     */
    private String audioPath;
    public ActiLocalListItemView(Context context) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.timeline_local_item, this, true);
        this.topView = v.findViewById(R.id.iv_top);
        this.bottomView = v.findViewById(R.id.iv_bottom);
        this.dateView = (TextView)v.findViewById(R.id.tv_date);
        this.photoView = (ActiImageView)v.findViewById(R.id.act_photo);
        this.videoView = (ActiLocalVideoView) v.findViewById(R.id.act_video);
        //本地时间轴，录音处理
        audioZone = (ActivityAudioZone) v.findViewById(R.id.audio_zone);
        // The listener reads actId, audioPath and audioUrl when the event fires, not when it was
        // created, so it follows whatever item was bound last.
        audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                if (audioPlayListener != null) {
                    audioPlayListener.onLocalAudioPlay(actId, audioPath, audioUrl);
                }
            }

            @Override
            public void onSeekTo(int Progress) {
                File file = null;
                if (!TextUtils.isEmpty(audioPath)) {
                    file = new File(audioPath);
                }

                // A seek is refused when there is no usable local file and no network: an empty
                // audioPath with the network off resets the bar to 0, while the same case with the
                // network on is forwarded to the listener.
                if ((file == null || !file.exists())
                        && !NetWorkUtils.networkIsAvailable(context)) {
                    audioZone.setProgressBar(0);
                } else if (audioPlayListener != null) {
                    audioPlayListener.onSeekTo(Progress, actId);
                }
            }
        });
        firstTimeZone = v.findViewById(R.id.first_time_zone);
        firstTimeDesView = (TextView) v.findViewById(R.id.tv_first_time_des);
        firstTimeIcon = (ImageView) v.findViewById(R.id.ft_icon);
        firstTimeIconBg = (ImageView) v.findViewById(R.id.ft_icon_bg);
        this.descriptionView = (TextView)v.findViewById(R.id.act_description);
        this.locationView = (TextView)v.findViewById(R.id.act_location);
        this.secretTip = (ImageView) v.findViewById(R.id.secret_tip);

        Resources res = context.getResources();
        this.locationIcon = res.getDrawable(R.drawable.ic_activity_location);

        photoView.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int pos) {
                if(photoClickListener != null) {
                    photoClickListener.onLocalPhotoClick(actId, pos);
                }
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(photoClickListener != null) {
                    photoClickListener.onLocalVideoClick(actId);
                }
            }
        });
        // Applies the large-font setting once at creation; later calls change nothing unless the
        // config flag flips.
        onFontChange();
    }

    /**
     * Compares the cached flag with the config and resizes the four labels only when the flag has
     * changed, so repeated calls, for example on every resume, cost little.
     */
    public void onFontChange() {
        Config config = BTEngine.singleton().getConfig();
        if (largeFont == config.isLargeFont()) {
            return;
        }
        largeFont = config.isLargeFont();
        BTViewUtils.updateTextSizeAfterFontChange(descriptionView);
        BTViewUtils.updateTextSizeAfterFontChange(firstTimeDesView);
        BTViewUtils.updateTextSizeAfterFontChange(locationView);
        BTViewUtils.updateTextSizeAfterFontChange(dateView);
    }

    public void setOnAudioPlayListener(OnAudioPlayListener l) {
        this.audioPlayListener = l;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener l) {
        this.photoClickListener = l;
    }

    public ActivityAudioZone getAudioZone() {
        return audioZone;
    }

    /**
     * Rebinds the whole row for an ActiListItem: the top spacer shows only for position 0 and the
     * bottom spacer only when requested, and the photo size and margin arguments go straight to
     * the photo grid.
     */
    @SuppressLint("SimpleDateFormat")
    public void setInfo(ActiListItem info, int photoWidth, int photoHeight,
                        int photoMargin, int photoLayoutMargin, int pos, boolean hasPaddingBottom) {
        fileItems = info.getAllFileList();
        if(pos == 0) {
            topView.setVisibility(VISIBLE);
        }else {
            topView.setVisibility(GONE);
        }
        if(hasPaddingBottom) {
            bottomView.setVisibility(VISIBLE);
        }else {
            bottomView.setVisibility(GONE);
        }

        Context context = getContext();
        actId = info.actId;
        position = pos;
        //time
        Calendar calendar = DateUtils.calendarInstance();
        calendar.setTime(info.time);
        int itemYear = calendar.get(Calendar.YEAR);
        int itemDay = calendar.get(Calendar.DATE);
        int itemMonth = calendar.get(Calendar.MONTH);
        // The same calendar is reused: it is read for the item's fields, then moved to now, then
        // moved back one day for the yesterday test.
        calendar.setTime(new Date());
        int currentYear = calendar.get(Calendar.YEAR);
        int currentDay = calendar.get(Calendar.DATE);
        int currentMonth = calendar.get(Calendar.MONTH);
        // Example: if today is the 1st of a month and the item is from the last day of the
        // previous month, the month check fails but isYesterday is true, so the label reads
        // yesterday.
        calendar.add(Calendar.DATE, -1);
        boolean isYesterday = calendar.get(Calendar.YEAR) == itemYear
                && calendar.get(Calendar.MONTH) == itemMonth && calendar.get(Calendar.DATE) == itemDay;
        // "Today" is used when year and month both match the current date, "yesterday" also
        // across a month or year boundary; every other date uses the data_format_1 pattern.
        if ((itemYear == currentYear && currentMonth == itemMonth) || isYesterday) {
            // Inside this branch, a same-month item from another day, for example the 5th when
            // today is the 20th, falls through to the formatted pattern.
            if (itemDay == currentDay) {
                dateView.setText(R.string.str_today);
            } else if (isYesterday) {
                dateView.setText(R.string.str_yestoday);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.data_format_1));
                dateView.setText(sdf.format(info.time));
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.data_format_1));
            dateView.setText(sdf.format(info.time));
        }

        //secret tip
        if((Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(info.bid)) == 1
                || info.ownerId == BTEngine.singleton().getUserMgr().getUID())
                && info.rangeId != -1000L) {
            // The marker shows when the baby right value is 1 or the current user owns the
            // activity, but never when rangeId is -1000.
            secretTip.setVisibility(View.VISIBLE);
        } else {
            secretTip.setVisibility(View.GONE);
        }

        //description
        if(!TextUtils.isEmpty(info.des)) {
            // Both exceptions and StackOverflowError are caught while setting the text, so a
            // description that cannot be rendered leaves the view as it was instead of crashing
            // the list.
            try {
                descriptionView.setText(info.des);
                descriptionView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
            }catch(Exception e) {
                e.printStackTrace();
            }catch(StackOverflowError e) {
                e.printStackTrace();
            }
        }else {
            try {
                // An empty description shows a hint instead: the video hint when actiType is 1,
                // the general hint otherwise, each in the hint color.
                if(info.actiType == 1) {
                    descriptionView.setText(R.string.str_local_timeline_edit_video);
                }else {
                    descriptionView.setText(R.string.str_local_timeline_edit);
                }
                descriptionView.setTextColor(getResources().getColor(R.color.textColor_timeline_des_hint));
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        //location
        if(info.locationData != null && (!TextUtils.isEmpty(info.locationData.getAddress())
                || !TextUtils.isEmpty(info.locationData.getName()))) {
            locationView.setVisibility(VISIBLE);
            String address = info.locationData.getAddress();
            String name = info.locationData.getName();

            // The single locationIcon drawable is shared by every bind; its bounds must be set
            // because setCompoundDrawables draws nothing for a drawable without bounds.
            Drawable drawable = locationIcon;
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            // The place name wins; the address is formatted through BTLocationUtils only when the
            // name is empty.
            if (!TextUtils.isEmpty(name)) {
                locationView.setText(name);
            } else {
                locationView.setText(BTLocationUtils.getLocation(getContext(), address));
            }
            locationView.setCompoundDrawables(drawable, null, null, null);
        }else{
            // The icon is removed as well as the view hidden, so a row reused for an item without
            // a location keeps no stale icon.
            locationView.setCompoundDrawables(null, null, null, null);
            locationView.setVisibility(GONE);
        }

        if (info.firstTimeData != null) {
            // Must run before loadImage below, because it creates or fills info.avatarItem with
            // the icon source and display size.
            setUpFtItem(info);
            BTViewUtils.setViewVisible(firstTimeZone);
            if(!TextUtils.isEmpty(info.firstTimeData.getDes())) {
                firstTimeDesView.setText(info.firstTimeData.getDes());
            } else {
                firstTimeDesView.setText("");
            }
            // The default icon shows until thumbTarget receives a bitmap; a load error restores
            // this same drawable.
            firstTimeIcon.setImageResource(R.drawable.ic_ft_default);
            String cl = info.firstTimeData.getNormalColor();
            // Fallback tint, kept when the color string is empty or Color.parseColor throws on a
            // malformed value.
            int color = 0xFFA0AAC3;
            if (!TextUtils.isEmpty(cl)) {
                try {
                    color = Color.parseColor(cl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Drawable bg = getResources().getDrawable(R.drawable.ft_list_sub_item_bg);
            bg.setColorFilter(color, PorterDuff.Mode.SRC);
            firstTimeIconBg.setImageDrawable(bg);
            // The row itself is passed as the request owner, while thumbTarget receives the
            // bitmap, so the badge icon stays apart from the photo grid callbacks.
            BTImageLoader.loadImage(this, info.avatarItem, thumbTarget);
        } else {
            firstTimeZone.setVisibility(View.GONE);
        }

        // actiType 1 selects the video layout: only the first file item is handed to the video
        // view, or null for an empty list, in which case the video view hides both tags.
        if (info.actiType == 1) {
            FileItem file = null;
            if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
                file = info.fileItemList.get(0);
            }
            BTViewUtils.setViewGone(photoView);
            BTViewUtils.setViewVisible(videoView);
            if (videoView != null) {
                videoView.setInfo(file);
                // Runs after videoView.setInfo, so clipedShowType overrides any clip tag that
                // setInfo turned on from the video duration.
                videoView.setTagVisible(info.clipedShowType);
            }
        } else {
            BTViewUtils.setViewGone(videoView);
            int photoNum = info.fileItemList.size();
            // The count is set even when it is 0, so the grid drops thumbnails from an earlier
            // bind before it is hidden.
            photoView.setThumbNum(photoNum);
            if(photoNum > 0) {
                BTViewUtils.setViewVisible(photoView);
                photoView.setImageViewState(info.fileItemList, photoWidth, photoHeight,
                        photoMargin, photoLayoutMargin);
            }else {
                BTViewUtils.setViewGone(photoView);
            }
        }
        //audio 是否有录音
        setAudioInfo(info);
    }

    /**
     * The first file item is used only to size the audio strip. audioData is cast to LocalFileData
     * when localAudio is set and to FileData otherwise, and duration stays 0 when the data carries
     * none.
     */
    private void setAudioInfo(ActiListItem info) {
        if (info.audioData != null) {
            audioZone.setVisibility(View.VISIBLE);
            FileItem audioItem = null;
            if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
                audioItem = info.fileItemList.get(0);
            }
            audioZone.setFileItemWH(audioItem);
            audioZone.setProgressBar(info.audioProgress);
            //是否是本地录音
            int duration = 0;
            if (info.localAudio) {//本地录音
                LocalFileData localAudio = (LocalFileData) info.audioData;
                audioPath = localAudio.getSrcFilePath();
                // Cleared so that a URL from the previously bound item is not handed to the play
                // listener along with a local path.
                audioUrl = null;
                if (localAudio.getDuration() != null) {
                    duration = localAudio.getDuration();
                }
            } else {//网络录音
                FileData netAudio = (FileData) info.audioData;
                // Index 0 of the returned pair is used as the playback URL and index 1 as the
                // path; both fields become null when no pair is returned.
                String[] netAudioUrl = ImageUrlUtil.getFileUrl(netAudio);
                if (netAudio != null && netAudio.getDuration() != null) {
                    duration = netAudio.getDuration();
                }
                if (netAudioUrl != null) {
                    audioPath = netAudioUrl[1];
                    audioUrl = netAudioUrl[0];
                } else {
                    audioPath = null;
                    audioUrl = null;
                }
            }

            audioZone.setDuration(duration);
            // Elapsed time is the progress percent of the duration in integer math: a duration of
            // 60 at progress 25 gives 15, and progress 0 gives 0.
            audioZone.setDurationTv(duration * info.audioProgress / 100);
        } else {
            audioZone.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a LitActivityItem with the same steps as the ActiListItem version, but the time comes
     * from actTime in milliseconds, and the secret marker and first-time badge are always hidden.
     */
    @SuppressLint("SimpleDateFormat")
    public void setInfo(LitActivityItem info, int photoWidth, int photoHeight,
                        int photoMargin, int photoLayoutMargin, int pos, boolean hasPaddingBottom) {
        fileItems = info.getAllFileList();
        if(pos == 0) {
            topView.setVisibility(VISIBLE);
        }else {
            topView.setVisibility(GONE);
        }
        if(hasPaddingBottom) {
            bottomView.setVisibility(VISIBLE);
        }else {
            bottomView.setVisibility(GONE);
        }

        Context context = getContext();
        actId = info.actId;
        position = pos;
        //time
        Calendar calendar = DateUtils.calendarInstance();
        calendar.setTimeInMillis(info.actTime);
        int itemYear = calendar.get(Calendar.YEAR);
        int itemDay = calendar.get(Calendar.DATE);
        int itemMonth = calendar.get(Calendar.MONTH);
        calendar.setTime(new Date());
        int currentYear = calendar.get(Calendar.YEAR);
        int currentDay = calendar.get(Calendar.DATE);
        int currentMonth = calendar.get(Calendar.MONTH);
        calendar.add(Calendar.DATE, -1);
        boolean isYesterday = calendar.get(Calendar.YEAR) == itemYear
                && calendar.get(Calendar.MONTH) == itemMonth && calendar.get(Calendar.DATE) == itemDay;
        if ((itemYear == currentYear && currentMonth == itemMonth) || isYesterday) {
            if (itemDay == currentDay) {
                dateView.setText(R.string.str_today);
            } else if (isYesterday) {
                dateView.setText(R.string.str_yestoday);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.data_format_1));
                dateView.setText(sdf.format(new Date(info.actTime)));
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.data_format_1));
            dateView.setText(sdf.format(new Date(info.actTime)));
        }

        //secret tip
        secretTip.setVisibility(View.GONE);

        //description
        if(!TextUtils.isEmpty(info.des)) {
            try {
                descriptionView.setText(info.des);
                descriptionView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
            }catch(Exception e) {
                // failure to show the text is ignored
            }catch(StackOverflowError e) {
                // failure to show the text is ignored
            }
        }else {
            try {
                if(info.actType == 1) {
                    descriptionView.setText(R.string.str_local_timeline_edit_video);
                }else {
                    descriptionView.setText(R.string.str_local_timeline_edit);
                }
                descriptionView.setTextColor(getResources().getColor(R.color.textColor_timeline_des_hint));
            }catch(Exception e) {
                // failure to show the hint is ignored
            }
        }

        //location
        if(info.locationData != null && (!TextUtils.isEmpty(info.locationData.getAddress())
                || !TextUtils.isEmpty(info.locationData.getName()))) {
            locationView.setVisibility(VISIBLE);
            String address = info.locationData.getAddress();
            String name = info.locationData.getName();

            Drawable drawable = locationIcon;
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            if (!TextUtils.isEmpty(name)) {
                locationView.setText(name);
            } else {
                locationView.setText(BTLocationUtils.getLocation(getContext(), address));
            }
            locationView.setCompoundDrawables(drawable, null, null, null);
        }else{
            locationView.setCompoundDrawables(null, null, null, null);
            locationView.setVisibility(GONE);
        }

        // No badge is loaded for these items, so thumbTarget receives no request from this bind.
        firstTimeZone.setVisibility(View.GONE);

        if (info.actType == 1) {
            FileItem file = null;
            if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
                file = info.fileItemList.get(0);
            }
            BTViewUtils.setViewGone(photoView);
            BTViewUtils.setViewVisible(videoView);
            if (videoView != null) {
                videoView.setInfo(file);
            }
            videoView.setTagVisible(info.clipedShowType);
        } else {
            BTViewUtils.setViewGone(videoView);
            int photoNum = info.fileItemList.size();
            photoView.setThumbNum(photoNum);
            if(photoNum > 0 && info.actType != 1) {
                BTViewUtils.setViewVisible(photoView);
                photoView.setImageViewState(info.fileItemList, photoWidth, photoHeight,
                        photoMargin, photoLayoutMargin);
            }else {
                BTViewUtils.setViewGone(photoView);
            }
        }
        //audio 是否有录音
        setAudioInfo(info);
    }

    /**
     * Same steps as the ActiListItem variant, reading the matching fields of LitActivityItem and
     * updating the same audioPath and audioUrl shared with the seek and play callbacks.
     */
    private void setAudioInfo(LitActivityItem info) {
        if (info.audioData != null) {
            audioZone.setVisibility(View.VISIBLE);
            FileItem audioItem = null;
            if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
                audioItem = info.fileItemList.get(0);
            }
            audioZone.setFileItemWH(audioItem);
            audioZone.setProgressBar(info.audioProgress);
            //是否是本地录音
            int duration = 0;
            if (info.localAudio) {//本地录音
                LocalFileData localAudio = (LocalFileData) info.audioData;
                audioPath = localAudio.getSrcFilePath();
                audioUrl = null;
                if (localAudio.getDuration() != null) {
                    duration = localAudio.getDuration();
                }
            } else {//网络录音
                FileData netAudio = (FileData) info.audioData;
                String[] netAudioUrl = ImageUrlUtil.getFileUrl(netAudio);
                if (netAudio != null && netAudio.getDuration() != null) {
                    duration = netAudio.getDuration();
                }
                if (netAudioUrl != null) {
                    audioPath = netAudioUrl[1];
                    audioUrl = netAudioUrl[0];
                } else {
                    audioPath = null;
                    audioUrl = null;
                }
            }

            audioZone.setDuration(duration);
            audioZone.setDurationTv(duration * info.audioProgress/100);
        } else {
            audioZone.setVisibility(View.GONE);
        }
    }

    /**
     * Moves only the progress bar; the elapsed-time text set in setAudioInfo is not recomputed
     * here.
     */
    public void setAudioProgress(int audioProgress) {
        audioZone.setProgressBar(audioProgress);
    }


    /**
     * Writes one grid slot; loadError passes a null bitmap here to clear that slot.
     */
    public void setImage(Bitmap bm, int index) {
        if(photoView != null) {
            photoView.setImage(bm, index);
        }
    }

    public void setVideoThumb(Bitmap bm) {
        if (videoView != null) {
            videoView.setThumb(bm);
        }
    }

    /**
     * Forwards a null bitmap, and loadResult returns without changes for null, so a placeholder
     * leaves the current thumbnails as they are.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolder, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Clears the thumbnail of the first file item whose requestTag matches; a tag not found in the
     * current fileItems, such as one from an item bound earlier, changes nothing.
     */
    @Override
    public void loadError(Drawable error, int requestTag) {
        if(fileItems != null) {
            for(FileItem fileItem : fileItems) {
                if(fileItem.requestTag == requestTag) {
                    setImage(null, fileItem.index);
                    return;
                }
            }
        }
    }

    /**
     * Same lookup as loadError, stopping at the first matching item; a null bitmap or an empty
     * fileItems list is ignored.
     */
    @Override
    public void loadResult(Bitmap object, int requestTag) {
        if(object != null && fileItems != null) {
            for(FileItem fileItem : fileItems) {
                if(fileItem.requestTag == requestTag) {
                    setImage(object, fileItem.index);
                    return;
                }
            }
        }
    }

    public ActiLocalVideoView getVideoView() {
        return videoView;
    }

    public int getPosition() {
        return position;
    }

    public long getActId() {
        return actId;
    }

    /**
     * Creates avatarItem once and caches it on the item, so later binds of the same item reuse it.
     * Icon data containing "http" is stored as a URL and anything else as gsonData, and the
     * display size comes from dimension resources.
     */
    private void setUpFtItem(ActiListItem info) {
        if (info != null && info.firstTimeData != null) {
            if (!TextUtils.isEmpty(info.firstTimeData.getSmallIconData())) {
                if (info.avatarItem == null) {
                    info.avatarItem = new FileItem(info.itemType, 0, 1, info.key);
                }

                if (info.firstTimeData.getSmallIconData().contains("http")) {
                    info.avatarItem.url = info.firstTimeData.getSmallIconData();
                } else {
                    info.avatarItem.gsonData = info.firstTimeData.getSmallIconData();
                }
                info.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.timeline_ft_list_item_width);
                info.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.timeline_ft_list_item_height);
            }
        }
    }

    /**
     * fileItemIndex is the thumbnail position reported by the photo grid's click listener.
     */
    public interface OnPhotoClickListener {
        public void onLocalPhotoClick(long actId, int fileItemIndex);
        public void onLocalVideoClick(long actId);
    }

    /**
     * onSeekTo is called only when a local audio file exists or the network is available;
     * otherwise the row resets its own bar.
     */
    public interface OnAudioPlayListener {
        void onLocalAudioPlay(long actId, String audioPath, String audioUrl);

        void onSeekTo(int Progress, long actId);
    }
}
