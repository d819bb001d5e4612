/*
 * Renders one event post as a list row. The constructor inflates the row layout once, looks up its
 * child views and wires each click to one of the nested listener interfaces. setInfo binds an
 * EventPostListItem: it copies the item's ids into fields that those click handlers read later,
 * then shows or hides the bars, description, photo and audio areas from logicType, topicType,
 * postState and postType. Images are not loaded here; callers hand the ITarget objects from
 * getHeadIcon and getThumb to a loader, and those targets pass results to setHeadIcon and
 * setThumb. Upload and audio progress arrive afterwards through setUploadProgress and
 * setAudioProgress, which update whatever item setInfo last bound.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.event.EventRewardTag;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.NetWorkUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Common;
import com.dw.btime.view.EllipsizingTextView;
import com.dw.btime.view.TextViewEx;
import com.dw.btime.view.activity.ActivityAudioZone;
import com.google.gson.Gson;

import java.io.File;

/**
 * LinearLayout holding the inflated row; one instance is rebound through setInfo each time it
 * shows a different item, so every branch there sets visibility explicitly.
 */
public class EventPostListItemView extends LinearLayout {
    /**
     * Read from dimensions in the constructor; computeSize only checks that both are positive,
     * which picks a square photo over a 4:3 one.
     */
    private int imgWidth;
    private int imgHeight;
    /**
     * Vertical margin put around the root view in setInfo when the margin rule applies.
     */
    private int contentPadding;
    private View rootView;
    private View postTitleBar;
    private TextView topicTitleTv;
    private View postGameBar;
    private View postUploadBar;
    private ImageView meIcon;
    private TextView rankTv;
    private ProgressBar uploadProgress;
    private TextView uploadStateTv;
    private TextView reuploadTv;
    private View postRegisterBar;
    private TextView stateTv;
    private ImageView headIcon;
    private ImageView bottomBarLine;
    private ImageView userLine;
    private TextView userTimeTv;
    private TextView detailRegisterDesTv;
    private TextView nickTv;
    private TextView ageTv;
    private View photoZone;
    private ImageView eventPhoto;
    private TextView photoNumTv;
    private ImageView btnPlay;
    private ActivityAudioZone audioZone;
    private EllipsizingTextView eventDescription;
    /**
     * Labels for the expand/collapse toggle; the toggle's current text doubles as its state,
     * pickUpText meaning expanded and fullText meaning collapsed.
     */
    private String pickUpText;
    private String fullText;
    private TextViewEx eventDescriptionOp;
    private TextView likeTv;
    private ImageView likeIcon;
    private View btnLike;
    private View btnShare;
    /**
     * Set from the item's audio data in setInfo; passed to the play callback, and audioPath is
     * checked for an existing local file before a seek is forwarded.
     */
    private String audioPath;
    private String audioUrl;

