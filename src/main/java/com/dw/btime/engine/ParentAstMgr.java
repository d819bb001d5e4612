/*
 * Manages parenting-assistant, pregnancy, task and course data for the client. Each request method
 * builds a parameter map and sends it through mRPCClient with a listener that has two callbacks.
 * onResponse mostly writes results into DAO tables. afterResponse updates in-memory caches and
 * puts flags into the reply Bundle. Getters read the in-memory caches first and fall back to the
 * DAOs or SharedPreferences, and decoders turn JSON strings in MCellItem lists into typed objects.
 * deleteAll clears tables, caches and preference keys together, and the OnBBJumpSeekListener
 * methods map player positions around skipped segments of course chapters.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dw.btime.MyApplication;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.association.api.UserAssociationRoomRes;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.BabyDataRes;
import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.base.BaseObject;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.parentassist.api.ParentV1AssistListRes;
import com.bravero.webser.parentassist.api.ParentV1TaskCompletedListRes;
import com.bravero.webser.parentassist.api.AssistantMilestoneListRes;
import com.bravero.webser.parenting.api.ParentingTaskListRes;
import com.bravero.webser.parenting.api.ParentingTaskDoneRes;
import com.bravero.webser.parenting.api.ParentingTaskRes;
import com.bravero.webser.commons.api.cell.MCellItem;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostItem;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.QuestionItem;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.dto.library.LibFM;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.LibRecipeNutrientPlan;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.parentassist.AssistantEvaluationAnswer;
import com.dw.btime.dto.parentassist.AssistantEvaluationBabyData;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizDetailRes;
import com.bravero.webser.parentassist.api.AssistantMilestone;
import com.dw.btime.dto.parentassist.AssistantMilestoneDetail;
import com.dw.btime.dto.parentassist.AssistantMilestoneDetailRes;
import com.dw.btime.dto.parentassist.AssistantTask;
import com.dw.btime.dto.parentassist.AssistantTaskCompletedListRes;
import com.dw.btime.dto.parentassist.AssistantTaskItem;
import com.dw.btime.dto.parentassist.AssistantTaskRes;
import com.dw.btime.dto.parentassist.ParentBabyData;
import com.dw.btime.dto.parentassist.ParentTask;
import com.dw.btime.dto.parentassist.ParentTip;
import com.dw.btime.dto.parenting.CourseDurationBean;
import com.dw.btime.dto.parenting.ParentingBabyData;
import com.dw.btime.dto.parenting.ParentingBabyPregnantInfo;
import com.dw.btime.dto.parenting.ParentingBabyPregnantInfoRes;
import com.dw.btime.dto.parenting.ParentingCard;
import com.dw.btime.dto.parenting.ParentingCourse;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.dto.parenting.ParentingCourseChapterDetailRes;
import com.dw.btime.dto.parenting.ParentingCourseChapterRes;
import com.dw.btime.dto.parenting.ParentingCourseDetail;
import com.dw.btime.dto.parenting.ParentingCourseDetailModule;
import com.dw.btime.dto.parenting.ParentingCourseDetailRes;
import com.dw.btime.dto.parenting.ParentingCourseListRes;
import com.dw.btime.dto.parenting.ParentingDailyNewsCard;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.dw.btime.dto.parenting.ParentingEvaluationCard;
import com.dw.btime.dto.parenting.ParentingHomePageRes;
import com.dw.btime.dto.parenting.ParentingHomepageBabyListRes;
import com.dw.btime.dto.parenting.ParentingIdeaCard;
import com.dw.btime.dto.parenting.ParentingPregFMCard;
import com.dw.btime.dto.parenting.ParentingPregHomePageRes;
import com.dw.btime.dto.parenting.ParentingPregPostCard;
import com.dw.btime.dto.parenting.ParentingPregTipCard;
import com.dw.btime.dto.parenting.ParentingShowBaby;
import com.dw.btime.dto.parenting.ParentingTab;
import com.dw.btime.dto.parenting.ParentingTabListRes;
import com.dw.btime.dto.parenting.ParentingTask;
import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.dto.parenting.ParentingToolListRes;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProCard;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProDoneRes;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProItem;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProItemListRes;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProRes;
import com.bravero.webser.pregnant.api.FetusInfo;
import com.bravero.webser.pregnant.api.PregnantRemindItem;
import com.dw.btime.engine.MsgHandlingCenter.MsgHandlingCenter;
import com.dw.btime.engine.dao.AssistantTaskDao;
import com.dw.btime.engine.dao.BabyDao;
import com.dw.btime.engine.dao.ChapterProgress;
import com.dw.btime.engine.dao.ChapterProgressDao;
import com.dw.btime.engine.dao.CourseDetailDao;
import com.dw.btime.engine.dao.CourseLastChapter;
import com.dw.btime.engine.dao.CourseLastChapterDao;
import com.dw.btime.engine.dao.ParentAstCellItemDao;
import com.dw.btime.engine.dao.ParentAstTaskInfoDao;
import com.dw.btime.engine.dao.ParentAstTipDao;
import com.dw.btime.engine.dao.ParentBabyDataDao;
import com.dw.btime.engine.dao.ParentTaskDao;
import com.dw.btime.engine.dao.ParentTaskInfo;
import com.dw.btime.engine.dao.ParentingBabyDao;
import com.dw.btime.engine.dao.ParentingCardDao;
import com.dw.btime.engine.dao.ParentingCourseDao;
import com.dw.btime.engine.dao.ParentingDailyNewsDao;
import com.dw.btime.engine.dao.ParentingTaskProDao;
import com.dw.btime.engine.dao.ParentingToolDao;
import com.dw.btime.engine.dao.PgntToolDao;
import com.dw.btime.engine.dao.TreasuryAudioDao;
import com.dw.btime.engine.dao.ext.IMRoomDao;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.musicplayer.bbmusic.OnBBJumpSeekListener;
import com.dw.btime.parenting.ParentFragment;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Every request goes through mRPCClient, which this class does not declare and so takes from
 * BaseMgr. Most state is held in fields that start as null and are created lazily by the first
 * getter or reply that needs them. Callers therefore get null from a getter until data exists,
 * rather than an empty collection. The OnBBJumpSeekListener methods read the chapter play list
 * cached by this class, so they only shift positions once setChapterPlayList or
 * requestChapterDetail has filled it for the playing course.
 */
public class ParentAstMgr extends BaseMgr implements OnBBJumpSeekListener {
    /**
     * Holds daily news items per puId. getDailyNewsItemList fills it from ParentingDailyNewsDao on
     * a miss, and a refreshing requestParentingDailyNewsList reply replaces the entry with the
     * list from the server.
     */
    private Map<Long, List<ParentingDailyNewsItem>> dailyNewsItemMap = null;
    /**
     * Assigned in init, so every preference accessor below needs init to have run first. deleteAll
     * checks it for null before removing keys, while the other accessors use it directly.
     */
    private SharedPreferences preferences;
    /**
     * Cached parenting babies. It is loaded lazily from ParentingBabyDao, and a refreshing
     * requestParentTaskProList reply replaces it with the reply's baby list.
     */
    private List<ParentingBabyData> parentingBabyList;
    public static final int MAX_REQUEST_COUNT = 10;
    /**
     * Page size sent as "count" by requestCompleteTaskList and requestParentTaskProList, so each
     * page asks for 20 entries.
     */
    public static final int REQUEST_COUNT = 20;
    public static final int MAX_REQUEST_MILESTONE = 20;
    public static final int MAX_DAILY_NEWS_COUNT = 20;
    /**
     * Cached assistant baby list. getParentBabyList loads it lazily from ParentBabyDataDao, and a
     * refreshing complete-task reply replaces it. updateBabyCompletedCount edits the counts in
     * place.
     */
    private List<ParentBabyData> parentBabyList;
    /**
     * Holds whatever quiz reply a caller stores through setTmpRes, so that another caller can read
     * it back with getTmpRes. No method in this class fills or clears it.
     */
    private AssistantEvaluationQuizDetailRes tmpRes;
    /**
     * Course lists keyed by TYPE_COURSE_QUALITY or TYPE_COURSE_MY. Each key mirrors the
     * ParentingCourseDao rows stored under the same type value.
     */
    private SparseArray<List<ParentingCourse>> courseListCache;
    /**
     * Course details keyed by createCourseKey(courseId, secret). The same course requested with
     * two different secrets therefore occupies two entries.
     */
    private HashMap<String, ParentingCourseDetail> courseDetailMap;
    /**
     * Chapter play lists keyed by course id. The seek-mapping methods look up the playing chapter
     * in this map through BBMusicHelper's current set id.
     */
    private HashMap<Long, List<ParentingCourseChapter>> chapterPlayListMap;
    private HashMap<Long, Boolean> hasBoughtMap;
    /**
     * Course details keyed by course id alone, without the secret. getMusicCourseDetail and
     * refreshMusicCourse read it on the player path.
     */
    private LongSparseArray<ParentingCourseDetail> musicCourseDetailMap;

    /**
     * The map goes from baby id to the skip time. It is persisted as JSON under
     * EVALUATION_SKIP_TIME and read back lazily by getEvaluationSkip.
     */
    private HashMap<Long, Long> evaluationSkipMap; // 测试结束skip按钮，每天提示一次
    /**
     * The list is persisted as JSON under EVALUATION_BABY_LIST. Each quiz reply that carries baby
     * data replaces it through saveEvaluationBabyList.
     */
    private List<BabyData> evaluationBabyList; // 记忆上一次提交测试的宝宝列表。

    /**
     * Two hours in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000.
     */
    public static final long TWO_HOUR = 1000 * 60 * 60 * 2;

    private List<ParentingTool> parentingTools;
    private List<ParentingTool> pgntTools;
    private List<ParentingCard> cardList;
    /**
     * Audio list stored by setPlayList for later readers, next to the puId kept in playPuid.
     */
    private List<LibAudio> playList;
    private long playPuid;
    /**
     * Bundle key for the course id in the pay-success message built by sendPaySuccessMessage.
     */
    public static final String KEY_COURSE_ID = "key_course_id";
    /**
     * Message key under which sendPaySuccessMessage posts to the message looper.
     */
    public static final String KEY_ON_COURSE_PAY_SUCCESS = "key_course_pay_success";
    public static final String KEY_DIALOG_SHOW = "key_dialog_show";


    /**
     * Type values used both as keys in courseListCache and as the type column passed to
     * ParentingCourseDao.
     */
    public static final int TYPE_COURSE_QUALITY = 1;
    public static final int TYPE_COURSE_MY = 2;

    public static final int MAX_COURSE_COUNT = 20;

    /**
     * In-memory copies of the two home page replies. The getters fall back to the JSON stored in
     * preferences when these are null, and deleteAll sets both to null.
     */
    private ParentingHomePageRes parentingHomeRes;
    private ParentingPregHomePageRes pgntHomeRes;
    /**
     * Set by checkBabyChanged and cleared only by resetBabyChanged, so once set it stays true
     * across later home page refreshes.
     */
    private boolean babyChanged;

    private TreasuryAudioItem treasuryAudioItem = null;

    /**
     * Persisted, so the choice survives restarts. isNeedShowAddBabyDlg reads true until this has
     * stored false.
     */
    public void setNeedShowAddBaby(boolean needShowAddBaby) {
        preferences.edit().putBoolean("need_show_add_baby", needShowAddBaby).apply();
    }

    /**
     * Held in memory only, so it starts as false in each new process.
     */
    private boolean needShowImport;

    public void setNeedShowImport(boolean needShowImport) {
        this.needShowImport = needShowImport;
    }

