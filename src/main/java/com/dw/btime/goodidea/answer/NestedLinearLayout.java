/*
 * Hosts a head view above a ViewPager of answer pages and acts as their nested-scrolling parent.
 * It scrolls itself between 0 and the head's measured height, so the head collapses before the
 * inner list scrolls, and it animates to either end on a fling. It also pages answers in batches.
 * The stored list lives in IDeaMgr under fragmentKey. Selecting a page near the end requests more,
 * the listener registered on inflate routes the matching reply into moreList, and updateList
 * pushes the whole list to the page adapter. setParentFragment must come before the first
 * non-empty updateList.
 */
package com.dw.btime.goodidea.answer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerItem;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.QuestionRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class NestedLinearLayout extends LinearLayout implements NestedScrollingParent {

    private AnswerDetailHeadView headView;
    /**
     * Set on every measure pass; it is both the head's height and the largest scroll offset
     * scrollTo allows.
     */
    private int headHeight;
    private ViewPager pager;

    private long qid;
    /**
     * Recomputed by setHeadInfo; while true, pages never re-show the answer button.
     */
    private boolean isOwnQuestion;
    private BTMessageLooper.OnMessageListener messageListener;
    /**
     * Id of the in-flight question-detail request. A value of 0 means nothing is pending, which
     * both gates new requests and filters incoming replies.
     */
    private int pendingRequestId = 0;
    private AnswerDetailContentFragment.OnDetailGetListener detailGetListener;
    private AnswerDetailContentPageAdapter pageAdapter;
    /**
     * Pager index last selected, -1 before any selection; read to log the page being left and for
     * previous/next moves.
     */
    private int currentPosition = -1;
    private AnswerDetailHeadView.OnHeadViewClickListener headViewClickListener;
    private Fragment parentFragment;
    private ValueAnimator scrollAnimator;
    private OverScroller scroller;
    /**
     * Local copy of the page entries, refilled by updateList; deleteAnswer flags entries instead
     * of removing them.
     */
    private List<AnswerRequestItem> answerItems;
    /**
     * Key under which IDeaMgr accumulates this screen's answer entries across batches.
     */
    private long fragmentKey;

    /**
     * Tracking info per page position, stored when a page reports its answer and read when that
     * page is swiped away.
     */
    private SparseArrayCompat<String> logTrackInfos;

    public NestedLinearLayout(Context context) {
        this(context, null);
    }

    public NestedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        logTrackInfos = new SparseArrayCompat<>();
    }

    public void setHeadViewClickListener(AnswerDetailHeadView.OnHeadViewClickListener listener) {
        headViewClickListener = listener;
    }
    
    public void setOnDetailGetListener(AnswerDetailContentFragment.OnDetailGetListener listener) {
        detailGetListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal pass, the head is measured with AT_MOST the full height so it takes its
        // natural height, and the pager then gets the whole layout height. The pager therefore
        // fills the view once the head is scrolled off.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSpec = measureSpec(MeasureSpec.getSize(heightMeasureSpec));
        measureChild(headView, widthMeasureSpec, heightSpec);
        headHeight = headView.getMeasuredHeight();
        measureChild(pager, widthMeasureSpec, heightMeasureSpec);
    }

    private int measureSpec(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    /**
     * Accepts every nested scroll from any descendant, on any axis.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return true;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        // The platform ViewGroup only implements these nested callbacks from API 21, so on older
        // versions they do nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onNestedScrollAccepted(child, target, nestedScrollAxes);
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onStopNestedScroll(target);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // This layout takes an upward drag (dy > 0) while the head is still partly visible, and a
        // downward drag only once the target cannot scroll further up. It reports the whole dy as
        // consumed while scrollTo clamps the move. Example: headHeight 300, scrollY 280 and dy 50
        // move to 300 and report 50.
        boolean hiddenTop = dy > 0 && getScrollY() < headHeight;
        boolean showTop = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);
        if (hiddenTop || showTop) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        }
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // targetTop is true only for an upward fling on a RecyclerView whose first laid-out child
        // is past adapter position 0. In that case the duration is velocity-based and
        // animateScrollTo only cancels. Otherwise a zero-velocity duration is used and the head
        // animates to the end matching the fling direction.
        boolean targetTop = false;
        if (target instanceof RecyclerView && velocityY < 0) {
            RecyclerView recyclerView = (RecyclerView) target;
            targetTop = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) > 0;
        }
        if (!targetTop) {
            animateScrollTo(velocityY, computeFlingDuration(0), targetTop);
        } else {
            animateScrollTo(velocityY, computeFlingDuration(velocityY), targetTop);
        }
        // The fling counts as consumed whenever the head is not fully collapsed, which keeps the
        // child from flinging at the same time.
        return headHeight != getScrollY();
    }

    private int computeFlingDuration(float flingVelocity) {
        int duration;
        int dx;
        // For a positive velocity, dx is the distance left to the collapsed end. Otherwise the
        // expression reduces to scrollY, the distance back to fully expanded.
        if (flingVelocity > 0) {
            dx = (int) Math.abs(headView.getHeight() - getScrollY());
        } else {
            dx = (int) Math.abs(headView.getHeight() - (headView.getHeight() - getScrollY()));
        }
        final float absVelocityX = Math.abs(flingVelocity);
        // With a velocity, the duration is three times the travel time in ms: dx 200 at 2000 px/s
        // gives 3 * round(100) = 300. Without one, it grows with the share of the view height to
        // cover: dx 400 on an 800 px view gives (0.5 + 1) * 150 = 225.
        if (absVelocityX > 0) {
            duration = 3 * Math.round(1000 * (dx / absVelocityX));
        } else {
            float pageDelta = (float) dx / getHeight();
            duration = (int) ((pageDelta + 1) * 150);
        }
        return duration;
    }

    private void animateScrollTo(float velocityY, int duration, boolean isChildContentAtBottomScrolling) {
        int fromY = getScrollY();
        int toY = headView.getHeight();
        // One animator is created lazily and reused, and its listener drives scrollTo so each
        // frame is clamped. A running animation is cancelled before the next setup.
        if (scrollAnimator == null) {
            scrollAnimator = new ValueAnimator();
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object value = animation.getAnimatedValue();
                    if (value instanceof Integer) {
                        scrollTo(0, (int) value);
                    }
                }
            });
        } else {
            scrollAnimator.cancel();
        }
        // The duration is capped at 600 ms. A non-negative velocity always collapses the head. A
        // negative one expands it unless the child list is mid-content, in which case only the
        // earlier cancel has effect.
        scrollAnimator.setDuration(Math.min(duration, 600));
        if (velocityY >= 0) {
            scrollAnimator.setIntValues(fromY, toY);
            scrollAnimator.start();
        } else {
            if (!isChildContentAtBottomScrolling) {
                scrollAnimator.setIntValues(fromY, 0);
                scrollAnimator.start();
            }
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path funnels through this clamp to [0, headHeight], since View.scrollBy
        // calls scrollTo. With headHeight 300, y 450 lands at 300 and y -20 at 0; an unchanged
        // position skips the super call.
        y = y < 0 ? 0 : y;
        y = y > headHeight ? headHeight : y;
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return 0;
    }

    public void setFragmentKey(long fragmentKey) {
        this.fragmentKey = fragmentKey;
    }

    /**
     * Turns one question-detail reply into page entries. Only answer items of type 1 whose data
     * parses as an Answer are kept, with a missing aid becoming -1 and a missing qid 0.
     */
    public void moreList(Question question) {
        if (question == null) {
            return;
        }
        long qid = question.getQid() == null ? 0 : question.getQid();
        List<AnswerItem> answerItems = question.getAnswerList();
        if (answerItems == null || answerItems.isEmpty()) {
            return;
        }
        List<AnswerRequestItem> items = new ArrayList<>();
        for (int i = 0; i < answerItems.size(); i++) {
            AnswerItem item = answerItems.get(i);
            if (item == null) {
                continue;
            }
            Integer type = item.getType();
            if (type != null && type == 1) {
                Answer answer = GsonUtil.createGson().fromJson(item.getData(), Answer.class);
                if (answer != null) {
                    long aid = answer.getAid() == null ? -1 : answer.getAid();
                    AnswerRequestItem requestItem = new AnswerRequestItem(qid, aid);
                    items.add(requestItem);
                }
            }
        }
        // The batch is appended in IDeaMgr, and the full stored list, not just this batch, goes to
        // updateList.
        IDeaMgr ideaMgr = BTEngine.singleton().getIdeaMgr();
        ideaMgr.addAnswerRequestItem(fragmentKey, items);
        updateList(ideaMgr.getAnswerRequestItems(fragmentKey));
    }

    @Override
    public void computeScroll() {
        // Advances the OverScroller one frame through the clamped scrollTo and requests another
        // draw until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Head clicks go through a fixed inner listener that reads headViewClickListener at click
        // time, so that setter can be called before or after inflation.
        headView = findViewById(R.id.head_view);
        headView.setHeadViewClickListener(new AnswerDetailHeadView.OnHeadViewClickListener() {
            @Override
            public void onLetMeAnswerClick(String format, String action) {
                if (headViewClickListener != null) {
                    headViewClickListener.onLetMeAnswerClick(format, action);
                }
            }

            @Override
            public void onTitleClick() {
                if (headViewClickListener != null) {
                    headViewClickListener.onTitleClick();
                }
            }
        });
        pager = findViewById(R.id.viewpager);
        // Keeps two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pageAdapter != null) {
                    // load more answers when approaching the end of the pager
                    if (position >= pageAdapter.getCount() - 2) {
                        IDeaMgr ideaMgr =BTEngine.singleton().getIdeaMgr();
                        // Because of the pendingRequestId check, swiping across several near-end
                        // pages sends only one request until its reply clears the id.
                        if (pendingRequestId == 0 && ideaMgr.isAnswerListHasMore()) {
                            pendingRequestId = ideaMgr.requestQuestionDetail(qid);
                        }
                    }
                    try {
                        // Logs a slide event with the tracking info of the page being left, before
                        // currentPosition moves on. Nothing is logged while it is still -1.
                        if (currentPosition>=0) {
                            AliAnalytics.logParentingV3("Idea_Answer_Detail", "Slide",
                                    logTrackInfos.get(currentPosition),null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                currentPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        messageListener = new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // Only the reply to this layout's own request is handled; replies with no
                // requestId or another id are ignored.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                if (requestId == pendingRequestId) {
                    // Cleared even when arg1 is nonzero, so the next near-end swipe can retry
                    // after a failed request.
                    pendingRequestId=0;
                    if (msg.arg1 == 0) {
                        QuestionRes questionRes = (QuestionRes) msg.obj;
                        if (questionRes != null) {
                            moreList(questionRes.getQuestion());
                        }
                    }
                }
            }
        };
        // Registration happens only here, once per inflation, and is removed in
        // onDetachedFromWindow.
        BTEngine.singleton().getMessageLooper().registerReceiver("/idea/question/detail/get", messageListener);
    }

    /**
     * Flags the first entry matching both qid and aid as deleted, leaving list length and page
     * indices unchanged. The adapter is refreshed only when a match was found.
     */
    public void deleteAnswer(long qid, long aid) {
        boolean hasDataSetChanged = false;
        if (answerItems != null) {
            for (int i = 0; i < answerItems.size(); i++) {
                AnswerRequestItem item = answerItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.qid == qid && item.aid == aid) {
                    item.isDeleted = true;
                    hasDataSetChanged = true;
                    break;
                }
            }
        }
        if (answerItems != null && hasDataSetChanged) {
            if (pageAdapter != null) {
                pageAdapter.notifyDataSetChanged();
            }
        }
    }

    public void updateList(final List<AnswerRequestItem> items) {
        // A null or empty list is reported to detailGetListener as a failed detail (position -1,
        // null question and answer) and leaves the current pages untouched.
        if (items == null || items.isEmpty()) {
            if (detailGetListener != null) {
                detailGetListener.onGetDetail(-1, null, false, -1, -1, null);
            }
            return;
        }
        // Refilled in place, so the same list object is kept across updates.
        if (answerItems == null) {
            answerItems = new ArrayList<>();
        } else {
            answerItems.clear();
        }
        answerItems.addAll(items);
        // The adapter is built on the first data and needs parentFragment by then. Later calls
        // hand the list to it again and notify.
        if (pageAdapter == null) {
            pageAdapter = new AnswerDetailContentPageAdapter(parentFragment.getChildFragmentManager());
            pageAdapter.setListener(new AnswerDetailContentFragment.OnDetailGetListener() {
                @Override
                public void onGetDetail(int position, Question question, boolean enter, int requestId, int rCode, Answer answer) {
                    if (question != null) {
                        // setHeadInfo runs first because it recomputes isOwnQuestion, which the
                        // button check below reads. The button is shown only when the answer's uid
                        // differs from the current user's.
                        setHeadInfo(question);
                        if (!isOwnQuestion && answer != null && answer.getUid() != null) {
                            if (BTEngine.singleton().getUserMgr().getUID() != answer.getUid() && headView != null) {
                                headView.showAnswerButton();
                            }
                        }
                        if (detailGetListener != null) {
                            detailGetListener.onGetDetail(position, question, enter, requestId, rCode,answer);
                        }
                    }
                    // Tracking info is stored even when the page reported no question.
                    if(answer!=null){
                        logTrackInfos.put(position,answer.getLogTrackInfo());
                    }
                }

                @Override
                public void showBottombar(boolean show, boolean fadeWhenShow) {
                    if (detailGetListener != null) {
                        detailGetListener.showBottombar(show, fadeWhenShow);
                    }
                }
            });
            pageAdapter.addItems(answerItems);
            pager.setAdapter(pageAdapter);
        } else {
            pageAdapter.addItems(answerItems);
            pageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * isOwnQuestion becomes true only when the question's uid equals the current user's uid, and
     * the answer button is then hidden; other questions do not re-show it here. Nothing changes
     * when headView is null.
     */
    public void setHeadInfo(Question question) {
        if (headView != null) {
            headView.setInfo(question);
            if (question != null && question.getUid() != null) {
                long uid = BTEngine.singleton().getUserMgr().getUID();
                if (uid == question.getUid()) {
                    isOwnQuestion = true;
                    headView.hideAnswerButton();
                } else {
                    isOwnQuestion = false;
                }
            } else {
                isOwnQuestion = false;
            }
        }
    }

    public void showAnswerBtn() {
        if (headView != null) {
            headView.showAnswerButton();
        }
    }

    public void hideAnswerBtn() {
        if (headView != null) {
            headView.hideAnswerButton();
        }
    }

    /**
     * Jumps without animation to the first page whose qid and aid both match target; with no match
     * the pager stays put.
     */
    public void setCurrentItem(AnswerRequestItem target) {
        if (target == null) {
            return;
        }
        if (answerItems == null || answerItems.isEmpty()) {
            return;
        }
        if (pager != null) {
            int targetIndex = -1;
            for (int i = 0; i < answerItems.size(); i++) {
                AnswerRequestItem item = answerItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.aid == target.aid && item.qid == target.qid) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex >= 0 && targetIndex < answerItems.size()) {
                pager.setCurrentItem(targetIndex);
                currentPosition = targetIndex;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BTEngine.singleton().getMessageLooper().unregisterReceiver(messageListener);
    }

    /**
     * Returns true when a smooth move to the previous page was started. It returns false on the
     * first page or before any page was selected.
     */
    public boolean scrollToPreAnswer() {
        if (pager != null) {
            if (currentPosition > 0) {
                pager.setCurrentItem(currentPosition - 1, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Flagged-deleted entries count here too. With currentPosition still -1, this moves to page 0.
     */
    public boolean scrollToNextAnswer() {
        if (answerItems != null && pager != null) {
            if (currentPosition < answerItems.size() - 1) {
                pager.setCurrentItem(currentPosition + 1, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Includes entries flagged deleted by deleteAnswer.
     */
    public int getItemCount() {
        if (answerItems != null) {
            return answerItems.size();
        }
        return 0;
    }

    /**
     * Collapses the head fully so the pager sits at the top.
     */
    public void scrollToContent() {
        scrollTo(0, headHeight);
    }
}
