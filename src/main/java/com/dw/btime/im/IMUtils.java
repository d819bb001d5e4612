/*
 * Static helpers for the instant-messaging screens and message handling. They build room titles
 * and order-independent conversation keys, and turn an incoming message into a local system
 * notification while the app is in the background. They route taps on phone numbers, web links and
 * email addresses to a dial-or-copy dialog, an in-app web page or a mail app. They swap standard
 * link spans in a TextView for app-styled ones, decide whether a message of an unsupported type is
 * dropped based on its post-processing code, highlight search keywords in name and nickname views,
 * and test integer relation codes against fixed value sets.
 */
package com.dw.btime.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.dto.im.IMRoomMessage;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.dto.im.IMServiceMessage;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.dto.im.IMUserMessage;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.util.AppUtils;
import com.dw.btime.view.BTClickableSpan;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BTURLSpan;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

public class IMUtils {

    public static final float DEFAULT_SCALE = 1.2f;
    public static final int MAX_NAME_COUNT = 20;

    /**
     * {昵称}(成员数量)
     *
     * @param title
     * @param count
     */
    public static String generateRoomTitle(Context mContext, String title, int count) {
        // With an empty or null title and a count of 5, the result is the default room name
        // followed by "(5)"; a title of "Team" gives "Team(5)".
        String noname = mContext.getResources().getString(R.string.str_im_room_name_default);
        String suffix = "(" + count + ")";
        if (TextUtils.isEmpty(title)) {
            return noname + suffix;
        }
        return title + suffix;
    }

    /**
     * The key is the decimal string of fromUid + toUid. A message from 5 to 7 and one from 7 to 5
     * both give "12", so both directions of a chat share one key. A null message gives null.
     */
    public static String createMsgKey(IMUserMessageV1 userMsg) {
        if (userMsg != null) {
            return String.valueOf(userMsg.getFromUid() + userMsg.getToUid());
        }
        return null;
    }

    /**
     * Applies the same sum rule as the message overloads, for callers that only hold the two ids.
     */
    public static String createMsgKey(long fromId, long toId) {
        return String.valueOf(fromId + toId);
    }

    /**
     * Adds the ids in the other order, which gives the same sum. Keys therefore match those from
     * the other overloads for the same pair of ids.
     */
    public static String createMsgKey(IMServiceMessageV1 serviceMessage) {
        if (serviceMessage != null) {
            return String.valueOf(serviceMessage.getToUid() + serviceMessage.getFromUid());
        }
        return null;
    }

