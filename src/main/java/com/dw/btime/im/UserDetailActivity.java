/*
 * Shows another IM user's profile: avatar, names, location, tag, up to four community post
 * thumbnails and a grid of babies, plus actions to chat, report or release a community contact.
 * onCreate reads the uid and room id from the intent and binds any IMUserDetail the IM manager
 * already caches. It requests a fresh detail when none is cached, when the cached one is older
 * than 20 seconds, or when the manager's community-follow flag is set. Replies arrive through the
 * "/im/user/detail/get/by/id" receiver, which calls bindUserDetail again. Avatar loading for the
 * small and the large view shares one loadState field and the cache-path rules in loadAvatar and
 * getAvatarCachePath.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.BabyDataRes;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.dto.im.IMUserDetail;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMBabyInfoItemView;
import com.dw.btime.im.view.IMBabyItem;
import com.dw.btime.im.view.IMGridView;
import com.dw.btime.im.view.IMUserDetailPostView;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.LargeView;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements AnimationListener so the end of the large-avatar out animation can stop LargeView;
 * both animations report to this one listener.
 */
public class UserDetailActivity extends BTUrlBaseActivity implements Animation.AnimationListener {
    /**
     * loadState values. LOADING is set just before an image request is issued, and loadAvatar
     * ignores new calls until a target callback or applyAvatar moves the state to SUCCESS or
     * ERROR.
     */
    private static final int LOAD_NONE = 0;
    private static final int LOADING = 1;
    private static final int SUCCESS = 2;
    private static final int ERROR = 3;

    /**
     * Both ids come from the intent and stay 0 when the extras are absent; uid keys every IM
     * manager lookup and request in this screen.
     */
    private long uid;
    private long roomId;
    /**
     * A single state covers the small and the large avatar, so while either request is pending,
     * loadAvatar returns early for the other one as well.
     */
    private int loadState = LOAD_NONE;
    private int avatarWidth;
    private int avatarHeight;
    /**
     * Set only after a successful community-contact removal opened from a p2p chat; onDestroy then
     * issues one more detail request and clears it.
     */
    private boolean needRefresh;
    private boolean fromP2p;
    private boolean fromContact;
    private boolean fromRelative;
    /**
     * Intent extras used by buildUsualContact when fromRelative is true: a fallback nickname and
     * the relative label.
     */
    private String qinNickname;
    private String qinRelative;

    private LinearLayout photoZone;
    private TextView sendButton;
    private View sendLayout;
    private ScrollView scrollView;
    private View flagLayout;
    private View moreLayout;
    private View babyLayout;
    private ImageView avatarView;
    private MonitorTextView babyAgeView;
    private MonitorTextView nickView;
    private MonitorTextView nameView;
    private MonitorTextView locationView;
    private TextView flagView;
    private ImageView communityLine;
    private ImageView flagLine;
    private ImageView moreInfoLine;
    private ImageView babyLine1;
    private ImageView babyLine2;
    private TextView communityTitle;
    /**
     * Kept from the last bind so onResume and the delayed runnable in bindUserDetail can reload
     * thumbnails without a new detail.
     */
    private List<PostData> postList;
    private int screenWidth;
    /**
     * Square post slot size computed once in initTitleBarSizes; it stays 0 if that method returns
     * early.
     */
    private int postItemWidth;
    private int postItemHeight;

    /**
     * Room nickname taken from the IMRoomUser in onCreate; the other strings below are copied from
     * the IMUserDetail in bindUserDetail.
     */
    private String nickname;
    private String screenName;
    private String sign;
    private String gender;
    private String babyAge;
    private String communityUrl;
    /**
     * Cache file of the small avatar, also shown first in the large view while the 640 px version
     * loads.
     */
    private String localAvatarPath;
    /**
     * Cache file of the large avatar that largeAvatarTarget hands to applyAvatar.
     */
    private String largeAvatarPath;
    /**
     * Avatar string from the detail; it may be an http URL or serialized file data, and loadAvatar
     * branches on which.
     */
    private String avatarUrl;
    private Date birth;
    private View largeAvatarLayout;
    private LargeView largeView;
    private IMGridView babyGrid;


    private ProgressBar downloadProgress;
    private Animation inAnimation;
    private Animation outAnimation;

    /**
     * Raw list from the detail, which may hold null entries; the adapter only holds items for the
     * non-null ones, and getShownBaby bridges the two.
     */
    private List<BabyData> babyList;
    private BabyAdapter babyAdapter;

    /**
     * Grid adapter over IMBabyItem wrappers built by bindBabies; each cell shows a baby's info and
     * loads its avatar at head-icon size.
     */
    class BabyAdapter extends BaseAdapter {
        private List<IMBabyItem> babyItems = null;

        BabyAdapter(List<IMBabyItem> items) {
            babyItems = items;
        }

        /**
         * Does not notify the grid; bindBabies calls notifyDataSetChanged right after.
         */
        public void setItems(List<IMBabyItem> items) {
            babyItems = items;
        }

        /**
         * Empties and drops the item list, so getCount returns 0 afterwards; onDestroy calls it
         * before detaching the adapter.
         */
        public void release() {
            if (babyItems != null) {
                babyItems.clear();
                babyItems = null;
            }
        }

