/*
 * Drives a detail screen for one class activity such as a notice or homework, shown as a single
 * list built from the inherited mItems. onCreate reads the class id, activity id and flags from
 * the intent and creates the AudioPlayer, which must exist before any row is bound.
 * LitActDetailAdapter turns each BaseItem into a row view by its item type, fills it and starts
 * image loads through BTImageLoader. Audio playback, seeking and progress pass through one
 * AudioHolder kept as the player's tag, which ties callbacks back to the visible row. The
 * "/litclass/shared/acti/get" response fills mLitActivity and hands off to hooks such as
 * onActivityInfoGetted, updateTabItem and playVideo, which are empty here for subclasses to fill.
 */
package com.dw.btime.litclass;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AddCommentHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivitySharedRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.LitClassNoticeReceItemView;
import com.dw.btime.litclass.view.LitClassNoticeUnReceItemView;
import com.dw.btime.litclass.view.NoticeDesItem;
import com.dw.btime.litclass.view.NoticeReceivedItem;
import com.dw.btime.litclass.view.NoticeUnreceivedItem;
import com.dw.btime.litclass.view.ReceivedEmptyItem;
import com.dw.btime.litclass.view.ReceivedEmptyView;
import com.dw.btime.litclass.view.ReceivedHeadItem;
import com.dw.btime.litclass.view.RemarkInfoItem;
import com.dw.btime.litclass.view.RemarkInfoView;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.NetWorkUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AudioPlayerView;
import com.dw.btime.view.BTVideoItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.activity.ActivityAudioZone;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Base activity for the detail list. Besides the screen lifecycle it receives touch events, remark
 * and remind clicks from receiver rows, and error and state callbacks from the AudioPlayer.
 * Remark, remind and several other hooks are empty here, so a subclass supplies that behaviour.
 */
public class LitClassActDetailBaseActivity extends BTUrlBaseActivity implements View.OnTouchListener, LitClassNoticeReceItemView.OnRemarkClickListener, LitClassNoticeUnReceItemView.OnRemindClickListener, AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener{
    /**
     * Values of mCurTab. The tab header, the empty-row view and the tab click handlers all read
     * the same field, so changing it outside a click should be followed by a refresh and
     * notifyDataChanged.
     */
    protected static final int TAB_RECEIVED = 0;
    protected static final int TAB_UNRECEIVE = 1;

    /**
     * Item types stored in BaseItem.itemType and returned unchanged by getItemViewType, so every
     * value must stay within 0 to getViewTypeCount() - 1, which is 0 to 12. A new type needs a
     * larger count.
     */
    protected static final int TYPE_DES = 0;
    protected static final int TYPE_PHOTO = 1;
    protected static final int TYPE_ACTI_AUDIO = 2;
    protected static final int TYPE_VIDEO = 3;
    protected static final int TYPE_RECEIVE_HEAD = 4;
    protected static final int TYPE_DEVIDER = 5;
    protected static final int TYPE_RECEIVED = 6;
    protected static final int TYPE_UNRECEIVED = 7;
    protected static final int TYPE_RECEIVED_EMPTY = 8;
    protected static final int TYPE_UNRECEIVED_EMPTY = 9;
    protected static final int TYPE_REMARK_INFO = 10;

    protected static final int TYPE_SUBMIT_TITLE = 11;
    protected static final int TYPE_NOT_NEED_SUBMIT = 12;

    /**
     * Filled from the "year" and "month" intent extras in onCreate, defaulting to 0 when absent.
     */
    protected int mYear;
    protected int mMonth;
    /**
     * Starts on the received tab. A click on the tab that is already selected returns early, so
     * the list is rebuilt only when the tab really changes.
     */
    protected int mCurTab = TAB_RECEIVED;
    protected AddCommentHelper mAddCommentHelper;
    protected AudioPlayer mAudioPlayer;

    protected TitleBar mTitleBar;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected int mAvatarWidth;
    protected int mAvatarHeight;
    protected int mRight;
    /**
     * Both ids default to 0 when the intent lacks them. mActId is also the seek-cache key for the
     * activity audio and is written into every AudioHolder and into the results returned by
     * back().
     */
    protected long mCid = 0;
    protected long mActId = 0;
    protected String mSecret;

    protected Activity mLitActivity = null;
    protected LitActivityItem mLitActItem = null;
    protected List<NoticeReceivedItem> mReceivedItemList;
    protected List<NoticeUnreceivedItem> mUnReceivedItemList;
    protected LitClass mLitClass;
    protected LitActDetailAdapter mAdapter;
    /**
     * Set true in onPause and false in onResume. The activity-get error path reads it so that no
     * error toast is shown while the screen is paused.
     */
    protected boolean mPause = false;
    protected int mRequestId = 0;
    protected boolean mFromMsg = false;
    protected boolean mFromAlbum = false;
    /**
     * Either this flag or mFromMsg makes back() set RESULT_OK with the activity id and isDelete
     * before finishing.
     */
    protected boolean mDataChanged = false;
    protected MonitorTextView mBottomTv;
    protected View mBottomView;
    protected boolean mIsActOwner;
    protected boolean mIsModuleSkip = false;
    protected boolean isDelete = false;
    protected String mLogTrackInfo;
    /**
     * Passed to updateSeekCache in place of mActId when the audio belongs to homework, so the
     * homework audio and the activity audio keep separate saved positions.
     */
    public static final long KEY_HOMEWORK_DETAIL_AUDIO_PROGRESS = -10000L;

    @Override
    public String getBTCacheDirName() {
        return null;
    }

    /**
     * The screen size and avatar dimensions are read here once and used later when sizing media
     * rows and avatar loads. The player is created with this activity as its error and state
     * listener. getView reads mAudioPlayer.getTag() without a null check, so this setup must
     * finish before the adapter binds any rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        mScreenHeight = ScreenUtils.getScreenHeight(this);
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_notice_list_item_avatar_width);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_notice_list_item_avatar_height);
        Intent intent = getIntent();
        if (intent != null) {
            mCid = intent.getLongExtra("lit_class_id", 0);
            mActId = intent.getLongExtra("actId", 0);
            mSecret = intent.getStringExtra("secret");
            mIsModuleSkip = intent.getBooleanExtra("is_module_skip", false);
            mFromMsg = intent.getBooleanExtra("frommsg", false);
            mFromAlbum = intent.getBooleanExtra("from_album", false);
            mYear = intent.getIntExtra("year", 0);
            mMonth = intent.getIntExtra("month", 0);
        }
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.setOnErrorListener(this);
        mAudioPlayer.setOnStateChangedListener(this);
    }

    /**
     * Returns false here. A subclass that returns true changes two things: the fallback avatar
     * chosen in DetailHeadView.setAvatar, and the way openItem picks between the activity large
     * view and toWorkLargeView.
     */
    protected boolean isWorkDetail() {
        return false;
    }

