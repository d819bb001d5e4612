/*
 * Parses links of the qbb6url scheme into a lower-cased mode and a map of decoded params, then
 * tells which kind of link it is and opens the screen it names. The is... checks compare the mode
 * and, for module links, the module and sub_module params. startIntent handles activity-tip,
 * timeline, app-store and openwebview links itself and leaves the other modules to moduleIntent,
 * which maps module pairs to activity classes and extras. Called with a null context, moduleIntent
 * serves only as the test of whether a module link names a screen, for canLoad and
 * isIntentWithNoResult.
 */
package com.dw.btime.util.bturl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dw.btime.AcceptInvite;
import com.dw.btime.CommentActivity;
import com.dw.btime.Help;
import com.dw.btime.MainTabActivity;
import com.dw.btime.bpgnt.PgntPrenatalCare;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.course.CourseDetailListActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.event.EventContainerActivity;
import com.dw.btime.event.EventPostListActivity;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.litclass.LitClassCommentActivity;
import com.dw.btime.litclass.LitClassNoticeDetailActivity;
import com.dw.btime.mall.MallAddressListActivity;
import com.dw.btime.mall.MallCrazyCategoryActivity;
import com.dw.btime.mall.MallItemDetailActivity;
import com.dw.btime.mall.MallMommyBuyItemDetailActivity;
import com.dw.btime.parentassist.ParentAssistTmpActivity;
import com.dw.btime.parentv3.ParentV3TaskDetailActivity;
import com.dw.btime.treasury.TreasuryWebActivity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * An app link, "qbb6url://mode?key=value&...": the mode names what to do, the params (decoded once)
 * carry its arguments. Mode "module" opens the screen that the "module"/"sub_module" params name.
 */
public class BTUrl {
    /**
     * parser matches this scheme case-insensitively, and jumpToTimeline builds its url on it.
     */
    private static final String SCHEME = "qbb6url://";

    public static final String MODE_MODULE = "module";
    public static final String MODE_WEBVIEW = "webview";
    public static final String MODE_OPEN_WEBVIEW = "openwebview";
    public static final String MODE_SHARE = "share";
    public static final String MODE_INIT_SHARE = "initshare";
    public static final String MODE_FONT_SIZE = "fontsize";
    public static final String MODE_SELECT = "select";
    public static final String MODE_PAY = "pay";
    public static final String MODE_CLOSE_WEB = "closeweb";
    public static final String MODE_CLOSE_OVERLAY = "closeoverlay";
    public static final String MODE_APP_STORE = "appstore";
    public static final String MODE_SELECT_ADDRESS = "selectaddress";
    public static final String MODE_ACTIVITY_FD = "activityfd";
    public static final String MODE_UPDATE_ORDER = "updateorder";
    public static final String MODE_ACTIVITY_TIP = "activitytip";

    /**
     * parser lower-cases the mode, so the MODE_ constants compare with plain equals.
     */
    public String mMode;
    /**
     * Keys are kept as written and values decoded once. A repeated key keeps its last value, and a
     * key without "=" maps to "".
     */
    public Map<String, String> mParams;

    /** Returns null for anything that is not a qbb6url. */
    public static BTUrl parser(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        if (!url.regionMatches(true, 0, SCHEME, 0, SCHEME.length())) {
            return null;
        }
        String rest = url.substring(SCHEME.length());
        String query = null;
        // Only the first "?" splits the url, so any later "?" stays inside the query.
        int q = rest.indexOf('?');
        if (q >= 0) {
            query = rest.substring(q + 1);
            rest = rest.substring(0, q);
        }
        if (rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        if (TextUtils.isEmpty(rest)) {
            return null;
        }
        BTUrl btUrl = new BTUrl();
        btUrl.mMode = rest.toLowerCase();
        btUrl.mParams = new HashMap<String, String>();
        if (query != null) {
            // For example, "module=news&articleid=12&&x" gives module to news, articleid to 12 and
            // x to "". The empty piece between the two "&" is skipped, and keys are not decoded.
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq >= 0 ? pair.substring(0, eq) : pair;
                String value = eq >= 0 ? pair.substring(eq + 1) : "";
                btUrl.mParams.put(key, decode(value));
            }
        }
        return btUrl;
    }