    /**
     * Posts a system notification for a newly received message, but only while the app is not in
     * the foreground. The do-not-disturb value stored for the message's conversation suppresses it
     * unless ignoreDisturb is true.
     */
    public static void showIMLocalNotification(Context context, IMBaseMsgV1 msg, boolean ignoreDisturb) {
        if (msg == null) return;
        if (AppUtils.isAppResume(context)) {
            //如果App在前台, 直接退出.
            return;
        }
        //消息免打扰, 则不用显示Notification.
        if (BTEngine.singleton().getImMgr().getMsgDisturb(msg) == 1
                && !ignoreDisturb) {
            return;
        }
        // The message types listed here fall through to a plain break and never produce a
        // notification. Every other type goes on to build text.
        switch (msg.getType()) {
            case 4:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 17:
            case 18:
            case 19:
            case 25:
                break;
            default:
                String bTDisTitle = null;
                ImMgr imMgr = BTEngine.singleton().getImMgr();
                // Convert type chooses the sender title. 0 is a one-to-one chat, and the cast to
                // IMUserMessageV1 relies on that type matching. The sender's nickname is used, or
                // the screen name if the nickname is empty, and an unknown user leaves the title
                // null.
                if (msg.getConvertType() == 0) {
                    IMUserMessageV1 userMsg = (IMUserMessageV1) msg;
                    if (userMsg != null) {
                        IMUser user = imMgr.getIMUserById(userMsg.getFromUid());
                        if (user != null) {
                            bTDisTitle = TextUtils.isEmpty(user.getNickname()) ? user.getScreenName() : user.getNickname();
                        }
                    }
                } else if (msg.getConvertType() == 1) {
                    // 1 is a room message. Its title comes from the sender's room membership
                    // record, looked up by room id and sender id, with the same
                    // nickname-then-screen-name fallback.
                    IMRoomMessageV1 userMsg = (IMRoomMessageV1) msg;
                    IMRoomUser bTIMRoomUser = imMgr.getRoomUser(userMsg.getRoomId(), userMsg.getFromUid());
                    if (bTIMRoomUser != null) {
                        bTDisTitle = TextUtils.isEmpty(bTIMRoomUser.getNickname())
                                ? bTIMRoomUser.getScreenName() : bTIMRoomUser.getNickname();
                    }
                } else if (msg.getConvertType() == 2) {
                    // 2 is a service conversation, whose title is the fixed service string rather
                    // than a user name.
                    IMServiceMessageV1 userMsg = (IMServiceMessageV1) msg;
                    if (userMsg != null) {
                        bTDisTitle = context.getResources().getString(R.string.str_im_service);
                    }
                }

                String showMsg = "";
                // Without a title, such as for an unknown convert type or sender, a generic
                // new-message text is used and the type-specific formats are skipped.
                if (TextUtils.isEmpty(bTDisTitle)) {
                    showMsg = context.getResources().getString(R.string.str_noti_new_msg_def);
                } else {
                    switch (msg.getType()) {
                        // Type 1 is the only case that puts the message content into the text,
                        // beside the sender title. The other types use only the title and pick a
                        // user or room format by whether convert type is 0.
                        case 1:
                            showMsg = context.getResources().
                                    getString(R.string.str_noti_user_format5, bTDisTitle, msg.getContent());
                            break;
                        case 2:
                            if (msg.getConvertType() == 0) {
                                showMsg = context.getResources().getString(R.string.str_noti_user_format1, bTDisTitle);
                            } else {
                                showMsg = context.getResources().getString(R.string.str_noti_room_format1, bTDisTitle);
                            }

                            break;
                        case 3:
                            if (msg.getConvertType() == 0) {
                                showMsg = context.getResources().getString(R.string.str_noti_user_format3, bTDisTitle);
                            } else {
                                showMsg = context.getResources().getString(R.string.str_noti_room_format3, bTDisTitle);
                            }
                            break;
                        case 6:
                            if (msg.getConvertType() == 0) {
                                showMsg = context.getResources().getString(R.string.str_noti_user_format2, bTDisTitle);
                            } else {
                                showMsg = context.getResources().getString(R.string.str_noti_room_format2, bTDisTitle);
                            }
                            break;
                        case 7:
                            if (msg.getConvertType() == 0) {
                                showMsg = context.getResources().getString(R.string.str_noti_user_format4, bTDisTitle);
                            } else {
                                // The room variant of this format takes no title argument.
                                showMsg = context.getResources().getString(R.string.str_noti_room_format4);
                            }
                            break;
                        // Any remaining type reuses the same strings as type 7.
                        default:
                            if (msg.getConvertType() == 0) {
                                showMsg = context.getResources().getString(R.string.str_noti_user_format4, bTDisTitle);
                            } else {
                                showMsg = context.getResources().getString(R.string.str_noti_room_format4);
                            }
                            break;
                    }
                }

                if (!TextUtils.isEmpty(showMsg)) {
                    // Every IM notification goes through this one call with the same fixed
                    // arguments, 10007 included. Only the text varies.
                    BTEngine.singleton().getNotifyMgr().
                            showNewsNotification(context, 10007, showMsg,
                                    true, true, true, 4, null, null, 0, 0L);
                }
                break;
        }
    }

