/*
 * Binds one timeline row, from either an ActiListItem or a LitActivityItem, into views inflated
 * once from R.layout.timeline_item: a date block, a collapsible description, an upload-status zone
 * inflated lazily from a ViewStub, growth or weight figures, location, up to four quick-like rows,
 * comments, a header block, thumbnails and an audio player. The constructor finds every view and
 * wires click handlers that read actId, position and the listener fields at click time, so the
 * owner registers listeners and then calls a setInfo overload for each bind. Because rows are
 * reused, each setInfo branch sets both the shown and the hidden states and rebuilds the comment
 * container from scratch. Thumbnail bitmaps come back through this view's own ITarget methods and
 * are matched by requestTag, while a separate inner target feeds only the header icon. Static
 * helpers group quick likes by type and build colored spannable strings from span arrays that are
 * created once and shared by all instances.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.QuickLikeItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.NetWorkUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.StorageUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.language.DateConverter;
import com.dw.btime.view.activity.ActivityAudioZone;
import com.dw.btime.view.activity.ActivityCommentItemView;
import com.dw.btime.view.activity.ActivityCommentMoreItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The view is itself the ITarget for thumbnail loads: loadResult looks up the requestTag among the
 * bound item's files and forwards the bitmap to the matching ActiImageView slot. The header icon
 * uses the separate imageTarget field instead, so the two kinds of result never land in the same
 * view.
 */
public class ActiListItemView extends LinearLayout implements ITarget<Bitmap> {
    /**
     * Set by the ActiListItem overload of setInfo. Neither overload clears the other item field,
     * so loadResult, updateTime and getCommentSayView test actItem before litActItem.
     */
    private ActiListItem actItem;
    /**
     * Set by the LitActivityItem overload of setInfo; read by loadResult, updateTime and
     * getCommentSayView only when actItem is null, or for the comment and like checks.
     */
    private LitActivityItem litActItem;
    /**
     * Id of the currently bound activity, overwritten by both setInfo overloads. Every listener
     * callback and the comment "more" view receive this value, so a click on a reused row always
     * reports the latest bind; before the first bind it is 0.
     */
    private long actId = 0;
    /**
     * List position from the last setInfo. Position 0 gets the background-colored calendar, the
     * 15dp divider with no left margin and, in the LitActivityItem overload, the clock dot; the
     * value is also passed to OnShowOperListener.onShow.
     */
    private int position;
    /**
     * Last font setting this view applied. onFontChange compares it with Config and returns early
     * when they match, so the call from the constructor only resizes text when Config already
     * reports large font.
     */
    private boolean largeFont = false;
    /**
     * Root of the upload-status layout, null until inflateUploadZone runs for the first time.
     * Callers test "uploadZoneStub == null && uploadZone != null" to know the upload children
     * below exist before touching them.
     */
    private View uploadZone;

    /**
     * Non-null only until the first inflateUploadZone call, which inflates it and sets it to null.
     * The layout style chosen by that first call stays for the life of this view, even if later
     * binds ask for the other style.
     */
    private ViewStub uploadZoneStub;
    private TextView deleteText;
    private ImageView uploadDoneIcon;
    private ImageView uploadProgressIcon;
    /**
     * The progress icon's drawable, cast once after inflation. It is started for state 2 and for
     * state 5 when the network is up, and stopped in every other upload state so a reused row does
     * not keep animating.
     */
    private AnimationDrawable uploadAnimation;
    private TextView uploadStateText;
    private TextView reuploadText;
    /**
     * Percentage last passed to setProgress. setInfo shows it through Math.max(..., 1), so an
     * upload that has just begun reads "1%" rather than "0%".
     */
    private int uploadProgress = 0;

    /**
     * Static span arrays are built on first use by initSpans and initQuickLikeSpans and then
     * reused by every instance. The same span objects are attached to each string the static
     * helpers build; the resource colors come from whichever Context made the first call.
     */
    private static ForegroundColorSpan[] commentOwnerSpans;
    private static ForegroundColorSpan[] hwSpans;
    private static ForegroundColorSpan[] quickLikeSpans;

    /**
     * Month boundary for the type 4 description image: an interval of 0 years and 1 to 8 months
     * picks one drawable, 0 years and more than 8 months (or any full year) picks another.
     */
    public static final int EIGHT_MONTH = 8;


    /**
     * Comment caps used by the two loaders: loadActComments stops its first pass at 6 entries and
     * loadLitComments at 10. Once the list is longer than the cap, a "more" view is added after
     * the first pass.
     */
    private static final int COMMENT_COUNT_MAX_WITH_QUICK_LIKE = 6;
    private static final int COMMENT_COUNT_MAX_WITHOUT_QUICK_LIKE = 10;

    /**
     * Calendar block views. Which of them are visible depends on whether the date is today,
     * yesterday or another day; infoText carries the festival or other date note.
     */
    private ImageView dateDot;
    private View calendarView;
    private TextView monthText;
    private TextView monthUnitText;
    private TextView dayText;
    private TextView dayUnitText;
    private TextView infoText;
    private ImageView dividerView;

    /**
     * Content-area views shared by both bind paths; the later setInfo code shows or hides each one
     * per item rather than relying on layout defaults.
     */
    private ImageView playButton;
    private ImageView secretTipIcon;
    private TextView ownerText;
    private TextView locationText;
    private ImageView praiseIcon;
    private EllipsizingTextView actDescription;
    private TextView hwText;
    private TextView hcText;
    private TextView hwComparisonText;
    private TextView viewAllText;
    private MonitorTextView uploadPhotoText;
    private MonitorTextView praiseText;

    /**
     * Like and comment area. commentContainer is emptied and refilled on every bind that shows
     * comments, and cleared when comments are hidden, so no comment views survive from a previous
     * item.
     */
    private View ownZone;
    private View quickLikeZone;
    private LinearLayout commentContainer;
    private TextView sayText;
    private View photoZone;
    private View heightWeightZone;
    private View actContent;
    private View likeCommentZone;
    private View saySomethingZone;
    private Space bottomSpace;
    private View commentZoneView;
    private ImageView commentLeftIcon;

    /**
     * Four quick-like slots. They are filled in the order in which like types first appear in the
     * list, not by fixed type, so cuteZone shows whichever type comes first, whatever its number.
     */
    private View cuteZone;
    private ImageView cuteIcon;
    private TextView cuteText;

    private View loveZone;
    private ImageView loveIcon;
    private TextView loveText;

    private View embZone;
    private ImageView embIcon;
    private TextView embText;

    private View risusZone;
    private ImageView risusIcon;
    private TextView risusText;

    /**
     * Header block. The ActiListItem path uses it for firstTimeData with a loaded icon; the
     * LitActivityItem path reuses it for notice, homework or praise data with fixed icons.
     */
    private View firstTimeZone;
    private ImageView ftIcon;
    private ImageView ftIconBg;
    private TextView firstTimeDesText;
    private ActivityAudioZone audioZone;
    private ActiImageView actiImage;
    /**
     * Loaded once in the constructor and shared by every bind; its bounds are set again each time
     * before it is placed on locationText.
     */
    private Drawable locationDrawable;

    /**
     * All listeners are optional. Every handler checks for null at click time, so a listener
     * registered after the constructor still receives events, and an unset one silently drops
     * them.
     */
    private OnReuploadListener reuploadListener;
    private OnAudioPlayListener audioPlayListener;
    private OnPhotoClickListener photoClickListener;
    private OnShowOperListener showOperListener;
    private OnCommentClickListener commentClickListener;
    private OnSecretTipClickListener secretTipClickListener;
    private OnUploadPhotoClickListener uploadPhotoClickListener;

    /**
     * Set by updateAudio or updateLitAudio. Local audio gives a file path and a null URL; remote
     * audio gives urls[1] as path and urls[0] as URL. Both go to onAudioPlay, and onSeekTo uses
     * the path to check whether the file exists.
     */
    private String audioPath;
    private String audioUrl;

    /**
     * Null-safe: a null item or a null audioData both give false.
     */
    public static boolean hasAudio(ActiListItem item) {
        return item != null && item.audioData != null;
    }

    public static boolean hasAudio(LitActivityItem item) {
        return item != null && item.audioData != null;
    }

    /**
     * Setters only store the reference. Because handlers read the fields when clicked, they may be
     * called before or after setInfo.
     */
    public void setOnUploadPhotoClickListener(OnUploadPhotoClickListener uploadPhotoClickListener) {
        this.uploadPhotoClickListener = uploadPhotoClickListener;
    }

    public void setOnSecretTipClickListener(OnSecretTipClickListener secretTipClickListener) {
        this.secretTipClickListener = secretTipClickListener;
    }

    public void setOnReuploadListener(OnReuploadListener listener) {
        reuploadListener = listener;
    }

    public void setOnAudioPlayListener(OnAudioPlayListener listener) {
        this.audioPlayListener = listener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.photoClickListener = listener;
    }

    public void setOnShowOperListener(OnShowOperListener listener) {
        this.showOperListener = listener;
    }

    public void setOnCommentClickListener(OnCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * Both callbacks come from the inflated upload zone: onReupload from the reupload text and
     * onDelete from the delete text, each with the current actId.
     */
    public interface OnReuploadListener {
        void onReupload(long actId);

        void onDelete(long actId);
    }

    /**
     * onAudioPlay fires from the audio zone's play view with the path and URL set during the last
     * bind. onSeekTo fires only when the local file exists or the network is available. The same
     * listener is also given to every audio comment view.
     */
    public interface OnAudioPlayListener {
        void onAudioPlay(long actId, String path, String url);

        void onSeekTo(int progress, long actId);
    }

    /**
     * Fired by praiseIcon and by the like button inside the upload zone, with the position and
     * actId of the last bind.
     */
    public interface OnShowOperListener {
        void onShow(int position, long actId);
    }

    /**
     * The say-something zone calls onCommentClick with cid 0 and reply false; the same listener is
     * handed to every comment view and to the "more" view built by the comment loaders.
     */
    public interface OnCommentClickListener {
        void onCommentClick(long actId, long cid, boolean reply);

        void onLongCommentClick(long actId, long cid);
    }

    /**
     * Fired by secretTipIcon, which the ActiListItem bind shows only when the user may see it and
     * the item's rangeId is not -1000.
     */
    public interface OnSecretTipClickListener {
        void onSecretTipClick(long actId);
    }

    /**
     * Receives whichever view was clicked: actContent or uploadPhotoText. Both are wired only
     * during a type 4 bind that allows the upload button.
     */
    public interface OnUploadPhotoClickListener {
        void onUploadPhotoClick(View view);
    }

    /**
     * Re-applies text sizes after the app's font setting changes. The early return keeps repeated
     * calls cheap; otherwise every fixed text view and each current child of commentContainer is
     * resized. Comment views created later get their size from changeLargeTextSize in the loaders
     * instead.
     */
    public void onFontChange() {
        Config config = BTEngine.singleton().getConfig();
        // largeFont mirrors the setting last applied, so a match means the views are already sized
        // for it.
        if (largeFont == config.isLargeFont()) {
            return;
        }
        largeFont = config.isLargeFont();

        BTViewUtils.updateTextSizeAfterFontChange(ownerText);
        BTViewUtils.updateTextSizeAfterFontChange(actDescription);
        BTViewUtils.updateTextSizeAfterFontChange(firstTimeDesText);
        BTViewUtils.updateTextSizeAfterFontChange(hwText);
        BTViewUtils.updateTextSizeAfterFontChange(hcText);
        BTViewUtils.updateTextSizeAfterFontChange(hwComparisonText);
        BTViewUtils.updateTextSizeAfterFontChange(locationText);

        BTViewUtils.updateTextSizeAfterFontChange(cuteText);
        BTViewUtils.updateTextSizeAfterFontChange(loveText);
        BTViewUtils.updateTextSizeAfterFontChange(embText);
        BTViewUtils.updateTextSizeAfterFontChange(risusText);

        BTViewUtils.updateTextSizeAfterFontChange(uploadStateText);
        BTViewUtils.updateTextSizeAfterFontChange(reuploadText);
        BTViewUtils.updateTextSizeAfterFontChange(deleteText);
        BTViewUtils.updateTextSizeAfterFontChange(viewAllText);

        BTViewUtils.updateTextSizeAfterFontChange(monthText);
        BTViewUtils.updateTextSizeAfterFontChange(dayText);
        BTViewUtils.updateTextSizeAfterFontChange(dayUnitText);
        BTViewUtils.updateTextSizeAfterFontChange(monthUnitText);
        BTViewUtils.updateTextSizeAfterFontChange(infoText);

        // comment zone
        BTViewUtils.updateTextSizeAfterFontChange(sayText);
        BTViewUtils.updateTextSizeAfterFontChange(praiseText);
        // Only the children present now are resized: audio comment views through their owner text
        // view, text and "more" comment views as a whole. Other child types are left alone.
        if (commentContainer != null) {
            for (int i = 0; i < commentContainer.getChildCount(); i++) {
                View child = commentContainer.getChildAt(i);
                if (child != null) {
                    if (child instanceof ActiAudioCommentView) {
                        BTViewUtils.updateTextSizeAfterFontChange(
                                ((ActiAudioCommentView) child).getOwnerTextView());
                    } else if (child instanceof com.dw.btime.view.activity.ActivityCommentMoreItemView) {
                        BTViewUtils.updateTextSizeAfterFontChange(
                                (com.dw.btime.view.activity.ActivityCommentMoreItemView)child);
                    } else if (child instanceof com.dw.btime.view.activity.ActivityCommentItemView) {
                        BTViewUtils.updateTextSizeAfterFontChange(
                                (com.dw.btime.view.activity.ActivityCommentItemView) child);
                    }
                }
            }
        }
    }


    /**
     * Inflates the row layout into this view once and caches every child reference, so setInfo
     * only changes content and visibility. Click handlers are attached here and read the fields at
     * click time. It ends with onFontChange so a freshly built row matches the current font
     * setting.
     */
    public ActiListItemView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this (third argument true) makes the returned view the row itself, so v and
        // this find the same children.
        View v = inflater.inflate(R.layout.timeline_item, this, true);

        //upload item
        uploadZoneStub = (ViewStub) v.findViewById(R.id.vs_upload_zone);

        // Only the stub is looked up here; the upload zone and its children are resolved in
        // inflateUploadZone when a bind first needs them.
        dividerView = (ImageView) v.findViewById(R.id.iv_divider);
        bottomSpace = (Space) v.findViewById(R.id.view_bottom);

        //date dot container
        calendarView = v.findViewById(R.id.calendar);
        dateDot = (ImageView) calendarView.findViewById(R.id.iv_date_dot);
        monthText = (TextView) calendarView.findViewById(R.id.tv_month);
        monthUnitText = (TextView) calendarView.findViewById(R.id.tv_month_unit);
        dayText = (TextView) calendarView.findViewById(R.id.tv_day);
        dayUnitText = (TextView) calendarView.findViewById(R.id.tv_day_unit);
        infoText = (TextView) calendarView.findViewById(R.id.tv_info);

        audioZone = (ActivityAudioZone) this.findViewById(R.id.audio_zone);
        audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                if (audioPlayListener != null) {
                    audioPlayListener.onAudioPlay(actId, audioPath, audioUrl);
                }
            }