    /**
     * Looks up R.id.root, so it can only run after the content view has been set. It must also run
     * before onResume, onActivityResult, onTouch and onKeyUp can use the helper, though each of
     * these skips it while it is still null.
     */
    protected void initAddCommentHelper() {
        View root = findViewById(R.id.root);
        mAddCommentHelper = new AddCommentHelper(this, root);
        mAddCommentHelper.setFromLitClass(true);
        mAddCommentHelper.setCurCid(mCid);
        mAddCommentHelper.setModuleSkip(mIsModuleSkip);
    }

    /**
     * Header row with the received and unreceived tabs. The counts come from the sizes of
     * mReceivedItemList and mUnReceivedItemList, and a null list counts as 0. A click sets mCurTab
     * and then refreshes the tab look, lets the subclass rebuild the rows in updateTabItem,
     * redraws the list and updates the bottom view, in that order.
     */
    class TabHeaderView extends LinearLayout {
        private MonitorTextView receivedTab;
        private ImageView receivedIcon;
        private MonitorTextView unreceivedTab;
        private ImageView unreceivedIcon;
        public TabHeaderView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.lit_class_notice_receive_head, this, true);

            receivedTab = (MonitorTextView) root.findViewById(R.id.tv_tab_received);
            unreceivedTab = (MonitorTextView) root.findViewById(R.id.tv_tab_unreceived);
            receivedIcon = (ImageView) root.findViewById(R.id.iv_tab_received);
            unreceivedIcon = (ImageView) root.findViewById(R.id.iv_tab_unreceived);

