/*
 * Starts share flows and builds share text. Community posts and IM shares open their own screens.
 * IM share payloads become user, room or service messages that are queued through the ImMgr
 * obtained from the BTEngine singleton. The share-text helpers compose a post from string
 * resources and trim it to a 140-character budget, and the SNS-text helpers prefix a time or class
 * tag to the activity description.
 */
package com.dw.btime.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dw.btime.AgencySNS;
import com.dw.btime.R;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.FirstTimeData;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.litclass.LitClass;
import com.bravero.webser.share.api.ShareTag;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.ShareToListActivity;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMShareV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.ImMessageItem;
import com.google.gson.Gson;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.auth.WbAppInfo;

import java.util.ArrayList;
import java.util.Date;

public class BTShareUtils extends ShareUtils {


    public static String weiboTransaction = null;
    public static final String BROADCAST_ACTION = "sina_broadcast_action";
    public static final String BROADCAST_RESULT = "sina_broadcast_result";

    /**
     * Convenience overload that passes a null title to the full community-share method.
     */
    public static void shareToCommunity(Context context, ShareTag defaultTopic, String content,
                                        ArrayList<String> imageUris, ArrayList<String> videoUris, String flurryType) {
        shareToCommunity(context, defaultTopic, null, content, imageUris, videoUris, flurryType);
    }
    /**
     * 分享到社区。
     */
    public static void shareToCommunity(Context context, ShareTag defaultTopic, String title, String content,
                        ArrayList<String> imageUris, ArrayList<String> videoUris, String flurryType) {
        // A null topic returns at once, so no screen opens and no share event is sent.
        if(defaultTopic == null) return;
        Intent intent = CommunityNewTopicActivity.buildIntent(context, defaultTopic, title, content, imageUris, videoUris, flurryType);
        // Only an Activity can receive a result, so request code 200 is used there; any other
        // Context just starts the screen and gets no result back.
        if(context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, 200);
        } else {
            context.startActivity(intent);
        }

