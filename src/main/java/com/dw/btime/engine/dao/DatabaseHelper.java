/*
 * Opens the app's SQLite file "btime.db" at schema version 71 and hands table setup to the DAO
 * singletons. Android's SQLiteOpenHelper calls onCreate the first time the file is created and
 * onUpgrade when the stored version is lower than 71. The two paths never call each other. Every
 * DAO gets the same db handle, and in onUpgrade also both version numbers, and decides for its own
 * table whether to keep, drop or rebuild it.
 */
package com.dw.btime.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.engine.BTEngine;

/**
 * Building an instance does not touch the file. SQLiteOpenHelper opens it the first time a
 * readable or writable database is requested, and that is when the callbacks below run.
 */
public class DatabaseHelper extends SQLiteOpenHelper{

    /**
     * Name and version are fixed literals, so every instance opens the same file. The null factory
     * gives SQLite's default cursors.
     */
    public DatabaseHelper(Context context) {
        // 71 is the version stored in the file, and raising it makes the next open call onUpgrade
        // with oldVersion 71. Some DAOs compare against it directly: CourseLastChapterDao treats
        // 71 as current, and EventPostDao rebuilds on any difference. So a bump has to be checked
        // against each DAO's onUpgrade.
        super(context, "btime.db", null, 71);
    }