        @Override
        public int getCount() {
            // A null list, after release or before any bind, counts as empty.
            return babyItems == null ? 0 : babyItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions yield null rather than throwing, and getView then returns
            // null.
            if (babyItems != null && position >= 0 && position < babyItems.size()) {
                return babyItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the grid's click handler uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IMBabyItem babyItem = (IMBabyItem) getItem(position);
            if (babyItem == null) {
                return null;
            }

            IMBabyInfoItemView itemView;
            // Recycles convertView when offered; the inflated layout's root must be an
            // IMBabyInfoItemView or the cast below fails.
            if (convertView == null) {
                convertView = LayoutInflater.from(UserDetailActivity.this).inflate(
                        R.layout.im_user_detail_baby_item_view, parent, false);
            }

            itemView = (IMBabyInfoItemView) convertView;
            itemView.setInfo(babyItem);
            // Display size is set before loadImage so the loader decodes to the head-icon
            // dimensions rather than the full image.
            if (babyItem.avatarItem != null) {
                babyItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.list_headicon_width);
                babyItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.list_headicon_height);
            }
            // Clears the avatar first so a recycled cell does not keep the previous baby's picture
            // while the new load runs.
            itemView.setAvatar(null);
            BTImageLoader.loadImage(UserDetailActivity.this, babyItem.avatarItem, itemView);
            return convertView;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen width feeds the post slot size formula in initTitleBarSizes.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        Intent intent = getIntent();
        if (intent != null) {
            fromP2p = intent.getBooleanExtra("im_from_p2p", false);
            fromContact = intent.getBooleanExtra("im_from_contact", false);
            qinNickname = intent.getStringExtra("im_qin_nickname");
            qinRelative = intent.getStringExtra("im_qin_relative");
            fromRelative = intent.getBooleanExtra("im_from_relative", false);
            uid = intent.getLongExtra("uid", 0L);
            roomId = intent.getLongExtra("room_id", 0);
        }
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.im_user_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.im_user_avatar_height);
        setContentView(R.layout.im_user_detail);

        // Nickname from the chat room membership, preferring the room nickname and falling back to
        // the screen name; with no matching room user it stays null.
        IMRoomUser imRoomUser = BTEngine.singleton().getImMgr().getRoomUser(roomId, uid);
        if (imRoomUser != null) {
            nickname = TextUtils.isEmpty(imRoomUser.getNickname()) ? imRoomUser.getScreenName() : imRoomUser.getNickname();
        }

        // Order matters: the title bar must exist before bindUserDetail sets its more tool,
        // initViews assigns mProgress and the views used below, and initTitleBarSizes needs
        // communityTitle and must set the slot size before bindPosts runs.
        setupDetailTitleBar();
        initViews();
        initTitleBarSizes();

        boolean request = false;
        // With no cached detail, the progress view is shown and a request is sent; the result is
        // bound later by the detail message receiver.
        IMUserDetail detail  = BTEngine.singleton().getImMgr().getIMUserDetail(uid);
        if (detail == null) {
            setViewVisible(mProgress, true);
            BTEngine.singleton().getImMgr().requestIMUserDetail(uid);
            request = true;
        } else {
            setViewVisible(mProgress, false);
            bindUserDetail(detail);
        }