            if (mReceivedItemList != null) {
                receivedTab.setBTText(getResources().getString(R.string.str_litclass_notice_received, mReceivedItemList.size()));
            } else {
                receivedTab.setBTText(getResources().getString(R.string.str_litclass_notice_received, 0));
            }
            receivedTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurTab == TAB_RECEIVED) {
                        return;
                    }

                    // The tab field changes before updateTabItem runs, so the subclass sees the
                    // new tab when it rebuilds the rows.
                    mCurTab = TAB_RECEIVED;
                    refreshTabs();
                    updateTabItem();
                    notifyDataChanged();

                    updateBottomView();
                }
            });

            if (mUnReceivedItemList != null) {
                unreceivedTab.setBTText(getResources().getString(R.string.str_litclass_notice_unreceived, mUnReceivedItemList.size()));
            } else {
                unreceivedTab.setBTText(getResources().getString(R.string.str_litclass_notice_unreceived, 0));
            }
            unreceivedTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurTab == TAB_UNRECEIVE) {
                        return;
                    }

                    mCurTab = TAB_UNRECEIVE;
                    refreshTabs();
                    updateTabItem();
                    notifyDataChanged();

                    updateBottomView();
                }
            });

            refreshTabs();
        }

        /**
         * Marks exactly one tab as selected and shows only that tab's indicator icon. It returns
         * early if the text views were not found in the inflated layout.
         */
        private void refreshTabs() {
            if (receivedTab == null || unreceivedTab == null) {
                return;
            }

            if (mCurTab == TAB_RECEIVED) {
                receivedTab.setSelected(true);
                receivedIcon.setVisibility(VISIBLE);
                unreceivedTab.setSelected(false);
                unreceivedIcon.setVisibility(GONE);
            } else {
                receivedTab.setSelected(false);
                receivedIcon.setVisibility(GONE);
                unreceivedTab.setSelected(true);
                unreceivedIcon.setVisibility(VISIBLE);
            }
        }

        /**
         * Called on every bind from getView, so the counts follow the current list sizes even when
         * the header view is recycled. With a subType other than the two handled, the text stays
         * whatever the constructor or an earlier bind set.
         */
        public void refreshTabText(int subType) {
            // 4: notice, 7: homework
            if (subType == 4) {
                if (receivedTab != null) {
                    if (mReceivedItemList != null) {
                        receivedTab.setBTText(getResources().getString(R.string.str_litclass_notice_received, mReceivedItemList.size()));
                    } else {
                        receivedTab.setBTText(getResources().getString(R.string.str_litclass_notice_received, 0));
                    }
                }
                if (unreceivedTab != null) {
                    if (mUnReceivedItemList != null) {
                        unreceivedTab.setBTText(getResources().getString(R.string.str_litclass_notice_unreceived, mUnReceivedItemList.size()));
                    } else {
                        unreceivedTab.setBTText(getResources().getString(R.string.str_litclass_notice_unreceived, 0));
                    }
                }
            } else if (subType == 7) {
                if (receivedTab != null) {
                    if (mReceivedItemList != null) {
                        receivedTab.setBTText(getResources().getString(R.string.str_litclass_work_completed, mReceivedItemList.size()));
                    } else {
                        receivedTab.setBTText(getResources().getString(R.string.str_litclass_work_completed, 0));
                    }
                }
                if (unreceivedTab != null) {
                    if (mUnReceivedItemList != null) {
                        unreceivedTab.setBTText(getResources().getString(R.string.str_litclass_work_uncompleted, mUnReceivedItemList.size()));
                    } else {
                        unreceivedTab.setBTText(getResources().getString(R.string.str_litclass_work_uncompleted, 0));
                    }
                }
            }
        }
    }

    /**
     * Top row showing the description, owner, relative time, deadline and avatar. It acts as the
     * image loader's target, so loaded bitmaps, placeholders and failures all end up in setAvatar.
     */
    class DetailHeadView extends LinearLayout implements ITarget {
        private MonitorTextView descText;
        private MonitorTextView ownerText;
        private MonitorTextView timeText;
        private ImageView avatarView;
        private MonitorTextView deadlineText;

        private boolean isHomework;

        public DetailHeadView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.lit_class_notice_detail_head, this, true);

            descText = (MonitorTextView) root.findViewById(R.id.tv_act_des);
            ownerText = (MonitorTextView) root.findViewById(R.id.tv_owner);
            timeText = (MonitorTextView) root.findViewById(R.id.tv_time);
            avatarView = (ImageView) root.findViewById(R.id.iv_avatar);
            deadlineText = (MonitorTextView) root.findViewById(R.id.tv_deadline);
        }

        /**
         * A null item leaves the view untouched. An empty description hides its text view. The
         * owner and time are written only when they are non-empty.
         */
        public void bindHead(NoticeDesItem item) {
            if (item == null) {
                return;
            }
            if(!TextUtils.isEmpty(item.des)) {
                descText.setVisibility(VISIBLE);
                descText.setBTText(item.des);
            } else {
                descText.setVisibility(GONE);
            }
            if(!TextUtils.isEmpty(item.ownerName)) {
                ownerText.setBTText(item.ownerName);
            }
            // createTime is treated as epoch milliseconds and turned into a relative time span for
            // display.
            CharSequence timeStr = Common.getTimeSpan(LitClassActDetailBaseActivity.this, new Date(item.createTime));
            if(!TextUtils.isEmpty(timeStr)) {
                timeText.setBTText(timeStr);
            }

            // Stored here so that a later setAvatar(null) can pick the matching fallback image.
            // getView calls bindHead before setAvatar for this reason.
            isHomework = item.isHomework;
            // The deadline line appears only when the item needs an end time. An endTime of 0 or
            // less, or a format that comes out empty, prints the "none" string inside the end-time
            // text instead of a date.
            if (item.needEndTime) {
                deadlineText.setVisibility(VISIBLE);
                if (item.endTime > 0) {
                    SimpleDateFormat timeFormat;
                    // Dates in the current year use the data_format_13 pattern and dates in any
                    // other year use data_format_3, so only the second kind shows a year if the
                    // patterns differ that way.
                    if (DateUtils.isSameYear(item.endTime)) {
                        timeFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_13));
                    } else {
                        timeFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
                    }
                    String format = timeFormat.format(new Date(item.endTime));
                    if (!TextUtils.isEmpty(format)) {
                        deadlineText.setBTText(getResources().getString(R.string.str_lit_homework_end_time, format));
                    } else {
                        deadlineText.setBTText(getResources().getString(R.string.str_lit_homework_end_time, getResources().getString(R.string.str_vaccine_none)));
                    }
                } else {
                    deadlineText.setBTText(getResources().getString(R.string.str_lit_homework_end_time, getResources().getString(R.string.str_vaccine_none)));
                }
            } else {
                deadlineText.setVisibility(GONE);
            }
        }

        /**
         * A null bitmap, which comes from a placeholder, an error or the reset in getView, shows a
         * default drawable. Only on a work-detail screen with a homework item is ic_default_avatar
         * used; every other case uses ic_relative_default_f.
         */
        public void setAvatar(Bitmap bitmap) {
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            } else {
                if (isWorkDetail()) {
                    if (isHomework) {
                        avatarView.setImageResource(R.drawable.ic_default_avatar);
                    } else {
                        avatarView.setImageResource(R.drawable.ic_relative_default_f);
                    }
                } else {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                }
            }
        }

        /**
         * The result is cast to Bitmap, so the loader must deliver a bitmap for this target. The
         * placeholder and error callbacks below both pass null, which falls back to the default
         * avatar.
         */
        @Override
        public void loadResult(Object o, int requestId) {
            onAvatarLoaded((Bitmap) o, requestId);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int requestId) {
            onAvatarLoaded(null, requestId);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestId) {
            onAvatarLoaded(null, requestId);
        }

        public void onAvatarLoaded(Bitmap bitmap, int requestId) {
            setAvatar(bitmap);
        }
    }

    /**
     * Row for one attached photo. The image size comes from the display size that resolveFileItem
     * computed, and a tap passes the stored item id and row position to openItem.
     */
    class PhotoItemView extends LinearLayout implements ITarget {
        private ImageView photoView;
        private long itemId;
        private int position;

        public PhotoItemView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.lit_class_notice_detail_photo, this, true);

            photoView = (ImageView) root.findViewById(R.id.iv_content);
            photoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(itemId, position);
                }
            });
        }

        /**
         * Reads the id and display size from fileItem, so getView resolves the item first whenever
         * its fileData is still null; otherwise the display size is not set yet.
         */
        public void bind(FileItem fileItem, int position) {
            this.position = position;
            this.itemId = fileItem.id;

            // Reuses the existing layout params when there are any and only replaces width and
            // height, so other settings from the layout survive.
            LinearLayout.LayoutParams params = (LayoutParams) photoView.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(fileItem.displayWidth, fileItem.displayHeight);
            } else {
                params.width = fileItem.displayWidth;
                params.height = fileItem.displayHeight;
            }
            photoView.setLayoutParams(params);

            photoView.setBackgroundResource(R.drawable.bg_loading_no_border);
        }

        /**
         * A null bitmap shows a solid ColorDrawable, which fills the photo's sized area while
         * loading or after a failure.
         */
        public void setPreview(Bitmap bitmap) {
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            } else {
                photoView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
            }
        }

        @Override
        public void loadResult(Object o, int requestId) {
            onPreviewLoaded((Bitmap) o, requestId);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int requestId) {
            onPreviewLoaded(null, requestId);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestId) {
            onPreviewLoaded(null, requestId);
        }

        public void onPreviewLoaded(Bitmap bitmap, int requestId) {
            setPreview(bitmap);
        }
    }

    /**
     * Row for one attached video preview. A tap calls the playVideo hook with the FileItem and
     * position saved by the last bind, and that hook is empty here.
     */
    class VideoItemView extends LinearLayout implements ITarget {
        private View contentView;

        private View firstTimeZone;
        private TextView firstTimeDes;
        private ImageView ftIcon;
        private ImageView ftIconBg;

        private ImageView secretTip;
        private ImageView actVideo;

        private FileItem fileItem;
        private int position;

        public VideoItemView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.comment_video, this, true);

            contentView = root.findViewById(R.id.content);
            firstTimeZone = root.findViewById(R.id.first_time_zone);
            firstTimeDes = (TextView) root.findViewById(R.id.tv_first_time_des);
            ftIcon = (ImageView) root.findViewById(R.id.ft_icon);
            ftIconBg = (ImageView) root.findViewById(R.id.ft_icon_bg);

            contentView = root.findViewById(R.id.content);
            secretTip = (ImageView) root.findViewById(R.id.secret_tip);
            actVideo = (ImageView) root.findViewById(R.id.act_video);
            actVideo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(fileItem, position);
                }
            });
        }

        /**
         * Type 3 in applyTopMargin falls into the last branch, giving a 5 dp top margin unless the
         * row is at position 0. The secret tip and the first-time zone are always hidden.
         */
        public void bind(FileItem fileItem, int position) {
            this.fileItem = fileItem;
            this.position = position;

            secretTip.setVisibility(GONE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) actVideo.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(fileItem.displayWidth, fileItem.displayHeight);
            } else {
                params.width = fileItem.displayWidth;
                params.height = fileItem.displayHeight;
            }
            actVideo.setLayoutParams(params);

            applyTopMargin(contentView, position, 3);

            actVideo.setBackgroundResource(R.drawable.bg_loading_no_border);
            firstTimeZone.setVisibility(GONE);
        }

        public void setPreview(Bitmap bitmap) {
            if (bitmap != null) {
                actVideo.setImageBitmap(bitmap);
            } else {
                actVideo.setImageDrawable(new ColorDrawable(0xfff0f0f0));
            }
        }

        @Override
        public void loadResult(Object o, int requestId) {
            onPreviewLoaded((Bitmap) o, requestId);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int requestId) {
            onPreviewLoaded(null, requestId);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestId) {
            onPreviewLoaded(null, requestId);
        }

        public void onPreviewLoaded(Bitmap bitmap, int requestId) {
            setPreview(bitmap);
        }
    }

    /**
     * Row holding the audio control. isHomework is copied from the bound item and decides which
     * audio item is played or seeked, and which seek-cache key is used.
     */
    public class ActiAudioView extends LinearLayout{
        private ActivityAudioZone audioZone;
        private View contentView;

        private ImageView secretTip;

        private View firstTimeZone;
        private TextView firstTimeDes;
        private ImageView ftIcon;
        private ImageView ftIconBg;

        private boolean isHomework;

        public ActiAudioView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.comment_audio, this, true);
            audioZone = (ActivityAudioZone) root.findViewById(R.id.audio_zone);
            contentView = root.findViewById(R.id.content);
            secretTip = (ImageView) root.findViewById(R.id.secret_tip);

            firstTimeZone = root.findViewById(R.id.first_time_zone);
            firstTimeDes = (TextView) root.findViewById(R.id.tv_first_time_des);
            ftIcon = (ImageView) root.findViewById(R.id.ft_icon);
            ftIconBg = (ImageView) root.findViewById(R.id.ft_icon_bg);

            contentView = root.findViewById(R.id.content);
            audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
                @Override
                public void onClick() {
                    playAudio(false, 0, isHomework);
                }

                @Override
                public void onSeekTo(int position) {
                    ActiAudioItem item = findAudioItem(isHomework);
                    File file = null;
                    if (item != null && !TextUtils.isEmpty(item.filename)) {
                        file = new File(item.filename);
                    }
                    if ((file != null && file.exists()) ||
                            NetWorkUtils.networkIsAvailable(LitClassActDetailBaseActivity.this)) {
                        if (mAudioPlayer != null) {
                            if (isHomework) {
                                mAudioPlayer.updateSeekCache(position, KEY_HOMEWORK_DETAIL_AUDIO_PROGRESS);
                            } else {
                                mAudioPlayer.updateSeekCache(position, mActId);
                            }
                            AudioHolder holder = (AudioHolder) mAudioPlayer.getTag();
                            if (holder != null && holder.isHomework == isHomework) {
                                mAudioPlayer.seekTo(position);
                            }

                            updateAudioProgressRatio(position, isHomework);
                        }
                    } else {
                        audioZone.setProgressBar(0);
                    }

                }
            });
        }

        /**
         * Type 2 gives a 17 dp top margin for any position except 0, and position 0 uses the
         * acti_comment_content_padding_top dimension.
         */
        public void setInfo(ActiAudioItem activityItemData, int position) {
            secretTip.setVisibility(GONE);
            applyTopMargin(contentView, position, 2);
            bindItem(activityItemData);
            firstTimeZone.setVisibility(GONE);
        }

        public void setAudioProgress(int progress) {
            audioZone.setProgressBar(progress);
        }

        public ActivityAudioZone getAudioPlayerView() {
            return audioZone;
        }

        /**
         * progress is a percentage from 0 to 100, so the time shown is that share of the duration.
         * For example, a duration of 200 at progress 25 shows 50. A null item leaves the row and
         * its isHomework flag unchanged.
         */
        private void bindItem(ActiAudioItem item) {
            if (item != null) {
                audioZone.setProgressBar(item.progress);
                audioZone.setDuration(item.duration);
                audioZone.setDurationTv(item.duration * item.progress / 100);

                isHomework = item.isHomework;
            }
        }
    }

    /**
     * Adapter over the inherited mItems list. It creates a row view by item type only when no
     * convertView is offered, and then rebinds it for every item.
     */
    public class LitActDetailAdapter extends BaseAdapter {

        private Context context;

        public LitActDetailAdapter(Context context) {
            this.context = context;
        }

        /**
         * A null mItems counts as an empty list. getItem likewise returns null for a null list or
         * an index out of range.
         */
        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        /**
         * The position doubles as the id, so ids are not stable when rows are inserted or removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Thirteen types, covering the constants 0 to 12.
         */
        @Override
        public int getViewTypeCount() {
            return 10 + 3;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        /**
         * The list offers a convertView only from the same view type, which is why the casts in
         * the binding section below can assume the matching row class.
         */
        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View view = null;
            BaseItem item = (BaseItem)getItem(position);
            if (item == null) {
                return null;
            }

            if(convertView == null){
                if (item.itemType == TYPE_DES) {
                    view = new DetailHeadView(context);
                } else if (item.itemType == TYPE_ACTI_AUDIO) {
                    view = new ActiAudioView(context);
                } else if (item.itemType == TYPE_PHOTO) {
                    view = new PhotoItemView(context);
                } else if (item.itemType == TYPE_VIDEO) {
                    view = new VideoItemView(context);
                } else if (item.itemType == TYPE_RECEIVE_HEAD) {
                    view = new TabHeaderView(context);
                } else if (item.itemType == TYPE_RECEIVED) {
                    view = new LitClassNoticeReceItemView(context);
                } else if (item.itemType == TYPE_UNRECEIVED) {
                    view = new LitClassNoticeUnReceItemView(context);
                } else if (item.itemType == TYPE_RECEIVED_EMPTY
                        || item.itemType == TYPE_UNRECEIVED_EMPTY) {
                    view = new ReceivedEmptyView(context);
                } else if (item.itemType == TYPE_REMARK_INFO) {
                    view = new RemarkInfoView(context);
                } else if (item.itemType == TYPE_SUBMIT_TITLE) {
                    view = LayoutInflater.from(LitClassActDetailBaseActivity.this).inflate(R.layout.lit_class_homework_title, parent, false);
                } else if (item.itemType == TYPE_NOT_NEED_SUBMIT) {
                    view = LayoutInflater.from(LitClassActDetailBaseActivity.this).inflate(R.layout.lit_class_homework_bottom, parent, false);
                } else if (item.itemType == TYPE_DEVIDER) {
                    view = new ImageView(context);
                    AbsListView.LayoutParams lp = new  AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.lit_class_notice_detail_divider));
                    view.setLayoutParams(lp);
                    ImageView divider = (ImageView) view;
                    divider.setImageDrawable(new ColorDrawable(0xffffffff));
                    divider.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }else{
                view = convertView;
            }

            // The avatar's display size is set before loading so the loader fetches an
            // avatar-sized image. setAvatar(null) first clears any bitmap left from a recycled row
            // until the new one arrives.
            if(item.itemType == TYPE_DES){
                NoticeDesItem desItem = (NoticeDesItem) item;
                DetailHeadView headView = (DetailHeadView) view;
                headView.bindHead(desItem);
                if (desItem.avatarItem != null) {
                    desItem.avatarItem.displayWidth = mAvatarWidth;
                    desItem.avatarItem.displayHeight = mAvatarHeight;
                }
                headView.setAvatar(null);
                BTImageLoader.loadImage(LitClassActDetailBaseActivity.this, desItem.avatarItem, headView);
            }else if (item.itemType == TYPE_ACTI_AUDIO){
                ActiAudioItem audioItem = (ActiAudioItem)item;
                if(view instanceof ActiAudioView) {
                    ActiAudioView itemView = (ActiAudioView) view;
                    itemView.setInfo(audioItem, position);
                    ActivityAudioZone zone = itemView.getAudioPlayerView();
                    if (zone != null) {
                        AudioHolder holder = (AudioHolder) mAudioPlayer.getTag();
                        if (holder == null || holder.playFromList || holder.isHomework != audioItem.isHomework) {
                            zone.stateChanged(0);
                        } else {
                            zone.stateChanged(mAudioPlayer.getPlayState());
                            if (mAudioPlayer.getPlayState() == 2) {
                                zone.setPosition(0);
                            }
                        }
                    }
                }
            }else if(item.itemType == TYPE_PHOTO){
                BTVideoItem photoItem = (BTVideoItem)item;
                if(view instanceof PhotoItemView) {
                    PhotoItemView itemView = (PhotoItemView) view;
                    FileItem fileItem = null;
                    if (photoItem.fileItemList != null && !photoItem.fileItemList.isEmpty()) {
                        fileItem = photoItem.fileItemList.get(0);
                    }
                    if (fileItem != null && fileItem.fileData == null) {
                        resolveFileItem(fileItem, photoItem.first);
                    }
                    itemView.bind(fileItem, position);
                    itemView.setPreview(null);
                    BTImageLoader.loadImage(LitClassActDetailBaseActivity.this, fileItem, itemView);
                }
            }else if(item.itemType == TYPE_VIDEO){
                BTVideoItem videoItem = (BTVideoItem)item;
                if(view instanceof VideoItemView) {
                    VideoItemView itemView = (VideoItemView) view;
                    FileItem fileItem = null;
                    if (videoItem.fileItemList != null && !videoItem.fileItemList.isEmpty()) {
                        fileItem = videoItem.fileItemList.get(0);
                    }
                    if (fileItem != null && fileItem.fileData == null) {
                        resolveFileItem(fileItem, true);
                    }
                    itemView.bind(fileItem, position);
                    if (fileItem != null) {
                        fileItem.isVideo = true;
                    }
                    itemView.setPreview(null);
                    BTImageLoader.loadImage(LitClassActDetailBaseActivity.this, fileItem, itemView);
                }
            } else if (item.itemType == TYPE_RECEIVE_HEAD) {
                ReceivedHeadItem headItem = (ReceivedHeadItem) item;
                TabHeaderView headView = (TabHeaderView) view;
                headView.refreshTabText(headItem.subType);
            } else if (item.itemType == TYPE_RECEIVED) {
                NoticeReceivedItem receivedItem = (NoticeReceivedItem) item;
                LitClassNoticeReceItemView receView = (LitClassNoticeReceItemView) view;
                receView.setInfo(receivedItem);
                receView.setRemarkListener(LitClassActDetailBaseActivity.this);
                receView.setAvatar(null);
                BTImageLoader.loadImage(LitClassActDetailBaseActivity.this, receivedItem.avatarItem, receView);
            } else if (item.itemType == TYPE_UNRECEIVED) {
                NoticeUnreceivedItem unreceivedItem = (NoticeUnreceivedItem) item;
                LitClassNoticeUnReceItemView receView = (LitClassNoticeUnReceItemView) view;
                receView.setInfo(unreceivedItem);
                receView.setRemindListener(LitClassActDetailBaseActivity.this);
                receView.setAvatar(null);
                BTImageLoader.loadImage(LitClassActDetailBaseActivity.this, unreceivedItem.avatarItem, receView);
            } else if (item.itemType == TYPE_RECEIVED_EMPTY || item.itemType == TYPE_UNRECEIVED_EMPTY) {
                ReceivedEmptyItem emptyItem = (ReceivedEmptyItem) item;
                ReceivedEmptyView receView = (ReceivedEmptyView) view;
                receView.setInfo(mCurTab == TAB_RECEIVED, emptyItem.subType);
            } else if (item.itemType == TYPE_REMARK_INFO) {
                RemarkInfoItem info = (RemarkInfoItem) item;
                RemarkInfoView remarkInfoView = (RemarkInfoView) view;
                remarkInfoView.setInfo(info);
                if (info.avatarItem != null) {
                    info.avatarItem.displayWidth = mAvatarWidth;
                    info.avatarItem.displayHeight = mAvatarHeight;
                }
                remarkInfoView.setAvatar(null);
                BTImageLoader.loadImage(LitClassActDetailBaseActivity.this, info.avatarItem, remarkInfoView);
            }
            return view;
        }
    }

    /**
     * List item for the attached audio. filename is the local path and url the remote one,
     * duration is used with progress, and progress is the percentage kept across rebinds.
     */
    public static class ActiAudioItem extends BaseItem{
        public ActiAudioItem(){
            super(TYPE_ACTI_AUDIO);
        }
        public int duration;
        public String filename;
        FileItem fileItem;
        int progress;
        public boolean isHomework;
        public String url;

        /**
         * Copies this item's type and key onto the FileItem, keeps it as the current fileItem and
         * appends it to fileItemList, creating the list on first use. A null argument is ignored.
         */
        public void update(FileItem fileItem) {
            if(fileItem != null) {
                fileItem.itemType = itemType;
                fileItem.key = key;
                this.fileItem = fileItem;
                if(fileItemList == null) {
                    fileItemList = new ArrayList<FileItem>();
                }
                fileItemList.add(fileItem);
            }
        }
    }

    /**
     * Moves the music stream one step up or down and shows the system volume UI with a sound.
     * onKeyUp calls it for the volume keys.
     */
    public void updateVolume(boolean increase) {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (increase) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Pauses stop the audio with reset false, while onStop and onDestroy pass true.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
        stopAudio(false);
    }

    /**
     * Resumes the helper and restarts file loading, unless the inherited mIsScroll flag says the
     * list is scrolling.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onResume();
        }
        mPause = false;
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAudio(true);
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Any result other than RESULT_OK is ignored, even for the comment helper. Request code 40 is
     * the one openActivityLargeView uses, and an "act_delete" flag set to true in its result
     * closes this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            return;
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 40) {
            if (data != null) {
                boolean del = data.getBooleanExtra("act_delete", false);
                if(del) {
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * File loading stops before super.onDestroy. The audio stops, the lists and helper are
     * released, and the share handler registered for this activity is freed.
     */
    @Override
    public void onDestroy() {
        stopFileLoad();
        super.onDestroy();
        stopAudio(true);
        if (mReceivedItemList != null) {
            mReceivedItemList.clear();
            mReceivedItemList = null;
        }
        if (mUnReceivedItemList != null) {
            mUnReceivedItemList.clear();
            mUnReceivedItemList = null;
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onDestroy();
            mAddCommentHelper = null;
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
        BTEngine.singleton().getAgencySNS().releaseWbShareHandler(this);
    }

    /**
     * Parses gsonData into local or remote file data depending on fileItem.local. If parsing gives
     * null the method returns early and leaves the display size, cached path and URL unset.
     * Otherwise it computes the display size from the screen width and the minimum padding, and
     * for remote data it picks a fit-in URL and cache path. An array holding "larger" in slot 2
     * and a non-null slot 4 also marks an existing larger file in slot 4, with its size in slot 5.
     */
    private void resolveFileItem(FileItem fileItem, boolean addHelper) {
        if (fileItem.local) {
            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
        } else {
            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
        }
        if (fileItem.fileData == null) {
            return;
        }


        FileData fileData;
        int height = 0;
        int width = 0;
        int[] displaySize = null;
        int minWidth;
        String filePath = null;
        String url = null;
        String existedFileType = null;
        String existedFilePath = null;
        int fileSize = 0;
        if (fileItem.local) {
            if (fileItem.fileData instanceof LocalFileData) {
                LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                if (localFileData.getHeight() != null) {
                    height = localFileData.getHeight();
                }
                if (localFileData.getWidth() != null) {
                    width = localFileData.getWidth();
                }
                minWidth = getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding);
                displaySize = Common.getImageDisplaySize(mScreenWidth, minWidth, minWidth, width, height);
                fileItem.displayWidth = displaySize[0];
                fileItem.displayHeight = displaySize[1];
                filePath = localFileData.getExistFilePath();
            }
        } else {
            if (fileItem.fileData instanceof FileData) {
                fileData = (FileData) fileItem.fileData;
                if (fileData.getHeight() != null) {
                    height = fileData.getHeight();
                }
                if (fileData.getWidth() != null) {
                    width = fileData.getWidth();
                }
                minWidth = getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding);
                displaySize = Common.getImageDisplaySize(mScreenWidth, minWidth, minWidth, width, height);
                fileItem.displayWidth = displaySize[0];
                fileItem.displayHeight = displaySize[1];
                String[] imageUrl = ImageUrlUtil.getFitinImageUrl(
                        fileData, fileItem.displayWidth, fileItem.displayHeight, true);
                if (imageUrl != null) {
                    url = imageUrl[0];
                    filePath = imageUrl[1];
                    if ("larger".equals(imageUrl[2]) && imageUrl[4] != null) {
                        existedFileType = imageUrl[2];
                        existedFilePath = imageUrl[4];
                        fileSize = Integer.parseInt(imageUrl[5]);
                    }
                }
            }
        }

        // Tall images are capped. When the width is below the height and getRadio of the size
        // exceeds 2.5, the height is cut to the width, so for example a display width of 300 gives
        // a 300 by 300 box.
        if (fileItem.displayWidth < fileItem.displayHeight) {
            float ratio = BTBitmapUtils.getRadio(displaySize);
            if (ratio > 2.5f) {
                fileItem.displayHeight = fileItem.displayWidth;
            }
        }

        fileItem.cachedFile = filePath;
        fileItem.url = url;
        fileItem.fileSize = fileSize;
        fileItem.existedFile = existedFilePath;
        fileItem.existedFileType = existedFileType;

        // With addHelper set, the image's path and URL are passed to the comment helper through
        // its three update calls.
        if(addHelper && mAddCommentHelper != null) {
            mAddCommentHelper.updateImagePath(filePath);
            mAddCommentHelper.updateImageUrl(url);
            mAddCommentHelper.updateImImageUrl(url);
        }
    }

    /**
     * Returns the first audio item whose homework flag matches, or null when mItems is null or has
     * no such item.
     */
    private ActiAudioItem findAudioItem(boolean isHomework) {
        if (mItems == null) {
            return null;
        }

        ActiAudioItem item = null;
        for(int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == TYPE_ACTI_AUDIO) {
                ActiAudioItem audioItem = (ActiAudioItem) baseItem;
                if (isHomework && audioItem.isHomework) {
                    item = audioItem;
                    break;
                } else if (!isHomework && !audioItem.isHomework) {
                    item = audioItem;
                    break;
                }
            }
        }

        return item;
    }
    /**
     * When the player's holder matches the same source, item id and homework flag, the call only
     * pauses a playing track or resumes a paused one. Any other holder is stopped with reset
     * first. A new track starts only when a matching audio item with a non-null filename exists,
     * and a fresh AudioHolder becomes the player's tag so later callbacks can find the row.
     */
    private void playAudio(boolean playFromList, long itemId, boolean isHomeWork) {
        AudioHolder holder = (AudioHolder) mAudioPlayer.getTag();
        if (holder != null) {
            if (holder.playFromList == playFromList &&
                    holder.itemId == itemId &&
                    holder.isHomework == isHomeWork) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pausePlay();
                    return;
                } else if (mAudioPlayer.isPaused()) {
                    mAudioPlayer.startFromPaused();
                    return;
                }
            }
            stopAudio(true);
        }
        String path = null;
        String url = null;
        ActiAudioItem item = findAudioItem(isHomeWork);
        if (item != null) {
            path = item.filename;
            url = item.url;
        }

        if(path == null) {
            return;
        }
        holder = new AudioHolder();
        holder.itemId = itemId;
        holder.actId = mActId;
        holder.playFromList = playFromList;
        holder.isHomework = isHomeWork;
        mAudioPlayer.startPlay(path, url, holder);
    }

    private void stopAudio(boolean reset) {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay(reset);
        }
    }

    /**
     * Tag kept on the AudioPlayer. position is updated in onPosition and set to 0 when a user
     * action reports state 0.
     */
    public static class AudioHolder {
        boolean playFromList;
        public long actId;
        long itemId;
        int position;
        public boolean isHomework;
    }

    /**
     * Maps the audio item's index in mItems to a visible child. The child index is the list index
     * plus the header count minus the first visible position. For example, with 1 header, first
     * visible position 3 and list index 4, the child is at 2. It returns null when no matching
     * item exists or the row is off screen.
     */
    private View findAudioView(AudioHolder holder) {
        if (mItems == null) {
            return null;
        }
        int listIndex = -1;
        int adapterIndex = 0;
        for(int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem.itemType == TYPE_ACTI_AUDIO
                    && ((ActiAudioItem) baseItem).isHomework == holder.isHomework) {
                listIndex = i;
                break;
            }
        }
        if (listIndex == -1) {
            return null;
        }
        int headCount = mListView.getHeaderViewsCount();
        adapterIndex = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        if (listIndex < adapterIndex - headCount || listIndex >= adapterIndex - headCount + count) {
            return null;
        }
        listIndex = listIndex + headCount - adapterIndex;
        View itemView = mListView.getChildAt(listIndex);
        return ((ActiAudioView)itemView).getAudioPlayerView();
    }

    /**
     * Does nothing while the audio row is off screen. Otherwise it forwards the state to whichever
     * of the two audio view classes the row holds.
     */
    private void updateAudioState(AudioHolder holder, int state) {
        View child = findAudioView(holder);
        if (child == null) {
            return;
        }
        if (child instanceof AudioPlayerView) {
            AudioPlayerView audioPlayerView = (AudioPlayerView) child;
            audioPlayerView.stateChanged(state);
        } else if (child instanceof ActivityAudioZone) {
            ActivityAudioZone activityAudioZone = (ActivityAudioZone) child;
            activityAudioZone.stateChanged(state);
        }
    }

    /**
     * Only user-caused changes reach the row. A state of 0 also resets the holder position and the
     * item's progress to 0, so a rebind shows the track from the start.
     */
    @Override
    public void onStateChanged(int state, boolean fromUser) {
        AudioHolder holder = (AudioHolder) mAudioPlayer.getTag();
        if (holder == null) {
            return;
        }

        if (fromUser) {
            updateAudioState(holder, state);
            if (state == 0) {
                holder.position = 0;
                updateAudioProgress(0, holder.isHomework);
            }
        }
    }

    /**
     * Does nothing while the row is off screen. Otherwise it records the position, caches it under
     * the audio's key for an ActivityAudioZone, and turns it into a percentage. For example,
     * position 15000 of duration 60000 gives 25. A result of 0 is not written.
     */
    @Override
    public void onPosition(int position) {
        AudioHolder holder = (AudioHolder) mAudioPlayer.getTag();
        if (holder == null) {
            return;
        }
        long duration = 0;
        View child = findAudioView(holder);
        if (child == null) {
            return;
        }
        holder.position = position;
        if (child instanceof AudioPlayerView) {
            AudioPlayerView audioPlayerView = (AudioPlayerView) child;
            if (position > 0) {
                audioPlayerView.setPosition(position);
            }
            duration = audioPlayerView.getDuration();
        } else if (child instanceof ActivityAudioZone) {
            ActivityAudioZone activityAudioZone = (ActivityAudioZone) child;
            duration = activityAudioZone.getDuration();
            if (position > 0) {
                if (mAudioPlayer != null) {
                    if (holder.isHomework) {
                        mAudioPlayer.updateSeekCache(position, KEY_HOMEWORK_DETAIL_AUDIO_PROGRESS);
                    } else {
                        mAudioPlayer.updateSeekCache(position, mActId);
                    }
                }
            }
        }
        if (duration > 0) {
            int progress = (int) (position * 100 / duration);
            if (progress > 0) {
                updateAudioProgress(progress, holder.isHomework);
            }
        }
    }

    /**
     * Values above 100 are clamped. The percentage is stored on the item first, so a row bound
     * later shows it. The visible row is then updated when it is on screen, because getChildAt
     * returns null for an index outside the children.
     */
    private void updateAudioProgress(int progress, boolean isHomework) {
        if (mItems == null || mListView == null) {
            return;
        }
        if (progress > 100) {
            progress = 100;
        }
        int itemIndex = 0;
        ActiAudioItem item = null;
        for(int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == TYPE_ACTI_AUDIO
                    && ((ActiAudioItem) baseItem).isHomework == isHomework) {
                itemIndex = i;
                item = (ActiAudioItem) baseItem;
                item.progress = progress;
                break;
            }
        }
        if (item == null) {
            return;
        }
        int headCount = mListView.getHeaderViewsCount();
        int adapterIndex = mListView.getFirstVisiblePosition();
        itemIndex = itemIndex + headCount - adapterIndex;
        View child = mListView.getChildAt(itemIndex);
        if (child != null && child instanceof ActiAudioView) {
            try {
                ActiAudioView audioView = (ActiAudioView) child;
                audioView.setAudioProgress(progress);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Player errors are shown as a message on this screen.
     */
    @Override
    public void onError(int error) {
        CommonUI.showError(this, error);
    }

    protected void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty here. openItem calls it on work-detail screens for rows that are not activity media.
     */
    protected void toWorkLargeView(long itemId) {

    }

    /**
     * Does nothing when opened from the album. Cached file names are collected from mLitActItem,
     * with an empty string for items that have none. The data and ids come from the activity
     * stored in the class manager: only filtered items whose type is 0 are taken, and a null type
     * counts as 0. position becomes the index of the item whose id equals the one tapped, and
     * stays 0 when none matches.
     */
    private void openActivityLargeView(long activityItemId) {
        if (mFromAlbum) {
            return;
        }
        List<FileItem> fileItemList = mLitActItem.fileItemList;
        ArrayList<String> filenameList = null;
        if (fileItemList != null) {
            for (int i = 0; i < fileItemList.size(); i ++) {
                FileItem fileItem = fileItemList.get(i);
                String filename = "";
                if (fileItem != null && !TextUtils.isEmpty(fileItem.cachedFile)) {
                    filename = fileItem.cachedFile;
                }

                if (filenameList == null) {
                    filenameList = new ArrayList<>();
                }
                filenameList.add(filename);
            }
        }
        Intent intent = new Intent(this, ShareLargeViewActivity.class);

        ArrayList<String> gsonList = new ArrayList<>();
        int position = 0;
        long itemId = -100;
        Activity act = BTEngine.singleton().getLitClassMgr().findActivity(mCid, mActId);

        ArrayList<Long> itemIdList = new ArrayList<Long>();
        boolean allowDel = false;
        boolean allowFavor = false;
        if (act != null) {
            allowDel = BTActivityUtils.isAllowActivityDelInLargeView(act);
            allowFavor = isAllowActivityFavor(act);
            List<ActivityItem> actItemList = act.getItemList();
            actItemList = Utils.filterLitItem(actItemList);
            if (actItemList != null && !actItemList.isEmpty()) {
                for (int i = 0; i < actItemList.size(); i ++) {
                    ActivityItem item = actItemList.get(i);
                    if (item != null && (item.getType() != null ? item.getType() : 0) == 0) {
                        // items without an id get descending placeholder ids
                        long curItemId;
                        if(item.getItemid() != null){
                            curItemId = item.getItemid();
                        }else{
                            // For example, the first item without an id gets -100 and the next one
                            // gets -101.
                            curItemId = itemId;
                            itemId --;
                        }
                        if (curItemId == activityItemId) {
                            position = gsonList.size();
                        }
                        gsonList.add(item.getData());
                        itemIdList.add(curItemId);
                    }
                }

            }
        }
        intent.putExtra("gson_list", gsonList);
        intent.putExtra("item_id_list", itemIdList);
        intent.putExtra("position", position);
        intent.putExtra("allow_delete", allowDel);
        intent.putExtra("allow_favor", allowFavor);
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_lit_class", true);
        intent.putExtra("actId", mActId);
        intent.putExtra("itemId", activityItemId);
        intent.putExtra("frommsg", mFromMsg);
        if (filenameList != null) {
            intent.putStringArrayListExtra("filename", filenameList);
        }
        // Request code 40 is the one onActivityResult checks for a deletion made in the large
        // view.
        startActivityForResult(intent, 40);
        addLog("View_Image", mLogTrackInfo, null);
    }

    /**
     * On a work-detail screen only activity media opens the activity large view, and everything
     * else goes to toWorkLargeView. Other screens always open the activity large view.
     */
    private void openItem(long itemId, int position) {
        if (isWorkDetail()) {
            if (isActivityPosition(position)) {
                openActivityLargeView(itemId);
            } else {
                toWorkLargeView(itemId);
            }
        } else {
            openActivityLargeView(itemId);
        }
    }

    /**
     * Turns a seek position into the item's stored percentage using the visible zone's duration.
     * For example, 30000 of 120000 gives 25. Nothing is stored when the row is off screen or the
     * duration is 0.
     */
    private void updateAudioProgressRatio(int progress, boolean isHomework) {
        if (mItems == null) {
            return;
        }
        int index = -1;
        ActiAudioItem item = null;
        for(int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem.itemType == TYPE_ACTI_AUDIO) {
                item = (ActiAudioItem) baseItem;
                if (item.isHomework == isHomework) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            return;
        }

        int headCount = mListView.getHeaderViewsCount();
        int adapterIndex = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        View child = null;
        if (index >= adapterIndex - headCount && index < adapterIndex - headCount + count) {
            child = mListView.getChildAt(index + headCount - adapterIndex);
            ActivityAudioZone activityAudioZone = ((ActiAudioView)child).getAudioPlayerView();
            child = activityAudioZone;
        }
        if (child != null && ((ActivityAudioZone)child).getDuration() > 0 && item != null) {
            ActivityAudioZone activityAudioZone = (ActivityAudioZone) child;
            item.progress = progress * 100 / activityAudioZone.getDuration();
        }
    }

    /**
     * The first row at position 0 always takes the acti_comment_content_padding_top dimension.
     * Other rows get a fixed dp margin converted with the display density, so 17 dp at density 2
     * becomes 34 px. A view with no layout params gets MATCH_PARENT by WRAP_CONTENT.
     */
    private void applyTopMargin(View child, int position, int itemType) {
        if (child == null) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        // 0: text, 2: audio, others: video
        if (itemType == 0) {
            lp.topMargin = position == 0 ? getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding_top) : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.5f, getResources().getDisplayMetrics());
        } else if (itemType == 2) {
            lp.topMargin = position == 0 ? getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding_top) : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17f, getResources().getDisplayMetrics());
        } else {
            lp.topMargin = position == 0 ? getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding_top) : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());
        }
        child.setLayoutParams(lp);
    }
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // msg.obj is cast to Long before the player check. An arg1 of 1 clears the homework
        // audio's cached position. Any other arg1 clears the activity audio's cached position, but
        // only when the id matches this screen's activity.
        registerMessageReceiver("key_audio_play_progress", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                Object obj = msg.obj;
                int acton = msg.arg1;
                long actId = (Long) obj;
                if (mAudioPlayer == null) {
                    return;
                }
                // arg1 == 1: homework audio seek
                if (acton == 1) {
                    mAudioPlayer.updateSeekCache(0, KEY_HOMEWORK_DETAIL_AUDIO_PROGRESS);
                } else if (actId == mActId) {
                    mAudioPlayer.updateSeekCache(0, mActId);
                }
            }
        });
        // The loading state is cleared first. On success the activity, its log track info and the
        // class name title are stored, and then onActivityInfoGetted runs. Error 22005 shows the
        // invalid-activity empty view. Other errors show a message unless the screen is paused,
        // and fall back to the empty view only when no items are loaded.
        registerMessageReceiver("/litclass/shared/acti/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        setState(0, false, false, false);
                        if (BaseActivity.isMessageOK(message)) {
                            ActivitySharedRes res = (ActivitySharedRes) message.obj;
                            if (res != null) {
                                mLitActivity = res.getActivity();
                                if (mLitActivity != null) {
                                    mLogTrackInfo = mLitActivity.getLogTrackInfo();
                                }
                                if (!TextUtils.isEmpty(res.getClassName())) {
                                    if (mTitleBar != null) {
                                        mTitleBar.setTitle(res.getClassName());
                                    }
                                }
                                onActivityInfoGetted();
                            }
                        } else {
                            if (message.arg1 == 22005) {
                                setEmptyVisible(true, false, getResources().getString(R.string.err_activity_invalid_actid));
                            } else {
                                if (!mPause) {
                                    if (!TextUtils.isEmpty(getErrorInfo(message))) {
                                        CommonUI.showError(LitClassActDetailBaseActivity.this, getErrorInfo(message));
                                    } else {
                                        CommonUI.showError(LitClassActDetailBaseActivity.this, message.arg1);
                                    }
                                }
                                if (mItems == null || mItems.isEmpty()) {
                                    setEmptyVisible(true, true, null);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Empty hook run after the shared activity has been stored in mLitActivity.
     */
    protected void onActivityInfoGetted() {

    }

    /**
     * Sends the event under this screen's page name together with the given track info and key
     * values.
     */
    protected void addLog(String key, String trackInfo, HashMap<String, String> kv) {
        AliAnalytics.logLitClassV3(getPageName(), key, trackInfo, kv);
    }

    /**
     * Empty hook run on a tab switch, after mCurTab has changed and before the list is redrawn.
     */
    protected void updateTabItem() {

    }

    /**
     * True only for an in-range BTVideoItem whose isActivity flag is set. Any other row, or a bad
     * position, gives false.
     */
    protected boolean isActivityPosition(int position) {
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return false;
        }
        BaseItem item = mItems.get(position);
        if (item instanceof BTVideoItem) {
            return ((BTVideoItem) item).isActivity;
        }
        return false;
    }

    protected void playVideo(FileItem videoItem, int position) {

    }

    @Override
    public void onRemark(long itemId) {

    }

    protected void updateBottomView() {

    }

    @Override
    public void onRemind(long aid, final long reminderId, final long userId, final boolean isRemind) {

    }

    /**
     * A press on the comment box hides the expression panel and shows the keyboard. Down, up and
     * move events on the guide view are consumed, and everything else passes through by returning
     * false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.comment) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setExpressionVisible(false);
                    mAddCommentHelper.showSoftKeyBoard();
                }
            }
            //consume touch events on the guide view
            if (v.getId() == R.id.guide) {
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.guide) {
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (v.getId() == R.id.guide) {
                return true;
            }
        }
        return false;
    }

    /**
     * The comment helper gets first chance at the key. Back acts only when its key-down reached
     * this activity and then closes the screen unless checkExpression returns true. Volume keys
     * step the music stream, and the method returns false in those cases too.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mAddCommentHelper != null && mAddCommentHelper.onKeyUp(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backKeyPressed) {
                return false;
            }
            backKeyPressed = false;
            if (mAddCommentHelper == null || !mAddCommentHelper.checkExpression()) {
                back();
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            updateVolume(false);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            updateVolume(true);
        }
        return false;
    }

    /**
     * Set by onKeyDown and cleared by onKeyUp, so a back release acts only after a press seen by
     * this activity.
     */
    private boolean backKeyPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A result with the activity id and the removal flag is set only when data changed or the
     * screen was opened from a message, and both branches send the same extras. The activity
     * always finishes.
     */
    protected void back() {
        if (mDataChanged) {
            Intent data = new Intent();
            data.putExtra("actId", mActId);
            data.putExtra("activity_remove", isDelete);
            setResult(RESULT_OK, data);
        } else if (mFromMsg) {
            Intent data = new Intent();
            data.putExtra("actId", mActId);
            data.putExtra("activity_remove", isDelete);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Walks mItems backwards so that removing an entry does not shift the items still to be
     * checked. The tab header and all received, unreceived and empty rows are removed, and every
     * other row stays.
     */
    protected void removeAllReceiveItem() {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == TYPE_RECEIVED
                            || item.itemType == TYPE_RECEIVED_EMPTY || item.itemType == TYPE_UNRECEIVED
                            || item.itemType == TYPE_UNRECEIVED_EMPTY || item.itemType == TYPE_RECEIVE_HEAD) {
                        mItems.remove(item);
                    }
                }
            }
        }
    }

    /**
     * True as soon as one unreceived entry has remindStatus 1. A null or empty list gives false.
     */
    protected boolean hasUnRemind() {
        if (mUnReceivedItemList == null || mUnReceivedItemList.isEmpty()) {
            return false;
        }
        for (NoticeUnreceivedItem item : mUnReceivedItemList) {
            if (item != null && item.remindStatus == 1) {
                return true;
            }
        }
        return false;
    }
}
