/*
 * Runs a baby picker whose options come from intent extras, and keeps only the babies that pass
 * the chosen rights filter before the base class shows the list. A single tap goes through
 * onBidSelected. Depending on the router extra, that either returns the bid or opens the album or
 * book date screen, and onActivityResult passes the result of that screen back to the caller. In
 * multi-select mode the title bar gets a save button that returns the checked bids as a JSON
 * array. The extras must be read before super.onCreate, because the base builds the list there
 * through the overridden updateBabyList, which reads these filter fields.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.album.AlbumActivity;
import com.dw.btime.bbbook.BBBookDateSelectActivity;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.bbstory.BBStoryTemplateSampleInfo;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.event.EventPostGameCreateActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SelectBabyActivity extends SelectBabyBaseActivity {
    public static final int REQUEST_SYNC_BABY_ZOOM = 1;    
    public static final int REQUEST_BOOK_MAKE = 239;

    /**
     * These are the values of EXTRA_BABY_FILTER_RIGHT, and updateBabyList interprets them; any
     * value other than 1, 2 or 3 falls into the default branch, the same one used for
     * RIGHT_ALL_OR_OLDER.
     */
    public static final int RIGHT_ALL_OR_OLDER = 0;
    public static final int RIGHT_HAS_RELATIONSHIP = 1;
    public static final int RIGHT_ALL_OR_WRITE = 2;
    public static final int RIGHT_ALL_OR_WRITE_WITH_SAME_RELATION_SHOP = 3;

    /**
     * This bid is excluded from the list, but only under
     * RIGHT_ALL_OR_WRITE_WITH_SAME_RELATION_SHOP.
     */
    public static final String EXTRA_BABY_FILTER_BID = "extra_baby_filter_bid";
    public static final String EXTRA_BABY_FILTER_RIGHT = "extra_baby_filter_right";
    /**
     * Defaults to -1 when absent; only a value above zero is compared against a baby's
     * relationship, so -1 or 0 turns the check off.
     */
    public static final String EXTRA_BABY_FILTER_RELATION_SHIP = "EXTRA_BABY_FILTER_RELATION_SHIP";
    /**
     * Even when true, the prompt appears only if count is above zero; otherwise cancel finishes at
     * once.
     */
    public static final String EXTRA_NEED_CANCEL_PROMPT = "extra_need_cancel_prompt";
    //action 是多选
    public static final String EXTRA_MULTI_SELECT_MODE = "extra_multi_select_mode";
    //action再选完menu后，退出前的选中
    public static final String EXTRA_MULTI_SELECT_BID_LIST = "extra_multi_select_bid_list";

    private int rightFilter;
    /**
     * Read from the plain "count" extra; it decides whether the cancel prompt is shown and is
     * formatted into its message.
     */
    private int count = 0;
    private int relationshipFilter;
    private long filterBid;
    private boolean needCancelPrompt;
    private TextView emptyPromptView;
    /**
     * Set on back key down so that the key up handler acts only on a press whose down event this
     * activity received.
     */
    private boolean backKeyPressed = false;
    //选择宝宝之后需要联动选择哪一个模板
    public static final String EXTRA_ROUTER = "extra_router";
    public static final int ROUTER_TO_EVENT_BBSTORY = 1;
    public static final int ROUTER_TO_EVENT_BBBOOK = 2;
    /**
     * 0 (the default) means no routing, and the tapped bid is returned directly by the base class.
     */
    private int router;
    /**
     * Set when the only baby was selected automatically; it is passed to the album screen, and it
     * makes a cancel there close this screen as well.
     */
    private boolean onlyOneBid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All extras are read before super.onCreate, because the base calls updateBabyList and
        // sets up multi-select during that call.
        rightFilter = getIntent().getIntExtra(EXTRA_BABY_FILTER_RIGHT, 0);
        count = getIntent().getIntExtra("count", 0);
        needCancelPrompt = getIntent().getBooleanExtra(EXTRA_NEED_CANCEL_PROMPT, false);
        router = getIntent().getIntExtra(EXTRA_ROUTER, 0);
        isMultiSelectMode = getIntent().getBooleanExtra(EXTRA_MULTI_SELECT_MODE, false);
        relationshipFilter = getIntent().getIntExtra(EXTRA_BABY_FILTER_RELATION_SHIP, -1);
        filterBid = getIntent().getLongExtra(EXTRA_BABY_FILTER_BID, -1);
        // The preselected bids are parsed only in multi-select mode; for example, "[12,34]"
        // becomes the list [12, 34], while a parse failure leaves mMultiSelectBidList unchanged.
        String json = getIntent().getStringExtra(EXTRA_MULTI_SELECT_BID_LIST);
        if (isMultiSelectMode) {
            if (!TextUtils.isEmpty(json)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    List<Long> list = gson.fromJson(json, new TypeToken<List<Long>>() {
                    }.getType());
                    mMultiSelectBidList = list;
                } catch (Exception e) {

                }
            }
        }

        super.onCreate(savedInstanceState);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TextView view = (TextView) titleBar.setRightTool(5);
        if (isMultiSelectMode) {
            titleBar.setTitle(getString(R.string.str_sync));
            // Multi-select replaces the default right tool with a save button.
            view = (TextView) titleBar.setRightTool(2);
            BTViewUtils.setTitleBarRightBg(view);
            view.setText(getString(R.string.str_sync_save));

            titleBar.setOnNextListener(new TitleBar.OnNextListener() {
                @Override
                public void onNext(View view) {
                    Intent intent = new Intent();
                    // When nothing is selected, RESULT_OK is still returned, but with no bid list
                    // extra, so the caller must accept the extra being missing.
                    if (mMultiSelectBidList != null && mMultiSelectBidList.size() > 0) {
                        Gson gson = GsonUtil.createGson();
                        String json = gson.toJson(mMultiSelectBidList);
                        intent.putExtra(EXTRA_MULTI_SELECT_BID_LIST, json);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            TextView tvCancel = (TextView) titleBar.setLeftTool(5);
            BTViewUtils.setTitleBarLeftBg(tvCancel);

            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    finishWithCancel();
                }
            });
            if (mListView != null) {
                // A 10dp top padding together with setClipToPadding(false) lets list items scroll
                // through the padding area instead of being cut off at it.
                int padding = ScreenUtils.dp2px(this, 10);
                mListView.setPadding(0, padding, 0, 0);
                mListView.setClipToPadding(false);
            }
        } else {
            // In single-select mode the cancel button makes the same prompt decision as releasing
            // the back key.
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    if (needCancelPrompt) {
                        if (count > 0) {
                            showCancelPrompt();
                        } else {
                            finishWithCancel();
                        }
                    } else {
                        finishWithCancel();
                    }
                }
            });
        }

        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        // When routing to the story flow with exactly one item of itemType 0, that baby is
        // selected immediately; if the cast fails, the bid stays 0.
        if (router == ROUTER_TO_EVENT_BBSTORY && mItems != null && mItems.size() == 1) {
            BaseItem baseItem = mItems.get(0);
            if (baseItem.itemType == 0) {
                onlyOneBid = true;
                long bid = 0;
                try {
                    bid = ((Common.BabyItem) baseItem).babyId;
                } catch (Exception e) {
                }
                onBidSelected(bid);
            }
        }
    }

    @Override
    protected void initEmptyViewStub() {
        super.initEmptyViewStub();
        if (mEmpty == null) {
            mEmpty = findViewById(R.id.empty);
        }
        if (emptyPromptView == null) {
            emptyPromptView = (TextView) findViewById(R.id.tv_empty_prompt);
        }
    }

    /**
     * When the shared story topic has action 11, the empty state shows a text-only prompt with its
     * drawables removed and passes true in place of first; in every other case first is passed
     * through unchanged.
     */
    @Override
    protected void displayEmpty(boolean first) {
        setLoadingVisible(false);
        if (EventPostGameCreateActivity.mBBStoryTopic != null && EventPostGameCreateActivity.mBBStoryTopic.getAction() != null
                && EventPostGameCreateActivity.mBBStoryTopic.getAction() == 11) {
            setEmptyVisible(true, false, true);
            if (emptyPromptView != null) {
                emptyPromptView.setCompoundDrawables(null, null, null, null);
                emptyPromptView.setText(R.string.str_babylist_empty_2);
            }
        } else {
            setEmptyVisible(true, false, first);
        }
        setTextEmptyVisible(false);
    }

    private void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * This always cancels without a prompt; the key handlers below consume the hardware back key
     * and make the prompt decision there.
     */
    @Override
    public void onBackPressed() {
        finishWithCancel();
    }

    private void showCancelPrompt() {
        // The count extra is formatted into the confirmation message.
        String msg = getResources().getString(R.string.str_mall_customize_photo_cancel_prompt, Integer.valueOf(count));
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                msg,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_confirm),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finishWithCancel();
                    }

                    // Declining keeps the picker open.
                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is consumed here so that the default handling doesn't finish the activity
        // before onKeyUp runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key acts only on release, and only after a down event seen by this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            if (needCancelPrompt) {
                if (count > 0) {
                    showCancelPrompt();
                } else {
                    finishWithCancel();
                }
            } else {
                finishWithCancel();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A filtered copy is built and given to the base; null input produces an empty list rather
     * than null.
     */
    @Override
    protected void updateBabyList(List<BabyData> babies, boolean bAdd, boolean bUser) {
        List<BabyData> finalList = new ArrayList<>();
        if (babies != null) {
            // Keeps babies whose right value is 1 or 0.
            if (rightFilter == RIGHT_ALL_OR_WRITE) {
                for (BabyData baby : babies) {
                    if (Utils.getBabyRight(baby) == 1 ||
                            Utils.getBabyRight(baby) == 0) {
                        finalList.add(baby);
                    }
                }
            } else if (rightFilter == RIGHT_HAS_RELATIONSHIP) {
                // Keeps babies with any relationship value above zero.
                for (BabyData baby : babies) {
                    if (Utils.getRelativeship(baby) > 0) {
                        finalList.add(baby);
                    }
                }
            } else if (rightFilter == RIGHT_ALL_OR_WRITE_WITH_SAME_RELATION_SHOP) {
                // Skips the filterBid baby and any baby of type 1, then keeps only babies with
                // right 1 or 0 whose relationship matches the filter when one is set. For example,
                // with filterBid 5 and filter 2: bid 5 is skipped, bid 7 (right 0, relationship 3)
                // is skipped, and bid 8 (right 1, relationship 2) is kept.
                for (BabyData baby : babies) {
                    boolean hasRight = Utils.getBabyRight(baby) == 1 ||
                            Utils.getBabyRight(baby) == 0;
                    boolean currentBaby = (baby != null && baby.getBID() != null && baby.getBID() == filterBid);
                    int babyType = (baby != null && baby.getBabyType() != null) ? baby.getBabyType() : 0;
                    if (currentBaby || babyType == 1) {
                        continue;
                    }
                    if (hasRight) {
                        if (relationshipFilter > 0 && relationshipFilter != Utils.getRelativeship(baby)) {
                            continue;
                        }
                        finalList.add(baby);
                    }
                }
            } else {
                // The default rule keeps babies with right 1 or with a relationship that
                // Utils.isOlder accepts.
                for (BabyData baby : babies) {
                    if (Utils.getBabyRight(baby) == 1 ||
                            Utils.isOlder(Utils.getRelativeship(baby))) {
                        finalList.add(baby);
                    }
                }
            }
        }
        super.updateBabyList(finalList, bAdd, bUser);
    }

    @Override
    protected void onBidSelected(long bid) {
        if (router == ROUTER_TO_EVENT_BBSTORY) {
            Intent sintent;
            EventTopic result = EventPostGameCreateActivity.mBBStoryTopic;
            if (result == null || result.getTid() == null || result.getAction() == null || result.getAction() != 11
                    || result.getBbStoryTemplateSampleInfo() == null) return;
            BBStoryTemplateSampleInfo bbStoryTemplateSampleInfo = result.getBbStoryTemplateSampleInfo();
            int minPicCount = bbStoryTemplateSampleInfo.getMinFileCount() == null ? 3 : bbStoryTemplateSampleInfo.getMinFileCount();
            int maxPicCount = bbStoryTemplateSampleInfo.getMaxFileCount() == null ? 20 : bbStoryTemplateSampleInfo.getMaxFileCount();
            sintent = new Intent(SelectBabyActivity.this, AlbumActivity.class);
            sintent.putExtra("media_picker", true);
            sintent.putExtra("bid", bid);
            sintent.putExtra("only_one_bid", onlyOneBid);
            sintent.putExtra("multi_sel", true);
            sintent.putExtra("max_photos", maxPicCount);
            sintent.putExtra("min_photos", minPicCount);
            sintent.putExtra("is_bbstory", true);
            sintent.putExtra("media_type", 1);
            startActivityForResult(sintent, 220);
        } else if (router == ROUTER_TO_EVENT_BBBOOK) {
            Intent sintent = new Intent(this, BBBookDateSelectActivity.class);
            // All of this screen's extras are copied forward, including router and filters, and
            // then bid is set to the chosen baby.
            sintent.putExtras(getIntent());
            sintent.putExtra("bid", bid);
            startActivityForResult(sintent, REQUEST_BOOK_MAKE);
        } else {
            super.onBidSelected(bid);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any non-cancel result from the album is forwarded together with its data. A cancel
        // closes this screen only when the bid was auto-selected; otherwise the user comes back to
        // the list.
        if (requestCode == 220) {
            if (resultCode != RESULT_CANCELED) {
                setResult(resultCode, intent);
                finish();
            } else if (onlyOneBid) {
                setResult(resultCode, intent);
                finish();
            }
        } else if (requestCode == REQUEST_BOOK_MAKE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shorthand for router 0 and no extra params, meaning a plain selection that returns the bid.
     */
    public static Intent buildIntent(Context context, @IntRange(from = RIGHT_ALL_OR_OLDER, to = RIGHT_ALL_OR_WRITE_WITH_SAME_RELATION_SHOP) int rightFilter, int count, boolean needPrompt) {
        return buildIntent(context, rightFilter, count, needPrompt, 0, null);
    }

    public static Intent buildIntent(Context context, @IntRange(from = RIGHT_ALL_OR_OLDER, to = RIGHT_ALL_OR_WRITE_WITH_SAME_RELATION_SHOP) int rightFilter, int count,
                                     boolean needPrompt, int router, Intent param) {
        Intent intent = new Intent(context, SelectBabyActivity.class);
        intent.putExtra(EXTRA_BABY_FILTER_RIGHT, rightFilter);
        intent.putExtra("count", count);
        intent.putExtra(EXTRA_NEED_CANCEL_PROMPT, needPrompt);
        intent.putExtra(EXTRA_ROUTER, router);
        // The param extras are merged last, so any matching keys in param overwrite the filter,
        // count, prompt or router values set above.
        if (param != null) {
            intent.putExtras(param);
        }
        return intent;
    }

}