    /**
     * Copied from the bound item and sent along with like clicks.
     */
    private String logTrackInfo;
    private AudioPlayListener audioPlayListener;
    /**
     * Ids of the currently bound post, refreshed by setInfo; the click handlers read these at
     * click time, so a recycled row reports its latest item.
     */
    private long pid;
    private long tid;
    private long authorUid;
    private OnReuploadListener reuploadListener;
    private OnBottomBarClickListener bottomBarClickListener;
    private OnTopicTitleClickListener topicTitleClickListener;
    private OnPostContentClickListener postContentClickListener;
    private OnEllipsizListener ellipsizListener;
    /**
     * Copied from the item; a value of 1 makes a photo tap play video instead of opening photos.
     */
    private int postType;
    /**
     * Gender from the last bound item that had user data, used to pick the default avatar when the
     * loaded bitmap is null; it keeps its previous value when an item has no user data.
     */
    private boolean isMale;
    /**
     * Loader callback for the avatar; it forwards the bitmap, null included, to setHeadIcon
     * together with the current isMale.
     */
    private SimpleITarget<Bitmap> headIconTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap target, int pos) {
            applyHeadIcon(target, pos);
        }
        public void applyHeadIcon(Bitmap bitmap, int pos) {
            setHeadIcon(bitmap, isMale);
        }
    };
    /**
     * Loader callback for the post photo; it forwards the bitmap, null included, to setThumb.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap target, int pos) {
            applyThumb(target, pos);
        }
        public void applyThumb(Bitmap bitmap, int pos) {
            setThumb(bitmap);
        }
    };

    public EventPostListItemView(Context context) {
        super(context);
        imgWidth = getResources().getDimensionPixelSize(R.dimen.event_post_detail_img_width);
        imgHeight = getResources().getDimensionPixelSize(R.dimen.event_post_detail_img_height);
        contentPadding = getResources().getDimensionPixelSize(R.dimen.event_post_content_padding);
        // Inflating with attachToRoot true places the layout inside this view, so the lookups
        // below search the new children.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.event_post_list_item, this, true);
        pickUpText = context.getResources().getString(R.string.pick_up);
        fullText = context.getResources().getString(R.string.full_text);
        //bindViews
        rootView = view.findViewById(R.id.root);
        postTitleBar = view.findViewById(R.id.post_title_bar);
        postGameBar = view.findViewById(R.id.post_game_bar);
        postUploadBar = view.findViewById(R.id.post_upload_bar);
        meIcon = (ImageView) view.findViewById(R.id.iv_me);
        rankTv = (TextView) view.findViewById(R.id.tv_rank);
        // Upload controls are looked up inside their bar, and the photo controls below inside
        // photoZone.
        uploadProgress = (ProgressBar) postUploadBar
                .findViewById(R.id.upload_progress);
        uploadStateTv = (TextView) postUploadBar
                .findViewById(R.id.tv_upload_state);
        reuploadTv = (TextView) postUploadBar.findViewById(R.id.tv_reupload);
        postRegisterBar = view.findViewById(R.id.post_register_bar);
        stateTv = (TextView) view.findViewById(R.id.state_tv);
        headIcon = (ImageView) view.findViewById(R.id.iv_head);
        bottomBarLine = (ImageView) view.findViewById(R.id.bottom_bar_line);
        userLine = (ImageView) view.findViewById(R.id.iv_user_line);
        userTimeTv = (TextView) view.findViewById(R.id.tv_user_time);
        detailRegisterDesTv = (TextView) view.findViewById(R.id.tv_detail_register_des);
        nickTv = (TextView) view.findViewById(R.id.tv_nick);
        topicTitleTv = (TextView) view.findViewById(R.id.tv_topic_title);
        ageTv = (TextView) view.findViewById(R.id.tv_age);
        photoZone = view.findViewById(R.id.photo_zone);
        eventPhoto = (ImageView) photoZone
                .findViewById(R.id.event_photo);
        photoNumTv = (TextView) photoZone.findViewById(R.id.photo_num);
        btnPlay = (ImageView) photoZone.findViewById(R.id.btn_play);
        // Play and seek taps from the audio zone are reported with the bound pid.
        audioZone = (ActivityAudioZone) findViewById(R.id.audio_zone);
        audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                if (audioPlayListener != null) {
                    audioPlayListener.onAudioPlay(pid, audioPath, audioUrl);
                }
            }

            // A seek is forwarded only when the audio can be played: audioPath names an existing
            // local file, or the network is available. Otherwise the bar is set back to 0.
            @Override
            public void onSeekTo(int progress) {
                File audioFile = null;
                if (!TextUtils.isEmpty(audioPath)) {
                    audioFile = new File(audioPath);
                }
                if ((audioFile != null && audioFile.exists())
                        || NetWorkUtils.networkIsAvailable(context)) {
                    if (audioPlayListener != null) {
                        audioPlayListener.onSeekTo(progress, pid);
                    }
                }else {
                    audioZone.setProgressBar(0);
                }
            }
        });
        eventDescription = (EllipsizingTextView) view.findViewById(R.id.event_description);
        // Runs when the description's ellipsized state changes. Ellipsized text gets the full-text
        // toggle. Text that fits keeps the toggle only while it reads pickUpText, meaning the user
        // expanded it and still needs a way to collapse; otherwise the toggle is hidden. The
        // callback uses eventDescriptionOp, which is assigned a few lines below.
        eventDescription.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
            @Override
            public void ellipsizeStateChanged(boolean ellipsized) {
                if (ellipsized) {
                    eventDescriptionOp.setText(fullText);
                    eventDescriptionOp.setVisibility(View.VISIBLE);
                } else {
                    if (eventDescriptionOp.getText().toString().equalsIgnoreCase(pickUpText)) {
                        eventDescriptionOp.setVisibility(View.VISIBLE);
                    }else {
                        eventDescriptionOp.setVisibility(View.GONE);
                    }
                }
            }
        });
        eventDescriptionOp = (TextViewEx) view.findViewById(R.id.event_description_op);
        likeTv = (TextView) view.findViewById(R.id.tv_like);
        likeIcon = (ImageView) view.findViewById(R.id.iv_like);
        btnLike = view.findViewById(R.id.btn_like);
        btnShare = view.findViewById(R.id.btn_share);
        //setListeners
        eventDescriptionOp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between collapsed (two lines) and expanded (no limit), deciding from
                // the toggle's current text, then reports the new state with pid so the owner can
                // keep it; setInfo restores it later through item.isEllipsized.
                boolean isExpand = false;
                if (eventDescriptionOp.getText().toString().equalsIgnoreCase(fullText)) {
                    eventDescriptionOp.setText(pickUpText);
                    eventDescription.setMaxLines(Integer.MAX_VALUE);
                    isExpand = true;
                } else {
                    eventDescriptionOp.setText(fullText);
                    eventDescription.setMaxLines(2);
                }
                if (ellipsizListener != null) {
                    ellipsizListener.onEllipsize(pid, isExpand);
                }
            }
        });
        // The play button always reports a video tap with tid and pid.
        btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postContentClickListener != null) {
                    postContentClickListener.onPlayVideo(tid, pid);
                }
            }
        });
        // Reupload tap; the button is shown only for postState 3 in setInfo.
        reuploadTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reuploadListener != null) {
                    reuploadListener.onReupload(tid, pid);
                }
            }
        });
        btnLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarClickListener != null) {
                    bottomBarClickListener.onLike(tid, pid, logTrackInfo);
                }
            }
        });
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBarClickListener != null) {
                    bottomBarClickListener.onShare(tid, pid);
                }
            }
        });
        topicTitleTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicTitleClickListener != null) {
                    topicTitleClickListener.onTopicTitleClick(pid);
                }
            }
        });
        // A photo tap chooses video or photo from the postType stored by setInfo.
        eventPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postContentClickListener != null) {
                    if (postType == 1) {
                        postContentClickListener.onPlayVideo(tid, pid);
                    } else {
                        postContentClickListener.onPhoto(tid, pid);
                    }
                }
            }
        });
        // An avatar tap reports the author's uid rather than the post id.
        headIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postContentClickListener != null) {
                    postContentClickListener.onAvatarClick(authorUid);
                }
            }
        });
    }
    /**
     * Stores the listener that receives expand/collapse changes from the description toggle.
     */
    public void setOnEllipsizListener(OnEllipsizListener ellipsizListener) {
        this.ellipsizListener = ellipsizListener;
    }
    /**
     * Binds one item and returns at once on null, leaving the previous content. leftPadding is
     * compared with postion to choose margins, and computeSize uses pageStyle as the photo width.
     */
    public void setInfo(EventPostListItem item, String logicType, int pageStyle, int postion, int leftPadding, boolean forceNoLine
    , boolean isLogined, boolean isTopicDetail) {
        if (item == null) return;
        logTrackInfo = item.logTrackInfo;
        authorUid = item.uid;
        pid = item.pid;
        tid = item.tid;
        postType = item.postType;
        //title
        if ("owned".equals(logicType)) {
            // In the "owned" list the state label depends on topicType: type 3 shows its own text
            // with no icon, and other types show a leading icon with the success text.
            if (item.topicType == 3) {
                stateTv.setText(R.string.str_event_trial_state_text);
                stateTv.setCompoundDrawables(null, null, null, null);
            } else {
                stateTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_topic_item_person_disable, 0, 0, 0);
                stateTv.setText(R.string.str_event_post_register_succeed);
            }
        }
        // Only the first row of the "owned" list gets extra top padding; every other row resets it
        // to zero, so a recycled first row does not keep it.
        if (postion == 0 && "owned".equals(logicType)) {
            int top = getResources().getDimensionPixelSize(R.dimen.event_topic_first_padding);
            setPadding(0, top, 0, 0);
        } else {
            setPadding(0, 0, 0, 0);
        }
        //time
        if (item.createTime != null) {
            // The time span from Common.getTimeSpan is formatted into a string resource; the text
            // is blank when there is no create time.
            CharSequence str = Common.getTimeSpan(getContext(), item.createTime);
            String desc = getContext().getString(R.string.str_add_relationship_visit_time, str);
            userTimeTv.setText(desc);
        } else {
            userTimeTv.setText("");
        }
        //user info
        if (item.userData != null) {
            // Name and age come from userData; without it both are cleared.
            isMale = Utils.isMan(item.userData.getGender());
            if (!TextUtils.isEmpty(item.userData.getScreenName())) {
                // Operator accounts see uid and pid appended to the nickname, with wrapping
                // allowed; for example, name "abc", uid 5 and pid 9 give "abc( uid = 5, pid = 9)".
                if (Utils.isOperator()) {
                    nickTv.setText(item.userData.getScreenName() + "( uid = " + item.uid + ", pid = " + item.pid + ")");
                    nickTv.setSingleLine(false);
                } else {
                    nickTv.setText(item.userData.getScreenName());
                    nickTv.setSingleLine(true);
                }

            } else {
                if (Utils.isOperator()) {
                    nickTv.setText("( uid = " + item.uid + ", pid = " + item.pid + ")");
                    nickTv.setSingleLine(false);
                } else {
                    nickTv.setText("");
                    nickTv.setSingleLine(true);
                }
            }
            // The age line appears only when the post carries a baby birthday.
            if (item.postBabyBirthDay != null) {
                ageTv.setText(CommonUI.getBirthAndLoc(getContext(), item.userData, item.postBabyBirthDay,
                        item.postBabyType, item.createTime, true));
            } else {
                ageTv.setText("");
            }
        } else {
            nickTv.setSingleLine(true);
            nickTv.setText("");
            ageTv.setText("");
        }

        // Margin rule for topicType 0 or the topic detail page. With leftPadding 3, position 2
        // gets only a top margin, position 4 only a bottom margin, and any other position both,
        // each equal to contentPadding.
        if (item.topicType == 0 || isTopicDetail) {
            LayoutParams lp = (LayoutParams) rootView.getLayoutParams();
            // Null LayoutParams are replaced with match-parent/wrap-content params so the margins
            // can still be set.
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            if (postion == leftPadding - 1) {
                lp.topMargin = contentPadding;
                lp.bottomMargin = 0;
            } else {
                if (postion == leftPadding + 1) {
                    lp.topMargin = 0;
                    lp.bottomMargin = contentPadding;
                } else {
                    lp.topMargin = contentPadding;
                    lp.bottomMargin = contentPadding;
                }
            }
            rootView.setLayoutParams(lp);
        }
        //topicType
        if (item.topicType == 0) {
            // Only topicType 0 uses the collapsible description, restored to the item's expanded
            // state; other types show des in detailRegisterDesTv further down.
            if (!TextUtils.isEmpty(item.des)) {
                setDescription(item.des.trim(), TextView.BufferType.NORMAL, item.isEllipsized);
            } else {
                eventDescription.setVisibility(GONE);
                eventDescriptionOp.setVisibility(GONE);
            }
        } else {
            eventDescription.setVisibility(GONE);
            eventDescriptionOp.setVisibility(GONE);
        }
        //topic des and title
        if ("owned".equals(logicType)) {
            // "owned" rows show the title bar and bottom divider and never the me icon, user line
            // or rank tag; des appears under the title only for topicType 1.
            postTitleBar.setVisibility(VISIBLE);
            bottomBarLine.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(item.topicTitle)) {
                topicTitleTv.setText(item.topicTitle);
            } else {
                topicTitleTv.setText("");
            }
            if (item.topicType == 1) {
                detailRegisterDesTv.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                if (!TextUtils.isEmpty(item.des)) {
                    detailRegisterDesTv.setText(item.des.trim());
                    detailRegisterDesTv.setVisibility(VISIBLE);
                } else {
                    detailRegisterDesTv.setVisibility(GONE);
                }
            } else {
                detailRegisterDesTv.setVisibility(GONE);
            }
            userLine.setVisibility(GONE);
            meIcon.setVisibility(GONE);
            rankTv.setVisibility(GONE);
        } else {
            postTitleBar.setVisibility(GONE);
            // The me icon shows when the post's uid equals the engine's current uid and isLogined
            // is false.
            if (item.uid == BTEngine.singleton().getUserMgr().getUID() && !isLogined) {
                meIcon.setVisibility(VISIBLE);
            } else {
                meIcon.setVisibility(GONE);
            }
            // The rank tag needs isLogined, the "rank" list and a non-empty rankTag; setRankText
            // can still hide it if the tag does not parse.
            if (isLogined && "rank".equals(logicType) && !TextUtils.isEmpty(item.rankTag)) {
                rankTv.setVisibility(VISIBLE);
                setRankText(item);
            } else {
                rankTv.setVisibility(GONE);
            }

            // topicType 0 uses the bottom divider. Other types use the user divider unless
            // forceNoLine is set, and show des in detailRegisterDesTv, coloured by type 1 or 2;
            // any other type keeps the colour from the previous bind.
            if (item.topicType == 0) {
                detailRegisterDesTv.setVisibility(GONE);
                userLine.setVisibility(GONE);
                bottomBarLine.setVisibility(VISIBLE);
            } else {
                bottomBarLine.setVisibility(GONE);
                if (forceNoLine) {
                    userLine.setVisibility(GONE);
                } else {
                    userLine.setVisibility(VISIBLE);
                }
                if (item.topicType == 1) {
                    detailRegisterDesTv.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                } else if (item.topicType == 2) {
                    detailRegisterDesTv.setTextColor(0xFF444444);
                }
                if (!TextUtils.isEmpty(item.des)) {
                    detailRegisterDesTv.setText(item.des.trim());
                    detailRegisterDesTv.setVisibility(VISIBLE);
                } else {
                    detailRegisterDesTv.setVisibility(GONE);
                }
            }
        }
        //change bottombar with upload state
        if (item.postState > 0) {
            // A positive postState replaces the game and register bars with the upload bar, which
            // shows only for topicType 0. State 1 resets to the waiting text at 0. State 2 keeps
            // the text and progress that setUploadProgress last wrote. State 3 shows the failure
            // text and icon, the reupload button and a half-filled bar with the fail drawable.
            postGameBar.setVisibility(GONE);
            postRegisterBar.setVisibility(GONE);
            if (item.topicType == 0) {
                postUploadBar.setVisibility(View.VISIBLE);
                if (item.postState == 1) {
                    uploadStateTv.setText(R.string.upload_waiting);
                    reuploadTv.setVisibility(GONE);
                    uploadProgress.setProgress(0);
                    uploadProgress.setProgressDrawable(getResources().getDrawable(
                            R.drawable.progress_upload_event_post));
                    uploadStateTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (item.postState == 2) {
                    uploadStateTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    reuploadTv.setVisibility(GONE);
                    uploadProgress.setProgressDrawable(getResources().getDrawable(
                            R.drawable.progress_upload_event_post));
                } else if (item.postState == 3) {
                    reuploadTv.setVisibility(VISIBLE);
                    uploadStateTv.setText(R.string.upload_failed);
                    uploadStateTv.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_upload_failed, 0, 0, 0
                    );
                    uploadProgress.setProgressDrawable(getResources().getDrawable(
                            R.drawable.progress_upload_event_post_fail));
                    uploadProgress.setProgress(50);
                }
            } else {
                postUploadBar.setVisibility(GONE);
            }
        } else {
            // For a finished post, topicType 0 always gets the like/share bar. In the "owned"
            // list, type 2 shows neither bar and other types show the register bar; in other
            // lists, non-zero types show neither.
            postUploadBar.setVisibility(GONE);
            if ("owned".equals(logicType)) {
                if (item.topicType == 0) {
                    postGameBar.setVisibility(View.VISIBLE);
                    postRegisterBar.setVisibility(GONE);
                    updateLikeBar(item.shareNum, item.likeNum, item.liked);
                } else {
                    if (item.topicType == 2) {
                        postGameBar.setVisibility(GONE);
                        postRegisterBar.setVisibility(GONE);
                    } else {
                        postGameBar.setVisibility(GONE);
                        postRegisterBar.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (item.topicType == 0) {
                    postGameBar.setVisibility(View.VISIBLE);
                    postRegisterBar.setVisibility(GONE);
                    updateLikeBar(item.shareNum, item.likeNum, item.liked);
                } else {
                    postGameBar.setVisibility(GONE);
                    postRegisterBar.setVisibility(GONE);
                }
            }
        }

        // A video post counts 1 when a video exists, and its play button shows even when none
        // does; other posts count their file list. For example, three files give 3 and show a "3"
        // badge, while one file hides the badge.
        int imageCount = 0;
        if (item.postType == 1) {
            if (item.video != null) {
                imageCount = 1;
            }
            btnPlay.setVisibility(View.VISIBLE);
        } else {
            btnPlay.setVisibility(View.GONE);
            if (item.fileItemList != null) {
                imageCount = item.fileItemList.size();
            }
        }
        if (imageCount > 0) {
            photoZone.setVisibility(VISIBLE);
            if (imageCount > 1) {
                photoNumTv.setText(String.valueOf(imageCount));
                photoNumTv.setVisibility(VISIBLE);
            } else {
                photoNumTv.setVisibility(GONE);
            }
            // The video, or the first file, supplies the preview.
            FileItem fileItem = null;
            if (item.postType == 1) {
                fileItem = item.video;
            } else {
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fileItem = item.fileItemList.get(0);
                }
            }
            // imageCount and position are passed as 0, so the width equals pageStyle.
            int[] phSize = computeSize(pageStyle, 0, 0,
                    imgWidth, imgHeight);
            if (fileItem != null) {
                // fileData is built from gsonData once and cached on the item, so later binds
                // reuse it; displayWidth and displayHeight record the size the preview is laid out
                // at.
                if (fileItem.fileData == null) {
                    if (fileItem.local) {
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    } else {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                }
                fileItem.displayWidth = phSize[0];
                fileItem.displayHeight = phSize[1];
            }
            // Sizes the image view to the computed size and shows a loading background; the bitmap
            // itself arrives later through the getThumb target.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) eventPhoto.getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(phSize[0], phSize[1]);
            } else {
                lp.width = phSize[0];
                lp.height = phSize[1];
            }
            eventPhoto.setLayoutParams(lp);
            eventPhoto.setBackgroundResource(R.drawable.bg_loading_no_border);
        } else {
            photoZone.setVisibility(GONE);
        }
        //audio
        int audioTime = 0;
        // Local audio supplies only a file path. Remote audio takes both values from
        // ImageUrlUtil.getFileUrl, index 0 as the url and index 1 as the path. A missing duration
        // counts as 0.
        if (item.audioData != null) {
            audioZone.setVisibility(VISIBLE);
            if (item.localAudio) {
                LocalFileData audioData = (LocalFileData) item.audioData;
                audioPath = audioData.getSrcFilePath();
                audioUrl = null;
                audioTime = audioData.getDuration() == null ? 0 : audioData.getDuration();
            } else {
                FileData audioData = (FileData) item.audioData;
                String[] url = ImageUrlUtil.getFileUrl(audioData);
                audioTime = (audioData != null && audioData.getDuration() != null) ? audioData.getDuration() : 0;
                if (url != null) {
                    audioPath = url[1];
                    audioUrl = url[0];
                } else {
                    audioPath = null;
                    audioUrl = null;
                }
            }
            audioZone.setDuration(audioTime);
            audioZone.setProgressBar(item.audioProgress);
            // Elapsed time is the duration scaled by the percent progress with integer division;
            // for example, duration 90 at progress 40 gives 3600 / 100 = 36.
            audioZone.setDurationTv(audioTime * item.audioProgress / 100);
        } else {
            audioZone.setVisibility(GONE);
        }
        // Runs last, so topicType 2 hides photo and audio whatever was chosen above.
        if (item.topicType == 2) {
            photoZone.setVisibility(GONE);
            audioZone.setVisibility(GONE);
        }
    }

    /**
     * Shows the like count, or the plain like label when the count is zero or negative (0 shows
     * the label, 12 shows "12"), with the icon chosen by liked.
     */
    private void updateLikeBar(int shareNum, int likeNum, boolean liked) {
        String shareStr;
        if (likeNum <= 0) {
            shareStr = getResources().getString(R.string.str_like);
        } else {
            shareStr = Integer.toString(likeNum);
        }
        int drawableId;
        if (liked) {
            drawableId = R.drawable.ic_community_item_liked;
        } else {
            drawableId = R.drawable.ic_community_item_like;
        }
        likeIcon.setImageResource(drawableId);
        likeTv.setText(shareStr);
    }

    /**
     * A null bitmap falls back to the male or female default avatar.
     */
    public void setHeadIcon(Bitmap bitmap, boolean isMale) {
        if (bitmap != null) {
            headIcon.setImageBitmap(bitmap);
        } else {
            if (isMale) {
                headIcon.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                headIcon.setImageResource(R.drawable.ic_relative_default_f);
            }
        }
    }

    /**
     * Always returns the one target created with this view, so results delivered to it land on
     * this row's avatar.
     */
    public ITarget<Bitmap> getHeadIcon() {
        return headIconTarget;
    }

    public ITarget<Bitmap> getThumb() {
        return thumbTarget;
    }

    /**
     * A null bitmap shows a flat colour drawable instead of a photo.
     */
    public void setThumb(Bitmap bitmap) {
        if (bitmap != null) {
            eventPhoto.setImageBitmap(bitmap);
        } else {
            ColorDrawable colorDrawable = new ColorDrawable(
                    0xfff0f0f0);
            eventPhoto.setImageDrawable(colorDrawable);
        }
    }

    public void setAudioPlayListener(AudioPlayListener listener) {
        audioPlayListener = listener;
    }

    public void setOnReuploadListener(OnReuploadListener listener) {
        reuploadListener = listener;
    }

    public void setOnBottombarClickListener(OnBottomBarClickListener listener) {
        bottomBarClickListener = listener;
    }

    /**
     * Stores the listener for topic title taps, which report the pid.
     */
    public void setOnTopicTitltClickListener(OnTopicTitleClickListener listener) {
        topicTitleClickListener = listener;
    }

    public void setOnPostContentClickListener(OnPostContentClickListener listener) {
        postContentClickListener = listener;
    }

    /**
     * Exposes the audio zone so the owner can update its playback display directly.
     */
    public ActivityAudioZone getAudioPlayerView() {
        return audioZone;
    }

    /**
     * isEllipsize true means expanded: the toggle reads pickUpText and the line count is
     * unlimited; false collapses to two lines. The toggle's visibility is left to the ellipsize
     * callback.
     */
    private void setDescription(final CharSequence text, TextView.BufferType type, boolean isEllipsize) {
        if (isEllipsize) {
            eventDescriptionOp.setText(pickUpText);
            eventDescription.setMaxLines(Integer.MAX_VALUE);
        } else {
            eventDescriptionOp.setText(fullText);
            eventDescription.setMaxLines(2);
        }
        eventDescription.setVisibility(View.VISIBLE);
        eventDescription.setText(text, type);
    }

    /**
     * For example, 42 sets the bar to 42 and appends "42%" to the progress label.
     */
    public void setUploadProgress(int progress) {
        uploadProgress.setProgress(progress);
        uploadStateTv.setText(getResources().getString(R.string.upload_progress) + progress + "%");
    }
    public void setAudioProgress(int progress) {
        audioZone.setProgressBar(progress);
    }

    /**
     * rankTag holds JSON for an EventRewardTag. A parse error is printed and treated as no tag,
     * which hides the view, and an empty name hides it too.
     */
    private void setRankText(EventPostListItem item) {
        if (item == null || TextUtils.isEmpty(item.rankTag)) return;
        Gson gson = GsonUtil.createGson();
        EventRewardTag rank = null;
        try {
            rank = gson.fromJson(item.rankTag, EventRewardTag.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rank == null || TextUtils.isEmpty(rank.getName())) {
            rankTv.setVisibility(GONE);
            return;
        } else {
            rankTv.setVisibility(VISIBLE);
            rankTv.setText(rank.getName());
        }
        // A colour without "#" gets one prefixed, so "FF8800" becomes "#FF8800"; a string that
        // Color.parseColor rejects leaves the old background.
        String bgColor = rank.getBgColor();
        if (!TextUtils.isEmpty(bgColor)) {
            if (!bgColor.contains("#")) {
                bgColor = "#" + bgColor;
            }
            try {
                rankTv.setBackgroundColor(Color.parseColor(bgColor));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Text at least as wide as the minimum width minus the padding gets padding on both sides,
        // and shorter text gets right padding only. The local contentPadding reads the same
        // dimension as the field.
        float contentWidth = rankTv.getPaint().measureText(rankTv.getText().toString());
        int contentPadding = getResources().getDimensionPixelSize(R.dimen.event_post_content_padding);
        if (contentWidth >= getResources().getDimensionPixelSize(R.dimen.event_rank_min_width) - contentPadding) {
            rankTv.setPadding(contentPadding, 0, contentPadding, 0);
        } else {
            rankTv.setPadding(0, 0, contentPadding, 0);
        }
    }

    /**
     * Measures text in pixels with a fresh Paint at the given text size, truncated to int; null or
     * empty text gives 0.
     */
    public static int getCharacterWidth(String text, int size) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(size);
        float text_width = paint.measureText(text);
        return (int) text_width;
    }

    /**
     * Play reports pid with the local path and remote url, either of which may be null; seek
     * reports the progress the audio zone passes, and only when the audio can be played.
     */
    public interface AudioPlayListener {
        void onAudioPlay(long pid, String audioPath, String audioUrl);
        void onSeekTo(int progress, long pid);
    }

    /**
     * Reports reupload taps for the bound tid and pid.
     */
    public interface OnReuploadListener {
        void onReupload(long tid, long pid);
    }

    /**
     * Bottom bar callbacks; like also carries the item's log tracking string.
     */
    public interface OnBottomBarClickListener {
        void onShare(long tid, long pid);
        void onLike(long tid, long pid, String trackInfo);
    }

    public interface OnTopicTitleClickListener {
        void onTopicTitleClick(long pid);
    }

    /**
     * Callbacks for taps on the photo, the play button and the avatar.
     */
    public interface OnPostContentClickListener {
        void onPlayVideo(long tid, long pid);
        void onPhoto(long tid, long pid);
        void onAvatarClick(long uid);
    }

    /**
     * Receives the new expanded state for the bound pid after each toggle tap.
     */
    public interface OnEllipsizListener {
        void onEllipsize(long pid, boolean isExpand);
    }

    /**
     * Width is pageStyle - imageCount - position. Height equals the width when both image
     * dimensions are positive, otherwise 3/4 of it rounded: pageStyle 600 gives 600x600, or 600 *
     * 0.75 + 0.5 = 450.5, truncated to 450.
     */
    private int[] computeSize(int pageStyle,int imageCount, int position,
                              int imgWidth, int imgHeight) {
        int[] phSize = new int[2];
        phSize[0] = pageStyle - imageCount - position;
        if (imgWidth > 0 && imgHeight > 0) {
            phSize[1] = phSize[0];
        } else {
            phSize[1] = (int) (phSize[0] * 3.0 / 4.0 + 0.5);
        }
        return phSize;
    }
}
