/*
 * Builds the display model for a parenting tips card from a ParentingTipCard: greeting, tracking
 * info, a background image item and up to five tool icon items. The constructor and update copy
 * the card fields and then call updateTaskStr, which builds the content text from the unread
 * article and task counts held by ParentAstMgr, so the completed and uncompleted texts must be
 * assigned before it runs. updateGreetings composes a greeting from the first baby and the
 * matching relative only when the card gave none, and marks the item as custom.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.parenting.ParentingTipCard;
import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.ParentingUtils;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ParentTipCardItem extends ParentingBaseCardItem {
    public String logTrackInfo;
    public long tipId;
    private String completedString; //任务都完成的时候的文案
    private String uncompletedString; //任务没有完成的时候的文案
    public String defaultString;
    /**
     * Text shown as the card body; set only by updateTaskStr, which never leaves it empty.
     */
    public String content;
    /**
     * Greeting from the card, or one composed by updateGreetings when the card's greeting is
     * empty.
     */
    public String greetings;
    /**
     * Time-of-day greeting from ParentingUtils, set only when updateGreetings composes a greeting
     * with a non-null baby list.
     */
    public String time;
    public List<ParentingTool> toolList;
    public String source;
    public String background;
    /**
     * True once updateGreetings has composed the greeting locally; construction and update reset
     * it to false.
     */
    public boolean custom = false;
    public boolean needBottomLine = true;
    public ParentTipCardItem(int itemType, ParentingTipCard ptc, final Context context) {
        super(itemType, ptc);
        custom = false;
        needBottomLine = true;
        if (ptc != null) {
            logTrackInfo = ptc.getLogTrackInfo();
            // A null tip id becomes 0, and the key built from it is shared by every FileItem this
            // card creates, so it must be set before them.
            tipId = ptc.getTipId() == null ? 0 : ptc.getTipId();
            key = createKey(tipId);
            uncompletedString = ptc.getUncompletedString();
            completedString = ptc.getCompletedString();
            defaultString = ptc.getDefaultString();
            greetings = ptc.getGreetings();
            source = ptc.getSource();
            toolList = ptc.getToolList();
            background = ptc.getBackground();
            if (!TextUtils.isEmpty(background)) {
                avatarItem = new FileItem(itemType, 0, 1, key);
                avatarItem.isAvatar = true;
                // A background containing "http" is loaded as a URL; any other value is kept as
                // gsonData.
                if (background.contains("http")) {
                    avatarItem.url = background;
                } else {
                    avatarItem.gsonData = background;
                }
            }

            if (toolList != null) {
                fileItemList = new ArrayList<>();
                // Only the first five tools are looked at, and tools with no icon are skipped
                // without shifting indices: with seven tools where tool 1 has no icon, items get
                // indices 0, 2, 3 and 4. An empty tool list gives an empty, non-null fileItemList.
                for (int i = 0; i < toolList.size() && i < 5; ++i) {
                    ParentingTool pt = toolList.get(i);
                    if (pt != null && !TextUtils.isEmpty(pt.getIcon())) {
                        FileItem item = new FileItem(itemType, i, 1, key);
                        if (pt.getIcon().contains("http")) {
                            item.url = pt.getIcon();
                        } else {
                            item.gsonData = pt.getIcon();
                        }
                        fileItemList.add(item);
                    }
                }
            }
            // Runs last because it reads completedString and uncompletedString set above.
            updateTaskStr(context);
        }
    }

    public void update(ParentingTipCard ptc, final Context context) {
        // Unlike the constructor, tipId and key are not read again here, so every FileItem rebuilt
        // below keeps the key from construction.
        super.update(ptc);
        custom = false;
        needBottomLine = true;
        if (ptc != null) {
            uncompletedString = ptc.getUncompletedString();
            completedString = ptc.getCompletedString();
            defaultString = ptc.getDefaultString();
            logTrackInfo = ptc.getLogTrackInfo();
            greetings = ptc.getGreetings();
            toolList = ptc.getToolList();
            source = ptc.getSource();
            String b = ptc.getBackground();
            // The avatar item is rebuilt only when the background is non-empty and differs from
            // the current one, or no item is held. An unchanged background keeps its existing
            // FileItem.
            if (!TextUtils.isEmpty(b) && (avatarItem == null || !TextUtils.equals(b, background))) {
                background = b;
                avatarItem = new FileItem(itemType, 0, 1, key);
                avatarItem.isAvatar = true;
                if (background.contains("http")) {
                    avatarItem.url = background;
                } else {
                    avatarItem.gsonData = background;
                }
            }
            // An empty background drops the avatar item, while the background field keeps its
            // previous value.
            if (TextUtils.isEmpty(b)) {
                avatarItem = null;
            }
            // A null tool list leaves fileItemList as it was; otherwise it is rebuilt with the
            // same five-tool rule as the constructor.
            if (toolList != null) {
                fileItemList = new ArrayList<>();
                for (int i = 0; i < toolList.size() && i < 5; ++i) {
                    ParentingTool pt = toolList.get(i);
                    if (pt != null && !TextUtils.isEmpty(pt.getIcon())) {
                        FileItem item = new FileItem(itemType, i, 1, key);
                        if (pt.getIcon().contains("http")) {
                            item.url = pt.getIcon();
                        } else {
                            item.gsonData = pt.getIcon();
                        }
                        fileItemList.add(item);
                    }
                }
            }
            updateTaskStr(context);
        }
    }

    public void updateGreetings(List<BabyData> babyList, List<Relative> relativeList, final Context context) {
        // Only a missing greeting is composed, so a greeting from the card is never overwritten; a
        // composed empty result keeps this branch open for the next call.
        if (TextUtils.isEmpty(greetings)) {
            custom = true;
            StringBuilder builder = new StringBuilder();
            // With a null baby list the greeting becomes an empty string and time is left
            // unchanged.
            if (babyList != null) {
                // bid stays 0 when there is no first baby or it has no BID, and the relative
                // search then looks for BID 0.
                long bid = 0;
                if (babyList.size() > 0) {
                    BabyData babyData = babyList.get(0);
                    if (babyData != null) {
                        if (!TextUtils.isEmpty(babyData.getNickName())) {
                            builder.append(babyData.getNickName());
                        }
                        if (babyData.getBID() != null) {
                            bid = babyData.getBID();
                        }
                    }
                }
                String appellation = null;
                Relative relative = findRelativeByBid(relativeList, bid);
                if (relative != null) {
                    // A null relationship or one equal to 1000 skips the title lookup, so the
                    // relative's rsName is used instead. In English the title becomes a
                    // possessive: nickname Amy with title Mother gives "Amy's mother, ".
                    if (relative.getRelationship() != null && relative.getRelationship().intValue() != 1000) {
                        appellation = Utils.getTitleByRelationship(relative.getRelationship());
                        if (!TextUtils.isEmpty(appellation) && Config.isEnglish()) {
                            appellation = "'s " + appellation.toLowerCase();
                        }
                    }
                    if (TextUtils.isEmpty(appellation)) {
                        appellation = relative.getRsName();
                    }
                }
                // The greeting always ends with ", ", even when no nickname or appellation was
                // found, which gives just ", ".
                if (!TextUtils.isEmpty(appellation)) {
                    builder.append(appellation);
                    builder.append(", ");
                } else {
                    builder.append(", ");
                }
                time = ParentingUtils.getGreetings(context);
            }
            greetings = builder.toString();
        }
    }

    /**
     * Returns the first non-null relative whose BID equals bid, or null when the list is null,
     * empty or has no match.
     */
    private Relative findRelativeByBid(List<Relative> relativeList, long bid) {
        if (relativeList != null && !relativeList.isEmpty()) {
            for (int i = 0; i < relativeList.size(); ++i) {
                Relative relative = relativeList.get(i);
                if (relative != null && relative.getBID() != null && relative.getBID() == bid) {
                    return relative;
                }
            }
        }
        return null;
    }

    public void updateTaskStr(final Context context) {
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        int articleUnread = parentAstMgr.getCurrentUnReadArticleCount();
        int taskUnread = parentAstMgr.getCurrentUnReadProTaskCount();
        // Example: 2 unread articles and 1 task give the article plural text, a full-width comma,
        // the task plural text, then a newline and uncompletedString if set. With only tasks, the
        // str_parenting_tips_have string comes before the task text instead of a comma.
        if (articleUnread > 0 || taskUnread > 0) {
            StringBuilder builder = new StringBuilder();
            if (articleUnread > 0) {
                builder.append(context.getResources().getQuantityString(R.plurals.str_parenting_tips_article_format, articleUnread,
                        articleUnread));
            }
            if (taskUnread > 0) {
                if (builder.length() > 0) {
                    builder.append("，");
                } else {
                    builder.append(context.getResources().getString(R.string.str_parenting_tips_have));
                }
                builder.append(context.getResources().getQuantityString(R.plurals.str_parenting_tips_task_format, taskUnread,
                        taskUnread));
            }
            if (!TextUtils.isEmpty(uncompletedString)) {
                builder.append("\n");
                builder.append(uncompletedString);
            }
            content = builder.toString();
        } else {
            // With nothing unread the completed text is shown; if that is empty too, the fallback
            // below fills content.
            content = completedString;
        }
        if (TextUtils.isEmpty(content)) {
            content = context.getResources().getString(R.string.str_parenting_tips_no);
        }
    }
}