        boolean isFromShare = BTEngine.singleton().getImMgr().isCommunityFollow();
        if (!request) {
            // Cached data is shown immediately, then refreshed in the background if stale.
            // Example: last refresh 25,000 ms ago gives ts = 25000 > 20000, so a new request goes
            // out; 5,000 ms ago does not, unless the community-follow flag is set.
            long ts = System.currentTimeMillis() - BTEngine.singleton().getImMgr().getUserDetailRefreshTime(uid);
            if (ts > 20000 || isFromShare) {
                BTEngine.singleton().getImMgr().requestIMUserDetail(uid);
            }
        }
        scrollToTop();
        AliAnalytics.logUserMsgV3WithoutBhv(getPageName(), null);
    }

    /**
     * Adds the bottom padding dimension to content_ll when the send bar is shown and sets it to 0
     * otherwise; bindUserDetail keeps the two in step.
     */
    private void setContentBottomPadding(boolean hasBottom) {
        if (scrollView == null) {
            return;
        }
        View childView = findViewById(R.id.content_ll);
        int bottom = 0;
        if (hasBottom) {
            bottom = getResources().getDimensionPixelSize(R.dimen.im_user_detail_scrollview_margin_bottom);
        }
        childView.setPadding(0, 0, 0, bottom);
    }

    private void scrollToTop() {
        if (scrollView == null) {
            return;
        }
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Wires the full-screen avatar overlay: a tap on the overlay or on LargeView hides it, a long
     * press offers saving, and both animations report to this activity.
     */
    private void initLargeAvatarView() {
        largeAvatarLayout = findViewById(R.id.fl_avatar_large);
        largeAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLargeAvatar();
            }
        });
        largeView = (LargeView) this.findViewById(R.id.large_view);
        largeView.setListener(new LargeView.Listener() {

            @Override
            public void onProgress(String idx, int finished, int total) {
            }

            @Override
            public void onPhotoChanged(int position) {
            }

            @Override
            public void onLoad(String idx) {
            }

            @Override
            public void onLongClick() {
                showSavePhotoDialog();
            }

            @Override
            public void onLayoutComplete(boolean landscape) {
            }

            @Override
            public void onClick(int orientation, boolean landscape) {
                hideLargeAvatar();
            }

            @Override
            public void startScroll() {
            }
        });
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.im_avatar_left_in);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.im_avatar_right_out);
        outAnimation.setAnimationListener(this);
        inAnimation.setAnimationListener(this);
    }

    /**
     * Types and labels pair by position: 6 with the save label and 1 with cancel. Only type 6
     * acts, passing LargeView's current file path to savePhoto.
     */
    private void showSavePhotoDialog() {
        String[] alertTitle = new String[]{getResources().getString(R.string.str_save_to_phone),
                getResources().getString(R.string.str_cancel)};
        BTDialogV2.showListDialogV2(this,  new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(6, 1)
                .withValues(alertTitle)
                .build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == 6) {
                    if (largeView != null) {
                        savePhoto(largeView.getCurrentFilePath());
                    }
                }
            }
        });
    }

    /**
     * Reads the avatar from the cached detail, not the avatarUrl field, and does nothing when it
     * is empty. The small cached file is shown first, then loadAvatar with large=true replaces it
     * once the 640 px file is ready.
     */
    private void showLargeAvatar() {
        IMUserDetail detail  = BTEngine.singleton().getImMgr().getIMUserDetail(uid);
        String avatar = null;
        if(detail!=null){
            avatar = detail.getAvatar();
        }
        if (largeAvatarLayout != null && !TextUtils.isEmpty(avatar)) {
            showLocalAvatarFile(localAvatarPath);
            largeAvatarLayout.setVisibility(View.VISIBLE);
            largeAvatarLayout.startAnimation(inAnimation);
            loadAvatar(avatar, true);
        }
    }

    /**
     * Wraps the single path in a list and restarts LargeView on it; an empty path leaves the view
     * as it was.
     */
    private void showLocalAvatarFile(String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            if (largeView != null) {
                List<String> filePaths = new ArrayList<>();
                filePaths.add(avatarUrl);
                largeView.setLocalFiles(filePaths);
                largeView.start();
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the out animation stops LargeView, so the viewer keeps running after the in
        // animation ends.
        if(animation.equals(outAnimation)) {
            if (largeView != null) {
                largeView.stop();
            }
        }
    }

    /**
     * Visibility drops to GONE after the out animation starts. onAnimationEnd stops LargeView
     * once it finishes.
     */
    private void hideLargeAvatar() {
        if (largeAvatarLayout != null) {
            largeAvatarLayout.startAnimation(outAnimation);
            largeAvatarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Fills every profile section from one detail. A null detail shows the empty view instead. It
     * runs both from onCreate with cached data and from the detail receiver after each reply, so
     * each section is set both ways (shown or hidden) rather than only turned on.
     */
    private void bindUserDetail(IMUserDetail detail) {
        if (detail == null) {
            setEmptyVisible(true, false, null);
            return;
        }

        // True when the viewed uid is the logged-in user's own uid; it hides the tag, the send bar
        // and the title bar's more tool.
        boolean isQin = (uid == BTEngine.singleton().getUserMgr().getUID());

        setEmptyVisible(false, false, null);
        communityUrl = detail.getQbb6Url();
        screenName = detail.getScreenName();
        if (!TextUtils.isEmpty(screenName)) {
            nameView.setBTText(screenName);
        } else {
            nameView.setText("");
        }
        sign = detail.getDes();
        gender = detail.getGender();
        birth = detail.getUserBirth();
        // Null baby type and null source both default to 0 before use.
        int babyType = (detail.getBabyType() != null) ? detail.getBabyType() : 0;
        babyAge = Utils.getBabyAge(this, detail.getBabyBirth(), babyType);
        if (!TextUtils.isEmpty(detail.getLocation())) {
            locationView.setBTTextSmall(BTLocationUtils.transLocation(detail.getLocation(), this));
        } else {
            locationView.setText(getResources().getString(R.string.str_im_user_sign_empty));
        }
        int source = (detail.getSource() != null) ? detail.getSource() : 0;
        // The community-fans result becomes the showMore flag that decides whether the more menu
        // offers releasing the contact.
        boolean onlyFans = IMUtils.onlyCommunityFans(source);
        setupTitleBarMore(onlyFans, screenName);

        if (IMUtils.isQin(source)) {
            setViewVisible(moreLayout, true);
            setViewVisible(moreInfoLine, true);
        } else {
            setViewVisible(moreLayout, false);
            setViewVisible(moreInfoLine, false);
        }

        // The tag row appears only for a non-empty tag on someone else's profile; otherwise the
        // row is hidden and its text cleared.
        if (!TextUtils.isEmpty(detail.getTag()) && !isQin) {
            setViewVisible(flagLayout, true);
            setViewVisible(flagLine, true);
            flagView.setText(detail.getTag());
        } else {
            setViewVisible(flagLayout, false);
            setViewVisible(flagLine, false);
            flagView.setText("");
        }

        // The nick line and the baby-age line share a slot. Example: room nickname "Mom" with
        // screen name "Anna" shows the nick line and hides the age; with both equal, or no
        // nickname, the age shows if Utils.getBabyAge returned text.
        if (!TextUtils.isEmpty(nickname) && !nickname.equals(screenName)) {
            nickView.setBTTextSmall(getResources().getString(R.string.str_im_user_nick_format, nickname));
            nickView.setVisibility(View.VISIBLE);
            babyAgeView.setVisibility(View.GONE);
        } else {
            nickView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(babyAge)) {
                babyAgeView.setBTTextSmall(babyAge);
                babyAgeView.setVisibility(View.VISIBLE);
            } else {
                babyAgeView.setVisibility(View.GONE);
            }
        }

        // Loads the small avatar; the field is updated first because smallAvatarTarget and the
        // cache-hit branch read this.avatarUrl.
        avatarUrl = detail.getAvatar();
        loadAvatar(avatarUrl, false);
        postList = detail.getPostDataList();
        bindPosts(postList);
        babyList = detail.getBabyList();
        bindBabies(babyList);

        // Runs again one second later, rebinding the babies and loading post thumbnails into the
        // slot views bindPosts has by then attached to photoZone.
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindBabies(babyList);
                    loadPostImages(postList);
                }
            }, 1000);
        }
        // The send bar is hidden for one's own profile and for source 0; any other source shows it
        // with matching bottom padding.
        if (isQin) {
            setViewVisible(sendLayout, false);
            setContentBottomPadding(false);
        } else if (source == 0) {
            setViewVisible(sendLayout, false);
            setContentBottomPadding(false);
        } else {
            setViewVisible(sendLayout, true);
            setContentBottomPadding(true);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the large avatar overlay first when it is visible; otherwise it finishes the
        // activity and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(largeAvatarLayout!=null && largeAvatarLayout.getVisibility() == View.VISIBLE){
                hideLargeAvatar();
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Hides the grid and both divider lines for a null or empty list. Otherwise it wraps each
     * non-null baby and creates the adapter on the first bind, reusing it with new items
     * afterwards.
     */
    private void bindBabies(List<BabyData> babyList) {
        if (babyList == null || babyList.isEmpty()) {
            setViewVisible(babyLayout, false);
            setViewVisible(babyLine1, false);
            setViewVisible(babyLine2, false);
        } else {
            setViewVisible(babyLine1, true);
            setViewVisible(babyLine2, true);
            setViewVisible(babyLayout, true);
            List<IMBabyItem> items = new ArrayList<IMBabyItem>();
            for (int i = 0; i < babyList.size(); i++) {
                BabyData baby = babyList.get(i);
                if (baby != null) {
                    IMBabyItem item = new IMBabyItem(0, baby);
                    items.add(item);
                }
            }
            if (babyAdapter == null) {
                babyAdapter = new BabyAdapter(items);
                babyGrid.setAdapter(babyAdapter);
            } else {
                babyAdapter.setItems(items);
                babyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps a grid position to the n-th non-null baby, matching how bindBabies skips nulls.
     * Example: [A, null, B] with position 1 returns B, not the null at index 1.
     */
    private BabyData getShownBaby(int position) {
        if (babyList == null) {
            return null;
        }
        int index = 0;
        for (BabyData baby : babyList) {
            if (baby != null) {
                if (index == position) {
                    return baby;
                }
                index++;
            }
        }
        return null;
    }

    /**
     * Rebuilds the post row from scratch. Without a community URL, the section and its line are
     * hidden and nothing is built. Otherwise the row gets four slots and a trailing arrow view.
     */
    private void bindPosts(List<PostData> postList) {
        if (photoZone == null) {
            return;
        }

        if (TextUtils.isEmpty(communityUrl)) {
            setViewVisible(communityLine, false);
            setViewVisible(communityLayout, false);
        } else {
            setViewVisible(communityLine, true);
            setViewVisible(communityLayout, true);
        }

        if (TextUtils.isEmpty(communityUrl)) {
            return;
        }

        photoZone.removeAllViews();
        int margin = getResources().getDimensionPixelSize(R.dimen.im_community_photo_margin);
        // No posts yields four blank slots; only the first has no left margin so the row starts
        // flush.
        if (postList == null || postList.isEmpty()) {
            for (int i = 0; i < 4; i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(postItemWidth, postItemHeight);
                if (i == 0) {
                    lp.leftMargin = 0;
                } else {
                    lp.leftMargin = margin;
                }
                lp.gravity = Gravity.CENTER_VERTICAL;
                View child = createPostView(null, i);
                photoZone.addView(child, lp);
            }
        } else {
            // At most the first four posts get slots; null entries or entries without a type get
            // no view.
            int size = Math.min(4, postList.size());
            for (int i = 0; i < size; i++) {
                PostData data = postList.get(i);
                if (data != null && data.getType() != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(postItemWidth, postItemHeight);
                    if (i == 0) {
                        lp.leftMargin = 0;
                    } else {
                        lp.leftMargin = margin;
                    }
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    View child = createPostView(data, i);
                    photoZone.addView(child, lp);
                }
            }
            // Pads with blank slots up to four. Example: 2 posts gives left = 2, so two blank
            // slots each with the normal margin; 6 posts gives a negative value and no padding.
            int left = 4 - postList.size();
            if (left > 0) {
                for (int i = 0; i < left; i++) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(postItemWidth, postItemHeight);
                    lp.leftMargin = margin;
                    if (i == 0 && left == 4) {
                        lp.leftMargin = 0;
                    }
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    View child = createPostView(null, i);
                    photoZone.addView(child, lp);
                }
            }
        }
        // The arrow is added last, so post slots occupy child indexes 0 to 3 that getPostViewAt
        // relies on.
        View view = LayoutInflater.from(this).inflate(R.layout.im_user_detail_arrow, photoZone, false);
        photoZone.addView(view);
    }

    /**
     * Loads one post thumbnail into the slot at child index i, sized to the slot. Posts whose type
     * is not 1 or 4, or whose data is empty, load nothing.
     */
    private void loadPostItem(PostData data, int i) {
        if (data == null || data.getType() == null) {
            return;
        }
        String fileData = null;
        // only image (1) and video (4) posts carry a picture
        if (data.getType() == 1
                || data.getType() == 4) {
            fileData = data.getData();
        }

        if (TextUtils.isEmpty(fileData)) {
            return;
        }
        FileItem fileItem = new FileItem(0, i, String.valueOf(System.currentTimeMillis()));
        // Data containing "http" is treated as a direct URL; anything else is passed as serialized
        // file data for the loader to parse.
        if (fileData.contains("http")) {
            fileItem.url = fileData;
        } else {
            fileItem.gsonData = fileData;
        }
        fileItem.displayWidth = postItemWidth;
        fileItem.displayHeight = postItemHeight;
        fileItem.fitType = 2;
        IMUserDetailPostView view = getPostViewAt(i);
        if (view != null) {
            // Looks up the slot by child index, so the loader only runs if the view is already in
            // photoZone.
            view.showVideoIcon(data.getType() == 4);
            BTImageLoader.loadImage(UserDetailActivity.this, fileItem, view);
        }
    }

    /**
     * Returns null for an index outside the row or for a child that is not a post view, such as
     * the trailing arrow.
     */
    private IMUserDetailPostView getPostViewAt(int index) {
        if (photoZone == null) {
            return null;
        }
        int count = photoZone.getChildCount();
        if (index >= 0 && index < count) {
            View v = photoZone.getChildAt(index);
            if(v instanceof IMUserDetailPostView){
                return (IMUserDetailPostView) v;
            }
        }
        return null;
    }

    /**
     * Loads thumbnails for list indexes 0 to 3, matching the slot indexes bindPosts assigns when
     * no entries are skipped.
     */
    private void loadPostImages(List<PostData> postList) {
        if (postList == null) {
            return;
        }
        int size = Math.min(4, postList.size());
        for (int i = 0; i < size; i++) {
            PostData data = postList.get(i);
            if (data != null) {
                loadPostItem(data, i);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPostImages(postList);
        bindBabies(babyList);
    }

    @Override
    public void onDestroy() {
        // Releases the adapter and detaches it from the grid; if a contact removal from a p2p chat
        // succeeded, it sends one more detail request for this uid.
        super.onDestroy();
        if (babyAdapter != null) {
            babyAdapter.release();
            babyAdapter = null;
        }
        if (babyGrid != null) {
            babyGrid.setAdapter(null);
        }
        if (fromP2p && needRefresh) {
            needRefresh = false;
            BTEngine.singleton().getImMgr().requestIMUserDetail(uid);
        }
    }

    /**
     * Creates one slot view; a null post gives a blank slot. The view joins photoZone only after
     * this returns, so getPostViewAt cannot find it yet and thumbnails arrive through later
     * loadPostImages calls.
     */
    private View createPostView(PostData data, int index) {
        IMUserDetailPostView view = new IMUserDetailPostView(this);
        if (data != null) {
            view.setImage(null);
            view.showVideoIcon(data.getType() == 4);
            loadPostItem(data, index);
        }
        return view;
    }

    /**
     * Toggles the large-avatar download spinner only between VISIBLE and GONE, touching it only
     * when the state changes.
     */
    private void setProgressVisible(boolean v) {
        if (downloadProgress != null) {
            if (v) {
                if (downloadProgress.getVisibility() == View.GONE
                        || downloadProgress.getVisibility() == View.INVISIBLE) {
                    downloadProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (downloadProgress.getVisibility() == View.VISIBLE) {
                    downloadProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds the cache file path loadAvatar uses, so callbacks can find the small avatar file.
     * An http avatar maps to the MD5 of the uid followed by the URL, plus ".jpg"; other avatars
     * are parsed as file data and get the fit-in path for the small avatar size. Unparseable file
     * data or an empty avatar gives null.
     */
    private String getAvatarCachePath(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        File imPath = new File(Config.getIMCachePath());
        if (!imPath.exists()) {
            // Makes sure the IM cache directory exists before a path inside it is returned.
            imPath.mkdirs();
        }
        String url = null;
        String filePath = null;
        if (avatar.contains("http")) {
            MD5Digest md5 = new MD5Digest();
            try {
                url = md5.md5crypt(uid + avatar);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(url)) {
                filePath = Config.getIMCachePath() + File.separator + uid + ".jpg";
            } else {
                filePath = Config.getIMCachePath() + File.separator + url + ".jpg";
            }
        } else {
            FileData fileData = FileDataUtils.createFileData(avatar);
            if (fileData == null) {
                return null;
            }
            String[] result = ImageUrlUtil.getFitinImageUrl(fileData, avatarWidth, avatarHeight, true);
            if (result != null) {
                url = result[0];
                filePath = result[1];
            }
        }
        return filePath;
    }

    /**
     * Target for the small avatar request: a bitmap sets SUCCESS and is applied with its cache
     * path, while an error only sets ERROR and leaves the avatar view as it was.
     */
    private ITarget<Bitmap> smallAvatarTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap data, int requestCode) {
            onBitmapResult(data, requestCode);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestCode) {

        }

        @Override
        public void loadError(Drawable error, int requestCode) {
            loadState = ERROR;
        }

        public void onBitmapResult(Bitmap bitmap, int requestCode) {
            loadState = SUCCESS;
            applyAvatar(bitmap, getAvatarCachePath(avatarUrl), false);
        }
    };

    /**
     * Target for the 640 px request: the delivered bitmap is not used; applyAvatar shows the file
     * at largeAvatarPath in LargeView.
     */
    private ITarget<Bitmap> largeAvatarTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap data, int requestCode) {
            onBitmapResult(data, requestCode);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestCode) {

        }

        @Override
        public void loadError(Drawable error, int requestCode) {
            loadState = ERROR;
        }

        public void onBitmapResult(Bitmap bitmap, int requestCode) {
            loadState = SUCCESS;
            applyAvatar(bitmap, largeAvatarPath, true);
        }
    };

    /**
     * Resolves the avatar to a URL and a cache file, then either uses the cached file or starts a
     * download into it. The large flag selects the size, the path field and the target. An empty
     * avatar or a pending load returns early.
     */
    private void loadAvatar(String avatarUrl, boolean large) {
        if (TextUtils.isEmpty(avatarUrl)) {
            return;
        }
        if (loadState == LOADING) {
            return;
        }

        File file = new File(Config.getIMCachePath());
        if (!file.exists()) {
            file.mkdirs();
        }

        String url = null;
        String largerUrl = null;
        String[] stringArray = null;
        int size = 0;
        String filePath = null;
        // For http avatars the cache file is the MD5 of uid + url, plus ".jpg". If the digest
        // fails, the name falls back to the bare uid. getAvatarCachePath builds the same name so
        // callbacks can find the file.
        if (avatarUrl.contains("http")) {
            MD5Digest md5 = new MD5Digest();
            try {
                url = md5.md5crypt(uid + avatarUrl);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(url)) {
                filePath = Config.getIMCachePath() + File.separator + uid + ".jpg";
            } else {
                filePath = Config.getIMCachePath() + File.separator + url + ".jpg";
            }
            url = avatarUrl;
        } else {
            FileData fileData = FileDataUtils.createFileData(avatarUrl);
            if (fileData == null) {
                return;
            }
            // Non-URL avatars are parsed as file data; the large view asks for a 640 x 640 fit,
            // the small one for the avatar dimensions.
            long fid  = fileData.getFid() != null ? fileData.getFid() : 0;
            if (large) {
                stringArray = ImageUrlUtil.getFitinImageUrl(fileData, 640, 640, true);
            } else {
                stringArray = ImageUrlUtil.getFitInImageUrl(fileData, avatarWidth, avatarHeight, true, true);
            }
            if (stringArray != null) {
                url = stringArray[0];
                filePath = stringArray[1];
                // When slot 2 of the result is "larger", slots 4 and 5 give a larger URL and its
                // size, which are forwarded to the loader; otherwise none is passed and size stays
                // 0.
                if ("larger".equals(stringArray[2])) {
                    largerUrl = stringArray[4];
                    size = Integer.parseInt(stringArray[5]);
                } else {
                    largerUrl = null;
                    size = 0;
                }
            }
        }
        if (filePath != null) {
            // localAvatarPath only tracks the small avatar. showLargeAvatar shows it in the
            // large view while the 640 version loads.
            if (!large) {
                localAvatarPath = filePath;
            } else {
                largeAvatarPath = filePath;
            }
            File out = new File(filePath);
            // Cache hit: no request is made. Large shows the file directly; small decodes it to
            // the avatar size, and a decode out of memory leaves a null bitmap so applyAvatar
            // falls back to the default drawable.
            if (out.exists()) {
                setProgressVisible(false);
                if (large) {
                    showLocalAvatarFile(filePath);
                } else {
                    Bitmap avatarBitmap = null;
                    try {
                        avatarBitmap = BTBitmapUtils.loadFitOutBitmap(
                                filePath, avatarWidth, avatarHeight, true);
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                    applyAvatar(avatarBitmap, getAvatarCachePath(this.avatarUrl), false);
                }
            } else {
                if (large) {
                    setProgressVisible(true);
                }

                // LOADING is set before the request so repeat calls are dropped until the target
                // reports back.
                loadState = LOADING;
                if (large) {
                    BTImageLoader.loadImage(UserDetailActivity.this, url, largerUrl, filePath,
                            2, size, size, size, largeAvatarTarget, Request.generateRequestTag());
                } else {
                    BTImageLoader.loadImage(UserDetailActivity.this, url, largerUrl, filePath,
                            2, size, size, size, smallAvatarTarget, Request.generateRequestTag());
                }
            }
        } else {
            // No usable path: applyAvatar with a null path and bitmap moves the state straight to
            // ERROR and, for the small view, shows the default drawable.
            loadState = LOADING;
            applyAvatar(null, null, large);
        }
    }

    private void initTitleBarSizes() {
        // communityTitle is looked up in initViews, so this must run after it. Returning early
        // leaves postItemWidth and postItemHeight at 0.
        if (communityTitle == null) {
            return;
        }
        int lMargin = getResources().getDimensionPixelSize(R.dimen.im_user_community_title_margin_left);
        int rMargin = getResources().getDimensionPixelSize(R.dimen.im_user_community_title_margin_right);
        int pMargin = getResources().getDimensionPixelSize(R.dimen.im_community_photo_margin);
        int arrowWidth = getResources().getDimensionPixelSize(R.dimen.im_user_detail_arrow_width);
        TextPaint paint = communityTitle.getPaint();
        if (paint == null) {
            paint = new TextPaint();
        }
        paint.setTextSize(communityTitle.getTextSize());
        String title = getResources().getString(R.string.str_im_community_homepage);
        int width = (int) paint.measureText(title);

        // Splits the width left after the margins, the title text, three gaps and the arrow into
        // four square slots. Example: width 1080, margins 30 and 30, title 200, gap 10, arrow 40
        // gives (1080 - 30 - 30 - 200 - 30 - 40) / 4 = 187 px by integer division.
        int pWidth = (screenWidth - lMargin - rMargin - width - 3 * pMargin - arrowWidth) / 4;
        postItemWidth = pWidth;
        postItemHeight = postItemWidth;
    }

    /**
     * Large mode uses only the path: a non-empty one is shown in LargeView with SUCCESS, an empty
     * one sets ERROR, and the spinner is hidden either way. Small mode shows the bitmap, or one of
     * two default drawables chosen by Utils.isMan(gender) with ERROR.
     */
    private void applyAvatar(Bitmap avatarBitmap, String filePath, boolean large) {
        if (large) {
            String url = filePath;
            if (!TextUtils.isEmpty(url)) {
                showLocalAvatarFile(url);
                loadState = SUCCESS;
            } else {
                loadState = ERROR;
            }
            setProgressVisible(false);
        } else {
            if (avatarBitmap != null) {
                avatarView.setImageBitmap(avatarBitmap);
                loadState = SUCCESS;
            } else {
                if (Utils.isMan(gender)) {
                    avatarView.setImageResource(R.drawable.ic_relative_default_m);
                } else {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                }
                loadState = ERROR;
            }
        }
    }

    /**
     * Null views are ignored. Showing turns GONE or INVISIBLE into VISIBLE; hiding only turns
     * VISIBLE into GONE, so an INVISIBLE view stays INVISIBLE.
     */
    private void setViewVisible(View v, boolean visible) {
        if (v == null) {
            return;
        }
        int state = v.getVisibility();
        if (visible) {
            if (state == View.GONE || state == View.INVISIBLE) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (state == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }
        }
    }

    private View communityLayout;

    /**
     * Looks up and wires every view. It also assigns the base-class mEmpty and mProgress, which
     * onCreate and the receivers use afterwards. Ends with the large avatar overlay setup.
     */
    private void initViews() {
        sendLayout = findViewById(R.id.send_ll);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        flagLayout = findViewById(R.id.flag_ll);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        communityLayout = findViewById(R.id.community_ll);
        communityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the community URL and launches whatever it targets, with this page as the
                // source; an unparseable URL does nothing.
                if (!TextUtils.isEmpty(communityUrl)) {
                    BTUrl actUrl = BTUrl.parser(communityUrl);
                    if (actUrl != null) {
                        actUrl.startIntent(UserDetailActivity.this, null, getPageName(), null);
                    }
                }
            }
        });
        moreLayout = findViewById(R.id.more_rl);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty sign and gender and a non-null birth date are added as extras.
                Intent intent = new Intent(UserDetailActivity.this, UserMoreInfoActivity.class);
                if (!TextUtils.isEmpty(sign)) {
                    intent.putExtra("user_sign", sign);
                }
                if (birth != null) {
                    intent.putExtra("user_birth", birth);
                }
                if (!TextUtils.isEmpty(gender)) {
                    intent.putExtra("user_gender", gender);
                }
                startActivity(intent);
            }
        });

        babyLayout = findViewById(R.id.baby_ll);
        avatarView = (ImageView) findViewById(R.id.avatar_iv);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The large view opens only once a detail has supplied an avatar string.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    showLargeAvatar();
                }
            }
        });
        babyAgeView = (MonitorTextView) findViewById(R.id.baby_age_tv);
        nickView = (MonitorTextView) findViewById(R.id.nick_tv);
        nameView = (MonitorTextView) findViewById(R.id.name_tv);
        locationView = (MonitorTextView) findViewById(R.id.loca_tv);
        flagView = (TextView) findViewById(R.id.flag_tv);
        communityLine = (ImageView) findViewById(R.id.line);
        babyLine1 = (ImageView) findViewById(R.id.line1);
        babyLine2 = (ImageView) findViewById(R.id.line2);
        flagLine = (ImageView) findViewById(R.id.line_flag);
        moreInfoLine = (ImageView) findViewById(R.id.line_more_info);
        communityTitle = (TextView) findViewById(R.id.community_tv);
        photoZone = (LinearLayout) findViewById(R.id.photo_zone);
        babyGrid = (IMGridView) findViewById(R.id.gridview);
        babyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // i is the adapter position among non-null babies; getShownBaby turns it into the
                // matching BabyData, and babies without a BID are ignored.
                if (babyList != null && !babyList.isEmpty()
                        && i < babyList.size()) {
                    BabyData data = getShownBaby(i);
                    if (data != null && data.getBID() != null) {
                        long bid = data.getBID();
                        Intent intent = ActiListContainerActivity.buildActiIntent(UserDetailActivity.this, 1);
                        intent.putExtra("bid", bid);
                        intent.putExtra("from_treasury_comment_detail", true);
                        intent.putExtra("from_pregnant", Utils.isPregnancy(bid));
                        startActivity(intent);
                    }
                }
            }
        });

        sendButton = (TextView) findViewById(R.id.send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChat();
            }
        });
        initLargeAvatarView();
    }


    /**
     * Builds the contact passed to the chat screen, merging into the IM manager's existing usual
     * contact for this uid when one exists. The uid and avatar are always overwritten. From a
     * relative, the screen name or else the intent's nickname is used with the intent's relative.
     * Otherwise the screen name, or else the cached detail's screen name with an empty relative.
     * logTrackInfo is copied only in that last fallback.
     */
    private IMUsualContactV1 buildUsualContact() {
        IMUsualContactV1 merge = BTEngine.singleton().getImMgr().getIMUsualContact(uid);
        if (merge == null) {
            merge = new IMUsualContactV1();
        }
        merge.uid = uid;
        merge.avatar = avatarUrl;

        IMUserDetail  detail = null;
        if (fromRelative) {
            if (!TextUtils.isEmpty(screenName)) {
                merge.nickname = screenName;
            } else {
                merge.nickname = qinNickname;
            }
            merge.relative = qinRelative;
        } else {
            if (!TextUtils.isEmpty(screenName)) {
                merge.nickname = screenName;
            } else {
                detail = BTEngine.singleton().getImMgr().getIMUserDetail(uid);
                if (detail != null) {
                    merge.nickname = detail.getScreenName();
                    merge.relative = "";
                }
            }
        }
        if (detail != null) {
            merge.logTrackInfo = detail.getLogTrackInfo();
        }
        return merge;
    }

    /**
     * Opens a one-to-one chat titled with the room nickname, else the screen name, carrying the
     * merged contact as Gson JSON. CLEAR_TOP with SINGLE_TOP reuses a ChatActivity already in the
     * task, and this screen finishes.
     */
    private void startChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", uid);
        if (!TextUtils.isEmpty(nickname)) {
            intent.putExtra("im_chat_title", nickname);
        } else if (!TextUtils.isEmpty(screenName)) {
            intent.putExtra("im_chat_title", screenName);
        }
        intent.putExtra("im_from_contact", fromContact);
        intent.putExtra("type", 0);

        IMUsualContactV1 temp = buildUsualContact();
        if (temp != null) {
            String jsonString = GsonUtil.createGson().toJson(temp);
            intent.putExtra("im_usual_contact", jsonString);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Must run before bindUserDetail, since setupTitleBarMore returns without a title bar.
     */
    private void setupDetailTitleBar() {
        mTitleBar = (TitleBar) this.findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(mTitleBar);
        mTitleBar.setTitle(R.string.str_im_person_detail);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                UserDetailActivity.this.finish();
            }
        });

    }

    /**
     * Picks right tool 0 for one's own profile and 9 for others, and binds the more click to the
     * flag and name from the current bind.
     */
    private void setupTitleBarMore(boolean showMore, String name) {
        if (mTitleBar == null) {
            return;
        }
        boolean isQin = (uid == BTEngine.singleton().getUserMgr().getUID());
        mTitleBar.setRightTool(isQin ? 0 : 9);
        mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
            @Override
            public void onMore(View v) {
                showMoreDialog(showMore, name);
            }
        });
    }

    /**
     * Asks for confirmation. The positive button shows a wait dialog and requests removal of the
     * community contact; the "/im/community/contact/remove" receiver handles the reply and hides
     * the dialog.
     */
    private void needsShareImageDownload(final String name) {
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_dispatch_community_tip, name),
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_community_unfollow),
                getResources().getString(R.string.str_suanle),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showWaitDialog();
                        BTEngine.singleton().getImMgr().requestCommunityRemove(uid);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Detail reply: hides both progress indicators. Success binds whatever the manager now
        // caches. Failure shows the empty view only when nothing is cached, so an existing profile
        // stays on screen.
        registerMessageReceiver("/im/user/detail/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                setViewVisible(mProgress, false);
                IMUserDetail detail = BTEngine.singleton().getImMgr().getIMUserDetail(uid);
                if (isMessageOK(msg)) {
                    bindUserDetail(detail);
                }  else {
                    if (detail == null) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });

        // Removal reply: from a p2p chat it marks needRefresh and returns to the main tab;
        // otherwise it requests the detail again behind a wait dialog that the detail receiver
        // hides. Network errors are shown by code, others by the message's error info.
        registerMessageReceiver("/im/community/contact/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    if (fromP2p) {
                        UserDetailActivity.this.needRefresh = true;
                        backToMainTab();
                    } else {
                        BTEngine.singleton().getImMgr().requestIMUserDetail(uid);
                        showWaitDialog();
                    }
                }  else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(UserDetailActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(UserDetailActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });

        // A successful check refreshes the detail unless right is 1 and the returned relatives
        // list is non-empty.
        registerMessageReceiver("/baby/relative/remove/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    if (msg.obj != null) {
                        int right = bundle.getInt("right", 0);
                        BabyDataRes res = (BabyDataRes) msg.obj;
                        if (right == 1 && res.getRelatives() != null && !res.getRelatives().isEmpty()) {
                            return;
                        }
                    }
                    BTEngine.singleton().getImMgr().requestIMUserDetail(uid);
                }
            }
        });

        registerMessageReceiver("/baby/relative/remove/and/transfer/manager", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    BTEngine.singleton().getImMgr().requestIMUserDetail(uid);
                }
            }
        });
    }

    /**
     * CLEAR_TOP with BROUGHT_TO_FRONT returns to an existing MainTabActivity, passing two true
     * flags for it to read; this activity itself is not finished here.
     */
    private void backToMainTab() {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("im_share", true);
        intent.putExtra("im_from_share_need_refresh", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Labels and type ids pair by position. The release-contact entry (local id 257) appears only
     * when showCommunity is set and the name is non-empty. Type 7 opens the report screen for this
     * uid, 257 opens the confirmation, and cancel does nothing.
     */
    private void showMoreDialog(boolean showCommunity, final String name) {
        final int COMMUNITY = 257;
        String communityTitle = getResources().getString(R.string.str_im_release_contact);
        String reportTitle = getResources().getString(R.string.str_user_report);
        String cancel = getResources().getString(R.string.str_cancel);

        int[] array = null;
        final String[] operation;
        if (showCommunity && !TextUtils.isEmpty(name)) {
            operation = new String[]{communityTitle, reportTitle, cancel};
            array = new int[]{COMMUNITY, 7, 1};
        } else {
            operation = new String[]{reportTitle, cancel};
            array = new int[]{7, 1};
        }
        BTDialogV2.showListDialogV2(this,  new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_prompt))
                .withTypes(array)
                .withValues(operation)
                .build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == 7) {
                    Intent intent = new Intent(UserDetailActivity.this, UserReportActivity.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                } else if (type == COMMUNITY) {
                    needsShareImageDownload(name);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "IM_User_Detail";
    }

}