            @Override
            public void onSeekTo(int progress) {
                // A seek is forwarded only if playback could follow: the file at audioPath exists,
                // or the network is up for the remote URL. Otherwise the bar is reset to 0 so it
                // does not show a position that cannot be played.
                File file = null;
                if (!TextUtils.isEmpty(audioPath)) {
                    file = new File(audioPath);
                }

                // && binds tighter than ||, so this reads (local file exists) || (network
                // available). Example: audioPath empty and no network gives file null and false,
                // which leads to the reset branch.
                if (file != null && file.exists() || NetWorkUtils.networkIsAvailable(getContext())) {
                    if (audioPlayListener != null) {
                        audioPlayListener.onSeekTo(progress, actId);
                    }
                } else {
                    audioZone.setProgressBar(0);
                }
            }
        });

        // Thumbnails and the video play button live inside photoZone, which setInfo hides when the
        // item has no files.
        photoZone = this.findViewById(R.id.photo_zone);
        actiImage = (ActiImageView) photoZone.findViewById(R.id.acti_image);
        playButton = (ImageView) photoZone.findViewById(R.id.btn_play);

        firstTimeZone = v.findViewById(R.id.first_time_zone);
        firstTimeDesText = (TextView) v.findViewById(R.id.tv_first_time_des);
        ftIcon = (ImageView) v.findViewById(R.id.ft_icon);
        ftIconBg = (ImageView) v.findViewById(R.id.ft_icon_bg);
        praiseText = (MonitorTextView) v.findViewById(R.id.praise_tv);

        heightWeightZone = v.findViewById(R.id.height_weight);
        hwText = (TextView) heightWeightZone.findViewById(R.id.tv_hw);
        hcText = (TextView) heightWeightZone.findViewById(R.id.tv_hc);
        hwComparisonText = (TextView) heightWeightZone.findViewById(R.id.hw_comparison);
        actDescription = (EllipsizingTextView) v.findViewById(R.id.act_description);
        // The "view all" label also serves as the expand-state marker. When the text is cut off,
        // the label becomes "full text" and shows. When it is not cut off, the label stays only if
        // it reads "pick up", meaning the user expanded it; otherwise the label is hidden because
        // there is nothing to expand.
        actDescription.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
            @Override
            public void ellipsizeStateChanged(boolean ellipsized) {
                if (ellipsized) {
                    viewAllText.setText(R.string.str_baby_dynamic_full_text);
                    viewAllText.setVisibility(VISIBLE);
                } else {
                    if (viewAllText.getText().toString().equalsIgnoreCase(getContext().getString(R.string.pick_up))) {
                        viewAllText.setVisibility(VISIBLE);
                    } else {
                        viewAllText.setVisibility(GONE);
                    }
                }
            }
        });

        actContent = v.findViewById(R.id.acti_content);
        uploadPhotoText = (MonitorTextView) v.findViewById(R.id.upload_photo);
        ownZone = v.findViewById(R.id.own_zone);
        ownerText = (TextView) v.findViewById(R.id.act_owner);
        praiseIcon = (ImageView) v.findViewById(R.id.act_praise);
        locationText = (TextView) v.findViewById(R.id.act_location);

        likeCommentZone = this.findViewById(R.id.act_like_comment_zone);
        saySomethingZone = likeCommentZone.findViewById(R.id.view_say_something);
        sayText = (TextView) saySomethingZone.findViewById(R.id.tv_say);

        commentContainer = (LinearLayout) likeCommentZone.findViewById(R.id.act_comment_zone);
        commentZoneView = this.findViewById(R.id.comment_zone_view);
        commentLeftIcon = (ImageView) this.findViewById(R.id.comment_left_iv);
        quickLikeZone = likeCommentZone.findViewById(R.id.act_quick_like_zone);

        cuteZone = quickLikeZone.findViewById(R.id.view_cute);
        cuteText = (TextView) cuteZone.findViewById(R.id.tv_cute);
        cuteIcon = (ImageView) cuteZone.findViewById(R.id.iv_cute);

        loveZone = quickLikeZone.findViewById(R.id.view_love);
        loveText = (TextView) loveZone.findViewById(R.id.tv_love);
        loveIcon = (ImageView) loveZone.findViewById(R.id.iv_love);

        embZone = quickLikeZone.findViewById(R.id.view_emb);
        embText = (TextView) embZone.findViewById(R.id.tv_emb);
        embIcon = (ImageView) embZone.findViewById(R.id.iv_emb);

        risusZone = quickLikeZone.findViewById(R.id.view_risus);
        risusText = (TextView) risusZone.findViewById(R.id.tv_risus);
        risusIcon = (ImageView) risusZone.findViewById(R.id.iv_risus);

        secretTipIcon = (ImageView) v.findViewById(R.id.secret_tip);
        secretTipIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (secretTipClickListener != null) {
                    secretTipClickListener.onSecretTipClick(actId);
                }
            }
        });

        // Tapping the date flips the Config flag for showing days and sends a broadcast through
        // the broadcast manager; this view does not rebind itself here.
        calendarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Config config = BTEngine.singleton().getConfig();
                boolean isShowDays = config.isActShowDays();
                BTEngine.singleton().getConfig().setIsActShowDays(!isShowDays);
                BTEngine.singleton().getBroadcastMgr().sendChangeActivityTimeMode();
            }
        });

        // Fetched once and kept in locationDrawable; both bind paths reuse this instance.
        locationDrawable = context.getResources().getDrawable(R.drawable.ic_activity_location);

        // Creates the shared comment and growth span arrays if no earlier instance did, using this
        // view's resources.
        initSpans(getContext());

        // The thumbnail index chosen in ActiImageView is passed through with actId, so the
        // listener can open the right file.
        actiImage.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int pos) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(actId, pos);
                }
            }
        });

        playButton.setOnClickListener(BTViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoClickListener != null) {
                    photoClickListener.onPlayVideo(actId);
                }
            }
        }));
        praiseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showOperListener != null) {
                    showOperListener.onShow(position, actId);
                }
            }
        });

        viewAllText = (TextView) findViewById(R.id.act_view_all);
        // Toggles between collapsed and expanded by reading the current label. Expanding removes
        // the line limit; collapsing restores 5 lines. The state is written to
        // actItem.isDesExpand, so the next ActiListItem bind of the same item restores it; on a
        // LitActivityItem bind actItem is not updated here.
        viewAllText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewAllText.getText().toString().equalsIgnoreCase(getContext().getString(R.string.str_baby_dynamic_full_text))) {
                    viewAllText.setText(R.string.pick_up);
                    actDescription.setMaxLines(Integer.MAX_VALUE);
                    if (actItem != null) {
                        actItem.isDesExpand = true;
                    }
                } else {
                    viewAllText.setText(R.string.str_baby_dynamic_full_text);
                    actDescription.setMaxLines(5);
                    if (actItem != null) {
                        actItem.isDesExpand = false;
                    }
                }
            }
        });

        // A tap on the say-something zone starts a new top-level comment: cid 0 and reply false.
        saySomethingZone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentClickListener != null) {
                    commentClickListener.onCommentClick(actId, 0, false);
                }
            }
        });
        // Applies large-font sizes at creation when Config already asks for them; largeFont starts
        // false, so nothing changes otherwise.
        onFontChange();
    }

    /**
     * Binds an ActiListItem into every part of the row. item must be non-null; it is dereferenced
     * at once. width, viewHeight and the two ratios go to ActiImageView. uploadMode 2 shows the
     * style-1 upload zone, 0 with actState above 0 shows style 2, otherwise the owner line.
     * onlyComment hides likes, comments and the praise icon; hasUploadBtn allows the upload prompt
     * on type 4 items.
     */
    public void setInfo(ActiListItem item, int width, int viewHeight, int heightRatio, int widthRatio,
                        int position, int uploadMode, boolean onlyComment, boolean hasUploadBtn) {
        Context context = getContext();
        actItem = item;
        actId = actItem.actId;
        this.position = position;

        // setOnClickListener makes a view clickable again, and a type 4 bind may attach one to
        // actContent. Resetting here stops a reused row from keeping that click on other items.
        actContent.setClickable(false);

        // Hidden by default; only the type 4 branch below may show it again.
        BTViewUtils.setViewGone(uploadPhotoText);

        // Reset because the type 4 branch recolors the description; without this a reused row
        // would keep that color.
        actDescription.setTextColor(0xFF323232);

        // The date block is shown only for items whose days field is non-zero; other rows hide it.
        if (item.days != 0) {
            calendarView.setVisibility(VISIBLE);
            boolean isShowMonth = false;

            // Day, month and year of the item are read first, then the same Calendar is moved to
            // now, so both sets of fields come from one calendar setup.
            Calendar calendar = DateUtils.calendarInstance();
            calendar.setTime(item.time);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            calendar.setTime(new Date());
            int curDay = calendar.get(Calendar.DAY_OF_MONTH);
            int curMonth = calendar.get(Calendar.MONTH);
            int curYear = calendar.get(Calendar.YEAR);
            // Moving the calendar back one day handles rollover, so yesterday is found across
            // boundaries: on January 1 this gives December 31 of the previous year, and an item on
            // that date sets isYesterday.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            boolean isYesterday = calendar.get(Calendar.YEAR) == year
                    && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.DAY_OF_MONTH) == day;

            // Today is recognised inside the current month and year; yesterday also across a
            // month or year boundary.
            if ((curMonth == month && year == curYear) || isYesterday) {
                // Inside this branch the label is Today, Yesterday, or the month-and-day form for
                // other days of the current month. Each case sets all four date views, because a
                // reused row may have shown a different form.
                if (day == curDay) {
                    monthUnitText.setText(R.string.str_today);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    BTViewUtils.setViewVisible(monthUnitText);
                    BTViewUtils.setViewGone(monthText);
                    BTViewUtils.setViewGone(dayText);
                    BTViewUtils.setViewGone(dayUnitText);
                } else if (isYesterday) {
                    monthUnitText.setText(R.string.str_yestoday);
                    BTViewUtils.setViewVisible(monthUnitText);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    BTViewUtils.setViewGone(monthText);
                    BTViewUtils.setViewGone(dayText);
                    BTViewUtils.setViewGone(dayUnitText);
                } else {
                    // Calendar.MONTH is zero-based, so January (0) is formatted as 1.
                    monthText.setText(DateConverter.formatMonth3(month + 1));
                    monthUnitText.setText(R.string.str_timeline_month_unit);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    dayText.setText(DateConverter.getDayOfMonth2(day));
                    BTViewUtils.setViewVisible(monthUnitText);
                    BTViewUtils.setViewVisible(monthText);
                    BTViewUtils.setViewVisible(dayText);
                    BTViewUtils.setViewVisible(dayUnitText);
                    isShowMonth = true;
                }
            } else {
                monthText.setText(DateConverter.formatMonth3(month + 1));
                monthUnitText.setText(R.string.str_timeline_month_unit);
                monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                dayText.setText(DateConverter.getDayOfMonth2(day));
                BTViewUtils.setViewVisible(monthUnitText);
                BTViewUtils.setViewVisible(monthText);
                BTViewUtils.setViewVisible(dayText);
                BTViewUtils.setViewVisible(dayUnitText);
                isShowMonth = true;
            }

            // The ActiListItem path always uses the circle dot, at every position; the
            // LitActivityItem overload uses a clock at position 0.
            dateDot.setImageResource(R.drawable.ic_timeline_date_circle);

            // The first row gets the background color, the others stay transparent.
            if (position == 0) {
                calendarView.setBackgroundColor(getResources().getColor(R.color.bg));
            } else {
                calendarView.setBackgroundColor(Color.TRANSPARENT);
            }

            // infoText needs a little extra bottom spacing under the month-and-day form. Example:
            // at a density of 2.0, 1dp converts to 2px, so the margin becomes 3px; the Today or
            // Yesterday label gets 0.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) infoText.getLayoutParams();
            if (linearParams == null) {
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            if (isShowMonth) {
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                        , 1, context.getResources().getDisplayMetrics());
                linearParams.bottomMargin = margin + 1;
            } else {
                linearParams.bottomMargin = 0;
            }
            infoText.setLayoutParams(linearParams);

            BTViewUtils.setViewVisible(infoText);
            // yunDate takes precedence over festival; if both are empty the text is whatever
            // festival holds.
            if (!TextUtils.isEmpty(item.yunDate)) {
                infoText.setText(item.yunDate);
            } else {
                infoText.setText(item.festival);
            }
        } else {
            BTViewUtils.setViewGone(calendarView);
        }

        // Divider height depends on the row: 15dp for position 0, 25dp when the date block shows,
        // 18dp otherwise. Only rows after the first are indented by time_line_content_left_margin.
        // Example: position 3 with days 0 gives 18dp with the margin.
        RelativeLayout.LayoutParams dividerLP = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
        int dpHeight = 0;
        if (position == 0) {
            dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , 15, context.getResources().getDisplayMetrics());
        } else if (item.days != 0) {
            dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , 25, context.getResources().getDisplayMetrics());
        } else {
            dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , 18, context.getResources().getDisplayMetrics());
        }
        // Fresh params are built only when none exist; the cast above assumes the divider sits in
        // a RelativeLayout.
        if (dividerLP == null) {
            dividerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpHeight);
        }
        int leftMargin = 0;
        if (position != 0) {
            leftMargin = getResources().getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        }
        dividerLP.leftMargin = leftMargin;
        dividerLP.height = dpHeight;
        dividerView.setLayoutParams(dividerLP);

        // The secret tip shows when Utils.getBabyRight returns 1 or the current user owns the
        // item, and only if rangeId is not -1000.
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(item.bid);
        int right = Utils.getBabyRight(babyData);
        if ((right == 1 || item.ownerId == BTEngine.singleton().getUserMgr().getUID())
                && item.rangeId != -1000) {
            BTViewUtils.setViewVisible(secretTipIcon);
        } else {
            BTViewUtils.setViewGone(secretTipIcon);
        }

        // Both dimensions are read for every bind because several description branches below reuse
        // them for padding.
        int actContentBottomPadding = getResources().getDimensionPixelSize(R.dimen.acti_content_bottom_padding);
        int distance = getResources().getDimensionPixelSize(R.dimen.text_photo_distance);
        // Unsupported items show a fixed tip instead of des. The padding and compound drawables
        // left by an earlier type 4 or 5 bind are cleared here.
        if (item.isUnSupportActivity) {
            actDescription.setText(Common.getUnsupportTip(getContext()));
            BTViewUtils.setViewVisible(actDescription);
            actDescription.setCompoundDrawablePadding(distance);
            //清除该actDescription上先前设置的原样式
            actDescription.setPadding(0, 0, 0, 0);
            actDescription.setCompoundDrawables(null, null, null, null);
        } else if (TextUtils.isEmpty(item.des)) {
            BTViewUtils.setViewGone(actDescription);
            BTViewUtils.setViewGone(viewAllText);
        } else {
            // Type 4 puts an image above the description. A pregnancy baby or isPgntWelcome uses
            // the pregnancy image. Right 2 uses welcome_1. Otherwise the interval from item.time
            // to the birthday picks: 0 years and 0 months gives welcome_3, 0 years and 1–8 months
            // welcome_4, more than that welcome_1. Example: 5 months gives welcome_4. With no baby
            // or interval, no image is shown.
            if (item.actiType == 4) {
                boolean isPregnancy = Utils.isPregnancy(item.bid);
                Drawable drawable = null;
                boolean hasDrawablePading = false;

                // The upload prompt appears on this path only when the right value is not 2 and
                // the caller passed hasUploadBtn.
                if (isPregnancy || item.isPgntWelcome) {
                    drawable = context.getResources().getDrawable(R.drawable.ic_activity_welcome_pgnt);
                    if (right != 2) {
                        if (hasUploadBtn)  {
                            uploadPhotoText.setVisibility(VISIBLE);
                            // Both actContent and uploadPhotoText forward to the same callback,
                            // each passing itself as the clicked view.
                            actContent.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (uploadPhotoClickListener != null) {
                                        uploadPhotoClickListener.onUploadPhotoClick(v);
                                    }
                                }
                            });
                            uploadPhotoText.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (uploadPhotoClickListener != null) {
                                        uploadPhotoClickListener.onUploadPhotoClick(v);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // With right 2 no upload prompt is offered, and the image does not depend on
                    // age.
                    if (right == 2) {
                        drawable = context.getResources().getDrawable(R.drawable.ic_activity_welcome_1);
                    } else {
                        // The prompt and age-based image need a time, a positive bid and a baby
                        // found in BabyMgr; if any is missing, drawable stays null.
                        if (item != null && item.time != null && item.bid > 0) {
                            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(item.bid);
                            if (baby != null) {
                                // result holds years at index 0 and months at index 1; index 2 is
                                // read but not used.
                                ArrayList<Integer> result = BTDateUtils.calendarInterval(item.time, baby.getBirthday());
                                if (result != null) {
                                    if (hasUploadBtn)  {
                                        uploadPhotoText.setVisibility(VISIBLE);
                                        actContent.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (uploadPhotoClickListener != null) {
                                                    uploadPhotoClickListener.onUploadPhotoClick(v);
                                                }
                                            }
                                        });
                                        uploadPhotoText.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (uploadPhotoClickListener != null) {
                                                    uploadPhotoClickListener.onUploadPhotoClick(v);
                                                }
                                            }
                                        });
                                    }
                                    // Example: years 1 and months 3 skip the first two tests and
                                    // match the third, giving welcome_1.
                                    int years = result.get(0);
                                    int months = result.get(1);
                                    result.get(2);
                                    if (years == 0 && months == 0) {
                                        hasDrawablePading = true;
                                        drawable = context.getResources().getDrawable(R.drawable.ic_activity_welcome_3);
                                    } else if (years == 0 && (months > 0 && months <= EIGHT_MONTH)){
                                        hasDrawablePading = true;
                                        drawable = context.getResources().getDrawable(R.drawable.ic_activity_welcome_4);
                                    } else if (years > 0 || months > EIGHT_MONTH) {
                                        drawable = context.getResources().getDrawable(R.drawable.ic_activity_welcome_1);
                                    }
                                }
                            }
                        }
                    }
                }

                // setCompoundDrawables draws using the drawable's own bounds, so they must be set
                // to its size first or it draws as empty.
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }

                // The color and padding are applied even when drawable is null, so an item that
                // found no baby still gets the padded style.
                actDescription.setTextColor(getResources().getColor(R.color.textColor_timeline_welcome));
                actDescription.setCompoundDrawables(null, drawable, null, null);
                int padding = getResources().getDimensionPixelSize(R.dimen.timeline_activity_welcome_horizontal_padding);
                if (hasDrawablePading) {
                    actDescription.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.timeline_activity_welcome_drawable_padding));
                    actDescription.setPadding(padding, 0, padding, actContentBottomPadding);
                } else {
                    actDescription.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.timeline_activity_welcome_drawable_padding));
                    actDescription.setPadding(padding, 0, padding, actContentBottomPadding);
                }
            } else if (item.actiType == 5) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_activity_welcome_2);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }

                actDescription.setCompoundDrawables(null, drawable, null, null);
                actDescription.setCompoundDrawablePadding(distance);
                actDescription.setPadding(0, 0, 0, 0);
            } else {
                //清除该actDescription上先前设置的原样式
                actDescription.setCompoundDrawablePadding(distance);
                // Any type other than 4 or 5 goes back to plain text, undoing the drawable and
                // padding a reused row may carry.
                actDescription.setCompoundDrawables(null, null, null, null);
                actDescription.setPadding(0, 0, 0, 0);
            }

            // setText and the line limit are guarded; an exception or StackOverflowError while
            // laying out the description is printed and swallowed, so the rest of the bind still
            // runs.
            try {
                BTViewUtils.setViewVisible(actDescription);
                actDescription.setText(item.des, TextView.BufferType.NORMAL);

                // The stored expand state picks the line limit and the link label; the ellipsize
                // listener then decides whether the link is visible.
                if (item.isDesExpand) {
                    actDescription.setMaxLines(Integer.MAX_VALUE);
                    viewAllText.setText(R.string.pick_up);
                } else {
                    actDescription.setMaxLines(5);
                    viewAllText.setText(R.string.str_baby_dynamic_full_text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }

        //upload status
        if (uploadMode == 2) {
            // uploadMode 2 replaces the owner line with the style-1 upload zone. inflateUploadZone
            // inflates only on the first call; afterwards it just shows the existing zone.
            BTViewUtils.setViewGone(ownZone);
            inflateUploadZone(1);
            // The children are touched only once the stub has been inflated; this guard keeps the
            // state code from running on null views.
            if (uploadZoneStub == null && uploadZone != null) {
                BTViewUtils.setViewVisible(uploadZone);

                // Each state sets every upload view (delete, reupload, spinner, done icon, text
                // and color), because the same zone is reused across items in different states.
                if (item.actState == 1) {
                    BTViewUtils.setViewVisible(deleteText);
                    BTViewUtils.setViewGone(uploadProgressIcon);
                    if (uploadAnimation != null) {
                        uploadAnimation.stop();
                    }
                    BTViewUtils.setViewGone(uploadDoneIcon);
                    uploadStateText.setText(R.string.upload_waiting);
                    uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
                    BTViewUtils.setViewGone(reuploadText);
                } else if (item.actState == 2) {
                    BTViewUtils.setViewVisible(deleteText);
                    BTViewUtils.setViewVisible(uploadProgressIcon);
                    if (uploadAnimation != null) {
                        uploadAnimation.start();
                    }
                    uploadDoneIcon.setVisibility(GONE);
                    uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + Math.max(uploadProgress, 1) + "%");
                    uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
                    BTViewUtils.setViewGone(reuploadText);
                } else if (item.actState == 3
                        || item.actState == 6) {
                    // States 3 and 6 show the failure text with both delete and reupload. A
                    // low-storage variant is chosen from available space.
                    BTViewUtils.setViewVisible(deleteText);
                    BTViewUtils.setViewVisible(reuploadText);
                    BTViewUtils.setViewGone(uploadProgressIcon);
                    if (uploadAnimation != null) {
                        uploadAnimation.stop();
                    }
                    BTViewUtils.setViewGone(uploadDoneIcon);
                    BTViewUtils.setViewVisible(uploadStateText);
                    uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_failed));
                    // The value is divided by 1024*1024 and compared per type. Example: left =
                    // 8*1024*1024 gives 8; type 1 (limit 10) shows the no-memory text, type 0
                    // (limit 1) shows plain failure, and other types always show plain failure.
                    long left = StorageUtils.getSDAvailableStore();
                    if (item.actiType == 0) {
                        if (left / (1024 * 1024) <= 1) {
                            uploadStateText.setText(R.string.upload_failed_no_memory);
                        } else {
                            uploadStateText.setText(R.string.upload_failed);
                        }
                    } else if (item.actiType == 1) {
                        if (left / (1024 * 1024) <= 10) {
                            uploadStateText.setText(R.string.upload_failed_no_memory);
                        } else {
                            uploadStateText.setText(R.string.upload_failed);
                        }
                    } else {
                        uploadStateText.setText(R.string.upload_failed);
                    }
                } else if (item.actState == 5) {
                    // State 5 depends on the network: with a connection it looks like an upload in
                    // progress, without one it looks like a failure with reupload offered.
                    BTViewUtils.setViewVisible(deleteText);
                    if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                        BTViewUtils.setViewVisible(uploadProgressIcon);
                        if (uploadAnimation != null) {
                            uploadAnimation.start();
                        }
                        BTViewUtils.setViewGone(uploadDoneIcon);
                        uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
                        uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + Math.max(1, uploadProgress) + "%");
                    } else {
                        BTViewUtils.setViewVisible(reuploadText);
                        BTViewUtils.setViewGone(uploadProgressIcon);
                        if (uploadAnimation != null) {
                            uploadAnimation.stop();
                        }
                        BTViewUtils.setViewGone(uploadDoneIcon);
                        uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_failed));
                        uploadStateText.setText(R.string.upload_failed);
                    }
                } else {
                    //after upload
                    BTViewUtils.setViewGone(reuploadText);
                    // Any other state, including 0 and 4, is shown as finished: the done icon with
                    // the success text, and no buttons.
                    BTViewUtils.setViewGone(deleteText);
                    BTViewUtils.setViewGone(uploadProgressIcon);
                    if (uploadAnimation != null) {
                        uploadAnimation.stop();
                    }
                    BTViewUtils.setViewVisible(uploadDoneIcon);
                    uploadDoneIcon.setImageResource(R.drawable.ic_upload_uploading_3);
                    uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
                    uploadStateText.setText(R.string.uploading_succeed);
                }
            }
        } else if (uploadMode == 0 && item.actState > 0) {
            // uploadMode 0 with a pending state uses the style-2 zone; its texts are filled by
            // updateUploadState, which only acts for mode 2, hence the constant 2.
            BTViewUtils.setViewGone(ownZone);
            inflateUploadZone(2);
            if (uploadZoneStub == null && uploadZone != null) {
                updateUploadState(item, null, 2);
            }
        } else {
            // Normal mode shows the owner line and hides any upload zone an earlier bind may have
            // shown.
            BTViewUtils.setViewVisible(ownZone);
            BTViewUtils.setViewGone(uploadZone);

            // Types 4 and 5, and onlyComment rows, get no praise icon, which also removes that
            // entry point to OnShowOperListener.
            if (onlyComment || (item.actiType == 4
                    || item.actiType == 5)) {
                BTViewUtils.setViewGone(praiseIcon);
            } else {
                BTViewUtils.setViewVisible(praiseIcon);
            }

            try {
                // The owner text is built from ownerName and createTime; a failure is printed and
                // leaves the previous text.
                ownerText.setText(ActiListItem.getActOwnerString(context, item.ownerName, item.createTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Types 4 and 5 hide the owner line, even though the text was set above.
            if (item.actiType == 4
                    || item.actiType == 5) {
                BTViewUtils.setViewGone(ownerText);
            } else {
                BTViewUtils.setViewVisible(ownerText);
            }
        }

        // Type 3 shows growth figures: hwText holds height and/or weight, hcText the head size
        // when not folded into hwText, and hwComparisonText the change since the last record.
        if (item.actiType == 3) {
            BTViewUtils.setViewVisible(heightWeightZone);

            String growthDiffStr = "";
            String weightDiffStr = "";
            String hsDiffStr = "";
            // All growth texts are built only when growthData exists; without it the zone is shown
            // but the texts are not rebuilt here.
            if (item.growthData != null) {
                String growthHWStr = "";
                try {
                    // A null value becomes 0, and every later test treats a value of 0 or below as
                    // missing.
                    float height = 0;
                    if (item.growthData.getHeight() != null)
                        height = item.growthData.getHeight().floatValue();
                    float weight = 0;
                    if (item.growthData.getWeight() != null)
                        weight = item.growthData.getWeight().floatValue();
                    float head = 0;
                    if (item.growthData.getHead() != null)
                        head = item.growthData.getHead().floatValue();

                    String growthHSStr = "";
                    // The head line is built on its own first, so it can go either into hcText or
                    // be appended to hwText, depending on what else is present.
                    if (head > 0) {
                        growthHSStr = getResources().getString(R.string.str_babyinfo_hwidth) + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.height2String(head)
                                + getResources().getString(R.string.growth_height_weight_space_1) + getResources().getString(R.string.growth_height_unit);

                    }
                    // Height and weight both present give one combined line; head size then goes
                    // to hcText through the check further down.
                    if (height > 0 && weight > 0) {
                        growthHWStr = getResources().getString(R.string.str_babyinfo_height) + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.height2String(height)
                                + getResources().getString(R.string.growth_height_weight_space_1) + getResources().getString(R.string.growth_height_unit)
                                + getResources().getString(R.string.growth_height_weight_space_12)
                                + getResources().getString(R.string.str_babyinfo_weight) + getResources().getString(R.string.growth_height_weight_space_2)
                                + GrowthMgr.weight2String(weight) + getResources().getString(R.string.growth_height_weight_space_1) + getResources().getString(R.string.growth_weight_unit);
                    } else if (height > 0 && weight <= 0) {
                        // With only one of height or weight, head size is appended to hwText
                        // instead and hcText is hidden.
                        if (head > 0) {
                            growthHWStr = getResources().getString(R.string.str_babyinfo_height) + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.height2String(height)
                                    + getResources().getString(R.string.growth_height_weight_space_1) + getResources().getString(R.string.growth_height_unit)
                                    + getResources().getString(R.string.growth_height_weight_space_12)
                                    + getResources().getString(R.string.str_babyinfo_hwidth) + getResources().getString(R.string.growth_height_weight_space_2)
                                    + GrowthMgr.height2String(head) + getResources().getString(R.string.growth_height_weight_space_1) + getResources().getString(R.string.growth_height_unit);
                        } else {
                            growthHWStr = getResources().getString(R.string.str_babyinfo_height) + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.height2String(height)
                                    + getResources().getString(R.string.growth_height_weight_space_1) + getResources().getString(R.string.growth_height_unit);
                        }
                        BTViewUtils.setViewGone(hcText);
                    } else if (height <= 0 && weight > 0) {
                        if (head > 0) {
                            growthHWStr = getResources().getString(R.string.str_babyinfo_weight) + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.weight2String(weight)
                                    + getResources().getString(R.string.growth_height_weight_space_1) + getResources().getString(R.string.growth_weight_unit)
                                    + getResources().getString(R.string.growth_height_weight_space_12)
                                    + getResources().getString(R.string.str_babyinfo_hwidth) + getResources().getString(R.string.growth_height_weight_space_2)
                                    + GrowthMgr.height2String(head) + getResources().getString(R.string.growth_height_weight_space_1) + getResources().getString(R.string.growth_height_unit);
                        } else {
                            growthHWStr = getResources().getString(R.string.str_babyinfo_weight) + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.weight2String(weight)
                                    + getResources().getString(R.string.growth_height_weight_space_1) + getResources().getString(R.string.growth_weight_unit);
                        }
                        BTViewUtils.setViewGone(hcText);
                    }
                    // When height and weight are both present or both missing, the head line (if
                    // any) goes in hcText. Example: head only gives empty growthHWStr, hidden
                    // hwText, and hcText showing head size.
                    if ((height > 0 && weight > 0) || (height <= 0 && weight <= 0)) {
                        if (!TextUtils.isEmpty(growthHSStr)) {
                            hcText.setText(growthHSStr);
                            BTViewUtils.setViewVisible(hcText);
                        } else {
                            BTViewUtils.setViewGone(hcText);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(growthHWStr)) {
                    hwText.setText(growthHWStr);
                    BTViewUtils.setViewVisible(hwText);
                } else {
                    BTViewUtils.setViewGone(hwText);
                }

                // Each difference text needs the current value's integer part above 0 and the diff
                // type outside the excluded values. Example: a height of 0.5 has intValue 0, so no
                // height difference is shown. Height and head produce text only for zero or
                // growth; weight also reports a loss using the absolute value.
                float heightDiff = 0;
                float weightDiff = 0;
                float hsDiff = 0;
                try {
                    heightDiff = item.heightDiffer;
                    weightDiff = item.weightDiffer;
                    hsDiff = item.hwDiffer;
                    GrowthData growthData = item.growthData;
                    if (growthData != null && growthData.getHeight() != null && growthData.getHeight().intValue() > 0
                            && item.heightDiffType != 2 && item.heightDiffType != 1) {
                        if (heightDiff > 0) {
                            growthDiffStr = getResources().getString(R.string.str_baby) + getResources().getString(R.string.growth_height_dif_up, GrowthMgr.height2String(heightDiff));
                        } else if (heightDiff == 0) {
                            growthDiffStr = getResources().getString(R.string.str_baby) + getResources().getString(R.string.growth_height_equals);
                        }
                    }

                    if (growthData != null && growthData.getWeight() != null && growthData.getWeight().intValue() > 0
                            && item.weightDiffType != 3 && item.weightDiffType != 1) {
                        if (weightDiff < 0) {
                            weightDiffStr = getResources().getString(R.string.growth_weight_dif_down, GrowthMgr.weight2String(Math.abs(weightDiff)));
                        } else if (weightDiff > 0) {
                            weightDiffStr = getResources().getString(R.string.growth_weight_dif_up, GrowthMgr.weight2String(weightDiff));
                        } else if (weightDiff == 0) {
                            weightDiffStr = getResources().getString(R.string.growth_weight_equals);
                        }
                    }

                    if (growthData != null && growthData.getHead() != null && growthData.getHead().intValue() > 0
                            && item.hwidthDiffType != 4 && item.hwidthDiffType != 1) {
                        if (hsDiff > 0) {
                            hsDiffStr = getResources().getString(R.string.growth_hwidth_dif_up, GrowthMgr.height2String(hsDiff));
                        } else if (hsDiff == 0) {
                            hsDiffStr = getResources().getString(R.string.growth_hwidth_equals);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hsDiffStr = "";
                }

                // Joining: growthDiffStr already begins with the str_baby prefix; the first later
                // part to start the text gets that prefix added, and the rest are joined with
                // growth_comma. Example: no height text and both weight and head texts give
                // str_baby + weight + comma + head.
                String mFinalStr = "";
                if (!TextUtils.isEmpty(growthDiffStr)) {
                    mFinalStr = growthDiffStr;
                }
                if (!TextUtils.isEmpty(weightDiffStr)) {
                    if (!TextUtils.isEmpty(mFinalStr)) {
                        mFinalStr = mFinalStr + getResources().getString(R.string.growth_comma) + weightDiffStr;
                    } else {
                        mFinalStr = getResources().getString(R.string.str_baby) + weightDiffStr;
                    }
                }
                if (!TextUtils.isEmpty(hsDiffStr)) {
                    if (!TextUtils.isEmpty(mFinalStr)) {
                        mFinalStr = mFinalStr + getResources().getString(R.string.growth_comma) + hsDiffStr;
                    } else {
                        mFinalStr = getResources().getString(R.string.str_baby) + hsDiffStr;
                    }
                }

                // When all three differences are 0 and none of the excluded diff types apply (2,
                // 5, 1 for height; 3, 6, 1 for weight; 4, 7, 1 for head), the joined text is
                // replaced by one "all equal" sentence.
                if (heightDiff == 0 && item.heightDiffType != 2
                        && item.heightDiffType != 5 && item.heightDiffType != 1) {
                    if (weightDiff == 0 && item.weightDiffType != 3
                            && item.weightDiffType != 6 && item.weightDiffType != 1
                            && hsDiff == 0 && item.hwidthDiffType != 4
                            && item.hwidthDiffType != 7 && item.hwidthDiffType != 1) {
                        mFinalStr = getResources().getString(R.string.str_baby) + getResources().getString(R.string.growth_hw_equals);
                    }
                }
                // An empty result hides the comparison line, so a reused row does not keep an old
                // comparison.
                if (TextUtils.isEmpty(mFinalStr)) {
                    BTViewUtils.setViewGone(hwComparisonText);
                } else {
                    BTViewUtils.setViewVisible(hwComparisonText);
                    hwComparisonText.setText(mFinalStr);
                }
            }
        } else if (item.actiType == 8) {
            // Type 8 shows pregnancy weight in the same zone. Head size and the comparison are
            // hidden first; the comparison may come back below if a weight-change text is built.
            BTViewUtils.setViewVisible(heightWeightZone);
            if (item.pregnantWeight != null) {
                BTViewUtils.setViewGone(hcText);
                BTViewUtils.setViewGone(hwComparisonText);
                // Same missing-value rule as the growth branch: null or non-positive means absent;
                // height and weight only, with no head size.
                float height = 0;
                if (item.pregnantWeight.getHeight() != null)
                    height = item.pregnantWeight.getHeight();
                float weight = 0;
                if (item.pregnantWeight.getWeight() != null)
                    weight = item.pregnantWeight.getWeight();

                String growthHWStr = "";
                if (height > 0 && weight > 0) {
                    growthHWStr = getResources().getString(R.string.str_babyinfo_height) + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.height2String(height)
                            + getResources().getString(R.string.growth_height_weight_space_1) + getResources().getString(R.string.growth_height_unit)
                            + getResources().getString(R.string.growth_height_weight_space_12)
                            + getResources().getString(R.string.str_babyinfo_weight) + getResources().getString(R.string.growth_height_weight_space_2)
                            + GrowthMgr.weight2String(weight) + getResources().getString(R.string.growth_height_weight_space_1) + getResources().getString(R.string.growth_weight_unit);
                } else if (height > 0 && weight <= 0) {
                    growthHWStr = getResources().getString(R.string.str_babyinfo_height) + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.height2String(height)
                            + getResources().getString(R.string.growth_height_weight_space_1) + getResources().getString(R.string.growth_height_unit);
                } else if (height <= 0 && weight > 0) {
                    growthHWStr = getResources().getString(R.string.str_babyinfo_weight) + getResources().getString(R.string.growth_height_weight_space_2) + GrowthMgr.weight2String(weight)
                            + getResources().getString(R.string.growth_height_weight_space_1) + getResources().getString(R.string.growth_weight_unit);
                }
                if (!TextUtils.isEmpty(growthHWStr)) {
                    hwText.setText(growthHWStr);
                    BTViewUtils.setViewVisible(hwText);
                } else {
                    BTViewUtils.setViewGone(hwText);
                }
            }

            // Only a weight change is reported: loss, gain or equal, using the pgnt_ strings, and
            // only when the weight's integer part is above 0 and weightDiffType is not 3 or 1.
            String growthDiffStr = "";
            float weightDiff = 0;
            try {
                weightDiff = item.weightDiffer;
                PregnantWeight pregnantWeight = item.pregnantWeight;
                if (pregnantWeight != null && pregnantWeight.getWeight() != null && pregnantWeight.getWeight().intValue() > 0
                        && item.weightDiffType != 3  && item.weightDiffType != 1) {
                    if (weightDiff < 0) {
                        growthDiffStr = getResources().getString(R.string.pgnt_weight_dif_down, GrowthMgr.weight2String(Math.abs(weightDiff)));
                    } else if (weightDiff > 0) {
                        growthDiffStr = getResources().getString(R.string.pgnt_weight_dif_up, GrowthMgr.weight2String(weightDiff));
                    } else if (weightDiff == 0) {
                        growthDiffStr = getResources().getString(R.string.pgnt_weight_equals);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String mFinalStr = "";
            if (!TextUtils.isEmpty(growthDiffStr)) {
                mFinalStr = growthDiffStr;

                if (!TextUtils.isEmpty("")) {
                    mFinalStr = "" + getResources().getString(R.string.growth_comma) + mFinalStr;
                }
            }
            // A zero change with weightDiffType other than 3, 6 or 1 replaces the text with the
            // equal-weight string.
            if (weightDiff == 0 && item.weightDiffType != 3 && item.weightDiffType != 6
                    && item.weightDiffType != 1) {
                mFinalStr = getResources().getString(R.string.pgnt_weight_equals);
            }
            if (TextUtils.isEmpty(mFinalStr)) {
                BTViewUtils.setViewGone(hwComparisonText);
            } else {
                BTViewUtils.setViewVisible(hwComparisonText);
                hwComparisonText.setText(mFinalStr);
            }
        } else {
            // Every other type hides the whole figures zone.
            BTViewUtils.setViewGone(heightWeightZone);
        }

        // Location shows when either address or name is present. The name wins; the address is
        // formatted by BTLocationUtils only when there is no name. Both branches set the compound
        // drawable so reused rows never keep a stale icon.
        if (item.locationData != null
                && (!TextUtils.isEmpty(item.locationData.getAddress()) || !TextUtils.isEmpty(item.locationData.getName()))) {
            BTViewUtils.setViewVisible(locationText);
            String location = item.locationData.getAddress();
            String poi = item.locationData.getName();
            Drawable drawable = locationDrawable;
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if (!TextUtils.isEmpty(poi)) {
                locationText.setText(poi);
            } else {
                locationText.setText(BTLocationUtils.getLocation(getContext(), location));
            }
            locationText.setCompoundDrawables(drawable, null, null, null);
        } else {
            locationText.setCompoundDrawables(null, null, null, null);
            BTViewUtils.setViewGone(locationText);
        }

        // onlyComment rows hide both likes and comments, whatever the item holds.
        boolean hasQuickLike = ActiListItemView.hasQuickLike(item) && !onlyComment;
        boolean hasComment = ActiListItemView.hasComment(item) && !onlyComment;

        // The like and comment area never shows in uploadMode 2; when it does show, the bottom
        // spacer is removed because this area ends the row.
        if (uploadMode != 2 && (hasComment || hasQuickLike)) {
            BTViewUtils.setViewGone(bottomSpace);
            BTViewUtils.setViewVisible(likeCommentZone);

            if (hasQuickLike) {
                BTViewUtils.setViewVisible(quickLikeZone);

                // getQuickLikeType returns at most four distinct types in order of first
                // appearance; missing slots keep type 0. Example: likes of types 2, 2, 4 give [2,
                // 4]; the first slot shows both type-2 owners, the second the type-4 owner, and
                // the last two get no matching list and are hidden.
                ArrayList<Integer> types = ActiListItemView.getQuickLikeType(item.likeList);
                if (types != null) {
                    int type1 = 0;
                    int type2 = 0;
                    int type3 = 0;
                    int size = types.size();
                    if (size > 0) {
                        type1 = types.get(0);
                    }
                    if (size > 1) {
                        type2 = types.get(1);
                    }
                    if (size >2) {
                        type3 = types.get(2);
                    }

                    int type4 = 0;
                    if (size > 3) {
                        type4 = types.get(3);
                    }

                    // getQuickLikesByType returns null when nothing matches, which setQuickLike1
                    // treats as hiding the slot.
                    List<ActiListItem.QuickLikeItem> likeList1 = ActiListItemView.getQuickLikesByType(item.likeList, type1);
                    setQuickLike1(context, cuteZone, cuteIcon, cuteText, type1, likeList1);

                    List<ActiListItem.QuickLikeItem> likeList2 = ActiListItemView.getQuickLikesByType(item.likeList, type2);
                    setQuickLike1(context, loveZone, loveIcon, loveText, type2, likeList2);

                    List<ActiListItem.QuickLikeItem> likeList3 = ActiListItemView.getQuickLikesByType(item.likeList, type3);
                    setQuickLike1(context, embZone, embIcon, embText, type3, likeList3);

                    List<ActiListItem.QuickLikeItem> likeList4 = ActiListItemView.getQuickLikesByType(item.likeList, type4);
                    setQuickLike1(context, risusZone, risusIcon, risusText, type4, likeList4);
                }
            } else {
                BTViewUtils.setViewGone(quickLikeZone);
            }

            // Types 4 and 5 never show comments or the say-something zone, even when the item has
            // comments.
            if (item.actiType != 5
                    && item.actiType != 4) {
                if (hasComment) {
                    BTViewUtils.setViewVisible(commentZoneView);
                } else {
                    BTViewUtils.setViewGone(commentZoneView);
                }

                LinearLayout.LayoutParams linearParams= (LinearLayout.LayoutParams) commentZoneView.getLayoutParams();
                if (linearParams == null) {
                    linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }

                // The comment block sits flush at the top when it is the first thing in the area
                // (comments but no quick likes); otherwise it gets 7dp below the likes.
                int topMargin = (hasComment && !hasQuickLike) ? 0 : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                        , 7, context.getResources().getDisplayMetrics());
                linearParams.topMargin = topMargin;
                commentZoneView.setLayoutParams(linearParams);

                LinearLayout.LayoutParams linearIconParams = (LinearLayout.LayoutParams) commentLeftIcon.getLayoutParams();
                if (linearIconParams == null) {
                    linearIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }

                // The comment icon moves down 6dp under quick likes and 3dp without them.
                int topMarginIcon = hasQuickLike ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                        , 6, context.getResources().getDisplayMetrics())
                        : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                        , 3, context.getResources().getDisplayMetrics());
                linearIconParams.topMargin = topMarginIcon;
                commentLeftIcon.setLayoutParams(linearIconParams);

                // Rebuilds the comment views from scratch; the hasQuickLike flag only changes the
                // first comment's top padding.
                loadActComments(item.commentList, item.praiseNum, hasQuickLike);

                // Inside this block at least one of the two flags is true, so the zone ends up
                // visible every time.
                saySomethingZone.setVisibility(hasQuickLike ? VISIBLE : (hasComment ? VISIBLE : GONE));

                LinearLayout.LayoutParams linearSayZoneParams= (LinearLayout.LayoutParams) saySomethingZone.getLayoutParams();
                if (linearSayZoneParams == null) {
                    linearSayZoneParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }

                // The say zone gets 10dp above it after comments and 14dp when only quick likes
                // precede it.
                int sayZoneTopMargin = hasComment ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                        , 10, context.getResources().getDisplayMetrics()) : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                        , 14, context.getResources().getDisplayMetrics());

                linearSayZoneParams.topMargin = sayZoneTopMargin;
                saySomethingZone.setLayoutParams(linearSayZoneParams);
            } else {
                // The container is emptied as well, so hidden comment views from an earlier item
                // cannot be found by findCommentView.
                BTViewUtils.setViewGone(commentZoneView);
                BTViewUtils.setViewGone(saySomethingZone);
                commentContainer.removeAllViews();
            }
        } else {
            // Clearing here keeps getScrollToY and findCommentView from matching comments left by
            // a previous bind.
            BTViewUtils.setViewGone(likeCommentZone);
            commentContainer.removeAllViews();

            // Types 4 and 5 end without the bottom spacer; other rows keep it as the row's end
            // gap.
            if (item.actiType == 4
                    || item.actiType == 5) {
                BTViewUtils.setViewGone(bottomSpace);
            } else {
                BTViewUtils.setViewVisible(bottomSpace);
            }
        }

        // setUpFtItem must run before loadImage, because it creates or updates item.avatarItem,
        // which is the request passed below.
        if (item.firstTimeData != null) {
            setUpFtItem(item);
            BTViewUtils.setViewVisible(firstTimeZone);
            if (!TextUtils.isEmpty(item.firstTimeData.getDes())) {
                firstTimeDesText.setText(item.firstTimeData.getDes());
            } else {
                firstTimeDesText.setText("");
            }

            // The default icon is set first, so it shows until the load succeeds, and stays if the
            // load fails.
            ftIcon.setImageResource(R.drawable.ic_ft_default);

            // Fallback tint used when normalColor is empty or Color.parseColor rejects it; the
            // exception is printed and the fallback kept.
            int emptyBgColor = 0xFFA0AAC3;
            if (!TextUtils.isEmpty(item.firstTimeData.getNormalColor())) {
                try {
                    emptyBgColor = Color.parseColor(item.firstTimeData.getNormalColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Drawable drawable = getResources().getDrawable(R.drawable.ft_list_sub_item_bg);
            // SRC mode replaces every drawn pixel with the color, so the background shape is drawn
            // in the chosen solid tint.
            drawable.setColorFilter(emptyBgColor, PorterDuff.Mode.SRC);
            ftIconBg.setImageDrawable(drawable);

            // Results go to imageTarget, not to this view, so the header icon and the thumbnails
            // use separate callbacks.
            BTImageLoader.loadImage(this, item.avatarItem, imageTarget);
        } else {
            BTViewUtils.setViewGone(firstTimeZone);
        }

        // Type 1 counts at most one file, the first entry, as long as it is non-null; other types
        // count the whole list. Example: type 1 with three files gives 1, type 0 with three gives
        // 3.
        int fileNum = 0;
        if (item.actiType == 1) {
            FileItem fileItem = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                fileItem = item.fileItemList.get(0);
            }
            if (fileItem != null)
                fileNum = 1;
        } else {
            if (item.fileItemList != null)
                fileNum = item.fileItemList.size();
        }
        // The count is given to ActiImageView before the layout pass below, including 0 for rows
        // without files.
        actiImage.setThumbNum(fileNum);

        if (fileNum > 0) {
            BTViewUtils.setViewVisible(photoZone);
            actiImage.setImageViewState(item.fileItemList, width, viewHeight, heightRatio, widthRatio);

            // The play overlay is shown only for type 1 with no audio.
            if (item.actiType == 1 && item.audioData == null) {
                BTViewUtils.setViewVisible(playButton);
            } else {
                BTViewUtils.setViewGone(playButton);
            }
        } else {
            BTViewUtils.setViewGone(photoZone);
        }

        // Audio is bound last among the media, after photoZone's visibility is settled.
        updateAudio(item);

        // The description sits lower when media precede it: acti_content_top_padding_large with
        // files or audio, the normal padding otherwise, and 0 for type 4.
        int topPadding = getResources().getDimensionPixelSize(R.dimen.acti_content_top_padding);
        int topPadding2 = getResources().getDimensionPixelSize(R.dimen.acti_content_top_padding_large);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) actDescription.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (fileNum > 0 || item.audioData != null) {
            layoutParams.topMargin = topPadding2;
        } else {
            layoutParams.topMargin = topPadding;
        }

        if (item.actiType == 4) {
            layoutParams.topMargin = 0;
        }
        actDescription.setLayoutParams(layoutParams);
    }

    /**
     * Fills the style-2 upload zone texts; it does nothing unless uploadMode is 2, and both
     * callers pass 2. The ActiListItem is checked before the LitActivityItem. No spinner or text
     * color is set here, unlike the style-1 path in setInfo.
     */
    private void updateUploadState(ActiListItem item, LitActivityItem litItem, int uploadMode) {
        // Each state decides which of the delete and reupload texts show. Only failure states (3,
        // 6, or 5 while offline) offer reupload.
        if (uploadMode == 2) {
            if (item != null) {
                if (item.actState == 1) {
                    BTViewUtils.setViewVisible(uploadStateText);
                    BTViewUtils.setViewGone(deleteText);
                    BTViewUtils.setViewGone(reuploadText);
                    uploadStateText.setText(R.string.upload_wait);
                } else if (item.actState == 2) {
                    BTViewUtils.setViewVisible(uploadStateText);
                    BTViewUtils.setViewGone(deleteText);
                    BTViewUtils.setViewGone(reuploadText);
                    uploadStateText.setText(R.string.uploading_to_wait);
                } else if (item.actState == 3
                        || item.actState == 6) {
                    BTViewUtils.setViewVisible(deleteText);
                    BTViewUtils.setViewVisible(reuploadText);
                    BTViewUtils.setViewVisible(uploadStateText);
                    uploadStateText.setText(R.string.upload_failed);
                } else if (item.actState == 5) {
                    BTViewUtils.setViewVisible(deleteText);
                    if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                        uploadStateText.setText(R.string.upload_wait);
                    } else {
                        BTViewUtils.setViewVisible(reuploadText);
                        uploadStateText.setText(R.string.upload_failed);
                    }
                } else {
                    BTViewUtils.setViewVisible(uploadStateText);
                    BTViewUtils.setViewGone(deleteText);
                    BTViewUtils.setViewGone(reuploadText);
                    uploadStateText.setText(R.string.upload_wait);
                }
            } else if (litItem != null) {
                // The LitActivityItem branch has no case for state 1; it falls into the last
                // branch, which shows delete.
                if (litItem.actState == 2) {
                    BTViewUtils.setViewVisible(uploadStateText);
                    BTViewUtils.setViewGone(deleteText);
                    BTViewUtils.setViewGone(reuploadText);
                    uploadStateText.setText(R.string.uploading_to_wait);
                } else if (litItem.actState == 3
                        || litItem.actState == 6) {
                    BTViewUtils.setViewVisible(deleteText);
                    BTViewUtils.setViewVisible(reuploadText);
                    BTViewUtils.setViewVisible(uploadStateText);
                    uploadStateText.setText(R.string.upload_failed);
                } else if (litItem.actState == 5) {
                    BTViewUtils.setViewVisible(deleteText);
                    if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                        uploadStateText.setText(R.string.upload_wait);
                    } else {
                        BTViewUtils.setViewVisible(reuploadText);
                        uploadStateText.setText(R.string.upload_failed);
                    }
                } else {
                    BTViewUtils.setViewVisible(uploadStateText);
                    BTViewUtils.setViewVisible(deleteText);
                    BTViewUtils.setViewGone(reuploadText);
                    uploadStateText.setText(R.string.upload_wait);
                }
            }
        }
    }

    /**
     * Shows the audio player when audioData exists. localAudio decides the cast: true means
     * LocalFileData, false means FileData, so the flag must match the stored type. The first file
     * item, if any, is given to the zone for sizing. A null duration counts as 0.
     */
    private void updateAudio(ActiListItem item) {
        if (item.audioData != null) {
            BTViewUtils.setViewVisible(audioZone);
            FileItem itemAudio = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                itemAudio = item.fileItemList.get(0);
            }
            audioZone.setFileItemWH(itemAudio);
            audioZone.setProgressBar(item.audioProgress);
            int dr = 0;
            // For local audio the source path is used directly and no URL is kept, so play
            // requests only carry the path.
            if (item.localAudio) {
                LocalFileData fileData = (LocalFileData) item.audioData;
                audioPath = fileData.getSrcFilePath();
                audioUrl = null;
                if (fileData.getDuration() != null)
                    dr = fileData.getDuration();
            } else {
                FileData fileData = (FileData) item.audioData;
                String[] urls = ImageUrlUtil.getFileUrl(fileData);
                if (fileData != null && fileData.getDuration() != null) {
                    dr = fileData.getDuration();
                }
                // When ImageUrlUtil gives no URLs, both fields are cleared so a reused row cannot
                // play the previous item's audio.
                if (urls != null) {
                    audioPath = urls[1];
                    audioUrl = urls[0];
                } else {
                    audioPath = null;
                    audioUrl = null;
                }
            }
            audioZone.setDuration(dr);
            // The elapsed label uses integer math: duration 45 with progress 50 gives 45 * 50 /
            // 100 = 22.
            audioZone.setDurationTv(dr * item.audioProgress / 100);
        } else {
            BTViewUtils.setViewGone(audioZone);
        }
    }

    /**
     * Joins up to five pieces (label, height, separator, weight label, weight) and colors each
     * with hwSpans, which alternate two colors. count is 3 without a weight label and 5 with one.
     * Example: "H", "70", " " give spans 0–1, 1–3 and 3–4.
     */
    public static CharSequence getHWText(Context context, String hText,
                                         String heightText, String hSeparated, String wText, String weightText) {
        // The span count follows wText only; weightText is appended only when it is non-empty.
        int count = TextUtils.isEmpty(wText) ? 3 : 5;
        int[] starts = new int[count];
        int[] ends = new int[count];
        StringBuilder sb = new StringBuilder(hText);

        starts[0] = 0;
        ends[0] = sb.length();

        starts[1] = sb.length();
        sb.append(heightText);
        ends[1] = sb.length();

        starts[2] = sb.length();
        sb.append(hSeparated);
        ends[2] = sb.length();

        if (!TextUtils.isEmpty(wText)) {
            starts[3] = sb.length();
            sb.append(wText);
            ends[3] = sb.length();
        }

        if (!TextUtils.isEmpty(weightText)) {
            starts[4] = sb.length();
            sb.append(weightText);
            ends[4] = sb.length();
        }

        // The spans are created on first use; this keeps the method usable before any instance has
        // been constructed.
        initSpans(context);

        SpannableString s = new SpannableString(sb.toString());
        for (int i = 0; i < count; i++) {
            // INCLUSIVE_INCLUSIVE lets text inserted at either edge of a piece take that piece's
            // color.
            s.setSpan(hwSpans[i], starts[i], ends[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return s;
    }


    /**
     * Three-piece version for head size: label, value and trailing space, colored with the first
     * three hwSpans, so the value stands out in the same way as in getHWText.
     */
    public static CharSequence getHCText(Context context, String hcText,
                                         String headText, String spaceText) {
        int[] starts = new int[3];
        int[] ends = new int[3];
        StringBuilder sb = new StringBuilder(hcText);

        starts[0] = 0;
        ends[0] = sb.length();

        starts[1] = sb.length();
        sb.append(headText);
        ends[1] = sb.length();

        starts[2] = sb.length();
        sb.append(spaceText);
        ends[2] = sb.length();

        initSpans(context);

        SpannableString s = new SpannableString(sb.toString());
        for (int i = 0; i < 3; i++) {
            s.setSpan(hwSpans[i], starts[i], ends[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return s;
    }

    /**
     * Joins owner names with ", ", skipping null entries and empty names; null or empty input
     * gives "". Example: names "a", empty, "b" give "a, b". context is not used.
     */
    public static String getLikeOwnerString(Context context, List<ActiListItem.QuickLikeItem> likeList) {
        String ownerString = "";
        if (likeList != null && !likeList.isEmpty()) {
            for (int i = 0; i < likeList.size(); i++) {
                ActiListItem.QuickLikeItem item = likeList.get(i);
                if (item != null && !TextUtils.isEmpty(item.ownerName)) {
                    if (!TextUtils.isEmpty(ownerString)) {
                        ownerString = ownerString + ", " + item.ownerName;
                    } else {
                        ownerString = item.ownerName;
                    }
                }
            }
        }
        return ownerString;
    }

    /**
     * These four checks are null-safe: a null item, a null list or an empty list all give false.
     */
    public static boolean hasQuickLike(ActiListItem item) {
        return item != null && item.likeList != null && !item.likeList.isEmpty();
    }

    public static boolean hasComment(ActiListItem item) {
        return item != null && item.commentList != null && !item.commentList.isEmpty();
    }

    public static boolean hasQuickLike(LitActivityItem item) {
        return item != null && item.likeList != null && !item.likeList.isEmpty();
    }

    public static boolean hasComment(LitActivityItem item) {
        return item != null && item.commentList != null && !item.commentList.isEmpty();
    }

    /**
     * Collects distinct like types in order of first appearance and stops after four, matching the
     * four slots. Never returns null; an empty or null list gives an empty list.
     */
    public static ArrayList<Integer> getLitQuickLikeType(List<QuickLikeItem> likeList) {
        ArrayList<Integer> types = new ArrayList<>();
        if (likeList != null) {
            for (int i = 0; i < likeList.size(); i++) {
                QuickLikeItem item = likeList.get(i);
                if (item != null) {
                    if (!containsLikeType(types, item.likeType)) {
                        types.add(item.likeType);
                    }

                    if (types.size() >= 4)
                        break;
                }
            }
        }
        return types;
    }

    /**
     * Returns null rather than an empty list when nothing matches; the setLitQuickLike methods
     * treat null and empty alike and hide the slot.
     */
    public static List<QuickLikeItem> getLitQuickLikesByType(List<QuickLikeItem> likeList, int likeType) {
        List<QuickLikeItem> likes = null;
        if (likeList != null) {
            for (int i = 0; i < likeList.size(); i++) {
                QuickLikeItem item = likeList.get(i);
                if (item != null && item.likeType == likeType) {
                    if (likes == null) {
                        likes = new ArrayList<>();
                    }
                    likes.add(item);
                }
            }
        }
        return likes;
    }

    /**
     * Fills one quick-like slot for class items with the "1" icon set. Types 3 and 5 share an icon
     * but not a label. An unlisted type leaves icon 0, which clears the image, and an empty label.
     * Text is the owner list plus " " and the label.
     */
    public static void setLitQuickLike(Context context, View zone, ImageView imageView, TextView textView, int likeType, List<QuickLikeItem> likeList) {
        if (zone != null && imageView != null && textView != null) {
            if (likeList == null || likeList.isEmpty()) {
                BTViewUtils.setViewGone(zone);
                BTViewUtils.setViewGone(imageView);
                BTViewUtils.setViewGone(textView);
            } else {
                BTViewUtils.setViewVisible(zone);
                BTViewUtils.setViewVisible(imageView);
                BTViewUtils.setViewVisible(textView);
                try {
                    int icon = 0;
                    String str = "";
                    if (likeType == 1) {
                        icon = R.drawable.ic_quicklike_bud1;
                        str = context.getResources().getString(R.string.str_quicklike_cute);
                    } else if (likeType == 2) {
                        icon = R.drawable.ic_quicklike_like1;
                        str = context.getResources().getString(R.string.str_quicklike_love);
                    }  else if (likeType == 5) {
                        str = context.getResources().getString(R.string.str_quicklike_amaze);
                        icon = R.drawable.ic_quicklike_lol1;
                    } else if (likeType == 3) {
                        str = context.getResources().getString(R.string.str_quicklike_emb);
                        icon = R.drawable.ic_quicklike_lol1;
                    } else if (likeType == 4) {
                        icon = R.drawable.ic_quicklike_happy1;
                        str = context.getResources().getString(R.string.str_quicklike_risus);
                    }
                    // All owners of this type are joined into one line, so a slot can name several
                    // people.
                    String ownerString = getLitLikeOwnerString(context, likeList);
                    imageView.setImageResource(icon);
                    textView.setText(buildQuickLikeText(ownerString, str));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same joining rule as getLikeOwnerString, for class-item likes.
     */
    public static String getLitLikeOwnerString(Context context, List<QuickLikeItem> likeList) {
        String ownerString = "";
        if (likeList != null && !likeList.isEmpty()) {
            for (int i = 0; i < likeList.size(); i++) {
                QuickLikeItem item = likeList.get(i);
                if (item != null && !TextUtils.isEmpty(item.ownerName)) {
                    if (!TextUtils.isEmpty(ownerString)) {
                        ownerString = ownerString + ", " + item.ownerName;
                    } else {
                        ownerString = item.ownerName;
                    }
                }
            }
        }
        return ownerString;
    }

    /**
     * Rebuilds the class-item comment list: clears the container, shows up to 10 comments not
     * marked isAfterMore, adds a "more" view when the list is longer than 10, then appends every
     * isAfterMore comment. Flagged entries still count toward the 10. Example: 11 entries with
     * index 3 flagged show 9, then "more", then the flagged one.
     */
    private void loadLitComments(List<CommentItem> commentItems, int commentNum) {
        if (commentContainer == null)
            return;
        commentContainer.removeAllViews();
        if (commentItems == null || commentItems.isEmpty())
            return;
        // The total, including flagged entries, decides whether the "more" view appears.
        boolean hasMore = commentItems.size() > COMMENT_COUNT_MAX_WITHOUT_QUICK_LIKE;

        for (int i = 0; i < commentItems.size() && i < COMMENT_COUNT_MAX_WITHOUT_QUICK_LIKE; i++) {
            CommentItem item = commentItems.get(i);
            if (item != null && !item.isAfterMore) {
                if (item.commentType == 1) {
                    // commentType 1 builds an audio comment view in code and gives it both
                    // listeners; other types are inflated text comments.
                    ActiAudioCommentView audioCommentView = new ActiAudioCommentView(getContext(), true);
                    audioCommentView.setOnCommentClickListener(commentClickListener);
                    audioCommentView.setOnAudioPlayListener(audioPlayListener);
                    audioCommentView.setInfo(item);
                    try {
                        commentContainer.addView(audioCommentView);
                    } catch (Exception e) {
                    }
                } else {
                    // Inflating with the container as parent but attach false gives the view
                    // correct LayoutParams; it is then added by addView below.
                    com.dw.btime.view.activity.ActivityCommentItemView commentView = (com.dw.btime.view.activity.ActivityCommentItemView)
                            (LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_item_view,
                                    commentContainer, false));
                    commentView.setOnCommentClickListener(commentClickListener);
                    commentView.setInfo(item);
                    commentView.changeLargeTextSize();
                    try {
                        commentContainer.addView(commentView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The "more" view carries the count passed in and the current actId; it is placed after
        // the first pass and before the isAfterMore comments.
        if (hasMore) {
            com.dw.btime.view.activity.ActivityCommentMoreItemView commentMoreView = (com.dw.btime.view.activity.ActivityCommentMoreItemView)
                    (LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_more_item_view,
                            commentContainer, false));
            commentMoreView.setOnCommentClickListener(commentClickListener);
            commentMoreView.setInfo(commentNum, actId);
            commentMoreView.changeLargeTextSize();
            try {
                commentContainer.addView(commentMoreView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //展开余下的评论
        for (int i = 0; i < commentItems.size(); i++) {
            // This second pass scans the whole list, so flagged comments beyond the first 10 are
            // also shown, in list order.
            CommentItem item = commentItems.get(i);
            if (item != null && item.isAfterMore) {
                if (item.commentType == 1) {
                    ActiAudioCommentView audioCommentView = new ActiAudioCommentView(getContext(), true);
                    audioCommentView.setOnCommentClickListener(commentClickListener);
                    audioCommentView.setOnAudioPlayListener(audioPlayListener);
                    audioCommentView.setInfo(item);
                    try {
                        commentContainer.addView(audioCommentView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    com.dw.btime.view.activity.ActivityCommentItemView commentView = (com.dw.btime.view.activity.ActivityCommentItemView)
                            (LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_item_view,
                                    commentContainer, false));
                    commentView.setOnCommentClickListener(commentClickListener);
                    commentView.setInfo(item);
                    commentView.changeLargeTextSize();
                    try {
                        commentContainer.addView(commentView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Fills one slot with the plain icon set and builds text with getCommentText, so the owner
     * list takes the comment-owner color. Type mapping matches the other slot setters.
     */
    public static void setQuickLike(Context context, View zone, ImageView imageView, TextView textView, int likeType, List<ActiListItem.QuickLikeItem> likeList) {
        if (zone != null && imageView != null && textView != null) {
            if (likeList == null || likeList.isEmpty()) {
                BTViewUtils.setViewGone(zone);
                BTViewUtils.setViewGone(imageView);
                BTViewUtils.setViewGone(textView);
            } else {
                BTViewUtils.setViewVisible(zone);
                BTViewUtils.setViewVisible(imageView);
                BTViewUtils.setViewVisible(textView);
                try {
                    int icon = 0;
                    String str = "";
                    if (likeType == 1) {
                        icon = R.drawable.ic_quicklike_bud;
                        str = context.getResources().getString(R.string.str_quicklike_cute);
                    } else if (likeType == 2) {
                        icon = R.drawable.ic_quicklike_like;
                        str = context.getResources().getString(R.string.str_quicklike_love);
                    }  else if (likeType == 5) {
                        str = context.getResources().getString(R.string.str_quicklike_amaze);
                        icon = R.drawable.ic_quicklike_lol;
                    } else if (likeType == 3) {
                        str = context.getResources().getString(R.string.str_quicklike_emb);
                        icon = R.drawable.ic_quicklike_lol;
                    } else if (likeType == 4) {
                        icon = R.drawable.ic_quicklike_happy;
                        str = context.getResources().getString(R.string.str_quicklike_risus);
                    }
                    String ownerString = getLikeOwnerString(context, likeList);
                    imageView.setImageResource(icon);
                    textView.setText(ActiListItemView.getCommentText(context, ownerString, str, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Slot setter used by the ActiListItem bind: the "1" icon set, with text from
     * buildQuickLikeText in the fixed quick-like colors.
     */
    public static void setQuickLike1(Context context, View zone, ImageView imageView, TextView textView, int likeType, List<ActiListItem.QuickLikeItem> likeList) {
        if (zone != null && imageView != null && textView != null) {
            if (likeList == null || likeList.isEmpty()) {
                BTViewUtils.setViewGone(zone);
                BTViewUtils.setViewGone(imageView);
                BTViewUtils.setViewGone(textView);
            } else {
                BTViewUtils.setViewVisible(zone);
                BTViewUtils.setViewVisible(imageView);
                BTViewUtils.setViewVisible(textView);
                try {
                    int icon = 0;
                    String str = "";
                    if (likeType == 1) {
                        icon = R.drawable.ic_quicklike_bud1;
                        str = context.getResources().getString(R.string.str_quicklike_cute);
                    } else if (likeType == 2) {
                        icon = R.drawable.ic_quicklike_like1;
                        str = context.getResources().getString(R.string.str_quicklike_love);
                    }  else if (likeType == 5) {
                        str = context.getResources().getString(R.string.str_quicklike_amaze);
                        icon = R.drawable.ic_quicklike_lol1;
                    } else if (likeType == 3) {
                        str = context.getResources().getString(R.string.str_quicklike_emb);
                        icon = R.drawable.ic_quicklike_lol1;
                    } else if (likeType == 4) {
                        icon = R.drawable.ic_quicklike_happy1;
                        str = context.getResources().getString(R.string.str_quicklike_risus);
                    }
                    String ownerString = getLikeOwnerString(context, likeList);
                    imageView.setImageResource(icon);
                    textView.setText(buildQuickLikeText(ownerString, str));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same type mapping and text building as setLitQuickLike, for class-item likes.
     */
    public static void setLitQuickLike1(Context context, View zone, ImageView imageView, TextView textView, int likeType, List<QuickLikeItem> likeList) {
        if (zone != null && imageView != null && textView != null) {
            if (likeList == null || likeList.isEmpty()) {
                BTViewUtils.setViewGone(zone);
                BTViewUtils.setViewGone(imageView);
                BTViewUtils.setViewGone(textView);
            } else {
                BTViewUtils.setViewVisible(zone);
                BTViewUtils.setViewVisible(imageView);
                BTViewUtils.setViewVisible(textView);
                try {
                    int icon = 0;
                    String str = "";
                    if (likeType == 1) {
                        icon = R.drawable.ic_quicklike_bud1;
                        str = context.getResources().getString(R.string.str_quicklike_cute);
                    } else if (likeType == 2) {
                        icon = R.drawable.ic_quicklike_like1;
                        str = context.getResources().getString(R.string.str_quicklike_love);
                    }  else if (likeType == 5) {
                        str = context.getResources().getString(R.string.str_quicklike_amaze);
                        icon = R.drawable.ic_quicklike_lol1;
                    } else if (likeType == 3) {
                        str = context.getResources().getString(R.string.str_quicklike_emb);
                        icon = R.drawable.ic_quicklike_lol1;
                    } else if (likeType == 4) {
                        icon = R.drawable.ic_quicklike_happy1;
                        str = context.getResources().getString(R.string.str_quicklike_risus);
                    }
                    String ownerString = getLitLikeOwnerString(context, likeList);
                    imageView.setImageResource(icon);
                    textView.setText(buildQuickLikeText(ownerString, str));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when no like has the given type; the slot setters hide the slot in that case.
     * Type 0, used for empty slots, matches only likes that themselves have type 0.
     */
    public static List<ActiListItem.QuickLikeItem> getQuickLikesByType(List<ActiListItem.QuickLikeItem> likeList, int likeType) {
        List<ActiListItem.QuickLikeItem> likes = null;
        if (likeList != null) {
            for (int i = 0; i < likeList.size(); i++) {
                ActiListItem.QuickLikeItem item = likeList.get(i);
                if (item != null && item.likeType == likeType) {
                    if (likes == null) {
                        likes = new ArrayList<ActiListItem.QuickLikeItem>();
                    }
                    likes.add(item);
                }
            }
        }
        return likes;
    }

    /**
     * Same first-seen, maximum-four rule as getLitQuickLikeType, for ActiListItem likes.
     */
    public static ArrayList<Integer> getQuickLikeType(List<ActiListItem.QuickLikeItem> likeList) {
        ArrayList<Integer> types = new ArrayList<>();
        if (likeList != null) {
            for (int i = 0; i < likeList.size(); i++) {
                ActiListItem.QuickLikeItem item = likeList.get(i);
                if (item != null) {
                    if (!containsLikeType(types, item.likeType)) {
                        types.add(item.likeType);
                    }

                    if (types.size() >= 4)
                        break;
                }
            }
        }
        return types;
    }

    private static boolean containsLikeType(ArrayList<Integer> types, int type) {
        if (types != null) {
            for (int i = 0; i < types.size(); i++) {
                // type is an int, so the Integer from the list is unboxed and compared by value,
                // not by reference.
                if (types.get(i) == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds ActiListItem comments with the same two-pass order as loadLitComments, but capped
     * at 6. hasQuickLike only affects padding: the first comment gets no top padding when no likes
     * sit above it.
     */
    private void loadActComments(List<ActiListItem.ActCommentItem> commentItems, int commentNum, boolean hasQuickLike) {
        if (commentContainer == null)
            return;
        commentContainer.removeAllViews();
        if (commentItems == null || commentItems.isEmpty())
            return;
        // More than 6 entries, flagged ones included, adds the "more" view after the first pass.
        boolean hasMore = commentItems.size() > COMMENT_COUNT_MAX_WITH_QUICK_LIKE;

        for (int i = 0; i < commentItems.size() && i < COMMENT_COUNT_MAX_WITH_QUICK_LIKE; i++) {
            ActiListItem.ActCommentItem item = commentItems.get(i);
            if (item != null && !item.isAfterMore) {
                if (item.commentType == 1) {
                    ActiAudioCommentView audioCommentView = new ActiAudioCommentView(getContext(), true);
                    audioCommentView.setOnCommentClickListener(commentClickListener);
                    audioCommentView.setOnAudioPlayListener(audioPlayListener);
                    audioCommentView.setInfo(item);
                    try {
                        commentContainer.addView(audioCommentView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ActivityCommentItemView commentView = (ActivityCommentItemView)
                            (LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_item_view,
                                    commentContainer, false));
                    commentView.setOnCommentClickListener(commentClickListener);
                    // 3dp on every side, except for the comment at index 0 when no quick likes
                    // precede it, which loses the top padding so it lines up with the zone's edge.
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                            , 3, getResources().getDisplayMetrics());

                    if (!hasQuickLike && i <= 0) {
                        commentView.setPadding(padding, 0, padding, padding);
                    } else {
                        commentView.setPadding(padding, padding, padding, padding);
                    }

                    commentView.setInfo(item);
                    commentView.changeLargeTextSize();
                    try {
                        commentContainer.addView(commentView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (hasMore) {
            com.dw.btime.view.activity.ActivityCommentMoreItemView commentMoreView = (com.dw.btime.view.activity.ActivityCommentMoreItemView)
                    (LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_more_item_view,
                            commentContainer, false));
            commentMoreView.setOnCommentClickListener(commentClickListener);
            commentMoreView.setInfo(commentNum, actId);
            commentMoreView.changeLargeTextSize();
            try {
                commentContainer.addView(commentMoreView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //展开余下的评论
        for (int i = 0; i < commentItems.size(); i++) {
            // Flagged comments are appended with the padding from their layout; the padding
            // adjustment above applies only to the first pass.
            ActiListItem.ActCommentItem item = commentItems.get(i);
            if (item != null && item.isAfterMore) {
                if (item.commentType == 1) {
                    ActiAudioCommentView audioCommentView = new ActiAudioCommentView(getContext(), true);
                    audioCommentView.setOnCommentClickListener(commentClickListener);
                    audioCommentView.setOnAudioPlayListener(audioPlayListener);
                    audioCommentView.setInfo(item);
                    try {
                        commentContainer.addView(audioCommentView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ActivityCommentItemView commentView = (ActivityCommentItemView)
                            (LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_item_view,
                                    commentContainer, false));
                    commentView.setOnCommentClickListener(commentClickListener);
                    commentView.setInfo(item);
                    commentView.changeLargeTextSize();
                    try {
                        commentContainer.addView(commentView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Moves the progress bar only; the item's audioProgress is unchanged, so a rebind shows the
     * item's stored value.
     */
    public void setAudioProgress(int pro) {
        audioZone.setProgressBar(pro);
    }

    public ActivityAudioZone getAudioZone() {
        return audioZone;
    }

    /**
     * Passes the bitmap to the thumbnail slot at index; loadResult uses this to deliver load
     * results.
     */
    public void setImage(Bitmap b, int index) {
        if (actiImage != null) {
            actiImage.setImage(b, index);
        }
    }

    /**
     * Screen coordinates of the praise icon; stays [0, 0] when the icon is missing.
     */
    public int[] getPraiseLocation() {
        int[] location = new int[2];
        if (praiseIcon != null) {
            praiseIcon.getLocationOnScreen(location);
        }
        return location;
    }

    /**
     * Returns the drawable's intrinsic height, not the measured view height, and 0 when no
     * drawable is set.
     */
    public int getPraiseHeight() {
        if (praiseIcon != null) {
            if (praiseIcon.getDrawable() != null) {
                return praiseIcon.getDrawable().getIntrinsicHeight();
            }
        }
        return 0;
    }

    public int getPosition() {
        return position;
    }

    public long getActId() {
        return actId;
    }

    /**
     * A touch area around the praise icon, enlarged by 25dp at top, left and bottom and 20dp at
     * the right, using its measured size. Example: icon at (100, 200), 40×40 px, density 2.0: top
     * 150, left 50, bottom 290, right 180.
     */
    public Rect getPraiseRect() {
        Rect rect = new Rect();
        if (praiseIcon != null) {
            int[] location = new int[2];
            praiseIcon.getLocationOnScreen(location);
            rect.top = location[1] - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , 25, getResources().getDisplayMetrics());
            rect.left = location[0] - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , 25, getResources().getDisplayMetrics());
            rect.bottom = location[1] + praiseIcon.getMeasuredHeight() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , 25, getResources().getDisplayMetrics());
            rect.right = location[0] + praiseIcon.getMeasuredWidth() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , 20, getResources().getDisplayMetrics());
        }
        return rect;
    }

    /**
     * Two pieces: the owner name (plus a space when hasSeperate) in the owner color, and the
     * content in the second color. Example: "ab", "hi", true gives "ab " over 0–3 and "hi" over
     * 3–5.
     */
    public static CharSequence getCommentText(Context context, String ownerName, CharSequence content, boolean hasSeperate) {
        int[] starts = new int[2];
        int[] ends = new int[2];
        String seperateStr = hasSeperate ? ownerName + " " : ownerName;
        SpannableStringBuilder sb = new SpannableStringBuilder(seperateStr);

        starts[0] = 0;
        ends[0] = sb.length();

        starts[1] = sb.length();
        sb.append(content);
        ends[1] = sb.length();

        initSpans(context);

        // The span objects are shared statics; each call attaches the same two objects to its new
        // builder.
        for (int i = 0; i < 2; i++) {
            sb.setSpan(commentOwnerSpans[i], starts[i], ends[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return sb;
    }

    /**
     * The space is always inserted, and it belongs to the second piece. Example: owner "a, b" (4
     * characters) and content "x" give span 0–4 and span 4–6. An empty owner leaves a zero-length
     * first span at 0.
     */
    private static CharSequence buildQuickLikeText(String ownerName, CharSequence content) {
        int[] starts = new int[2];
        int[] ends = new int[2];
        SpannableStringBuilder sb = new SpannableStringBuilder(ownerName);

        starts[0] = 0;
        ends[0] = sb.length();

        starts[1] = sb.length();
        sb.append(" ").append(content);
        ends[1] = sb.length();

        initQuickLikeSpans();

        for (int i = 0; i < 2; i++) {
            sb.setSpan(quickLikeSpans[i], starts[i], ends[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return sb;
    }

    /**
     * Uses fixed ARGB colors rather than resources, so it needs no Context; built once on first
     * use.
     */
    private static void initQuickLikeSpans() {
        if (quickLikeSpans == null) {
            quickLikeSpans = new ForegroundColorSpan[2];
            quickLikeSpans[0] = new ForegroundColorSpan(0xFF323232);
            quickLikeSpans[1] = new ForegroundColorSpan(0xFF666666);
        }
    }

    /**
     * Each array is created only if still null, so colors come from the first Context that calls
     * it. hwSpans alternate: even indices use the item-name color, odd indices the growth-line
     * color.
     */
    private static void initSpans(Context context) {
        if (commentOwnerSpans == null) {
            commentOwnerSpans = new ForegroundColorSpan[2];
            commentOwnerSpans[0] = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_comment_owner));
            commentOwnerSpans[1] = new ForegroundColorSpan(context.getResources().getColor(R.color.textColor_babylist_item_name));
        }

        if (hwSpans == null) {
            hwSpans = new ForegroundColorSpan[5];
            hwSpans[0] = new ForegroundColorSpan(context.getResources().getColor(R.color.textColor_babylist_item_name));
            hwSpans[1] = new ForegroundColorSpan(context.getResources().getColor(R.color.growthgraph_line_scolor));
            hwSpans[2] = new ForegroundColorSpan(context.getResources().getColor(R.color.textColor_babylist_item_name));
            hwSpans[3] = new ForegroundColorSpan(context.getResources().getColor(R.color.growthgraph_line_scolor));
            hwSpans[4] = new ForegroundColorSpan(context.getResources().getColor(R.color.textColor_babylist_item_name));
        }
    }

    /**
     * Stores the percentage for later binds and writes the uploading text at once. The upload zone
     * must already be inflated: uploadStateText is used without a null check.
     */
    public void setProgress(int progress) {
        uploadProgress = progress;
        if (reuploadText != null) {
            reuploadText.setVisibility(GONE);
        }
        // The raw value is shown here, without the minimum of 1 that setInfo applies.
        uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + progress + "%");
        uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
    }

    /**
     * Linear search of the comment container for a matching cid among audio and text comment
     * views; "more" views and other children are skipped. Returns null when none matches.
     */
    private View findCommentView(long cid) {
        if (commentContainer != null) {
            int childCount = commentContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = commentContainer.getChildAt(i);
                if (child != null) {
                    if (child instanceof ActiAudioCommentView) {
                        if (((ActiAudioCommentView) child).getCid() == cid) {
                            return child;
                        }
                    } else if (child instanceof ActivityCommentItemView) {
                        if (((ActivityCommentItemView) child).getCid() == cid) {
                            return child;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the owner line, whose text includes the creation time, using actItem first. Class
     * items store createTime as milliseconds, so it is wrapped in a Date.
     */
    public void updateTime() {
        if (ownerText == null) {
            return;
        }
        if (actItem != null) {
            ownerText.setText(ActiListItem.getActOwnerString(getContext(), actItem.ownerName, actItem.createTime));
        } else if (litActItem != null) {
            ownerText.setText(ActiListItem.getActOwnerString(getContext(), litActItem.ownerName, new Date(litActItem.createTime)));
        }
    }

    /**
     * The say zone is returned whenever either bound item has comments or likes; otherwise null
     * tells getScrollToY to fall back to the row itself.
     */
    private View getCommentSayView() {
        if (ActiListItemView.hasComment(actItem) ||
                ActiListItemView.hasQuickLike(actItem) ||
                ActiListItemView.hasQuickLike(litActItem) ||
                ActiListItemView.hasComment(litActItem)) {
            return saySomethingZone;
        }
        return null;
    }

    /**
     * Y position to scroll to, relative to below the status bar. It tries the bottom of the
     * matching comment, then the top of the say zone, then the bottom of the row. Example: a
     * comment at screen y 800, 60px tall, status bar 50 gives 810.
     */
    public int getScrollToY(long cid) {
        View view = findCommentView(cid);
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return location[1] + view.getMeasuredHeight() - ScreenUtils.getStatusBarHeight(getContext());
        } else {
            View temp = getCommentSayView();
            if (temp != null) {
                int[] location = new int[2];
                temp.getLocationOnScreen(location);
                return location[1] - ScreenUtils.getStatusBarHeight(getContext());
            } else {
                int[] location = new int[2];
                this.getLocationOnScreen(location);
                return location[1] + this.getMeasuredHeight() - ScreenUtils.getStatusBarHeight(getContext());
            }
        }
    }

    /**
     * Binds a LitActivityItem. It follows the same order as the ActiListItem overload, with these
     * differences: numeric month, clock dot at position 0, festival text only, no secret tip, no
     * growth figures, a notice, homework or praise header, and comment cap 10. item must be
     * non-null.
     */
    public void setInfo(LitActivityItem item, int width, int height, int heightRatio, int widthRatio,
                        int position, int uploadMode, boolean onlyComment) {
        Context context = getContext();
        litActItem = item;
        actId = item.actId;
        this.position = position;

        if (item.days != 0) {
            BTViewUtils.setViewVisible(calendarView);

            Calendar calendar = DateUtils.calendarInstance();
            // Class items store their time in milliseconds, so it is set directly rather than
            // through a Date.
            calendar.setTimeInMillis(item.actTime);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            calendar.setTime(new Date());
            int curDay = calendar.get(Calendar.DAY_OF_MONTH);
            int curMonth = calendar.get(Calendar.MONTH);
            int curYear = calendar.get(Calendar.YEAR);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            boolean isYesterday = calendar.get(Calendar.YEAR) == year
                    && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.DAY_OF_MONTH) == day;

            boolean isShowMonth = false;
            if ((curMonth == month && year == curYear) || isYesterday) {
                if (day == curDay) {
                    monthUnitText.setText(R.string.str_today);
                    BTViewUtils.setViewVisible(monthUnitText);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    BTViewUtils.setViewGone(monthText);
                    BTViewUtils.setViewGone(dayText);
                    BTViewUtils.setViewGone(dayUnitText);
                } else if (isYesterday) {
                    monthUnitText.setText(R.string.str_yestoday);
                    BTViewUtils.setViewVisible(monthUnitText);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    BTViewUtils.setViewGone(monthText);
                    BTViewUtils.setViewGone(dayText);
                    BTViewUtils.setViewGone(dayUnitText);
                } else {
                    // Shows the month as a plain number with the R.string.month unit, instead of
                    // the formatMonth3 form used for ActiListItem.
                    monthText.setText(String.valueOf(month + 1));
                    monthUnitText.setText(R.string.month);
                    monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    dayText.setText(DateConverter.getDayOfMonth2(day));
                    BTViewUtils.setViewVisible(monthUnitText);
                    BTViewUtils.setViewVisible(monthText);
                    BTViewUtils.setViewVisible(dayText);
                    BTViewUtils.setViewVisible(dayUnitText);
                    isShowMonth = true;
                }
            } else {
                monthText.setText(String.valueOf(month + 1));
                monthUnitText.setText(R.string.month);
                monthUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                dayText.setText(DateConverter.getDayOfMonth2(day));
                BTViewUtils.setViewVisible(monthUnitText);
                BTViewUtils.setViewVisible(monthText);
                BTViewUtils.setViewVisible(dayText);
                BTViewUtils.setViewVisible(dayUnitText);
                isShowMonth = true;
            }

            // Position 0 uses the clock image; other rows use the circle.
            int drawable = position == 0 ? R.drawable.ic_timeline_clock : R.drawable.ic_timeline_date_circle;
            dateDot.setImageResource(drawable);

            if (position == 0) {
                calendarView.setBackgroundColor(getResources().getColor(R.color.bg));
            } else {
                calendarView.setBackgroundColor(Color.TRANSPARENT);
            }

            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) infoText.getLayoutParams();
            if (linearParams == null) {
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            if (isShowMonth) {
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                        , 1, context.getResources().getDisplayMetrics());
                linearParams.bottomMargin = margin + 1;
            } else {
                linearParams.bottomMargin = 0;
            }
            infoText.setLayoutParams(linearParams);
            BTViewUtils.setViewVisible(infoText);
            // infoText is always reset, so an empty festival clears text from a previous bind.
            if (!TextUtils.isEmpty(item.festival)) {
                infoText.setText(item.festival);
            } else {
                infoText.setText("");
            }
        } else {
            BTViewUtils.setViewGone(calendarView);
        }

        RelativeLayout.LayoutParams dividerLP = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
        int dpHeight = 0;
        if (position == 0) {
            dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , 15, context.getResources().getDisplayMetrics());
        } else if (item.days != 0) {
            dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , 25, context.getResources().getDisplayMetrics());
        } else {
            dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , 18, context.getResources().getDisplayMetrics());
        }
        if (dividerLP == null) {
            dividerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpHeight);
        }
        int leftMargin = 0;
        if (position != 0) {
            leftMargin = getResources().getDimensionPixelSize(R.dimen.time_line_content_left_margin);
        }
        dividerLP.leftMargin = leftMargin;
        dividerLP.height = dpHeight;
        dividerView.setLayoutParams(dividerLP);

        // Class items never show the secret tip.
        BTViewUtils.setViewGone(secretTipIcon);
        if (TextUtils.isEmpty(item.des)) {
            BTViewUtils.setViewGone(actDescription);
            BTViewUtils.setViewGone(viewAllText);
        } else {
            // actType 5 puts the class image above the text and reuses the bottom padding value as
            // the gap between image and text. Other types clear the drawable and padding. Both set
            // gravity and color explicitly.
            if (item.actType == 5) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_lit_activity_welcome);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }

                actDescription.setCompoundDrawables(null, drawable, null, null);
                int actContentBottomPadding = getResources().getDimensionPixelSize(R.dimen.acti_content_bottom_padding);
                actDescription.setPadding(0, 0, 0, actContentBottomPadding);
                actDescription.setGravity(Gravity.LEFT);
                actDescription.setTextColor(0xFF323232);
                actDescription.setCompoundDrawablePadding(actContentBottomPadding);
            } else {
                actDescription.setCompoundDrawables(null, null, null, null);
                actDescription.setPadding(0, 0, 0, 0);
                actDescription.setGravity(Gravity.LEFT);
                actDescription.setTextColor(0xFF323232);
            }

            // Same guarded text setting as the ActiListItem path; the extra
            // StringIndexOutOfBoundsException catch prints in the same way as the general one.
            try {
                BTViewUtils.setViewVisible(actDescription);
                actDescription.setText(item.des, TextView.BufferType.NORMAL);
                if (item.isDesExpand) {
                    actDescription.setMaxLines(Integer.MAX_VALUE);
                    viewAllText.setText(R.string.pick_up);
                } else {
                    actDescription.setMaxLines(5);
                    viewAllText.setText(R.string.str_baby_dynamic_full_text);
                }
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }

        //upload status
        if (uploadMode == 2) {
            // Same style-1 upload handling as the ActiListItem overload, with the storage check
            // keyed on actType instead of actiType.
            BTViewUtils.setViewGone(ownZone);
            inflateUploadZone(1);
            // Visibility is set before the inflation guard; the state code below still runs only
            // after inflation.
            BTViewUtils.setViewVisible(uploadZone);
            if (uploadZoneStub == null && uploadZone != null) {

                if (item.actState == 1) {
                    BTViewUtils.setViewVisible(deleteText);
                    BTViewUtils.setViewGone(uploadProgressIcon);
                    if (uploadAnimation != null) {
                        uploadAnimation.stop();
                    }
                    BTViewUtils.setViewGone(uploadDoneIcon);
                    uploadStateText.setText(R.string.upload_waiting);
                    uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
                    BTViewUtils.setViewGone(reuploadText);
                } else if (item.actState == 2) {
                    BTViewUtils.setViewVisible(deleteText);
                    BTViewUtils.setViewVisible(uploadProgressIcon);
                    if (uploadAnimation != null) {
                        uploadAnimation.start();
                    }
                    BTViewUtils.setViewGone(uploadDoneIcon);
                    uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + Math.max(uploadProgress, 1) + "%");
                    uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
                    BTViewUtils.setViewGone(reuploadText);
                } else if (item.actState == 3
                        || item.actState == 6) {
                    BTViewUtils.setViewVisible(deleteText);
                    BTViewUtils.setViewVisible(reuploadText);
                    BTViewUtils.setViewGone(uploadProgressIcon);
                    if (uploadAnimation != null) {
                        uploadAnimation.stop();
                    }
                    BTViewUtils.setViewGone(uploadDoneIcon);
                    BTViewUtils.setViewVisible(uploadStateText);
                    uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_failed));
                    // Same threshold rule as the ActiListItem path: type 0 shows the no-memory
                    // text at 1 or less after dividing by 1024*1024, type 1 at 10 or less.
                    long left = StorageUtils.getSDAvailableStore();
                    if (item.actType == 0) {
                        if (left / (1024 * 1024) <= 1) {
                            uploadStateText.setText(R.string.upload_failed_no_memory);
                        } else {
                            uploadStateText.setText(R.string.upload_failed);
                        }
                    } else if (item.actType == 1) {
                        if (left / (1024 * 1024) <= 10) {
                            uploadStateText.setText(R.string.upload_failed_no_memory);
                        } else {
                            uploadStateText.setText(R.string.upload_failed);
                        }
                    } else {
                        uploadStateText.setText(R.string.upload_failed);
                    }
                } else if (item.actState == 5) {
                    BTViewUtils.setViewVisible(deleteText);
                    if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                        BTViewUtils.setViewVisible(uploadProgressIcon);
                        if (uploadAnimation != null) {
                            uploadAnimation.start();
                        }
                        BTViewUtils.setViewGone(uploadDoneIcon);
                        uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
                        uploadStateText.setText(getResources().getString(R.string.uploading) + "  " + Math.max(1, uploadProgress) + "%");
                    } else {
                        BTViewUtils.setViewVisible(reuploadText);
                        BTViewUtils.setViewGone(uploadProgressIcon);
                        if (uploadAnimation != null) {
                            uploadAnimation.stop();
                        }
                        BTViewUtils.setViewGone(uploadDoneIcon);
                        uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_failed));
                        uploadStateText.setText(R.string.upload_failed);
                    }
                } else {
                    //after upload
                    BTViewUtils.setViewGone(reuploadText);
                    BTViewUtils.setViewGone(deleteText);
                    BTViewUtils.setViewGone(uploadProgressIcon);
                    if (uploadAnimation != null) {
                        uploadAnimation.stop();
                    }
                    BTViewUtils.setViewVisible(uploadDoneIcon);
                    uploadDoneIcon.setImageResource(R.drawable.ic_upload_uploading_3);
                    uploadStateText.setTextColor(getResources().getColor(R.color.text_color_upload_gray));
                    uploadStateText.setText(R.string.uploading_succeed);
                }
            }
        } else if (uploadMode == 0 && item.actState > 0) {
            // Style-2 zone for pending class items; updateUploadState is passed the item as its
            // second argument.
            BTViewUtils.setViewGone(ownZone);
            inflateUploadZone(2);
            if (uploadZoneStub == null && uploadZone != null) {
                updateUploadState(null, item, 2);
            }
        } else {
            BTViewUtils.setViewVisible(ownZone);
            BTViewUtils.setViewGone(uploadZone);

            // Besides types 4 and 5, items with homework data hide the praise icon.
            if (onlyComment || (item.actType == 5
                    || item.actType == 4 || item.homeWorkData != null)) {
                BTViewUtils.setViewGone(praiseIcon);
            } else {
                BTViewUtils.setViewVisible(praiseIcon);
            }

            try {
                ownerText.setText(ActiListItem.getActOwnerString(context, item.ownerName, new Date(item.createTime)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only actType 5 hides the owner line here, unlike the ActiListItem path, which also
            // hides it for type 4.
            if (item.actType == 5) {
                BTViewUtils.setViewGone(ownerText);
            } else {
                BTViewUtils.setViewVisible(ownerText);
            }
        }

        // Class items never show height or weight figures.
        BTViewUtils.setViewGone(heightWeightZone);

        if (item.locationData != null
                && (!TextUtils.isEmpty(item.locationData.getAddress()) || !TextUtils.isEmpty(item.locationData.getName()))) {
            BTViewUtils.setViewVisible(locationText);
            String location = item.locationData.getAddress();
            String poi = item.locationData.getName();
            Drawable drawable = locationDrawable;
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if (!TextUtils.isEmpty(poi)) {
                locationText.setText(poi);
            } else {
                locationText.setText(BTLocationUtils.getLocation(getContext(), location));
            }
            locationText.setCompoundDrawables(drawable, null, null, null);
        } else {
            locationText.setCompoundDrawables(null, null, null, null);
            BTViewUtils.setViewGone(locationText);
        }

        // Same onlyComment override as in the ActiListItem path.
        boolean hasQuickLike = ActiListItemView.hasQuickLike(item) && !onlyComment;
        boolean hasComment = ActiListItemView.hasComment(item) && !onlyComment;

        if (uploadMode != 2 && (hasComment || hasQuickLike)) {
            BTViewUtils.setViewGone(bottomSpace);
            BTViewUtils.setViewVisible(likeCommentZone);

            if (hasQuickLike) {
                BTViewUtils.setViewVisible(quickLikeZone);

                // Same first-seen, four-slot assignment as the ActiListItem path, using the class
                // like lists and the setLitQuickLike slot setter.
                ArrayList<Integer> types = ActiListItemView.getLitQuickLikeType(item.likeList);
                if (types != null) {
                    int type1 = 0;
                    int type2 = 0;
                    int type3 = 0;
                    int size = types.size();
                    if (size > 0) {
                        type1 = types.get(0);
                    }
                    if (size > 1) {
                        type2 = types.get(1);
                    }
                    if (size > 2) {
                        type3 = types.get(2);
                    }

                    int type4 = 0;
                    if (size > 3) {
                        type4 = types.get(3);
                    }

                    List<QuickLikeItem> likeList1 = ActiListItemView.getLitQuickLikesByType(item.likeList, type1);
                    setLitQuickLike(context, cuteZone, cuteIcon, cuteText, type1, likeList1);

                    List<QuickLikeItem> likeList2 = ActiListItemView.getLitQuickLikesByType(item.likeList, type2);
                    setLitQuickLike(context, loveZone, loveIcon, loveText, type2, likeList2);

                    List<QuickLikeItem> likeList3 = ActiListItemView.getLitQuickLikesByType(item.likeList, type3);
                    setLitQuickLike(context, embZone, embIcon, embText, type3, likeList3);

                    List<QuickLikeItem> likeList4 = ActiListItemView.getLitQuickLikesByType(item.likeList, type4);
                    setLitQuickLike(context, risusZone, risusIcon, risusText, type4, likeList4);
                }
            } else {
                BTViewUtils.setViewGone(quickLikeZone);
            }

            // actType 5 hides comments and empties the container. Other types load up to 10
            // comments using item.commentNum for the "more" count; margins and the say zone are
            // not adjusted on this path.
            if (item.actType == 5) {
                BTViewUtils.setViewGone(commentZoneView);
                commentContainer.removeAllViews();
            } else {
                if (hasComment) {
                    BTViewUtils.setViewVisible(commentZoneView);
                } else {
                    BTViewUtils.setViewGone(commentZoneView);
                }
                loadLitComments(item.commentList, item.commentNum);
            }
        } else {
            // Hidden area and emptied container; only actType 5 also drops the bottom spacer.
            BTViewUtils.setViewGone(likeCommentZone);
            commentContainer.removeAllViews();

            if (item.actType == 5) {
                BTViewUtils.setViewGone(bottomSpace);
            } else {
                BTViewUtils.setViewVisible(bottomSpace);
            }
        }

        // Header precedence: noticeData, then homeWorkData, then praiseData; with none the header
        // and praise text are hidden. Each case sets color, boldness and size explicitly because
        // the same header views serve every row.
        if (item.noticeData != null) {
            BTViewUtils.setViewVisible(firstTimeZone);
            BTViewUtils.setViewGone(praiseText);
            if (!TextUtils.isEmpty(item.noticeData.getDes())) {
                firstTimeDesText.setText(item.noticeData.getDes());
            } else {
                firstTimeDesText.setText(R.string.str_lit_class_notice);
            }
            firstTimeDesText.setTextColor(0xFFA0AAC3);
            firstTimeDesText.getPaint().setFakeBoldText(true);
            firstTimeDesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            ftIcon.setImageResource(R.drawable.ic_notice);
        } else if (item.homeWorkData != null) {
            BTViewUtils.setViewVisible(firstTimeZone);
            praiseText.setVisibility(GONE);
            firstTimeDesText.setText(R.string.str_lit_class_work);
            firstTimeDesText.setTextColor(0xFFA0AAC3);
            firstTimeDesText.getPaint().setFakeBoldText(true);
            firstTimeDesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            ftIcon.setImageResource(R.drawable.ic_home_work);
        } else if (item.praiseData != null) {
            BTViewUtils.setViewVisible(firstTimeZone);

            if (!TextUtils.isEmpty(item.praiseData.getDes())) {
                firstTimeDesText.setText(item.praiseData.getDes());
            } else {
                firstTimeDesText.setText(R.string.str_lit_class_praise_baby_title);
            }
            firstTimeDesText.setTextColor(0xFF323232);
            firstTimeDesText.getPaint().setFakeBoldText(false);
            firstTimeDesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            ftIcon.setImageResource(R.drawable.ic_praise);

            // With a praise string, the extra line shows it. Without one, the description is
            // replaced by the generic praise text and the extra line is cleared and hidden.
            if (!TextUtils.isEmpty(item.praiseStr)) {
                praiseText.setText(item.praiseStr);
                BTViewUtils.setViewVisible(praiseText);
            } else {
                firstTimeDesText.setText(R.string.str_lit_class_praise);
                praiseText.setText("");
                BTViewUtils.setViewGone(praiseText);
            }
        } else {
            BTViewUtils.setViewGone(firstTimeZone);
            BTViewUtils.setViewGone(praiseText);
        }

        // Same counting rule as the ActiListItem path: actType 1 counts at most the first file,
        // other types the whole list.
        int fileNum = 0;
        if (item.actType == 1) {
            FileItem fileItem = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                fileItem = item.fileItemList.get(0);
            }
            if (fileItem != null)
                fileNum = 1;
        } else {
            if (item.fileItemList != null)
                fileNum = item.fileItemList.size();
        }
        actiImage.setThumbNum(fileNum);

        if (fileNum > 0) {
            BTViewUtils.setViewVisible(photoZone);
            actiImage.setImageViewState(item.fileItemList, width, height, heightRatio, widthRatio);

            // The play overlay shows only for actType 1 when no audio is attached.
            if (item.audioData == null) {
                if (item.actType == 1) {
                    BTViewUtils.setViewVisible(playButton);
                } else {
                    BTViewUtils.setViewGone(playButton);
                }
            } else {
                BTViewUtils.setViewGone(playButton);
            }
        } else {
            BTViewUtils.setViewGone(photoZone);
        }

        updateLitAudio(item);

        int topPadding = getResources().getDimensionPixelSize(R.dimen.acti_content_top_padding);
        int topPadding2 = getResources().getDimensionPixelSize(R.dimen.acti_content_top_padding_large);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) actDescription.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A praise header with no files and no audio puts the description flush under the header;
        // otherwise the media rule of the ActiListItem path applies.
        if (item.praiseData != null && fileNum <= 0 && item.audioData == null) {
            layoutParams.topMargin = 0;
        } else {
            if (fileNum > 0 || item.audioData != null) {
                layoutParams.topMargin = topPadding2;
            } else {
                layoutParams.topMargin = topPadding;
            }
        }
        actDescription.setLayoutParams(layoutParams);
    }

    /**
     * Same binding as updateAudio, for class items: the localAudio flag decides the cast and must
     * match the stored type.
     */
    private void updateLitAudio(LitActivityItem item) {
        if (item.audioData != null) {
            BTViewUtils.setViewVisible(audioZone);
            FileItem itemAudio = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                itemAudio = item.fileItemList.get(0);
            }
            audioZone.setFileItemWH(itemAudio);
            audioZone.setProgressBar(item.audioProgress);
            int dr = 0;
            if (item.localAudio) {
                LocalFileData fileData = (LocalFileData) item.audioData;
                audioPath = fileData.getSrcFilePath();
                audioUrl = null;
                if (fileData.getDuration() != null)
                    dr = fileData.getDuration();
            } else {
                FileData fileData = (FileData) item.audioData;
                String[] urls = ImageUrlUtil.getFileUrl(fileData);
                if (fileData != null && fileData.getDuration() != null) {
                    dr = fileData.getDuration();
                }
                if (urls != null) {
                    audioPath = urls[1];
                    audioUrl = urls[0];
                } else {
                    audioPath = null;
                    audioUrl = null;
                }
            }

            audioZone.setDuration(dr);
            audioZone.setDurationTv(dr * item.audioProgress / 100);
        } else {
            BTViewUtils.setViewGone(audioZone);
        }
    }

    /**
     * Inflates the upload zone on the first call only, choosing style 1 or style 2 by modeStyle.
     * It then nulls the stub, caches the children and wires the like, reupload and delete clicks.
     * Later calls just show the existing zone, whatever modeStyle they pass.
     */
    private void inflateUploadZone(int modeStyle) {
        if (uploadZoneStub != null) {
            if (modeStyle == 1) {
                uploadZoneStub.setLayoutResource(R.layout.layout_actitemview_uploadzone_style_1);
            } else {
                uploadZoneStub.setLayoutResource(R.layout.layout_actitemview_uploadzone_style_2);
            }

            // ViewStub.inflate can run only once, which is why the stub reference is dropped right
            // after.
            View inflatedView = uploadZoneStub.inflate();
            uploadZoneStub = null;

            if (inflatedView != null) {
                uploadZone = inflatedView.findViewById(R.id.upload_zone);
                uploadDoneIcon = (ImageView) inflatedView.findViewById(R.id.iv_upload_done);
                uploadProgressIcon = (ImageView) inflatedView.findViewById(R.id.upload_pro);
                if (uploadProgressIcon != null) {
                    // The progress icon's drawable is cast to AnimationDrawable, so both layouts
                    // must give it an animation-list drawable.
                    uploadAnimation = (AnimationDrawable) uploadProgressIcon.getDrawable();
                }

                uploadStateText = (TextView) inflatedView.findViewById(R.id.tv_upload_state);
                deleteText = (TextView) inflatedView.findViewById(R.id.tv_delete);
                reuploadText = (TextView) inflatedView.findViewById(R.id.tv_reupload);

                // Not every layout style has this button; it is wired only when found, and reports
                // the same event as praiseIcon.
                View likeBtn = inflatedView.findViewById(R.id.img_upload_act_praise);
                if (likeBtn != null) {
                    likeBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (showOperListener != null) {
                                showOperListener.onShow(position, actId);
                            }
                        }
                    });
                }

                // Both upload buttons go to the same listener and report actId at click time, so
                // they follow the latest bind.
                if (reuploadText != null) {
                    reuploadText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (reuploadListener != null) {
                                reuploadListener.onReupload(actId);
                            }
                        }
                    });
                }

                if (deleteText != null) {
                    deleteText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (reuploadListener != null) {
                                reuploadListener.onDelete(actId);
                            }
                        }
                    });
                }
            }
        } else {
            // Already inflated: only the visibility changes, and the children keep the style
            // chosen the first time.
            BTViewUtils.setViewVisible(uploadZone);
        }
    }


    /**
     * Placeholder and error both pass a null bitmap to loadResult, so the slot for that requestTag
     * is cleared rather than keeping an older image.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Finds the file whose requestTag matches, in actItem first, otherwise in litActItem. A video
     * always goes to slot 0; other files go to their own index. Only the first match is used, and
     * a tag matching no file of the bound item is ignored.
     */
    @Override
    public void loadResult(Bitmap result, int requestTag) {
        if (actItem != null && actItem.getAllFileList() != null) {
            for (FileItem fileItem : actItem.getAllFileList()) {
                if (fileItem.requestTag == requestTag) {
                    if (fileItem.isVideo) {
                        setImage(result, 0);
                    } else {
                        setImage(result, fileItem.index);
                    }
                    break;
                }
            }
        } else if (litActItem != null && litActItem.getAllFileList() != null) {
            for (FileItem fileItem : litActItem.getAllFileList()) {
                if (fileItem.requestTag == requestTag) {
                    if (fileItem.isVideo) {
                        setImage(result, 0);
                    } else {
                        setImage(result, fileItem.index);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Separate target for the header icon. Results are not checked against a tag; whatever arrives
     * is set on ftIcon.
     */
    private ITarget<Bitmap> imageTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int requestTag) {
            setBitmap(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {
        }

        // A failed load puts back the default icon, which setInfo also sets before each load; the
        // placeholder callback does nothing, so that default stays.
        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            if (ftIcon != null) {
                ftIcon.setImageResource(R.drawable.ic_ft_default);
            }
        }

        public void setBitmap(Bitmap bitmap, int requestTag) {
            if (ftIcon != null) {
                ftIcon.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Prepares item.avatarItem for the header icon load. The FileItem is created once and stored
     * on the item, so later binds reuse and update it. Data containing "http" is treated as a URL;
     * anything else is stored as gsonData. Display size comes from the timeline dimensions. With
     * no small icon data, avatarItem is left unchanged.
     */
    private void setUpFtItem(ActiListItem item) {
        if (item != null && item.firstTimeData != null) {
            if (!TextUtils.isEmpty(item.firstTimeData.getSmallIconData())) {
                if (item.avatarItem == null) {
                    item.avatarItem = new FileItem(item.itemType, 0, 1, item.key);
                }
                //fileId or content
                if (item.firstTimeData.getSmallIconData().contains("http")) {
                    item.avatarItem.url = item.firstTimeData.getSmallIconData();
                } else {
                    item.avatarItem.gsonData = item.firstTimeData.getSmallIconData();
                }
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.timeline_ft_list_item_width);
                item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.timeline_ft_list_item_height);
            }
        }
    }
}