    public boolean isNeedShowImprt() {
        return needShowImport;
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean isNeedShowAddBabyDlg() {
        return preferences.getBoolean("need_show_add_baby", true);
    }

    public void setNeedShowPgntChanged(boolean needShow) {
        preferences.edit().putBoolean("need_show_pgnt_changed", needShow).apply();
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean isNeedShowPgntChanged() {
        return preferences.getBoolean("need_show_pgnt_changed", true);
    }

    public void setTreasuryAudioItem(TreasuryAudioItem audioItem) {
        this.treasuryAudioItem = audioItem;
    }

    public TreasuryAudioItem getTreasuryAudioItem() {
        return this.treasuryAudioItem;
    }

    /**
     * Protected so that instances are created from within the engine package. The name string is
     * handed to BaseMgr.
     */
    protected ParentAstMgr() {
        super("RPC-ParentAssistMgr");
    }

    /**
     * Opens the "ParentAstMgr" preference file. None of the preference accessors can run before
     * this has been called.
     */
    @Override
    void init(Context context) {
        super.init(context);
        preferences = context.getSharedPreferences("ParentAstMgr", Context.MODE_PRIVATE);
    }

    public void setLastParentAstBabyId(long bid) {
        preferences.edit().putLong("LAST_PARENT_AST_BID", bid).apply();
    }

    /**
     * Returns 0 when no baby id has been stored or after removeLastParentAstBabyId has run.
     */
    public long getLastParentAstBabyId() {
        return preferences.getLong("LAST_PARENT_AST_BID", 0);
    }

    public void removeLastParentAstBabyId() {
        preferences.edit().remove("LAST_PARENT_AST_BID").apply();
    }

    /**
     * Decodes each non-empty JSON entry of the cell as a QuestionItem and collects the question
     * inside it. The list is created as soon as one item decodes, even if that item's question is
     * null. Two entries that decode with null questions therefore give an empty list, whereas no
     * decodable entries give null.
     */
    public List<Question> getIdeas(MCellItem cellItem) {
        List<Question> ideas = null;
        if (cellItem != null) {
            Gson gson = GsonUtil.createGson();
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null) {
                QuestionItem questionItem = null;
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String json = itemData.getData();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                // A decode failure nulls the item, so a bad entry is skipped and
                                // the loop continues with the next one.
                                questionItem = gson.fromJson(json, QuestionItem.class);
                            } catch (Exception e) {
                                questionItem = null;
                            }
                            if (questionItem != null) {
                                if (ideas == null) {
                                    ideas = new ArrayList<>();
                                }
                                if (questionItem.getQuestion() != null) {
                                    ideas.add(questionItem.getQuestion());
                                }
                            }
                        }
                    }
                }
            }
        }
        return ideas;
    }

    /**
     * Decodes each non-empty JSON entry as a PostItem and keeps the whole item. It returns null
     * when the cell is null or nothing decodes, and never returns an empty list.
     */
    public List<PostItem> getPosts(MCellItem cellItem) {
        List<PostItem> posts = null;
        if (cellItem != null) {
            Gson gson = GsonUtil.createGson();
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null) {
                PostItem postItem = null;
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String json = itemData.getData();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                postItem = gson.fromJson(json, PostItem.class);
                            } catch (Exception e) {
                                postItem = null;
                            }
                            if (postItem != null) {
                                if (posts == null) {
                                    posts = new ArrayList<>();
                                }
                                posts.add(postItem);
                            }
                        }
                    }
                }
            }
        }
        return posts;
    }

    /**
     * Decodes each entry as an AdBanner. The empty catch drops entries that fail to parse without
     * logging anything, and the result is null rather than empty when no entry parses.
     */
    public List<AdBanner> getAstAds(MCellItem cellItem) {
        Gson gson = GsonUtil.createGson();
        List<AdBanner> astAds = null;
        if (cellItem != null) {
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String json = itemData.getData();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                AdBanner adBanner = gson.fromJson(json, AdBanner.class);
                                if (adBanner != null) {
                                    if (astAds == null) {
                                        astAds = new ArrayList<>();
                                    }
                                    astAds.add(adBanner);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return astAds;
    }

    /**
     * Scans the baby's stored cells and decodes the first one whose type is 30011, treating a null
     * type as 0. Later cells of the same type are ignored, and null comes back when no cell
     * matches.
     */
    public List<AdBanner> getAstAds(long cellId) {
        List<MCellItem> cellItems = getMCellItems(cellId);
        if (cellItems != null) {
            int type = 0;
            for (int i = 0; i < cellItems.size(); i++) {
                MCellItem cellItem = cellItems.get(i);
                if (cellItem != null) {
                    type = cellItem.getType() == null ? 0 : cellItem.getType();
                    // 广告
                    if (type == 30011) {
                        return getAstAds(cellItem);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Decodes each entry as a MallItemRecommend. Bad entries are dropped without logging, and the
     * result is null if none decode.
     */
    public List<MallItemRecommend> getAstMaimais(MCellItem cellItem) {
        Gson gson = GsonUtil.createGson();
        List<MallItemRecommend> maimais = null;
        if (cellItem != null) {
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String json = itemData.getData();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                MallItemRecommend maimai = gson.fromJson(json, MallItemRecommend.class);
                                if (maimai != null) {
                                    if (maimais == null) {
                                        maimais = new ArrayList<>();
                                    }
                                    maimais.add(maimai);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return maimais;
    }

    /**
     * Decodes the first stored cell of type 30009 for this key, treating a null type as 0. It
     * returns null when there are no cells or no cell matches.
     */
    public List<MallItemRecommend> getAstMaimais(long cellId) {
        List<MCellItem> cellItems = getMCellItems(cellId);
        if (cellItems != null) {
            int type = 0;
            for (int i = 0; i < cellItems.size(); i++) {
                MCellItem cellItem = cellItems.get(i);
                if (cellItem != null) {
                    type = cellItem.getType() == null ? 0 : cellItem.getType();
                    if (type == 30009) {
                        return getAstMaimais(cellItem);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Decodes each entry of the cell as a ParentTask. Failed entries are skipped, and null comes
     * back when none decode.
     */
    public List<ParentTask> getAstTasks(MCellItem cellItem) {
        Gson gson = GsonUtil.createGson();
        List<ParentTask> tasks = null;
        if (cellItem != null) {
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String json = itemData.getData();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                ParentTask task = gson.fromJson(json, ParentTask.class);
                                if (task != null) {
                                    if (tasks == null) {
                                        tasks = new ArrayList<>();
                                    }
                                    tasks.add(task);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return tasks;
    }

    /**
     * Picks the first cell whose type is exactly 30001. A null type fails the explicit null check
     * here rather than being treated as 0.
     */
    public List<ParentTask> getAstTasks(long cellId) {
        List<MCellItem> cellItems = getMCellItems(cellId);
        if (cellItems != null) {
            for (int i = 0; i < cellItems.size(); i++) {
                MCellItem cellItem = cellItems.get(i);
                if (cellItem != null
                        && cellItem.getType() != null
                        && cellItem.getType() == 30001) {
                    return getAstTasks(cellItem);
                }
            }
        }
        return null;
    }

    /**
     * Decodes each entry as a LibArticle. Failed entries are skipped, and the result is null when
     * nothing decodes.
     */
    public List<LibArticle> getArticles(MCellItem cellItem) {
        Gson gson = GsonUtil.createGson();
        List<LibArticle> articles = null;
        if (cellItem != null) {
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String json = itemData.getData();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                LibArticle article = gson.fromJson(json, LibArticle.class);
                                if (article != null) {
                                    if (articles == null) {
                                        articles = new ArrayList<>();
                                    }
                                    articles.add(article);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return articles;
    }

    /**
     * Decodes the first cell of type 30002 into articles, and returns null when no cell has that
     * type.
     */
    public List<LibArticle> getArticles(long cellId) {
        List<MCellItem> cellItems = getMCellItems(cellId);
        if (cellItems != null) {
            for (int i = 0; i < cellItems.size(); i++) {
                MCellItem cellItem = cellItems.get(i);
                if (cellItem != null
                        && cellItem.getType() != null
                        && cellItem.getType() == 30002) {
                    return getArticles(cellItem);
                }
            }
        }
        return null;
    }

    /**
     * Decodes each entry as a LibRecipe, using the same skip-and-null rules as the other cell
     * decoders.
     */
    public List<LibRecipe> getRecipes(MCellItem cellItem) {
        Gson gson = GsonUtil.createGson();
        List<LibRecipe> recipes = null;
        if (cellItem != null) {
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String json = itemData.getData();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                LibRecipe recipe = gson.fromJson(json, LibRecipe.class);
                                if (recipe != null) {
                                    if (recipes == null) {
                                        recipes = new ArrayList<>();
                                    }
                                    recipes.add(recipe);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return recipes;
    }

    /**
     * Decodes the first cell of type 30004 into recipes, and returns null when no cell has that
     * type.
     */
    public List<LibRecipe> getRecipes(long cellId) {
        List<MCellItem> cellItems = getMCellItems(cellId);
        if (cellItems != null) {
            for (int i = 0; i < cellItems.size(); i++) {
                MCellItem cellItem = cellItems.get(i);
                if (cellItem != null
                        && cellItem.getType() != null
                        && cellItem.getType() == 30004) {
                    return getRecipes(cellItem);
                }
            }
        }
        return null;
    }

    /**
     * Decodes each entry as a LibAudio, using the same skip-and-null rules as the other cell
     * decoders.
     */
    public List<LibAudio> getAudios(MCellItem cellItem) {
        Gson gson = GsonUtil.createGson();
        List<LibAudio> audios = null;
        if (cellItem != null) {
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String json = itemData.getData();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                LibAudio audio = gson.fromJson(json, LibAudio.class);
                                if (audio != null) {
                                    if (audios == null) {
                                        audios = new ArrayList<>();
                                    }
                                    audios.add(audio);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return audios;
    }

    /**
     * Decodes the first cell of type 30003 into audios, and returns null when no cell has that
     * type.
     */
    public List<LibAudio> getAudios(long cellId) {
        List<MCellItem> cellItems = getMCellItems(cellId);
        if (cellItems != null) {
            for (int i = 0; i < cellItems.size(); i++) {
                MCellItem cellItem = cellItems.get(i);
                if (cellItem != null
                        && cellItem.getType() != null
                        && cellItem.getType() == 30003) {
                    return getAudios(cellItem);
                }
            }
        }
        return null;
    }

    /**
     * The fkId is the key under which refreshParentItems stored the cells, which is the baby id.
     * Every getX(long) decoder above reads through this method.
     */
    public List<MCellItem> getMCellItems(long fkId) {
        return ParentAstCellItemDao.Instance().queryCellItems(fkId);
    }

    /**
     * Reads the unfinished-task count stored for the baby. It returns 0 when no row exists or the
     * stored count is negative. For example, a stored -1 gives 0 and a stored 3 gives 3.
     */
    public int getUncompleteTaskCountByBid(long bid) {
        ParentTaskInfo info = ParentAstTaskInfoDao.Instance().queryTaskInfo(bid);
        if (info != null && info.getCount() >= 0) {
            return info.getCount();
        }
        return 0;
    }

    /**
     * Returns the tip that refreshParentItems last stored for this baby.
     */
    public ParentTip getTip(long bid) {
        return ParentAstTipDao.Instance().queryTip(bid);
    }

    /**
     * Resets the manager to an empty state. It deletes every listed DAO table, clears and nulls
     * the in-memory lists and maps so the next getter reloads from the now-empty tables, and
     * removes the stored home, tab, refresh-time, evaluation and selection keys. It also zeroes
     * lastRequestTabInfoTime and sets canRequestTabInfo to true, so a tab request is allowed again
     * straight away.
     */
    public void deleteAll() {
        ParentAstCellItemDao.Instance().deleteAll();
        ParentAstTipDao.Instance().deleteAll();
        ParentAstTaskInfoDao.Instance().deleteAll();
        ParentBabyDataDao.Instance().deleteAll();
        AssistantTaskDao.Instance().deleteAll();
        ParentingCardDao.Instance().deleteAll();
        ParentingToolDao.Instance().deleteAll();
        PgntToolDao.Instance().deleteAll();
        ParentingBabyDao.Instance().deleteAll();
        ParentTaskDao.Instance().deleteAll();
        ParentingTaskProDao.Instance().deleteAll();
        CourseDetailDao.Instance().deleteAll();
        ParentingCourseDao.Instance().deleteAll();
        if (parentBabyList != null) {
            parentBabyList.clear();
            parentBabyList = null;
        }
        if (parentingBabyList != null) {
            parentingBabyList.clear();
            parentingBabyList = null;
        }
        if (parentingTools != null) {
            parentingTools.clear();
            parentingTools = null;
        }
        if (pgntTools != null) {
            pgntTools.clear();
            pgntTools = null;
        }
        if (taskListMap != null) {
            taskListMap.clear();
            taskListMap = null;
        }
        if (todayTaskListMap != null) {
            todayTaskListMap.clear();
            todayTaskListMap = null;
        }
        if (historyTaskListMap != null) {
            historyTaskListMap.clear();
            historyTaskListMap = null;
        }
        if (todayTaskProListMap != null) {
            todayTaskProListMap.clear();
            todayTaskProListMap = null;
        }
        if (historyTaskProListMap != null) {
            historyTaskProListMap.clear();
            historyTaskProListMap = null;
        }
        if (evaluationSkipMap != null) {
            evaluationSkipMap.clear();
            evaluationSkipMap = null;
        }
        if (evaluationBabyList != null) {
            evaluationBabyList.clear();
            evaluationBabyList = null;
        }
        if (musicCourseDetailMap != null) {
            musicCourseDetailMap.clear();
            musicCourseDetailMap = null;
        }
        // Each key is removed with its own editor and apply call. preferences is null-checked here
        // because deleteAll may run before init has assigned it.
        if (preferences != null) {
            preferences.edit().remove("key_parenting_pgnt_res").apply();
            preferences.edit().remove(KEY_PARENTING_HOME_RES).apply();
            preferences.edit().remove(PARENTING_REFRESH_TIME).apply();
            preferences.edit().remove(PGNT_REFRESH_TIME).apply();
            preferences.edit().remove(EVALUATION_SKIP_TIME).apply();
            preferences.edit().remove(EVALUATION_BABY_LIST).apply();
            preferences.edit().remove(KEY_LAST_PARENTING_SELECTED).apply();
            preferences.edit().remove(KEY_COURSE_LAST_PLAY_CHAPTER).apply();
            preferences.edit().remove(KEY_PARENTING_PGNT_HOME_RES).apply();
            preferences.edit().remove(KEY_PARENTING_TAB_INFO_RES).apply();
        }
        if (cardList != null) {
            cardList.clear();
            cardList = null;
        }
        parentingHomeRes = null;
        pgntHomeRes = null;
        parentingTabInfoRes = null;
        lastRequestTabInfoTime = 0;
        setCanRequestTabInfo(true);
        if (fetusInfoMap != null) {
            fetusInfoMap.clear();
            fetusInfoMap = null;
        }
        if (pgntHomePageResMap != null) {
            pgntHomePageResMap.clear();
            pgntHomePageResMap = null;
        }
        if (pgntNewsListMap != null) {
            pgntNewsListMap.clear();
            pgntNewsListMap = null;
        }
        if (babyChangesInfoMap != null) {
            babyChangesInfoMap.clear();
            babyChangesInfoMap = null;
        }
        if (courseListCache != null) {
            courseListCache.clear();
            courseListCache = null;
        }
        if (courseDetailMap != null) {
            courseDetailMap.clear();
            courseDetailMap = null;
        }
        if (chapterPlayListMap != null) {
            chapterPlayListMap.clear();
            chapterPlayListMap = null;
        }
        if (hasBoughtMap != null) {
            hasBoughtMap.clear();
            hasBoughtMap = null;
        }
    }

    /**
     * Loads from ParentBabyDataDao only while the cache is null. An empty list that was already
     * cached is returned as it is, without a reload.
     */
    public List<ParentBabyData> getParentBabyList() {
        if (parentBabyList == null) {
            parentBabyList = ParentBabyDataDao.Instance().queryList();
        }
        return parentBabyList;
    }

    /**
     * Removes the cached entries whose baby BID equals bid. It edits only the in-memory list, and
     * ParentingBabyDao rows stay.
     */
    public void removeParentingBaby(long bid) {
        if (parentingBabyList != null && !parentingBabyList.isEmpty()) {
            for (int i = 0; i < parentingBabyList.size(); i++) {
                ParentingBabyData parentingBabyData = parentingBabyList.get(i);
                if (parentingBabyData != null
                        && parentingBabyData.getBabyData() != null
                        && parentingBabyData.getBabyData().getBID() != null
                        && parentingBabyData.getBabyData().getBID() == bid) {
                    parentingBabyList.remove(i);
                }
            }
        }
    }

    /**
     * Unlike getParentingBabyList, this also reloads from ParentingBabyDao when the cached list is
     * empty. The match is on the BID inside each entry's BabyData, and the first match is
     * returned.
     */
    public ParentingBabyData getParentingBaby(long bid) {
        if (parentingBabyList == null || parentingBabyList.isEmpty()) {
            parentingBabyList = ParentingBabyDao.Instance().queryList();
        }
        if (parentingBabyList != null && !parentingBabyList.isEmpty()) {
            for (ParentingBabyData parentingBabyData : parentingBabyList) {
                if (parentingBabyData != null
                        && parentingBabyData.getBabyData() != null
                        && parentingBabyData.getBabyData().getBID() != null
                        && parentingBabyData.getBabyData().getBID() == bid) {
                    return parentingBabyData;
                }
            }
        }
        return null;
    }

    /**
     * Loads from ParentingBabyDao only while the cache is null. The returned list is the cache
     * itself, so changes made by the caller show up in later reads.
     */
    public List<ParentingBabyData> getParentingBabyList() {
        if (parentingBabyList == null) {
            parentingBabyList = ParentingBabyDao.Instance().queryList();
        }
        return parentingBabyList;
    }

    /**
     * Forces a reload from ParentBabyDataDao, replacing the cached list even if it is not null.
     */
    public void refreshParentBabyListCache() {
        parentBabyList = ParentBabyDataDao.Instance().queryList();
    }

    /**
     * Per-baby assistant task lists. Each list holds recent and completed tasks together, and
     * filterTasksByStatus splits them by the status of their first item.
     */
    private LongSparseArray<List<AssistantTask>> taskListMap;

    /**
     * Cache first, then AssistantTaskDao. A null DAO result is not cached, so the next call
     * queries the DAO again.
     */
    public List<AssistantTask> getTaskList(long bid) {
        if (taskListMap != null && taskListMap.get(bid) != null) {
            return taskListMap.get(bid);
        }
        List<AssistantTask> taskList = AssistantTaskDao.Instance().queryList(bid);
        if (taskList != null) {
            if (taskListMap == null) {
                taskListMap = new LongSparseArray<List<AssistantTask>>();
            }
            taskListMap.put(bid, taskList);
        }
        return taskList;
    }

    /**
     * Drops the baby's today and history parenting task lists so that the next getter reads them
     * from ParentTaskDao. Entries that are empty lists are left in place, which is harmless
     * because the getters treat an empty entry as a miss. taskListMap is not touched.
     */
    public void removeTaskListCache(long bid) {
        if (todayTaskListMap != null
                && todayTaskListMap.get(bid) != null
                && !todayTaskListMap.get(bid).isEmpty()) {
            todayTaskListMap.remove(bid);
        }
        if (historyTaskListMap != null
                && historyTaskListMap.get(bid) != null
                && !historyTaskListMap.get(bid).isEmpty()) {
            historyTaskListMap.remove(bid);
        }
    }

    /**
     * The second DAO argument picks the section: 0 is the today list and 1 is the history list,
     * matching the values requestParentTaskList stores under. An empty cached list counts as a
     * miss and triggers a DAO reload, and a non-null DAO result replaces the entry.
     */
    public List<ParentingTask> getTodayTaskList(long bid) {
        if (todayTaskListMap != null
                && todayTaskListMap.get(bid) != null
                && !todayTaskListMap.get(bid).isEmpty()) {
            return todayTaskListMap.get(bid);
        }
        List<ParentingTask> taskList = ParentTaskDao.Instance().queryList(bid, 0);
        if (taskList != null) {
            if (todayTaskListMap == null) {
                todayTaskListMap = new LongSparseArray<>();
            }
            todayTaskListMap.put(bid, taskList);
        }
        return taskList;
    }

    /**
     * Same as getTodayTaskList but for section 1, the history tasks.
     */
    public List<ParentingTask> getHistoryTaskList(long bid) {
        if (historyTaskListMap != null
                && historyTaskListMap.get(bid) != null
                && !historyTaskListMap.get(bid).isEmpty()) {
            return historyTaskListMap.get(bid);
        }
        List<ParentingTask> taskList = ParentTaskDao.Instance().queryList(bid, 1);
        if (taskList != null) {
            if (historyTaskListMap == null) {
                historyTaskListMap = new LongSparseArray<>();
            }
            historyTaskListMap.put(bid, taskList);
        }
        return taskList;
    }

    /**
     * Task-pro version of the today lookup. ParentingTaskProDao section 0 holds today's items, as
     * written by requestParentTaskProList.
     */
    public List<ParentingTaskProItem> getTodayTaskProList(long bid) {
        if (todayTaskProListMap != null
                && todayTaskProListMap.get(bid) != null
                && !todayTaskProListMap.get(bid).isEmpty()) {
            return todayTaskProListMap.get(bid);
        }
        List<ParentingTaskProItem> taskList = ParentingTaskProDao.Instance().queryList(bid, 0);
        if (taskList != null) {
            if (todayTaskProListMap == null) {
                todayTaskProListMap = new LongSparseArray<>();
            }
            todayTaskProListMap.put(bid, taskList);
        }
        return taskList;
    }

    /**
     * Task-pro history lookup from section 1, using the same empty-as-miss rule.
     */
    public List<ParentingTaskProItem> getHistoryTaskProList(long bid) {
        if (historyTaskProListMap != null
                && historyTaskProListMap.get(bid) != null
                && !historyTaskProListMap.get(bid).isEmpty()) {
            return historyTaskProListMap.get(bid);
        }
        List<ParentingTaskProItem> taskList = ParentingTaskProDao.Instance().queryList(bid, 1);
        if (taskList != null) {
            if (historyTaskProListMap == null) {
                historyTaskProListMap = new LongSparseArray<>();
            }
            historyTaskProListMap.put(bid, taskList);
        }
        return taskList;
    }

    /**
     * Evicts only the assistant task cache entry. The next getTaskList call reads the baby's tasks
     * back from AssistantTaskDao.
     */
    public void removeTask(long bid) {
        if (taskListMap != null) {
            taskListMap.remove(bid);
        }
    }

    /**
     * A negative status searches every cached task of the baby. Any other status first keeps only
     * tasks whose first item has that status. For example, status 1 finds task 7 only if task 7's
     * first item has status 1, even if a later item matches.
     */
    public AssistantTask findTask(long bid, long taskId, int status) {
        List<AssistantTask> taskList = getTaskList(bid);
        if (status < 0) {
            return findTaskInList(taskList, taskId);
        } else {
            return findTaskInList(filterTasksByStatus(taskList, status), taskId);
        }
    }

    /**
     * Linear search by task id that returns the first match. A null list or no match gives null.
     */
    private AssistantTask findTaskInList(List<AssistantTask> taskList, long taskId) {
        if (taskList != null) {
            for (AssistantTask task : taskList) {
                if (task != null && task.getTaskId() != null && task.getTaskId() == taskId) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Fetches completed and recent assistant tasks. bid, startIndex, startId and listId are only
     * sent when positive, so the first page omits them and "count" is always REQUEST_COUNT. When
     * refresh is true, the reply replaces the stored baby list and that baby's tasks both in the
     * database and in the cache. When refresh is false, only the cached list grows, by appending
     * the completed page.
     */
    public int requestCompleteTaskList(final long bid, int count, long sectionId, long taskId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        if (bid > 0) {
            params.put("bid", bid);
        }
        if (count > 0) {
            params.put("startIndex", count);
        }
        if (sectionId > 0) {
            params.put("startId", sectionId);
        }
        if (taskId > 0) {
            params.put("listId", taskId);
        }
        params.put("count", REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                // Database work is done only for a refresh. A later page leaves the tables as they
                // are and only extends the cache in afterResponse.
                if (code == 0 && refresh) {
                    AssistantTaskCompletedListRes res = (AssistantTaskCompletedListRes) data;
                    if (res != null) {
                        List<ParentBabyData> babyDataList = res.getParentBabyDataList();
                        // The whole ParentBabyDataDao table is cleared before the new list is
                        // inserted, so babies that are missing from the reply disappear from
                        // storage.
                        ParentBabyDataDao.Instance().deleteAll();
                        if (babyDataList != null) {
                            ParentBabyDataDao.Instance().insertList(babyDataList);
                        }
                        // 未指定宝宝时取返回的第一个宝宝
                        long babyId = bid;
                        // For example, if bid is 0 and the first returned baby has BID 55, the
                        // tasks are stored under 55. If that baby's data or BID is null, babyId
                        // stays 0.
                        if (babyId == 0
                                && babyDataList != null
                                && !babyDataList.isEmpty()) {
                            ParentBabyData parentBabyData = babyDataList.get(0);
                            if (parentBabyData != null && parentBabyData.getBabyData() != null) {
                                BabyData babyData = parentBabyData.getBabyData();
                                if (babyData.getBID() != null) {
                                    babyId = babyData.getBID();
                                }
                            }
                        }
                        List<AssistantTask> completeTasks = res.getCompletedList();
                        List<AssistantTask> recentTasks = res.getRecentList();
                        // The baby's old rows are removed before both lists are inserted under the
                        // same id. As a result the table holds exactly this reply's completed
                        // tasks followed by its recent tasks.
                        AssistantTaskDao.Instance().delete(babyId);
                        if (completeTasks != null) {
                            AssistantTaskDao.Instance().insertList(completeTasks, babyId);
                        }
                        if (recentTasks != null) {
                            AssistantTaskDao.Instance().insertList(recentTasks, babyId);
                        }
                    }

                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    AssistantTaskCompletedListRes res = (AssistantTaskCompletedListRes) data;
                    if (refresh) {
                        if (res != null) {
                            List<AssistantTask> completeTasks = res.getCompletedList();
                            List<AssistantTask> recentTasks = res.getRecentList();
                            List<ParentBabyData> babyDataList = res.getParentBabyDataList();
                            // The baby id is resolved again here by the same rule as in
                            // onResponse, so that the cache entry deleted below is the one that
                            // matches the stored rows.
                            long babyId = bid;
                            if (babyId == 0
                                    && babyDataList != null
                                    && !babyDataList.isEmpty()) {
                                ParentBabyData parentBabyData = babyDataList.get(0);
                                if (parentBabyData != null && parentBabyData.getBabyData() != null) {
                                    BabyData babyData = parentBabyData.getBabyData();
                                    if (babyData.getBID() != null) {
                                        babyId = babyData.getBID();
                                    }
                                }
                            }
                            if (taskListMap == null) {
                                taskListMap = new LongSparseArray<>();
                            }
                            taskListMap.delete(babyId);
                            if (completeTasks != null) {
                                // The recent tasks are appended to the reply's completed list
                                // itself, so the cached list has completed tasks first. For
                                // example, 3 completed and 2 recent tasks give a list of 5. If the
                                // completed list is null, the recent list is cached on its own.
                                if (recentTasks != null && !recentTasks.isEmpty()) {
                                    completeTasks.addAll(recentTasks);
                                }
                                taskListMap.put(bid, completeTasks);
                            } else if (recentTasks != null) {
                                taskListMap.put(bid, recentTasks);
                            }
                            // The cached baby list takes the reply's list, which may be null. The
                            // next getParentBabyList call then reloads from the table written in
                            // onResponse.
                            parentBabyList = res.getParentBabyDataList();
                        }
                    } else {
                        if (res != null) {
                            List<AssistantTask> completeTasks = res.getCompletedList();
                            if (taskListMap == null) {
                                taskListMap = new LongSparseArray<>();
                            }
                            // For a later page, the completed tasks are appended to the list
                            // already cached for bid. A list is created and stored first when none
                            // exists, so pages accumulate in the order they arrive.
                            List<AssistantTask> taskList = taskListMap.get(bid);
                            if (taskList == null) {
                                taskList = new ArrayList<>();
                                taskListMap.put(bid, taskList);
                            }
                            if (completeTasks != null) {
                                taskList.addAll(completeTasks);
                            }
                        }
                    }
                }
                // The "state" flag is written whatever the result code, so receivers can tell a
                // refresh reply from a page reply.
                args.putBoolean("state", refresh);
            }
        };
        return mRPCClient.runGetHttps("/parent/assistant/task/complete/list/get",
                params, AssistantTaskCompletedListRes.class, listener, null);
    }

    /**
     * Returns cached tasks whose first item has status 0. If the cache yields none, the method
     * reloads the baby's tasks from AssistantTaskDao, replaces the cache entry and filters again.
     * A null DAO result returns null.
     */
    public List<AssistantTask> getRecentTask(long bid) {
        List<AssistantTask> recentTasks = getCachedTasksByStatus(bid, 0);
        if (recentTasks != null && !recentTasks.isEmpty()) {
            return recentTasks;
        }
        List<AssistantTask> taskList = AssistantTaskDao.Instance().queryList(bid);
        if (taskList != null) {
            if (taskListMap == null) {
                taskListMap = new LongSparseArray<>();
            }
            taskListMap.put(bid, taskList);
            return filterTasksByStatus(taskList, 0);
        }
        return null;
    }

    /**
     * Status 1 version of getRecentTask, with the same reload when the cached filter comes back
     * empty.
     */
    public List<AssistantTask> getCompletedTask(long bid) {
        List<AssistantTask> completeTasks = getCachedTasksByStatus(bid, 1);
        if (completeTasks != null && !completeTasks.isEmpty()) {
            return completeTasks;
        }
        List<AssistantTask> taskList = AssistantTaskDao.Instance().queryList(bid);
        if (taskList != null) {
            if (taskListMap == null) {
                taskListMap = new LongSparseArray<>();
            }
            taskListMap.put(bid, taskList);
            return filterTasksByStatus(taskList, 1);
        }
        return null;
    }

    /**
     * Returns null when nothing is cached for the baby. A cached list can still filter down to
     * null when no task matches.
     */
    private List<AssistantTask> getCachedTasksByStatus(long bid, int status) {
        if (taskListMap != null) {
            List<AssistantTask> taskList = taskListMap.get(bid);
            if (taskList != null) {
                return filterTasksByStatus(taskList, status);
            }
        }
        return null;
    }

    /**
     * Only the first item of each task decides its status. Tasks that have no items, or whose
     * first item has a null status, are left out. The result is null rather than an empty list
     * when nothing matches.
     */
    private List<AssistantTask> filterTasksByStatus(List<AssistantTask> tasks, int status) {
        if (tasks == null) {
            return null;
        }
        List<AssistantTask> resultList = null;
        for (AssistantTask task : tasks) {
            if (task != null && task.getItems() != null && !task.getItems().isEmpty()) {
                AssistantTaskItem item = task.getItems().get(0);
                if (item != null
                        && item.getStatus() != null
                        && item.getStatus() == status) {
                    if (resultList == null) {
                        resultList = new ArrayList<>();
                    }
                    resultList.add(task);
                }
            }
        }
        return resultList;
    }

    /**
     * Both callbacks are empty, so the reply changes no cache or table and reaches callers only as
     * the returned request id.
     */
    public int requestTaskById(long bid, long taskId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("id", taskId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {

            }
        };
        return mRPCClient.runGetHttps("/parent/assistant/task/get/by/id",
                params, AssistantTaskRes.class, listener, null);
    }

    /**
     * Sends an item's done state. The done value 0 marks the item complete and raises the baby's
     * completed count by 1, and any other value marks it not complete and lowers the count by 1.
     * For example, done = 0 on a baby with count 4 stores 5 both in the table and in the cached
     * list.
     */
    public int requestTaskItemDone(final long bid, final long taskId, final int itemId,
                                   final int done) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("taskId", taskId);
        params.put("itemId", itemId);
        params.put("done", done);
        final MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    // Database side of the update, in this order: the related user message, the
                    // baby's completed count, then the stored task whose item matches.
                    msgMgr.updateUserMsgByTaskIdInDb(bid, taskId, itemId, done == 0);
                    updateBabyCompletedCountInDb(done, bid);
                    AssistantTask task = AssistantTaskDao.Instance().query(bid, taskId);
                    if (task != null) {
                        List<AssistantTaskItem> items = task.getItems();
                        if (items != null && !items.isEmpty()) {
                            for (AssistantTaskItem item : items) {
                                if (item == null || item.getItemId() == null
                                        || item.getItemId() != itemId) {
                                    continue;
                                }
                                item.setComplete(done == 0);
                                AssistantTaskDao.Instance().update(task, bid);
                                // The task row is written once for the first matching item, and
                                // the method then returns, skipping any later items.
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    // Cache side of the same change. Every cached task of the baby that has an
                    // item with this item id gets it flagged, and only the first matching item in
                    // each task is changed.
                    msgMgr.updateUserMsgByTaskIdInCache(bid, taskId, itemId, done == 0);
                    List<AssistantTask> tasks = getTaskList(bid);
                    if (tasks != null) {
                        for (AssistantTask task : tasks) {
                            if (task == null) {
                                continue;
                            }
                            List<AssistantTaskItem> items = task.getItems();
                            if (items == null || items.isEmpty()) {
                                continue;
                            }
                            for (AssistantTaskItem item : items) {
                                if (item == null || item.getItemId() == null
                                        || item.getItemId() != itemId) {
                                    continue;
                                }
                                item.setComplete(done == 0);
                                break;
                            }
                        }
                    }
                    updateBabyCompletedCount(done, bid);
                }

                // These args are written whatever the result code, so receivers can tell which
                // item the reply belongs to.
                args.putInt("status", done);
                args.putLong("bid", bid);
                args.putLong("task_id", taskId);
                args.putInt("itemId", itemId);
            }
        };
        return mRPCClient.runPostHttps("/parent/assistant/task/item/done",
                params, null, CommonRes.class, listener);
    }

    /**
     * Adjusts the cached count of the first entry whose BID matches. A null count starts from 0,
     * and nothing happens when the list is not loaded.
     */
    private void updateBabyCompletedCount(int done, long bid) {
        if (parentBabyList != null && !parentBabyList.isEmpty()) {
            int completedCount = 0;
            for (int i = 0; i < parentBabyList.size(); i++) {
                ParentBabyData data = parentBabyList.get(i);
                if (data == null
                        || data.getBabyData() == null
                        || data.getBabyData().getBID() == null
                        || data.getBabyData().getBID() != bid) {
                    continue;
                }
                if (data.getCompletedCount() != null) {
                    completedCount = data.getCompletedCount();
                }
                if (done == 0) {
                    completedCount += 1;
                } else {
                    completedCount -= 1;
                }
                data.setCompletedCount(completedCount);
                break;
            }
        }
    }

    /**
     * Database copy of the same adjustment. It reads the baby's row, starts a null count at 0,
     * adds or subtracts 1 and writes the row back. A missing row means no write.
     */
    private void updateBabyCompletedCountInDb(int done, long bid) {
        ParentBabyData data = ParentBabyDataDao.Instance().query(bid);
        if (data != null) {
            int completedCount = 0;
            if (data.getCompletedCount() != null) {
                completedCount = data.getCompletedCount();
            }
            if (done == 0) {
                completedCount += 1;
            } else {
                completedCount -= 1;
            }
            data.setCompletedCount(completedCount);
            ParentBabyDataDao.Instance().update(data);
        }
    }

    /**
     * Loads the persisted map on first use, and a parse failure leaves it null. It returns true
     * while fewer than 86,400,000 ms (24 hours) have passed since the stored time. For example, a
     * time stored 23 hours ago gives true and one stored 25 hours ago gives false, and a baby with
     * no entry counts as time 0, which gives false.
     */
    public boolean getEvaluationSkip(long bid) {
        if (evaluationSkipMap == null) {
            String str = preferences.getString(EVALUATION_SKIP_TIME, null);
            if (!TextUtils.isEmpty(str)) {
                Gson gson = GsonUtil.createGson();
                try {
                    evaluationSkipMap = gson.fromJson(str, new TypeToken<HashMap<Long, Long>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (evaluationSkipMap != null) {
            Long time = evaluationSkipMap.get(bid);
            long lastSkipTime = (time == null ? 0 : time);
            return (System.currentTimeMillis() - lastSkipTime < 1000 * 60 * 60 * 24);
        }
        return false;
    }

    /**
     * Stores the value BTDateUtils.getCustomTimeInMillis returns for the current date with the
     * given zero arguments. The whole map is then serialised again, so one preference string holds
     * every baby's entry.
     */
    public void setEvaluationSkip(long bid) {
        if (evaluationSkipMap == null) {
            evaluationSkipMap = new HashMap<>();
        }
        evaluationSkipMap.put(bid, BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
        preferences.edit().putString(EVALUATION_SKIP_TIME,
                GsonUtil.createGson().toJson(evaluationSkipMap)).apply();
    }

    /**
     * A null list is ignored, so the previous list stays both in memory and in preferences.
     * Otherwise the list replaces both.
     */
    private void saveEvaluationBabyList(List<BabyData> babyList) {
        if (babyList != null) {
            evaluationBabyList = babyList;
            preferences.edit().putString(EVALUATION_BABY_LIST,
                    GsonUtil.createGson().toJson(evaluationBabyList)).apply();
        }
    }

    /**
     * Keeps only entries that carry BabyData. A non-null input always gives a non-null list, which
     * may be empty.
     */
    private List<BabyData> toBabyDataList(List<AssistantEvaluationBabyData> evaluationBabyDataList) {
        if (evaluationBabyDataList == null) {
            return null;
        }
        List<BabyData> babyDataList = new ArrayList<>();
        for (AssistantEvaluationBabyData data : evaluationBabyDataList) {
            if (data == null || data.getBabyData() == null) {
                continue;
            }
            babyDataList.add(data.getBabyData());
        }
        return babyDataList;
    }

    /**
     * Reads the persisted list once, when the field is null. A parse failure is logged and leaves
     * null, so the read is tried again on the next call.
     */
    public List<BabyData> getEvaluationBabyList() {
        if (evaluationBabyList == null) {
            String str = preferences.getString(EVALUATION_BABY_LIST, null);
            if (!TextUtils.isEmpty(str)) {
                Gson gson = GsonUtil.createGson();
                try {
                    evaluationBabyList = gson.fromJson(str, new TypeToken<List<BabyData>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return evaluationBabyList;
    }

    /**
     * Looks the baby up by BID in the remembered list, and returns null if it is absent or the
     * list cannot be loaded.
     */
    public BabyData getEvaluationBaby(long bid) {
        List<BabyData> list = getEvaluationBabyList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                BabyData data = list.get(i);
                if (data == null || data.getBID() == null
                        || data.getBID() != bid) {
                    continue;
                }
                return data;
            }
        }
        return null;
    }

    /**
     * evaId and "random" are sent only when positive, while bid and "quiz" are always sent. On
     * success the baby list in the reply's milestone detail is remembered. afterResponse adds
     * nothing to the reply args.
     */
    public int requestEvaluationList(long evaId, long bid, long index, boolean manual) {
        HashMap<String, Object> params = new HashMap<>();
        if (evaId > 0) {
            params.put("evaId", evaId);
        }
        params.put("bid", bid);
        if (index > 0) {
            params.put("random", index);
        }
        params.put("quiz", manual);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    AssistantEvaluationQuizDetailRes res = (AssistantEvaluationQuizDetailRes) data;
                    if (res != null) {
                        AssistantMilestoneDetail detail = res.getMilestoneDetail();
                        if (detail != null) {
                            saveEvaluationBabyList(detail.getBabyDataList());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {

            }
        };
        return mRPCClient.runGetHttps("/parenting/evaluation/quiz/list/get",
                params, AssistantEvaluationQuizDetailRes.class, listener, null);
    }

    /**
     * Posts the answer object as the request body, with "redo" set from manual. On success it
     * remembers the reply's baby list and marks the matching evaluation card completed. The card
     * is then persisted under the puId found inside its own data.
     */
    public int requestEvaluationDone(final AssistantEvaluationAnswer answer, boolean manual) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("redo", manual);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    AssistantMilestoneDetailRes res = (AssistantMilestoneDetailRes) data;
                    if (res != null) {
                        AssistantMilestoneDetail detail = res.getMilestoneDetail();
                        // A successful reply without milestone detail returns here, before the
                        // card is marked. A null reply skips only the baby list step and still
                        // reaches the card marking below.
                        if (detail == null) {
                            return;
                        }
                        saveEvaluationBabyList(detail.getBabyDataList());
                    }
                    if (answer != null && answer.getBid() != null
                            && answer.getEvaId() != null) {
                        // markEvaluationCompleted edits the card inside the cached card list, so
                        // the UI list reflects the change even if the card data cannot be decoded
                        // here for the database write.
                        ParentingCard card = markEvaluationCompleted(answer.getBid(), answer.getEvaId(), true);
                        if (card != null) {
                            ParentingEvaluationCard evaluationCard = null;
                            if (card.getData() != null) {
                                try {
                                    evaluationCard = GsonUtil.createGson()
                                            .fromJson(card.getData(), ParentingEvaluationCard.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (evaluationCard != null && evaluationCard.getPuId() != null) {
                                ParentingCardDao.Instance()
                                        .update(evaluationCard.getPuId(), card);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
            }
        };
        return mRPCClient.runPostHttps("/parenting/evaluation/quiz/done",
                params, answer, AssistantMilestoneDetailRes.class, listener);
    }

    /**
     * evaId, bid and "random" are sent only when positive, and "skip" carries lock. The remembered
     * baby list comes from the milestone detail when present, and otherwise from the reply's
     * top-level baby list after converting it with toBabyDataList.
     */
    public int requestEvaluationDetail(long evaId, long bid, boolean lock, long index,
                                       final boolean isDetail) {
        HashMap<String, Object> params = new HashMap<>();
        if (evaId > 0) {
            params.put("evaId", evaId);
        }
        if (bid > 0) {
            params.put("bid", bid);
        }
        params.put("skip", lock);
        if (index > 0) {
            params.put("random", index);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    AssistantEvaluationQuizDetailRes res = (AssistantEvaluationQuizDetailRes) data;
                    if (res != null) {
                        AssistantMilestoneDetail detail = res.getMilestoneDetail();
                        if (detail != null) {
                            saveEvaluationBabyList(detail.getBabyDataList());
                        } else {
                            if (res.getBabyDataList() != null) {
                                List<AssistantEvaluationBabyData> list = res.getBabyDataList();
                                saveEvaluationBabyList(toBabyDataList(list));
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                // Written whatever the result code, so the receiver can tell a detail request from
                // another request to the same endpoint.
                args.putBoolean("isdetail", isDetail);
            }
        };
        return mRPCClient.runGetHttps("/parenting/evaluation/quiz/detail",
                params, AssistantEvaluationQuizDetailRes.class, listener, null);
    }

    /**
     * Posts the milestone list as the body, with only bid in the query. The reply is not stored
     * anywhere.
     */
    public int requestMileStoneDateSet(long bid, List<AssistantMilestone> milestones) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
            }
        };
        return mRPCClient.runPostHttps("/parenting/milestone/done/date/set",
                params, milestones, CommonRes.class, listener);
    }

    public void setPlayPuid(long puId) {
        playPuid = puId;
    }

    public long getPlayPuid() {
        return playPuid;
    }

    public void setPlayList(List<LibAudio> playList) {
        this.playList = playList;
    }

    public List<LibAudio> getPlayList() {
        return playList;
    }

    public List<ParentingCard> getCardList() {
        if (cardList == null) {
            cardList = ParentingCardDao.Instance().queryList();
        }
        return cardList;
    }

    private static final String PARENTING_REFRESH_TIME = "parenting_refresh_time";
    private static final String PGNT_REFRESH_TIME = "pgnt_refresh_time";
    private static final String EVALUATION_SKIP_TIME = "evaluation_skip_time";
    private static final String EVALUATION_BABY_LIST = "evaluation_baby_list";
    private static final String KEY_PARENTING_HOME_RES = "key_parenting_home_res";
    private static final String KEY_PARENTING_PGNT_HOME_RES = "key_parenting_pgnt_home_res";

    /**
     * Stores the current wall-clock time. getParentingRefreshTime returns it until
     * removeParentingRefreshTime writes 0.
     */
    public void updateParentingRefreshTime() {
        preferences.edit().putLong(PARENTING_REFRESH_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Writes 0 rather than removing the key, so the getter returns 0 either way.
     */
    public void removeParentingRefreshTime() {
        preferences.edit().putLong(PARENTING_REFRESH_TIME, 0).apply();
    }

    public long getParentingRefreshTime() {
        return preferences.getLong(PARENTING_REFRESH_TIME, 0L);
    }

    public void updatePgntRefreshTime() {
        preferences.edit().putLong(PGNT_REFRESH_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Writes 0 rather than removing the key, matching the parenting refresh time.
     */
    public void removePgntRefreshTime() {
        preferences.edit().putLong(PGNT_REFRESH_TIME, 0).apply();
    }

    public long getRefreshPgntInfoTime() {
        return preferences.getLong(PGNT_REFRESH_TIME, 0L);
    }

    /**
     * Loads from ParentingToolDao only while the field is null. A refreshing requestParentingTools
     * reply with type 0 replaces it.
     */
    public List<ParentingTool> getParentingTools() {
        if (parentingTools == null) {
            parentingTools = ParentingToolDao.Instance().queryList();
        }
        return parentingTools;
    }

    /**
     * Pregnancy tools, loaded from PgntToolDao and replaced by a type 1 tools refresh.
     */
    public List<ParentingTool> getPgntTools() {
        if (pgntTools == null) {
            pgntTools = PgntToolDao.Instance().queryList();
        }
        return pgntTools;
    }

    /**
     * Keeps the reply in memory and also stores it as JSON, so getParentingHomeRes can rebuild it
     * after a restart.
     */
    private void saveParentingHomeRes(ParentingHomePageRes res) {
        parentingHomeRes = res;
        preferences.edit().putString(KEY_PARENTING_HOME_RES, GsonUtil.createGson().toJson(parentingHomeRes)).apply();
    }

    /**
     * Same memory-plus-JSON save for the pregnancy home reply. The topic counters below call it
     * after editing a card.
     */
    private void savePgntHomeRes(ParentingPregHomePageRes res) {
        this.pgntHomeRes = res;
        preferences.edit().putString(KEY_PARENTING_PGNT_HOME_RES, GsonUtil.createGson().toJson(pgntHomeRes)).apply();
    }

    /**
     * Changes the like count of one post inside the stored pregnancy home reply. The method
     * decodes the first type 27 card that parses, decodes its type 1 items as Post objects, and
     * adjusts the count of the post with this id. It then encodes the item and the card again and
     * saves the whole reply. For example, a count of 0 with isLike false stays 0, and a count of 4
     * with isLike true becomes 5.
     */
    public void updateTopicIsLike(long topicId, boolean isLike) {
        ParentingPregHomePageRes res = getPgntHomeRes();
        if (res == null) return;
        boolean isUpdate = false;
        List<ParentingCard> cardList = res.getCardList();
        if (cardList != null && !cardList.isEmpty()) {
            for (int i = 0; i < cardList.size(); i++) {
                ParentingCard card = cardList.get(i);
                if (card != null
                        && !TextUtils.isEmpty(card.getData())) {
                    int type = (card.getType() == null ? -1 : card.getType());
                    if (type == 27) { //帖子
                        Gson gson = GsonUtil.createGson();
                        ParentingPregPostCard pregPostCard = null;
                        try {
                            pregPostCard = gson.fromJson(card.getData(), ParentingPregPostCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pregPostCard != null) {
                            List<MItemData> itemList = pregPostCard.getItemDataList();
                            if (itemList != null && !itemList.isEmpty()) {
                                for (int j = 0; j < itemList.size(); j++) {
                                    MItemData itemData = itemList.get(j);
                                    if (itemData != null && itemData.getType() != null
                                            && !TextUtils.isEmpty(itemData.getData())
                                            && itemData.getType() == 1) {
                                        if (!TextUtils.isEmpty(itemData.getData())) {
                                            Post topic = null;
                                            try {
                                                topic = GsonUtil.createGson().fromJson(itemData.getData(), Post.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (topic != null && topic.getId() != null && topic.getId() == topicId) {
                                                int likeNum = topic.getLikeNum() == null ? 0 : topic.getLikeNum();
                                                if (isLike) {
                                                    topic.setLikeNum(likeNum + 1);
                                                } else {
                                                    likeNum = likeNum - 1;
                                                    topic.setLikeNum(likeNum < 0 ? 0 : likeNum);
                                                }
                                                try {
                                                    itemData.setData(GsonUtil.createGson().toJson(topic));
                                                } catch (Exception e) {
                                                }
                                                isUpdate = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The card data is rewritten only when a post changed. The outer
                                // loop stops after this card whether or not the post was found, so
                                // later post cards are not searched.
                                if (isUpdate) {
                                    card.setData(gson.toJson(pregPostCard));
                                }
                                break;
                            }
                        }

                    }
                }
            }
        }
        if (isUpdate) {
            savePgntHomeRes(res);
        }
    }

    /**
     * Comment-count version of updateTopicIsLike. It walks the same cards and items, applies the
     * same floor of 0 when decrementing, and saves only when a post was changed.
     */
    public void updateTopicComment(long topicId, boolean isAdd) {
        ParentingPregHomePageRes res = getPgntHomeRes();
        if (res == null) return;
        boolean isUpdate = false;
        List<ParentingCard> cardList = res.getCardList();
        if (cardList != null && !cardList.isEmpty()) {
            for (int i = 0; i < cardList.size(); i++) {
                ParentingCard card = cardList.get(i);
                if (card != null
                        && !TextUtils.isEmpty(card.getData())) {
                    int type = (card.getType() == null ? -1 : card.getType());
                    if (type == 27) { //帖子
                        Gson gson = GsonUtil.createGson();
                        ParentingPregPostCard pregPostCard = null;
                        try {
                            pregPostCard = gson.fromJson(card.getData(), ParentingPregPostCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pregPostCard != null) {
                            List<MItemData> itemList = pregPostCard.getItemDataList();
                            if (itemList != null && !itemList.isEmpty()) {
                                for (int j = 0; j < itemList.size(); j++) {
                                    MItemData itemData = itemList.get(j);
                                    if (itemData != null && itemData.getType() != null
                                            && !TextUtils.isEmpty(itemData.getData())
                                            && itemData.getType() == 1) {
                                        if (!TextUtils.isEmpty(itemData.getData())) {
                                            Post topic = null;
                                            try {
                                                topic = GsonUtil.createGson().fromJson(itemData.getData(), Post.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (topic != null && topic.getId() != null && topic.getId() == topicId) {
                                                int commentNum = topic.getCommentNum() == null ? 0 : topic.getCommentNum();
                                                if (isAdd) {
                                                    topic.setCommentNum(commentNum + 1);
                                                } else {
                                                    commentNum = commentNum - 1;
                                                    topic.setCommentNum(commentNum < 0 ? 0 : commentNum);
                                                }
                                                try {
                                                    itemData.setData(GsonUtil.createGson().toJson(topic));
                                                } catch (Exception e) {
                                                }
                                                isUpdate = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The card data is rewritten only when a post changed. The break
                                // ends the card search after the first post card whose item list
                                // is non-empty.
                                if (isUpdate) {
                                    card.setData(gson.toJson(pregPostCard));
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (isUpdate) {
            savePgntHomeRes(res);
        }
    }

    /**
     * Reply-count version of updateTopicIsLike. Here the break is placed outside the item-list
     * check, so the search stops at the first decodable post card even when that card has no
     * items.
     */
    public void updateTopicReply(long topicId, boolean isAdd) {
        ParentingPregHomePageRes res = getPgntHomeRes();
        if (res == null) return;
        boolean isUpdate = false;
        List<ParentingCard> cardList = res.getCardList();
        if (cardList != null && !cardList.isEmpty()) {
            for (int i = 0; i < cardList.size(); i++) {
                ParentingCard card = cardList.get(i);
                if (card != null
                        && !TextUtils.isEmpty(card.getData())) {
                    int type = (card.getType() == null ? -1 : card.getType());
                    if (type == 27) { //帖子
                        Gson gson = GsonUtil.createGson();
                        ParentingPregPostCard pregPostCard = null;
                        try {
                            pregPostCard = gson.fromJson(card.getData(), ParentingPregPostCard.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pregPostCard != null) {
                            List<MItemData> itemList = pregPostCard.getItemDataList();
                            if (itemList != null && !itemList.isEmpty()) {
                                for (int j = 0; j < itemList.size(); j++) {
                                    MItemData itemData = itemList.get(j);
                                    if (itemData != null && !TextUtils.isEmpty(itemData.getData())
                                            && itemData.getType() != null
                                            && itemData.getType() == 1) {
                                        if (!TextUtils.isEmpty(itemData.getData())) {
                                            Post topic = null;
                                            try {
                                                topic = GsonUtil.createGson().fromJson(itemData.getData(), Post.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (topic != null && topic.getId() != null && topic.getId() == topicId) {
                                                int replyNum = topic.getReplyNum() == null ? 0 : topic.getReplyNum();
                                                if (isAdd) {
                                                    topic.setReplyNum(replyNum + 1);
                                                } else {
                                                    replyNum = replyNum - 1;
                                                    topic.setReplyNum(replyNum < 0 ? 0 : replyNum);
                                                }
                                                try {
                                                    itemData.setData(GsonUtil.createGson().toJson(topic));
                                                } catch (Exception e) {
                                                }
                                                isUpdate = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (isUpdate) {
                                card.setData(gson.toJson(pregPostCard));
                            }
                            break;
                        }

                    }
                }
            }
        }
        if (isUpdate) {
            savePgntHomeRes(res);
        }
    }

    /**
     * Returns the cached reply, or else decodes the stored JSON. A parse failure is logged and
     * leaves null, so the decode is tried again on the next call.
     */
    public ParentingHomePageRes getParentingHomeRes() {
        if (parentingHomeRes != null) {
            return parentingHomeRes;
        }
        String json = preferences.getString(KEY_PARENTING_HOME_RES, null);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = GsonUtil.createGson();
            try {
                parentingHomeRes = gson.fromJson(json, ParentingHomePageRes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parentingHomeRes;
    }

    /**
     * Same lazy restore for the pregnancy home reply, from KEY_PARENTING_PGNT_HOME_RES.
     */
    public ParentingPregHomePageRes getPgntHomeRes() {
        if (pgntHomeRes != null) {
            return pgntHomeRes;
        }
        String json = preferences.getString(KEY_PARENTING_PGNT_HOME_RES, null);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = GsonUtil.createGson();
            try {
                pgntHomeRes = gson.fromJson(json, ParentingPregHomePageRes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pgntHomeRes;
    }

    public boolean isBabyChanged() {
        return babyChanged;
    }

    public void resetBabyChanged() {
        babyChanged = false;
    }

    /**
     * Compares the babies in a new home reply against the previously saved reply. It does nothing
     * when the flag is already set, no previous reply exists, or fewer than two new babies arrive.
     * Otherwise it sets the flag when a new baby that is not in the old list passes
     * Utils.closeRelative. For example, with old babies {1, 2} and new babies {1, 2, 3}, baby 3
     * sets the flag only if closeRelative accepts it.
     */
    private void checkBabyChanged(List<BabyData> newBabies) {
        if (babyChanged) {
            return;
        }
        ParentingHomePageRes res = getParentingHomeRes();
        if (res == null) {
            return;
        }
        if (newBabies == null || newBabies.size() < 2) {
            return;
        }
        List<BabyData> babies = res.getAllBabyDataList();
        if (babies == null || babies.isEmpty()) {
            // With no old babies to compare against, any new baby accepted by Utils.closeRelative
            // counts as a change.
            if (newBabies == null || newBabies.isEmpty()) {
                return;
            }
            for (int i = 0; i < newBabies.size(); i++) {
                if (Utils.closeRelative(newBabies.get(i))) {
                    babyChanged = true;
                    break;
                }
            }
        } else {
            if (newBabies != null && !newBabies.isEmpty()) {
                for (int i = 0; i < newBabies.size(); i++) {
                    BabyData baby = newBabies.get(i);
                    if (!containsBaby(babies, baby)) {
                        if (Utils.closeRelative(baby)) {
                            babyChanged = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches by the long value of BID. An entry or a baby with a null BID never matches.
     */
    private boolean containsBaby(List<BabyData> babies, BabyData baby) {
        if (babies == null || babies.isEmpty()) {
            return false;
        }
        if (baby == null) {
            return false;
        }
        for (int i = 0; i < babies.size(); i++) {
            BabyData tmpBaby = babies.get(i);
            if (tmpBaby != null
                    && tmpBaby.getBID() != null
                    && baby.getBID() != null
                    && tmpBaby.getBID().longValue() == baby.getBID().longValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the parenting home page, sending the device manufacturer URI-encoded. A refresh
     * updates the refresh time, replaces all stored cards under the reply's puId (0 if null) and
     * saves the reply. For both refresh and paging replies, users in idea cards are passed to
     * IdeaMgr.
     */
    public int requestParentingHomePage(final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("manufacturer", Utils.paramURIEncode(Build.MANUFACTURER));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    ParentingHomePageRes res = (ParentingHomePageRes) data;
                    if (refresh) {
                        // The refresh time is updated as soon as the code is 0, even when the
                        // reply body turns out to be null.
                        updateParentingRefreshTime();
                        if (res != null) {
                            long pgntId = (res.getPuId() == null ? 0 : res.getPuId());
                            ParentingCardDao.Instance().deleteAll();
                            if (res.getCardList() != null) {
                                ParentingCardDao.Instance().insertList(pgntId, res.getCardList());
                            }
                            // This must run before saveParentingHomeRes. checkBabyChanged reads
                            // the reply saved earlier, so saving first would compare the new
                            // babies with themselves and never set the flag.
                            checkBabyChanged(res.getAllBabyDataList());
                            saveParentingHomeRes(res);
                        }
                    }
                    if (res != null) {
                        List<ParentingCard> cards = res.getCardList();
                        if (cards != null) {
                            // Cards of type 8 are decoded as idea cards. Each user with a uid is
                            // handed to IdeaMgr.updateUser here, and afterResponse gives the same
                            // users to updateUserDataCache.
                            for (int i = 0; i < cards.size(); i++) {
                                // 问答卡片
                                if (cards.get(i) != null
                                        && cards.get(i).getType() != null
                                        && cards.get(i).getType() == 8) {
                                    ParentingIdeaCard card = null;
                                    try {
                                        card = GsonUtil.createGson()
                                                .fromJson(cards.get(i).getData(), ParentingIdeaCard.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (card != null) {
                                        List<User> userList = card.getUsers();
                                        if (userList != null && !userList.isEmpty()) {
                                            for (User user : userList) {
                                                if (user != null && user.getUid() != null) {
                                                    BTEngine.singleton().getIdeaMgr().updateUser(user);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    ParentingHomePageRes res = (ParentingHomePageRes) data;
                    if (refresh && res != null) {
                        // Only a refresh replaces the cached card list. A paging reply still feeds
                        // idea users below but leaves cardList alone.
                        cardList = res.getCardList();
                    }
                    if (res != null) {
                        List<ParentingCard> cards = res.getCardList();
                        if (cards != null) {
                            for (int i = 0; i < cards.size(); i++) {
                                if (cards.get(i) != null
                                        && cards.get(i).getType() != null
                                        && cards.get(i).getType() == 8) {
                                    ParentingIdeaCard card = null;
                                    try {
                                        card = GsonUtil.createGson()
                                                .fromJson(cards.get(i).getData(), ParentingIdeaCard.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (card != null) {
                                        List<User> userList = card.getUsers();
                                        if (userList != null && !userList.isEmpty()) {
                                            for (User user : userList) {
                                                if (user != null && user.getUid() != null) {
                                                    BTEngine.singleton().getIdeaMgr().updateUserDataCache(user);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                args.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/parenting/home/page/get",
                params, ParentingHomePageRes.class, listener, null);
    }

    /**
     * The cache comes first, then ParentingDailyNewsDao. The map is created even on a miss, and a
     * null DAO result is not stored.
     */
    public List<ParentingDailyNewsItem> getDailyNewsItemList(long puId) {
        if (dailyNewsItemMap != null && dailyNewsItemMap.get(puId) != null) {
            return dailyNewsItemMap.get(puId);
        }
        if (dailyNewsItemMap == null) {
            dailyNewsItemMap = new HashMap<>();
        }
        List<ParentingDailyNewsItem> list = ParentingDailyNewsDao.Instance().queryList(puId);
        if (list != null) {
            dailyNewsItemMap.put(puId, list);
        }
        return list;
    }

    /**
     * Every id or index is sent only when positive. source is sent when it is 0 or more, so 0 is a
     * real value here, and -1 leaves it out. A refresh replaces the stored rows and the cached
     * list for puId, while a later page stores nothing. The args always carry refresh and source.
     */
    public int requestParentingDailyNewsList(final boolean refresh, final long puId, long listId,
                                             long startId, int startIndex, int count,
                                             final int source, boolean unread) {
        HashMap<String, Object> params = new HashMap<>();
        if (puId > 0) {
            params.put("puId", puId);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (source >= 0) {
            params.put("source", source);
        }
        params.put("count", count);
        params.put("unreadHistory", unread);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                // The rows of that puId are deleted and re-inserted only when the reply has a
                // list. A refresh reply with a null list keeps the old rows.
                if (code == 0 && refresh) {
                    ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) data;
                    if (res != null
                            && res.getList() != null) {
                        ParentingDailyNewsDao.Instance().deleteAll(puId);
                        ParentingDailyNewsDao.Instance().insert(puId, res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0 && refresh) {
                    ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) data;
                    if (res != null
                            && res.getList() != null) {
                        if (dailyNewsItemMap == null) {
                            dailyNewsItemMap = new HashMap<>();
                        }
                        dailyNewsItemMap.put(puId, res.getList());
                    }
                }
                args.putBoolean("refresh", refresh);
                args.putInt("key_parent_news_source", source);
            }
        };
        return mRPCClient.runGetHttps("/parenting/news/list/get",
                params, ParentingDailyNewsListRes.class, listener, null);
    }

    /**
     * Reports a card item's status change. "pregnant" is sent as 1 or 0 according to needRead, and
     * planId is sent only when subId is positive. When needRead is true or subId is positive, the
     * matching daily news item is marked read in the cached cards and the changed card is written
     * under puId.
     */
    public int postCardItemStatusChanged(int type, final long id, final long puId,
                                         final long subId, final boolean needRead) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("itemId", id);
        if (puId > 0) {
            params.put("puId", puId);
        }
        params.put("pregnant", needRead ? 1 : 0);
        if (subId > 0) {
            params.put("planId", subId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    if (needRead || (subId > 0)) {
                        ParentingCard card = markDailyNewsRead(id, 1);
                        if (card != null) {
                            ParentingCardDao.Instance().update(puId, card);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {

                // itemId goes into the args only in the same cases where the item was marked read,
                // and it is added whatever the result code.
                if (needRead || (subId > 0)) {
                    args.putLong("itemId", id);
                }
            }
        };
        return mRPCClient.runPostHttps("/parenting/card/item/status/changed",
                params, null, CommonRes.class, listener);
    }

    /**
     * Finds the first type 3 card whose decoded bid matches and sets its completed flag to 1 or 0.
     * The card is changed inside the cached list, and it is returned so the caller can persist it.
     * Null comes back when no card matches, and the card list is loaded from the DAO first if
     * needed.
     */
    private ParentingCard markEvaluationCompleted(long bid, long evaId, boolean complete) {
        if (cardList == null) {
            cardList = ParentingCardDao.Instance().queryList();
        }
        if (cardList != null && !cardList.isEmpty()) {
            for (int i = 0; i < cardList.size(); i++) {
                ParentingCard card = cardList.get(i);
                // 测评卡片
                if (card != null && card.getType() != null
                        && card.getType() == 3) {
                    Gson gson = GsonUtil.createGson();
                    ParentingEvaluationCard evaluationCard = null;
                    try {
                        evaluationCard = gson.fromJson(card.getData(),
                                ParentingEvaluationCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (evaluationCard != null && evaluationCard.getBid() != null
                            && evaluationCard.getBid() == bid) {
                        evaluationCard.setCompleted(complete ? 1 : 0);
                        card.setData(gson.toJson(evaluationCard));
                        return card;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sets the read value on the first type 1 card item whose dnId equals id, writes the card data
     * back and sends the head-tip status message. Only that one item is changed, and null is
     * returned when no item matches.
     */
    private ParentingCard markDailyNewsRead(long id, int read) {
        if (cardList == null) {
            cardList = ParentingCardDao.Instance().queryList();
        }
        if (cardList != null && !cardList.isEmpty()) {
            for (int i = 0; i < cardList.size(); i++) {
                ParentingCard card = cardList.get(i);
                // 每日必读卡片
                if (card != null && card.getType() != null
                        && card.getType() == 1) {
                    Gson gson = GsonUtil.createGson();
                    ParentingDailyNewsCard newscard = null;
                    try {
                        newscard = gson.fromJson(card.getData(),
                                ParentingDailyNewsCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    List<ParentingDailyNewsItem> list = newscard == null ? null : newscard.getItems();
                    if (list != null && !list.isEmpty()) {
                        for (int j = 0; j < list.size(); j++) {
                            ParentingDailyNewsItem newsItem = list.get(j);
                            if (newsItem != null && newsItem.getDnId() != null
                                    && newsItem.getDnId() == id) {
                                newsItem.setRead(read);
                                card.setData(gson.toJson(newscard));
                                ParentFragment.sendHeadTipStatusChangedMsg();
                                return card;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sets the status on the first type 35 card that has items, for every item with this task id.
     * It counts the other items whose status is exactly 0, and when that count is 0 the card
     * status becomes 1. For example, with three items and the target set to 1, other statuses {1,
     * 1} give card status 1, while {1, 0} leave the card status unchanged. Items with a null
     * status are not counted.
     */
    private ParentingCard markTaskProItemStatus(long taskId, int completeStatus) {
        if (cardList == null) {
            cardList = ParentingCardDao.Instance().queryList();
        }
        if (cardList != null && !cardList.isEmpty()) {
            for (int i = 0; i < cardList.size(); i++) {
                ParentingCard card = cardList.get(i);
                // 任务卡片
                if (card != null && card.getType() != null
                        && card.getType() == 35) {
                    Gson gson = GsonUtil.createGson();
                    ParentingTaskProCard taskProCard = null;
                    try {
                        taskProCard = gson.fromJson(card.getData(),
                                ParentingTaskProCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    List<ParentingTaskProItem> list = taskProCard == null ? null : taskProCard.getItems();
                    if (list != null && !list.isEmpty()) {
                        int undoState = 0;
                        for (int j = 0; j < list.size(); j++) {
                            ParentingTaskProItem taskProItem = list.get(j);
                            if (taskProItem != null && taskProItem.getTaskId() != null
                                    && taskProItem.getTaskId() == taskId) {
                                taskProItem.setCompleteStatus(completeStatus);
                                ParentFragment.sendHeadTipStatusChangedMsg();
                            } else {
                                if (taskProItem != null && taskProItem.getCompleteStatus() != null
                                        && taskProItem.getCompleteStatus().intValue() == 0) {
                                    undoState++;
                                }
                            }
                        }
                        // undoState never counts the target item itself, so the card is closed
                        // only when every other item has status exactly 0 absent.
                        if (undoState == 0) {
                            taskProCard.setStatus(1);
                        }
                        card.setData(gson.toJson(taskProCard));
                        return card;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Counts unread items (read equal to 0 and no aid) across all type 1 cards. It reads cardList
     * as it stands without loading from the DAO, so it returns 0 until the card list has been
     * loaded or refreshed.
     */
    public int getCurrentUnReadArticleCount() {
        int count = 0;
        if (cardList != null) {
            Gson gson = GsonUtil.createGson();
            for (ParentingCard card : cardList) {
                if (card.getType() != null && card.getType().intValue() == 1) {
                    ParentingDailyNewsCard newscard = null;
                    try {
                        newscard = gson.fromJson(card.getData(), ParentingDailyNewsCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (newscard == null) {
                        continue;
                    }
                    List<ParentingDailyNewsItem> list = newscard.getItems();
                    if (list != null && !list.isEmpty()) {
                        for (ParentingDailyNewsItem newsItem : list) {
                            if (newsItem != null
                                    && newsItem.getAid() == null
                                    && newsItem.getRead() != null
                                    && newsItem.getRead().intValue() == 0) {
                                count++;
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Counts items in type 35 cards whose status is not 1. A null status counts as not done, so an
     * item with status null adds 1 just like status 0.
     */
    public int getCurrentUnReadProTaskCount() {
        int count = 0;
        if (cardList != null) {
            Gson gson = GsonUtil.createGson();
            for (ParentingCard card : cardList) {
                if (card.getType() != null && card.getType() == 35) {
                    ParentingTaskProCard taskProCard = null;
                    try {
                        taskProCard = gson.fromJson(card.getData(),
                                ParentingTaskProCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (taskProCard == null) {
                        continue;
                    }
                    List<ParentingTaskProItem> list = taskProCard.getItems();
                    if (list != null && !list.isEmpty()) {
                        for (ParentingTaskProItem taskProItem : list) {
                            if (taskProItem == null
                                    || (taskProItem.getCompleteStatus() != null
                                    && taskProItem.getCompleteStatus().intValue() == 1)) {
                                continue;
                            }
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Same count restricted to items whose bid equals the given one. Items with a null bid are
     * skipped.
     */
    public int getCurrentUnReadProTaskCount(long bid) {
        int count = 0;
        if (cardList != null) {
            Gson gson = GsonUtil.createGson();
            for (ParentingCard card : cardList) {
                if (card.getType() != null && card.getType() == 35) {
                    ParentingTaskProCard taskProCard = null;
                    try {
                        taskProCard = gson.fromJson(card.getData(),
                                ParentingTaskProCard.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (taskProCard == null) {
                        continue;
                    }
                    List<ParentingTaskProItem> list = taskProCard.getItems();
                    if (list != null && !list.isEmpty()) {
                        for (ParentingTaskProItem taskProItem : list) {
                            if (taskProItem == null || taskProItem.getBid() == null
                                    || taskProItem.getBid() != bid
                                    || (taskProItem.getCompleteStatus() != null
                                    && taskProItem.getCompleteStatus().intValue() == 1)) {
                                continue;
                            }
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Fetches a tools page. Type 0 writes to ParentingToolDao and parentingTools, and type 1
     * writes to PgntToolDao and pgntTools. Any other type is sent, but its reply is not stored.
     * Only a refresh replaces rows or caches, and only when the reply list is not null.
     */
    public int requestParentingTools(long startId, long startIndex, long listId, int count,
                                     final int type, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        params.put("count", count);
        params.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0 && refresh) {
                    ParentingToolListRes res = (ParentingToolListRes) data;
                    if (res != null) {
                        List<ParentingTool> list = res.getList();
                        if (list != null) {
                            if (type == 0) {
                                ParentingToolDao.Instance().deleteAll();
                                ParentingToolDao.Instance().insertList(list);
                            } else if (type == 1) {
                                PgntToolDao.Instance().deleteAll();
                                PgntToolDao.Instance().insertList(list);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0 && refresh) {
                    ParentingToolListRes res = (ParentingToolListRes) data;
                    if (res != null) {
                        if (type == 0) {
                            parentingTools = res.getList();
                        } else if (type == 1) {
                            pgntTools = res.getList();
                        }
                    }
                }
                args.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/parenting/tips/card/tool/list/get",
                params, ParentingToolListRes.class, listener, null);
    }

    /**
     * Sends no parameters, and its callbacks store nothing, so the reply reaches callers only
     * through the request id.
     */
    public int requestParentingHomePageBabyListGet() {
        HashMap<String, Object> params = null;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {

            }
        };
        return mRPCClient.runGetHttps("/parenting/home/page/baby/list/get",
                params, ParentingHomepageBabyListRes.class, listener, null);
    }

    /**
     * Posts the visible and hidden baby ids together as one body object, with no query parameters.
     */
    public int requestParentingHomePageBabySelect(List<Long> visiable, List<Long> invisiable) {
        ParentingShowBaby pgntbaby = new ParentingShowBaby();
        pgntbaby.setVisibleBids(visiable);
        pgntbaby.setInvisibleBids(invisiable);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {

            }
        };
        return mRPCClient.runPostHttps("/parenting/home/page/baby/select",
                null, pgntbaby, CommonRes.class, listener);
    }

    /**
     * Joins an association. On success the returned room is updated in IMRoomDao, or inserted when
     * the update touches no row. afterResponse refreshes the IM cache and queues a join tip
     * message only when the reply's joined flag is null or false.
     */
    public int requestPartingAssociationJoin(long aid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", aid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    UserAssociationRoomRes res = (UserAssociationRoomRes) data;
                    if (res != null) {
                        IMRoom room = res.getImRoom();
                        if (room != null) {
                            if (IMRoomDao.Instance().update(room) <= 0) {
                                IMRoomDao.Instance().insert(room);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    UserAssociationRoomRes res = (UserAssociationRoomRes) data;
                    if (res != null && (res.getJoined() == null || !res.getJoined())) {
                        IMRoom room = res.getImRoom();
                        if (room != null) {
                            ImMgr imMgr = BTEngine.singleton().getImMgr();
                            imMgr.updateRoomInCache(room);
                            MqttMessage cmdMsg = imMgr.generateJoinRoomInitiativeTipMsg(room);
                            if (cmdMsg != null) {
                                // The tip message is queued under the key String.valueOf(2), and
                                // nothing is queued when no message was generated.
                                MsgHandlingCenter.Instance().addMessage(String.valueOf(2), cmdMsg);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/parenting/association/join",
                params, null, UserAssociationRoomRes.class, listener);
    }

    /**
     * Searches the relatives in the saved home reply. It returns the first relative whose BID
     * matches and whose UID equals the current user's UID, and a relative that matches the baby
     * but belongs to another user is skipped.
     */
    public Relative getRelativeByBid(long bid) {
        List<Relative> relatives = null;
        ParentingHomePageRes res = getParentingHomeRes();
        if (res != null) {
            relatives = res.getRelatives();
        }
        if (relatives != null && !relatives.isEmpty()) {
            for (int i = 0; i < relatives.size(); i++) {
                Relative relative = relatives.get(i);
                if (relative != null && relative.getBID() != null
                        && relative.getBID() == bid) {
                    if (relative.getUID() != null
                            && relative.getUID() == (BTEngine.singleton().getUserMgr().getUID())) {
                        return relative;
                    }
                }
            }
        }
        return null;
    }

    private static final String KEY_LAST_PARENTING_SELECTED = "key_last_parenting_selected";

    public void setTmpRes(AssistantEvaluationQuizDetailRes res) {
        this.tmpRes = res;
    }

    public AssistantEvaluationQuizDetailRes getTmpRes() {
        return tmpRes;
    }

    /**
     * 上次成功请求tab信息的时间（开机后经过的时间）
     **/
    private long lastRequestTabInfoTime;

    /**
     * 是否可以请求tab信息
     */
    private boolean canRequestTabInfo = true;
    /**
     * Cached tab reply. It is written by a successful requestParentingTab and restored from
     * KEY_PARENTING_TAB_INFO_RES when null.
     */
    private ParentingTabListRes parentingTabInfoRes;
    private static final String KEY_PARENTING_TAB_INFO_RES = "key_parenting_tab_info_res";

    public long getLastRequestTabInfoTime() {
        return lastRequestTabInfoTime;
    }

    public boolean canRequestTabInfo() {
        return canRequestTabInfo;
    }

    public void setCanRequestTabInfo(boolean canRequest) {
        canRequestTabInfo = canRequest;
    }

    /**
     * Id of the tab request in flight, where 0 means none. It lets requestParentingTab hand back
     * the running request instead of starting a second one.
     */
    private int tabRequestId = 0;

    /**
     * While a tab request is running, calling again returns its id without sending another
     * request. onResponse persists the reply and afterResponse sets tabRequestId back to 0
     * whatever the code. So a failed request also allows a retry, while success records the time
     * and turns canRequestTabInfo off.
     */
    public int requestParentingTab(final boolean refresh) {
        if (tabRequestId != 0) {
            return tabRequestId;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    ParentingTabListRes res = (ParentingTabListRes) data;
                    updateLifeTabInfoRes(res);
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    //统计系统时间用的，所以不受设置时间影响
                    lastRequestTabInfoTime = SystemClock.elapsedRealtime();
                    canRequestTabInfo = false;
                    parentingTabInfoRes = (ParentingTabListRes) data;
                }
                tabRequestId = 0;
                args.putBoolean("refresh", refresh);
            }
        };
        tabRequestId = mRPCClient.runGetHttps("/parenting/tab/get", null, ParentingTabListRes.class,
                listener, null);
        return tabRequestId;
    }

    /**
     * A null reply removes the stored JSON. Anything else is stored serialised, replacing the old
     * value.
     */
    public void updateLifeTabInfoRes(ParentingTabListRes res) {
        if (res == null) {
            preferences.edit().remove(KEY_PARENTING_TAB_INFO_RES).apply();
            return;
        }
        Gson gson = GsonUtil.createGson();
        preferences.edit().putString(KEY_PARENTING_TAB_INFO_RES, gson.toJson(res)).apply();
    }

    /**
     * Restores from JSON only while the field is null. A parse failure leaves null, and the next
     * call tries again.
     */
    public ParentingTabListRes getParentingTabInfoRes() {
        if (parentingTabInfoRes == null) {
            Gson gson = GsonUtil.createGson();
            String json = preferences.getString(KEY_PARENTING_TAB_INFO_RES, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    parentingTabInfoRes = gson.fromJson(json, ParentingTabListRes.class);
                } catch (Exception e) {
                    parentingTabInfoRes = null;
                    e.printStackTrace();
                }
            }
        }
        return parentingTabInfoRes;
    }

    /**
     * Android treats putString with a null value like remove, so the stored reply is dropped
     * together with the in-memory copy.
     */
    public void clearParentingTabInfoRes() {
        preferences.edit().putString(KEY_PARENTING_TAB_INFO_RES, null).apply();
        parentingTabInfoRes = null;
    }

    /**
     * Returns true as soon as any tab has type 1. It returns false when no tab reply can be
     * loaded.
     */
    public boolean hasPgntTab() {
        if (getParentingTabInfoRes() != null) {
            List<ParentingTab> tabList = getParentingTabInfoRes().getTabs();
            if (tabList != null && !tabList.isEmpty()) {
                for (ParentingTab tab : tabList) {
                    // 孕期tab
                    if (tab != null && tab.getType() != null
                            && tab.getType() == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fetches the pregnancy home page. For today's page no parameters are sent and the reply is
     * saved as the current pregnancy home. For another day, "preDate" is sent and the reply is
     * only cached by key. The baby in the reply is upserted into BabyDao and BabyMgr's cache, and
     * idea-card users are passed to IdeaMgr.
     */
    public int requestPgntInfo(final int preDate, final boolean today) {
        HashMap<String, Object> params = null;
        if (!today) {
            params = new HashMap<>();
            params.put("preDate", preDate);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    ParentingPregHomePageRes res = (ParentingPregHomePageRes) data;
                    if (res != null) {
                        BabyData baby = res.getBabyData();
                        if (baby != null) {
                            // An update that changes no row falls back to an insert, so the baby
                            // row exists afterwards in either case.
                            if (BabyDao.Instance().update(baby) <= 0) {
                                BabyDao.Instance().insert(baby);
                            }
                        }
                        if (today) {
                            savePgntHomeRes(res);
                        }
                    }
                    if (res != null) {
                        List<ParentingCard> cards = res.getCardList();
                        if (cards != null) {
                            for (int i = 0; i < cards.size(); i++) {
                                ParentingCard card = cards.get(i);
                                if (card != null && card.getType() != null
                                        && card.getType() == 8) {
                                    Gson gson = GsonUtil.createGson();
                                    ParentingIdeaCard ideacard = null;
                                    try {
                                        ideacard = gson.fromJson(card.getData(),
                                                ParentingIdeaCard.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (ideacard != null) {
                                        List<User> users = ideacard.getUsers();
                                        if (users != null && !users.isEmpty()) {
                                            for (User tUser : users) {
                                                if (tUser != null) {
                                                    if (tUser.getUid() != null) {
                                                        BTEngine.singleton().getIdeaMgr().updateUser(tUser);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                long bid = 0;
                int preDateValue = preDate;
                if (code == 0) {
                    // The refresh time is updated on success for past days too, not only for
                    // today.
                    updatePgntRefreshTime();
                    ParentingPregHomePageRes res = (ParentingPregHomePageRes) data;
                    if (res != null) {
                        BabyData baby = res.getBabyData();
                        if (baby != null) {
                            if (!BTEngine.singleton().getBabyMgr().updateBabyInCache(baby)) {
                                BTEngine.singleton().getBabyMgr().addBabyInCahce(baby);
                            }
                            if (baby.getBID() != null) {
                                bid = baby.getBID();
                            }
                            // For today's page the key uses the pregnancy date computed from the
                            // baby's EDC time, because no preDate was sent. For other days the
                            // caller's preDate is used.
                            if (today && (baby.getEdcTime() != null)) {
                                preDateValue = BTDateUtils.calculatePregDate(baby.getEdcTime().getTime(), new Date());
                            }
                        }
                        // For example, bid 123 and pregnancy date 200 give the key "123-200". This
                        // key stores the reply in pgntHomePageResMap once a tip card with fetus
                        // info is found.
                        String key = createKey(bid, preDateValue);
                        List<ParentingCard> cards = res.getCardList();
                        if (cards != null) {
                            for (int i = 0; i < cards.size(); i++) {
                                ParentingCard card = cards.get(i);
                                if (card != null) {
                                    // 孕期提示卡片
                                    if (card.getType() == 24) {
                                        Gson gson = GsonUtil.createGson();
                                        ParentingPregTipCard tipcard = null;
                                        try {
                                            tipcard = gson.fromJson(card.getData(),
                                                    ParentingPregTipCard.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (tipcard != null) {
                                            FetusInfo fetusInfo = tipcard.getFetusInfo();
                                            if (fetusInfo != null) {
                                                String bkey = createKey(bid, fetusInfo.getPreDate());
                                                if (fetusInfoMap == null)
                                                    fetusInfoMap = new HashMap<>();
                                                fetusInfoMap.put(bkey, fetusInfo);
                                                if (pgntHomePageResMap == null) {
                                                    pgntHomePageResMap = new HashMap<>();
                                                }
                                                pgntHomePageResMap.put(key, res);
                                            }
                                        }
                                        break;
                                    } else if (card.getType().intValue() == 8) {
                                        Gson gson = GsonUtil.createGson();
                                        ParentingIdeaCard ideacard = null;

                                        try {
                                            ideacard = gson.fromJson(card.getData(),
                                                    ParentingIdeaCard.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (ideacard != null) {
                                            List<User> users = ideacard.getUsers();
                                            if (users != null && !users.isEmpty()) {
                                                for (User tUser : users) {
                                                    if (tUser != null) {
                                                        if (tUser.getUid() != null) {
                                                            BTEngine.singleton().getIdeaMgr().updateUserDataCache(tUser);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // bid stays 0 when the reply or its baby is missing, so receivers get 0 in that
                // case.
                args.putLong("bid", bid);
                args.putBoolean("refresh", today);
            }
        };
        return mRPCClient.runGetHttps("/parenting/pregnant/homepage/get",
                params, ParentingPregHomePageRes.class, listener, null);
    }

    public void updateLastParentTab(int index) {
        preferences.edit().putInt(KEY_LAST_PARENTING_SELECTED, index).apply();
    }

    /**
     * Returns -1 when no tab index has been stored.
     */
    public int getLastParentTab() {
        return preferences.getInt(KEY_LAST_PARENTING_SELECTED, -1);
    }

    /**
     * Joins the two numbers with a dash. For example, bid 7 and preDate 14 give "7-14". The fetus
     * info, pregnancy home, must-read news and baby change caches all use this key.
     */
    public static String createKey(long bid, int preDate) {
        return String.format("%d-%d", bid, preDate);
    }

    private HashMap<String, FetusInfo> fetusInfoMap;

    /**
     * Returns the fetus info cached by requestPgntInfo under createKey(bid, preDate), or null when
     * nothing is cached.
     */
    public FetusInfo getFetusInfo(long bid, int preDate) {
        if (fetusInfoMap != null) {
            String key = createKey(bid, preDate);
            if (fetusInfoMap.containsKey(key)) {
                return fetusInfoMap.get(key);
            }
            return null;
        } else {
            return null;
        }
    }

    private HashMap<String, ParentingPregHomePageRes> pgntHomePageResMap;

    /**
     * Returns the reply requestPgntInfo cached under this key. Replies are cached only when they
     * held a tip card with fetus info.
     */
    public ParentingPregHomePageRes getPgntHomePageRes(long bid, int preDate) {
        if (pgntHomePageResMap != null) {
            String key = createKey(bid, preDate);
            if (pgntHomePageResMap.containsKey(key)) {
                return pgntHomePageResMap.get(key);
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns true when BabyMgr lists at least one baby for which Utils.isPregnancy is false.
     */
    public boolean hasBornedBaby() {
        List<BabyData> babies = BTEngine.singleton().getBabyMgr().getBabyList();
        if (babies != null && !babies.isEmpty()) {
            for (BabyData baby : babies) {
                if (!Utils.isPregnancy(baby)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike the other cell decoders, this returns an empty list rather than null when nothing
     * decodes.
     */
    public List<PregnantRemindItem> getReminds(MCellItem cellItem) {
        List<PregnantRemindItem> items = new ArrayList<>();
        if (cellItem != null) {
            Gson gson = GsonUtil.createGson();
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String json = itemData.getData();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                PregnantRemindItem remindItem = gson.fromJson(json, PregnantRemindItem.class);
                                if (remindItem != null) {
                                    items.add(remindItem);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * The item type chooses the class to decode into: 0 articles, 2 recipes, 16 nutrient plans and
     * 1122 ad banners. Other types, null types and empty data are skipped, and a decode failure is
     * logged and skipped.
     */
    public List<BaseObject> getLibItems(MCellItem cellItem) {
        List<BaseObject> items = null;
        if (cellItem != null) {
            Gson gson = GsonUtil.createGson();
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null && itemData.getType() != null) {
                        String json = itemData.getData();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                BaseObject item = null;
                                switch (itemData.getType()) {
                                    case 0: // 文章
                                        item = gson.fromJson(json, LibArticle.class);
                                        break;
                                    case 2: // 食谱
                                        item = gson.fromJson(json, LibRecipe.class);
                                        break;
                                    case 16: // 营养计划
                                        item = gson.fromJson(json, LibRecipeNutrientPlan.class);
                                        break;
                                    case 1122: // 广告
                                        item = gson.fromJson(json, AdBanner.class);
                                        break;
                                    default:
                                        break;
                                }
                                if (item != null) {
                                    if (items == null) {
                                        items = new ArrayList<>();
                                    }
                                    items.add(item);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Same decoding as getAstAds(MCellItem), except that a failed entry is logged rather than
     * silently dropped.
     */
    public List<AdBanner> getAdList(MCellItem cellItem) {
        Gson gson = GsonUtil.createGson();
        List<AdBanner> adList = null;
        if (cellItem != null) {
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String json = itemData.getData();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                AdBanner adBanner = gson.fromJson(json, AdBanner.class);
                                if (adBanner != null) {
                                    if (adList == null) {
                                        adList = new ArrayList<>();
                                    }
                                    adList.add(adBanner);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return adList;
    }

    /**
     * Same decoding as getAstMaimais, except that a failed entry is logged.
     */
    public List<MallItemRecommend> getPreMaimais(MCellItem cellItem) {
        Gson gson = GsonUtil.createGson();
        List<MallItemRecommend> maimais = null;
        if (cellItem != null) {
            List<MItemData> itemDataList = cellItem.getList();
            if (itemDataList != null) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData != null) {
                        String json = itemData.getData();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                MallItemRecommend maimai = gson.fromJson(json, MallItemRecommend.class);
                                if (maimai != null) {
                                    if (maimais == null) {
                                        maimais = new ArrayList<>();
                                    }
                                    maimais.add(maimai);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return maimais;
    }

    /**
     * Decodes the cell's own data, not its item list, as an FM and upserts each audio into
     * TreasuryAudioDao by album and audio id. An audio with no album id is given -200 first, so it
     * can still be stored. Any exception, including one from a data string that decodes to null,
     * is logged and gives null.
     */
    public LibFM getFm(MCellItem cellItem) {
        if (cellItem != null) {
            Gson gson = GsonUtil.createGson();
            String json = cellItem.getData();
            if (!TextUtils.isEmpty(json)) {
                try {
                    LibFM fm = gson.fromJson(json, LibFM.class);
                    List<LibAudio> libAudios = fm.getAudioList();
                    if (libAudios != null && !libAudios.isEmpty()) {
                        for (int i = 0; i < libAudios.size(); i++) {
                            LibAudio audio = libAudios.get(i);
                            if (audio != null) {
                                if (audio.getAlbumId() == null) {
                                    audio.setAlbumId(-200);
                                }
                                if (audio.getAlbumId() != null
                                        && audio.getId() != null) {
                                    if (TreasuryAudioDao.Instance().queryAudio(audio.getAlbumId(), audio.getId()) == null) {
                                        TreasuryAudioDao.Instance().insertAudio(audio, audio.getAlbumId());
                                    } else {
                                        TreasuryAudioDao.Instance().updateAudio(audio, audio.getAlbumId(), audio.getId());
                                    }
                                }
                            }
                        }
                    }

                    return fm;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Same audio upsert for an FM already held by a card. A null FM inside the card throws, is
     * caught and gives null.
     */
    public LibFM getFm(ParentingPregFMCard fmCard) {
        if (fmCard != null) {
            try {
                LibFM fm = fmCard.getFm();

                List<LibAudio> libAudios = fm.getAudioList();
                if (libAudios != null && !libAudios.isEmpty()) {
                    for (int i = 0; i < libAudios.size(); i++) {
                        LibAudio audio = libAudios.get(i);
                        if (audio != null) {
                            if (audio.getAlbumId() == null) {
                                audio.setAlbumId(-200);
                            }
                            if (audio.getAlbumId() != null
                                    && audio.getId() != null) {
                                if (TreasuryAudioDao.Instance().queryAudio(audio.getAlbumId(), audio.getId()) == null) {
                                    TreasuryAudioDao.Instance().insertAudio(audio, audio.getAlbumId());
                                } else {
                                    TreasuryAudioDao.Instance().updateAudio(audio, audio.getAlbumId(), audio.getId());
                                }
                            }
                        }
                    }
                }
                return fm;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns 0 when no tab reply can be loaded or it has no tab list.
     */
    public int getTabCount() {
        if (getParentingTabInfoRes() != null && getParentingTabInfoRes().getTabs() != null) {
            return getParentingTabInfoRes().getTabs().size();
        }
        return 0;
    }

    /**
     * Returns -1 for an index outside the tab list, a missing reply or a null tab.
     */
    public int getTabType(int index) {
        if (getParentingTabInfoRes() != null && getParentingTabInfoRes().getTabs() != null
                && !getParentingTabInfoRes().getTabs().isEmpty() && index >= 0
                && index < getParentingTabInfoRes().getTabs().size()) {
            ParentingTab tab = getParentingTabInfoRes().getTabs().get(index);
            if (tab != null) {
                return tab.getType();
            }
        }
        return -1;
    }

    /**
     * Per-baby caches of parenting tasks (today and history) and task-pro items (today and
     * history). The getters treat an empty cached list as a miss.
     */
    private LongSparseArray<List<ParentingTask>> todayTaskListMap;
    private LongSparseArray<List<ParentingTask>> historyTaskListMap;
    private LongSparseArray<List<ParentingTaskProItem>> todayTaskProListMap;
    private LongSparseArray<List<ParentingTaskProItem>> historyTaskProListMap;

    /**
     * Fetches task-pro items. Each cursor and section is sent only when positive, and "count" is
     * REQUEST_COUNT. A refresh clears all of ParentingTaskProDao and ParentingBabyDao, not just
     * this baby, and inserts today's items as section 0 and history as section 1. A later page
     * writes no rows.
     */
    public int requestParentTaskProList(final long bid, long listId, long startId, int startIndex,
                                        int section, final boolean refresh, final boolean isDetail) {
        HashMap<String, Object> params = new HashMap<>();
        if (bid > 0) {
            params.put("bid", bid);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (section > 0) {
            params.put("section", section);
        }
        params.put("count", REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    ParentingTaskProItemListRes res = (ParentingTaskProItemListRes) data;
                    if (res != null) {
                        List<ParentingTaskProItem> todayTasks = res.getTodayList();
                        List<ParentingTaskProItem> historyTasks = res.getHistoryList();
                        List<ParentingBabyData> parentingBabyDataList = res.getParentingBabyDataList();
                        if (refresh) {
                            ParentingTaskProDao.Instance().deleteAll();
                            if (todayTasks != null && !todayTasks.isEmpty()) {
                                ParentingTaskProDao.Instance()
                                        .insertList(todayTasks, 0);
                            }
                            if (historyTasks != null && !historyTasks.isEmpty()) {
                                ParentingTaskProDao.Instance()
                                        .insertList(historyTasks, 1);
                            }
                            ParentingBabyDao.Instance().deleteAll();
                            if (parentingBabyDataList != null
                                    && !parentingBabyDataList.isEmpty()) {
                                ParentingBabyDao.Instance().insertList(parentingBabyDataList);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    ParentingTaskProItemListRes res = (ParentingTaskProItemListRes) data;
                    if (res != null) {
                        List<ParentingTaskProItem> todayTasks = res.getTodayList();
                        List<ParentingTaskProItem> historyTasks = res.getHistoryList();
                        if (refresh) {
                            if (todayTaskProListMap == null) {
                                todayTaskProListMap = new LongSparseArray<>();
                            }
                            if (historyTaskProListMap == null) {
                                historyTaskProListMap = new LongSparseArray<>();
                            }
                            // The lists are stored even when null, so a refresh reply without
                            // today's items leaves a null entry. The getters then reload such an
                            // entry from the DAO.
                            todayTaskProListMap.put(bid, todayTasks);
                            historyTaskProListMap.put(bid, historyTasks);
                            parentingBabyList = res.getParentingBabyDataList();
                        } else {
                            // For a later page, the reply's history items are added to the history
                            // list cached for bid.
                            if (historyTaskProListMap == null) {
                                historyTaskProListMap = new LongSparseArray<>();
                            }
                            List<ParentingTaskProItem> alltasks = historyTaskProListMap.get(bid);
                            if (alltasks == null) {
                                alltasks = new ArrayList<>();
                            }
                            if (historyTasks != null) {
                                alltasks.addAll(historyTasks);
                            }
                        }
                    }
                }
                args.putBoolean("refresh", refresh);
                args.putBoolean("isdetail", isDetail);
            }
        };
        return mRPCClient.runGetHttps("/parenting/task/pro/item/list/get",
                params, ParentingTaskProItemListRes.class, listener, null);
    }

    /**
     * Both callbacks are empty, so the task-pro reply is not stored.
     */
    public int requestTaskProDetail(long bid, final long taskId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("taskId", taskId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
            }
        };
        return mRPCClient.runGetHttps("/parenting/task/pro/get/by/id",
                params, ParentingTaskProRes.class, listener, null);
    }

    /**
     * On success the task's items in the cached task-pro card are set to status 1, and the card is
     * written under the puId decoded from its own data. The args carry bid and taskId whatever the
     * code.
     */
    public int requestTaskProDone(final long bid, final long taskId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("taskId", taskId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    ParentingCard card = markTaskProItemStatus(taskId, 1);
                    if (card != null) {
                        ParentingTaskProCard taskProCard = null;
                        if (!TextUtils.isEmpty(card.getData())) {
                            try {
                                taskProCard = GsonUtil
                                        .createGson().fromJson(card.getData(),
                                                ParentingTaskProCard.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (taskProCard != null && taskProCard.getPuId() != null) {
                            long pgntId = taskProCard.getPuId();
                            ParentingCardDao.Instance().update(pgntId, card);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                args.putLong("bid", bid);
                args.putLong("task_id", taskId);
            }
        };
        return mRPCClient.runPostHttps("/parenting/task/pro/done",
                params, null, ParentingTaskProDoneRes.class, listener);
    }

    /*************
     * * * * * * * * * pgnt * * * * * * * * *
     *************/
    private HashMap<String, ParentingDailyNewsListRes> pgntNewsListMap;// 必读的列表缓存

    /**
     * In-memory flag set and read through the accessors below, with no persistence.
     */
    private boolean newPgntBaby;

    public boolean isNewPgntBaby() {
        return newPgntBaby;
    }

    public void setNewPgntBaby(boolean newPgntBaby) {
        this.newPgntBaby = newPgntBaby;
    }

    /**
     * Drops every cached baby-change entry, for all babies and weeks.
     */
    public void clearBabyChangesInfo() {
        if (babyChangesInfoMap != null) {
            babyChangesInfoMap.clear();
            babyChangesInfoMap = null;
        }
    }

    /**
     * Looks up the must-read page cached by requestPgntMustReading under createKey(bid, week).
     */
    public ParentingDailyNewsListRes getPgntNewsList(long bid, int week) {
        if (pgntNewsListMap == null) {
            return null;
        }
        String key = createKey(bid, week);
        return pgntNewsListMap.get(key);
    }

    public void clearPgntNewsList() {
        if (pgntNewsListMap != null) {
            pgntNewsListMap.clear();
            pgntNewsListMap = null;
        }
    }

    /**
     * Fetches pregnancy must-read news for a week. startIndex, listId and startId are put even
     * when null. Only a first page, where isLoadMore is false, is cached under createKey(bid,
     * week), so paging does not overwrite the cached first page. position and isLoadMore go into
     * args only on success.
     */
    public int requestPgntMustReading(final long bid, final int week, final int position, Integer startIndex,
                                      Long listId, Long lastId, int count, final boolean isLoadMore) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("week", week);
        params.put("startIndex", startIndex);
        params.put("listId", listId);
        params.put("startId", lastId);
        params.put("count", count);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) data;
                    if (res != null) {
                        if (!isLoadMore) {
                            if (pgntNewsListMap == null) {
                                pgntNewsListMap = new HashMap<>();
                            }
                            String key = createKey(bid, week);
                            pgntNewsListMap.put(key, res);
                        }
                    }
                    if (args != null) {
                        args.putInt("position", position);
                        args.putBoolean("is_load_more", isLoadMore);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/parenting/pregnant/news/list/get",
                params, ParentingDailyNewsListRes.class, listener, null);
    }

    /**
     * bid is omitted when 0. On success the returned baby updates its BabyDao row, with no insert
     * fallback, unlike requestPgntInfo.
     */
    public int requestSettingBaby(final long bid) {
        HashMap<String, Object> params = new HashMap<>();
        if (bid != 0)
            params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null) {
                        BabyData baby = res.getBabyData();
                        if (baby != null) {
                            BabyDao.Instance().update(baby);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
            }
        };
        return mRPCClient.runGetHttps("/pregnant/setting/baby/get",
                params, BabyDataRes.class, listener, null);
    }

    private HashMap<String, ParentingBabyPregnantInfo> babyChangesInfoMap;

    /**
     * Caches the pregnancy info returned for a baby and pregnancy date under createKey(bid,
     * predate). position is put into args only on success.
     */
    public int requestBabyChanges(final long bid, final int predate, final int position) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("preDate", predate);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    ParentingBabyPregnantInfoRes res = (ParentingBabyPregnantInfoRes) data;
                    if (res != null) {
                        if (res.getBabyPregnantInfo() != null) {
                            if (babyChangesInfoMap == null)
                                babyChangesInfoMap = new HashMap<>();
                            String key = createKey(bid, predate);
                            babyChangesInfoMap.put(key, res.getBabyPregnantInfo());
                        }
                    }
                    if (args != null) {
                        args.putInt("position", position);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/parenting/pregnant/pregnant/info/get",
                params, ParentingBabyPregnantInfoRes.class, listener, null);
    }

    /**
     * Looks up the entry stored by requestBabyChanges. The week argument fills the same slot in
     * the key as predate did there.
     */
    public ParentingBabyPregnantInfo getBabyChangesInfo(long bid, int week) {
        if (babyChangesInfoMap != null) {
            String key = createKey(bid, week);
            return babyChangesInfoMap.get(key);
        }
        return null;
    }

    /*************
     * * * * * * * * * course * * * * * * * * * *
     *************/
    private static final String KEY_COURSE_LAST_PLAY_CHAPTER = "key_course_last_play_chapter";

    /**
     * Maps a UI position to a player position by adding the length of each skipped segment that
     * starts before it. For example, segments [10000, 20000] and [30000, 35000] with UI position
     * 25000 give 25000 + 10000 = 35000, then 35000 > 30000 adds 5000, giving 40000.
     */
    @Override
    public int correctUIToPlayer(int position) {
        long chapterId = BBMusicHelper.getBBMusicId();
        ParentingCourseChapter chapter = findChapterInList(getChapterPlayList(BBMusicHelper.getBBSetId()),
                chapterId);
        if (chapter != null) {
            List<CourseDurationBean> seekList = chapter.getSeekList();
            if (seekList != null && !seekList.isEmpty()) {
                // Segments are walked from first to last. Each comparison uses the position as
                // already shifted by the segments handled before it, so reversing the loop changes
                // the result when a chapter has several segments.
                for (int i = 0; i < seekList.size(); i++) {
                    CourseDurationBean bean = seekList.get(i);
                    if (bean != null && bean.getDurationStart() != null && bean.getDurationEnd() != null) {
                        if (position > bean.getDurationStart()) {
                            position += bean.getDurationEnd() - bean.getDurationStart();
                        }
                    }
                }
            }
        }
        return position;
    }

    /**
     * Reverse of correctUIToPlayer. Segments are walked last to first, and each segment that ends
     * at or before the position subtracts its length. For example, player position 40000 with the
     * segments above loses 5000 to become 35000, then loses 10000 to become 25000, which brings
     * back the earlier UI value.
     */
    @Override
    public int correctPlayerToUI
            (int position) {
        BTLog.d("ParentAstMgr", "correctPlayerToUI: play current = " + position);
        long chapterId = BBMusicHelper.getBBMusicId();
        ParentingCourseChapter chapter = findChapterInList(getChapterPlayList(BBMusicHelper.getBBSetId()),
                chapterId);
        if (chapter != null) {
            List<CourseDurationBean> seekList = chapter.getSeekList();
            if (seekList != null && !seekList.isEmpty()) {
                for (int i = seekList.size() - 1; i >= 0; i--) {
                    CourseDurationBean bean = seekList.get(i);
                    if (bean != null && bean.getDurationStart() != null && bean.getDurationEnd() != null) {
                        if (position >= bean.getDurationEnd()) {
                            position -= bean.getDurationEnd() - bean.getDurationStart();
                        }
                    }
                }
            }
        }
        BTLog.d("ParentAstMgr", "correctPlayerToUI: ui current = " + position);
        return position;
    }

    /**
     * Moves a position that lies strictly inside a skipped segment to that segment's end, checking
     * segments from last to first and stopping at the first hit. For example, 15000 inside [10000,
     * 20000] becomes 20000, while exactly 10000 or 20000 is left alone.
     */
    @Override
    public int correctPlayer(int currentPosition) {
        long chapterId = BBMusicHelper.getBBMusicId();
        ParentingCourseChapter chapter = findChapterInList(getChapterPlayList(BBMusicHelper.getBBSetId()),
                chapterId);
        if (chapter != null) {
            List<CourseDurationBean> seekList = chapter.getSeekList();
            if (seekList != null && !seekList.isEmpty()) {
                for (int i = seekList.size() - 1; i >= 0; i--) {
                    CourseDurationBean bean = seekList.get(i);
                    if (bean != null && bean.getDurationStart() != null && bean.getDurationEnd() != null) {
                        if (currentPosition > bean.getDurationStart() && currentPosition < bean.getDurationEnd()) {
                            BTLog.d("ParentAstMgr", "correctPlayer: jump = " + currentPosition
                                    + ", seekTo = " + bean.getDurationEnd());
                            currentPosition = bean.getDurationEnd();
                            break;
                        }
                    }
                }
            }
        }
        return currentPosition;
    }

    /**
     * Posts the course id and the origin flag to the message looper under
     * KEY_ON_COURSE_PAY_SUCCESS. Nothing is sent when the engine has no looper.
     */
    public static void sendPaySuccessMessage(long courseId, boolean isFromCourseDetailPage) {
        BTMessageLooper looper = BTEngine.singleton().getMessageLooper();
        if (looper != null) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putLong(KEY_COURSE_ID, courseId);
            bundle.putBoolean("key_from_course_detail", isFromCourseDetailPage);
            msg.setData(bundle);
            looper.sendMessage(KEY_ON_COURSE_PAY_SUCCESS, msg);
        }
    }

    /**
     * Returns false for unknown courses and for a stored null value.
     */
    public boolean isHasBought(long courseId) {
        if (hasBoughtMap != null) {
            Boolean hasBought = hasBoughtMap.get(courseId);
            return hasBought != null && hasBought;
        } else {
            return false;
        }
    }

    public void setHasBought(long courseId, boolean hasBought) {
        if (hasBoughtMap == null) {
            hasBoughtMap = new HashMap<>();
        }
        hasBoughtMap.put(courseId, hasBought);
    }

    /**
     * Returns null when the map does not exist or has no entry for the course.
     */
    public List<ParentingCourseChapter> getChapterPlayList(long courseId) {
        return chapterPlayListMap != null ? chapterPlayListMap.get(courseId) : null;
    }

    /**
     * Returns the first chapter with this id in the course's cached play list, or null.
     */
    public ParentingCourseChapter getChapterById(long courseId, long chapterId) {
        List<ParentingCourseChapter> chapterPlayList = getChapterPlayList(courseId);
        if (chapterPlayList != null && !chapterPlayList.isEmpty()) {
            for (ParentingCourseChapter chapter : chapterPlayList) {
                if (chapter == null || chapter.getChapterId() == null
                        || chapter.getChapterId() != chapterId) {
                    continue;
                }
                return chapter;
            }
        }
        return null;
    }

    /**
     * Writes the course id and name into each chapter of the given list before storing it.
     * Chapters read back from the play list therefore carry their course, which
     * updateChapterInPlayList relies on. A null list is stored as a null entry.
     */
    public void setChapterPlayList(long courseId, String courseName,
                                   List<ParentingCourseChapter> chapters) {
        if (chapterPlayListMap == null) {
            chapterPlayListMap = new HashMap<>();
        }
        if (chapters != null) {
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i) != null) {
                    chapters.get(i).setCourseId(courseId);
                    chapters.get(i).setCourseName(courseName);
                }
            }
        }
        chapterPlayListMap.put(courseId, chapters);
    }

    private ParentingCourseChapter findChapterInList(List<ParentingCourseChapter> chapters, long chapterId) {
        if (chapters != null) {
            for (ParentingCourseChapter chapter : chapters) {
                if (chapter == null || chapter.getChapterId() == null
                        || chapter.getChapterId() != chapterId) {
                    continue;
                }
                return chapter;
            }
        }
        return null;
    }

    /**
     * Works out the playing chapter's duration as the UI shows it. A positive seekDuration is
     * returned as it is. Otherwise the chapter duration is used, falling back to the player's
     * duration while playing or paused. The length of each valid skip segment is then subtracted.
     * For example, 60000 with segments of 10000 and 5000 gives 45000.
     */
    public int getCurrentPlayChapterUIDuration() {
        long chapterId = BBMusicHelper.getBBMusicId();
        ParentingCourseChapter chapter = findChapterInList(getChapterPlayList(BBMusicHelper.getBBSetId()),
                chapterId);
        int duration = 0;
        if (chapter != null) {
            int seekDuration = chapter.getSeekDuration() == null ? 0
                    : chapter.getSeekDuration();
            if (seekDuration > 0) {
                return seekDuration;
            }
            duration = (chapter.getDuration() == null ? 0 : chapter.getDuration());
            if (duration <= 0
                    && (BBMusicHelper.getBBState() == BBState.Playing
                    || BBMusicHelper.getBBState() == BBState.Paused)) {
                duration = BBMusicHelper.getBBDuration();
            }
            if (duration > 0) {
                List<CourseDurationBean> seekList = chapter.getSeekList();
                if (seekList != null && !seekList.isEmpty()) {
                    for (CourseDurationBean bean : seekList) {
                        if (bean == null || bean.getDurationEnd() == null
                                || bean.getDurationStart() == null) {
                            continue;
                        }
                        int seek = bean.getDurationEnd() - bean.getDurationStart();
                        if (seek >= 0) {
                            duration -= seek;
                        }
                    }
                }
            }
        }
        return duration;
    }

    /**
     * Same calculation for any chapter, without the player fallback, so a chapter with no duration
     * gives 0.
     */
    public int getChapterDuration(ParentingCourseChapter chapter) {
        int duration = 0;
        if (chapter != null) {
            int seekDuration = chapter.getSeekDuration() == null ? 0
                    : chapter.getSeekDuration();
            if (seekDuration > 0) {
                return seekDuration;
            }
            duration = (chapter.getDuration() == null ? 0 : chapter.getDuration());
            if (duration > 0) {
                List<CourseDurationBean> seekList = chapter.getSeekList();
                if (seekList != null && !seekList.isEmpty()) {
                    for (CourseDurationBean bean : seekList) {
                        if (bean == null || bean.getDurationEnd() == null
                                || bean.getDurationStart() == null) {
                            continue;
                        }
                        int seek = bean.getDurationEnd() - bean.getDurationStart();
                        if (seek >= 0) {
                            duration -= seek;
                        }
                    }
                }
            }
        }
        return duration;
    }

    /**
     * Cache first, then ParentingCourseDao with the quality type. A null DAO result is not cached.
     */
    public List<ParentingCourse> getQualityCourseList() {
        if (courseListCache == null) {
            courseListCache = new SparseArray<>();
        }
        List<ParentingCourse> courses = courseListCache.get(TYPE_COURSE_QUALITY);
        if (courses != null) {
            return courses;
        }
        courses = ParentingCourseDao.Instance().queryList(TYPE_COURSE_QUALITY);
        if (courses != null) {
            courseListCache.put(TYPE_COURSE_QUALITY, courses);
        }
        return courses;
    }

    /**
     * Cache first, then ParentingCourseDao with the "my" type, using the same null rule as
     * getQualityCourseList.
     */
    public List<ParentingCourse> getMyCourseList() {
        if (courseListCache == null) {
            courseListCache = new SparseArray<>();
        }
        List<ParentingCourse> courses = courseListCache.get(TYPE_COURSE_MY);
        if (courses != null) {
            return courses;
        }
        courses = ParentingCourseDao.Instance().queryList(TYPE_COURSE_MY);
        if (courses != null) {
            courseListCache.put(TYPE_COURSE_MY, courses);
        }
        return courses;
    }

    /**
     * For example, id 42 with secret "abc" gives "42_abc". A null secret is formatted as the text
     * "null", giving "42_null".
     */
    private static String createCourseKey(long courseId, String secret) {
        return String.format("%s_%s", String.valueOf(courseId), secret);
    }

    /**
     * Cache first by course key, then CourseDetailDao by id and secret. A DAO hit is cached under
     * the same key.
     */
    public ParentingCourseDetail getCourseDetail(long courseId, String secret) {
        String courseKey = createCourseKey(courseId, secret);
        if (courseDetailMap == null) {
            courseDetailMap = new HashMap<>();
        }
        ParentingCourseDetail courseDetail = courseDetailMap.get(courseKey);
        if (courseDetail != null) {
            return courseDetail;
        }
        courseDetail = CourseDetailDao.Instance().query(courseId, secret);
        if (courseDetail != null) {
            courseDetailMap.put(courseKey, courseDetail);
        }
        return courseDetail;
    }

    /**
     * Rebuilds the player state for a course from its cached detail. It stores the bought flag,
     * decodes the first type 1 module into chapters and stores them as the play list. If music is
     * playing, it rebuilds the music item list and keeps the current item id. Nothing happens when
     * no detail is found.
     */
    private void refreshMusicCourse(long courseId) {
        ParentingCourseDetail courseDetail = getMusicCourseDetail(courseId);
        if (courseDetail != null) {
            String headPic = courseDetail.getHeadPic();
            String courseName = courseDetail.getName();
            boolean isHasBought = courseDetail.getHasBought() != null
                    && courseDetail.getHasBought();
            setHasBought(courseId, isHasBought);

            List<ParentingCourseChapter> chapters = null;
            List<ParentingCourseDetailModule> modules = courseDetail
                    .getModules();
            Gson gson = GsonUtil.createGson();
            if (modules != null && !modules.isEmpty()) {
                for (int i = 0; i < modules.size(); i++) {
                    ParentingCourseDetailModule module = modules.get(i);
                    if (module != null && module.getType() != null
                            && !TextUtils.isEmpty(module.getData())) {
                        // 章节列表模块
                        if (module.getType() == 1) {
                            Type type = new TypeToken<List<ParentingCourseChapter>>() {
                            }.getType();
                            try {
                                chapters = gson.fromJson(module.getData(), type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A module that decodes to no chapters does not stop the search, so a
                            // later type 1 module can still supply the list.
                            if (chapters != null && !chapters.isEmpty()) {
                                setChapterPlayList(courseId, courseName,
                                        chapters);
                                break;
                            }
                        }
                    }
                }
            }
            if (BBMusicHelper.getBBState() == BBState.Playing
                    && chapters != null) {
                List<BBMusicItem> musicList = BBMusicItemFactory
                        .generateBBMusicItemListWithChapter(chapters, headPic);
                if (musicList != null) {
                    long curId = BBMusicHelper.getBBMusicId();
                    BBMusicHelper.initBBMusicItem(musicList, curId, true,
                            isHasBought);
                }
            }
        }
    }

    /**
     * Fetches a course detail, sending secret only when non-empty. onResponse deletes the old row
     * for (courseId, secret) before inserting the new one, so the row goes away even when the
     * reply has no detail. afterResponse updates both detail caches, and on a pay success
     * refreshes the player and sends the message.
     */
    public int requestCourseDetail(final long courseId, final String secret,
                                   final boolean isPaySuccess, final boolean isFromCourseDetailPage) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        if (!TextUtils.isEmpty(secret)) {
            params.put("secret", secret);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    ParentingCourseDetailRes res = (ParentingCourseDetailRes) data;
                    if (res != null) {
                        CourseDetailDao.Instance().delete(courseId, secret);
                        ParentingCourseDetail courseDetail = res
                                .getCourseDetail();
                        if (courseDetail != null) {
                            CourseDetailDao.Instance().insert(courseDetail);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    ParentingCourseDetailRes res = (ParentingCourseDetailRes) data;
                    if (courseDetailMap == null) {
                        courseDetailMap = new HashMap<>();
                    }
                    if (musicCourseDetailMap == null) {
                        musicCourseDetailMap = new LongSparseArray<>();
                    }
                    String courseKey = createCourseKey(courseId, secret);
                    ParentingCourseDetail courseDetail = res.getCourseDetail();
                    // A reply without detail removes the course from both caches, so the getters
                    // fall back to the DAO.
                    if (courseDetail == null) {
                        courseDetailMap.remove(courseKey);
                        musicCourseDetailMap.remove(courseId);
                    } else {
                        courseDetailMap.put(courseKey, courseDetail);
                        musicCourseDetailMap.put(courseId, courseDetail);
                    }
                }
                // This runs whatever the result code. refreshMusicCourse runs before the message
                // is sent, so handlers of the pay-success message find the bought flag and chapter
                // list already updated.
                if (isPaySuccess) {
                    refreshMusicCourse(courseId);
                    sendPaySuccessMessage(courseId, isFromCourseDetailPage);
                }
            }
        };
        return mRPCClient.runGetHttps("/parenting/course/detail/get", params,
                ParentingCourseDetailRes.class, listener, null);
    }

    /**
     * Looks a course up by outCode. The old row is deleted by the course id the reply carries (0
     * if null), and the detail is cached under the secret found in the detail itself.
     */
    public int requestCourseDetailByOutCode(final String outCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("outCode", outCode);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    ParentingCourseDetailRes res = (ParentingCourseDetailRes) data;
                    if (res != null) {
                        ParentingCourseDetail courseDetail = res
                                .getCourseDetail();
                        if (courseDetail != null) {
                            long courseId = (courseDetail.getCourseId() == null ? 0
                                    : courseDetail.getCourseId());
                            CourseDetailDao.Instance().delete(courseId);
                            CourseDetailDao.Instance().insert(courseDetail);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    if (courseDetailMap == null) {
                        courseDetailMap = new HashMap<>();
                    }
                    if (musicCourseDetailMap == null) {
                        musicCourseDetailMap = new LongSparseArray<>();
                    }
                    ParentingCourseDetailRes res = (ParentingCourseDetailRes) data;
                    if (res != null) {
                        ParentingCourseDetail courseDetail = res
                                .getCourseDetail();
                        if (courseDetail != null) {
                            long courseId = (courseDetail.getCourseId() == null ? 0
                                    : courseDetail.getCourseId());
                            String courseKey = createCourseKey(courseId,
                                    courseDetail.getSecret());
                            courseDetailMap.put(courseKey, courseDetail);
                            musicCourseDetailMap.put(courseId, courseDetail);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/parenting/course/detail/get/by/outcode", params,
                ParentingCourseDetailRes.class, listener, null);
    }

    /**
     * Fetches a page of quality courses. Cursors are sent only when positive, and "count" is
     * MAX_COURSE_COUNT. Only a refresh replaces the stored and cached list, and a reply with a
     * null list removes the cache entry while still clearing the table.
     */
    public int requestQualityCourseList(final boolean refresh,
                                        long puId, long listId, long startId, int startIndex) {
        HashMap<String, Object> params = new HashMap<>();
        if (puId > 0) {
            params.put("puId", puId);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        params.put("count", MAX_COURSE_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    ParentingCourseListRes res = (ParentingCourseListRes) data;
                    if (res != null && refresh) {
                        List<ParentingCourse> courseList = res.getCourses();
                        ParentingCourseDao.Instance().delete(TYPE_COURSE_QUALITY);
                        if (courseList != null) {
                            ParentingCourseDao.Instance().insertList(
                                    TYPE_COURSE_QUALITY, courseList);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    ParentingCourseListRes res = (ParentingCourseListRes) data;
                    if (res != null && refresh) {
                        List<ParentingCourse> courseList = res.getCourses();
                        if (courseListCache == null) {
                            courseListCache = new SparseArray<>();
                        }
                        if (courseList == null) {
                            courseListCache.remove(TYPE_COURSE_QUALITY);
                        } else {
                            courseListCache.put(TYPE_COURSE_QUALITY, courseList);
                        }
                    }
                }
                args.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/parenting/course/list/get", params,
                ParentingCourseListRes.class, listener, null);
    }

    /**
     * Same as requestQualityCourseList for the user's own courses, stored under TYPE_COURSE_MY.
     * Unlike the quality request, it puts nothing into args.
     */
    public int requestMyCourseList(final boolean refresh,
                                   long listId, long startId, int startIndex) {
        HashMap<String, Object> params = new HashMap<>();
        if (listId > 0) {
            params.put("listId", listId);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        params.put("count", MAX_COURSE_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code == 0) {
                    ParentingCourseListRes res = (ParentingCourseListRes) data;
                    if (res != null && refresh) {
                        List<ParentingCourse> chapterList = res.getCourses();
                        ParentingCourseDao.Instance().delete(TYPE_COURSE_MY);
                        if (chapterList != null) {
                            ParentingCourseDao.Instance().insertList(TYPE_COURSE_MY,
                                    chapterList);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    ParentingCourseListRes res = (ParentingCourseListRes) data;
                    if (res != null && refresh) {
                        List<ParentingCourse> chapterList = res.getCourses();
                        if (courseListCache == null) {
                            courseListCache = new SparseArray<>();
                        }
                        if (chapterList == null) {
                            courseListCache.remove(TYPE_COURSE_MY);
                        } else {
                            courseListCache.put(TYPE_COURSE_MY, chapterList);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/parenting/course/list/get/for/user", params,
                ParentingCourseListRes.class, listener, null);
    }

    /**
     * Shows the music bar loading state before requesting the chapter's URL. A failure hides it
     * again. On success the returned URL, duration and seek data are copied into the cached play
     * list entry.
     */
    public int requestChapter(final long chapterId, final String secret) {
        Utils.showMusicBarLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("chapterId", chapterId);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                args.putLong("id", chapterId);
                args.putString("secret", secret);
                if (code == 0) {
                    ParentingCourseChapterRes res = (ParentingCourseChapterRes) data;
                    if (res != null) {
                        ParentingCourseChapter chapter = res.getCourseChapter();
                        updateChapterInPlayList(chapter);
                    }
                } else {
                    Utils.hideMusicBarLoading();
                }
            }
        };
        return mRPCClient.runGetHttps("/parenting/course/chapter/url/get", params,
                ParentingCourseChapterRes.class, listener, null);
    }

    /**
     * Finds the chapter in its course's cached play list and copies the media and seek fields onto
     * it. The seek mapping methods read the seek list from that cached entry. Nothing happens when
     * the course has no play list or the chapter is not in it.
     */
    private void updateChapterInPlayList(ParentingCourseChapter courseChapter) {
        if (courseChapter == null) {
            return;
        }
        List<ParentingCourseChapter> chapters = null;
        chapters = getChapterPlayList(courseChapter
                .getCourseId() == null ? 0
                : courseChapter.getCourseId());
        if (chapters != null) {
            long chapterId = courseChapter.getChapterId() == null ? 0
                    : courseChapter.getChapterId();
            for (int i = 0; i < chapters.size(); i++) {
                ParentingCourseChapter chapter = chapters.get(i);
                if (chapter == null || chapter.getChapterId() == null
                        || chapterId != chapter.getChapterId()) {
                    continue;
                }
                chapter.setDuration(courseChapter.getDuration());
                chapter.setUrl(courseChapter.getUrl());
                chapter.setMediaUrl(courseChapter.getMediaUrl());
                chapter.setSeekDuration(courseChapter.getSeekDuration());
                chapter.setSeekList(courseChapter.getSeekList());
                break;
            }
        }
    }

    /**
     * On success it stores the course's bought flag (false when null), its play list of chapters
     * with the name defaulting to "", and its detail in musicCourseDetailMap.
     */
    public int requestChapterDetail(final long chapterId, final String secret) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("chapterId", chapterId);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    ParentingCourseChapterDetailRes res = (ParentingCourseChapterDetailRes) data;
                    if (res != null) {
                        ParentingCourseDetail course = res.getCourse();
                        if (course != null) {
                            long courseId = course.getCourseId() == null ? 0
                                    : course.getCourseId();
                            setHasBought(courseId, course.getHasBought() == null ? false : course.getHasBought());
                            String courseName = course.getName() == null ? "" : course.getName();
                            setChapterPlayList(courseId, courseName, res.getChapters());
                            if (musicCourseDetailMap == null) {
                                musicCourseDetailMap = new LongSparseArray<>();
                            }
                            musicCourseDetailMap.put(courseId, course);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/parenting/course/chapter/detail/get", params,
                ParentingCourseChapterDetailRes.class, listener, null);
    }

    /**
     * Cache by course id first, then CourseDetailDao by id alone. A DAO hit is cached.
     */
    public ParentingCourseDetail getMusicCourseDetail(long courseId) {
        if (musicCourseDetailMap == null) {
            musicCourseDetailMap = new LongSparseArray<>();
        }
        ParentingCourseDetail courseDetail = musicCourseDetailMap.get(courseId);
        if (courseDetail != null) {
            return courseDetail;
        }
        courseDetail = CourseDetailDao.Instance().query(courseId);
        if (courseDetail != null) {
            musicCourseDetailMap.put(courseId, courseDetail);
        }
        return courseDetail;
    }

    /*************
     * * * * * * * * * course-progress * * * * * * * * *
     *************/
    public List<ChapterProgress> queryProgressListByCourseId(long courseId) {
        // Returns the stored progress rows of every chapter of the course.
        return ChapterProgressDao.Instance().queryList(courseId);
    }

    public ChapterProgress queryChapterProgress(long courseId, long chapterId) {
        return ChapterProgressDao.Instance().query(courseId, chapterId);
    }

    /**
     * 获取等于或超过99%时，认为已经播放完，不保存断续播放进度，播放时进度从0开始
     */
    public int getCurrentChapterProgress(long courseId, long chapterId) {
        // For example, playedTime 59400 of duration 60000 gives 99 percent and so -1, while
        // playedTime 30000 gives 50 percent and returns 30000. A missing row or a duration of 0 or
        // less also returns -1.
        ChapterProgress progress = queryChapterProgress(courseId, chapterId);
        if (progress != null) {
            if (progress.duration <= 0) {
                return -1;
            } else {
                int playedPercent = (progress.playedTime * 100) / progress.duration;
                if (playedPercent >= 99) {
                    return -1;
                }
                return progress.playedTime;
            }
        }
        return -1;
    }

    /**
     * Overwrites the chapter's stored duration and played time. The completed flag only moves from
     * 0 to 1, when played time reaches 99 percent of a positive duration, so watching less later
     * does not clear it. The completion message is posted to the main handler and sent once at
     * that change.
     */
    public int updateChapterProgress(final long courseId, final long chapterId, int duration, int playedTime) {
        ChapterProgress chapterProgress = ChapterProgressDao.Instance().query(courseId, chapterId);
        if (chapterProgress == null) {
            chapterProgress = new ChapterProgress();
        }
        chapterProgress.courseId = courseId;
        chapterProgress.chapterId = chapterId;
        chapterProgress.duration = duration;
        chapterProgress.playedTime = playedTime;
        if (chapterProgress.completed == 0 && duration > 0) {
            int playedPercent = ((chapterProgress.playedTime * 100) / duration);
            if (playedPercent >= 99) {
                chapterProgress.completed = 1;
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendCompletedChapterMessage(courseId, chapterId);
                    }
                });
            }
        }
        return ChapterProgressDao.Instance().update(chapterProgress);
    }

    /**
     * Sends the course and chapter ids to the message looper under
     * "key_completed_chapter_play_state".
     */
    private void sendCompletedChapterMessage(long courseId, long chapterId) {
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        message.setData(bundle);
        bundle.putLong("course_id", courseId);
        bundle.putLong("chapter_id", chapterId);
        BTEngine.singleton().getMessageLooper().sendMessage("key_completed_chapter_play_state", message);
    }

    /**
     * Inserts a new row and sets completed from the same 99 percent rule. A duration of 0 counts
     * as not completed.
     */
    public int insertChapterProgress(long courseId, long chapterId, int duration, int playedTime) {
        ChapterProgress chapterProgress = new ChapterProgress();
        chapterProgress.courseId = courseId;
        chapterProgress.chapterId = chapterId;
        chapterProgress.duration = duration;
        chapterProgress.playedTime = playedTime;
        if (duration == 0) {
            chapterProgress.completed = 0;
        } else {
            int playedPercent = ((chapterProgress.playedTime * 100) / duration);
            if (playedPercent >= 99) {
                chapterProgress.completed = 1;
            } else {
                chapterProgress.completed = 0;
            }
        }
        return ChapterProgressDao.Instance().insert(chapterProgress);
    }

    /**
     * Adds up played time over the course's chapters, where a completed chapter counts its full
     * duration. For example, a completed chapter of 60000 and one played to 20000 give 80000.
     */
    public int getCourseAllPlayedTime(long courseId) {
        int courseAllTime = 0;
        List<ChapterProgress> progressList = queryProgressListByCourseId(courseId);
        if (progressList != null && !progressList.isEmpty()) {
            for (ChapterProgress progress : progressList) {
                if (progress != null) {
                    if (progress.completed == 1) {
                        courseAllTime += progress.duration;
                    } else {
                        courseAllTime += progress.playedTime;
                    }
                }
            }
        }
        return courseAllTime;
    }

    /*************
     * * * * * * * * * course-last-chapter * * * * * * * * *
     *************/
    public int updateCourseLastChapter(long courseId, long chapterId) {
        // Writes a new last-chapter record through update, keyed by course.
        CourseLastChapter courseLastChapter = new CourseLastChapter();
        courseLastChapter.courseId = courseId;
        courseLastChapter.chapterId = chapterId;
        return CourseLastChapterDao.Instance().update(courseLastChapter);
    }

    public int insertCourseLastChapter(long courseId, long chapterId) {
        CourseLastChapter courseLastChapter = new CourseLastChapter();
        courseLastChapter.courseId = courseId;
        courseLastChapter.chapterId = chapterId;
        // Inserts a last-chapter record for the course.
        return CourseLastChapterDao.Instance().insert(courseLastChapter);
    }

    private CourseLastChapter queryCourseLastChapter(long courseId) {
        return CourseLastChapterDao.Instance().query(courseId);
    }

    /**
     * Returns -1 when no last chapter has been stored for the course.
     */
    public long queryCourseLastChapterId(long courseId) {
        CourseLastChapter courseLastChapter = queryCourseLastChapter(courseId);
        if (courseLastChapter != null) {
            return courseLastChapter.chapterId;
        }
        return -1;
    }

    // ---- pregnancy page cells and tools (from the pregnancy day's information)

    /** The tools of the last pregnancy day information that arrived. */
    public List<ParentingTool> pgntParentTools;

    /**
     * Delegates to PregnantMgr, which holds the cells for a baby and pregnancy date.
     */
    public List<MCellItem> getMCellList(long bid, int pregDate) {
        return BTEngine.singleton().getPregnantMgr().getMCellList(bid, pregDate);
    }

    // ---- assistant items and weekly tasks

    public int refreshParentItems(final long bid) {
        // Replaces the baby's stored tip and cell items. The old ones are deleted before the new
        // ones are inserted, so a reply without them leaves none. getTip and the getX(long) cell
        // decoders then read these rows. bid is put into args whatever the code.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                ParentV1AssistListRes res = (ParentV1AssistListRes) data;
                if (code == 0 && res != null) {
                    ParentAstTipDao.Instance().deleteTip(bid);
                    if (res.getTip() != null) {
                        ParentAstTipDao.Instance().insertTip(bid, res.getTip());
                    }
                    ParentAstCellItemDao.Instance().deleteCellItem(bid);
                    if (res.getItemList() != null) {
                        ParentAstCellItemDao.Instance().insertCellItems(bid, res.getItemList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                args.putLong("bid", bid);
            }
        };
        return mRPCClient.runGetHttps("/parent/v1/assist/item/get", params, ParentV1AssistListRes.class, listener, null);
    }

    /** The baby's unfinished task count is read: it goes back to 0. */
    public void resetUncompleteTaskCount(long bid) {
        // Writes only when the stored count is not already 0, so a repeated reset does no database
        // write.
        ParentTaskInfo info = ParentAstTaskInfoDao.Instance().queryTaskInfo(bid);
        if (info != null && info.getCount() != 0) {
            info.setCount(0);
            ParentAstTaskInfoDao.Instance().updateTaskInfo(info);
        }
    }

    public int refreshAddCompleteTask(long bid, int taskId, long week) {
        // Both task status changes share taskStatus and differ only in the endpoint path.
        return taskStatus("/parent/v1/task/status/completed", bid, taskId, week);
    }

    public int refreshAddUnCompleteTask(long bid, int taskId, long week) {
        return taskStatus("/parent/v1/task/status/reset", bid, taskId, week);
    }

    /**
     * Posts the status change without touching any table or cache. The args carry bid, taskId and
     * week so the receiver can update its own view.
     */
    private int taskStatus(String path, final long bid, final int taskId, final long week) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("taskId", taskId);
        params.put("week", week);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                args.putLong("bid", bid);
                args.putInt("task_id", taskId);
                args.putLong("task_week", week);
            }
        };
        return mRPCClient.runPostHttps(path, params, null, CommonRes.class, listener);
    }

    /** Completed tasks by week: week 0 asks for the first page, else the page before that week. */
    public int refreshCompleteTasks(final long bid, long week) {
        // The page size is fixed at 20 and echoed in args together with bid.
        final int count = 20;
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("week", week);
        params.put("count", count);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                args.putLong("bid", bid);
                args.putInt("count", count);
            }
        };
        return mRPCClient.runGetHttps("/parent/v1/task/completed/get", params, ParentV1TaskCompletedListRes.class, listener, null);
    }

    /**
     * A refresh sends only bid and onlyCompleted, leaving out the paging fields. A later page also
     * sends start, startId, listId and done. The reply is not stored, and the args carry bid,
     * onlyCompleted and refresh.
     */
    public int requestMilestoneList(final long bid, int start, long startId, long listId, boolean done,
                                    final boolean onlyCompleted, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        if (!refresh) {
            params.put("start", start);
            params.put("startId", startId);
            params.put("listId", listId);
            params.put("done", done);
        }
        params.put("onlyCompleted", onlyCompleted);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                args.putLong("bid", bid);
                args.putBoolean("onlyCompleted", onlyCompleted);
                args.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/parent/assistant/milestone/done/list/get", params, AssistantMilestoneListRes.class, listener, null);
    }

    // ---- parenting tasks (today and history)

    /** A refresh (all cursors 0) replaces the cached today and history lists; a page only adds to history. */
    public int requestParentTaskList(final long bid, long listId, long startId, int startIndex, int section,
                                     final boolean refresh, boolean history) {
        // A refresh sends only bid and history. A later page adds listId, startId, startIndex and
        // section.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        if (!refresh) {
            params.put("listId", listId);
            params.put("startId", startId);
            params.put("startIndex", startIndex);
            params.put("section", section);
        }
        params.put("history", history);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                ParentingTaskListRes res = (ParentingTaskListRes) data;
                if (code != 0 || res == null) {
                    return;
                }
                // Tasks that come without a bid are given the requested bid, so the rows inserted
                // below can be found again by baby.
                for (List<ParentingTask> l : new List[]{res.getTodayList(), res.getHistoryList()}) {
                    for (int i = 0; l != null && i < l.size(); i++) {
                        if (l.get(i) != null && l.get(i).getBid() == null) {
                            l.get(i).setBid(bid);
                        }
                    }
                }
                // A refresh deletes the baby's rows and inserts the today list as section 0.
                // History items go into section 1 on every successful reply, so paged history
                // accumulates in the table.
                if (refresh) {
                    ParentTaskDao.Instance().delete(bid);
                    if (res.getTodayList() != null) {
                        ParentTaskDao.Instance().insertList(res.getTodayList(), 0);
                    }
                }
                if (res.getHistoryList() != null) {
                    ParentTaskDao.Instance().insertList(res.getHistoryList(), 1);
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                // Drops the baby's cached lists instead of filling them, so the next getter reads
                // the rows just written.
                if (code == 0) {
                    if (todayTaskListMap != null) {
                        todayTaskListMap.remove(bid);
                    }
                    if (historyTaskListMap != null) {
                        historyTaskListMap.remove(bid);
                    }
                }
                args.putLong("bid", bid);
            }
        };
        return mRPCClient.runGetHttps("/parenting/task/list/get", params, ParentingTaskListRes.class, listener, null);
    }

    /**
     * No listener is passed, so the reply is not processed by this manager.
     */
    public int requestParentingTask(final long bid, long taskId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("taskId", taskId);
        return mRPCClient.runGetHttps("/parenting/task/get/by/id", params, ParentingTaskRes.class, null, null);
    }

    /**
     * Marks a task done with an emotion. parentingTask stores it as complete with the current time
     * and the emotion, in the today or history section.
     */
    public int refreshTaskDone(long bid, long taskId, int emotion, boolean needRes, boolean today) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("emotion", emotion);
        params.put("needRes", needRes);
        return parentingTask("/parenting/task/done", params, bid, taskId, emotion, true, today, ParentingTaskDoneRes.class);
    }

    /**
     * Resets a task. parentingTask clears its completion time and leaves the stored emotion
     * unchanged.
     */
    public int refreshTaskReset(long bid, long taskId, boolean needRes, boolean today) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("needRes", needRes);
        return parentingTask("/parenting/task/reset", params, bid, taskId, 0, false, today, CommonRes.class);
    }

    /**
     * Updates the emotion of a task that is already done. It passes complete as true and today as
     * true, so the stored row in section 0 is rewritten with a fresh completion time.
     */
    public int requestTaskEmotionUpdate(Long bid, long taskId, int emotion) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("emotion", emotion);
        return parentingTask("/parenting/task/update/done/emotion", params, bid, taskId, emotion, true, true, CommonRes.class);
    }

    /** The cached task of the baby takes the new state; the reply names bid, task and emotion. */
    private int parentingTask(String path, HashMap<String, Object> params, final long bid, final long taskId,
                              final int emotion, final boolean complete, final boolean today, Type resClass) {
        // bid and taskId are added to the caller's map, so each entry point only supplies its
        // extra fields. On success the stored task gets the new completion state, a completion
        // time of now or null, and the emotion only when completing. It is written to section 0
        // when today is true and section 1 otherwise. The cached lists for the baby are then
        // dropped so the getters reload.
        params.put("bid", bid);
        params.put("taskId", taskId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object data) {
                if (code != 0) {
                    return;
                }
                ParentingTask task = ParentTaskDao.Instance().query(bid, taskId);
                if (task != null) {
                    task.setComplete(complete);
                    task.setCompletedTime(complete ? new Date() : null);
                    if (complete) {
                        task.setEmotion(emotion);
                    }
                    ParentTaskDao.Instance().update(bid, task, today ? 0 : 1);
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object data, Bundle args) {
                if (code == 0) {
                    if (todayTaskListMap != null) {
                        todayTaskListMap.remove(bid);
                    }
                    if (historyTaskListMap != null) {
                        historyTaskListMap.remove(bid);
                    }
                }
                // These args are written whatever the result code, so receivers always learn which
                // baby, task and emotion the reply concerns.
                args.putLong("bid", bid);
                args.putLong("task_id", taskId);
                args.putInt("task_emotion_value", emotion);
            }
        };
        return mRPCClient.runPostHttps(path, params, null, resClass, listener);
    }
}
