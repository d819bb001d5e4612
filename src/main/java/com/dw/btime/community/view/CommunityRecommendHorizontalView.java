/*
 * Shows a horizontally scrolling row of recommended users, each with an avatar, a name, a level or
 * baby-age label and a follow button. setInfo takes a CommunityRecUserItem and builds up to
 * maxCount children, and it keeps the item's replacement queue and avatar file list by reference.
 * A tap on follow sends a request through the engine's community manager. The result comes back
 * through the looper receiver that is registered only while the view is attached; it finds the
 * child by uid, restyles its button and, when the user is now followed, swaps that slot to the
 * next queued user. Avatar bitmaps arrive through the ITarget callbacks and are routed to a child
 * by matching the request tag against fileList, whose index field picks the child position.
 */
package com.dw.btime.community.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.ViewUtils;
import com.bravero.webser.community.api.UserRelationRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the image-load target for every avatar in the row, so loadResult has to work out which
 * child a bitmap belongs to from its request tag.
 */
@SuppressLint("InflateParams")
public class CommunityRecommendHorizontalView extends LinearLayout implements ITarget<Bitmap> {
    private Context context;
    private LinearLayout container;
    private TextView titleTv;
    private ImageView topLine;
    private HorizontalScrollView scrollView;

    /**
     * Caps how many children addUsers builds: with 14 users, only the first 10 are shown.
     */
    private int maxCount = 10;
    private OnRecommAvatarClickListener avatarClickListener;
    private CommunityRecUserItem recItem;
    /**
     * Holds the same ArrayDeque object as the bound item's needAnimatorList, so each poll in
     * refreshItem also consumes from the item.
     */
    private ArrayDeque<CommunityUserItem> animatorItems;
    /**
     * refreshItem removes the followed user's avatar entry and adds the replacement's, so
     * loadResult can match the new request tag.
     */
    private List<FileItem> fileList;

    private int avatarWidth;
    private int avatarHeight;
    /**
     * Reused buffer for getGlobalVisibleRect; only the boolean result is read.
     */
    private Rect visibleRect = new Rect();

