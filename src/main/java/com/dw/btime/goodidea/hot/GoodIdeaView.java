/*
 * Renders one question card: the title, an optional "let me answer" button, a no-answer notice,
 * and a list of IdeaAnswerView rows that are reused across binds. setIdea picks which parts show
 * based on the question's needAnswer and answer counts, then reuses, replaces, appends or removes
 * child rows to match the answers. It renumbers each answer's FileItem index to its row position.
 * As an image-load target, loadResult finds the FileItem whose requestTag matches and puts the
 * bitmap into that row's avatar. Clicks are passed out through OnGoodIdeaViewClick with the
 * answer's row index.
 */
package com.dw.btime.goodidea.hot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.community.User;
import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.goodidea.IdeaItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.MonitorTextView;

import java.util.List;

/**
 * Acts as the bitmap target for answer avatar loads, which it routes to rows by request tag.
 */
public class GoodIdeaView extends LinearLayout implements ITarget<Bitmap> {
    private MonitorTextView titleView;
    private LinearLayout answerLayout;
    private TextView letMeAnswerView;
    private TextView noAnswerView;
    private ImageView bottomLine;
    /**
     * The item's FileItem list from the last setIdea call, kept so that load callbacks can map a
     * request tag to a row index.
     */
    private List<FileItem> fileItems;

    public interface OnGoodIdeaViewClick {
        void onTitleClick();

        void onAnswerZanClick(int position);

        void onAnswerClick(int position);

    }

    /**
     * May be null; every call through it is guarded.
     */
    private OnGoodIdeaViewClick clickListener;

    public GoodIdeaView(Context context) {
        this(context, null);
    }

