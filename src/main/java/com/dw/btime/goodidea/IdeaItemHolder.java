/*
 * Binds one idea question card in a recycler list and routes its taps. setInfo copies ids,
 * tracking strings and the parsed answer out of an IdeaQuestionItem into public fields. It also
 * fills the title, answer text, author name, badge and counts, and shows or hides the answer,
 * image, ask and add-answer views. The click handlers set in the constructor read those fields at
 * tap time and forward them to an OnParentingIdeaListener, so taps do nothing useful until
 * setOnParentingIdeaListener and setInfo have run. Loaded images reach the card through the two
 * ITarget objects. OnIdeaCardItemClickHelper is a ready listener that logs each tap and opens the
 * matching screen.
 */
package com.dw.btime.goodidea;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.goodidea.action.AnswerFragment;
import com.dw.btime.parenting.interfaces.OnParentingIdeaListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

import java.util.List;

public class IdeaItemHolder  extends BaseRecyclerImgHolder {
    private ImageView ideaImage;
    private ImageView avatarImage;
    private MonitorTextView titleTv;
    private MonitorTextView contentTv;
    private MonitorTextView usernameTv;
    private ImageView talentImage;
    private View askView;
    /**
     * Application context, so the holder keeps no reference to an activity; it is only used to
     * read plural resources in setZanAndCmtNum.
     */
    private Context appContext;
    /**
     * These public fields hold the last bound item's values; the click handlers read them when
     * tapped, not when the listener is created.
     */
    public long qid;
    public String answer;
    public String answerLog;
    public List<AdTrackApi> trackApiList;
    public String cardTrackInfo;
    private TextView zanCmtNumTv;
    private View bottomLine;
    private View answerView;
    private View imgContainer;
    private View addAnswerView;
    private OnParentingIdeaListener listener;
    private long answerAid;
    public Question mQuestion;
    private String questionTitle;


