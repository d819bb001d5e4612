/*
 * Shows one community user's profile: a header with avatar, name, level or baby age and location,
 * a follow button and counters, above a list of that user's posts. onCreate asks CommunityMgr for
 * the user info, and the matching message receiver fills the header through updateUserInfo and
 * hands the first page of posts to updatePostList. Later pages come from requestUserPost through
 * loadMorePosts. The fields postNum, collectNum, followNum and fansNum hold the counters, which
 * callbacks and activity results adjust; postNum is also written into the type-4 title item in
 * mItems. Local posts that are still uploading or have failed are inserted right after that title
 * item and swapped for the server post once it is confirmed. Tapping the avatar opens a
 * full-screen overlay that loads a larger image and offers to save it.
 */
package com.dw.btime.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.commons.cell.MItemData;
import com.bravero.webser.community.api.ItemDataList;
import com.bravero.webser.community.api.ItemDataListRes;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.User;
import com.bravero.webser.community.api.UserRes;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.PersonInfo;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityTitleItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.LargeView;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * InflateParams is suppressed because the head view is inflated with a null parent before being
 * added as a list header. The activity listens to both avatar overlay animations, but only the end
 * of the out animation does anything: it stops the large view.
 */
@SuppressLint("InflateParams")
public class CommunityOwnTopicActivity extends CommunityDetailBaseActivity implements Animation.AnimationListener{
    /**
     * Header avatar, showing either a circle-cropped bitmap or a gender-based default drawable.
     */
    private ImageView avatarView;
    /**
     * Holds the local cache path of the large avatar being downloaded, not a remote URL.
     * largeAvatarTarget passes it to onAvatarLoaded, which shows that file from disk.
     */
    private String avatarUrl;
    // 1: loading, 2: loaded, 3: failed
    private int avatarLoadState;
    /**
     * Full-screen overlay for the large avatar. While it is VISIBLE, the back key closes it
     * instead of finishing the activity.
     */
    private View largeAvatarLayout;
    private LargeView largeView;
    private Animation inAnim;
    private Animation outAnim;
    private ProgressBar downloadProgress;
    private MonitorTextView nameView;
    private TextView birthView;
    private TextView followBtn;
    /**
     * Mirrors the follow button: 0 shows the follow label with an icon, 1 the followed label, and
     * 2 the mutual label. A click sends a follow request only when the value is 0; otherwise it
     * asks to unfollow.
     */
    private int relation = 0;
    private TextView collectNumView;
    private TextView followNumView;
    private TextView fansNumView;
    private TitleBar titleBar;
    private TextView failedTipView;
    /**
     * Read from dimension resources in onCreate before any avatar load. Used both for the fit-in
     * URL of the small avatar and as the size passed to every download.
     */
    private int avatarWidth, avatarHeight;
    /**
     * Gender from the cached user. setDefaultAvatar uses it when the small avatar cannot be shown.
     */
    private String gender;
    /**
     * Set only when the user-info reply carries the flag; a value of 1 adds the chat entry to the
     * more menu for other users.
     */
    private boolean canChat;
    /**
     * Counters shown in the header and title. Every decrement path floors them at 0, and the
     * setters ignore negative values.
     */
    private int postNum, collectNum, followNum, fansNum;
    private String localAvatarPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid = getIntent().getLongExtra("uid", 0);
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.community_fresh_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.community_fresh_avatar_height);
        setContentView(R.layout.community_own_list);
        initViews();
        setState(1, false, true, true);
        BTEngine.singleton().getCommunityMgr().requestUserInfo(mUid, true);
    }

    /**
     * error is false when the user is simply absent from the cache, and true when the info request
     * failed with nothing on screen.
     */
    protected void setEmptyVisible(boolean show, boolean error) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, this, show, error, null, null);
    }

    /**
     * Changes visibility only when it differs from the wanted state, so repeated calls with the
     * same flag do nothing.
     */
    private void setDownloadProgressVisible(boolean show) {
        if(downloadProgress != null) {
            if(show) {
                if(downloadProgress.getVisibility() == View.GONE || downloadProgress.getVisibility() == View.INVISIBLE) {
                    downloadProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if(downloadProgress.getVisibility() == View.VISIBLE) {
                    downloadProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clicking the overlay or the image inside it hides the overlay, and a long press on the image
     * opens the save dialog. The other LargeView callbacks are left empty. Both slide animations
     * report to this activity's AnimationListener methods.
     */
    private void initAvatarViews() {
        largeAvatarLayout = findViewById(R.id.fl_avatar_large);
        largeAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLargeAvatar();
            }
        });
        largeView = (LargeView) findViewById(R.id.large_view);
        largeView.setListener(new LargeView.Listener() {
            @Override
            public void onLayoutComplete(boolean accept) {

            }

            @Override
            public void onPhotoChanged(int curPosition) {

            }

            @Override
            public void onLoad(String key) {

            }

            @Override
            public void onProgress(String key, int progress, int keyCount) {

            }

            @Override
            public void onClick(int curPosition,
                                boolean isPlaying) {
                hideLargeAvatar();
            }

            @Override
            public void startScroll() {

            }

            @Override
            public void onLongClick() {
                showSaveDialog();
            }
        });
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        inAnim = AnimationUtils.loadAnimation(this,
                R.anim.community_avatar_left_in);
        outAnim = AnimationUtils.loadAnimation(this,
                R.anim.community_avatar_left_out);
        outAnim.setAnimationListener(this);
        inAnim.setAnimationListener(this);
    }

    /**
     * The chosen entry is matched by its text, not its position, so the cancel entry and
     * out-of-range indexes do nothing. The file saved is whichever one the large view is currently
     * showing.
     */
    private void showSaveDialog() {
        final String saveText = getResources().getString(R.string.str_save_to_phone);
        final String cancelText = getResources().getString(R.string.str_cancel);
        final String[] items = new String[]{saveText, cancelText};
        BTDialog.showListDialog(this, R.string.str_operation, items,
                true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int index) {
                if (index < 0 || index >= items.length) return;
                String text = items[index];
                if (saveText.equals(text) && largeView != null) {
                    String filePath = largeView.getCurrentFilePath();
                    savePhoto(filePath);
                }
            }
        });
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if(animation.equals(outAnim)) {
            if(largeView != null) {
                largeView.stop();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(largeAvatarLayout != null && largeAvatarLayout.getVisibility() == View.VISIBLE) {
                hideLargeAvatar();
                return true;
            }
            finishActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Runs only when the cached user has a non-empty avatar. The small cached file is shown first
     * so the overlay is not blank, and loadAvatar(avatar, true) then either shows an already
     * cached large file or starts its download.
     */
    private void showLargeAvatar() {
        String avatar = null;
        User user = BTEngine.singleton().getCommunityMgr().getUserInCache(mUid);
        if(user != null)
            avatar = user.getAvatar();
        if(largeAvatarLayout != null && !TextUtils.isEmpty(avatar)) {
            showLargeImage(localAvatarPath);
            largeAvatarLayout.setVisibility(View.VISIBLE);
            largeAvatarLayout.startAnimation(inAnim);
            loadAvatar(avatar, true);
        }
    }

    /**
     * Wraps the single path in a one-element list for LargeView. An empty path or a missing view
     * leaves the view untouched and not started.
     */
    private void showLargeImage(String largeImagePath) {
        if(!TextUtils.isEmpty(largeImagePath) && largeView != null) {
            List<String> paths = new ArrayList<String>();
            paths.add(largeImagePath);
            largeView.setLocalFiles(paths);
            largeView.start();
        }
    }

    /**
     * The overlay is set to GONE before the out animation starts; onAnimationEnd then stops the
     * large view.
     */
    private void hideLargeAvatar() {
        if(largeAvatarLayout != null) {
            largeAvatarLayout.setVisibility(View.GONE);
            largeAvatarLayout.startAnimation(outAnim);
        }
    }

    /**
     * Receives the large avatar download. On success the bitmap itself is not used: avatarUrl, the
     * cache path set before the download, is passed so the overlay shows the file. On error the
     * path is null, which ends the load as state 3 and hides the progress bar.
     */
    private ITarget<Bitmap> largeAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int type) {
            onBitmapLoaded(result, type);
        }

        @Override
        public void loadError(Drawable error, int type) {
            onAvatarLoaded(null, null, true);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int type) {
        }

        public void onBitmapLoaded(Bitmap bitmap, int type) {
            onAvatarLoaded(bitmap, avatarUrl, true);
        }
    };

    /**
     * Receives the small avatar download. Both outcomes pass localAvatarPath. On error the null
     * bitmap makes onAvatarLoaded fall back to the gender default.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int type) {
            onBitmapLoaded(result, type);
        }

        @Override
        public void loadError(Drawable error, int type) {
            onAvatarLoaded(null, localAvatarPath, false);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int type) {
        }

        public void onBitmapLoaded(Bitmap bitmap, int type) {
            onAvatarLoaded(bitmap, localAvatarPath, false);
        }
    };

    /**
     * Turns the avatar string into a remote URL and a local cache path, then shows the cached file
     * if it exists or downloads it otherwise. A value containing "http" is used as a URL directly.
     * Any other value is parsed as FileData and converted by ImageUrlUtil into an array whose
     * index 0 is the URL, 1 the local path and 2 a type tag. The large flag selects the target,
     * the size and whether localAvatarPath is recorded.
     */
    private void loadAvatar(String avatar, boolean large) {
        // With no avatar, state 1 lets onAvatarLoaded accept the null result: the small avatar
        // falls back to the gender default and the large overlay just hides its progress, both
        // ending in state 3.
        if(TextUtils.isEmpty(avatar)) {
            avatarLoadState = 1;
            onAvatarLoaded(null, null, large);
        } else {
            String imageUrl = null;
            String localImagePath = null;
            // The cache directory is created if missing, since the path built for an http avatar
            // lives directly under it.
            File pathFile = new File(Config.getPregnentCachePath());
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            if (avatar.contains("http")) {
                imageUrl = avatar;
                String strMsg = null;
                try {
                    // The uid is appended to the URL before hashing, so the same URL cached for
                    // two users gets two file names. If MD5 is unavailable, the file is named
                    // after the uid instead, for example 42.jpg for uid 42.
                    strMsg = new MD5Digest().md5crypt(imageUrl + mUid);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                String picFilePath;
                if (TextUtils.isEmpty(strMsg)){
                    picFilePath = Config.getPregnentCachePath() + File.separator + mUid + ".jpg";
                } else {
                    picFilePath = Config.getPregnentCachePath() + File.separator + strMsg + ".jpg";
                }
                localImagePath = picFilePath;
            } else {
                try {
                    FileData fileData = FileDataUtils.createFileData(avatar);
                    // An unparsable avatar returns without changing the view or avatarLoadState,
                    // so whatever avatar was shown stays.
                    if(fileData == null) {
                        return;
                    }
                    long fid = 0;
                    if(fileData.getFid() != null) {
                        fid = fileData.getFid();
                    }
                    String[] urls;
                    // The large view asks for a fit-in image of at most 640 by 640. The small
                    // avatar uses the header dimensions and one extra flag.
                    if(large) {
                        urls = ImageUrlUtil.getFitinImageUrl(fileData, 640, 640, true);
                    } else {
                        urls = ImageUrlUtil.getFitInImageUrl(fileData, avatarWidth, avatarHeight, true, true);
                    }
                    if(urls != null) {
                        imageUrl = urls[0];
                        localImagePath = urls[1];
                        String type = urls[2];
                        int grade = 0;
                        if("larger".equals(type)) {
                            String content = urls[4];
                            grade = Integer.parseInt(urls[5]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Without a local path nothing is shown or downloaded, and avatarLoadState keeps its
            // previous value.
            if(!TextUtils.isEmpty(localImagePath)) {
                // Only the small avatar records its path, so showLargeAvatar can reuse it as the
                // first frame.
                if(!large)
                    localAvatarPath = localImagePath;
                // A cache hit is shown without touching avatarLoadState, so nothing waits for a
                // callback.
                boolean fileExeits = (new File(localImagePath)).exists();
                if(fileExeits) {
                    setDownloadProgressVisible(false);
                    if(large) {
                        showLargeImage(localImagePath);
                    } else {
                        try {
                            // The cached file is decoded to fit the header size and cropped to a
                            // circle. If decoding returns null, the ic_relative_default_f1
                            // drawable is used whatever the gender; an out-of-memory failure
                            // leaves the current image in place.
                            Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(
                                    localImagePath, avatarWidth, avatarHeight, true);
                            if(bitmap != null) {
                                bitmap = BTBitmapUtils.getCircleBitmap(bitmap, 0);
                            } else {
                                bitmap = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.ic_relative_default_f1);
                            }
                            avatarView.setImageBitmap(bitmap);
                        } catch (OutOfMemoryException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On a large-image cache miss, the progress bar is shown and the target path
                    // is kept in avatarUrl for largeAvatarTarget to report back.
                    if(large) {
                        setDownloadProgressVisible(true);
                        avatarUrl = localImagePath;
                    }
                    // State 1 must be set before the request, or onAvatarLoaded would drop the
                    // callback.
                    avatarLoadState = 1;
                    if(large) {
                        // Both requests use loader type 2, the header dimensions and a fresh
                        // request tag; only the receiving target differs.
                        BTImageLoader.loadImage(this, imageUrl, localImagePath,
                                2, avatarWidth, avatarHeight, largeAvatarTarget, Request.generateRequestTag());
                    } else {
                        BTImageLoader.loadImage(this, imageUrl, localImagePath,
                                2, avatarWidth, avatarHeight, avatarTarget, Request.generateRequestTag());
                    }
                }
            }
        }
    }

    /**
     * Accepts a result only while avatarLoadState is 1. Once a load ends as 2 or 3, further
     * callbacks are ignored until loadAvatar sets 1 again. In large mode only the path matters and
     * the progress bar is always hidden. In small mode the bitmap is circle-cropped; a null bitmap
     * shows the gender default, and an out-of-memory error keeps the old image. Both of these end
     * in state 3.
     */
    private void onAvatarLoaded(Bitmap bitmap, String imagePath, boolean large) {
        if(avatarLoadState != 1)
            return;
        if(large) {
            if(!TextUtils.isEmpty(imagePath)) {
                showLargeImage(imagePath);
                avatarLoadState = 2;
            } else {
                avatarLoadState = 3;
            }
            setDownloadProgressVisible(false);
        } else {
            if(bitmap != null) {
                try {
                    bitmap = BTBitmapUtils.getCircleBitmap(bitmap, 0);
                    avatarView.setImageBitmap(bitmap);
                    avatarLoadState = 2;
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                    avatarLoadState = 3;
                }
            } else {
                setDefaultAvatar(gender);
                avatarLoadState = 3;
            }
        }
    }

    /**
     * Utils.isMan picks the male drawable. Every other gender value, null included, gets
     * ic_relative_default_f1, and a failed decode leaves the view unchanged.
     */
    private void setDefaultAvatar(String gender) {
        Bitmap defaultBitmap = null;
        if(Utils.isMan(gender)) {
            defaultBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_relative_default_m1);
        }else {
            defaultBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_relative_default_f1);
        }
        if(defaultBitmap != null) {
            avatarView.setImageBitmap(defaultBitmap);
        }
    }

    /**
     * Builds the title bar, loading and empty views, failed-upload tip, pull-to-refresh bar and
     * list. initHeadView must run after mListView is assigned because it adds the head view as a
     * list header, and initAvatarViews wires the overlay. Double-tapping the title scrolls the
     * list back to the top.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitle("");
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishActivity();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        ImageView rightView = (ImageView) titleBar.setRightTool(9);
        rightView.setImageResource(R.drawable.btn_community_detail_more);
        titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                showMoreMenu(isSelf(mUid));
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mParent = findViewById(R.id.root);
        mPopupBg = (ImageView) findViewById(R.id.bg_popup);
        failedTipView = (TextView) findViewById(R.id.tv_failed_tip);
        failedTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the failed-post list with request code 148. The result may reinsert local
                // posts and always refreshes this tip.
                Intent intent = new Intent(CommunityOwnTopicActivity.this, CommunityFailedListActivity.class);
                startActivityForResult(intent, 148);
            }
        });
        updateFailedTip();
        initShareBar();
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        // Image loading pauses while the list scrolls.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSinglePostAdapter == null || mListView == null) {
                    return;
                }
                // Header rows come before adapter rows. With the single head view, list position 3
                // maps to adapter index 2, and tapping the header gives -1, which the bound check
                // rejects.
                position -= mListView.getHeaderViewsCount();
                if (position < 0 || position >= mSinglePostAdapter.getCount()) return;
                BaseItem baseItem = (BaseItem) mSinglePostAdapter.getItem(position);
                // Only type-1 rows, which are posts, react. The click is logged for ad monitoring
                // and analytics, but a post still in a local upload state does not open its detail
                // page.
                if(baseItem != null && baseItem.itemType == 1) {
                    CommunityPostItem item = (CommunityPostItem) baseItem;
                    AdMonitor.addMonitorLog(CommunityOwnTopicActivity.this,
                            item.adTrackApiList, 2);
                    AliAnalytics.logCommunityV3(getPageName(), "Click", item.logTrackInfo);
                    if (!CommunityMgr.isLocal(item.localState)) {
                        toPostDetail(item.pid);
                    }
                }
            }
        });
        initHeadView();
        initAvatarViews();
    }

    /**
     * The own page shows the "me" string. Another user's page shows the display name, and an empty
     * name leaves the blank title set in initViews.
     */
    private void updateTitle(User user) {
        if(titleBar == null)
            return;
        if(isSelf(mUid)) {
            titleBar.setTitle(R.string.str_community_me);
        } else {
            if(user != null) {
                if(!TextUtils.isEmpty(user.getDisplayName())) {
                    titleBar.setTitle(user.getDisplayName());
                }
            }
        }
    }

    /**
     * The dialog's entries come from the community_unfollow_list array. Only index 0 calls
     * unfollow, which passes this page's log-tracking info; every other choice closes the dialog.
     */
    private void confirmUnfollow(final long uid) {
        String[] items = getResources().getStringArray(R.array.community_unfollow_list);
        BTDialog.showListDialog(this, R.string.str_operation, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int index) {
                if (index == 0) {
                    unfollow(uid, 0, mLogTrackInfo);
                }
            }
        });
    }

    /**
     * The head view is inflated without a parent and added as the list's header. The collect tab
     * shows only on the user's own page, and the history tab and its divider are always hidden.
     * Header tabs open their lists with request codes that onActivityResult uses to update the
     * counters.
     */
    private void initHeadView() {
        View view = LayoutInflater.from(this).inflate(R.layout.community_own_head_view, null);
        avatarView = (ImageView) view.findViewById(R.id.user_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLargeAvatar();
            }
        });
        nameView = (MonitorTextView) view.findViewById(R.id.name_tv);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonInfo();
            }
        });
        birthView = (TextView) view.findViewById(R.id.birth_tv);
        birthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonInfo();
            }
        });
        followBtn = (TextView) view.findViewById(R.id.btn_follow);
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With relation 0 a follow request is sent at once under a waiting dialog.
                // Relations 1 and 2 go through the unfollow confirmation instead.
                final boolean follow = relation == 0;
                if (follow) {
                    AliAnalytics.logCommunityV3(getPageName(),
                            "Follow", mLogTrackInfo,
                            AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
                    showBTWaittingDialog();
                    BTEngine.singleton().getCommunityMgr().requestUserFollow(0, mUid, follow);
                } else {
                    confirmUnfollow(mUid);
                }
            }
        });
        View collectView = view.findViewById(R.id.tab_collect);
        collectNumView = (TextView) view.findViewById(R.id.num_collect);
        ImageView collectLine = (ImageView) view.findViewById(R.id.collect_line);
        View historyView = view.findViewById(R.id.tab_history);
        ImageView historyLine = (ImageView) view.findViewById(R.id.history_line);
        if(isSelf(mUid)) {
            collectLine.setVisibility(View.VISIBLE);
            collectView.setVisibility(View.VISIBLE);
        } else {
            collectLine.setVisibility(View.GONE);
            collectView.setVisibility(View.GONE);
        }
        historyLine.setVisibility(View.GONE);
        historyView.setVisibility(View.GONE);
        View followView = view.findViewById(R.id.tab_follow);
        followNumView = (TextView) view.findViewById(R.id.num_follow);
        View fansView = view.findViewById(R.id.tab_fans);
        fansNumView = (TextView) view.findViewById(R.id.num_fans);
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommunityOwnTopicActivity.this, CommunityTopicListActivity.class);
                intent.putExtra("uid", mUid);
                startActivityForResult(intent, 146);
            }
        });
        // The follow and fans tabs share request code 147. The community_from_follow extra, read
        // back in the result, tells onActivityResult which counter to update.
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommunityOwnTopicActivity.this, CommunityUserListActivity.class);
                intent.putExtra("uid", mUid);
                intent.putExtra("community_from_follow", true);
                startActivityForResult(intent, 147);
            }
        });
        fansView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommunityOwnTopicActivity.this, CommunityUserListActivity.class);
                intent.putExtra("uid", mUid);
                intent.putExtra("community_from_follow", false);
                startActivityForResult(intent, 147);
            }
        });
        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommunityOwnTopicActivity.this, CommunityTrackActivity.class);
                startActivity(intent);
            }
        });
        mListView.addHeaderView(view);
    }

    /**
     * Fills the header from the CommunityMgr cache, so it must run after the user-info reply has
     * stored the user. Missing counters count as 0. A user with level above 0 shows the level name
     * with a badge. Otherwise the second line is the baby age, a space string and the translated
     * location. It ends by updating the title and loading the small avatar, after gender is set so
     * the default avatar matches.
     */
    private void updateUserInfo() {
        User user = BTEngine.singleton().getCommunityMgr().getUserInCache(mUid);
        // No cached user shows the non-error empty view and leaves every header field as it was.
        if(user == null) {
            setEmptyVisible(true, false);
            return;
        }
        setEmptyVisible(false, false);
        gender = user.getGender();
        if(isSelf(mUid)) {
            followBtn.setVisibility(View.GONE);
        } else {
            followBtn.setVisibility(View.VISIBLE);
        }
        // A null relation from the server keeps the previous value instead of resetting it to 0.
        if(user.getRelation() != null)
            relation = user.getRelation();
        if(relation == 0) {
            followBtn.setText(R.string.str_community_follow);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_community_own_follow);
            followBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else if(relation == 1) {
            followBtn.setText(R.string.str_community_followed);
            followBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if(relation == 2) {
            followBtn.setText(R.string.str_community_floow_each);
            followBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if(user.getRelation() != null)
            relation = user.getRelation();

        if(user.getFollowNum() != null)
            followNum = user.getFollowNum();
        else
            followNum = 0;
        followNumView.setText(CommunityUtils.getCommunityFormatNum(this, followNum));

        if(user.getFansNum() != null)
            fansNum = user.getFansNum();
        else
            fansNum = 0;
        fansNumView.setText(CommunityUtils.getCommunityFormatNum(this, fansNum));

        if(user.getPostNum() != null)
            postNum = user.getPostNum();
        else
            postNum = 0;
        if(user.getCollectNum() != null)
            collectNum = user.getCollectNum();
        else
            collectNum = 0;
        collectNumView.setText(CommunityUtils.getCommunityFormatNum(this, collectNum));

		if(!TextUtils.isEmpty(user.getDisplayName())) {
			nameView.setBTTextSmall(user.getDisplayName());
		}else {
			nameView.setText("");
		}
        if(Utils.isMan(user.getGender())) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_community_gender_m), null);
        } else if (Utils.isFemale(user.getGender())) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_community_gender_f), null);
        }else{
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
        }
        // A missing level counts as -1, and only a positive level switches the second line to the
        // level name.
        long level = -1;
        if(user.getLevel() != null) {
            level = user.getLevel();
        }
        String levelName = user.getLevelName();
        if(level > 0) {
            if (!TextUtils.isEmpty(levelName)) {
                birthView.setText(levelName);
            }else{
                birthView.setText("");
            }
            birthView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_community_renzheng), null);
        } else {
            birthView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                     null, null);
            // Missing birth date, baby type or location are passed on as null, 0 and an empty
            // string.
            Date birthD = null;
            if(user.getBabyBirth() != null)
                birthD = user.getBabyBirth();
            int babyType = 0;
            if(user.getBabyType() != null)
                babyType = user.getBabyType();
            String location = "";
            if(user.getLocation() != null)
                location = user.getLocation();
            String birthText = Utils.getBabyAge(this, birthD, babyType)
                    + getResources().getString(R.string.str_space_help)
                    + BTLocationUtils.transLocation(location, this);
            if (!TextUtils.isEmpty(birthText)) {
                birthView.setText(birthText);
            } else {
                birthView.setText("");
            }
        }

        // For operator accounts the second line becomes "uid : ", then the uid, then the existing
        // text with no separator.
        if (Utils.isOperator()) {
            String temp = birthView.getText().toString();
            birthView.setText("uid : " + mUid + temp);
        }
        updateTitle(user);
        loadAvatar(user.getAvatar(), false);
    }

    private void finishActivity() {
        finish();
    }

    /**
     * The own page offers only applying as an expert and editing data, with no cancel entry. Other
     * users get report and cancel, with chat in front when canChat is set. The choice is matched
     * by its text, so an entry missing from the array can never be chosen.
     */
    private void showMoreMenu(boolean isSelf) {
        String community_apply_expert = getResources().getString(R.string.str_community_apply_expert);
        String community_edit_data = getResources().getString(R.string.str_community_edit_data);
        String community_report = getResources().getString(R.string.str_community_report);
        String community_chat = getResources().getString(R.string.str_community_chat);
        String cancelText = getResources().getString(R.string.str_cancel);
        final String[] items;
        if (isSelf) {
            items = new String[]{community_apply_expert, community_edit_data};
        } else if (canChat) {
            items = new String[]{community_chat, community_report, cancelText};
        } else {
            items = new String[]{community_report, cancelText};
        }
        BTDialog.showListDialog(this, R.string.str_operation, items,
                true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int index) {
                        if (index < 0 || index >= items.length) return;
                        String text = items[index];
                        if (community_apply_expert.equals(text)) {
                            Intent intent = new Intent(CommunityOwnTopicActivity.this, CommunityApplyExpertActivity.class);
                            startActivity(intent);
                        } else if (community_edit_data.equals(text)) {
                            openPersonInfo();
                        } else if (community_chat.equals(text)) {
                            openChat();
                        } else if (community_report.equals(text)) {
                            reportUser();
                        }
                    }
                });
    }

    /**
     * Confirming builds a Complain with the reported uid, the logged-in reporter and source 2, and
     * shows a waiting dialog. The /audit/complain/add receiver hides that dialog and shows the
     * result.
     */
    private void reportUser() {

        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_report_this_user,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        Complain complain = new Complain();
                        complain.setUid(mUid);
                        complain.setReporter(BTEngine.singleton().getUserMgr().getUID());
                        complain.setSource(2);
                        BTEngine.singleton().getImMgr().submitReport(complain);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * The chat title comes from the user manager's screen name, and the contact details travel as
     * Gson JSON. CLEAR_TOP and SINGLE_TOP reuse an existing chat screen, and this page finishes
     * after launching it.
     */
    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", mUid);
        UserData userData = BTEngine.singleton().getUserMgr().getUserDataByUID(mUid);
        if (userData != null) {
            intent.putExtra("im_chat_title",userData.getScreenName());
        }
        intent.putExtra("type", 0);
        intent.putExtra("im_from_contact", true);
        IMUsualContactV1 usualContact = buildUsualContact();
        if (usualContact != null) {
            intent.putExtra("im_usual_contact", GsonUtil.createGson().toJson(usualContact));
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Always returns a contact carrying the uid. Nickname, avatar and log-tracking info are filled
     * only when the user is cached. The nickname prefers the community display name and falls back
     * to the user manager's screen name.
     */
    private IMUsualContactV1 buildUsualContact() {
        IMUsualContactV1 usualContact = new IMUsualContactV1();
        usualContact.uid = mUid;

        User userInCache = BTEngine.singleton().getCommunityMgr()
                .getUserInCache(mUid);
        if (userInCache != null) {
            if (!TextUtils.isEmpty(userInCache.getDisplayName())) {
                usualContact.nickname = userInCache.getDisplayName();
            }
            if (TextUtils.isEmpty(usualContact.nickname)) {
                UserData mAskedBy = BTEngine.singleton().getUserMgr().getUserDataByUID(mUid);
                if (mAskedBy != null && !TextUtils.isEmpty(mAskedBy.getScreenName())) {
                    usualContact.nickname = mAskedBy.getScreenName();
                }
            }
            usualContact.avatar = userInCache.getAvatar();
            usualContact.logTrackInfo = userInCache.getLogTrackInfo();
        }
        return usualContact;
    }

    /**
     * Request code 43 makes onActivityResult copy the edited profile back into this page.
     */
    private void openPersonInfo() {
        Intent intent = new Intent(this, PersonInfo.class);
        intent.putExtra("uid", mUid);
        intent.putExtra("from_community", true);
        startActivityForResult(intent, 43);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK) {
            return;
        }
        if(43 == requestCode) {
            UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
            if(userData != null) {
                String nickName = userData.getScreenName();
                String gender = userData.getGender();
                String avatar = userData.getAvatar();
                BTEngine.singleton().getCommunityMgr().updateUser(avatar, nickName, gender);
                updateUserItems();
                if(!TextUtils.isEmpty(nickName)){
                    nameView.setBTTextSmall(nickName);
                }else {
                    nameView.setText("");
                }
                if(!TextUtils.isEmpty(gender)) {
                    this.gender = gender;
                }
                if(Utils.isMan(userData.getGender())) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.ic_community_gender_m), null);
                } else {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.ic_community_gender_f), null);
                }
                loadAvatar(userData.getAvatar(), false);
            }
        } else if(146 == requestCode) {
            if(data != null) {
                int num = data.getIntExtra("community_collect_num", -1);
                setCollectNum(num);
            }
        } else if(147 == requestCode) {
            if(data != null) {
                int fansNum = data.getIntExtra("community_fans_num", -1);
                int followNum = data.getIntExtra("community_follow_num", -1);
                boolean fromFollow = data.getBooleanExtra("community_from_follow", false);
                if(fromFollow) {
                    setFollowNum(followNum);
                } else {
                    setFansNum(fansNum);
                }
            }
        } else if(148 == requestCode) {
            boolean isFailedDeleted = false;
            if (data != null) {
                isFailedDeleted = data.getBooleanExtra("community_reupload", false);
            }
            if (isFailedDeleted) {
                insertLocalPosts();
            }
            updateFailedTip();
        } else if (149 == requestCode) {
            long pid = 0;
            int action = -1;
            if (data != null) {
                action = data.getIntExtra("from_community_fix_action", -1);
                pid = data.getLongExtra("id", 0);
            }
            if (action == 1) {
                Intent intent = new Intent(this, CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", pid);
                startActivity(intent);
            }
        }
    }

    /**
     * Inserts local posts that are not yet in the list right after the title row, each followed by
     * a type-2 divider. With no local posts, the whole page is requested again instead. Posts are
     * walked in reverse so they keep their order: with the title at index 0 and posts A and B, B
     * goes in first, then A gives T, A, divider, B, divider. The type-5 empty row is removed
     * first, and setPostNum redraws the list.
     */
    private void insertLocalPosts() {
        if(mItems != null) {
            List<Post> posts = BTEngine.singleton().getCommunityMgr().getLocalPosts();
            if(posts == null || posts.isEmpty()) {
                refreshOwn();
                return;
            }
            deleteItemByType(5);
            posts = filterNewPosts(mItems, posts);
            // findItemIndex returns 0 when no title row exists, so posts then go in at index 1.
            int pos = findItemIndex(mItems, 4);
            for(int i = posts.size() - 1; i >= 0; i--) {
                Post post = posts.get(i);
                if(post != null) {
                    CommunityPostItem item = new CommunityPostItem(1, post, this);
                    try {
                        mItems.add(pos + 1, item);
                        mItems.add(pos + 2, new BaseItem(2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            postNum += posts.size();
            setPostNum(postNum);
        }
    }

    @Override
    public void onResume() {
        // File loading restarts on resume only when the list is not mid-scroll.
        super.onResume();
        if(!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter and drops the item list, then asks CommunityMgr to clear its cached
        // cloud posts.
        super.onDestroy();
        if(mListView != null) {
            mListView.setAdapter(null);
            mSinglePostAdapter = null;
        }
        if(mItems != null) {
            mItems.clear();
            mItems = null;
        }
        BTEngine.singleton().getCommunityMgr().clearCloudPost();
    }

    /**
     * Matches posts by the logged-in uid, not by mUid, so edits to one's own profile reach one's
     * own posts on any user's page. The adapter is notified only if at least one row changed.
     */
    private void updateUserItems() {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
        boolean update = false;
        if(mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 1) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if(postItem.uid == uid) {
                        if(postItem.userItem != null) {
                            postItem.userItem.update(user);
                        }
                        update = true;
                    }
                }
            }
        }
        if(update && mSinglePostAdapter != null) {
            mSinglePostAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void addListTop(List<BaseItem> items) {
        if(items != null) {
            String title = getResources().getString(R.string.str_community_own_topic_title_format,
                    CommunityUtils.getCommunityFormatNum(this, postNum));
            CommunityTitleItem titleItem = new CommunityTitleItem(4, title, 0);
            items.add(titleItem);
        }
    }

    @Override
    protected void checkEmpty() {
        if(mItems != null && isOnlyTitleDivItem()) {
            deleteItemByType(2);
            BaseItem emptyItem = new BaseItem(5);
            mItems.add(emptyItem);
        }
    }

    @Override
    protected void deleteTopic(long pid) {
        if(mItemDataList != null) {
            Gson gson = GsonUtil.createGson();
            for(int i = 0; i < mItemDataList.size(); i++) {
                MItemData cellData = mItemDataList.get(i);
                if(cellData != null && cellData.getType() != null
                        && cellData.getType() == 1) {
                    try {
                        Post post = gson.fromJson(cellData.getData(), Post.class);
                        if(post.getId() != null && post.getId() == pid) {
                            mItemDataList.remove(i);
                            break;
                        }
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns posts whose id is not already on a type-1 row; posts that are null or have no id are
     * dropped. An empty item list returns the input as is. For example, rows with pids 5 and 7 and
     * posts 5 and 9 give only post 9.
     */
    private List<Post> filterNewPosts(List<BaseItem> items, List<Post> posts) {
        if(items == null || items.isEmpty()) {
            return posts;
        }
        List<Post> newPosts = new ArrayList<Post>();
        for(Post post : posts) {
            if(post == null || post.getId() == null) {
                continue;
            }
            boolean add = false;
            for(int i = 0; i < items.size(); i++) {
                BaseItem resultItem = items.get(i);
                if(resultItem != null && resultItem.itemType == 1) {
                    CommunityPostItem postItem = (CommunityPostItem) resultItem;
                    if(post.getId() != null && postItem.pid == post.getId()) {
                        add = true;
                    }
                }
            }
            if(!add)
                newPosts.add(post);
        }
        return newPosts;
    }

    @Override
    protected void addLocalTopic(List<BaseItem> items) {
        if(items == null || items.isEmpty() ||
                mUid != BTEngine.singleton().getUserMgr().getUID()) {
            return;
        }
        List<Post> posts = BTEngine.singleton().getCommunityMgr().getNeedAddPosts();
        if(posts != null && !posts.isEmpty()) {
            posts = filterNewPosts(items, posts);
            postNum += posts.size();
            int pos = findItemIndex(items, 4);
            for(int i = posts.size() - 1; i >= 0; i--) {
                Post post = posts.get(i);
                if(post != null) {
                    CommunityPostItem item = new CommunityPostItem(1, post, this);
                    try {
                        items.add(pos + 1, item);
                        items.add(pos + 2, new BaseItem(2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            updateTitleItem(items);
        }
    }

    /**
     * Rewrites only the first type-4 row, and does not notify the adapter.
     */
    private void updateTitleItem(List<BaseItem> items) {
        if(items == null || items.isEmpty()) {
            return;
        }
        for(int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if(item != null && item.itemType == 4) {
                CommunityTitleItem titleItem = (CommunityTitleItem) item;
                titleItem.title = getResources().getString(R.string.str_community_own_topic_title_format,
                        CommunityUtils.getCommunityFormatNum(this, postNum));
                break;
            }
        }
    }

    /**
     * Returns 0 both when nothing matches and when the list is empty, the same value as a match at
     * the first position.
     */
    private int findItemIndex(List<BaseItem> items, int itemType) {
        if(items != null && !items.isEmpty()) {
            for(int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if(item != null && item.itemType == itemType) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

    private void updateFailedTip() {
        // Index 1 of the local-state array is read as the failed-post count, so the array must
        // have at least two entries. The tip animates only when its visibility actually changes.
        int[] localStates = BTEngine.singleton().getCommunityMgr().getPostLocalState();
        int failed = localStates[1];
        if(failed > 0) {
            if(!isFailedTipVisible()) {
                showFailedTip();
            }
        } else {
            if(isFailedTipVisible()) {
                hideFailedTip();
            }
        }
    }

    /**
     * Status 3 lowers postNum, floored at 0, redraws the title and removes the post through
     * updateAfterDelete.
     */
    private void onPostUploadState(long pid, int state) {
        if (state == 3) {
            postNum--;
            if (postNum < 0) {
                postNum = 0;
            }
            setPostNum(postNum);
            updateAfterDelete(pid);
        }
    }

    /**
     * Handles only local states other than 3. A post already shown gets its localState updated. A
     * post not yet shown is fetched from CommunityMgr and inserted after the title with a divider,
     * and postNum rises; if CommunityMgr has no such post, nothing changes.
     */
    private void updateLocalPost(long pid, int state) {
        if(CommunityMgr.isLocal(state)) {
            if (state == 3) return;
            boolean update = false;
            if(containPid(pid)) {
                if(mItems != null) {
                    for(int i = 0; i < mItems.size(); i++) {
                        BaseItem item = mItems.get(i);
                        if(item != null && item.itemType == 1) {
                            CommunityPostItem postItem = (CommunityPostItem) item;
                            if(postItem.pid == pid) {
                                postItem.localState = state;
                                update = true;
                                break;
                            }
                        }
                    }
                }
            }else {
                if (mItems != null) {
                    int pos = findItemIndex(mItems, 4);
                    Post post = BTEngine.singleton().getCommunityMgr().getPost(pid);
                    if (post == null) return;
                    deleteItemByType(5);
                    postNum++;
                    CommunityPostItem item = new CommunityPostItem(1, post, this);
                    try {
                        mItems.add(pos + 1, item);
                        mItems.add(pos + 2, new BaseItem(2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateTitleItem(mItems);
                    update = true;
                }
            }
            if(update && mSinglePostAdapter != null) {
                mSinglePostAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected Post getSharePost() {
        Post shareP = super.getSharePost();
        if(shareP == null) {
            shareP = BTEngine.singleton().getCommunityMgr().getPost(mCurrentSharePid);
        }
        return shareP;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("MSG.COMMUNITY_POST.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long uid = bundle.getLong("uid", 0);
                long pid = bundle.getLong("community_post_id", 0);
                int status = bundle.getInt("status", 0);
                String info = bundle.getString("error_info");
                if (uid != mUid) return;
                updateFailedTip();
                onPostUploadState(pid, status);
                updateLocalPost(pid, status);
                if (!mPause && !TextUtils.isEmpty(info)) {
                    CommonUI.showError(CommunityOwnTopicActivity.this, info);
                }
            }
        });
        // requestUserInfo asks /community/user/info/get/v2, and its reply comes under that path.
        registerMessageReceiver("/community/user/info/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long uid = 0;
                if(bundle != null)
                    uid = bundle.getLong("uid", 0);
                if(uid != mUid) {
                    return;
                }
                // The loading or refresh state returns to idle whatever the outcome, so refresh
                // and load-more work again.
                setState(0, false, false, true);
                if (isMessageOK(msg)) {
                    // The header is filled from the cache before the reply body sets the
                    // log-tracking info, the post data and the chat flag.
                    updateUserInfo();
                    UserRes res = (UserRes) msg.obj;
                    if(res != null) {
                        User user = res.getUser();
                        if(user != null) {
                            mLogTrackInfo = user.getLogTrackInfo();
                            AliAnalytics.logCommunityV3(getPageName(),"Community_View_User", mLogTrackInfo);
                        }
                        // A missing start id becomes -1000, which the paging receiver treats as
                        // meaning there are no further pages.
                        if(res.getPostList() == null) {
                            mItemDataList = null;
                        } else {
                            if(res.getPostList().getStartId() != null) {
                                mStartId = res.getPostList().getStartId();
                            } else {
                                mStartId = -1000L;
                            }
                            mItemDataList = res.getPostList().getList();
                        }
                        if(res.getCanChat() != null) {
                            canChat = res.getCanChat() == 1;
                        }
                    }
                    updatePostList(mItemDataList);
                } else {
                    // On failure the error empty view appears only if no rows are shown, so a
                    // failed refresh keeps existing content.
                    if(mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true);
                    }
                }
            }
        });
        // Handles a page of posts. More pages are reported only when the page holds at least 20
        // items and the start id is not -1000: 20 items with start id 123 allow more, 15 items do
        // not. A missing allCount counts as 0, which setPostNum accepts. On failure onMorePostList
        // still runs, with null items and no more.
        registerMessageReceiver("/community/user/post/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long uid = 0;
                if(bundle != null)
                    uid = bundle.getLong("uid", 0);
                if(uid != mUid) {
                    return;
                }
                setState(0, false, false, true);
                List<MItemData> items = null;
                boolean more = false;
                if (isMessageOK(msg)) {
                    ItemDataListRes res = (ItemDataListRes) msg.obj;
                    if (res != null) {
                        ItemDataList dataList = res.getDataList();
                        if (dataList != null) {
                            items = dataList.getList();
                            int all = 0;
                            if (dataList.getAllCount() != null) {
                                all = dataList.getAllCount();
                            }
                            if (dataList.getStartId() != null) {
                                mStartId = dataList.getStartId();
                            } else {
                                mStartId = -1000L;
                            }
                            setPostNum(all);
                            if (items != null) {
                                if (items.size() >= 20
                                        && mStartId != -1000L) {
                                    more = true;
                                }
                                if (mItemDataList == null) {
                                    mItemDataList = new ArrayList<MItemData>();
                                }
                                mItemDataList.addAll(items);
                            }
                        }
                    }
                }
                onMorePostList(items, more);
            }
        });
        // Comment add passes 0 with true. Comment delete passes the reply_num carried in the
        // message with false.
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                if (!isMessageOK(msg)) {
                    return;
                }
                updateCommentNum(pid, 0, true);
            }
        });
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                int commentNum = msg.getData().getInt("reply_num", 0);
                if (!isMessageOK(msg)) {
                    return;
                }
                updateCommentNum(pid, commentNum, false);
            }
        });
        // On a successful upload, the row holding the local id is switched to the server id.
        registerMessageReceiver("/community/post/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                long localPid = msg.getData().getLong("community_local_post_id", 0);
                if (isMessageOK(msg)) {
                    replaceLocalPost(pid, localPid);
                }
            }
        });
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long cid = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg))
                    updateReplyNum(cid, true);
            }
        });
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long cid = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg))
                    updateReplyNum(cid, false);
            }
        });
        // The waiting dialog from reportUser is hidden on both outcomes, and failure shows the
        // error code from arg1.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(CommunityOwnTopicActivity.this, R.string.str_community_report_sucess_tip);
                }else {
                    CommonUI.showError(CommunityOwnTopicActivity.this, msg.arg1);
                }
            }
        });
    }

    /**
     * Updates only the first local row whose pid equals localPid. It takes the server pid and
     * localState 0, and is refreshed from the cached post when one exists. The adapter is notified
     * only on a match.
     */
    private void replaceLocalPost(long pid, long localPid) {
        boolean update = false;
        Post post = BTEngine.singleton().getCommunityMgr().getPost(pid);
        if(mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 1) {
                    CommunityPostItem postItem = (CommunityPostItem) baseItem;
                    if(CommunityMgr.isLocal(postItem.localState) && localPid == postItem.pid) {
                        postItem.pid = pid;
                        postItem.localState = 0;
                        if(post != null) {
                            postItem.update(post, this);
                        }
                        update = true;
                        break;
                    }
                }
            }
        }
        if(update && mSinglePostAdapter != null) {
            mSinglePostAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void refreshOwn() {
        BTEngine.singleton().getCommunityMgr().requestUserInfo(mUid, true);
    }

    @Override
    public void onUserCollect(boolean isCollect) {
        if(isSelf(mUid)) {
            if(isCollect)
                collectNum++;
            else
                collectNum--;
            if(collectNum < 0)
                collectNum = 0;
            if(collectNumView != null)
                collectNumView.setText(CommunityUtils.getCommunityFormatNum(this, collectNum));
        }
    }

    @Override
    protected void onUserFollow(int newRelation, long uid) {
        if (isSelf(mUid)) {
            if (newRelation == 1
                    || newRelation == 2) {
                ++followNum;
            } else {
                --followNum;
            }
            if (followNum < 0) {
                followNum = 0;
            }
            if (followNumView != null) {
                followNumView.setText(CommunityUtils.getCommunityFormatNum(this, followNum));
            }
        } else if (uid == mUid) {
            if (newRelation == 1
                    || newRelation == 2) {
                ++fansNum;
            } else {
                --fansNum;
            }
            if (fansNum < 0) {
                fansNum = 0;
            }
            if (fansNumView != null) {
                fansNumView.setText(CommunityUtils.getCommunityFormatNum(this, fansNum));
            }
        }
        if(uid == mUid) {
            relation = newRelation;
            if(relation == 0) {
                followBtn.setText(R.string.str_community_follow);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_community_own_follow);
                followBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else if(relation == 1) {
                followBtn.setText(R.string.str_community_followed);
                followBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if(relation == 2) {
                followBtn.setText(R.string.str_community_floow_each);
                followBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    @Override
    protected void onUserDelete() {
        if(isSelf(mUid)) {
            postNum--;
            if(postNum < 0)
                postNum = 0;
            updateTitle(getResources().getString(R.string.str_community_own_topic_title_format,
                    CommunityUtils.getCommunityFormatNum(this, postNum)));
        }
    }

    /**
     * A negative value keeps the current count, but the title is still redrawn. For example, -1
     * leaves postNum at 12 and the title shows 12.
     */
    private void setPostNum(int _postNum) {
        if(_postNum >= 0) {
            postNum = _postNum;
        }
        updateTitle(getResources().getString(R.string.str_community_own_topic_title_format,
                CommunityUtils.getCommunityFormatNum(this, postNum)));
    }

    /**
     * Writes the first type-4 row and notifies the adapter even when no title row exists.
     */
    private void updateTitle(String title) {
        if(mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 4) {
                    CommunityTitleItem titleItem = (CommunityTitleItem) item;
                    titleItem.title = title;
                    break;
                }
            }
        }
        if(mSinglePostAdapter != null) {
            mSinglePostAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Negative input, such as the -1 default for a missing result extra, keeps the current count
     * but still redraws the text.
     */
    private void setCollectNum(int _collectNum) {
        if(_collectNum >= 0) {
            collectNum = _collectNum;
        }
        if(collectNumView != null)
            collectNumView.setText(CommunityUtils.getCommunityFormatNum(this, collectNum));
    }

    private void setFollowNum(int _followNum) {
        if(_followNum >= 0) {
            followNum = _followNum;
        }
        if(followNumView != null)
            followNumView.setText(CommunityUtils.getCommunityFormatNum(this, followNum));
    }

    private void setFansNum(int _fansNum) {
        if(_fansNum >= 0) {
            fansNum = _fansNum;
        }
        if(fansNumView != null)
            fansNumView.setText(CommunityUtils.getCommunityFormatNum(this, fansNum));
    }

    @Override
    protected void onBTMore() {
        // The next page starts from the mStartId left by the last info or paging reply.
        loadMorePosts(mStartId);
    }

    private void loadMorePosts(long startId) {
        // Sends a request only when idle, state 0, so a second load cannot start while one is
        // running. State 3 stays until the paging receiver resets it.
        if(mState == 0) {
            setState(3, false, false, true);
            mMoreRequestId = BTEngine.singleton().getCommunityMgr().requestUserPost(
                    mUid, startId);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        if(mState == 0) {
            setState(2, false, false, true);
            BTEngine.singleton().getCommunityMgr().requestUserInfo(mUid, true);
        }
    }

    @Override
    public void onAvatarClick(long uid) {
        // Clicks on this page's own user are ignored; other avatars go to the base handling.
        if(uid == mUid)
            return;
        super.onAvatarClick(uid);
    }

    private boolean isFailedTipVisible(){
        return failedTipView != null && failedTipView.getVisibility() == View.VISIBLE;
    }

    /**
     * When the activity is active, the tip animates in and becomes VISIBLE at the animation's end;
     * clearAnimation first stops a running hide. When paused, it is made VISIBLE at once without
     * animating.
     */
    private void showFailedTip(){
        if(failedTipView == null)
            return;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.network_error_tip_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                failedTipView.setVisibility( View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (!mPause) {
            failedTipView.clearAnimation();
            failedTipView.startAnimation(animation);
        } else {
            failedTipView.setVisibility( View.VISIBLE);
        }
    }

    /**
     * Mirrors showFailedTip: it animates out and becomes GONE at the end, or becomes GONE at once
     * when paused.
     */
    private void hideFailedTip(){
        if(failedTipView == null)
            return;
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.network_error_tip_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                failedTipView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (!mPause) {
            failedTipView.clearAnimation();
            failedTipView.startAnimation(animation);
        } else {
            failedTipView.setVisibility( View.GONE);
        }
    }

    @Override
    public String getPageName() {
        return "Community_User_Info";
    }
}