    public GoodIdeaView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodIdeaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view itself, so the findViewById calls below find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.goodidea_item, this, true);
        setOrientation(LinearLayout.VERTICAL);
        int padding = ScreenUtils.dp2px(context, 14.5f);
        int paddingTop = ScreenUtils.dp2px(context, 19);
        setBackgroundColor(Color.WHITE);
        setPadding(padding, paddingTop, padding, 0);
        titleView = (MonitorTextView) findViewById(R.id.tv_good_idea_title);
        answerLayout = (LinearLayout) findViewById(R.id.layout_good_idea_answers);
        letMeAnswerView = (TextView) findViewById(R.id.tv_good_idea_let_me_answer);
        noAnswerView = (TextView) findViewById(R.id.tv_no_answer);
        bottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTitleClick();
                }
            }
        });
    }

    public void setIdea(IdeaItem item) {
        // Tapping anywhere on the card is reported the same way as tapping the title.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTitleClick();
                }
            }
        });
        // A null item leaves the previous content in place; only the card click listener is
        // refreshed.
        if (item == null) {
            return;
        }
        fileItems = item.fileItemList;
        if (item.mQuestion != null) {
            setTitle(item.mQuestion.getTitle());
            // When needAnswer is set, the answer rows are hidden and the answer button shows only
            // for needAnswer == 0; when it is null, the rows show and the button and no-answer
            // text are hidden.
            if (item.mQuestion.getNeedAnswer() != null) {
                setAnswerBtnVisible(item.mQuestion.getNeedAnswer() == 0);
                // The no-answer text shows when answerNum is 0, or when answerNum is null and the
                // answer list is present but empty.
                if (item.mQuestion.getAnswerNum() != null) {
                    if (item.mQuestion.getAnswerNum() == 0) {
                        setNoAnswerTvVisible(true);
                    } else {
                        setNoAnswerTvVisible(false);
                    }
                } else if (item.mQuestion.getAnswerList() != null && item.mQuestion.getAnswerList().isEmpty()) {
                    setNoAnswerTvVisible(true);
                } else {
                    setNoAnswerTvVisible(false);
                }
                setAnswerLayoutVisible(false);
            } else {
                setAnswerBtnVisible(false);
                setNoAnswerTvVisible(false);
                setAnswerLayoutVisible(true);
            }
        } else {
            setTitle("");
            setAnswerLayoutVisible(true);
            setAnswerBtnVisible(false);
            setNoAnswerTvVisible(false);
        }

        // The child count is taken before the loop, so rows appended below are not counted as
        // existing rows.
        int childCount = answerLayout.getChildCount();
        List<IdeaItem.AnswerWithUser> answers = item.mAnswers;
        if (answers != null && !answers.isEmpty()) {

            int size = answers.size();
            for (int i = 0; i < size; i++) {
                // The first time a FileItem is bound (display size 0), it gets the avatar size and
                // its index is reset to the answer position, so raw indexes 0 and 2 become 0 and 1
                // to match the row positions.
                if (item.fileItemList != null && i < item.fileItemList.size()) {
                    FileItem fileItem = item.fileItemList.get(i);
                    if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                        fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.good_idea_answer_avatar_width_height);
                        fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.good_idea_answer_avatar_width_height);
                        fileItem.index = i;
                    }
                }
                IdeaItem.AnswerWithUser answer = answers.get(i);
                // A null answer is skipped, and the row at that position is left untouched.
                if (answer == null) {
                    continue;
                }
                // An existing child at this position is reused if it is an IdeaAnswerView;
                // otherwise it is replaced in place at index i.
                if (i < childCount) {
                    View view = answerLayout.getChildAt(i);
                    if (view instanceof IdeaAnswerView) {
                        IdeaAnswerView answerView = (IdeaAnswerView) view;
                        setAnswerUser(answerView, answer);
                    } else {
                        answerLayout.removeView(view);
                        IdeaAnswerView answerView = createAnswerView(i == size - 1);
                        setAnswerUser(answerView, answer);
                        answerLayout.addView(answerView, i);
                    }

                } else {
                    // Positions past the old child count get new rows appended at the end.
                    IdeaAnswerView answerView = createAnswerView(i == size - 1);
                    setAnswerUser(answerView, answer);
                    answerLayout.addView(answerView);
                }
            }

            // Surplus rows from a longer earlier list are removed; with 3 old rows and 1 answer, 2
            // rows are removed starting at index 1.
            if (size < childCount) {
                if (childCount > 0) {
                    try {
                        // drop the views left over from a previous, longer answer list
                        answerLayout.removeViews(size, childCount - size);
                    } catch (Exception e) {

                    }
                }

            }
        } else {
            // With no answers, every row is removed.
            answerLayout.removeAllViews();
        }

        if (answerLayout.getChildCount() > 0) {
            // Listeners are rebound on every bind, each capturing its row's current position, so
            // reused rows report the right index.
            for (int i = 0; i < answerLayout.getChildCount(); i++) {
                View childView = answerLayout.getChildAt(i);
                if (childView instanceof IdeaAnswerView) {
                    IdeaAnswerView mAnswerView = (IdeaAnswerView) childView;
                    mAnswerView.setOnAnswerClickListener(new IndexedClickListener(i) {
                        @Override
                        public void onClick(View v) {
                            if (getIndex() >= 0 && clickListener != null) {
                                clickListener.onAnswerClick(getIndex());
                            }
                        }
                    });

                    mAnswerView.setOnZanClickListener(new IndexedClickListener(i) {
                        @Override
                        public void onClick(View v) {
                            if (getIndex() >= 0 && clickListener != null) {
                                clickListener.onAnswerZanClick(getIndex());
                            }
                        }
                    });
                }
            }
        }
        // The divider is hidden for the last item in the list.
        if (item.isLast) {
            BTViewUtils.setViewGone(bottomLine);
        } else {
            BTViewUtils.setViewVisible(bottomLine);
        }
    }

    /**
     * Fills one row from an answer; a missing user, like count or liked flag gives an empty name,
     * 0, or not liked.
     */
    public void setAnswerUser(IdeaAnswerView answerView, IdeaItem.AnswerWithUser answerWithUser) {
        User userData = answerWithUser.getUserData();

        if (userData != null) {
            answerView.setUserName(userData.getDisplayName());
        } else {
            answerView.setUserName("");
        }

        // The avatar is reset to its default image so a reused row does not show the previous
        // user's avatar until the new bitmap arrives.
        answerView.setAvatar(null);
        Answer answer = answerWithUser.getAnswer();

        if (answer != null) {
            if (answer.getLikeNum() != null) {
                answerView.setZanNum(answer.getLikeNum());
            } else {
                answerView.setZanNum(0);
            }
            if (answer.getLiked() != null) {
                answerView.setZaned(answer.getLiked());
            } else {
                answerView.setZaned(false);
            }

            answerView.setContent(answerWithUser.getAnswerContent());
        } else {
            answerView.setZanNum(0);
            answerView.setZaned(false);
            answerView.setContent("");
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            if (TextUtils.isEmpty(title)) {
                titleView.setBTText("");
            } else {
                titleView.setBTText(title);
            }
        }
    }


    /**
     * Every row gets a full-width layout with a 16dp bottom margin.
     */
    private IdeaAnswerView createAnswerView(boolean isLast) {
        IdeaAnswerView answerView = new IdeaAnswerView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (!isLast) {
            params.bottomMargin = ScreenUtils.dp2px(getContext(), 16);
        } else {
            params.bottomMargin = ScreenUtils.dp2px(getContext(), 16);

        }
        answerView.setLayoutParams(params);
        return answerView;
    }

    public void setAnswerBtnVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(letMeAnswerView);
        } else {
            BTViewUtils.setViewGone(letMeAnswerView);
        }
    }

    public void setAnswerLayoutVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(answerLayout);
        } else {
            BTViewUtils.setViewGone(answerLayout);
        }
    }

    public void setNoAnswerTvVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(noAnswerView);
        } else {
            BTViewUtils.setViewGone(noAnswerView);
        }
    }

    /**
     * Click listener that carries the row position it was created for; the index is -1 unless one
     * is passed in.
     */
    abstract static class IndexedClickListener implements OnClickListener {
        private int index = -1;

        public IndexedClickListener(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Indexes at or past the row count are ignored, as are children that are not answer rows.
     */
    public void setAnswerAvatar(Bitmap bitmap, int index) {
        if (answerLayout != null && index < answerLayout.getChildCount()) {
            View childView = answerLayout.getChildAt(index);
            if (childView instanceof IdeaAnswerView) {
                ((IdeaAnswerView) childView).setAvatar(bitmap);
            }
        }
    }

    public void setOnLetMeAnswerClick(OnClickListener clickListener) {
        if (letMeAnswerView != null) {
            letMeAnswerView.setOnClickListener(clickListener);

        }
    }

    public void setOnGoodIdeaViewClick(OnGoodIdeaViewClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A placeholder or an error is handled like a null bitmap, so the matching row shows its
     * default avatar.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable error, int requestTag) {
        loadResult(null, requestTag);

    }

    /**
     * Every FileItem whose requestTag matches gets the bitmap, placed at that item's row index.
     */
    @Override
    public void loadResult(Bitmap resource, int requestTag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem != null && fileItem.requestTag == requestTag) {
                    setAnswerAvatar(resource, fileItem.index);
                }
            }
        }

    }

}
