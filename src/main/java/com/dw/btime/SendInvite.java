/*
 * Shows the invite screen for one baby and sends that baby's invite code by SMS or as a WeChat web
 * page. onCreate loads the baby from the intent's "bid" and builds the code. It then picks the
 * title and explanation texts from the intent flags and the current user's relationship code. The
 * button handlers call sendInvite, which first looks for a matching server template through
 * findInviteContent. When no template matches, it falls back to a config template or to resource
 * strings. The relativeType field, set in onCreate, is the state that findInviteContent later
 * reads to choose the template's content type.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.core.utils.ClipboardUtils;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.baby.InviteContentInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ShortUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.module.baopai.view.AutoResizeTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

public class SendInvite extends BaseActivity {
    /**
     * Both placeholders are regular expressions with escaped brackets, because they are passed to
     * String.replaceAll when filling the SMS template from config.
     */
    public static final String REPLACE_BABY_NAME = "\\[babyname\\]";
    public static final String REPLACE_BABY_CODE = "\\[babyinvitecode\\]";
    /**
     * Stays null only when onCreate finishes early, and that happens before any click handler can
     * run, so sendInvite and findInviteContent may dereference it without a check.
     */
    private BabyData baby = null;
    /**
     * Stays -1 unless the screen was opened for a new baby or from the pregnancy main page. Then
     * it is 1 when inviting the dad and 0 otherwise. findInviteContent treats -1 as "neither".
     */
    private int relativeType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final long bid = intent.getLongExtra("bid", 0);
        final boolean isNewBaby = intent.getBooleanExtra("is_new_baby", false);
        final boolean isCreateBaby = intent.getBooleanExtra("from_create_baby", false);
        final boolean isInviteDad = intent.getBooleanExtra("is_invite_dad", false);
        final boolean isInviteMom = intent.getBooleanExtra("is_invite_mom", false);
        final boolean isPregnancyMain = intent.getBooleanExtra("is_from_pgnt_main", false);
        final boolean isFromParent = intent.getBooleanExtra("from_parent", false);
        // If the bid is unknown, the activity finishes before setContentView, so no listener that
        // uses baby is ever set.
        baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        if(baby == null){
            finish();
            return;
        }
        // relationCode describes the current user's relation to the baby. The pregnancy branch
        // below treats 0 and 1 specially, and findInviteContent repeats the same test.
        int relationCode = Utils.getRelaCode(Utils.getRelativeship(baby));
        // The return value is not used here. The templates are read later from
        // getSpMgr().getInviteTempList when a button is pressed.
        BTEngine.singleton().getCommonMgr().getInviteTemp(bid);
        setContentView(R.layout.send_invite);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        // Only in these two flows does relativeType get set. In the plain flow it stays -1, which
        // steers template lookup to types 2, 4, 5 or 8.
        if(isNewBaby || isPregnancyMain){
            if (isInviteDad) {
                relativeType = 1;
                titleBar.setTitleText(getResources().getString(R.string.str_relative_invite_daddy));
            } else {
                titleBar.setTitleText(getResources().getString(R.string.str_relative_invite_mom));
                relativeType = 0;
            }
            // When called from baby creation, a Done item returns RESULT_OK so the caller can tell
            // the user finished here, as opposed to pressing back, which just finishes.
            if (isCreateBaby) {
                titleBar.addRightText(R.string.str_title_bar_rbtn_done, R.color.Y2);
                titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v) {
                        SendInvite.this.setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }else{
            titleBar.setTitleText(R.string.str_send_invite);
        }
        titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                SendInvite.this.finish();
            }
        });
        AutoResizeTextView tvCode = (AutoResizeTextView) findViewById(R.id.tv_invite_code);
        // The code is the long bid turned into text with the baby's secret appended, e.g. bid 123
        // and secret "ab" give "123ab". sendInvite builds the same string from baby.getBID().
        final String inviteCode = bid + baby.getSecret();
        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCopyDialog(inviteCode);
            }
        });
        // The third argument is true for both the new-baby and the pregnancy-main flows. It only
        // selects among code branches in sendInvite that all give the same code.
        findViewById(R.id.btn_sms).setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("Click", null, buildAnalyticsParams(bid, "Sns_Type_Sms"));
                sendInvite(InviteType.SMS, isNewBaby || isPregnancyMain, isInviteDad, bid);
            }
        }));
        findViewById(R.id.btn_weixin).setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("Click", null, buildAnalyticsParams(bid, "Sns_Type_Wechat"));
                sendInvite(InviteType.WCHAT, isNewBaby || isPregnancyMain, isInviteDad, bid);
            }
        }));
        TextView tvTip = (TextView) findViewById(R.id.tv_invite_tip);
        TextView explain = (TextView) findViewById(R.id.tv_invite_explain_1);
        View explain1 = findViewById(R.id.tv_invite_explain_2);
        TextView explain6 = (TextView) findViewById(R.id.tv_invite_explain_2_who);
        // Pregnancy babies show only the single explanation line (explain) and hide the second
        // block. The text depends on relationCode and on which parent is being invited.
        if (Utils.isPregnancy(baby)) {
            explain.setVisibility(View.VISIBLE); //妈妈孕育过程
            tvTip.setVisibility(View.VISIBLE);
            explain1.setVisibility(View.GONE);
            tvCode.setVisibility(View.VISIBLE);
            tvCode.setText(getResources().getString(R.string.str_add_relationship_Invit_des, inviteCode));
            tvTip.setText(getResources().getString(R.string.str_send_invite_tip_pgnt));
            if (relationCode == 0) {
                //老婆邀请孕育过程
                if(isInviteDad){
                    explain.setText(R.string.str_pgnt_invite_dad);
                }else{
                    explain.setText(R.string.str_pgnt_invite_from_mom);
                }
            } else if (relationCode == 1) {
                //老公邀请孕育过程
                if(isInviteMom){
                    explain.setText(R.string.str_pgnt_invite_mom);
                }else{
                    explain.setText(R.string.str_pgnt_invite_from_dad);
                }
            } else {
                if (isInviteDad){
                    explain.setText(R.string.str_send_invite_pgnt_dad_from_other);
                }else if (isInviteMom){
                    explain.setText(R.string.str_send_invite_pgnt_mom_from_other);
                }else{
                    explain.setText(R.string.str_send_invite_pgnt_other_from_other);
                }
            }
        } else{
            explain.setVisibility(View.GONE);
            tvTip.setVisibility(View.VISIBLE);
            explain1.setVisibility(View.VISIBLE);
            tvCode.setVisibility(View.VISIBLE);
            tvCode.setText(getResources().getString(R.string.str_add_relationship_Invit_des, inviteCode));
            String dad = getResources().getString(R.string.str_send_invite_dad);
            String mum = getResources().getString(R.string.str_send_invite_mon);
            String boy = getResources().getString(R.string.str_babyinfo_copy_relative_personal_pronoun_male);
            String girl = getResources().getString(R.string.str_babyinfo_copy_relative_personal_pronoun_female);
            if (isInviteDad) { //邀请爸爸
                String des = getResources().getString(R.string.str_send_invite_explain_title, dad, baby.getNickName(), boy);
                // From the parent screen the alternative title gets nickname and role joined with
                // no separator, e.g. nickname "Lily" plus the dad string.
                explain6.setText(isFromParent?getResources().getString(R.string.str_send_invite_explain_title1, baby.getNickName() + dad):des);
                tvTip.setText(getResources().getString(R.string.str_send_invite_tip));
            } else if (isInviteMom) {//邀请妈妈
                String des = getResources().getString(R.string.str_send_invite_explain_title, mum, baby.getNickName(), girl);
                explain6.setText(isFromParent?getResources().getString(R.string.str_send_invite_explain_title1, baby.getNickName() + mum):des);
                tvTip.setText(getResources().getString(R.string.str_send_invite_tip));
            } else { //从宝宝进入设置关系
                explain1.setVisibility(View.GONE);
                tvTip.setVisibility(View.VISIBLE);
                explain.setVisibility(View.VISIBLE);
                // Padding is cleared only in this fallback, where explain takes the place of the
                // hidden explain1 block.
                explain.setPadding(0, 0, 0, 0);
                tvTip.setText(getResources().getString(R.string.str_send_invite_tip));// 默认设置关系的邀请
                explain.setText(getResources().getString(R.string.str_send_invite_tip1, baby.getNickName()));
                tvCode.setVisibility(View.VISIBLE);
                tvCode.setText(getResources().getString(R.string.str_add_relationship_Invit_des, inviteCode));

            }
        }
        // The page-view event carries only "bid", since a null type is dropped by
        // buildAnalyticsParams.
        logEvent("View", null, buildAnalyticsParams(bid, null));
    }

    /**
     * Only list item 0 copies the code. Any other item just closes the dialog. The copied tip
     * appears only if ClipboardUtils.setText reports success.
     */
    private void showCopyDialog(final String inviteCode) {
        BTDialog.showListDialog(this, R.string.str_operation, getResources().getStringArray(R.array.copy_invite_code),
                true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int nIndex) {
                        if (nIndex == 0) {
                            if (ClipboardUtils.setText(SendInvite.this, inviteCode))
                                CommonUI.showTipInfo(SendInvite.this, R.string.str_article_copy);
                        }
                    }
                });
    }

    /**
     * Picks the message body by channel, sends it, then always reports the send to BabyMgr with a
     * source code. The codes are 2 for SMS, 1 for QQ, and 0 for WeChat or an unknown type.
     */
    private void sendInvite(int type, boolean isBabyCreate, boolean isDaddy, long bid) {
        boolean isPregnancy = Utils.isPregnancy(bid);
        int source = 1;
        switch (type) {
            case InviteType.SMS:
            case InviteType.QQ:
                // A server template (findType 1) wins. Only when its description is empty does the
                // code fall back to the config template, then to resource strings.
                String content = getInviteSmsContent(bid);
                if (TextUtils.isEmpty(content)) {
                    String code;
                    if (isBabyCreate) {
                        if (isDaddy) {
                            code = baby.getBID() + baby.getSecret();
                        } else {
                            code = baby.getBID() + baby.getSecret();
                        }
                    } else {
                        code = baby.getBID() + baby.getSecret();
                    }
                    String content1 = BTEngine.singleton().getConfig().getSmsInviteTemp();
                    if(!TextUtils.isEmpty(content1)){
                        // Matcher.quoteReplacement keeps a "$" or "\" in the nickname literal,
                        // since replaceAll would otherwise read them as group references. The code
                        // string is passed in unquoted.
                        content = content1.replaceAll(REPLACE_BABY_NAME, Matcher.quoteReplacement(baby.getNickName())).replaceAll(REPLACE_BABY_CODE, code);
                    }else{
                        // The pregnancy fallback leaves out the nickname. The other format takes
                        // nickname, code and link in that order.
                        if(isPregnancy){
                            content = getResources().getString(R.string.str_add_relationship_Invitation1, code, "https://xz.qbb6.com");
                        }else{
                            content = getResources().getString(R.string.str_add_relationship_Invitation, baby.getNickName(), code, "https://xz.qbb6.com");
                        }
                    }
                }
                // SMS and QQ share the text built above and differ only in the send call and in
                // the reported source.
                if (type == InviteType.SMS) {
                    Utils.sendSms(this, content);
                    source = 2;
                } else {
                    BTEngine.singleton().getAgencySNS().inviteByQQ(this, content);
                }
                break;
            case InviteType.WCHAT:
                String[] webpageParams = getInviteWebPageParams(bid);
                // The avatar is sized to the list head-icon dimensions and sent with either the
                // template or the default page.
                String path = Utils.getAvatarPath(baby, (int)getResources().getDimension(R.dimen.list_headicon_width),
                        (int)getResources().getDimension(R.dimen.list_headicon_height));
                // Null means there was no template, or it lacked a title, description or URL. The
                // default page is then built from resource strings and an environment-specific
                // link.
                if (webpageParams == null) {
                    final String codeTemp = baby.getBID() + baby.getSecret(); //邀请码
                    webpageParams = new String[3];
                    webpageParams[0] = getResources().getString(R.string.str_send_invite_default_title);
                    webpageParams[1] = getResources().getString(R.string.str_add_relationship_Invit_weixin_des);
                    if (BTEngine.singleton().getConfig().isTestServer()) {
                        // Each link is made of the current uid in base-62 via ShortUrlUtil, an
                        // underscore, the invite code, and "?version=3". Only the host changes
                        // between the test, pre-release and production servers.
                        webpageParams[2] = "http://yq.test.qbb6.com/a/"
                                + ShortUrlUtil.convertLongTo62(BTEngine.singleton().getUserMgr().getUID()) + "_" + codeTemp + "?version=3";
                    } else if (BTEngine.singleton().getConfig().isPrerServer()) {
                        webpageParams[2] = "https://preryq.qbb6.com/a/"
                                + ShortUrlUtil.convertLongTo62(BTEngine.singleton().getUserMgr().getUID()) + "_" + codeTemp + "?version=3";
                    } else {
                        webpageParams[2] = "https://yq.qbb6.com/a/"
                                + ShortUrlUtil.convertLongTo62(BTEngine.singleton().getUserMgr().getUID()) + "_"+ codeTemp + "?version=3";
                    }
                }
                BTEngine.singleton().getAgencySNS().sendInviteWebPageMessage(webpageParams[0], webpageParams[1], path,
                        webpageParams[2], 0, bid);
                source = 0;
                break;
            default:
                source = 0;
                break;
        }
        // Any exception from the send report is caught and dropped, so the share that already
        // happened is not affected.
        try {
            BTEngine.singleton().getBabyMgr().requestInviteCodeSend(baby.getBID(), source, 0);
        } catch (Exception e) {
        }
    }

    /**
     * These channel ids are separate from the findType values passed to findInviteContent, where 1
     * means SMS text and 2 means a web page.
     */
    public static class InviteType {
        public static final int SMS = 0;
        public static final int WCHAT = 1;
        public static final int QQ = 2;
    }

    /**
     * Maps the user's relationship and relativeType to a content type from 1 to 8. It returns the
     * first cached template whose inviteType equals findType and whose contentType equals that
     * type. Entries with a null inviteType or contentType are skipped. If the list is null or
     * nothing matches, it returns null.
     */
    private InviteContentInfo findInviteContent(long bid, int findType) {
        int type;
        int relCode = Utils.getRelaCode(Utils.getRelativeship(baby));
        // Example: relCode 0 with relativeType 1 gives type 1, and relCode 0 with -1 gives 2.
        // relCode 1 with 0 gives 3, and with -1 gives 4.
        if (relCode == 0) {
            if (relativeType == 1) {
                type = 1; //老婆向老公发出邀请
            } else {
                type = 2;
            }
        } else if (relCode == 1) {
            if (relativeType == 0) {
                type = 3; //老公向老婆发出邀请
            } else {
                type = 4;
            }
        } else {
            // Any other relCode gives 5 for a born baby. For a pregnancy it gives 6 for the dad, 7
            // for the mom, or 8 when relativeType is -1.
            type = 5;
            if (Utils.isPregnancy(bid)) {
                if(relativeType == 1){
                    type = 6; //怀孕过程中向老公邀请
                }else if(relativeType == 0){
                    type = 7; //怀孕过程中向老婆邀请
                }else{
                    type = 8; //怀孕过程中向其他人邀请
                }
            }
        }
        List<InviteContentInfo> inviteTempList = BTEngine.singleton().getSpMgr().getInviteTempList(bid);
        if(inviteTempList!=null){
            for (InviteContentInfo ric : inviteTempList) {
                if (ric != null && ric.getInviteType() != null) {
                    if (ric.getInviteType() == findType && ric.getContentType() != null && ric.getContentType() == type) {
                        return ric;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns {title, description, url} in the order sendInvite indexes them. It returns null
     * unless all three fields of the web-page template (findType 2) are non-empty.
     */
    private String[] getInviteWebPageParams(long bid) {
        InviteContentInfo ric = findInviteContent(bid, 2);
        String title = null;
        String content = null;
        String weburl = null;
        if(ric != null){
            title = ric.getTitle();
            content =  ric.getDescription();
            weburl = ric.getWebpageUrl();
        }
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(weburl)) {
            return null;
        }
        return new String[] {title, content, weburl};
    }

    /**
     * May return null or empty text. sendInvite checks with TextUtils.isEmpty before falling back.
     */
    private String getInviteSmsContent(long bid) {
        InviteContentInfo ric = findInviteContent(bid, 1);
        String content = null;
        if(ric != null){
            content = ric.getDescription();
        }
        return content;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void logEvent(String event, String type, HashMap<String, String> argMap) {
        AliAnalytics.logParentingV3(getPageName(), event, type, argMap);
    }

    /**
     * The "Sns_Type" key is added only for a non-empty type, so click events carry it and the
     * page-view event does not.
     */
    private HashMap<String, String> buildAnalyticsParams(long bid, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(bid));
        if (!TextUtils.isEmpty(type)) {
            map.put("Sns_Type", type);
        }
        return map;
    }

    @Override
    public String getPageName() {
        return "Send_Invite";
    }
}