        // The event is sent right after the launch call. The launch does not wait for the user to
        // finish posting.
        AgencySNS.sendFlurryEvent("Socila Share to social", flurryType, "Community", null);
    }

    /**
     * 分享到私信
     */
    public static void shareToIM(Activity context, String shareTitle, String shareThumb, String shareDescription,
                            String shareQBBData, int shareType, int shareMediaType,
                            String title, String flurryType) {
        // The recipient list screen reads the extras set by initShareIntent; request code 165
        // routes its result back to the caller's onActivityResult.
        Intent intent = new Intent(context, ShareToListActivity.class);
        initShareIntent(intent, shareTitle, shareThumb, shareDescription, shareQBBData,
                shareType, shareMediaType, title, flurryType);
        context.startActivityForResult(intent, 165);
        AgencySNS.sendFlurryEvent("Socila Share to social", flurryType, "IM", null);
    }


    /**
     * Fills the extras that the IM share list screen expects. Note that the caller's free-text
     * title goes under the ext-info key, while shareTitle is the link title. Callers building
     * their own intent must use these same keys.
     */
    public static void initShareIntent(Intent intent, String shareTitle, String shareThumb, String shareDescription,
                                 String shareQBBData, int shareType, int shareMediaType,
                          String title, String flurryType) {
        intent.putExtra("im_share_title", shareTitle);
        intent.putExtra("im_share_des", shareDescription);
        intent.putExtra("im_share_picture", shareThumb);
        intent.putExtra("im_share_qbb6url", shareQBBData);
        intent.putExtra("im_share_type", shareType);
        intent.putExtra("im_share_media_type", shareMediaType);
        intent.putExtra("im_share_ext_info", title);
        intent.putExtra("flurry_type", flurryType);
    }


    /**
     * Sends a share as up to two messages: first a link message whose content is the JSON share
     * payload, then an optional plain-text message holding title. The addMsg calls are made in
     * that order.
     */
    public static void sendIMShare(String shareTitle, String shareThumb, String shareDescription,
                                   String shareQBBData, int shareType, int shareMediaType, int sendMode,
                                   long uid, IMUsualContactV1 contact, String title) {
        // The share payload is serialized with Gson, so every field set here becomes part of the
        // link message's content.
        IMShareV1.IMShareDataV1 shareInfo = new IMShareV1.IMShareDataV1();
        shareInfo.shareDescription = shareDescription;
        shareInfo.shareMediaType = shareMediaType;
        shareInfo.shareQBBData = shareQBBData;
        shareInfo.shareThumb = shareThumb;
        shareInfo.shareTitle = shareTitle;
        shareInfo.shareType = shareType;

        ImMgr imMgr = BTEngine.singleton().getImMgr();
        // sendMode 0 means a one-to-one chat, where uid is the recipient and contact is passed to
        // ImMgr.
        if(sendMode == 0) {
            imMgr.addMsg(createUserMessage(GsonUtil.createGson().toJson(shareInfo), Message.MessageType.MT_LINK.getNumber(), uid), contact);
            if(!TextUtils.isEmpty(title)) {
                // An empty or null title sends only the link message.
                imMgr.addMsg(createUserMessage(title, Message.MessageType.MT_TEXT.getNumber(), uid), contact);
            }
        } else if(2 == sendMode) {
            imMgr.addMsg(createServiceMessage(GsonUtil.createGson().toJson(shareInfo), Message.MessageType.MT_LINK.getNumber()), null);
            if(!TextUtils.isEmpty(title)) {
                imMgr.addMsg(createServiceMessage(title, Message.MessageType.MT_TEXT.getNumber()), null);
            }
        } else {
            imMgr.addMsg(createRoomMessage(GsonUtil.createGson().toJson(shareInfo), Message.MessageType.MT_LINK.getNumber(), uid), null);
            if(!TextUtils.isEmpty(title)) {
                imMgr.addMsg(createRoomMessage(title, Message.MessageType.MT_TEXT.getNumber(), uid), null);
            }
        }
    }


    /**
     * Wraps an existing list item's share data in a fake service message. It reuses the item's
     * localId and status instead of generating new ones, adds it with addServiceMsgOnly, and
     * returns it so the caller can keep a reference.
     */
    public static com.dw.btime.im.structv1.IMServiceMessageV1 sendServiceShareMsg(ImMessageItem item) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMServiceMessageV1 msg = createFakeServiceMessage(GsonUtil.createGson().toJson(item.shareData), Message.MessageType.MT_LINK.getNumber(), item.localId, item.status);
        imMgr.addServiceMsgOnly(msg);
        return msg;
    }


    /**
     * Builds an unsent outgoing room message: local flag 1, send and sendStatus 0, sender is the
     * current user, and timeStatus comes from the room's previous message time.
     */
    private static IMRoomMessageV1 createRoomMessage(String content, int type, long uid) {
        long currentTime = System.currentTimeMillis();
        IMRoomMessageV1 msg = new IMRoomMessageV1();
        msg.setContent(content);
        msg.setLocal(1);
        msg.setRoomId(uid);
        msg.setCreateDate(currentTime);
        msg.setSend(0);
        msg.setFromUid(BTEngine.singleton().getUserMgr().getUID());
        msg.setSendStatus(0);
        msg.setType(type);
        // The local id comes from ImMgr per convert type. msgId copies it, so both ids are equal
        // on a fresh local message, and msgId must be set after localId.
        msg.setLocalId(BTEngine.singleton().getImMgr().generateLocalId(msg.getConvertType()));
        msg.setMsgId(msg.getLocalId());
        msg.setTimeStatus(BTEngine.singleton().getImMgr().getRoomMsgTimeStatus(uid, currentTime));
        return msg;
    }

    /**
     * Same shape as the room message, but addressed to a user; timeStatus is computed for the pair
     * of current user and recipient.
     */
    private static IMUserMessageV1 createUserMessage(String content, int type, long uid){
        long currentTime = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMUserMessageV1 msg = new IMUserMessageV1();
        msg.setContent(content);
        msg.setLocal(1);
        msg.setToUid(uid);
        msg.setCreateDate(currentTime);
        msg.setSend(0);
        msg.setFromUid(BTEngine.singleton().getUserMgr().getUID());
        msg.setSendStatus(0);
        msg.setType(type);
        msg.setLocalId(imMgr.generateLocalId(msg.getConvertType()));
        msg.setMsgId(msg.getLocalId());
        msg.setTimeStatus(imMgr.getUserMsgTimeStatus(BTEngine.singleton().getUserMgr().getUID(), uid, currentTime));
        return msg;
    }

    private static IMServiceMessageV1 createServiceMessage(String content, int type){
        long currentTime = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMServiceMessageV1 msg = new IMServiceMessageV1();
        msg.setContent(content);
        msg.setLocal(1);
        msg.setCreateDate(currentTime);
        msg.setSend(0);
        msg.setFromUid(BTEngine.singleton().getUserMgr().getUID());
        msg.setSendStatus(0);
        msg.setType(type);
        msg.setLocalId(imMgr.generateLocalId(msg.getConvertType()));
        msg.setMsgId(msg.getLocalId());
        // Direction 1 and the service type are set only on service messages. The service type is 2
        // when ImMgr.currentServiceType is 2, and any other value maps to 1.
        msg.setDirection(1);
        msg.setServiceType((ImMgr.currentServiceType == 2) ?
                2 : 1);
        msg.setTimeStatus(imMgr.getServiceMsgTimeStatus(currentTime));
        return msg;
    }

    /*
     * 用于服务伪消息
     */
    private static IMServiceMessageV1 createFakeServiceMessage(String content, int type, int id, int status){
        long currentTime = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMServiceMessageV1 msg = new IMServiceMessageV1();
        msg.setFakeMsg(true);
        msg.setContent(content);
        msg.setLocal(0);
        msg.setCreateDate(currentTime);
        msg.setSend(0);
        msg.setFromUid(BTEngine.singleton().getUserMgr().getUID());
        msg.setSendStatus(status);
        msg.setType(type);
        msg.setMsgId(id);
        msg.setLocalId(id);
        msg.setDirection(1);
        msg.setServiceType((ImMgr.currentServiceType == 2) ?
                2 : 1);
        msg.setTimeStatus(imMgr.getServiceMsgTimeStatus(currentTime));
        return msg;
    }

    /**
     * Returns null when shareURL is empty. Otherwise it formats title, tags and URL, then appends
     * "... " plus urlType and a platform ending so the whole fits in 140 characters; the 4 counts
     * the "... " separator.
     */
    public static String getShareContentString(Context context, String title, String tags,
                                                String shareURL, String urlType, int shareOpt) {
        String showContent = null;
        if(!TextUtils.isEmpty(shareURL)) {
            showContent = context.getResources().getString(R.string.str_article_share, title, tags, shareURL);
            String showContentEnd = "";
            // shareOpt 4, 5 and 3 pick a platform-specific ending; any other value adds no ending.
            if(shareOpt == 4) {
                showContentEnd = context.getResources().getString(R.string.str_article_share_end_sina);
            } else if(shareOpt == 5) {
                showContentEnd = context.getResources().getString(R.string.str_article_share_end_tencend);
            } else if(shareOpt == 3) {
                showContentEnd = context.getResources().getString(R.string.str_article_share_end_zone);
            }

            int urlTypeLength = 0, showContentEndLength = 0;
            if(!TextUtils.isEmpty(urlType)){
                urlTypeLength = urlType.length();
            }
            if(!TextUtils.isEmpty(showContentEnd)){
                showContentEndLength = showContentEnd.length();
            }

            try {
                // Example: text 150, urlType 10, ending 6 gives 150+10+6+4 = 170 > 140. Since
                // 10+6+4 = 20 fits, the else branch cuts the text to 120, and the result is
                // 120+4+10+6 = 140.
                if (showContent.length() + urlTypeLength + showContentEndLength + 4 > 140) {
                    // When urlType plus ending cannot fit, urlType is dropped from the output, and
                    // the text is cut only if text plus ending still overflows.
                    if (urlTypeLength + showContentEndLength + 4 > 140) {//标题不显示，标签+结尾描述文字超出140
                        if (showContent.length() + showContentEndLength + 4 > 140) {//分享链接带上结尾描述，也超出140 则分享链接+...+结尾文字 直接分享
                            showContent = showContent.substring(0, 140 - showContentEndLength - 4);
                        }
                    } else {//只有标题显示不出，标签和结尾文字+...可以显示
                        showContent = showContent.substring(0, 140 - urlTypeLength - showContentEndLength - 4);
                    }
                    // One trailing punctuation character is removed so it does not sit right
                    // before the "..." separator.
                    if (Utils.isPunctuation(showContent.substring(showContent.length() - 1))) {
                        showContent = showContent.substring(0, showContent.length() - 1);
                    }
                    if (urlTypeLength + showContentEndLength + 4 > 140) {
                        showContent += "... " + showContentEnd;
                    } else {
                        showContent += "... " + urlType + showContentEnd;
                    }
                } else {
                    if (Utils.isPunctuation(showContent.substring(showContent.length() - 1))) {
                        showContent = showContent.substring(0, showContent.length() - 1);
                    }
                    showContent += "... " + urlType + showContentEnd;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return showContent;
    }

    /**
     * 获得分享到社区的标题
     * @param context
     * @param tags
     * @param title
     * @param postLength 0、1 或 2
     * @return
     */
    public static String getShareEventTopicString(Context context, String tags, String title, boolean qbb6, boolean multiple, int postLength) {
        return getShareEventTopicString(context, tags, title, qbb6, multiple, postLength, false);
    }
    /**
     * Returns null when tags is empty. postLength 0, 1 or 2 picks the body template; Weibo has its
     * own variants for 0 and 2, and any other value gives an empty body. The qbb6 prefix and the
     * "multiple" title suffix are then fitted around the body within 140 characters.
     */
    public static String getShareEventTopicString(Context context, String tags, String title,
                                                  boolean qbb6, boolean multiple, int postLength, boolean weibo) {
        String showContent = null;
        if(!TextUtils.isEmpty(tags)) {
            String title_string = "";
            String mft_string = "";
            if(multiple) {
                if(weibo) {
                    title_string = title + context.getResources().getString(R.string.str_article_share_end_sina);
                } else {
                    title_string = context.getResources().getString(R.string.str_event_post_share_detail, title);
                }
            }
            if(qbb6){
                mft_string = context.getResources().getString(R.string.str_event_topic_qbb6);
            }

            if(postLength == 0){
                if(weibo) {
                    showContent = context.getResources().getString(R.string.str_event_topic_share_only, tags);
                } else {
                    showContent = tags;
                }
            }else if(postLength == 1){
                showContent = context.getResources().getString(R.string.str_event_topic_share_tell, tags);
            }else if(postLength == 2){
                if(weibo) {
                    showContent = context.getResources().getString(R.string.str_event_topic_share_ticket_simple, tags);
                } else {
                    showContent = context.getResources().getString(R.string.str_event_topic_share_ticket, tags);
                }
            }else{
                showContent = "";
            }

            int mft_string_length = 0, title_string_length = 0;
            if(!TextUtils.isEmpty(mft_string)){
                mft_string_length = mft_string.length();
            }
            if(!TextUtils.isEmpty(title_string)){
                title_string_length = title_string.length();
            }

            try {
                if (showContent.length() + mft_string_length + title_string_length + 4 > 140) {
                    int tag = 0;
                    // Example: prefix 10, title suffix 30, body 120 gives 120+10+30+4 = 164 > 140,
                    // so the body is cut to 140-10-30-5 = 95. The result is 10+95+4+30 = 139.
                    tag = 140 - mft_string_length - title_string_length - 5;
                    // If the budget is negative or not shorter than the body, the body is left
                    // whole, so the result can exceed 140.
                    if(tag >= 0 && tag < showContent.length()) {
                        showContent = showContent.substring(0, tag);
                    }
                    if(!TextUtils.isEmpty(title_string)) {
                        // The "... " separator is added only when there is a title suffix;
                        // otherwise just the prefix and body are joined.
                        showContent = mft_string + showContent + "... " + title_string;
                    } else {
                        showContent = mft_string + showContent;
                    }
                } else {
                    if(!TextUtils.isEmpty(title_string)) {
                        showContent = mft_string + showContent + "... " + title_string;
                    } else {
                        showContent = mft_string + showContent;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike getShareContentString, a failure here returns null rather than a partial
                // string.
                showContent = null;
            }
        }
        return showContent;
    }

    /**
     * Returns "" for a null activity. Otherwise it picks a description, prefixes a baby age or
     * pregnancy tag, and falls back to a generic title when the result is empty.
     */
    public static String getShareSnsText(Context ctx, com.dw.btime.dto.activity.Activity act, String tags, long bid) {
        if(act == null)
            return "";
        String bodyStr = "";
        FirstTimeData tmp = null;
        // Growth records replace the caller's tags with a generated growth description.
        GrowthData growth = Utils.isSt(act);
        if(growth != null){
            tags = Utils.getGrowthDes(ctx, growth);
        }else{
            // Looks for an item of type 7. When its data parses as FirstTimeData, both
            // descriptions are combined; otherwise the activity description or "" is used.
            ActivityItem actItem = Utils.getActiItem(act.getItemList(), 7);

            if(actItem != null){
                String data = actItem.getData();
                Gson gson = GsonUtil.createGson();
                if(!TextUtils.isEmpty(data)) {
                    tmp = gson.fromJson(data, FirstTimeData.class);
                    if(tmp != null){
                        tags = ctx.getResources().getString(R.string.str_share_ft_content, tmp.getDes(), act.getDes());
                    }else{
                        if(!TextUtils.isEmpty(act.getDes()))
                            tags = act.getDes();
                        else
                            tags = "";
                    }
                } else{
                    if(!TextUtils.isEmpty(act.getDes()))
                        tags = act.getDes();
                    else
                        tags = "";
                }

            } else{
                if(!TextUtils.isEmpty (act.getDes()))
                    bodyStr = act.getDes();
                // The caller's tags survive only when the activity has no description and tags is
                // non-empty.
                if(!TextUtils.isEmpty(bodyStr) || TextUtils.isEmpty(tags))
                    tags = bodyStr;
            }
        }

        // The time tag is only computed when the baby exists. That makes a non-empty time_tag
        // imply a non-null baby in the checks below.
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        String time_tag = "";
        if(baby != null) {
            if (Utils.isPregnancy(baby)) {
                time_tag = Utils.getPregTimeString(ctx, bid, act.getActiTime());
            } else {
                time_tag = getShareTag(ctx, baby.getBirthday(), act.getActiTime());
            }
        }
        if (!TextUtils.isEmpty(time_tag)) {
            if (Utils.isPregnancy(baby)) {
                time_tag = ctx.getResources().getString(R.string.str_share_tag1, time_tag);
                time_tag += " ";
            } else if (tmp != null && baby != null && !TextUtils.isEmpty(baby.getNickName())) {
                time_tag = ctx.getResources().getString(R.string.str_share_tag2, baby.getNickName(), time_tag);
                time_tag += " ";
            } else {
                time_tag = ctx.getResources().getString(R.string.str_share_tag, time_tag);
                time_tag += " ";
            }
        }
        // Each time tag form ends with a space, so it reads as a separate prefix before the
        // description.
        tags = time_tag + tags;
        if (TextUtils.isEmpty(tags)) {
            if (Utils.isPregnancy(baby)) {
                tags = ctx.getResources().getString(R.string.str_share_sina_title_3);
            }else{
                tags = ctx.getString(R.string.str_share_sina_title_1);
            }
        }
        return tags;
    }

    /**
     * Returns "" if either date is null. Otherwise it gives the activity time relative to the
     * birthday, as formatted by BTDateUtils.
     */
    public static String getShareTag(Context _context, Date birthday, Date actDate){
        String time_tag = "";
        if(birthday != null && actDate != null) {
            time_tag = BTDateUtils.getTimeString(actDate.getTime(), birthday.getTime(), _context, true);
        }
        return time_tag;
    }

    /**
     * Class variant: prefixes a tag built from the class name when the class exists and has a
     * name. It returns a default class share title if the combined text is empty.
     */
    public static String getShareSnsText(Context context, String act, long cid) {
        String class_tag = "";
        LitClass lc = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
        if(lc != null) {
            String cname = lc.getName();
            if (!TextUtils.isEmpty(cname)) {
                class_tag = context.getResources().getString(R.string.str_lit_class_share_tag, cname);
            }
        }
        act = class_tag + act;
        if(TextUtils.isEmpty(act))
            return context.getResources().getString(R.string.str_lit_class_share_title);
        return act;
    }

    public static boolean isWbAppInstalled(Context context) {

        // Missing app info or info that fails isLegal both count as not installed.
        WbAppInfo wbAppInfo = WeiboAppManager.getInstance(context.getApplicationContext()).getWbAppInfo();
        if(wbAppInfo == null || !wbAppInfo.isLegal()) {
            return false;
        }
        return true;
    }
}
