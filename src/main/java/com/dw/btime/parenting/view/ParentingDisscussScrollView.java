/*
 * Cycles four sub-item views through a list of discussion card items, fading each one in with its
 * own copy of a shared animation and then recycling it. restartAnim seeds a queue with the four
 * slots and posts scrollRunnable on the app handler. While this view is on screen, the runnable
 * takes one slot every 1200 ms and hands it to showItem, which fills the slot from getItemForAnim
 * and starts that slot's animation. onAnimationStart raises the slot's counter, and onAnimationEnd
 * hides the slot and puts it back in the queue. cancelAnim stops the cycle and sets cancelled,
 * which the runnable and onAttachedToWindow both check. onFinishInflate must run before
 * restartAnim or cancelAnim do anything.
 */
package com.dw.btime.parenting.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.interfaces.OnParentingDisscussListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class ParentingDisscussScrollView extends FrameLayout implements Animation.AnimationListener {
    private ParentingDisscussSubItemView itemView1;
    private ParentingDisscussSubItemView itemView2;
    private ParentingDisscussSubItemView itemView3;
    private ParentingDisscussSubItemView itemView4;

    private Animation itemAnim1;
    private Animation itemAnim2;
    private Animation itemAnim3;
    private Animation itemAnim4;
    /**
     * Set to true by cancelAnim and back to false at the end of restartAnim. While it is true, the
     * runnable exits and onAttachedToWindow does not resume the loop.
     */
    private boolean cancelled;

    /**
     * Counts how many times this slot's animation has started since the last restartAnim.
     * getItemForAnim uses it to pick the slot's next item, and getIndexForAnim uses it to find the
     * item currently shown.
     */
    private int animCount1;
    private int animCount2;
    private int animCount3;
    private int animCount4;
    /**
     * Set to this by restartAnim. While it is null, the runnable only re-polls every 100 ms and
     * shows nothing.
     */
    private ParentingDisscussScrollView visibleCheckView;
    /**
     * FIFO of slots that are ready to be shown. restartAnim seeds it with slots 1 to 4 in order,
     * and onAnimationEnd appends each slot again after its animation finishes.
     */
    private Queue<ParentingDisscussSubItemView> pendingViews;

    private OnParentingDisscussListener listener;

    /**
     * Replaced by updateScrollView only when the new list is non-empty. A null or empty list
     * leaves the previous items here.
     */
    List<ParentingAssociationCardMsgItem> cardItems = new ArrayList<ParentingAssociationCardMsgItem>(10);

    /**
     * Each run shows at most one slot. When the queue is empty it returns without rescheduling,
     * which ends the chain until restartAnim or onAttachedToWindow posts it again.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingViews == null) {
                return;
            }
            if (cancelled) {
                return;
            }
            // only advance while this view is on screen, otherwise poll again shortly
            if (visibleCheckView != null
                    && visibleCheckView.getLocalVisibleRect(new Rect())) {
                ParentingDisscussSubItemView itemView = pendingViews.poll();
                if (itemView == null) {
                    return;
                }
                showItem(itemView);
                MyApplication.mHandler.postDelayed(this, 1200);
            } else {
                MyApplication.mHandler.postDelayed(this, 100);
            }
        }
    };

    public ParentingDisscussScrollView(Context context) {
        super(context);
    }

    public ParentingDisscussScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentingDisscussScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Four separate Animation instances are loaded from the same resource so that the listener
        // callbacks can tell the slots apart by reference identity.
        itemAnim1 = AnimationUtils.loadAnimation(getContext(), R.anim.parenting_disscuss_sub_item_anim);
        itemAnim1.setAnimationListener(this);
        itemAnim2 = AnimationUtils.loadAnimation(getContext(), R.anim.parenting_disscuss_sub_item_anim);
        itemAnim2.setAnimationListener(this);
        itemAnim3 = AnimationUtils.loadAnimation(getContext(), R.anim.parenting_disscuss_sub_item_anim);
        itemAnim3.setAnimationListener(this);
        itemAnim4 = AnimationUtils.loadAnimation(getContext(), R.anim.parenting_disscuss_sub_item_anim);
        itemAnim4.setAnimationListener(this);

        itemView1 = (ParentingDisscussSubItemView) findViewById(R.id.item_view1);
        itemView2 = (ParentingDisscussSubItemView) findViewById(R.id.item_view2);
        itemView3 = (ParentingDisscussSubItemView) findViewById(R.id.item_view3);
        itemView4 = (ParentingDisscussSubItemView) findViewById(R.id.item_view4);
    }

    public void setListener(OnParentingDisscussListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty list only cancels and hides the slots. Otherwise the list is stored and the
     * rotation starts over from slot 1.
     */
    public void updateScrollView(List<ParentingAssociationCardMsgItem> cardItems) {
        if (cardItems == null || cardItems.size() <= 0) {
            cancelAnim();
            return;
        }
        this.cardItems = cardItems;
        if (pendingViews == null) {
            pendingViews = new ArrayDeque<>();
        } else {
            pendingViews.clear();
        }
        restartAnim();
    }

    /**
     * Returns without doing anything before inflation. The queue is left intact, but because
     * cancelled is now true, neither the runnable nor onAttachedToWindow will resume the loop.
     */
    public void cancelAnim() {
        if (itemView1 == null || itemView2 == null || itemView3 == null || itemView4 == null) {
            return;
        }
        if (itemAnim1 == null || itemAnim2 == null || itemAnim3 == null || itemAnim4 == null) {
            return;
        }
        itemView1.clearAnimation();
        itemView2.clearAnimation();
        itemView3.clearAnimation();
        itemView4.clearAnimation();
        BTViewUtils.setViewGone(itemView1);
        BTViewUtils.setViewGone(itemView2);
        BTViewUtils.setViewGone(itemView3);
        BTViewUtils.setViewGone(itemView4);
        itemAnim1.cancel();
        itemAnim2.cancel();
        itemAnim3.cancel();
        itemAnim4.cancel();
        cancelled = true;
        MyApplication.mHandler.removeCallbacks(scrollRunnable);
    }

    /**
     * cancelAnim runs first, setting cancelled and removing any pending run. The counters are then
     * zeroed so that each slot restarts at its first item. cancelled is cleared before posting, so
     * the posted run actually proceeds.
     */
    public void restartAnim() {
        if (itemView1 == null || itemView2 == null || itemView3 == null || itemView4 == null) {
            return;
        }
        if (itemAnim1 == null || itemAnim2 == null || itemAnim3 == null || itemAnim4 == null) {
            return;
        }
        visibleCheckView = this;
        cancelAnim();
        animCount1 = 0;
        animCount2 = 0;
        animCount3 = 0;
        animCount4 = 0;
        if (pendingViews == null) {
            pendingViews = new ArrayDeque<>();
        } else {
            pendingViews.clear();
        }
        pendingViews.add(itemView1);
        pendingViews.add(itemView2);
        pendingViews.add(itemView3);
        pendingViews.add(itemView4);
        cancelled = false;
        MyApplication.mHandler.post(scrollRunnable);
    }

    /**
     * The count rises only here, after showItem has already chosen the item using the old count.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == itemAnim1) {
            animCount1++;
        } else if (animation == itemAnim2) {
            animCount2++;
        } else if (animation == itemAnim3) {
            animCount3++;
        } else if (animation == itemAnim4) {
            animCount4++;
        }
    }

    /**
     * Hiding the slot and appending it to the queue keeps the rotation going for as long as the
     * runnable keeps polling.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == itemAnim1) {
            BTViewUtils.setViewGone(itemView1);
            pendingViews.add(itemView1);
        } else if (animation == itemAnim2) {
            BTViewUtils.setViewGone(itemView2);
            pendingViews.add(itemView2);
        } else if (animation == itemAnim3) {
            BTViewUtils.setViewGone(itemView3);
            pendingViews.add(itemView3);
        } else if (animation == itemAnim4) {
            BTViewUtils.setViewGone(itemView4);
            pendingViews.add(itemView4);
        }
    }

    /**
     * The view is made visible before the item lookup. The cast to Activity requires this view's
     * context to be an Activity.
     */
    private void showItem(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (view == itemView1) {
            BaseItem baseItem = getItemForAnim(itemAnim1);
            if (baseItem != null) {
                ParentingAssociationCardMsgItem msgItem = (ParentingAssociationCardMsgItem) baseItem;
                itemView1.setContent(msgItem.content.trim());
                FileItem fileItem = msgItem.getAvatarItem();
                // The avatar is reset to the default image first, so a slow load never leaves the
                // previous comment's face beside the new text.
                itemView1.setAvatar(null);
                BTImageLoader.loadImage((Activity) getContext(), fileItem, true, itemView1.getAvatarIv());
                view.startAnimation(itemAnim1);
            }
        } else if (view == itemView2) {
            BaseItem baseItem2 = getItemForAnim(itemAnim2);
            if (baseItem2 != null) {
                ParentingAssociationCardMsgItem msgItem = (ParentingAssociationCardMsgItem) baseItem2;
                itemView2.setContent(msgItem.content.trim());
                FileItem fileItem = msgItem.getAvatarItem();
                itemView2.setAvatar(null);
                BTImageLoader.loadImage((Activity) getContext(), fileItem, true, itemView2.getAvatarIv());
                view.startAnimation(itemAnim2);
            }
        } else if (view == itemView3) {
            BaseItem baseItem3 = getItemForAnim(itemAnim3);
            if (baseItem3 != null) {
                ParentingAssociationCardMsgItem msgItem = (ParentingAssociationCardMsgItem) baseItem3;
                itemView3.setContent(msgItem.content.trim());
                FileItem fileItem = msgItem.getAvatarItem();
                itemView3.setAvatar(null);
                BTImageLoader.loadImage((Activity) getContext(), fileItem, true, itemView3.getAvatarIv());
                view.startAnimation(itemAnim3);
            }
        } else if (view == itemView4) {
            BaseItem baseItem4 = getItemForAnim(itemAnim4);
            if (baseItem4 != null) {
                ParentingAssociationCardMsgItem msgItem = (ParentingAssociationCardMsgItem) baseItem4;
                itemView4.setContent(msgItem.content.trim());
                FileItem fileItem = msgItem.getAvatarItem();
                itemView4.setAvatar(null);
                BTImageLoader.loadImage((Activity) getContext(), fileItem, true, itemView4.getAvatarIv());
                view.startAnimation(itemAnim4);
            }
        }
    }

    // each of the four slots steps through the list in strides of 4, offset by its slot number
    private BaseItem getItemForAnim(Animation animation) {
        if (cardItems == null || cardItems.isEmpty()) {
            return null;
        }
        int index;
        if (animation == itemAnim1) {
            index = animCount1 * 4 + 1;
        } else if (animation == itemAnim2) {
            index = animCount2 * 4 + 2;
        } else if (animation == itemAnim3) {
            index = animCount3 * 4 + 3;
        } else if (animation == itemAnim4) {
            index = animCount4 * 4 + 4;
        } else {
            index = 0;
        }
        // With 10 items, slot 1 shows positions 1, 5 and 9, then 13 % 10 = 3, while slot 4 starts
        // at 4, then 8, then 12 % 10 = 2.
        index = index % cardItems.size();
        return cardItems.get(index);
    }

    /**
     * Returns the position of the item the slot shows, or -1 for a null or empty list. Its count
     * was raised when that item's animation started, so this is the getItemForAnim formula one
     * count back.
     */
    private int getIndexForAnim(Animation animation) {
        if (cardItems == null || cardItems.isEmpty()) {
            return -1;
        }
        int index;
        if (animation == itemAnim1) {
            // Java's % keeps the sign of the dividend, so a slot whose count is still 0 gives,
            // with 10 items, (0 - 1) * 4 + 1 = -3, and -3 % 10 = -3.
            index = (animCount1 - 1) * 4 + 1;
        } else if (animation == itemAnim2) {
            index = (animCount2 - 1) * 4 + 2;
        } else if (animation == itemAnim3) {
            index = (animCount3 - 1) * 4 + 3;
        } else if (animation == itemAnim4) {
            index = (animCount4 - 1) * 4 + 4;
        } else {
            index = 0;
        }
        index = index % cardItems.size();
        return index;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Resumes only if a list has been set and the loop was not cancelled. Removing the callback
     * first keeps at most one chain of posts alive.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingViews != null && !cancelled) {
            MyApplication.mHandler.removeCallbacks(scrollRunnable);
            MyApplication.mHandler.post(scrollRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is released and the scroll loop paused here; onAttachedToWindow resumes it.
        super.onDetachedFromWindow();
        listener = null;
        MyApplication.mHandler.removeCallbacks(scrollRunnable);
    }

    /**
     * Forwards the font change to each inflated slot.
     */
    public void onFontChanged() {
        if (itemView1 != null) {
            itemView1.onFontChanged();
        }

        if (itemView2 != null) {
            itemView2.onFontChanged();
        }

        if (itemView3 != null) {
            itemView3.onFontChanged();
        }

        if (itemView4 != null) {
            itemView4.onFontChanged();
        }
    }

    /**
     * Finds the slot currently showing list position index. When the list has fewer than four
     * items, two slots can map to the same position, and only the first match gets the bitmap.
     */
    public void setAvatar(Bitmap photoBitmap, int index) {
        if (getIndexForAnim(itemAnim1) == index) {
            itemView1.setAvatar(photoBitmap);
        } else if (getIndexForAnim(itemAnim2) == index) {
            itemView2.setAvatar(photoBitmap);
        } else if (getIndexForAnim(itemAnim3) == index) {
            itemView3.setAvatar(photoBitmap);
        } else if (getIndexForAnim(itemAnim4) == index) {
            itemView4.setAvatar(photoBitmap);
        }
    }

    /**
     * Puts the default avatar drawable back into every slot.
     */
    public void resetAllAvatar() {
        if (itemView1 != null) {
            itemView1.setAvatar(null);
        }
        if (itemView2 != null) {
            itemView2.setAvatar(null);
        }
        if (itemView3 != null) {
            itemView3.setAvatar(null);
        }
        if (itemView4 != null) {
            itemView4.setAvatar(null);
        }
    }

}
