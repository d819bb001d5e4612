/*
 * Shows a baby's evaluation result screen: a header of overall summary lines and interpretation
 * entries, then a list of milestones sorted by day offset and grouped, under a title bar that
 * fades in as the list scrolls. onCreate picks its data source from the intent "type". Type 1
 * sends a quiz answer to the server behind a progress overlay, types 2 and 3 render a detail
 * response passed in the intent (3 also checks the too-young/too-old state), and any other value
 * requests the detail from the server. Server replies arrive through the message receivers and are
 * drawn by showNicknameTitle, showRadarChart, showInterpretation and showMilestones, in that
 * order. Tapping a milestone row whose editable flag is 0 opens a date picker; the chosen date is
 * posted, and on success the detail is requested again. Scroll events drive both the title alpha
 * and view logging for analytics.
 */
package com.dw.btime.parentassist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parentassist.AssistantEvaluationAnswer;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizDetailRes;
import com.dw.btime.dto.parentassist.AssistantInterpretation;
import com.bravero.webser.parentassist.api.AssistantMilestone;
import com.dw.btime.dto.parentassist.AssistantMilestoneDetail;
import com.dw.btime.dto.parentassist.AssistantMilestoneDetailRes;
import com.dw.btime.dto.parentassist.AssistantRadarChart;
import com.dw.btime.dto.parentassist.AssistantRadarChartInterpretation;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parentassist.view.MileStoneItem;
import com.dw.btime.parentassist.view.MileStoneItemView;
import com.dw.btime.parentassist.view.ParentAssistEvaluationDoneView;
import com.dw.btime.parentassist.view.ParentAssistEvaluationInterpretationItemView;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.CommonHolder;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评测-里程碑详情页
 */
public class ParentAssistEvaDetailActivity extends BTUrlBaseActivity implements ParentAssistEvaluationDoneView.OnProgressEndListener {

    private TitleBar titleBar;
    private TextView backButton;
    private View emptyYoungView;
    private MonitorTextView emptyPromptView;
    /**
     * Overlay shown only for type 1 while the quiz result is being computed; onEnd fades it out
     * and hides it.
     */
    private ParentAssistEvaluationDoneView doneView;
    private ImageView titleBgView;

    private Date birthday;
    private String nickName;
    /**
     * Set to true when the quiz-done reply arrives, whether it succeeded or not, and returned by
     * getMessageDone.
     */
    private boolean messageDone = false;
    /**
     * Request ids are nonzero while a request is outstanding; the matching receiver resets them to
     * 0 and onDestroy cancels any that are still nonzero.
     */
    private int doneRequestId = 0;
    private int detailRequestId = 0;
    /**
     * Milestone objects from the latest response, searched by findMilestoneById when a date is
     * picked.
     */
    private List<AssistantMilestone> milestones;
    private long babyId;
    /**
     * These four values are copied from every detail or done response, with null numbers becoming
     * 0 and a null done flag becoming false.
     */
    private int startOffset;
    private long startId;
    private long listId;
    private boolean done;
    private String milestoneTitle;

    private BTDatePickerDialog datePickerDialog;

    private MilestoneAdapter adapter;