    /**
     * Avatar pixel sizes are read once here and written into every avatarItem as its display size
     * before loading.
     */
    public CommunityRecommendHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.community_recomm_follow_user_horizontal_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.community_recomm_follow_user_horizontal_avatar_height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is paired with onDetachedFromWindow, so follow results reach this row only
        // while it is in a window.
        BTEngine.singleton().getMessageLooper().registerReceiver("/community/user/follow", followListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BTEngine.singleton().getMessageLooper().unregisterReceiver(followListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setInfo and addUsers use these views, so binding must happen after inflation.
        container = (LinearLayout) findViewById(R.id.viewgroup);
        titleTv = (TextView) findViewById(R.id.title_tv);
        topLine = (ImageView) findViewById(R.id.top_line);
        scrollView = (HorizontalScrollView) findViewById(R.id.rec_user_horizontal);
    }

    public void setOnRecommAvatarClickListener(OnRecommAvatarClickListener listener) {
        avatarClickListener = listener;
    }

    public void setInfo(CommunityRecUserItem item) {
        if (item == null) return;
        // isUpdateList is one-shot. The row scrolls back to the start only when the data was
        // replaced, and clearing the flag lets later rebinds of the same item keep their scroll
        // position.
        if (item.isUpdateList) {
            scrollView.scrollTo(0, 0);
        }
        item.isUpdateList = false;
        this.recItem = item;
        // Both assignments keep references rather than copies, so later swaps in refreshItem
        // change the item's own queue and list.
        animatorItems = item.needAnimatorList;
        this.fileList = item.getAllFileList();
        if (!TextUtils.isEmpty(item.title)) {
            titleTv.setText(item.title);
        } else {
            titleTv.setText("");
        }
        // Rebuilds every child from the item's list, discarding any previous children and holders.
        addUsers(item.userItemList);
    }

    private void addUsers(List<CommunityUserItem> items) {
        // A null or empty list returns before removeAllViews, so the previous children stay on
        // screen.
        if (container == null || items == null || items.isEmpty()) return;

        container.removeAllViews();
        int margin = getResources().getDimensionPixelSize(R.dimen.community_recomm_follow_user_horizontal_avatar_margin);
        // Every child except the last gets the right margin; the last uses params1 so the row has
        // no trailing gap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = margin;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int count = Math.min(maxCount, items.size());
        for (int index = 0; index < count; index++) {
            CommunityUserItem item = items.get(index);
            View view = createItemView(item);
            if (view != null) {
                container.addView(view, index == count - 1 ? params1 : params);
            }
        }
    }

    private View createItemView(CommunityUserItem item) {
        if (item == null) return null;
        // Inflating against container with attachToRoot false lets the item's layout attributes
        // resolve as LinearLayout params without adding the view yet.
        View view = LayoutInflater.from(context).inflate(R.layout.community_recommend_user_horizontal_item, container, false);
        RecommendHolder holder = new RecommendHolder();
        holder.userItem = item;
        holder.levelTv = view.findViewById(R.id.level_tv);
        holder.nameTv = view.findViewById(R.id.name_tv);
        holder.thumb = view.findViewById(R.id.user_avatar);
        holder.followTv = view.findViewById(R.id.follow_tv);
        if (!TextUtils.isEmpty(item.displayName)) {
            holder.nameTv.setBTTextSmall(item.displayName.trim());
        } else {
            holder.nameTv.setText("");
        }
        // The label prefers levelName, then the baby age computed from birth and type, and
        // otherwise stays blank.
        if (!TextUtils.isEmpty(item.levelName)) {
            holder.levelTv.setText(item.levelName);
        } else {
            String age = Utils.getCommunityBabyAge(context, item.babyBirth, item.babyType);
            if (!TextUtils.isEmpty(age)) {
                holder.levelTv.setText(age);
            } else {
                holder.levelTv.setText("");
            }
        }

        if (holder.followTv != null) {
            if (item.isFollowed) {
                holder.followTv.setText(getResources().getString(R.string.str_community_followed));
                holder.followTv.setTextColor(getResources().getColor(R.color.G3));
                holder.followTv.setBackground(null);
            } else {
                holder.followTv.setText(getResources().getString(R.string.str_community_follow));
                holder.followTv.setTextColor(getResources().getColor(R.color.white));
                holder.followTv.setBackgroundResource(R.drawable.community_recommend_user_btn_yellow_bg);
            }
            // If the user is already followed, the button acts like an avatar tap. Otherwise it
            // only sends the request; the button changes later, when followListener receives the
            // result.
            holder.followTv.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.userItem == null) return;
                    if (holder.userItem.isFollowed) {
                        long uid = holder.userItem.uid;
                        String trackInfo = holder.userItem.logTrackInfo;
                        if (avatarClickListener != null) {
                            avatarClickListener.onRecommAvatarClick(uid, trackInfo);
                        }
                    } else {
                        followUser(holder);
                    }
                }
            }, 600));
        }
        // Setting the display size before the view is bound means the later load in setHolder
        // requests the avatar at the row's size.
        if (item.avatarItem != null) {
            item.avatarItem.displayWidth = avatarWidth;
            item.avatarItem.displayHeight = avatarHeight;
        }
        // The holder tag is how findHolderByUid, indexOfHolder, setThumb and refreshItem find this
        // child again.
        view.setTag(holder);
        view.setOnClickListener(new HolderClickListener(holder));
        return view;
    }

    private void followUser(RecommendHolder holder) {
        if (holder == null || holder.userItem == null) return;
        // Skips the request when the item already shows as followed.
        if (holder.userItem.isFollowed) return;

        // No state changes here; the outcome arrives asynchronously at followListener.
        BTEngine.singleton().getCommunityMgr().requestUserFollow(0, holder.userItem.uid, true, false);
    }

    /**
     * Handles every follow result on the looper, including results for users not in this row;
     * those find no holder and are ignored.
     */
    private BTMessageLooper.OnMessageListener followListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (BaseActivity.isMessageOK(msg)) {
                UserRelationRes res = (UserRelationRes) msg.obj;
                // Relation stays 0 when the response or its relation is missing, which counts as
                // not followed. Only 1 or 2 count as followed; for example relation 2 gives
                // isFollowed true, and relation 3 gives false.
                int relation = 0;
                if (res != null && res.getRelation() != null) {
                    relation = res.getRelation();
                }
                // A missing uid reads as 0 and matches only a child whose uid is 0; with no match,
                // holder is null and updateFollowState returns at once.
                long uid = bundle.getLong("uid", 0);
                RecommendHolder holder = findHolderByUid(uid);
                updateFollowState(holder, (1 == relation) || (2 == relation));
            }
        }
    };

    private void updateFollowState(RecommendHolder holder, boolean isFollowed) {
        if (holder == null) return;
        if (holder.userItem != null) {
            // Writes the state back into the shared CommunityUserItem, so the follow button's
            // click handler sees the new value on the next tap.
            holder.userItem.isFollowed = isFollowed;
        }
        if (isFollowed) {
            holder.followTv.setText(getResources().getString(R.string.str_community_followed));
            holder.followTv.setTextColor(getResources().getColor(R.color.G3));
            holder.followTv.setBackground(null);
            // The replacement animates only when this view's context is the top activity and some
            // part of the view is on screen; otherwise the slot is swapped without animation.
            boolean background = getContext() != ActivityStack.getTopActivity();
            boolean isVisible = getGlobalVisibleRect(visibleRect);
            refreshItem(holder, !background && isVisible);
        } else {
            holder.followTv.setText(getResources().getString(R.string.str_community_follow));
            holder.followTv.setTextColor(getResources().getColor(R.color.white));
            holder.followTv.setBackgroundResource(R.drawable.community_recommend_user_btn_yellow_bg);
        }
    }

    // Replaces the followed user in this slot with the next queued recommendation.
    private void refreshItem(final RecommendHolder holder, final boolean animator) {
        try {
            // The child is looked up before holder.userItem is replaced, while the holder tag
            // still identifies it.
            final View view = container.findViewWithTag(holder);
            // With an empty or null queue, the followed user stays in place showing the followed
            // style.
            if (animatorItems == null || animatorItems.size() <= 0) return;

            // poll removes the head, so each queued user fills at most one slot.
            CommunityUserItem nextItem = animatorItems.poll();
            int index = indexOfHolder(holder);
            if (nextItem == null || holder == null || holder.userItem == null) return;

            if (nextItem.avatarItem != null) {
                nextItem.avatarItem.displayWidth = avatarWidth;
                nextItem.avatarItem.displayHeight = avatarHeight;
                // The index records the child position, so when this avatar loads, loadResult
                // passes it to setThumb and the bitmap lands in this slot.
                nextItem.avatarItem.index = index;
            }

            // Keeps the bound item's list in step, so a later setInfo rebuild shows the
            // replacement instead of the followed user; an index of -1 skips this.
            if (recItem != null && recItem.userItemList != null && index >= 0 && index < recItem.userItemList.size()) {
                recItem.userItemList.set(index, nextItem);
            }

            if (fileList != null) {
                if (holder.userItem.avatarItem != null) {
                    fileList.remove(holder.userItem.avatarItem);
                }
                if (nextItem.avatarItem != null) {
                    fileList.add(nextItem.avatarItem);
                }
            }
            // The holder object is reused, and both click listeners read holder.userItem at click
            // time, so taps now act on the replacement.
            holder.userItem = nextItem;
            // Fades out, rebinds at the end of the fade-out, then fades in. fillAfter holds each
            // final alpha so the view does not snap back between phases.
            if (animator) {
                final Animation out = AnimationUtils.loadAnimation(context, R.anim.alpha_follow_out);
                final Animation in = AnimationUtils.loadAnimation(context, R.anim.alpha_follow_in);
                out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setHolder(holder);
                        view.startAnimation(in);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                out.setFillAfter(true);
                in.setFillAfter(true);
                // clearAnimation drops any fade still running from an earlier swap on this child
                // before the new one starts.
                view.clearAnimation();
                view.setVisibility(View.VISIBLE);
                view.startAnimation(out);
            } else {
                setHolder(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds the views of a reused holder to its current userItem; the avatar is reset to the
     * default image first so the old face is not shown while the new one loads.
     */
    private void setHolder(RecommendHolder holder) {
        if (holder == null || holder.userItem == null) return;
        if (holder.thumb != null) {
            holder.thumb.setImageResource(R.drawable.ic_relative_default_f);
        }
        BTImageLoader.loadImage(holder.thumb, holder.userItem.avatarItem, CommunityRecommendHorizontalView.this);
        holder.followTv.setText(getResources().getString(R.string.str_community_follow));
        holder.followTv.setTextColor(getResources().getColor(R.color.white));
        holder.followTv.setBackgroundResource(R.drawable.community_recommend_user_btn_yellow_bg);
        if (!TextUtils.isEmpty(holder.userItem.levelName)) {
            holder.levelTv.setText(holder.userItem.levelName);
        } else {
            String age = Utils.getCommunityBabyAge(context, holder.userItem.babyBirth, holder.userItem.babyType);
            if (!TextUtils.isEmpty(age)) {
                holder.levelTv.setText(age);
            } else {
                holder.levelTv.setText("");
            }
        }
        if (!TextUtils.isEmpty(holder.userItem.displayName)) {
            holder.nameTv.setBTTextSmall(holder.userItem.displayName.trim());
        } else {
            holder.nameTv.setText("");
        }
    }

    /**
     * Linear scan over the children; returns the first holder whose user has this uid, or null.
     */
    private RecommendHolder findHolderByUid(long uid) {
        if (container == null) return null;
        int count = container.getChildCount();
        if (count <= 0) return null;
        View view;
        for (int index = 0; index < count; index++) {
            view = container.getChildAt(index);
            if (view == null || view.getTag() == null || !(view.getTag() instanceof RecommendHolder))
                continue;
            if (((RecommendHolder) view.getTag()).userItem == null) continue;
            if (((RecommendHolder) view.getTag()).userItem.uid == uid) {
                return (RecommendHolder) view.getTag();
            }
        }
        return null;
    }

    /**
     * Compares the tag by identity with the given holder; returns -1 when the holder is not among
     * the children.
     */
    private int indexOfHolder(RecommendHolder holder) {
        int size = -1;
        if (container != null && (size = container.getChildCount()) > 0) {
            for (int index = 0; index < size; index++) {
                View view = container.getChildAt(index);
                if (view == null) continue;
                if (view.getTag() == holder) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * An index outside the children is ignored. A null bitmap shows the default avatar, which is
     * how load errors end up displayed.
     */
    public void setThumb(int index, Bitmap thumb) {
        if (container == null) return;
        int count = container.getChildCount();
        if (index < 0 || index >= count) return;
        View view = container.getChildAt(index);
        if (view == null) return;
        RecommendHolder holder = (RecommendHolder) view.getTag();
        if (holder == null) return;
        if (holder.thumb != null) {
            if (thumb == null) {
                holder.thumb.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                holder.thumb.setImageBitmap(thumb);
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {

    }

    @Override
    public void loadError(Drawable error, int requestTag) {
        // Errors take the same path as results, with a null bitmap, so the slot falls back to the
        // default image.
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        // The first file item whose requestTag matches wins, and its index chooses the child.
        if (fileList == null) return;
        for (FileItem fileItem : fileList) {
            if (fileItem.requestTag == requestTag) {
                setThumb(fileItem.index, bitmap);
                return;
            }
        }
    }

    /**
     * Reads holder.userItem at click time, so after a swap it reports the replacement. With no
     * user it still notifies the listener, with uid 0 and null track info.
     */
    class HolderClickListener implements OnClickListener {
        private RecommendHolder holder;

        public HolderClickListener(RecommendHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            CommunityUserItem item = null;
            long uid = 0;
            String trackInfo = null;
            if (holder != null && holder.userItem != null) {
                item = holder.userItem;
                uid = item.uid;
                trackInfo = item.logTrackInfo;
            }
            if (avatarClickListener != null) {
                avatarClickListener.onRecommAvatarClick(uid, trackInfo);
            }
        }
    }

    /**
     * Receives the uid and log track info of a tapped avatar, or of a tapped follow button whose
     * user is already followed.
     */
    public interface OnRecommAvatarClickListener {
        public void onRecommAvatarClick(long uid, String trackInfo);
    }
}
