/*
 * Shows a sequence of full-screen guide overlays inside this FrameLayout, one at a time. Each
 * generate method resets the position, clears the overlay list and fills it from the getOverlay
 * factories, and the order in which views are added is the order in which they are shown. Callers
 * then call callNext repeatedly. Each call detaches the current child and attaches the next
 * overlay, and once it steps past the end it clears the frame and marks the sequence finished.
 * currentIndex and overlays are the shared state that isOver and isShown read. Tags and content
 * descriptions set by the factories let callNext record that a guide was seen and let removeInvite
 * find the invite overlay.
 */
package com.dw.btime.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class OverlayGuideView extends FrameLayout {
    /**
     * Values for the type argument of getOverlay2Old. Any other value in the annotated 0..3 range
     * keeps the image from the layout.
     */
    public static final int INVITE_FATHER_1 = 0;//给他爸发1号邀请
    public static final int INVITE_MOTHER_1 = 1;//给他妈发1号邀请

    /**
     * -1 means nothing has been shown yet. callNext increments before it reads, so the first call
     * shows index 0. A value equal to overlays.size() means the sequence is finished.
     */
    private int currentIndex = -1;
    private List<View> overlays = new ArrayList<>();
    /**
     * A single LayoutParams instance is set on every overlay, so each one fills this frame.
     */
    private FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    public OverlayGuideView(@NonNull Context context) {
        this(context, null);
    }

    public OverlayGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayGuideView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Detaches the visible overlay but leaves currentIndex as it is, so the next callNext
     * continues with the following overlay.
     */
    public void removeCurrent() {
        removeAllViews();
    }

    /**
     * Example with 3 overlays: the calls move the index -1→0, 0→1 and 1→2, and each returns true.
     * The fourth call gives 3, which is out of range, so the frame is cleared, finish() sets the
     * index back to 3 and the call returns false. Calling again when finished goes to 4, and
     * finish() resets it to 3.
     */
    public boolean callNext() {
        currentIndex++;
        if (currentIndex >= 0 && currentIndex < overlays.size()) {
            // Only one overlay is attached at a time, so the previous one is removed first.
            removeAllViews();
            final View item = overlays.get(currentIndex);
            item.setFocusable(true);
            item.setFocusableInTouchMode(true);
            // The overlay takes focus while shown, so focus does not stay on the content beneath
            // it.
            item.requestFocus();
            item.setLayoutParams(matchParams);
            addView(item);
            // Tagged overlays record that they were displayed. Guide 4 passes 1 to
            // updateGuide4Show, and the generate methods add guide 4 only while
            // getGuide4ShowState() returns 0. Guide 3 sets the photo/video overlay flag in the
            // config.
            if (item.getTag() != null) {
                final Object tag = item.getTag();
                if ("guide4_tag".equals(tag)) {
                    BTEngine.singleton().getSpMgr().updateGuide4Show(1);
                } else if ("guide3_tag".equals(tag)) {
                    BTEngine.singleton().getConfig().setPhotoVideoOverlayShown(true);
                }
            }
            return true;
        } else {
            removeAllViews();
            finish();
            return false;
        }
    }

    /**
     * Same as callNext(), except the index is clamped to maxIndex and tags are not recorded.
     * Example with 3 overlays and maxIndex 1: the calls show index 0, then 1, then 1 again. The
     * sequence only finishes if maxIndex is at least overlays.size(), or is negative.
     */
    public boolean callNext(int maxIndex) {
        currentIndex++;
        if (currentIndex > maxIndex) {
            currentIndex = maxIndex;
        }
        if (currentIndex >= 0 && currentIndex < overlays.size()) {
            removeAllViews();
            final View item = overlays.get(currentIndex);
            item.setFocusable(true);
            item.setFocusableInTouchMode(true);
            item.requestFocus();
            item.setLayoutParams(matchParams);
            addView(item);
            return true;
        } else {
            removeAllViews();
            finish();
            return false;
        }
    }

    /**
     * Removes the first overlay whose content description is "invite", which getOverlay2Old sets.
     * The loop breaks right after the removal because continuing a for-each over a list that was
     * just modified throws ConcurrentModificationException. currentIndex is not adjusted, so
     * overlays after the removed one move down by one position.
     */
    public void removeInvite() {
        for (View v : overlays) {
            if (v.getContentDescription() != null && "invite".contentEquals(v.getContentDescription())) {
                overlays.remove(v);
                break;
            }
        }
    }

    /**
     * True after finish(), or after callNext has stepped past the last overlay.
     */
    public boolean isOver() {
        return currentIndex >= overlays.size();
    }

    @Override
    public boolean isShown() {
        // Narrower than View.isShown: the index must be in range, this view must have a parent and
        // an overlay must be attached. After removeCurrent the index is still in range but there
        // are no children, so this returns false.
        return currentIndex >= 0 && currentIndex < overlays.size() && getParent() != null && getChildCount() > 0;
    }

    public void reset() {
        // Only the position is reset. The generate methods clear the list separately.
        currentIndex = -1;
    }

    public void finish() {
        // Moves the index to the end so that isOver is true. Attached views are not removed here;
        // callNext removes them before calling this.
        currentIndex = overlays.size();
    }

    /**
     * Appends to the end of the list, so add order is display order.
     */
    public void addOverlay(View v) {
        if (overlays == null) {
            overlays = new ArrayList<View>();
        }
        overlays.add(v);
    }

    /**
     * Builds the guide 4 overlay. clickListener goes only to the circle image. When touchListener
     * is non-null, any ACTION_DOWN that reaches the overlay itself calls it with the overlay view
     * and is consumed. With a null touchListener, onTouch returns false and normal view handling
     * proceeds.
     */
    public View getOverlay4BackToBabyList(View.OnClickListener clickListener, final OnClickListener touchListener) {
        final View guide4View = LayoutInflater.from(getContext()).inflate(R.layout.guide_4, this, false);
        guide4View.setTag("guide4_tag");
        guide4View.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (touchListener != null) {
                            touchListener.onClick(guide4View);
                            return true; //此处return true。将事件消费掉.
                        }
                        break;
                }
                return false;
            }
        });

        final ImageView knowIV = (ImageView) guide4View.findViewById(R.id.guide4_circle);
        knowIV.setOnClickListener(clickListener);

        ImageView topIV = (ImageView) guide4View.findViewById(R.id.guide4_top_iv);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topIV.getLayoutParams();
        if (lp != null) {
            // Below Lollipop the top spacer is 1 px tall. From Lollipop on it is 20 dp.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                lp.height = 1;
            } else {
                lp.height = ScreenUtils.dp2px(getContext(), 20f);
            }
            topIV.setLayoutParams(lp);
        }

        return guide4View;
    }

    /**
     * Whole-screen click overlay. The prompt image is replaced only when amIDad is true; otherwise
     * the image from guide_1_old stays. A missing prompt view is skipped.
     */
    public View getOverlay1Old(boolean amIDad, View.OnClickListener clickListener) {
        //返回第一个覆盖层
        View guideView = LayoutInflater.from(getContext()).inflate(R.layout.guide_1_old, this, false);
        guideView.setOnClickListener(clickListener);
        ImageView iv_prompt = (ImageView) guideView.findViewById(R.id.guide1_prompt);
        if (iv_prompt != null && amIDad) {
            iv_prompt.setImageResource(R.drawable.ic_guide1_prompt_pgnt);
        }
        return guideView;
    }

    /**
     * Invite overlay. The "invite" content description lets removeInvite find it. statusBarH
     * becomes the top spacer's height in pixels, and new LinearLayout params are created if the
     * spacer has none. type picks the invite image.
     */
    public View getOverlay2Old(@IntRange(from = 0, to = 3) int type, String tip, String btnText, int statusBarH, View.OnClickListener clickListener) {
        //返回第二个覆盖层
        View guideView = LayoutInflater.from(getContext()).inflate(R.layout.guide_2_old, this, false);
        guideView.setContentDescription("invite");
        ((TextView) guideView.findViewById(R.id.invite_tip)).setText(tip);
        ((TextView) guideView.findViewById(R.id.invite_btn)).setText(btnText);

        ImageView iv_str = (ImageView) guideView.findViewById(R.id.iv_guide2_str);
        View guide2Top = guideView.findViewById(R.id.guide2_top);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) guide2Top.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        lp.height = statusBarH;
        guide2Top.setLayoutParams(lp);

        switch (type) {
            case INVITE_FATHER_1:
                iv_str.setImageResource(R.drawable.ic_guide2_invite_dad);
                break;
            case INVITE_MOTHER_1:
                iv_str.setImageResource(R.drawable.ic_guide2_invite_mom);
                break;
            default:
                break;
        }

        guideView.setOnClickListener(clickListener);
        return guideView;
    }

    /**
     * The guide3_tag set below makes callNext set the photo/video overlay flag when this overlay
     * is shown. setLollipopTop sizes its status-bar spacer.
     */
    public View getOverlay3Old(View.OnClickListener clickListener) {
        //返回第三个覆盖层
        View guideView = LayoutInflater.from(getContext()).inflate(R.layout.guide_3_old, this, false);
        ImageView activityIV = (ImageView) guideView.findViewById(R.id.guide3_add_activity);
        activityIV.setImageResource(R.drawable.ic_add_activity_help);
        guideView.setOnClickListener(clickListener);
        setLollipopTop(guideView);

        guideView.setTag("guide3_tag");

        return guideView;
    }

    /**
     * Builds a list holding at most guide 4. If its state is not 0 the list stays empty, and the
     * first callNext then finishes at once and returns false.
     */
    public void generateSingleGuide4(View.OnClickListener
                                             guide4Listener, final OnClickListener backToBabyListClickListener) {
        reset();
        this.overlays.clear();

        boolean guide4Show = BTEngine.singleton().getSpMgr().getGuide4ShowState() == 0;
        if (guide4Show) {
            View guide4 = getOverlay4BackToBabyList(guide4Listener, backToBabyListClickListener);
            this.addOverlay(guide4);
        }
    }

    /**
     * Display order is switch guide, invite guide, add guide, then guide 4 only while its state is
     * 0. whoAmI is passed on as amIDad, and whoShouldIInvite as the invite type.
     */
    public void generateAPlan(boolean whoAmI, View.OnClickListener guide1Listener, @IntRange(from = 0, to = 3) int whoShouldIInvite, String title, String btnText, int statusBarH, View.OnClickListener inviteListener, View.OnClickListener addListener, View.OnClickListener guide4Listener, final OnClickListener backToBabyListClickListener) {
        reset();
        this.overlays.clear();

        View switchGuide = getOverlay1Old(whoAmI, guide1Listener);
        this.addOverlay(switchGuide);

        View inviteGuide = getOverlay2Old(whoShouldIInvite, title, btnText, statusBarH, inviteListener);
        this.addOverlay(inviteGuide);

        View addGuide = getOverlay3Old(addListener);
        this.addOverlay(addGuide);

        boolean guide4Show = BTEngine.singleton().getSpMgr().getGuide4ShowState() == 0;
        if (guide4Show) {
            View guide4 = getOverlay4BackToBabyList(guide4Listener, backToBabyListClickListener);
            this.addOverlay(guide4);
        }
    }

    /**
     * A single overlay, so the first callNext shows it and the second finishes.
     */
    public void generateBornPlan(View.OnClickListener btnListener) {
        reset();
        overlays.clear();
        View view = getOverlayBorn(btnListener);
        addOverlay(view);

    }

    /**
     * Same layout as getOverlay1Old, but the prompt image is always replaced with the second
     * pregnancy prompt.
     */
    public View getOverlayBorn(View.OnClickListener clickListener) {
        View guideView = LayoutInflater.from(getContext()).inflate(R.layout.guide_1_old, this, false);
        guideView.setOnClickListener(clickListener);
        ImageView iv_prompt = (ImageView) guideView.findViewById(R.id.guide1_prompt);
        if (iv_prompt != null) {
            iv_prompt.setImageResource(R.drawable.ic_guide1_prompt_pgnt1);
        }
        return guideView;
    }

    /**
     * The image depends on isParent. Unlike the third class overlay, this one also sizes the
     * status-bar spacer.
     */
    public View getClassOverlay1(boolean isParent, View.OnClickListener clickListener) {
        View overlay = LayoutInflater.from(getContext()).inflate(R.layout.class_guide_1, this, false);
        ImageView img1 = (ImageView) overlay.findViewById(R.id.class_guide_img1);
        if (isParent) {
            img1.setImageResource(R.drawable.ic_lit_parent_img1);
        } else {
            img1.setImageResource(R.drawable.ic_lit_teacher_img1);
        }
        setLollipopTop(overlay);
        overlay.setOnClickListener(clickListener);
        return overlay;
    }

    public View getClassOverlay3(boolean isParent, View.OnClickListener clickListener) {
        View overlay = LayoutInflater.from(getContext()).inflate(R.layout.class_guide_3, this, false);
        ImageView img3 = (ImageView) overlay.findViewById(R.id.class_guide_img3);
        if (isParent) {
            img3.setImageResource(R.drawable.ic_lit_parent_img3);
        } else {
            img3.setImageResource(R.drawable.ic_lit_teacher_img3);
        }
        overlay.setOnClickListener(clickListener);
        return overlay;
    }

    /**
     * Two overlays: class overlay 1 then class overlay 3, each with its own click listener.
     */
    public void generateClassOverlays(boolean isParent, View.OnClickListener clickListener1, View.OnClickListener clickListener3) {
        reset();
        overlays.clear();

        View overlay = getClassOverlay1(isParent, clickListener1);
        addOverlay(overlay);

        overlay = getClassOverlay3(isParent, clickListener3);
        addOverlay(overlay);
    }

    /**
     * Builds only class overlay 1, so the sequence finishes on the second callNext.
     */
    public void generateClassOverlays(boolean isParent, View.OnClickListener clickListener) {
        reset();
        overlays.clear();

        View overlay = getClassOverlay1(isParent, clickListener);
        addOverlay(overlay);
    }

    /**
     * 5.0以上要设置透明状态栏的话，布局文件还是要在根View加一个占位图，然后这里动态设置大小
     */

    private void setLollipopTop(View root) {
        // Layouts without a top_lollipop view are left unchanged. From Lollipop on, the spacer
        // height is the status bar height plus 2 dp; for example, a 72 px status bar at density 3
        // gives 72 + 6 = 78 px. Below Lollipop the height is 0 and the spacer is INVISIBLE.
        ImageView topLollipop = (ImageView) root.findViewById(R.id.top_lollipop);
        if (topLollipop != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topLollipop.getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int statusBarH = ScreenUtils.getStatusBarHeight(getContext());
                statusBarH += ScreenUtils.dp2px(getContext(), 2f);
                if (lp == null) {
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarH);
                } else {
                    lp.height = statusBarH;
                }
                topLollipop.setLayoutParams(lp);
                topLollipop.setVisibility(VISIBLE);
            } else {
                if (lp == null) {
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                } else {
                    lp.height = 0;
                }
                topLollipop.setLayoutParams(lp);
                topLollipop.setVisibility(INVISIBLE);
            }
        }
    }

}