    private static String decode(String value) {
        try {
            // URLDecoder also turns "+" into a space. A malformed escape such as a lone "%"
            // throws, and then the raw value is kept.
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private boolean isMode(String mode) {
        return mode.equals(mMode);
    }

    private String param(String key) {
        return mParams == null ? null : mParams.get(key);
    }

    private long longParam(String key) {
        // A missing key makes param return null and trim throw. That case and any non-number both
        // give 0, so callers treat 0 as absent.
        try {
            return Long.parseLong(param(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private int intParam(String key) {
        // The cast keeps the low 32 bits, so a value beyond int range wraps.
        return (int) longParam(key);
    }

    private boolean isModule(String module, String subModule) {
        // A null subModule matches any sub_module, including none.
        return isMode(MODE_MODULE) && module.equals(param("module"))
                && (subModule == null || subModule.equals(param("sub_module")));
    }

    public boolean isShare() {
        return isMode(MODE_SHARE);
    }

    public boolean isPay() {
        return isMode(MODE_PAY);
    }

    public boolean isCloseWeb() {
        return isMode(MODE_CLOSE_WEB);
    }

    public boolean isCloseOverlay() {
        return isMode(MODE_CLOSE_OVERLAY);
    }

    public boolean isWebView() {
        return isMode(MODE_WEBVIEW);
    }

    public boolean isOpenWebView() {
        return isMode(MODE_OPEN_WEBVIEW);
    }

    public boolean isAppStore() {
        return isMode(MODE_APP_STORE);
    }

    public boolean isSelectAddress() {
        return isMode(MODE_SELECT_ADDRESS);
    }

    public boolean isActivityFd() {
        return isMode(MODE_ACTIVITY_FD);
    }

    public boolean isUpdateOrder() {
        return isMode(MODE_UPDATE_ORDER);
    }

    public boolean is2Timeline() {
        // Timeline links have no branch in moduleIntent; startIntent and canLoad test for them
        // separately.
        return isModule("activity", "timeline");
    }

    public boolean isInvite() {
        return isModule("baby", "inputCode");
    }

    /** Urls that only open a screen, with nothing coming back to the page. */
    public boolean isIntentWithNoResult() {
        // moduleIntent(null) only builds an intent to see whether the module names a screen;
        // nothing is started.
        return isAppStore() || is2Timeline() || (isMode(MODE_MODULE) && moduleIntent(null) != null);
    }

    /**
     * Module links count only when they lead to the timeline or to a screen moduleIntent knows;
     * any other mode counts when it is one of the listed constants.
     */
    boolean canLoad() {
        if (isMode(MODE_MODULE)) {
            return is2Timeline() || moduleIntent(null) != null;
        }
        return isShare() || isPay() || isCloseWeb() || isCloseOverlay() || isWebView() || isOpenWebView()
                || isAppStore() || isSelectAddress() || isActivityFd() || isUpdateOrder()
                || isMode(MODE_INIT_SHARE) || isMode(MODE_FONT_SIZE) || isMode(MODE_SELECT)
                || isMode(MODE_ACTIVITY_TIP);
    }

    /** Pull-to-refresh type 1 turns pull-to-refresh on in the web screens. */
    public static boolean isSupportPullRefresh(int type) {
        return type == 1;
    }

    public boolean startIntent(Activity activity, String pageName, Fragment fragment) {
        return startIntent(activity, null, pageName, fragment);
    }

    /**
     * Opens the screen the url names, from fragment when one is given. Returns false when the
     * url names no screen.
     */
    public boolean startIntent(Activity activity, OnBTUrlListener listener, String pageName, Fragment fragment) {
        // The checks run in a fixed order: activity tip, then timeline, then the intent-building
        // modes. The first one that matches decides the result.
        if (activity == null) {
            return false;
        }
        if (isMode(MODE_ACTIVITY_TIP)) {
            if (listener == null) {
                // The whole param map goes to the listener. Without a listener the link reports
                // false.
                return false;
            }
            listener.onActivityTipClick(mParams);
            return true;
        }
        if (is2Timeline()) {
            long bid = longParam("bid");
            // A missing or non-numeric bid reads as 0, and the link is refused.
            if (bid <= 0) {
                return false;
            }
            // On the main tab the tab is switched in place; anywhere else jumpToTimeline brings
            // the main tab forward.
            if (activity instanceof MainTabActivity) {
                ((MainTabActivity) activity).toTimeLine(bid, false, false);
            } else {
                jumpToTimeline(activity, bid);
            }
            return true;
        }
        Intent intent;
        if (isAppStore()) {
            String id = param("id");
            // With no id param, the market page of this app's own package opens.
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + (TextUtils.isEmpty(id) ? activity.getPackageName() : id)));
        } else if (isOpenWebView()) {
            intent = new Intent(activity, Help.class);
            intent.putExtra("webview_action", 1012);
            // webinfo is passed as it is, and pullRefresh as an int that is 0 when absent.
            intent.putExtra("web_info", param("webinfo"));
            intent.putExtra("pull_refresh", intParam("pullRefresh"));
        } else {
            intent = moduleIntent(activity);
        }
        if (intent == null) {
            // a parenting task detail is opened by moduleIntent itself
            return isModule("parenting_task", "detail");
        }
        try {
            if (fragment != null) {
                fragment.startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // no app takes a market link
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /** The screen of a "module" url, with its extras; null when the module names none. */
    private Intent moduleIntent(Context context) {
        // With a null context the intent gets its extras but no component, and it serves only as a
        // yes/no answer.
        if (!isMode(MODE_MODULE)) {
            return null;
        }
        String module = param("module");
        String subModule = param("sub_module");
        Intent intent = new Intent();
        Class<?> target = null;
        if (isInvite()) {
            target = AcceptInvite.class;
            intent.putExtra("baby_invite_code", param("code"));
            intent.putExtra("from_login", false);
        } else if (isModule("activity", "detail")) {
            target = CommentActivity.class;
            intent.putExtra("bid", longParam("bid"));
            intent.putExtra("actId", longParam("actId"));
            intent.putExtra("secret", param("secret"));
            intent.putExtra("is_module_skip", true);
        } else if (isModule("litclass_activity", null)) {
            // Within litclass_activity, sub_module notice_detail opens the notice screen, and any
            // other or missing sub_module opens the comment screen.
            target = "notice_detail".equals(subModule) ? LitClassNoticeDetailActivity.class : LitClassCommentActivity.class;
            intent.putExtra("lit_class_id", longParam("cid"));
            intent.putExtra("actId", longParam("actId"));
            intent.putExtra("secret", param("secret"));
            intent.putExtra("is_module_skip", true);
        } else if ("event".equals(module)) {
            // A topic id (tid > 0) opens that topic's post list, and sub_module ownPost adds scope
            // "owned". Without a topic id the event container opens.
            if (longParam("tid") > 0) {
                target = EventPostListActivity.class;
                intent.putExtra("event_topic_id", longParam("tid"));
                intent.putExtra("secret", param("secret"));
                intent.putExtra("is_module_skip", true);
                if ("ownPost".equals(subModule)) {
                    intent.putExtra("scope", "owned");
                }
            } else {
                target = EventContainerActivity.class;
                intent.putExtra("router", 1);
                intent.putExtra("key_need_title", true);
            }
        } else if ("news".equals(module) || "recipe".equals(module) || "food".equals(module)) {
            target = TreasuryWebActivity.class;
            // An article by id is type 1008: TreasuryWebActivity requests it (type 0 only shows a URL it is given).
            int type = "news".equals(module) ? 1008 : "recipe".equals(module) ? 2 : 8;
            // The id param's name follows the module, and the value is read as an int, so 0 when
            // missing.
            String idKey = "news".equals(module) ? "articleid" : "recipe".equals(module) ? "recipeid" : "foodid";
            intent.putExtra("treasury_content_type", type);
            intent.putExtra("treasury_item_id", intParam(idKey));
            intent.putExtra("treasury_item_secret", param("secret"));
            intent.putExtra("src", param("src"));
            intent.putExtra("pull_refresh", intParam("pullRefresh"));
            intent.putExtra("is_module_skip", true);
        } else if ("prenatal".equals(module)) {
            // the pregnancy page's nav: its prenatal checks, of the bid given or (is_skip) the one the list answers with
            target = PgntPrenatalCare.class;
            intent.putExtra("bid", longParam("bid"));
            intent.putExtra("is_skip", true);
        } else if (isModule("mall", "detail")) {
            // custom=1 picks MallItemDetailActivity; any other value, including none, picks the
            // mommy-buy detail.
            target = intParam("custom") == 1 ? MallItemDetailActivity.class : MallMommyBuyItemDetailActivity.class;
            intent.putExtra("mall_numiid", longParam("numIId"));
            intent.putExtra("style", param("style"));
        } else if (isModule("mall", "saleDirectory")) {
            target = MallCrazyCategoryActivity.class;
            intent.putExtra("mall_did", longParam("did"));
            intent.putExtra("title", param("title"));
        } else if (isModule("community", "postDetail")) {
            target = CommunityTopicDetailActivity.class;
            intent.putExtra("community_post_id", longParam("pid"));
        } else if (isModule("user", "baodou")) {
            target = Help.class;
            intent.putExtra("webview_action", 1010);
        } else if (isModule("parent_assist", "evaluation_list")) {
            // the interim screen requests the evaluation's quizzes (type 1) and opens their page
            target = ParentAssistTmpActivity.class;
            intent.putExtra("type", 1);
            intent.putExtra("eva_id", longParam("evaId"));
            intent.putExtra("bid", longParam("bid"));
            intent.putExtra("random", longParam("random"));
        } else if (isModule("course", "detail")) {
            // a course's chapters, by the id and secret its detail is asked with
            target = CourseDetailListActivity.class;
            intent.putExtra("id", longParam("courseId"));
            intent.putExtra("secret", param("secret"));
        } else if (isModule("parenting_task", "detail")) {
            // a task of the parenting plan: open starts its page from the link's bid and taskId, leaving no intent to start
            if (context != null) {
                // The screen is started here and null is returned, which startIntent counts as
                // success. With a null context the class is still set, so the module counts as
                // known.
                ParentV3TaskDetailActivity.open(context, param("bid"), param("taskId"));
                return null;
            }
            target = ParentV3TaskDetailActivity.class;
        }
        // Any module/sub_module pair not matched above names no screen.
        if (target == null) {
            return null;
        }
        if (context != null) {
            // setClass needs a context, so with a null context the intent keeps no target.
            intent.setClass(context, target);
        }
        return intent;
    }

    /** Brings the main tab forward on the timeline of baby bid. */
    public static void jumpToTimeline(Context context, long bid) {
        // The timeline link, with bottomBar=1, is saved in the config before MainTabActivity is
        // started with from_url set to true.
        BTEngine.singleton().getConfig().setQbb6Url(
                SCHEME + "module?module=activity&sub_module=timeline&bid=" + bid + "&bottomBar=1");
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("from_url", true);
        // CLEAR_TOP removes the screens above an existing main tab instead of stacking a new one.
        // NEW_TASK is added because a non-Activity context can't start a screen otherwise.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The mall address list picks a location; the page's location json is preselected. */
    public static void openMallLocationSelect(Activity activity, String locationJson, int requestCode) {
        Intent intent = new Intent(activity, MallAddressListActivity.class);
        // locationJson goes in as it is, null included.
        intent.putExtra("extra_default_location", locationJson);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Scans the local photos for a new baby; the result carries the page's callback back. */
    public static void openActivityFd(BTUrl btUrl, Activity activity, int requestCode) {
        Intent intent = ActiListContainerActivity.buildActiIntent(activity, ActiListContainerActivity.ROUTER_TIMELINE_LOCAL);
        intent.putExtra("new_baby_fd", true);
        intent.putExtra("is_module_skip", true);
        // Numeric params read as 0 when missing, and cbfun passes as a string that is null when
        // absent.
        intent.putExtra("bid", btUrl.longParam("bid"));
        intent.putExtra("extra_cbFun", btUrl.param("cbfun"));
        intent.putExtra("extra_baby_birth", btUrl.longParam("birth"));
        intent.putExtra("extra_start_time", btUrl.longParam("startTime"));
        intent.putExtra("extra_end_time", btUrl.longParam("endTime"));
        String months = btUrl.param("monthList");
        if (!TextUtils.isEmpty(months)) {
            // For example, "3, 6,x" gives [3, 6, 0], since each piece is trimmed and an unparsable
            // one becomes 0. A missing or empty monthList sets no month extra.
            String[] parts = months.split(",");
            int[] list = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                try {
                    list[i] = Integer.parseInt(parts[i].trim());
                } catch (NumberFormatException e) {
                    list[i] = 0;
                }
            }
            intent.putExtra("extra_month_list", list);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