    private View headView;//整个头部背景
    private View radarContentView;//顶部背景
    private View radarInterView;//底部背景
    private LinearLayout overallContentLayout;//总评
    private LinearLayout interpretationLayout;//解读
    private ImageView dividerView;//中间分割线
    private TextView reEvaluationButton;//重新测评按钮
    private String helpUrl;//重新测评按钮跳转地址
    private MonitorTextView footerTextView;//脚注
    private String helpText;//评分说明
    /**
     * Taken from the interpretation status with null read as 0; it picks the "State" value logged
     * when the re-evaluation button is tapped.
     */
    private int interpretationStatus;//解读跳转状态
    private List<AssistantInterpretation> interpretations;//解读

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        // The intent is parsed before super.onCreate so that birthday and nickname are known
        // before any view is built; on a bad payload super.onCreate is still called before finish,
        // because an Activity must always call through to the superclass onCreate.
        Intent intent = getIntent();
        AssistantEvaluationAnswer answer = null;
        boolean isQuiz = false;
        AssistantEvaluationQuizDetailRes res = null;
        AssistantMilestoneDetail detail = null;
        BabyData currentBaby = null;
        // A missing "type" extra gives -1, which falls through to the last branch below and
        // requests the detail from the server.
        int type = intent.getIntExtra("type", -1);
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        if (type == 1) {
            isQuiz = intent.getBooleanExtra("quiz", false);
            String answerStr = intent.getStringExtra("parent_assist_quiz_answer");
            try {
                // A malformed or missing JSON string throws or yields null; either way answer
                // stays null and the screen closes at once.
                answer = GsonUtil.createGson().fromJson(answerStr, AssistantEvaluationAnswer.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (answer == null) {
                super.onCreate(savedInstanceBundle);
                finish();
                return;
            }
        } else if (type == 2 || type == 3) {
            String resStr = intent.getStringExtra("parent_assist_quiz_res");
            try {
                res = GsonUtil.createGson().fromJson(resStr, AssistantEvaluationQuizDetailRes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (res == null) {
                super.onCreate(savedInstanceBundle);
                finish();
                return;
            }
            // Same defaulting as in the message receivers: a null start, startId or listId becomes
            // 0, and a null done becomes false.
            startOffset = res.getStart() == null ? 0 : res.getStart().intValue();
            startId = res.getStartId() == null ? 0 : res.getStartId();
            listId = res.getListId() == null ? 0 : res.getListId();
            done = res.getDone() == null ? false : res.getDone();
            detail = res.getMilestoneDetail();
        }
        // Read after both branches because every type uses it: type 1 for the cached baby
        // fallback, the rest for requests and logging.
        babyId = intent.getLongExtra("bid", 0);
        if (detail != null) {
            currentBaby = detail.getCurrentBaby();
            milestoneTitle = detail.getMilestoneTitle();
        }
        // The baby embedded in the detail wins; only when it is absent is the cached evaluation
        // baby for babyId used, and with neither, birthday and nickname stay null.
        if (currentBaby == null) {
            currentBaby = mgr.getEvaluationBaby(babyId);
        }
        if (currentBaby != null) {
            birthday = currentBaby.getBirthday();
            nickName = currentBaby.getNickName();
        }

        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.parent_assist_eva_detail_list);

        // mEmpty, mProgress, mListView and mUpdateBar are not declared here, so they are inherited
        // from the base activity, which uses them for its own state handling.
        mEmpty = findViewById(R.id.empty);
        emptyYoungView = findViewById(R.id.empty_young);
        emptyPromptView = emptyYoungView.findViewById(R.id.tv_empty_prompt);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyYoungView);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);

        titleBgView = findViewById(R.id.title_bg);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setTitleSize(16);
        backButton = (TextView) titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View backView) {
                finishOnBack();
            }
        });
        // A white back arrow matches the transparent title state that applyTitleAlpha uses for
        // alpha 153 and below.
        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebarv1_back_w_small, 0, 0, 0);
        layoutTitleBackground();

        doneView = (ParentAssistEvaluationDoneView) findViewById(R.id.done_view);
        BTViewUtils.setOnTouchListenerReturnTrue(doneView);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is only created by the first showMilestones call, so taps arriving
                // before any data are ignored.
                if (adapter == null || mListView == null) {
                    return;
                }
                // List positions include the header view, so the header count is subtracted to get
                // an index into mItems; the header and footer give indices out of range and are
                // ignored.
                int index = position - mListView.getHeaderViewsCount();
                if (index < 0 || index >= adapter.getCount()) {
                    return;
                }
                BaseItem item = (BaseItem) adapter.getItem(index);
                if (item == null) {
                    return;
                }
                // The title row and any milestone with a nonzero editable flag do nothing when
                // tapped.
                if (item.itemType == MilestoneAdapter.TYPE_MILESTONE) {
                    MileStoneItem mileStoneItem = (MileStoneItem) item;
                    if (mileStoneItem.editable == 0) {
                        showDatePicker(mileStoneItem);
                    }
                }
            }
        });

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.updateTitleColor(Color.WHITE);
        mUpdateBar.updateArrow(R.drawable.arrow_down_white);
        mUpdateBar.updateProgressBarDrawable(R.drawable.evaluation_progressbar);
        mUpdateBar.setRefreshListener(this);

        // The header must be added before showMilestones calls setAdapter, since older ListView
        // versions reject addHeaderView after an adapter is set.
        initHead();
        addFooter();
        setState(0, false, false, true);
        if (type == 1) {//做完测试再来的
            BTViewUtils.setViewVisible(doneView);
            doneView.showView(false, this);
            // The id is kept so onDestroy can cancel the call; the quiz-done receiver clears it
            // and fills the screen from the reply.
            doneRequestId = mgr.requestEvaluationDone(answer, isQuiz);
        } else if (type == 2) {
            BTViewUtils.setViewGone(doneView);
            showNicknameTitle();
            if (detail != null) {
                showRadarChart(detail.getRadar());
                showInterpretation(detail.getInterpretation());
                showMilestones(detail.getMilestoneList());
            }
        } else if (type == 3) {
            // This runs before showMilestones so that isYoungOldEmptyShowing already reflects the
            // response when the empty view is chosen.
            showYoungOldEmpty(res);
            BTViewUtils.setViewGone(doneView);
            showNicknameTitle();
            if (detail != null) {
                showRadarChart(detail.getRadar());
                showInterpretation(detail.getInterpretation());
                showMilestones(detail.getMilestoneList());
            }
        } else {
            setState(1, false, false, true);
            // The reply is handled by the "/parenting/evaluation/quiz/detail" receiver;
            // pull-to-refresh and the date-set receiver issue the same call.
            detailRequestId = mgr.requestEvaluationDetail(0, babyId, true, 0, true);
            BTViewUtils.setViewGone(doneView);
            showNicknameTitle();
        }
        // The dialog is created once, after birthday is known, with the birthday time (0 when
        // unknown) and the current time.
        initDatePickerDialog();
    }

    private boolean isYoungOldEmptyShowing() {
        // True only while the too-young or too-old prompt is on screen.
        return emptyYoungView != null && emptyYoungView.getVisibility() == View.VISIBLE;
    }

    private void initDatePickerDialog() {
        if (datePickerDialog == null) {
            // Because of the null check, a birthday that changes in a later response does not
            // reach an already built dialog.
            datePickerDialog = new BTDatePickerDialog(ParentAssistEvaDetailActivity.this, true,
                    birthday == null ? 0 : birthday.getTime(), System.currentTimeMillis(), false, true);
        }
    }

    private void showDatePicker(final MileStoneItem item) {
        if (datePickerDialog != null) {
            // The dialog opens on the milestone's completion date, or on today when none is set.
            Date date = item.completedTime;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date == null ? new Date() : date);
            // Calendar.MONTH is zero-based, so 1 is added before it is passed; March gives 2,
            // which is passed as 3.
            datePickerDialog.setDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {

                @Override
                public void onBTDateSet(int year, int month, int day) {
                    Calendar c = Calendar.getInstance();
                    // Only year, month and day are set, so the time of day stays at the moment the
                    // date was picked.
                    c.set(year, month, day);
                    Date date = c.getTime();
                    // Nothing is sent if the tapped row's id no longer matches any milestone in
                    // the latest response.
                    AssistantMilestone milestone = findMilestoneById(item.msId);
                    if (milestone != null) {
                        // The date type is reset on both the server object and the row item so the
                        // row stays consistent with what is sent.
                        milestone.setDateType(0);
                        item.dateType = 0;
                        milestone.setCompletedTime(date);
                        // The request takes a list, so the single edited milestone is wrapped in a
                        // new one.
                        List<AssistantMilestone> milestones = new ArrayList<>();
                        milestones.add(milestone);
                        // The wait dialog is hidden by the "/parenting/milestone/done/date/set"
                        // receiver, whatever the outcome.
                        showWaitDialog();
                        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
                        mgr.requestMileStoneDateSet(babyId, milestones);
                    }
                }
            });
            datePickerDialog.show();
        }
    }

    private void destroyDatePickerDialog() {
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }

    /**
     * Linear search that skips null entries and null ids and returns the first match; it gives
     * null before any milestones have been shown.
     */
    private AssistantMilestone findMilestoneById(long msId) {
        if (milestones == null) {
            return null;
        }
        for (AssistantMilestone milestone : milestones) {
            if (milestone != null && milestone.getMsId() != null && milestone.getMsId() == msId) {
                return milestone;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only requests still marked by a nonzero id are cancelled; finished ones were reset to 0
        // by their receivers.
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        if (detailRequestId != 0) {
            mgr.cancelRequest(detailRequestId);
        }
        if (doneRequestId != 0) {
            mgr.cancelRequest(doneRequestId);
        }
        destroyDatePickerDialog();
        // The dynamically added summary views are removed and the reference dropped when the
        // screen is destroyed.
        if (overallContentLayout != null) {
            overallContentLayout.removeAllViews();
            overallContentLayout = null;
        }
    }

    /**
     * Reads the "young" flag from the response, treating null as 0: 1 shows the too-young prompt,
     * 2 the too-old prompt, and any other value hides the prompt; a null response leaves it as it
     * was.
     */
    private void showYoungOldEmpty(AssistantEvaluationQuizDetailRes res) {
        int young = 0;
        if (res == null) {
            return;
        }
        young = res.getYoung() != null ? res.getYoung() : 0;
        if (emptyYoungView != null) {
            if (young == 1) {
                // Each time the prompt is shown, a view event is logged with its own label,
                // Empty_Young or Empty_Old.
                logTrack("View", null, AliAnalytics.getOpenHomeExtInfo("Empty_Young"));

                emptyYoungView.setVisibility(View.VISIBLE);
                emptyPromptView.setBTText(getResources().getString(R.string.str_parenting_eva_too_young));
                emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_no_data_parenting, 0, 0);
            } else if (young == 2) {
                logTrack("View", null, AliAnalytics.getOpenHomeExtInfo("Empty_Old"));

                emptyYoungView.setVisibility(View.VISIBLE);
                emptyPromptView.setBTText(getResources().getString(R.string.str_parenting_eva_too_old));
                emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_no_data_parenting_old, 0, 0);
            } else {
                emptyYoungView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Any broadcast of "evaluation_list_close" closes this screen.
        registerMessageReceiver("evaluation_list_close", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                finish();
            }
        });
        registerMessageReceiver("/parenting/evaluation/quiz/done", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // The flag is set first, on success and failure alike, so getMessageDone reports a
                // finished request even when the reply is an error.
                messageDone = true;
                doneRequestId = 0;
                if (isMessageOK(msg)) {
                    AssistantMilestoneDetailRes assistantMilestoneDetailRes = (AssistantMilestoneDetailRes) msg.obj;
                    if (assistantMilestoneDetailRes != null) {
                        // On success the same steps run as for a detail reply, except that the
                        // too-young/too-old check is not made here.
                        startOffset = assistantMilestoneDetailRes.getStart() == null ? 0 : assistantMilestoneDetailRes.getStart();
                        startId = assistantMilestoneDetailRes.getStartId() == null ? 0 : assistantMilestoneDetailRes.getStartId();
                        listId = assistantMilestoneDetailRes.getListId() == null ? 0 : assistantMilestoneDetailRes.getListId();
                        done = assistantMilestoneDetailRes.getDone() == null ? false : assistantMilestoneDetailRes.getDone();
                        AssistantMilestoneDetail milestoneDetail = assistantMilestoneDetailRes.getMilestoneDetail();
                        if (milestoneDetail != null) {
                            BabyData currentBaby = milestoneDetail.getCurrentBaby();
                            if (currentBaby == null) {
                                currentBaby = BTEngine.singleton().getParentAstMgr().getEvaluationBaby(babyId);
                            }
                            if (currentBaby != null) {
                                birthday = currentBaby.getBirthday();
                                nickName = currentBaby.getNickName();
                            }
                            milestoneTitle = milestoneDetail.getMilestoneTitle();
                            showNicknameTitle();
                            showRadarChart(milestoneDetail.getRadar());
                            showInterpretation(milestoneDetail.getInterpretation());
                            showMilestones(milestoneDetail.getMilestoneList());
                        }
                    }
                } else {
                    // A failed quiz submission leaves nothing to show, so the generic empty view
                    // is displayed.
                    setEmptyVisible(true, true, null);
                }
            }
        });
        registerMessageReceiver("/parenting/evaluation/quiz/detail", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Only replies flagged "isdetail" are handled; other replies under the same
                // message name are ignored.
                if (bundle.getBoolean("isdetail", false)) {
                    detailRequestId = 0;
                    // Loading or refreshing ends on every handled reply, before success is
                    // checked.
                    setState(0, false, false, true);
                    if (isMessageOK(msg)) {
                        AssistantEvaluationQuizDetailRes res = (AssistantEvaluationQuizDetailRes) msg.obj;
                        List<AssistantMilestone> milestoneList = null;
                        AssistantRadarChart radar = null;
                        AssistantRadarChartInterpretation interpretation = null;
                        BabyData currentBaby = null;
                        if (res != null) {
                            AssistantMilestoneDetail milestoneDetail = res.getMilestoneDetail();
                            startOffset = res.getStart() == null ? 0 : res.getStart();
                            startId = res.getStartId() == null ? 0 : res.getStartId();
                            listId = res.getListId() == null ? 0 : res.getListId();
                            done = res.getDone() == null ? false : res.getDone();

                            if (milestoneDetail != null) {
                                milestoneList = milestoneDetail.getMilestoneList();
                                radar = milestoneDetail.getRadar();
                                interpretation = milestoneDetail.getInterpretation();
                                milestoneTitle = milestoneDetail.getMilestoneTitle();
                                currentBaby = milestoneDetail.getCurrentBaby();
                            }
                            // Called before showMilestones so the milestone empty state can see
                            // whether the age prompt is already showing.
                            showYoungOldEmpty(res);
                        }
                        if (currentBaby == null) {
                            currentBaby = BTEngine.singleton().getParentAstMgr().getEvaluationBaby(babyId);
                        }
                        if (currentBaby != null) {
                            birthday = currentBaby.getBirthday();
                            nickName = currentBaby.getNickName();
                        }
                        showNicknameTitle();
                        showRadarChart(radar);
                        showInterpretation(interpretation);
                        showMilestones(milestoneList);
                    } else if (mItems != null && !mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        setEmptyVisible(true, true, null);
                        BTViewUtils.setViewGone(emptyYoungView);
                        applyTitleAlpha(255, false);
                    }
                }
            }
        });
        registerMessageReceiver("/parenting/milestone/done/date/set", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    // A successful date change refreshes the whole detail; the new reply goes
                    // through the detail receiver above and rebuilds the rows.
                    setState(2, true, false, true);
                    ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
                    detailRequestId = mgr.requestEvaluationDetail(0, babyId, true, 0, true);
                }
            }
        });
    }

    private void initHead() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the list only to get fitting layout params; attachToRoot is false
        // because addHeaderView attaches it below.
        View headViewParent = inflater.inflate(R.layout.evaluation_detail_head, mListView, false);
        headView = headViewParent.findViewById(R.id.head);
        radarContentView = headViewParent.findViewById(R.id.radar_content_view);
        radarInterView = headViewParent.findViewById(R.id.radar_inter_view);
        overallContentLayout = headViewParent.findViewById(R.id.overall_content_ll);
        interpretationLayout = headViewParent.findViewById(R.id.interpretation_ll);
        dividerView = headViewParent.findViewById(R.id.divider_iv);
        reEvaluationButton = headViewParent.findViewById(R.id.re_evaluation_btn);
        reEvaluationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing without a URL. A URL that parses as an in-app link is
                // routed internally; any other opens the help web page and closes this screen.
                if (!TextUtils.isEmpty(helpUrl)) {
                    BTUrl btUrl = BTUrl.parser(helpUrl);
                    if (btUrl != null) {
                        loadBTUrl(btUrl, null, 1, getPageName());
                    } else {
                        Intent intent = new Intent(ParentAssistEvaDetailActivity.this, Help.class);
                        intent.putExtra("webview_url", helpUrl);
                        intent.putExtra("webview_title_type", 1);
                        startActivity(intent);
                        finish();
                    }
                    // The click is logged in both cases, with State "1" for status 0, "0" for
                    // status 2, and no State for any other status.
                    HashMap<String, String> extInfo = new HashMap<String, String>();
                    if (interpretationStatus == 0) {
                        extInfo.put("State", "1");
                    } else if (interpretationStatus == 2) {
                        extInfo.put("State", "0");
                    }
                    logTrack("Enter", null, extInfo);
                }
            }
        });
        mListView.addHeaderView(headViewParent);
    }

    /**
     * The footer carries the official text; showInterpretation fills it and hides it when that
     * text is empty.
     */
    private void addFooter() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View footerView = inflater.inflate(R.layout.evaluation_detail_footer, mListView, false);
        footerTextView = footerView.findViewById(R.id.tv_evaluation_foot_text);
        mListView.addFooterView(footerView);
    }

    /**
     * Keeps only the help text and toggles the header; every caller runs showInterpretation right
     * after, which decides the final header visibility.
     */
    private void showRadarChart(AssistantRadarChart radarChart) {
        if (radarChart == null) {
            BTViewUtils.setViewGone(headView);
            return;
        }
        helpText = radarChart.getHelp();
        BTViewUtils.setViewVisible(headView);
    }

    private void showInterpretation(AssistantRadarChartInterpretation interpretation) {
        if (interpretation == null) {
            BTViewUtils.setViewGone(headView);
            return;
        }
        // URL, status and the interpretation list are stored in fields for the button click
        // handler and for logVisibleInterpretations.
        helpUrl = interpretation.getUrl();
        interpretationStatus = interpretation.getStatus() == null ? 0 : interpretation.getStatus();
        String buttonTitle = interpretation.getButtonTitle();
        List<String> overallContents = interpretation.getOverallContents();
        interpretations = interpretation.getInterpretations();

        // The header is hidden only when there are no summary lines, no interpretation entries and
        // no button title.
        if (isInterpretationEmpty(buttonTitle, overallContents, interpretations)) {
            BTViewUtils.setViewGone(headView);
            return;
        }

        BTViewUtils.setViewVisible(headView);
        // && binds tighter than ||, so this reads "no summary lines, or neither entries nor a
        // button title". For example, summary lines with no entries but a button title give false,
        // so the split top and bottom backgrounds with a divider are used; otherwise one
        // background covers the whole header.
        if (overallContents == null || overallContents.isEmpty() || (interpretations == null || interpretations.isEmpty()) && TextUtils.isEmpty(buttonTitle)) {
            if (radarInterView != null) {
                radarInterView.setBackground(null);
            }
            if (radarContentView != null){
                radarContentView.setBackground(null);
            }
            if (headView != null) {
                headView.setBackgroundResource(R.drawable.bg_evaluation_item_detail);
            }
            BTViewUtils.setViewGone(dividerView);
        } else {
            if (radarContentView != null){
                radarContentView.setBackgroundResource(R.drawable.bg_evaluation_item_detail_top);
            }
            if (radarInterView != null) {
                radarInterView.setBackgroundResource(R.drawable.bg_evaluation_item_detail_bottom);
            }
            if(headView != null){
                headView.setBackground(null);
            }
            BTViewUtils.setViewVisible(dividerView);
        }
        // With a button there is no bottom padding; without one, 34dp of bottom padding is added
        // only when interpretation entries exist.
        if (!TextUtils.isEmpty(buttonTitle)) {
            if (reEvaluationButton != null) {
                reEvaluationButton.setText(buttonTitle);
                BTViewUtils.setViewVisible(reEvaluationButton);
            }
            if (radarInterView != null) {
                radarInterView.setPadding(0, 0, 0, 0);
            }
        } else {
            if (radarInterView != null) {
                if (interpretations != null && !interpretations.isEmpty()) {
                    radarInterView.setPadding(0, 0, 0, ScreenUtils.dp2px(this, 34));
                } else {
                    radarInterView.setPadding(0, 0, 0, 0);
                }
            }
            BTViewUtils.setViewGone(reEvaluationButton);
        }

        if (overallContentLayout != null) {
            // Views are cleared first so a reload does not append duplicates. Empty lines are
            // skipped, but the margin test uses the list index, so for ["", "a"] the line "a"
            // still gets the 20dp top margin.
            overallContentLayout.removeAllViews();
            if (overallContents != null && !overallContents.isEmpty()) {
                for (int i = 0; i < overallContents.size(); i++) {
                    String text = overallContents.get(i);
                    if (!TextUtils.isEmpty(text)) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                        params.leftMargin = ScreenUtils.dp2px(this, 23);
                        params.rightMargin = ScreenUtils.dp2px(this, 23);
                        if (i > 0) {
                            params.topMargin = ScreenUtils.dp2px(this, 20);
                        }
                        overallContentLayout.addView(createOverallTipView(text), params);
                    }
                }
                BTViewUtils.setViewVisible(radarContentView);
            } else {
                BTViewUtils.setViewGone(radarContentView);
            }
        }


        if (interpretationLayout != null) {
            // Rebuilt from scratch like the summary lines, with 24dp between entries; null entries
            // and null item views are skipped.
            interpretationLayout.removeAllViews();
            if (interpretations != null && !interpretations.isEmpty()) {
                for (int i = 0; i < interpretations.size(); i++) {
                    AssistantInterpretation assistantInterpretation = interpretations.get(i);
                    if (assistantInterpretation != null) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                        if (i > 0) {
                            params.topMargin = ScreenUtils.dp2px(this, 24);
                        }
                        View view = createInterpretationItem(assistantInterpretation);
                        if (view != null) {
                            interpretationLayout.addView(view, params);
                        }
                    }
                }
                BTViewUtils.setViewVisible(interpretationLayout);
            } else {
                BTViewUtils.setViewGone(interpretationLayout);
            }
        }

        if (footerTextView != null) {
            // The footer shows the official text when present and is emptied and hidden otherwise.
            String official = interpretation.getOfficial();
            if (!TextUtils.isEmpty(official)) {
                footerTextView.setText(official);
                footerTextView.setVisibility(View.VISIBLE);
            } else {
                footerTextView.setText("");
                footerTextView.setVisibility(View.GONE);
            }
        }
    }

    private boolean isInterpretationEmpty(String buttonTitle, List<String> overallContents, List<AssistantInterpretation> interpretations) {
        // True only when all three parts are empty or null.
        return (overallContents == null || overallContents.isEmpty()) && (interpretations == null || interpretations.isEmpty()) && TextUtils.isEmpty(buttonTitle);
    }

    private View createOverallTipView(String text) {
        LayoutInflater inflater = LayoutInflater.from(this);
        TextView textView = (TextView) inflater.inflate(R.layout.detail_head_tip_item, overallContentLayout, false);
        textView.setText(text);
        return textView;
    }

    /**
     * Returns null for a null interpretation, which the caller skips; the inflated view is
     * discarded in that case.
     */
    private View createInterpretationItem(final AssistantInterpretation interpretation) {
        LayoutInflater inflater = LayoutInflater.from(this);
        ParentAssistEvaluationInterpretationItemView itemView = (ParentAssistEvaluationInterpretationItemView) inflater.inflate(R.layout.evaluation_interpretation_item, overallContentLayout, false);
        if (interpretation == null) {
            return null;
        }
        itemView.setInfo(interpretation);
        // The image key comes from the entry's eid as an int, with null as 0. An icon string
        // containing "http" is loaded as a URL, any other as gsonData, at 21dp square.
        FileItem item = new FileItem(0, 0, BaseItem.createKey(interpretation.getEid() == null ? 0L : interpretation.getEid().intValue()));
        String icon = interpretation.getIcon();
        if (!TextUtils.isEmpty(icon)) {
            if (icon.contains("http")) {
                item.url = interpretation.getIcon();
            } else {
                item.gsonData = interpretation.getIcon();
            }
        }
        item.displayWidth = ScreenUtils.dp2px(this, 21);
        item.displayHeight = ScreenUtils.dp2px(this, 21);
        item.fitType = 1;
        BTImageLoader.loadImage(this, item, itemView);
        // A tap opens the entry's URL and logs a click carrying the entry's own track info and the
        // baby id.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interpretation != null) {
                    onQbb6Click(interpretation.getUrl());
                    logTrack("Click", interpretation.getLogTrackInfo(), buildTrackParams());
                }
            }
        });
        return itemView;
    }

    private void showNicknameTitle() {
        // A missing nickname clears the title rather than leaving an earlier one.
        if (titleBar != null) {
            if (!TextUtils.isEmpty(nickName)) {
                titleBar.setTitle(nickName);
            } else {
                titleBar.setTitle("");
            }
        }
    }

    private void finishOnBack() {
        finish();
    }

    /**
     * Rebuilds mItems from the response, reusing row items with a matching id and updating them in
     * place, then sorts and groups them and puts a title row first. Afterwards it picks the empty
     * state, the title alpha and whether to create the adapter or just refresh it.
     */
    private void showMilestones(List<AssistantMilestone> milestones) {
        // This is kept so that findMilestoneById can find the AssistantMilestone behind a tapped
        // row.
        this.milestones = milestones;
        List<BaseItem> itemList = new ArrayList<>();
        if (milestones != null && !milestones.isEmpty()) {
            for (int i = 0; i < milestones.size(); i++) {
                AssistantMilestone milestone = milestones.get(i);
                if (milestone != null) {
                    long id = milestone.getMsId() == null ? 0 : milestone.getMsId();
                    MileStoneItem item = null;
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem baseItem = mItems.get(j);
                            if (baseItem != null && baseItem.itemType == MilestoneAdapter.TYPE_MILESTONE) {
                                MileStoneItem candidate = (MileStoneItem) baseItem;
                                if (candidate.msId == id) {
                                    candidate.update(milestone, birthday, nickName, this);
                                    item = candidate;
                                    // The matched item is removed from the old list so a second
                                    // milestone with the same id gets a new item instead of
                                    // sharing this one.
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new MileStoneItem(MilestoneAdapter.TYPE_MILESTONE, milestone, birthday, nickName, this);
                    }
                    itemList.add(item);
                }
            }
            sortAndGroupItems(itemList);
            // The title row is inserted after sorting and grouping, so it always stays at position
            // 0 and never joins a group; an empty list gets no title row.
            itemList.add(0, new BaseItem(MilestoneAdapter.TYPE_TITLE));
        }
        mItems = itemList;

        // With no rows, the generic empty view is shown unless the age prompt is already visible,
        // so the two never show together.
        if (mItems.isEmpty()) {
            if (!isYoungOldEmptyShowing()) {
                setEmptyVisible(true, false, null);
            } else {
                setEmptyVisible(false, false, null);
            }
        } else {
            setEmptyVisible(false, false, null);
        }

        // Any empty view makes the title fully opaque; otherwise the alpha follows the current
        // scroll position.
        if (isEmptyVisible()) {
            applyTitleAlpha(255, false);
        } else {
            applyTitleAlpha(computeTitleAlpha(), false);
        }
        if (adapter == null) {
            adapter = new MilestoneAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts rows by diffDay, largest first; Collections.sort is stable, so rows with equal diffDay
     * keep their input order. For diffDays 10, 30, 30 the order becomes 30, 30, 10, and the two
     * 30s form one group of 2.
     */
    private void sortAndGroupItems(List<BaseItem> itemList) {
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        Collections.sort(itemList, new Comparator() {

            public int compare(Object lhs, Object rhs) {
                return compareByDiffDay((BaseItem) lhs, (BaseItem) rhs);
            }

            public int compareByDiffDay(BaseItem lhs, BaseItem rhs) {
                long lhsDay = 0;
                // Rows that are not milestones count as day 0 in the comparison.
                if (lhs.itemType == MilestoneAdapter.TYPE_MILESTONE) {
                    lhsDay = ((MileStoneItem) lhs).diffDay;
                }
                long rhsDay = 0;
                if (rhs.itemType == MilestoneAdapter.TYPE_MILESTONE) {
                    rhsDay = ((MileStoneItem) rhs).diffDay;
                }
                if (lhsDay > rhsDay) {
                    return -1;
                }
                if (lhsDay == rhsDay) {
                    return 0;
                }
                return 1;
            }
        });
        BaseItem itemFirst = itemList.get(0);
        // Only the first and last rows of the whole list are marked; these flags are set to true
        // here and never cleared.
        if (itemFirst != null && itemFirst.itemType == MilestoneAdapter.TYPE_MILESTONE) {
            ((MileStoneItem) itemFirst).isFirst = true;
        }
        BaseItem itemLast = itemList.get(itemList.size() - 1);
        if (itemLast != null && itemLast.itemType == MilestoneAdapter.TYPE_MILESTONE) {
            ((MileStoneItem) itemLast).isLast = true;
        }

        // Rows are grouped by diffDay, with born milestones kept apart by a "_born" suffix: a born
        // milestone at day 0 gets key "0_born" and a plain one "0".
        HashMap<String, List<MileStoneItem>> groupMap = new HashMap<>();
        for (int i = 0; i < itemList.size(); i++) {
            BaseItem item = itemList.get(i);
            if (item != null && item.itemType == MilestoneAdapter.TYPE_MILESTONE) {
                MileStoneItem mileStoneItem = (MileStoneItem) item;
                String key;
                if (mileStoneItem.bornMilestone) {
                    key = String.valueOf(mileStoneItem.diffDay) + "_born";
                } else {
                    key = String.valueOf(mileStoneItem.diffDay);
                }
                List<MileStoneItem> groupList = groupMap.get(key);
                if (groupList == null) {
                    groupList = new ArrayList<>();
                    groupMap.put(key, groupList);
                }
                groupList.add(mileStoneItem);
            }
        }

        // HashMap order is arbitrary, but each group list was filled in sorted order, so the flags
        // do not depend on the order of iteration.
        for (Map.Entry<String, List<MileStoneItem>> entry : groupMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            List<MileStoneItem> groupList = entry.getValue();
            if (groupList == null) {
                continue;
            }
            setGroupFlags(groupList);
        }
    }

    /**
     * For a group of 3, the first row is group-first, the third is group-last, and all three get a
     * count of 3; a single row is both first and last.
     */
    private void setGroupFlags(List<MileStoneItem> groupList) {
        for (int i = 0; i < groupList.size(); i++) {
            MileStoneItem item = groupList.get(i);
            if (item != null) {
                item.isGroupFirst = i == 0;
                item.isGroupLast = i == groupList.size() - 1;
                item.groupCount = groupList.size();
            }
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh issues the same detail request; the detail receiver ends the refresh
        // through setState(0).
        setState(2, false, false, true);
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        detailRequestId = mgr.requestEvaluationDetail(0, babyId, true, 0, true);
    }

    @Override
    public void onEnd() {
        if (doneView == null) {
            return;
        }
        // The overlay fades over 200 ms and is hidden when the animation ends, because an
        // AlphaAnimation does not change the view's own alpha and it would reappear otherwise.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BTViewUtils.setViewGone(doneView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        doneView.startAnimation(alphaAnimation);
    }

    @Override
    public boolean getMessageDone() {
        return messageDone;
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each scroll event logs rows that newly came into view and, unless an empty view is
        // showing, updates the title alpha.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        trackVisibleItems(view, firstVisibleItem, visibleItemCount);
        if (!isEmptyVisible()) {
            int alpha = computeTitleAlpha();
            applyTitleAlpha(alpha, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting firstScroll makes every row visible on return get logged again, using the
        // child count as the visible count.
        if (mListView != null) {
            firstScroll = true;
            trackVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only request code 188 with RESULT_OK reloads the detail; other results are ignored.
        if (requestCode == 188) {
            setState(2, true, false, true);
            ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
            detailRequestId = mgr.requestEvaluationDetail(0, babyId, true, 0, true);
        }
    }

    /**
     * State kept between scroll events to work out the direction and which row newly appeared.
     */
    private boolean firstScroll = true;
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTop = 0;
    private boolean scrollingDown = false;

    /**
     * The first call logs every visible row. Later calls judge direction: with the same first row,
     * a larger top than before means content moved toward the list start (scrollingDown), and so
     * does a smaller first row. Moving that way logs the new first row; moving the other way logs
     * the new last row. List positions minus the header count give mItems indices.
     */
    private void trackVisibleItems(AbsListView listView, int firstVisibleItem, int visibleItemCount) {
        if (firstScroll) {
            if (visibleItemCount <= 0) {
                return;
            }
            firstScroll = false;
            int headerCount = listHeaderCount();
            for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
                if (i < headerCount) {
                    unregisterPayInfoListener();
                } else {
                    logItemView(i - headerCount);
                }
            }
        } else {
            View v = listView.getChildAt(0);
            // With no child on screen the top is treated as 0.
            int top = (v == null) ? 0 : v.getTop();
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastTop) {
                    scrollingDown = true;
                } else if (top < lastTop) {
                    scrollingDown = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }
            int headerCount = listHeaderCount();
            if (scrollingDown) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        unregisterPayInfoListener();
                    } else {
                        logItemView(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // This is one past the last visible position, hence the extra -1. With one header,
                // first 5 and 4 visible it is 9, and item 7 is logged.
                int lastVisibleItemF = firstVisibleItem + visibleItemCount;
                if (lastVisibleItemF != lastLastVisible) {
                    logItemView(lastVisibleItemF - headerCount - 1);
                }
            }

            // While the header is on screen, the interpretation entries are checked for visibility
            // as well.
            if (firstVisibleItem < headerCount) {
                unregisterPayInfoListener();
                logVisibleInterpretations();
            }
            lastTop = top;
        }
        // Updated on every call, including the first, so the next call compares against this
        // state.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    private int listHeaderCount() {
        // Falls back to 0 when the list is not yet set up.
        return mListView != null
                ? mListView.getHeaderViewsCount() > 0 ? mListView.getHeaderViewsCount() : 0
                : 0;
    }

    /**
     * An entry counts as visible when its top in the window lies strictly between 0 and the screen
     * height. Its index is stored as a tag so it is logged once per visit, and the tag is cleared
     * when it leaves, so it is logged again when it returns.
     */
    private void logVisibleInterpretations() {
        if (interpretationLayout == null) {
            return;
        }
        int itemCount = interpretationLayout.getChildCount();
        if (itemCount == 0) {
            return;
        }
        for (int index = 0; index < itemCount; index++) {
            View child = interpretationLayout.getChildAt(index);
            if (child == null) {
                continue;
            }
            int[] location = new int[2];
            child.getLocationInWindow(location);
            if (location[1] <= 0 || location[1] >= ScreenUtils.getScreenHeight(this)) {
                if (child.getTag() != null) {
                    child.setTag(null);
                }
            } else {
                if (child.getTag() == null) {
                    child.setTag(index);
                    if (interpretations != null && !interpretations.isEmpty() && index < interpretations.size()) {
                        logTrack("View", interpretations.get(index).getLogTrackInfo(), buildTrackParams());
                    }
                }
            }
        }
    }

    private void logItemView(int i) {
        // Indices out of range, such as the footer, are ignored, and only milestone rows are
        // logged; the title row is skipped.
        if (mItems == null || i < 0 || i >= mItems.size()) {
            return;
        }
        BaseItem baseItem = mItems.get(i);
        if (baseItem == null) {
            return;
        }
        if (baseItem.itemType == MilestoneAdapter.TYPE_MILESTONE) {
            MileStoneItem item = (MileStoneItem) baseItem;
            logTrack("View", item.logTrackInfo, buildTrackParams());
        }
    }

    private void logTrack(String action, String logTrackInfo, HashMap<String, String> extInfo) {
        // Every event goes through the parenting analytics logger under this screen's page name.
        AliAnalytics.logParentingV3(getPageName(), action, logTrackInfo, extInfo);
    }

    private HashMap<String, String> buildTrackParams() {
        // A new map is built for each event, holding only the baby id.
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(babyId));
        return map;
    }

    /**
     * With the header visible, any first position above 0 gives full alpha; with it hidden the
     * threshold moves to 1. At position 0 the alpha stays 0 for the first 50dp scrolled, then
     * rises linearly to 255 at 100dp. At 3x density, distance is 300px and a top of -225 gives
     * (225-150)/150*255 = 127.
     */
    private int computeTitleAlpha() {
        if (mListView == null) {
            return 0;
        }
        int row = mListView.getFirstVisiblePosition();
        if (headView != null && headView.getVisibility() == View.VISIBLE) {
            if (row > 0) {
                return 255;
            }
        } else if (row > 1) {
            return 255;
        }
        View childView = mListView.getChildAt(0);
        if (childView == null) {
            return 0;
        }
        int alpha = 0;
        final int distance = ScreenUtils.dp2px(this, 100);
        if (distance <= 0) {
            return 0;
        }
        if (row == 0) {
            int top = childView.getTop();
            // distance / 2 uses integer division, so an odd pixel distance is rounded down.
            if (Math.abs(top) < distance / 2) {
                alpha = 0;
            } else {
                float dynamicDistance = (float) (Math.abs(top) - distance / 2);
                alpha = (int) ((dynamicDistance / (distance / 2)) * 255);
            }
        }
        // Beyond 100dp the ratio passes 1, so the result is capped at 255.
        if (alpha > 255) {
            alpha = 255;
        }
        return alpha;
    }

    private void layoutTitleBackground() {
        // Below Lollipop the background view is left as the layout defines it and the title bar is
        // not repositioned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (titleBgView == null || titleBar == null) {
            return;
        }
        titleBgView.setVisibility(View.VISIBLE);

        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        // The background covers the status bar plus the title bar so the fading color runs behind
        // both.
        int height = statusBarHeight + getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBgView.getLayoutParams();
        layoutParams.height = height;
        titleBgView.setLayoutParams(layoutParams);

        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
    }

    private void applyTitleAlpha(int alpha, boolean remote) {
        if (titleBgView != null) {
            // This is ImageView's int overload, so the value is on a 0 to 255 scale.
            titleBgView.setAlpha(alpha);
        }
        if (titleBar != null) {
            // Above 153, which is 60% of 255, the background is opaque enough for a dark title and
            // dark back arrow; at or below it, both are white.
            if (alpha > 153) {
                titleBar.setTitleColor(0xFF323232);
            } else {
                titleBar.setTitleColor(Color.WHITE);
            }
            titleBar.updateBTLineAlphaAndBg(alpha);
        }
        if (backButton != null) {
            if (alpha > 153) {
                backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebarv1_back_b_small, 0, 0, 0);
            } else {
                backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebarv1_back_w_small, 0, 0, 0);
            }
        }
    }

    private boolean isEmptyVisible() {
        // True when either the age prompt or the generic empty view is visible; it stops
        // scroll-driven alpha changes.
        return (emptyYoungView != null && emptyYoungView.getVisibility() == View.VISIBLE)
                || (mEmpty != null && mEmpty.getVisibility() == View.VISIBLE);
    }

    private void unregisterPayInfoListener() {

    }

    @Override
    public String getPageName() {
        // Used as the page name for every analytics event and for in-app link routing.
        return "Eva_Milestone_Detail";
    }

    /**
     * Reads the activity's mItems directly, so changing the list and calling notifyDataSetChanged
     * must happen together, as showMilestones does.
     */
    class MilestoneAdapter extends BaseAdapter {
        public static final int TYPE_TITLE = 0;
        public static final int TYPE_MILESTONE = 1;
        /**
         * getViewTypeCount must be larger than every value getItemViewType returns; item types are
         * 0 and 1, so 3 is enough.
         */
        public static final int TYPE = 3;

        @Override
        public int getViewTypeCount() {
            return TYPE;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return (mItems == null || position < 0 || position >= mItems.size() ? null
                    : mItems.get(position));
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                // The item type is used directly as the view type, and a missing item maps to type
                // 0.
                return item.itemType;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // ListView only passes a recycled view of the same type, so a title view always
            // already carries its holder and a milestone view is already a MileStoneItemView.
            if (convertView == null) {
                if (item.itemType == TYPE_TITLE) {
                    view = LayoutInflater.from(ParentAssistEvaDetailActivity.this).inflate(R.layout.milestone_title, parent, false);
                    CommonHolder titleHolder = new CommonHolder();
                    titleHolder.titleTv = view.findViewById(R.id.title_tv);
                    view.setTag(titleHolder);
                } else if (item.itemType == TYPE_MILESTONE) {
                    view = LayoutInflater.from(ParentAssistEvaDetailActivity.this).inflate(R.layout.milestone_item_view, parent, false);
                }
            }
            if (item.itemType == TYPE_TITLE) {
                CommonHolder holder = (CommonHolder) view.getTag();
                if (holder == null || holder.titleTv == null) {
                    return view;
                }
                // An empty milestone title from the server falls back to the default string
                // resource.
                if (!TextUtils.isEmpty(milestoneTitle)) {
                    holder.titleTv.setText(milestoneTitle);
                } else {
                    holder.titleTv.setText(R.string.str_milestone_title);
                }
            } else if (item.itemType == TYPE_MILESTONE) {
                MileStoneItem mileStoneItem = (MileStoneItem) item;
                MileStoneItemView milestoneView = (MileStoneItemView) view;
                // The milestone row is drawn entirely by its view from the item, including the
                // first, last and group flags set while sorting.
                milestoneView.setInfo(mileStoneItem);
            }
            return view;
        }
    }
}