    public IdeaItemHolder(View itemView, Context context) {
        super(itemView);
        appContext = context.getApplicationContext();
        titleTv = itemView.findViewById(R.id.title_tv);
        contentTv = itemView.findViewById(R.id.content_tv);
        ideaImage = itemView.findViewById(R.id.img_idea_item);
        askView = itemView.findViewById(R.id.ask_view);
        imgContainer = itemView.findViewById(R.id.fl_img);
        avatarImage = itemView.findViewById(R.id.iv_idea_avatar);
        usernameTv = itemView.findViewById(R.id.tv_username);
        bottomLine = itemView.findViewById(R.id.iv_bottom_line);
        talentImage = itemView.findViewById(R.id.talent);
        // Each click handler checks the listener for null, so taps before
        // setOnParentingIdeaListener are ignored.
        askView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // cardTrackInfo is passed as currently stored; setInfo does not assign it.
                    listener.toIdeaAsk(cardTrackInfo);
                }
            }
        });
        zanCmtNumTv = itemView.findViewById(R.id.tv_zan_num_and_cmt_num);
        answerView = itemView.findViewById(R.id.layout_parent_idea_answer_view);
        answerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAnswerClick(qid, answer, answerLog, trackApiList);
                }
            }
        });
        addAnswerView = itemView.findViewById(R.id.tv_add_answer);
        addAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // logTrackInfo is not declared in this class; setInfo fills it from the bound
                    // item.
                    listener.onAddAnswerClick(mQuestion, qid, questionTitle, logTrackInfo);
                }
            }
        });
        // A tap anywhere else on the card sends the same qid, answer and tracking list as the
        // answer area, but with the question's log info rather than the answer's.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuestionTitleClick(qid, answer, logTrackInfo, trackApiList);
                }
            }
        });
    }

    public void setOnParentingIdeaListener(OnParentingIdeaListener listener) {
        this.listener = listener;
    }


    /**
     * A null info leaves every view and field as it was. The holder is reused across rows, so most
     * views are set in both branches of their condition to clear the previous row's state.
     */
    public void setInfo(IdeaQuestionItem info) {
        if (info != null) {
            mQuestion = info.mQuestion;
            logTrackInfo = info.logTrackInfo;
            qid = info.qid;
            answer = info.mAnswer;
            questionTitle = info.title;
            // answerAid keeps its earlier value when the item has no answer.
            if (info.answerItem != null) {
                answerAid = info.answerItem.aid;
            }
            if (titleTv != null) {
                if (!TextUtils.isEmpty(info.title)) {
                    titleTv.setBTText(info.title);
                } else {
                    titleTv.setText("");
                }
            }
            // This visibility is provisional: the needAnswer block at the end sets answerView
            // again and takes effect.
            if (info.needShowAnswerContent) {
                BTViewUtils.setViewVisible(answerView);
            } else {
                BTViewUtils.setViewGone(answerView);
            }
            // INVISIBLE rather than GONE keeps the line's space, so the card height does not
            // change between rows with and without it.
            if (info.needBottomLine) {
                BTViewUtils.setViewVisible(bottomLine);
            } else {
                BTViewUtils.setViewInVisible(bottomLine);
            }
            IdeaAnswerItem aInfo = info.answerItem;
            if (aInfo != null) {
                trackApiList = aInfo.adTrackApiList;
                answerLog = aInfo.logTrackInfo;
                if (contentTv != null) {
                    if (!TextUtils.isEmpty(aInfo.content)) {
                        contentTv.setBTText(aInfo.content);
                    } else {
                        contentTv.setText("");
                    }
                }
                if (usernameTv != null) {
                    if (!TextUtils.isEmpty(aInfo.screenName)) {
                        usernameTv.setBTTextSmaller(aInfo.screenName);
                    } else {
                        usernameTv.setText("");
                    }
                }
                // Badge choice by level: 201 shows ic_community_brand, any other positive level
                // shows ic_community_renzheng, and zero or below hides the badge. For example
                // userLevel 5 gets the second icon.
                if (aInfo.userLevel == 201) {
                    BTViewUtils.setViewVisible(talentImage);
                    talentImage.setImageResource(R.drawable.ic_community_brand);
                } else if (aInfo.userLevel > 0) {
                    BTViewUtils.setViewVisible(talentImage);
                    talentImage.setImageResource(R.drawable.ic_community_renzheng);
                } else {
                    BTViewUtils.setViewGone(talentImage);
                }
                setZanAndCmtNum(aInfo.zanNum, aInfo.commentNum);
                // With a photo the answer text is capped at three lines; without one the line
                // count is left to BTViewUtils.adjustTextViewLines.
                if (aInfo.answerPhoto != null) {
                    BTViewUtils.setViewVisible(imgContainer);
                    contentTv.setMaxLines(3);
                } else {
                    BTViewUtils.setViewGone(imgContainer);
                    BTViewUtils.adjustTextViewLines(contentTv);
                }
            } else {
                // Clearing trackApiList stops a tap on this row from reporting the previous row's
                // ad tracking list.
                trackApiList = null;
                BTViewUtils.setViewGone(imgContainer);
                if (contentTv != null) {
                    contentTv.setBTText("");
                }
                if (zanCmtNumTv != null) {
                    BTViewUtils.setViewGone(zanCmtNumTv);
                    zanCmtNumTv.setText("");
                }
            }
            if (info.needAskButton) {
                BTViewUtils.setViewVisible(askView);
            } else {
                BTViewUtils.setViewGone(askView);
            }
            // Runs last, so it decides answerView: needAnswer true shows only the add-answer
            // entry, false shows the answer area even when needShowAnswerContent was false.
            if (info.needAnswer) {
                BTViewUtils.setViewVisible(addAnswerView);
                BTViewUtils.setViewGone(answerView);
            } else {
                BTViewUtils.setViewGone(addAnswerView);
                BTViewUtils.setViewVisible(answerView);
            }
        }
    }


    /**
     * Builds the likes and comments line from plural strings, with CommonUI.checkPlurals picking
     * the quantity and CommunityUtils formatting the number. Example: zan 12 and comments 3 give
     * the zan text, " · ", then the comment text; zan 12 and comments 0 give only the zan text;
     * both zero or below hide the view.
     */
    public void setZanAndCmtNum(long zanNum, long cmtNum) {
        if (zanCmtNumTv != null) {
            if (zanNum > 0 || cmtNum > 0) {
                if (zanNum > 0) {
                    if (cmtNum > 0) {
                        String desc = appContext.getResources().getQuantityString(R.plurals.str_idea_zan,
                                CommonUI.checkPlurals(zanNum), CommunityUtils.getCommunityFormatNum(appContext, zanNum));
                        desc += " \u00b7 ";
                        desc += appContext.getResources().getQuantityString(R.plurals.str_idea_cmt,
                                CommonUI.checkPlurals(cmtNum), CommunityUtils.getCommunityFormatNum(appContext, cmtNum));
                        zanCmtNumTv.setText(String.format(desc));
                        BTViewUtils.setViewVisible(zanCmtNumTv);
                    } else {
                        String desc = appContext.getResources().getQuantityString(R.plurals.str_idea_zan,
                                CommonUI.checkPlurals(zanNum), CommunityUtils.getCommunityFormatNum(appContext, zanNum));
                        zanCmtNumTv.setText(String.format(desc));
                        BTViewUtils.setViewVisible(zanCmtNumTv);
                    }
                } else {
                    String desc = appContext.getResources().getQuantityString(R.plurals.str_idea_cmt,
                            CommonUI.checkPlurals(cmtNum), CommunityUtils.getCommunityFormatNum(appContext, cmtNum));
                    zanCmtNumTv.setText(String.format(desc));
                    BTViewUtils.setViewVisible(zanCmtNumTv);
                }
            } else {
                BTViewUtils.setViewGone(zanCmtNumTv);
            }
        }
    }

    /**
     * A null bitmap, which the placeholder and error callbacks send, shows a flat colour drawable
     * instead of an image.
     */
    public void setThumb(Bitmap bmp) {
        if (bmp == null) {
            ideaImage.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
        } else {
            ideaImage.setImageBitmap(bmp);
        }
    }

    @Override
    public void setAvatar(Bitmap bmp) {
        if (bmp == null) {
            avatarImage.setImageResource(R.drawable.ic_relative_default_f1);
        } else {
            avatarImage.setImageBitmap(bmp);
        }
    }

    /**
     * Load callbacks for the answer photo: a result is shown, while placeholder and error both
     * call setThumb(null) and ignore the drawable they are given.
     */
    private ITarget<Bitmap> answerThumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bmp, int fromination) {
            showBitmap(bmp, fromination);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int fromination) {
            setThumb(null);
        }

        @Override
        public void loadError(Drawable drawable, int fromination) {
            setThumb(null);
        }

        public void showBitmap(Bitmap bmp, int fromination) {
            setThumb(bmp);
        }
    };

    /**
     * Handed to the image loader so that results for this holder land in ideaImage.
     */
    public ITarget<Bitmap> getAnswerThumb() {
        return answerThumbTarget;
    }

    /**
     * Same pattern as answerThumbTarget, writing into avatarImage through setAvatar.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bmp, int fromination) {
            showBitmap(bmp, fromination);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int fromination) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable drawable, int fromination) {
            setAvatar(null);
        }

        public void showBitmap(Bitmap bmp, int fromination) {
            setAvatar(bmp);
        }
    };

    public ITarget<Bitmap> getAvatar() {
        return avatarTarget;
    }

    /**
     * largeFont is the base holder's record of the last applied setting. Text sizes are recomputed
     * only when the engine's large-font flag differs from it, for example false then true, and the
     * record is then updated so a repeated call changes nothing.
     */
    @Override
    public void onFontChanged() {
        boolean isLargeFont = BTEngine.singleton().getConfig().isLargeFont();
        if ((isLargeFont && !largeFont) || (!isLargeFont && largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(titleTv);
            BTViewUtils.updateTextSizeAfterFontChange(contentTv);
        }
        largeFont = isLargeFont;
    }

    /**
     * Default listener: each callback returns early when no context was given, otherwise logs a
     * click under the page and event passed to the constructor and starts an IdeaContainerActivity
     * screen.
     */
    public static class OnIdeaCardItemClickHelper implements OnParentingIdeaListener {
        private Context mContext;
        private String mTrackPage;
        private String mTrackEvent;

        public OnIdeaCardItemClickHelper(Context context, String trackPage, String event) {
            mContext = context;
            mTrackPage = trackPage;
            mTrackEvent = event;
        }

        @Override
        public void onQuestionTitleClick(long qid, String answer, String logTrackInfo, List<AdTrackApi> trackApiList) {
            if (mContext != null) {
                AliAnalytics.logEventV3(mTrackPage, mTrackEvent, "Click", logTrackInfo, null);
                AdMonitor.addMonitorLog(mContext, trackApiList, 2);
                Intent toIdeaDetail = IdeaContainerActivity.
                        buildIntentToQuestionDetail(mContext, qid, answer);
                mContext.startActivity(toIdeaDetail);
            }
        }

        @Override
        public void onAnswerClick(long qid, String answer, String logTrackInfo, List<AdTrackApi> trackApiList) {
            if (mContext != null) {
                AliAnalytics.logEventV3(mTrackPage, mTrackEvent, "Click", logTrackInfo, null);
                AdMonitor.addMonitorLog(mContext, trackApiList, 2);
                Intent toIdeaDetail = IdeaContainerActivity.
                        buildIntentToQuestionDetail(mContext, qid, answer);
                mContext.startActivity(toIdeaDetail);
            }
        }

        @Override
        public void onAddAnswerClick(Question mQuestion, long qid, String title, String logTrackInfo) {
            if (mContext != null) {
                AliAnalytics.logEventV3(mTrackPage, mTrackEvent, "Click_Answer", logTrackInfo, null);
                // The question reaches AnswerFragment through a static field rather than the
                // Intent, so it is assigned before the screen is started.
                AnswerFragment.mQuestion = mQuestion;
                Intent addAnswerIntent = IdeaContainerActivity.buildIntentToAddAnswer(mContext, qid, title, logTrackInfo);
                mContext.startActivity(addAnswerIntent);
            }
        }

        @Override
        public void toIdeaAsk(String cardTrackInfo) {
            if (mContext != null) {
                // The only action that logs cardTrackInfo; the add-question Intent gets null as
                // its second argument.
                AliAnalytics.logEventV3(mTrackPage, mTrackEvent, "Click_Quiz",cardTrackInfo, null);
                Intent toIdeaDetail = IdeaContainerActivity.
                        buildIntentToAddQuestion(mContext, null);
                mContext.startActivity(toIdeaDetail);
            }
        }
    }
}