    /**
     * SQLiteOpenHelper runs this inside one transaction and writes the version only after it
     * returns. An exception from any DAO therefore rolls back every table created so far and
     * leaves the version at 0, so the next open tries creation again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each line goes through the DAO's static accessor, which also builds that singleton on
        // first use. CourseLastChapterDao and EventPostDao, for instance, create their instance
        // lazily with an unsynchronized null check.
        GrowthDao.Instance().onCreate(db);
        ActivityDao.Instance().onCreate(db);
        ActivityStatisDao.Instance().onCreate(db);
        BabyDao.Instance().onCreate(db);
        FileCacheDao.Instance().onCreate(db);
        RelativeDao.Instance().onCreate(db);
        MsgDao.Instance().onCreate(db);
        // Calls run strictly in the listed order on the same handle. A new table's creation
        // belongs in this list as well as in onUpgrade.
        LitNewsDao.Instance().onCreate(db);
        VaccineDao.Instance().onCreate(db);
        VaccineDaoEx.Instance().onCreate(db);
        UserDao.Instance().onCreate(db);
        RefreshTimeDao.Instance().onCreate(db);
        HistoryDao.Instance().onCreate(db);
        CloudFileDao.Instance().onCreate(db);
        MsgUserDao.Instance().onCreate(db);
        AdBannerDao.Instance().onCreate(db);
        TreasuryTagDao.Instance().onCreate(db);
        TreasuryDao.Instance().onCreate(db);
        TreasuryAudioDao.Instance().onCreate(db);
        TreasuryMusicDownDao.Instance().onCreate(db);
        TreasuryAlbumDownDao.Instance().onCreate(db);
        ParentAstTipDao.Instance().onCreate(db);
        ParentAstTaskInfoDao.Instance().onCreate(db);
        RelativeRecDao.Instance().onCreate(db);
        RelativeRecUserDao.Instance().onCreate(db);
        TreasuryMsgDao.Instance().onCreate(db);
        TreasuryUserDao.Instance().onCreate(db);
        ActivityMediaStatisDao.Instance().onCreate(db);
        EventTopicDao.Instance().onCreate(db);
        EventPostDao.Instance().onCreate(db);
        EventUserDao.Instance().onCreate(db);
        MallRecommItemDao.Instance().onCreate(db);
        MallAddressDao.Instance().onCreate(db);
        LocalActCommentDao.Instance().onCreate(db);
        LocalActQuickLikeDao.Instance().onCreate(db);
        MallDirectoryDao.Instance().onCreate(db);
        MallHomeItemDao.Instance().onCreate(db);
        FavorFileDao.Instance().onCreate(db);
        TreasuryCategoryDao.Instance().onCreate(db);
        PrenatalCareDao.Instance().onCreate(db);
        PrenatalCareIndexDao.Instance().onCreate(db);
        PrenatalCareItemDao.Instance().onCreate(db);
        MallSaleFieldTopicDao.Instance().onCreate(db);
        MallSaleItemDao.Instance().onCreate(db);
        ParentAstCellItemDao.Instance().onCreate(db);
        CommunityItemDataDao.Instance().onCreate(db);
        CommunityUserDao.Instance().onCreate(db);
        CommunityCategoryDao.Instance().onCreate(db);
        CommunityMsgDao.Instance().onCreate(db);
        CommunityPostDao.Instance().onCreate(db);
        CommunityPostTagDao.Instance().onCreate(db);
        CommunityPostTagDetailDao.Instance().onCreate(db);
        MallMsgDao.Instance().onCreate(db);
        MallCategoryDao.Instance().onCreate(db);
        MallGroupDao.Instance().onCreate(db);
        MallAreaItemDao.Instance().onCreate(db);
        AdScreenOverlayDao.Instance().onCreate(db);
        WebViewScrollCacheDao.Instance().onCreate(db);
        ActivityPrivacyDao.Instance().onCreate(db);
        UserMsgDao.Instance().onCreate(db);
        UserMsgGroupDao.Instance().onCreate(db);
        InteractionMsgDao.Instance().onCreate(db);
        IntelCodeDao.Instance().onCreate(db);
        TreasuryFavAudioDao.Instance().onCreate(db);
        LitClassOptDao.Instance().onCreate(db);
        LitClassDao.Instance().onCreate(db);
        LitClassActivityDao.Instance().onCreate(db);
        LitClassCloudFileDao.Instance().onCreate(db);
        LitClassRefreshTimeDao.Instance().onCreate(db);
        TeacherDao.Instance().onCreate(db);
        StudentDao.Instance().onCreate(db);
        LitParentDao.Instance().onCreate(db);
        LitActivityStatDao.Instance().onCreate(db);
        LitFavorFileDao.Instance().onCreate(db);
        LitActCommentExDao.Instance().onCreate(db);
        LitActQuickLikeExDao.Instance().onCreate(db);
        LitClassMediaStatisDao.Instance().onCreate(db);
        LitClassNoticeReceiveInfoDao.Instance().onCreate(db);

        // In this method the four homework DAOs come before RecipeGroupDao, while onUpgrade calls
        // them after LocalUserMsgDao. The order of the two lists is not kept in step.
        LitClassWorkReceiveInfoDao.Instance().onCreate(db);
        HomeWorkSubmitDataDao.Instance().onCreate(db);
        HomeworkRemarkDataDao.Instance().onCreate(db);
        HomeWorkSubmitTypeDao.Instance().onCreate(db);

        RecipeGroupDao.Instance().onCreate(db);
        BBStoryTipDao.Instance().onCreate(db);
        BBStoryTemplateDao.Instance().onCreate(db);
        BBStoryDataDao.Instance().onCreate(db);
        AssistantTaskDao.Instance().onCreate(db);
        ParentBabyDataDao.Instance().onCreate(db);
        LocalUserMsgDao.Instance().onCreate(db);
        StudentCardInfoDao.Instance().onCreate(db);
        ParentingToolDao.Instance().onCreate(db);
        PgntToolDao.Instance().onCreate(db);
        ParentingCardDao.Instance().onCreate(db);
        ParentingDailyNewsDao.Instance().onCreate(db);
        IdeaUserDao.Instance().onCreate(db);
        IdeaQuestionDao.Instance().onCreate(db);
        IdeaQuestionDetailDao.Instance().onCreate(db);
        IdeaUploadAnswerDao.Instance().onCreate(db);
        ParentingBabyDao.Instance().onCreate(db);

        ParentTaskDao.Instance().onCreate(db);
        ParentingTaskProDao.Instance().onCreate(db);
        ParentingCourseDao.Instance().onCreate(db);
        CourseDetailDao.Instance().onCreate(db);
        ChapterProgressDao.Instance().onCreate(db);
        // This creates TbCourseLastChapter with its courseId, chapterId, uid and JSON data columns
        // on a fresh file.
        CourseLastChapterDao.Instance().onCreate(db);

        // Clears the engine config's upgrade flag. Only the creation path does this, and onUpgrade
        // never touches the flag. The call does not use db, so its position between two table
        // creations only matters if an exception above stops the method first.
        BTEngine.singleton().getConfig().setIsUpgrade(false);
        FarmDao.Instance().onCreate(db);

        ToolBabyDao.Instance().onCreate(db);

        // ReactBundleDao is reached through getInstance() instead of Instance(), both here and in
        // onUpgrade. Keep that name when adding or moving its calls.
        ReactBundleDao.getInstance().onCreate(db);

        StickerDao.Instance().onCreate(db);

        PgntWeightRecordDao.Instance().onCreate(db);
        FaceAgeDetDao.Instance().onCreate(db);
    }

    /**
     * Runs inside the same kind of transaction when the stored version is below 71, with
     * oldVersion as stored and newVersion 71. Every DAO is called whatever the gap is. For
     * example, from 60 CourseLastChapterDao rebuilds its table, while from 65 it keeps it, and
     * EventPostDao empties its table in both cases.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An exception from any call here rolls back the changes of every DAO before it and keeps
        // the old version number, so the whole upgrade reruns on the next open.
        GrowthDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ActivityDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ActivityStatisDao.Instance().onUpgrade(db, oldVersion, newVersion);
        BabyDao.Instance().onUpgrade(db, oldVersion, newVersion);
        FileCacheDao.Instance().onUpgrade(db, oldVersion, newVersion);
        RelativeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitNewsDao.Instance().onUpgrade(db, oldVersion, newVersion);
        VaccineDao.Instance().onUpgrade(db, oldVersion, newVersion);
        VaccineDaoEx.Instance().onUpgrade(db, oldVersion, newVersion);
        UserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        RefreshTimeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        HistoryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CloudFileDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MsgUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        AdBannerDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TreasuryTagDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TreasuryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TreasuryAudioDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TreasuryMusicDownDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TreasuryAlbumDownDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentAstTipDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentAstTaskInfoDao.Instance().onUpgrade(db, oldVersion, newVersion);
        RelativeRecDao.Instance().onUpgrade(db, oldVersion, newVersion);
        RelativeRecUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TreasuryMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TreasuryUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ActivityMediaStatisDao.Instance().onUpgrade(db, oldVersion, newVersion);
        EventTopicDao.Instance().onUpgrade(db, oldVersion, newVersion);
        // Any upgrade empties TbEventPost, because that DAO drops and recreates its table whenever
        // the two versions differ, including rows still marked local.
        EventPostDao.Instance().onUpgrade(db, oldVersion, newVersion);
        EventUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MallRecommItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MallAddressDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LocalActCommentDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LocalActQuickLikeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MallDirectoryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MallHomeItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        FavorFileDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TreasuryCategoryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        PrenatalCareDao.Instance().onUpgrade(db, oldVersion, newVersion);
        PrenatalCareIndexDao.Instance().onUpgrade(db, oldVersion, newVersion);
        PrenatalCareItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MallSaleFieldTopicDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MallSaleItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentAstCellItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CommunityItemDataDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CommunityUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CommunityCategoryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CommunityMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CommunityPostDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CommunityPostTagDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CommunityPostTagDetailDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MallMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MallCategoryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MallGroupDao.Instance().onUpgrade(db, oldVersion, newVersion);
        MallAreaItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        AdScreenOverlayDao.Instance().onUpgrade(db, oldVersion, newVersion);
        WebViewScrollCacheDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ActivityPrivacyDao.Instance().onUpgrade(db, oldVersion, newVersion);
        UserMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        UserMsgGroupDao.Instance().onUpgrade(db, oldVersion, newVersion);
        InteractionMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IntelCodeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TreasuryFavAudioDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassOptDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassActivityDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassCloudFileDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassRefreshTimeDao.Instance().onUpgrade(db, oldVersion, newVersion);
        TeacherDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StudentDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitParentDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitActivityStatDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitFavorFileDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitActCommentExDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitActQuickLikeExDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassMediaStatisDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LitClassNoticeReceiveInfoDao.Instance().onUpgrade(db, oldVersion, newVersion);

        RecipeGroupDao.Instance().onUpgrade(db, oldVersion, newVersion);
        BBStoryTipDao.Instance().onUpgrade(db, oldVersion, newVersion);
        BBStoryTemplateDao.Instance().onUpgrade(db, oldVersion, newVersion);
        BBStoryDataDao.Instance().onUpgrade(db, oldVersion, newVersion);
        AssistantTaskDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentBabyDataDao.Instance().onUpgrade(db, oldVersion, newVersion);
        LocalUserMsgDao.Instance().onUpgrade(db, oldVersion, newVersion);

        // These four calls come later here than in onCreate. Each call only receives db and the
        // two version numbers, so they are passed the same arguments regardless of position.
        LitClassWorkReceiveInfoDao.Instance().onUpgrade(db, oldVersion, newVersion);
        HomeWorkSubmitDataDao.Instance().onUpgrade(db, oldVersion, newVersion);
        HomeworkRemarkDataDao.Instance().onUpgrade(db, oldVersion, newVersion);
        HomeWorkSubmitTypeDao.Instance().onUpgrade(db, oldVersion, newVersion);

        StudentCardInfoDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentingToolDao.Instance().onUpgrade(db, oldVersion, newVersion);
        PgntToolDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentingCardDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentingDailyNewsDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IdeaUserDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IdeaQuestionDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IdeaQuestionDetailDao.Instance().onUpgrade(db, oldVersion, newVersion);
        IdeaUploadAnswerDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentingBabyDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentTaskDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentingTaskProDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ParentingCourseDao.Instance().onUpgrade(db, oldVersion, newVersion);
        CourseDetailDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ChapterProgressDao.Instance().onUpgrade(db, oldVersion, newVersion);
        // With newVersion 71, this keeps TbCourseLastChapter for stored versions of 62 and up and
        // rebuilds it, losing its rows, for anything lower.
        CourseLastChapterDao.Instance().onUpgrade(db, oldVersion, newVersion);

        FarmDao.Instance().onUpgrade(db, oldVersion, newVersion);
        ToolBabyDao.Instance().onUpgrade(db, oldVersion, newVersion);

        ReactBundleDao.getInstance().onUpgrade(db, oldVersion, newVersion);

        StickerDao.Instance().onUpgrade(db, oldVersion, newVersion);

        PgntWeightRecordDao.Instance().onUpgrade(db, oldVersion, newVersion);
        // Last in the list. A DAO appended to onCreate needs its matching call here too, because a
        // device that already has the file only ever reaches this method.
        FaceAgeDetDao.Instance().onUpgrade(db, oldVersion, newVersion);
    }
}