    /**
     * Acts on a tapped link according to the type BTMovementMethod detected. An empty link is
     * ignored, and any link type other than the three handled does nothing.
     */
    public static void operLink(final Context context, final String link, BTMovementMethod.LinkType type) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // Phone numbers open a cancelable list dialog whose items carry type codes rather than
        // indexes, so the listener switches on those codes.
        if (type == BTMovementMethod.LinkType.PHONE) {
            String sendTitle = context.getResources().getString(R.string.str_call_phone);
            String copyTitle = context.getResources().getString(R.string.str_copy_phone);
            final String [] labels = new String[] {sendTitle, copyTitle};
            // 263: call, 264: copy
            BTDialogV2.showListDialogV2(context, new ListDialogConfig.Builder()
                    .withCanCancel(true)
                    .withTitle(context.getString(R.string.str_operation))
                    .withTypes(263, 264)
                    .withValues(labels)
                    .build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int type) {
                    switch (type){
                        case 264:
                            // The copied tip is shown only when ClipboardUtils reports success.
                            if(ClipboardUtils.setText(context, link)){
                                CommonUI.showTipInfo(context, R.string.str_article_copy);
                            }

                            break;
                        case 263:
                            // ACTION_DIAL only fills the dialer with the number; the user still
                            // has to place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + link));
                            context.startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if (type == BTMovementMethod.LinkType.WEB_URL) {
            // Web links open inside the app's Help screen, which receives the address through the
            // "webview_url" extra.
            Intent intent = new Intent(context, Help.class);
            intent.putExtra("webview_url", link);
            context.startActivity(intent);
        } else if (type == BTMovementMethod.LinkType.EMAIL_ADDRESS) {
            final String sendTitle = context.getResources().getString(R.string.str_send_email);
            final String [] labels = new String[] {sendTitle};
            // Email addresses get a one-item list. The listener checks the index against the label
            // array and compares the label text, so taps outside the list do nothing.
            BTDialog.showListDialog(context, null, labels, true, new BTDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int which) {
                    if (which < 0 || which >= labels.length) {
                        return;
                    }
                    String label = labels[which];
                    if (sendTitle.equals(label)) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:" + link));
                        // startActivity throws when no installed app handles mailto, so the
                        // exception is turned into an error tip instead of a crash.
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            CommonUI.showError(context, R.string.no_found_application);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces each URLSpan in the view's text with a BTURLSpan that keeps the same URL and range
     * but uses the link color 0xFF416ABD, then sets the rebuilt text back. The work is done on a
     * SpannableString copy, so spans can be removed and added whatever kind of CharSequence the
     * view holds.
     */
    public static void replaceWithBTURLSpan(TextView textView) {
        if (textView != null && textView.getText() != null) {
            Spannable span = new SpannableString(textView.getText());
            // The span array is taken once before the loop, so spans added inside the loop are not
            // visited again.
            URLSpan[] urlSpans = span.getSpans(0, span.length(), URLSpan.class);
            if (urlSpans != null && urlSpans.length > 0) {
                for (URLSpan urlSpan : urlSpans) {
                    if (urlSpan != null) {
                        try {
                            int start = span.getSpanStart(urlSpan);
                            int end = span.getSpanEnd(urlSpan);
                            // The old span is removed before the new one is set, so the range
                            // carries only the new span. A failure on one span is logged, and the
                            // remaining spans are still processed.
                            span.removeSpan(urlSpan);
                            span.setSpan(new BTURLSpan(urlSpan.getURL(), 0xFF416ABD), start, end, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            textView.setText(span);
        }
    }

    /**
     * Performs the same rebuild as replaceWithBTURLSpan, but for each ClickableSpan. URLSpan
     * extends ClickableSpan, so URL spans are replaced here too. Because BTClickableSpan is built
     * with only the color, their URL is not carried over.
     */
    public static void replaceWithBTClickableSpan(TextView textView) {
        if (textView != null && textView.getText() != null) {
            Spannable span = new SpannableString(textView.getText());
            ClickableSpan[] cSpans = span.getSpans(0, span.length(), ClickableSpan.class);
            if (cSpans != null && cSpans.length > 0) {
                for (ClickableSpan cSpan : cSpans) {
                    if (cSpan != null) {
                        try {
                            int start = span.getSpanStart(cSpan);
                            int end = span.getSpanEnd(cSpan);
                            span.removeSpan(cSpan);
                            span.setSpan(new BTClickableSpan(0xFF416ABD), start, end, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            textView.setText(span);
        }
    }

    /**
     * A type counts as supported when Message.MessageType.valueOf maps it to a constant instead of
     * null.
     */
    public static boolean isSupportMessageType(int type) {
        return Message.MessageType.valueOf(type) != null;
    }

    /**
     * 判断消息是否支持
     *
     * @param userMessage
     * @return true: 丢弃消息, false: 不丢弃消息
     */
    public static boolean needDropMessage(IMUserMessage userMessage) {
        // Only a message whose type is present and unsupported can be dropped; a null message or
        // null type is kept. Such a message is dropped when postProc is null, 0 or outside 0 to 2,
        // so it survives only with postProc 1 or 2. For example, an unsupported type with postProc
        // 2 is kept, and with postProc 0 it is dropped.
        if (userMessage != null
                && userMessage.getType() != null
                && !isSupportMessageType(userMessage.getType())) {
            if (userMessage.getPostProc() == null) {
                return true;
            } else if (!isSupportPostProc(userMessage.getPostProc())) {
                return true;
            } else if(userMessage.getPostProc().intValue() == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断消息是否支持
     *
     * @param serviceMessage
     * @return true: 丢弃消息, false: 不丢弃消息
     */
    public static boolean needDropMessage(IMServiceMessage serviceMessage) {
        // Applies the same rule as the user-message overload, reading the type from
        // getMessageType.
        if (serviceMessage != null
                && serviceMessage.getMessageType() != null
                && !isSupportMessageType(serviceMessage.getMessageType())) {
            if (serviceMessage.getPostProc() == null) {
                return true;
            } else if (!isSupportPostProc(serviceMessage.getPostProc())) {
                return true;
            } else if(serviceMessage.getPostProc().intValue() == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断消息是否支持
     *
     * @param roomMessage
     * @return true: 丢弃消息, false: 不丢弃消息
     */
    public static boolean needDropMessage(IMRoomMessage roomMessage) {
        // Applies the same rule to room messages.
        if (roomMessage != null
                && roomMessage.getType() != null
                && !isSupportMessageType(roomMessage.getType())) {
            if (roomMessage.getPostProc() == null) {
                return true;
            } else if (!isSupportPostProc(roomMessage.getPostProc())) {
                return true;
            } else if(roomMessage.getPostProc().intValue() == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns true only for post-processing code 1.
     */
    public static boolean isTipPostProc(int postProc) {
        return postProc == 1;
    }

    /**
     * Codes 0, 1 and 2 are the recognized post-processing values that the drop checks above rely
     * on.
     */
    public static boolean isSupportPostProc(int postProc) {
        return postProc == 1
                || postProc == 2
                || postProc == 0;
    }

    /*
     * set high light item while searching
     */
    public static void setIMSearchTv(MonitorTextView tvName, MonitorTextView tvNick, String keyword, String strName, String strNick, boolean isSearchSpell) {
        //name
        if ( tvName != null ) {
            // An empty or null name clears the view. The keyword is read without a null check
            // whenever the name is non-empty.
            if ( TextUtils.isEmpty(strName) ) {
                tvName.setBTText("");
            } else {
                // In spell mode, highlights are added only when the keyword contains a space. Each
                // non-empty space-separated piece is colored at its first case-insensitive match.
                // A keyword without spaces leaves the name shown unhighlighted.
                if ( isSearchSpell ) {
                    SpannableString tmp;
                    tmp = new SpannableString(strName);
                    if(keyword.contains(" ")){
                        String keywords[] = keyword.split(" ");
                        int lastIndex;
                        int everyLength;
                        for (String single : keywords){
                            if(!TextUtils.isEmpty(single) && strName.toLowerCase().contains(single.toLowerCase())){
                                everyLength = single.length();
                                lastIndex = strName.toLowerCase().indexOf(single.toLowerCase());
                                if ( lastIndex >= 0 ) {
                                    tmp.setSpan (new ForegroundColorSpan(0xffffa811), lastIndex, lastIndex + everyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    tvName.setBTText(tmp);
                } else {
                    //highlight spans
                    int start = strName.toLowerCase().indexOf(keyword.toLowerCase() );
                    // Otherwise every non-overlapping case-insensitive match is colored. end holds
                    // the start of the last match, and the loop stops once nStart reaches it. With
                    // name "abab" and keyword "ab", start is 0 and end is 2, giving spans 0 to 2
                    // and then 2 to 4 before the loop ends.
                    int end = strName.toLowerCase().lastIndexOf(keyword.toLowerCase());
                    if ( start >= 0 ) {
                        int len = keyword.length();
                        SpannableString tmp = new SpannableString(strName);
                        int nStart = start;
                        int nEnd = start + len;
                        tmp.setSpan (new ForegroundColorSpan(0xffffa811), nStart, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        while ( nStart < end ) {
                            // Each search resumes at the end of the previous match, which keeps
                            // matches from overlapping.
                            nStart = strName.toLowerCase().indexOf(keyword.toLowerCase(), nEnd);
                            if ( nStart < 0 ) {
                                break;
                            }
                            nEnd = nStart + len;
                            tmp.setSpan (new ForegroundColorSpan(0xffffa811), nStart, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        tvName.setBTText(tmp);
                    } else {
                        tvName.setBTText(strName);
                    }
                }
            }
        }

        //nickname
        if ( tvNick != null ) {
            // The nickname view follows the same rules as the name view, using strNick in place of
            // strName.
            if ( TextUtils.isEmpty(strNick) ) {
                tvNick.setBTText("");
            } else {
                if ( isSearchSpell ) {
                    SpannableString tmp;
                    tmp = new SpannableString(strNick);
                    if(keyword.contains(" ")){
                        String keywords[] = keyword.split(" ");
                        int lastIndex;
                        int everyLength;
                        for (String single : keywords){
                            if(!TextUtils.isEmpty(single) && strNick.toLowerCase().contains(single.toLowerCase())){
                                everyLength = single.length();
                                lastIndex = strNick.toLowerCase().indexOf(single.toLowerCase());
                                if ( lastIndex >= 0 ) {
                                    tmp.setSpan (new ForegroundColorSpan(0xffffa811), lastIndex, lastIndex + everyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    tvNick.setBTText(tmp);
                } else {
                    //highlight spans
                    int start = strNick.toLowerCase().indexOf(keyword.toLowerCase() );
                    int end = strNick.toLowerCase().lastIndexOf(keyword.toLowerCase());
                    if ( start >= 0 ) {
                        int len = keyword.length();
                        SpannableString tmp = new SpannableString(strNick);
                        int nStart = start;
                        int nEnd = start + len;
                        tmp.setSpan (new ForegroundColorSpan(0xffffa811), nStart, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        while ( nStart < end ) {
                            nStart = strNick.toLowerCase().indexOf(keyword.toLowerCase(), nEnd);
                            if ( nStart < 0 ) {
                                break;
                            }
                            nEnd = nStart + len;
                            tmp.setSpan (new ForegroundColorSpan(0xffffa811), nStart, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        tvNick.setBTText(tmp);
                    } else {
                        tvNick.setBTText(strNick);
                    }
                }
            }
        }
    }

    /**
     * 社区口袋爱看号
     */
    public static boolean isCommunityFans(int type){
        // Returns true only for codes 3, 13, 23 and 123; 13 and 123 also satisfy isQin.
        if(type == 3
                || type == 23
                || type == 13
                || type == 123){
            return true;
        }
        return false;
    }

    /**
     * 宝宝亲系一家
     */
    public static boolean isQin(int type){
        // Returns true only for codes 1, 12, 13 and 123.
        if(type == 1
                || type == 12
                || type == 13
                || type == 123){
            return true;
        }
        return false;
    }

    /**
     * 单独社区口袋爱看号
     */
    public static boolean onlyCommunityFans(int type){
        // Unlike isCommunityFans, this matches only the single code 3, so 13, 23 and 123 return
        // false.
        if (type == 3){
            return true;
        }
        return false;
    }
}
