/*
 * Renders one follow-notification row. setInfo copies the ids, relation, gender and track info
 * from a CommunityFollowItem into fields, picks which follow button to show, and fills the name,
 * badge and time text. The click listeners read those fields at click time, so they report
 * whatever the last setInfo stored. Avatar bitmaps arrive through the ITarget returned by
 * getAvatar, which calls setAvatar; a null bitmap falls back to a gender-based default held in
 * soft references. onFinishInflate must run before setInfo, because setInfo uses the child views
 * it looks up.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.lang.ref.SoftReference;
import java.util.Date;

public class CommunityMsgFollowView extends RelativeLayout {
    /**
     * onFollow comes only from the follow button while relation is 0. onFollowAvatarClick comes
     * from the avatar and from the followed button.
     */
    public interface OnCommunityMsgFollowListener {
        void onFollow(long uid, long nid, boolean fromAction, String logTrackInfo);
        void onFollowAvatarClick(long uid);
    }

    private OnCommunityMsgFollowListener listener;

    private ImageView avatarView;
    private MonitorTextView nameView;
    private TextView timeView;
    private ImageView topLineView;
    private TextView followButton;
    private TextView followedButton;

    private View actionView;

    /**
     * These are copied from the last setInfo item and read later by the click listeners and by
     * setAvatar's default-avatar choice.
     */
    private long nid;
    private long userId;
    private int relation;
    private String gender;
    private String logTrackInfo;
    /**
     * Soft references let the decoded default avatars be reclaimed under memory pressure.
     * getDefaultAvatar decodes the resource again once a reference is cleared or its bitmap is
     * recycled.
     */
    private SoftReference<Bitmap> maleAvatarCache;
    private SoftReference<Bitmap> femaleAvatarCache;

    public void setOnCommunityMsgFollowListener(OnCommunityMsgFollowListener l) {
        listener = l;
    }

    public CommunityMsgFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (MonitorTextView) findViewById(R.id.comment_display_name);
        actionView = findViewById(R.id.comment_action);
        timeView = (TextView) findViewById(R.id.time_tv);
        avatarView = (ImageView) findViewById(R.id.avatar);
        topLineView = (ImageView) findViewById(R.id.top_line);
        followButton = (TextView) findViewById(R.id.btn_follow);
        followedButton = (TextView) findViewById(R.id.btn_followed);

        // Only the avatar listener is set here. The follow buttons get theirs in setInfo,
        // according to relation.
        avatarView.setOnClickListener(avatarClickListener);
    }

    public void setInfo(CommunityFollowItem item) {
        if (item == null) {
            return;
        }
        logTrackInfo = item.logTrackInfo;
        nid = item.nid;
        if (item.userItem != null) {
            relation = item.userItem.relation;
            gender = item.userItem.gender;
        } else {
            relation = 0;
            gender = null;
            userId = 0;
        }
        // Relation 0 shows the follow button, wired to followClickListener. Relations 1 and 2 show
        // the followed button with different text, wired to the avatar listener. Any other value
        // leaves both buttons as the previous bind set them.
        if (relation == 0) {
            followButton.setVisibility(View.VISIBLE);
            followedButton.setVisibility(View.GONE);
            followButton.setText(R.string.str_community_follow);
            followButton.setBackgroundResource(R.drawable.bg_community_unfollow);
            followButton.setTextColor(getResources().getColor(R.color.G3));
            followButton.setOnClickListener(followClickListener);
        } else if (relation == 1) {
            followButton.setVisibility(View.GONE);
            followedButton.setVisibility(View.VISIBLE);
            followedButton.setText(R.string.str_community_followed);
            followedButton.setBackgroundResource(R.drawable.bg_community_followed);
            followedButton.setTextColor(getResources().getColor(R.color.G6));
            followedButton.setOnClickListener(avatarClickListener);
        } else if (relation == 2) {
            followButton.setVisibility(View.GONE);
            followedButton.setVisibility(View.VISIBLE);
            followedButton.setText(R.string.str_community_floow_each);
            followedButton.setBackgroundResource(R.drawable.bg_community_followed);
            followedButton.setTextColor(getResources().getColor(R.color.G6));
            followedButton.setOnClickListener(avatarClickListener);
        }
        if (item.first) {
            topLineView.setVisibility(View.VISIBLE);
        } else {
            topLineView.setVisibility(View.GONE);
        }
        Date followBabyBirthDay = item.followBabyBirthDay;
        int followBabyType = item.followBabyType;
        String name = null;
        // -1 stays when there is no user, which makes the badge code below remove all drawables.
        long level = -1;
        if (item.userItem != null) {
            name = item.userItem.displayName;
            userId = item.userItem.uid;
            level = item.userItem.level;
            if (item.userItem.avatarItem != null) {
                // Both dimensions come from the same height resource, so the avatar is requested
                // as a square.
                item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_recomm_follow_user_avatar_height);
                item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_recomm_follow_user_avatar_height);
            }
        }
        // An empty name both clears the text and hides actionView.
        if (!TextUtils.isEmpty(name)) {
            nameView.setBTTextSmall(name);
            BTViewUtils.setViewVisible(actionView);
        }else{
            nameView.setText("");
            BTViewUtils.setViewGone(actionView);
        }
        // 201 marks a brand account
        if(level == 201L){
            Drawable adaptTextSizeDrawable = getResources().getDrawable(R.drawable.ic_community_brand);
            nameView.setCompoundDrawablesWithIntrinsicBounds(null,null,adaptTextSizeDrawable, null);
        }else if(level > 0){
            Drawable adaptTextSizeDrawable = getResources().getDrawable(R.drawable.ic_community_renzheng);
            nameView.setCompoundDrawablesWithIntrinsicBounds(null,null,adaptTextSizeDrawable, null);
        }else{
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // The shown text is span + spacer + age. A span of "2h" with an age of "1y" gives "2h",
        // the str_space_help string, then "1y". With an empty span only the age is shown. If the
        // result is empty, the view becomes INVISIBLE, which keeps its layout space, rather than
        // GONE.
        CharSequence time1 = Common.getTimeSpan(getContext(), item.createTime);
        String time2 = Utils.getBabyAge(getContext(), followBabyBirthDay, item.createTime, followBabyType);
        if (!TextUtils.isEmpty(time1)) {
            time2 = time1 + getResources().getString(R.string.str_space_help) + time2;
        }
        if (!TextUtils.isEmpty(time2)) {
            timeView.setText(time2);
            timeView.setVisibility(View.VISIBLE);
        }else{
            timeView.setText("");
            timeView.setVisibility(View.INVISIBLE);
        }
    }

    private OnClickListener followClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // This fires only while relation is 0, the same state in which setInfo wires this
            // listener.
            if (listener != null && relation == 0) {
                listener.onFollow(userId, nid, true, logTrackInfo);
            }
        }
    };

    private OnClickListener avatarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onFollowAvatarClick(userId);
            }
        }
    };

    /**
     * Image loaders deliver into this target, which passes every result, including null, to
     * setAvatar.
     */
    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }

    public void setAvatar(Bitmap avatar) {
        if (avatarView == null) {
            return;
        }
        // A null bitmap means no avatar image was loaded, so a default chosen from the stored
        // gender is shown instead.
        if (avatar == null) {
            avatar = getDefaultAvatar(gender);
            avatarView.setImageBitmap(avatar);
        } else {
            avatarView.setImageBitmap(avatar);
        }
    }

    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int key) {
            showAvatar(result, key);
        }

        public void showAvatar(Bitmap bmp, int key) {
            setAvatar(bmp);
        }
    };

    /**
     * Men get the male default. Any other non-empty gender, and an empty or null gender, both get
     * the female default. A cached bitmap is reused only while its reference is uncleared and the
     * bitmap is not recycled; otherwise the resource is decoded and cached again.
     */
    private Bitmap getDefaultAvatar(String gender) {
        Bitmap bitmap;
        if (!TextUtils.isEmpty(gender)) {
            if (Utils.isMan(gender)) {
                if (maleAvatarCache != null && maleAvatarCache.get() != null && !maleAvatarCache.get().isRecycled()) {
                    bitmap = maleAvatarCache.get();
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m);
                    maleAvatarCache = new SoftReference<Bitmap>(bitmap);
                }
            } else {
                if (femaleAvatarCache != null && femaleAvatarCache.get() != null && !femaleAvatarCache.get().isRecycled()) {
                    bitmap = femaleAvatarCache.get();
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                    femaleAvatarCache = new SoftReference<Bitmap>(bitmap);
                }
            }
        } else {
            if (femaleAvatarCache != null && femaleAvatarCache.get() != null && !femaleAvatarCache.get().isRecycled()) {
                bitmap = femaleAvatarCache.get();
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                femaleAvatarCache = new SoftReference<Bitmap>(bitmap);
            }
        }
        return bitmap;
    }

}
