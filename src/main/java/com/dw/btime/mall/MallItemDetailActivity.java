/*
 * Shows one mall item's detail screen: a header with either a thumbnail or a rendered custom page
 * plus price, fee and stock labels, then a list of the item's remaining images, and a bottom bar
 * for customizing, adding to the cart and buying. Item data, template page sets and cached custom
 * JSON come from MallMgr. They are either already cached when onCreate runs or arrive later
 * through the registered message receivers, which repeat the same binding steps. Customizing runs
 * through the template bar, a background page copy and a handler message to the editor, whose
 * result redraws the header.
 */
package com.dw.btime.mall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SelectBabyActivity;
import com.dw.btime.TitleBar;
import com.dw.btime.bbbook.BBBookDateSelectActivity;
import com.dw.btime.bbbook.BBBookMakeActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.bravero.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.bravero.img.ImgPageSet;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.dto.mall.MallGoodsRes;
import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallOrder;
import com.bravero.webser.mall.api.MallOrderList;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallMultBottomBar;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.ActiListItem.ItemPhoto;
import com.dw.btime.view.Common.Item;
import com.dw.btime.view.ExtendedViewPager;
import com.dw.btime.view.Indicator;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs in one of three modes chosen by intent extras: plain browsing, opened from an order
 * (from_mall_order), or opened from the cart (from_mall_card). These two flags decide where page
 * sets come from, which bottom bar layout is shown, whether the header shows a thumbnail or a
 * custom page, and how goods are built for add and buy. The activity is also the list's scroll
 * listener, the photo helper's result listener and the bottom bar's click listener.
 */
public class MallItemDetailActivity extends BaseActivity implements OnScrollListener, AddPhotoHelper.OnHelperResultListener, MallMultBottomBar.OnMultBottomBarClickListener {
    /**
     * Rows of the photo list. refreshPhotoList rebuilds this list and PhotoListAdapter reads it
     * directly, holding no copy of its own.
     */
    private List<Item> items = null;
    private PhotoListAdapter photoAdapter;
    private long numIid;
    private long goodsId;
    private long orderId;
    private boolean scrolling = false;
    private boolean destroyed = false;
    private boolean paused = false;
    private FrameLayout pageContainer;
    private ImageView thumbView;
    private TextView tagView;
    private TextView nameView;
    private TextView itemNameView;
    private TextView priceView;
    private TextView postFeeView;
    private TextView saleVolumeView;
    private TextView photoCountView;
    private TextView quantityView;
    private View progressView;
    private View emptyView;
    private View countBar;
    private AddPhotoHelper photoHelper;
    private float screenDensity;
    private int screenWidth;
    private TitleBar titleBar;
    private ListView listView;
    private MallMultBottomBar bottomBar;
    private ExtendedViewPager templatePager;
    /**
     * Template page sets for the item. In browsing mode this is MallMgr's list for numIid; in
     * order or cart mode it starts with the set parsed from cached custom JSON. Index 0 supplies
     * templateType, tlsId and maxPages, and the sets feed the template bar four per pager page
     * when there is more than one.
     */
    private ArrayList<ImgPageSet> pageSets;
    /**
     * Background page copy started by startCopyThread. It is non-null while a copy is pending and
     * is cleared both by the thread itself and by the handler once the editor is opened.
     */
    private Thread refreshThread;
    private int thumbHeight;
    private View templateBar;
    /**
     * Set once item data or custom data has been bound; for ordinary template types, onCustom does
     * nothing until then.
     */
    private boolean dataLoaded = false;
    private long tlsId;
    private TextView soldStateView;
    private String customData;
    /**
     * Read from the first page set and left at -1 until one is read. Types 3, 5, 7, 8 and 9 take
     * the cloud photo path in onCustom, 10 the BBBook path, and anything else the template bar or
     * copy path.
     */
    private int templateType = -1;
    private int maxPages;
    private boolean fromOrder;
    private boolean fromCard;
    /**
     * cardEdited, cartAdded and hasOrderInCloud together decide in handleBack whether the screen
     * just closes, returns RESULT_OK, or asks before dropping an edit that was never added or
     * ordered.
     */
    private boolean cardEdited;
    private boolean cartAdded;
    private boolean hasOrderInCloud;
    private boolean allowBuyAgain;
    private String logTrackInfo;
    private TextView countText;
    /**
     * Model ids of goods added during this visit, in the order the add replies arrive; toCard
     * sends them as a JSON array so the cart screen receives them.
     */
    private List<Long> cartModelIds;
    /**
     * Id returned by requestMallGoodsDetailV4 in onCreate. The goods/detail/get receiver drops any
     * reply whose id is 0 or differs, so the field stays 0 and every such reply is ignored unless
     * that request was made.
     */
    private int requestId = 0;

    private static final int REQUEST_CUSTOMIZE = 104;
    private static final int REQUEST_CONFIRM = 101;

    private static final int MSG_CUSTOMIZE = 0;

    /**
     * Handler created with the activity, which happens on the main thread, so messages from the
     * copy thread are handled on the UI thread, where hiding the dialog and starting the editor
     * are done. onDestroy clears pending messages and nulls the handler, and the copy thread
     * checks for null before posting.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CUSTOMIZE) {
                hideWaitDialog();
                // Editor opened in non-edit mode, because this path follows a fresh copy of the
                // template's pages rather than a Modify tap.
                openCustomize(numIid, tlsId, false);
                refreshThread = null;
            }
        }
    };

    /**
     * Receives the header thumbnail from BTImageLoader and sizes it to thumbHeight, the height
     * loadThumb worked out before starting the load.
     */
    private ITarget<Bitmap> thumbTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object result, int requestTag) {
            setThumb((Bitmap) result, thumbHeight);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false, this);
        destroyed = false;
        screenDensity = ScreenUtils.getScreenDensity(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        // All extras are read before any view is set up, because the mode flags steer every later
        // step of onCreate. Missing ids default to 0 and missing flags to false.
        numIid = getIntent().getLongExtra("mall_numiid", 0);
        goodsId = getIntent().getLongExtra("mall_goods_id", 0);
        orderId = getIntent().getLongExtra("mall_order_id", 0);
        fromOrder = getIntent().getBooleanExtra("from_mall_order", false);
        fromCard = getIntent().getBooleanExtra("from_mall_card", false);
        allowBuyAgain = getIntent().getBooleanExtra("mall_allow_buy_again", false);
        logTrackInfo = getIntent().getStringExtra("logTrackInfo");

        setContentView(R.layout.mall_item_detail);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitle(R.string.str_mall_detail);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {

            @Override
            public void onBack(View v) {
                handleBack();
            }
        });

        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {

            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(listView);
            }
        });
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        soldStateView = (TextView) findViewById(R.id.tv_sold_state);
        bottomBar = (MallMultBottomBar) findViewById(R.id.bottombar);
        bottomBar.setOnMultBottomBarClickListener(MallItemDetailActivity.this);
        // Starting bottom bar state is detail type 0 and custom type 1. It changes below once the
        // template type and the mode are known.
        setBottomDetailType(0);
        setBottomCustomType(1);

        listView = (ListView) findViewById(R.id.list);
        listView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));

        MallMgr mgr = BTEngine.singleton().getMallMgr();
        // Order and cart modes prefer the custom JSON cached under numIid and goodsId. With none
        // cached, the goods detail is requested and requestId is kept so the goods/detail/get
        // receiver can recognize the reply. Browsing mode takes whatever sets MallMgr holds for
        // numIid, which may be null.
        if (fromOrder || fromCard) {
            customData = BTEngine.singleton().getMallMgr().getCacheGoodCustomData(numIid, goodsId);
            if (!TextUtils.isEmpty(customData)) {
                ImgPageSet set = null;
                try {
                    Gson gson = GsonUtil.createGson();
                    // A parse failure is only printed. set then stays null and nothing is added to
                    // pageSets.
                    set = gson.fromJson(customData, ImgPageSet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (set != null) {
                    if (pageSets == null) {
                        pageSets = new ArrayList<>();
                    }
                    pageSets.add(set);
                }
            } else {
                requestId = BTEngine.singleton().getMallMgr().requestMallGoodsDetailV4(goodsId);
            }
        } else {
            pageSets = mgr.getImgPageSets(numIid);
        }
        if (pageSets != null) {
            // Only the first set's type, tlsId and maxPages are used. A null field keeps the
            // current value: -1, 0 and 0 at this point.
            ImgPageSet set = pageSets.get(0);
            if (set != null) {
                if (set.getType() != null) {
                    templateType = set.getType();
                }
                if (set.getTlsId() != null) {
                    tlsId = set.getTlsId();
                }
                if (set.getMaxPages() != null) {
                    maxPages = set.getMaxPages();
                }
            }
            // Photo-based types switch the custom button to type 0 and type 10 switches it to type
            // 3. Any other type keeps custom type 1 from above.
            if (templateType == 3
                    || templateType == 5
                    || templateType == 8
                    || templateType == 7
                    || templateType == 9) {
                setBottomCustomType(0);
            } else if (templateType == 10) {
                setBottomCustomType(3);
            }
        }
        if (fromOrder && allowBuyAgain) {
            setBottomDetailType(2);
            setBuyButtonState(true);
        }
        initCountBar();
        initHeader();
        // With item data cached, the header and photo list are bound at once and the spinner
        // hidden. Otherwise the spinner shows and refreshItemDetail is sent; the
        // saleItem/detail/get receiver handles its reply with the same steps.
        MallItemData itemData = mgr.getMallItemData(numIid);
        if (itemData == null) {
            setProgressState(1);
            mgr.refreshItemDetail(numIid, 0, null, logTrackInfo);
        } else {
            bindItemData(itemData);
            refreshPhotoList(true);
            setProgressState(0);
            dataLoaded = true;
            // The template bar is built only when there is a choice, that is two or more sets.
            if (pageSets != null && pageSets.size() > 1) {
                initTemplateBar();
            }
        }
        // From an order, the bottom bar appears only when buying again is allowed, and then with
        // the buy button enabled. From the cart it always appears, with the buy button disabled.
        // updateSaleState gets null when item data was not cached and then does nothing.
        if (fromOrder) {
            if (allowBuyAgain) {
                setBottomBarVisible(true);
                setBottomDetailType(2);
                setBuyButtonState(true);
                updateSaleState(itemData);
            } else {
                setBottomBarVisible(false);
            }
        } else if (fromCard) {
            setBottomBarVisible(true);
            setBottomDetailType(2);
            setBuyButtonState(false);
            updateSaleState(itemData);
        }
        // A stored cart count of 0 or less triggers a count request, and the goods/count receiver
        // then updates the badge.
        if (BTEngine.singleton().getConfig().getMallCartCount() <= 0) {
            BTEngine.singleton().getMallMgr().requestGoodsCount();
        }
    }

    /**
     * An empty or null tip hides the sold-state label instead of showing blank text.
     */
    private void setSaleTip(String saleTip) {
        if (soldStateView != null) {
            if (!TextUtils.isEmpty(saleTip)) {
                soldStateView.setText(saleTip);
                soldStateView.setVisibility(View.VISIBLE);
            } else {
                soldStateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Read by PhotoListAdapter when it binds the last row.
     */
    private boolean isBottomBarVisible() {
        return bottomBar != null && bottomBar.getVisibility() == View.VISIBLE;
    }

    private void setBottomDetailType(int type) {
        if (bottomBar == null) {
            return;
        }
        bottomBar.updateDetailType(type);
    }

    private void setBottomCustomType(int type) {
        if (bottomBar == null) {
            return;
        }
        bottomBar.updateCustomType(type);
    }

    private void setBuyButtonState(boolean enabled) {
        if (bottomBar == null) {
            return;
        }
        bottomBar.updateBuyBtn(enabled);
    }

    /**
     * Sends the bottom bar a sale value that defaults to 3. The item's own sale state is used only
     * when it is non-null and the quantity is positive. For example, saleState 1 with quantity 0
     * still sends 3, and so does a null saleState.
     */
    private void updateSaleState(MallItemData itemData) {
        if (bottomBar != null && itemData != null) {
            setSaleTip(itemData.getSaleTip());
            Integer saleState = itemData.getSaleState();
            int saleValue = 3;
            if (saleState != null) {
                saleValue = saleState;
                Integer quantity = itemData.getQuantity();
                if (quantity == null || quantity <= 0) {
                    saleValue = 3;
                }
            }
            bottomBar.updateItemState(saleValue);
        }
    }

    private void setCardTip(int tipCount) {
        if (bottomBar != null) {
            bottomBar.updateCardTip(tipCount);
        }
    }

    /**
     * Runs when the goods detail reply arrives for the request made in onCreate. It reads the now
     * cached custom JSON, appends the parsed set to pageSets and takes the template fields from
     * the first set. It then draws that set's first returned page in the header with its count and
     * price, and sets the bottom bar for order or cart mode. When the first set has no returned
     * pages, nothing is drawn but the bar is still set.
     */
    private void reloadCustomData() {
        customData = BTEngine.singleton().getMallMgr().getCacheGoodCustomData(numIid, goodsId);
        if (!TextUtils.isEmpty(customData)) {
            ImgPageSet set = null;
            try {
                Gson gson = GsonUtil.createGson();
                set = gson.fromJson(customData, ImgPageSet.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (set != null) {
                if (pageSets == null) {
                    pageSets = new ArrayList<>();
                }
                pageSets.add(set);
            }
        }
        if (pageSets != null && pageSets.size() > 0) {
            if (pageSets != null) {
                ImgPageSet set = pageSets.get(0);
                if (set != null) {
                    if (set.getType() != null) {
                        templateType = set.getType();
                    }
                    if (set.getTlsId() != null) {
                        tlsId = set.getTlsId();
                    }
                    if (set.getMaxPages() != null) {
                        maxPages = set.getMaxPages();
                    }
                    dataLoaded = true;
                    ArrayList<ImgPage> imgPages = set.getRetPageList();
                    if (imgPages != null && imgPages.size() > 0) {
                        // The header draws a copy that has its own layer list, while the layer
                        // objects are still shared with the set.
                        ImgPage imgPage = copyPage(imgPages.get(0));
                        if (imgPage != null) {
                            showPageView(imgPage, set.getDpi());
                            bindPageList(imgPages);
                        }
                    }
                    if (fromOrder) {
                        if (allowBuyAgain) {
                            setBottomBarVisible(true);
                            setBottomDetailType(2);
                            setBuyButtonState(true);
                        } else {
                            setBottomBarVisible(false);
                        }
                    } else if (fromCard) {
                        setBottomBarVisible(true);
                        setBottomDetailType(2);
                        setBuyButtonState(false);
                    }
                }
            }
        }
    }

    private void setEmptyState(boolean empty, boolean tip) {
        BTViewUtils.setEmptyViewVisible(emptyView, MallItemDetailActivity.this, empty, tip);
    }

    /**
     * With modify true, the title bar's right tool becomes a Modify button that reopens the editor
     * in edit mode for the current tlsId. With false, the right tool is set to -1. bindPageList
     * passes false in order mode.
     */
    private void setModifyAction(boolean modify) {
        if (titleBar != null) {
            if (modify) {
                Button btnAction = (Button) titleBar.setRightTool(2);
                btnAction.setText(R.string.str_mall_detail_titlebar_modify);
                titleBar.setOnNextListener(new TitleBar.OnNextListener() {
                    @Override
                    public void onNext(View v) {
                        openCustomize(numIid, tlsId, true);
                    }
                });
            } else {
                titleBar.setRightTool(-1);
            }
        }
    }

    // 1: add to cart after confirming the count, 2: buy after confirming the count
    private int confirmAction = 0;

    /**
     * Wires the quantity sheet shown before adding or buying. The count exists only as countText's
     * text: minus stops at 1 with a tip, plus has no upper bound, and confirm hides the sheet
     * before acting on confirmAction. The goods builders later parse the same text back into the
     * goods count.
     */
    private void initCountBar() {
        countBar = findViewById(R.id.count_bar);
        ImageView closeView = (ImageView) countBar.findViewById(R.id.iv_chacha);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCountBarVisible(false);
            }
        });
        minusButton = (ImageView) countBar.findViewById(R.id.btn_minus);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countText != null) {
                    // The count is parsed back from the label on each tap, so "3" becomes 2 after
                    // a minus tap.
                    int count = Integer.valueOf(countText.getText().toString());
                    if (count > 1) {
                        count--;
                        setCountText(count);
                    } else {
                        CommonUI.showTipInfo(MallItemDetailActivity.this, getResources().getString(R.string.str_mall_detail_min_count_one), 0);
                    }
                }
            }
        });

        ImageView plusView = (ImageView) countBar.findViewById(R.id.btn_plus);
        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countText != null) {
                    int count = Integer.valueOf(countText.getText().toString());
                    count++;
                    setCountText(count);
                }
            }
        });

        Button confirmBtn = (Button) countBar.findViewById(R.id.btn_count_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCountBarVisible(false);
                if (confirmAction == 1) {
                    addToCart(false);
                } else if (confirmAction == 2) {
                    buy();
                }
            }
        });
        countText = (TextView) countBar.findViewById(R.id.tv_num_input);
        setCountText(1);
        // Returning true consumes every touch on the sheet, so taps on it do not reach the list or
        // the bar beneath.
        countBar.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Showing the sheet from hidden resets the count to 1, so each add or buy starts from one
     * item. Showing it while it is already visible keeps the current count.
     */
    private void setCountBarVisible(boolean visible) {
        if (countBar != null) {
            if (visible) {
                if (countBar.getVisibility() == View.GONE || countBar.getVisibility() == View.INVISIBLE) {
                    countBar.setVisibility(View.VISIBLE);
                    setCountText(1);
                }
            } else {
                if (countBar.getVisibility() == View.VISIBLE) {
                    countBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setCountText(int count) {
        if (countText != null) {
            countText.setText(String.valueOf(count));
        }
    }

    /**
     * Builds the template chooser over pageSets, four sets per pager page, where
     * TemplatePagerAdapter creates each page's GridView on demand. Confirm takes the selected
     * item's tlsId, hides the bar and starts the page copy, whose handler message opens the
     * editor. Callers invoke this only when pageSets has more than one entry.
     */
    private void initTemplateBar() {
        templateBar = findViewById(R.id.template_bar);
        final Indicator indicator = (Indicator) templateBar.findViewById(R.id.indicator);
        templatePager = templateBar.findViewById(R.id.viewpager);
        // With three or more sets the pager is asked for double height; with two it keeps single
        // height.
        if (pageSets.size() >= 3) {
            templatePager.setNeedDoubleHeight(true);
        }
        templatePager.setNeedWrapContent(true);
        TemplatePagerAdapter adapter = new TemplatePagerAdapter();
        templatePager.setAdapter(adapter);
        templatePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPage(position, R.drawable.mall_template_indicator_dot_focused,
                        R.drawable.mall_template_indicator_dot_unfocused);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ImageView closeView = (ImageView) templateBar.findViewById(R.id.iv_hide);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTemplateBarVisible(false);
            }
        });
        Button button = (Button) templateBar.findViewById(R.id.btn_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = getSelectedItem();
                if (item != null) {
                    // The cast relies on every grid item being a TemplateItem, which holds because
                    // TemplateGridAdapter builds nothing else.
                    TemplateItem templateItem = (TemplateItem) item;
                    tlsId = templateItem.tlsId;
                    setTemplateBarVisible(false);
                    showWaitDialog();
                    startCopyThread();
                }
            }
        });
        // Page count for the indicator, using the same formula as TemplatePagerAdapter.getCount:
        // size divided by 4, rounded up, with a minimum of 1. For 9 sets, 9 / 4 is 2 and the
        // remainder 1 adds a page, giving 3. For 8 sets it stays 2, and for 2 or 3 sets the
        // quotient 0 becomes 1.
        int size = 0;
        if (pageSets != null && pageSets.size() > 1) {
            size = pageSets.size() / 4;
            if (size <= 0) {
                size = 1;
            } else {
                int mod = pageSets.size() % 4;
                if (mod > 0) {
                    size++;
                }
            }
        }
        // A single page needs no dots, so the indicator is hidden.
        if (size <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            indicator.setPageCount(size, R.drawable.mall_template_indicator_dot_focused,
                    R.drawable.mall_template_indicator_dot_unfocused, getResources().getDimensionPixelSize(R.dimen.indicator_left_margin));
        }
        // Consumes touches so that taps on the bar's empty area do not fall through to the list.
        templateBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void setBottomBarVisible(boolean visible) {
        if (bottomBar != null) {
            if (visible) {
                BTViewUtils.setViewVisible(bottomBar);
            } else {
                BTViewUtils.setViewGone(bottomBar);
            }
        }
    }

    private void setTemplateBarVisible(boolean visible) {
        if (templateBar != null) {
            if (visible) {
                BTViewUtils.setViewVisible(templateBar);
            } else {
                BTViewUtils.setViewGone(templateBar);
            }
        }
    }

    /**
     * Copies the chosen template's pages into returned pages off the UI thread through
     * MallMgr.copyImgPageToRetPage, then posts MSG_CUSTOMIZE. If refreshThread is still set from
     * an earlier call, that same Thread is started again. Thread.start on an already started
     * thread throws IllegalThreadStateException, which the catch prints, so no second copy runs.
     */
    private void startCopyThread() {
        if (refreshThread == null) {
            refreshThread = new Thread() {
                @Override
                public void run() {
                    BTEngine.singleton().getMallMgr().copyImgPageToRetPage(numIid, tlsId);
                    // handler is nulled in onDestroy, so this check skips posting once the
                    // activity is gone.
                    if (handler != null) {
                        Message msg = handler.obtainMessage(MSG_CUSTOMIZE);
                        handler.sendMessage(msg);
                    }
                    refreshThread = null;
                }
            };
        }
        try {
            refreshThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the editor for the current template. Type 10 parses customData into an ImgPageSet and
     * opens BBBookMakeActivity; if parsing or launching throws, the exception is caught and
     * nothing opens. Other types start MallCustomizeActivity for a result with the item, template
     * and mode extras. Before that, non-empty customData is cached under numId and goodsId, and
     * order mode adds the view-only flag.
     */
    private void openCustomize(long numId, long templateId, boolean fromEdit) {
        if (templateType == 10) {
            try {
                Gson gson = GsonUtil.createGson();
                ImgPageSet set = gson.fromJson(customData, ImgPageSet.class);
                Intent intent = BBBookMakeActivity.buildIntent(this, set);
                startActivity(intent);
            } catch (Exception e) {

            }
        } else {
            Intent intent = new Intent(MallItemDetailActivity.this, MallCustomizeActivity.class);
            intent.putExtra("id", numId);
            intent.putExtra("mall_template_id", templateId);
            intent.putExtra("from_edit", fromEdit);
            intent.putExtra("from_mall_card", fromCard);
            intent.putExtra("from_mall_order", fromOrder);
            intent.putExtra("mall_goods_id", goodsId);
            if (!TextUtils.isEmpty(customData)) {
                BTEngine.singleton().getMallMgr().cacheGoodCustomData(numId, goodsId, customData);
            }
            if (fromOrder) {
                intent.putExtra("mall_custom_view_only", true);
            }
            startActivityForResult(intent, REQUEST_CUSTOMIZE);
        }
    }
    

    @Override
    public void onRegisterMessageReceiver() {
        // Updates the bottom bar's cart badge, showing 0 for a missing response or count. Failed
        // messages are ignored.
        registerMessageReceiver("/mall/v4/goods/count", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    MallGoodsCountRes res = (MallGoodsCountRes) msg.obj;
                    int count = 0;
                    if (res != null) {
                        Integer countI = res.getCount();
                        if (countI != null) {
                            count = countI.intValue();
                        }
                    }
                    setCardTip(count);
                }
            }
        });

        // Reply to refreshItemDetail from onCreate. The spinner is hidden for any reply, but
        // binding happens only when item_id matches numIid. It then repeats onCreate's steps: bind
        // item data and photos, take page sets from cached custom JSON (order or cart mode) or
        // from MallMgr, read template fields and adjust the bottom bar. Finally it stores the sets
        // in MallMgr under numIid and builds the template bar when there are two or more.
        registerMessageReceiver("/mall/v4/saleItem/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                setProgressState(0);
                long numIid1 = bundle.getLong("item_id", 0);
                if (numIid == numIid1) {
                    boolean success = isMessageOK(msg);
                    MallMgr mgr = BTEngine.singleton().getMallMgr();
                    MallItemData itemData = mgr.getMallItemData(numIid);
                    bindItemData(itemData);
                    // The success flag doubles as emptyTip, so a failed reply with no photos shows
                    // the empty view with its tip.
                    refreshPhotoList(success);
                    if (fromCard || fromOrder) {
                        customData = BTEngine.singleton().getMallMgr().getCacheGoodCustomData(numIid, goodsId);
                        if (!TextUtils.isEmpty(customData)) {
                            ImgPageSet set = null;
                            try {
                                Gson gson = GsonUtil.createGson();
                                set = gson.fromJson(customData, ImgPageSet.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (set != null) {
                                if (pageSets == null) {
                                    pageSets = new ArrayList<>();
                                }
                                pageSets.add(set);
                            }
                        }
                        if (pageSets != null && pageSets.size() > 0) {
                            if (pageSets != null) {
                                ImgPageSet set = pageSets.get(0);
                                ArrayList<ImgPage> imgPages = set.getRetPageList();
                                if (imgPages != null && imgPages.size() > 0) {
                                    ImgPage imgPage = copyPage(imgPages.get(0));
                                    if (imgPage != null) {
                                        showPageView(imgPage, set.getDpi());
                                        bindPageList(imgPages);
                                    }
                                }
                            }
                        }
                        if (fromOrder) {
                            if (allowBuyAgain) {
                                setBottomBarVisible(true);
                                setBottomDetailType(2);
                                setBuyButtonState(true);
                                updateSaleState(itemData);
                            } else {
                                setBottomBarVisible(false);
                            }
                        } else if (fromCard) {
                            setBottomBarVisible(true);
                            setBottomDetailType(2);
                            setBuyButtonState(false);
                            updateSaleState(itemData);
                        }
                    } else {
                        pageSets = mgr.getImgPageSets(numIid);
                    }
                    if (pageSets != null) {
                        ImgPageSet set = pageSets.get(0);
                        if (set != null) {
                            if (set.getType() != null) {
                                templateType = set.getType();
                            }
                            if (set.getTlsId() != null) {
                                tlsId = set.getTlsId();
                            }
                            if (set.getMaxPages() != null) {
                                maxPages = set.getMaxPages();
                            }
                        }
                        if (templateType == 3
                                || templateType == 5
                                || templateType == 8
                                || templateType == 7
                                || templateType == 9) {
                            setBottomCustomType(0);
                        } else if (templateType == 10) {
                            bottomBar.updateCustomType(3);
                        }
                    }
                    dataLoaded = true;
                    if (pageSets != null) {
                        if (pageSets.size() > 0) {
                            mgr.addImgPageSetsToCache(numIid, pageSets);
                        }
                        if (pageSets.size() > 1) {
                            initTemplateBar();
                        }
                    }
                }
            }
        });
        // Reply to requestAddGoodToCard. On success, the new goods' model id is kept for toCard,
        // the add is logged, the badge takes the returned count when present, and cartAdded stops
        // handleBack from prompting. The screen finishes when the reply's bundle carries
        // need_back. Failures show a network or server error only while the activity is not
        // paused.
        registerMessageReceiver("/mall/v4/goods/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                boolean needFinish = bundle.getBoolean("need_back", false);
                if (isMessageOK(msg)) {
                    MallGoodsRes res = (MallGoodsRes) msg.obj;
                    if (res != null) {
                        MallGoods goods = res.getGoods();
                        if (goods != null && goods.getModelId() != null) {
                            if (cartModelIds == null) {
                                cartModelIds = new ArrayList<>();
                            }
                            cartModelIds.add(goods.getModelId());
                        }
                        String aliLogTrackInfo = null;
                        if (res != null) {
                            aliLogTrackInfo = res.getLogTrackInfo();
                        }
                        AliAnalytics.logMallV3(getPageName(), "Add_Cart", aliLogTrackInfo);
                        // res was checked non-null above. getCartCount may still be null, and then
                        // the badge keeps its value.
                        Integer cartCount = res.getCartCount();
                        if (cartCount != null) {
                            setCardTip(cartCount.intValue());
                        }
                    }
                    cartAdded = true;
                    CommonUI.showTipInfo(MallItemDetailActivity.this, R.string.str_mall_add_goods_card_already);
                    if (needFinish) {
                        finish();
                    }
                } else {
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(MallItemDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(MallItemDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Handles only the reply to this screen's own requestMallGoodsDetailV4; replies carrying
        // any other id are dropped. reloadCustomData runs only when both a response object and
        // cached item data for numIid exist.
        registerMessageReceiver("/mall/v4/goods/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int id = bundle.getInt("requestId", 0);
                if (id == 0 || id != requestId) {
                    return;
                }
                MallGoodsRes res = (MallGoodsRes) msg.obj;
                if (res != null) {
                    MallMgr mgr = BTEngine.singleton().getMallMgr();
                    MallItemData itemData = mgr.getMallItemData(numIid);
                    if (itemData != null) {
                        reloadCustomData();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (scrolling) {
        }
        // Refreshes the badge from the stored cart count each time the screen comes back, for
        // example after the cart screen changed it.
        setCardTip(BTEngine.singleton().getConfig().getMallCartCount());
    }

    @Override
    public void onPause() {
        super.onPause();
        // paused suppresses error toasts from the goods/add receiver while another screen is on
        // top.
        paused = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely. The photo helper therefore sees only
        // RESULT_OK results.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CUSTOMIZE) {
            // From the cart, the edited goods is looked up by goodsId, and its custom JSON is
            // reread using the goods' own numIId and gid, with -1 for a missing id. pageSets is
            // replaced by that single set and its first page is redrawn. cardEdited is set
            // whenever the goods exists, so handleBack then returns RESULT_OK.
            if (fromCard) {
                MallMgr mgr = BTEngine.singleton().getMallMgr();
                MallGoods cardGood = mgr.getGoodInCard(goodsId);
                if (cardGood != null) {
                    customData = mgr.getCacheGoodCustomData(cardGood.getNumIId() == null ? -1 : cardGood.getNumIId(), cardGood.getGid() == null ? -1 : cardGood.getGid());
                    if (!TextUtils.isEmpty(customData)) {
                        ImgPageSet set = null;
                        try {
                            Gson gson = GsonUtil.createGson();
                            set = gson.fromJson(customData, ImgPageSet.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (set != null) {
                            if (pageSets == null) {
                                pageSets = new ArrayList<>();
                            } else {
                                pageSets.clear();
                            }
                            pageSets.add(set);
                            ArrayList<ImgPage> imgPages = set.getRetPageList();
                            if (imgPages != null && imgPages.size() > 0) {
                                ImgPage imgPage = imgPages.get(0);
                                if (imgPage != null) {
                                    ImgPage lastPage = copyPage(imgPage);
                                    if (lastPage != null) {
                                        showPageView(lastPage, set.getDpi());
                                        bindPageList(imgPages);
                                    }
                                }
                            }
                        }
                    }
                    cardEdited = true;
                }
            } else {
                // Otherwise the returned pages of MallMgr's set for numIid and tlsId are redrawn.
                // cardEdited is set and cartAdded cleared, so leaving now asks whether to add the
                // new edit. The list scrolls back to the header to show the result.
                ImgPageSet set = BTEngine.singleton().getMallMgr().getImgPageSet(numIid, tlsId);
                if (set != null) {
                    ArrayList<ImgPage> pages = set.getRetPageList();
                    if (pages != null && !pages.isEmpty()) {
                        ImgPage page = pages.get(0);
                        if (page != null) {
                            ImgPage lastPage = copyPage(page);
                            if (lastPage != null) {
                                showPageView(lastPage, set.getDpi());
                                bindPageList(pages);
                                cardEdited = true;
                                cartAdded = false;
                                listView.setSelection(0);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CONFIRM) {
            // The confirm screen reports whether an order now exists. A true value stops
            // handleBack from prompting and makes a cart-mode exit return RESULT_OK. In cart mode,
            // the bottom bar is hidden if the goods has left the cart.
            if (data != null) {
                hasOrderInCloud = data.getBooleanExtra("has_order_in_cloud", false);
            }
            if (fromCard) {
                MallMgr mgr = BTEngine.singleton().getMallMgr();
                MallGoods goods = mgr.getGoodInCard(goodsId);
                if (goods == null) {
                    setBottomBarVisible(false);
                }
            }
        }
    }

    /**
     * Draws one page into the header container. The size comes from the container's current layout
     * params, falling back to screenWidth for any side that is 0 or less; params of 0 by 0 on a
     * 1080-pixel screen give 1080 by 1080. Earlier page views are removed so only one is shown.
     */
    private void showPageView(ImgPage page, float dpi) {
        if (page == null) {
            return;
        }
        int pageWidth = 0;
        int pageHeight = 0;
        if (pageContainer != null) {
            Object object = pageContainer.getLayoutParams();
            if (object != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) object;
                pageWidth = params.width;
                pageHeight = params.height;
            }
        }
        if (pageWidth <= 0) {
            pageWidth = screenWidth;
        }
        if (pageHeight <= 0) {
            pageHeight = screenWidth;
        }
        setPageContainerHeight(pageHeight);
        MallImgPageView imgPageView = new MallImgPageView(this);
        imgPageView.init(this, page, pageWidth, pageHeight, screenDensity, 0, 1, templateType, handler, dpi, false, true);
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.addView(imgPageView);
        }
    }

    /**
     * Back goes through handleBack, which may open the quit dialog instead of finishing. false is
     * returned for every key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Drops adapters and views and empties the template grids' item lists. It also removes pending
     * handler messages and nulls the handler, so a copy that finishes later neither posts nor
     * opens the editor.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (photoAdapter != null) {
            photoAdapter = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        if (gridViews != null) {
            for (int i = 0; i < gridViews.size(); i++) {
                GridView gridView = gridViews.get(i);
                if (gridView != null) {
                    if (gridView.getAdapter() != null) {
                        try {
                            if (((TemplateGridAdapter) gridView.getAdapter()).getItems() != null) {
                                ((TemplateGridAdapter) gridView.getAdapter()).getItems().clear();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    gridView.setAdapter(null);
                }
            }
            gridViews.clear();
            gridViews = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer = null;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view,
                                     int scrollState) {
        // scrolling mirrors the list's scroll state: true while touched or flinging, false once
        // idle.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrolling = false;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrolling = true;
                break;

            default:
                break;
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    /**
     * Rebuilds the photo rows from the cached item data for numIid. Index 0 is skipped because
     * loadThumb uses it for the header, and images with an empty url are skipped too. The adapter
     * is created and attached on the first call and only notified afterwards. The empty view shows
     * only when there are no rows and emptyTip is false; an item with a single image has no rows
     * but stays non-empty after a successful load.
     */
    private void refreshPhotoList(boolean emptyTip) {
        MallItemData item = BTEngine.singleton().getMallMgr().getMallItemData(numIid);
        List<Item> list = new ArrayList<Item>();
        if (item != null) {
            List<MallItemImg> itemImgs = item.getItemImgs();
            if (itemImgs != null && !itemImgs.isEmpty()) {
                for (int i = 1; i < itemImgs.size(); i++) {
                    MallItemImg itemImg = itemImgs.get(i);
                    if (itemImg != null && !TextUtils.isEmpty(itemImg.getUrl())) {
                        long id = 0;
                        if (itemImg.getId() != null) {
                            id = itemImg.getId();
                        }
                        // Type 0 is the only row type PhotoListAdapter builds a view for. The url
                        // string is kept in gsonData, which bindPhoto reads later.
                        ItemPhoto photo = new ItemPhoto(0);
                        photo.gsonData = itemImg.getUrl();
                        photo.id = id;
                        list.add(photo);
                    }
                }
            }
        }
        items = list;
        if (photoAdapter == null) {
            photoAdapter = new PhotoListAdapter(this);
            listView.setAdapter(photoAdapter);
        } else {
            photoAdapter.notifyDataSetChanged();
        }
        if ((items == null || items.size() <= 0) && !emptyTip) {
            setEmptyState(true, true);
        } else {
            setEmptyState(false, false);
        }
    }

    /**
     * Inflates the header holding the thumbnail, the custom page container and the price and stock
     * labels, and adds it as a non-selectable list header. It runs in onCreate before
     * refreshPhotoList attaches the adapter. In order mode, tapping the page container reopens the
     * editor, which openCustomize makes view-only.
     */
    @SuppressLint("InflateParams")
    private void initHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.mall_item_detail_head, null);
        pageContainer = (FrameLayout) headerView.findViewById(R.id.page);
        thumbView = (ImageView) headerView.findViewById(R.id.iv_thumb);
        tagView = (TextView) headerView.findViewById(R.id.tv_tag);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        priceView = (TextView) headerView.findViewById(R.id.tv_price);
        postFeeView = (TextView) headerView.findViewById(R.id.tv_post_fee);
        saleVolumeView = (TextView) headerView.findViewById(R.id.tv_sale_volume);
        quantityView = (TextView) headerView.findViewById(R.id.tv_quantity);
        itemNameView = (TextView) headerView.findViewById(R.id.tv_item_name);
        photoCountView = (TextView) headerView.findViewById(R.id.tv_count);
        // Starts with a grey thumb of screenWidth height until item data is bound.
        setThumb((Bitmap) null, 0);
        listView.addHeaderView(headerView, null, false);
        if (fromOrder) {
            pageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCustomize(numIid, tlsId, false);
                }
            });
        }
    }

    /**
     * The label shows only for a positive count; 0 hides it.
     */
    private void setPhotoCount(int count) {
        if (photoCountView != null) {
            if (count > 0) {
                photoCountView.setText(getResources().getString(R.string.str_mall_detail_photo_count, count));
                photoCountView.setVisibility(View.VISIBLE);
            } else {
                photoCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 1 shows the spinner, 3 leaves it as it is, and every other value hides it.
     */
    private void setProgressState(int state) {
        switch (state) {
            case 1:
                progressView.setVisibility(View.VISIBLE);
                break;

            case 3:
                break;

            case 2:
                progressView.setVisibility(View.GONE);
                break;

            default:
                progressView.setVisibility(View.GONE);
        }
    }

    /**
     * The tag text is chosen only when the tag turns visible: photo types 3, 5, 7, 8 and 9 get the
     * photo label, and other types the custom label. If templateType changes while the tag stays
     * visible, the text is not updated.
     */
    private void setTagVisible(boolean visible) {
        if (tagView != null) {
            if (visible) {
                if (tagView.getVisibility() == View.GONE || tagView.getVisibility() == View.INVISIBLE) {
                    if (templateType == 3
                            || templateType == 5
                            || templateType == 8
                            || templateType == 7
                            || templateType == 9) {
                        tagView.setText(R.string.str_mall_detail_head_tag_my_photo);
                    } else {
                        tagView.setText(R.string.str_mall_detail_head_tag_my_custom);
                    }
                    tagView.setVisibility(View.VISIBLE);
                }
            } else {
                if (tagView.getVisibility() == View.VISIBLE) {
                    tagView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setPageContainerVisible(boolean visible) {
        if (pageContainer != null) {
            if (visible) {
                if (pageContainer.getVisibility() == View.GONE || pageContainer.getVisibility() == View.INVISIBLE) {
                    pageContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (pageContainer.getVisibility() == View.VISIBLE) {
                    pageContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setThumbVisible(boolean visible) {
        if (thumbView != null) {
            if (visible) {
                if (thumbView.getVisibility() == View.GONE || thumbView.getVisibility() == View.INVISIBLE) {
                    thumbView.setVisibility(View.VISIBLE);
                }
            } else {
                if (thumbView.getVisibility() == View.VISIBLE) {
                    thumbView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Switches the header from thumbnail to custom page and sets the title and bottom bars. For
     * types 3, 5 and 9, the price label is multiplied by the photo count, which is the page count
     * or, for type 9, the sum of print numbers. Other types hide the count. A null or empty list
     * leaves everything unchanged.
     */
    private void bindPageList(ArrayList<ImgPage> pages) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        int photoCount = pages.size();
        // Type 9 counts prints rather than pages, so pages with print numbers 2, null and 3 give
        // 5.
        if (templateType == 9) {
            photoCount = 0;
            for (ImgPage page : pages) {
                if (page != null && page.getPrintNum() != null) {
                    photoCount += page.getPrintNum();
                }
            }
        }
        setThumbVisible(false);
        setPageContainerVisible(true);
        setTagVisible(true);
        if (fromOrder) {
            setModifyAction(false);
        } else {
            setModifyAction(true);
        }
        setBottomCustomType(-1);
        if (fromOrder) {
            setBottomDetailType(0);
        } else {
            setBottomDetailType(2);
        }
        if (templateType == 3
                || templateType == 5
                || templateType == 9) {
            setPhotoCount(photoCount);
            MallItemData itemData = BTEngine.singleton().getMallMgr().getMallItemData(numIid);
            if (itemData != null) {
                long price = 0;
                if (itemData.getPricePro() != null) {
                    price = itemData.getPricePro();
                } else if (itemData.getPrice() != null) {
                    price = itemData.getPrice();
                }
                // The unit price is divided by 100 and multiplied by the count, with pricePro
                // taking priority over price. For example, pricePro 1990 with 3 photos shows 19.9
                // × 3 = 59.70.
                setPriceText(price / 100.0f * photoCount);
            }
            if (pageContainer != null) {
                pageContainer.setBackgroundColor(Color.parseColor("#e4e4e4"));
            }
        } else {
            if (pageContainer != null) {
                pageContainer.setBackgroundColor(Color.WHITE);
            }
            setPhotoCount(0);
        }
    }

    /**
     * Loads the item's first image into the header thumbnail. An http url is loaded as is and
     * cached under the MD5 of numIid plus the url, or as numIid.jpg if hashing fails. Any other
     * string goes through FileDataUtils and ImageUrlUtil, which give a sized url and cache path.
     * The thumb is sized before the load starts, and thumbTarget sets the bitmap when it arrives;
     * missing data or images show a placeholder.
     */
    private void loadThumb(MallItemData itemData) {
        if (itemData == null || itemData.getItemImgs() == null
                || itemData.getItemImgs().isEmpty()) {
            setThumb((Bitmap) null, 0);
            return;
        }
        MallItemImg itemImg = itemData.getItemImgs().get(0);
        if (itemImg == null || TextUtils.isEmpty(itemImg.getUrl())) {
            setThumb((Bitmap) null, 0);
            return;
        }
        String url = itemImg.getUrl();
        String pathFile = null;
        File dir = new File(Config.getMallGoodCachePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String imageUrl = null;
        int showHeight = this.screenWidth;
        if (url.contains("http")) {
            imageUrl = url;
            long seed = numIid;
            String tagDate = seed + url;
            String md5 = null;
            try {
                MD5Digest md5Digest = new MD5Digest();
                md5 = md5Digest.md5crypt(tagDate);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(md5)) {
                pathFile = Config.getMallGoodCachePath() + File.separator + numIid + ".jpg";
            } else {
                pathFile = Config.getMallGoodCachePath() + File.separator + md5 + ".jpg";
            }
        } else {
            FileData fileData = FileDataUtils.createFileData(url);
            if (fileData == null) {
                setThumb((Bitmap) null, 0);
                return;
            }
            int imgWidth = 0;
            if (fileData.getWidth() != null) {

                imgWidth = fileData.getWidth();
            }
            int imgHeight = 0;
            if (fileData.getHeight() != null) {
                imgHeight = fileData.getHeight();
            }
            if (imgWidth > 0 && imgHeight > 0) {
                // The height keeps the image's aspect ratio at screen width: 800 by 600 on a
                // 1080-pixel screen gives 1080 × 600 / 800 = 810. Without both sizes the thumb
                // stays square.
                showHeight = this.screenWidth * imgHeight / imgWidth;
            }
            long fid = 0;
            if (fileData.getFid() != null) {
                fid = fileData.getFid();
            }
            String[] imageUrls = ImageUrlUtil.getFitinImageUrl(fileData, this.screenWidth, showHeight, true);
            if (imageUrls != null) {
                imageUrl = imageUrls[0];
                pathFile = imageUrls[1];
            }
        }
        thumbHeight = showHeight;
        setThumb((Bitmap) null, showHeight);
        // pathFile is empty only when ImageUrlUtil returned null, and then the loader gets an
        // empty url as well.
        if (!TextUtils.isEmpty(pathFile)) {
            BTImageLoader.loadImage(MallItemDetailActivity.this, imageUrl, pathFile, 2,
                    this.screenWidth, showHeight, thumbTarget, 1048575);
        } else {
            BTImageLoader.loadImage(MallItemDetailActivity.this, "", pathFile, 2,
                    this.screenWidth, showHeight, thumbTarget, 1048575);
        }
    }

    /**
     * Gives the page container showHeight exactly as passed, then sizes the thumbnail at
     * screenWidth by showHeight, using screenWidth when showHeight is 0 or less. A null bitmap
     * shows a light grey fill.
     */
    private void setThumb(Bitmap bitmap, int showHeight) {
        setPageContainerHeight(showHeight);
        if (thumbView != null) {
            if (showHeight <= 0) {
                showHeight = screenWidth;
            }
            Object object = thumbView.getLayoutParams();
            FrameLayout.LayoutParams params = null;
            if (object == null) {
                params = new FrameLayout.LayoutParams(screenWidth, showHeight);
            } else {
                params = (FrameLayout.LayoutParams) object;
                params.height = showHeight;
            }
            thumbView.setLayoutParams(params);
            if (bitmap != null) {
                thumbView.setImageBitmap(bitmap);
            } else {
                thumbView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
            }
        }
    }

    /**
     * Creates params when the container has none; otherwise it reuses them and forces the width to
     * screenWidth. showPageView later reads these same params to size the page.
     */
    private void setPageContainerHeight(int showHeight) {
        if (pageContainer != null) {
            Object object = pageContainer.getLayoutParams();
            FrameLayout.LayoutParams params = null;
            if (object == null) {
                params = new FrameLayout.LayoutParams(screenWidth, showHeight);
            } else {
                params = (FrameLayout.LayoutParams) object;
                params.width = screenWidth;
                params.height = showHeight;
            }
            pageContainer.setLayoutParams(params);
        }
    }

    /**
     * Fills the header labels from item data, with price and fee divided by 100 and shown to two
     * decimals, then fills the header image. Browsing mode loads the thumbnail; order and cart
     * modes draw the first returned page of the first set and return early when there are no sets.
     * In browsing mode loadThumb runs even for null data and shows a placeholder.
     */
    private void bindItemData(MallItemData itemData) {
        if (itemData != null) {
            String title = itemData.getTitle();
            if (nameView != null) {
                if (!TextUtils.isEmpty(title)) {
                    nameView.setText(title);
                } else {
                    nameView.setText("");
                }
            }
            if (itemNameView != null) {
                if (!TextUtils.isEmpty(itemData.getDesc())) {
                    itemNameView.setText(itemData.getDesc());
                } else {
                    itemNameView.setText("");
                }
            }
            long price = 0;
            if (itemData.getPricePro() != null) {
                price = itemData.getPricePro();
            } else if (itemData.getPrice() != null) {
                price = itemData.getPrice();
            }
            setPriceText(price / 100.0f);
            if (postFeeView != null) {
                long postFee = 0;
                if (itemData.getPostFee() != null) {
                    postFee = itemData.getPostFee();
                }
                float objFee = postFee / 100.0f;
                // String.format uses the default locale, so a fee of 800 shows as 8.00, or with a
                // comma separator in some locales.
                String showFee = String.format("%.2f", objFee);
                postFeeView.setText(getResources().getString(R.string.str_mall_price, showFee));
            }
            if (saleVolumeView != null) {
                int volume = 0;
                if (itemData.getSaleVolume() != null) {
                    volume = itemData.getSaleVolume();
                }
                saleVolumeView.setText(getResources().getString(R.string.str_mall_unit, volume));
            }
            if (quantityView != null) {
                int qty = 0;
                if (itemData.getQuantity() != null) {
                    qty = itemData.getQuantity();
                }
                quantityView.setText(getResources().getString(R.string.str_mall_unit, qty));
            }
        }
        if (!fromOrder && !fromCard) {
            loadThumb(itemData);
        } else {
            if (pageSets == null || pageSets.size() <= 0) {
                return;
            }
            ImgPageSet set = pageSets.get(0);
            if (set != null) {
                ArrayList<ImgPage> imgPages = set.getRetPageList();
                if (imgPages != null && imgPages.size() > 0) {
                    ImgPage imgPage = copyPage(imgPages.get(0));
                    if (imgPage != null) {
                        showPageView(imgPage, set.getDpi());
                        bindPageList(imgPages);
                    }
                }
            }
        }
    }

    /**
     * Copies a page's size, id, product box and print number into a new ImgPage and gives it a new
     * list holding the same ImgLayer objects. Adding or removing layers on the copy leaves the
     * source list alone, but changes made inside a layer are seen by both. Returns null for null.
     */
    private ImgPage copyPage(ImgPage page) {
        ImgPage retPage = null;
        if (page != null) {
            retPage = new ImgPage();
            retPage.setHeight(page.getHeight());
            retPage.setId(page.getId());
            retPage.setProductBox(page.getProductBox());
            retPage.setWidth(page.getWidth());
            retPage.setPrintNum(page.getPrintNum());
            ArrayList<ImgLayer> imgLayers = page.getImgLayerList();
            if (imgLayers != null) {
                ArrayList<ImgLayer> copyImgLayers = new ArrayList<>(imgLayers.size());
                copyImgLayers.addAll(imgLayers);
                retPage.setImgLayerList(copyImgLayers);
            }
        }
        return retPage;
    }


    private void setPriceText(float objPrice) {
        if (priceView != null) {
            String showPrice = String.format("%.2f", objPrice);
            priceView.setText(getResources().getString(R.string.str_mall_price, showPrice));
        }
    }

    /**
     * Cart mode always finishes, returning RESULT_OK when the goods was edited or an order was
     * created. Elsewhere, an edit that was neither added nor ordered opens the quit dialog; every
     * other case just finishes.
     */
    private void handleBack() {
        if (fromCard) {
            if (cardEdited || hasOrderInCloud) {
                setResult(RESULT_OK);
            }
            finish();
        } else if (cardEdited && !cartAdded && !hasOrderInCloud) {
            showQuitDialog();
        } else {
            finish();
        }
    }

    /**
     * Yes adds the edited goods with needFinish true, so the screen can close once the add
     * succeeds. No finishes without adding.
     */
    private void showQuitDialog() {
        BTDialog.showCommonDialog(MallItemDetailActivity.this, R.string.str_prompt,
                R.string.str_mall_detail_quit_prompt,
                R.layout.bt_custom_hdialog, true, R.string.yes, R.string.no, new BTDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        addToCart(true);
                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }

                });
    }

    /**
     * Requests the row's image at the display size bindPhoto set, with fitType 2.
     */
    private void loadPhoto(ItemPhoto photo, PhotoItemView view) {
        if (photo != null) {
            photo.fitType = 2;
            BTImageLoader.loadImage(this, photo, photo.displayWidth, photo.displayHeight, view);
        } else {
            BTImageLoader.loadImage(this, null, 0, 0, view);
        }
    }

    /**
     * One list row showing an image. It is its own image-loading target and accepts only results
     * whose requestTag matches the bound photo's, so a recycled row does not show another row's
     * image.
     */
    class PhotoItemView extends LinearLayout implements ITarget {
        private ImageView photoView;
        private ImageView emptyView;
        private View progressView;
        private ItemPhoto photo;

        public PhotoItemView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.mall_item_detail_photo, this, true);
            photoView = (ImageView) view.findViewById(R.id.photo);
            emptyView = (ImageView) view.findViewById(R.id.empty);
            progressView = view.findViewById(R.id.progress);
        }

        @Override
        public void loadResult(Object result, int requestTag) {
            loadPhotoResult((Bitmap) result, requestTag);
        }

        /**
         * Sizes the row at screen width. Sizes taken from FileData keep the aspect ratio: 1000 by
         * 1500 at 1080 wide gives 1620. http urls and missing sizes give a square. If the string
         * cannot be parsed, the method returns before setting display sizes or layout.
         */
        public void bindPhoto(ItemPhoto photo, boolean isLast) {
            this.photo = photo;
            if (isLast) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            int imageWidth = screenWidth;
            int imageHeight = imageWidth;
            if (photo != null) {
                if (!TextUtils.isEmpty(photo.gsonData)) {
                    if (!photo.gsonData.contains("http")) {
                        FileData fileData = FileDataUtils.createFileData(photo.gsonData);
                        if (fileData == null) {
                            return;
                        }
                        photo.fileData = fileData;
                        int fileWidth = 0;
                        if (fileData.getWidth() != null) {
                            fileWidth = fileData.getWidth();
                        }
                        int fileHeight = 0;
                        if (fileData.getHeight() != null) {
                            fileHeight = fileData.getHeight();
                        }
                        if (fileWidth > 0 && fileHeight > 0) {
                            imageHeight = fileHeight * imageWidth / fileWidth;
                        }
                    }
                }
                photo.displayWidth = imageWidth;
                photo.displayHeight = imageHeight;
                Object object = photoView.getLayoutParams();
                LinearLayout.LayoutParams params = null;
                if (object == null) {
                    params = new LinearLayout.LayoutParams(photo.displayWidth, photo.displayHeight);
                } else {
                    params = (LinearLayout.LayoutParams) object;
                    params.width = photo.displayWidth;
                    params.height = photo.displayHeight;
                }
                photoView.setLayoutParams(params);
            }
        }


        public void setPhotoBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            } else {
                photoView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
            }
            progressView.setVisibility(View.GONE);
        }

        public void loadPhotoResult(Bitmap bm, int requestTag) {
            if (photo != null && photo.requestTag == requestTag) {
                setPhotoBitmap(bm);
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int requestTag) {
            loadPhotoResult(null, requestTag);
        }

        @Override
        public void loadError(Drawable error, int requestTag) {
            loadPhotoResult(null, requestTag);
        }

    }

    /**
     * Reads the activity's items list directly. getView builds a PhotoItemView per row, then on
     * each bind clears the old bitmap and starts a fresh load.
     */
    class PhotoListAdapter extends BaseAdapter {
        private Context context;

        PhotoListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null || position < 0 || position >= items.size() ? null
                    : items.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            Item item = (Item) getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            Item item = (Item) getItem(position);
            if (view == null) {
                if (item.type == 0) {
                    view = new PhotoItemView(context);
                } else {
                    view = null;
                }
            }
            if (item.type == 0) {
                ItemPhoto itemPhoto = (ItemPhoto) item;
                // isLast is true only for the final row while the bottom bar is visible, and it
                // shows that row's extra empty view.
                try {
                    ((PhotoItemView) view).bindPhoto(itemPhoto, position == getCount() - 1 && isBottomBarVisible());
                    ((PhotoItemView) view).setPhotoBitmap(null);
                    loadPhoto(itemPhoto, (PhotoItemView) view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return view;
        }
    }

    @Override
    public void onSelectPhoto(String photoPath, long id, boolean isCamera) {
    }

    @Override
    public void onSelectPhotoList(ArrayList<String> photoList,
                                  long[] idList, int[] widthList, int[] heightList, boolean isCamera, int photoSize) {
    }

    @Override
    public void onEditPhoto(String path, String desc) {
    }

    @Override
    public void onSelectVideoList(ArrayList<String> photoList, long[] idList, int[] widthList, int[] heightList, long[] durationList) {

    }

    @Override
    public void onSelectCloudVideo(String path) {
    }

    @Override
    public void onCaptureVideo(String path, Uri videoUri, int width, int height, long duration, int angle, int id, int type,
                               int fromType, int templateVideoLimit, int valideCnt, int limitDuration) {

    }

    @Override
    public void onEditVideo(String path, int vWidth, int vHeight, long duration, int angle, String org) {

    }

    /**
     * Receives the photos picked through selectPhotoFromCloudAlbum in onCustom.
     * MallImgPageView.addPrintImgPage turns them into print pages, using the locale's date format.
     * The pages are round-tripped through Gson with an explicit list type so the set gets newly
     * built ImgPage objects. They become the first set's returned pages before the editor opens;
     * nothing happens when pageSets is null.
     */
    @Override
    public void onSelectCloudPhotos(List<String> list, ArrayList<String> checkedPos) {
        if (list != null && list.size() > 0) {

            SimpleDateFormat sdfDate = new SimpleDateFormat(getResources().getString(R.string.data_format_1), Locale.getDefault());
            ArrayList<ImgPage> imgPages = MallImgPageView.addPrintImgPage(numIid, list, sdfDate);
            if (imgPages != null && pageSets != null) {
                ImgPageSet set = pageSets.get(0);
                if (set != null) {
                    Type listType = new TypeToken<ArrayList<ImgPage>>() {
                    }.getType();
                    Gson gson = GsonUtil.createGson();
                    try {
                        String pagesJson = gson.toJson(imgPages, listType);
                        ArrayList<ImgPage> copyImgPages = GsonUtil.createGson().fromJson(pagesJson, listType);
                        set.setRetPageList(copyImgPages);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    openCustomize(numIid, tlsId, false);
                }
            }
        }

    }

    /**
     * Grid entry for one template set, holding its title, thumbnail JSON, tlsId and selected flag.
     * A null set leaves title and thumb null and tlsId 0.
     */
    class TemplateItem extends Item {
        TemplateItem(ImgPageSet set) {
            super(0);
            if (set != null) {
                this.title = set.getTitle();
                this.thumbJson = set.getThumbJson();
                if (set.getTlsId() != null) {
                    this.tlsId = set.getTlsId();
                }
            }
        }

        public String title;
        public String thumbJson;
        public boolean selected = false;
        public long tlsId;
        public Object extra = null;
        public int state = 0;
    }

    /**
     * Grids of the pager pages, indexed by pager position. TemplatePagerAdapter fills it, and the
     * selection code and onDestroy walk it.
     */
    private ArrayList<GridView> gridViews = null;

    /**
     * Shows a grey placeholder, then requests the template's thumbnail at the template cell size.
     * ImageUrlUtil turns the thumb JSON into a url and cache path; with no path the loader gets
     * empty strings. Thumb JSON that cannot be parsed makes the method return without touching the
     * view.
     */
    private void loadTemplateThumb(TemplateItem item, TemplateItemView view) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.thumbJson)) {
                int width = this.getResources().getDimensionPixelSize(R.dimen.mall_item_detail_template_width);
                int height = this.getResources().getDimensionPixelSize(R.dimen.mall_item_detail_template_height);
                FileData fileData = FileDataUtils.createFileData(item.thumbJson);
                if (fileData == null) {
                    return;
                }
                String[] strings = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
                Bitmap bitmap = null;
                String url = null;
                String pathFile = null;
                if (strings != null) {
                    url = strings[0];
                    pathFile = strings[1];
                }
                view.setThumbBitmap(bitmap);
                item.state = 2;
                if (!TextUtils.isEmpty(pathFile)) {
                    BTImageLoader.loadImage(MallItemDetailActivity.this, url, pathFile, 2,
                            width, height, view, 65535);
                } else {
                    BTImageLoader.loadImage(MallItemDetailActivity.this, "", "", 2,
                            width, height, view, 65535);
                }
            } else {
                item.state = 2;
            }
        }
    }

    /**
     * Rebinds every built grid so masks and check marks follow the current selected flags.
     */
    private void refreshGrids() {
        if (gridViews != null) {
            for (int i = 0; i < gridViews.size(); i++) {
                GridView gridView = gridViews.get(i);
                if (gridView != null && gridView.getAdapter() != null) {
                    TemplateGridAdapter adapter = (TemplateGridAdapter) gridView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Walks the grids in pager order and stops at the first item marked selected.
     */
    private Item getSelectedItem() {
        Item selItem = null;
        if (gridViews != null) {
            boolean hasSel = false;
            for (int i = 0; i < gridViews.size(); i++) {
                if (hasSel) {
                    break;
                }
                GridView gridView = gridViews.get(i);
                if (gridView != null && gridView.getAdapter() != null) {
                    TemplateGridAdapter adapter = (TemplateGridAdapter) gridView.getAdapter();
                    if (adapter != null) {
                        List<Item> items = adapter.getItems();
                        if (items != null) {
                            for (int j = 0; j < items.size(); j++) {
                                Item item = items.get(j);
                                // when nothing is selected, the last visited item is returned
                                selItem = item;
                                if (item != null) {
                                    if (((TemplateItem) item).selected) {
                                        hasSel = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return selItem;
    }

    /**
     * Unmarks every item in every built grid. Grids not yet created keep the flags their adapters
     * set at construction.
     */
    private void clearSelection() {
        if (gridViews != null) {
            for (int i = 0; i < gridViews.size(); i++) {
                GridView gridView = gridViews.get(i);
                if (gridView != null && gridView.getAdapter() != null) {
                    TemplateGridAdapter adapter = (TemplateGridAdapter) gridView.getAdapter();
                    if (adapter != null) {
                        List<Item> items = adapter.getItems();
                        if (items != null) {
                            for (int j = 0; j < items.size(); j++) {
                                Item item = items.get(j);
                                if (item != null) {
                                    ((TemplateItem) item).selected = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adapter for one pager page of up to four template sets. The third constructor argument,
     * stored as templateType, receives the pager position from instantiateItem and is passed on as
     * each view's pageIndex. As a result, only the first item on position 0 starts selected.
     */
    class TemplateGridAdapter extends BaseAdapter {
        private ArrayList<Item> items;
        private Context context;
        private int templateType;

        public TemplateGridAdapter(Context context, List<ImgPageSet> sets, int templateType) {
            this.context = context;
            this.templateType = templateType;
            items = new ArrayList<>();
            for (int j = 0; j < sets.size(); j++) {
                TemplateItem item = new TemplateItem(sets.get(j));
                if (templateType <= 0 && j <= 0) {
                    item.selected = true;
                } else {
                    item.selected = false;
                }
                items.add(item);
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            Item item = (Item) getItem(position);
            return item.type;
        }

        @Override
        public Object getItem(int position) {
            if (items == null || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        public List<Item> getItems() {
            return items;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A reused view keeps the pageIndex and itemIndex it was created with. Each bind redraws
         * the selection state and reloads the thumbnail.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Item item = (Item) getItem(position);
            if (view == null) {
                view = new TemplateItemView(context, templateType, position);
            }
            TemplateItem templateItem = (TemplateItem) item;
            try {
                ((TemplateItemView) view).bindTemplate(templateItem);
                loadTemplateThumb(templateItem, (TemplateItemView) view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Grid cell showing a template's thumbnail, title and selection mask. A tap clears the
     * selection in all grids, marks the item at this cell's pageIndex and itemIndex, and rebinds
     * the grids, so a single item stays selected.
     */
    class TemplateItemView extends FrameLayout implements ITarget {
        private ImageView thumbView;
        private ImageView maskView;
        private ImageView checkView;
        private TextView titleView;
        private int pageIndex;
        private int itemIndex;

        @Override
        public void loadResult(Object result, int requestTag) {
            loadThumbResult((Bitmap) result, requestTag);
        }

        public TemplateItemView(Context context, int pageIndex, int itemIndex) {
            super(context);
            this.pageIndex = pageIndex;
            this.itemIndex = itemIndex;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.mall_template_grid_item, this, true);
            thumbView = view.findViewById(R.id.iv_thumb);
            maskView = view.findViewById(R.id.iv_mask);
            checkView = view.findViewById(R.id.iv_duihao);
            titleView = view.findViewById(R.id.tv_title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelection();
                    if (gridViews != null && TemplateItemView.this.pageIndex >= 0
                            && TemplateItemView.this.pageIndex < gridViews.size()) {
                        GridView gridView = gridViews.get(TemplateItemView.this.pageIndex);
                        if (gridView != null && gridView.getAdapter() != null) {
                            TemplateGridAdapter adapter = (TemplateGridAdapter) gridView.getAdapter();
                            if (adapter != null) {
                                List<Item> items = adapter.getItems();
                                if (items != null && TemplateItemView.this.itemIndex >= 0
                                        && TemplateItemView.this.itemIndex < items.size()) {
                                    Item item = items.get(TemplateItemView.this.itemIndex);
                                    if (item != null) {
                                        ((TemplateItem) item).selected = true;
                                    }
                                }
                            }
                        }
                    }
                    refreshGrids();
                }
            });
        }

        /**
         * Selected items get the selected mask, a visible check mark and the Y2 title colour;
         * others get the normal mask and colour.
         */
        public void bindTemplate(TemplateItem item) {
            if (item != null) {
                if (!TextUtils.isEmpty(item.title)) {
                    titleView.setText(item.title);
                } else {
                    titleView.setText("");
                }
                if (item.selected) {
                    maskView.setImageResource(R.drawable.ic_mall_template_selected);
                    checkView.setVisibility(VISIBLE);
                    titleView.setTextColor(getResources().getColor(R.color.Y2));
                } else {
                    checkView.setVisibility(GONE);
                    titleView.setTextColor(getResources().getColor(R.color.mall_template_title_nomal));
                    maskView.setImageResource(R.drawable.ic_mall_template_mask);
                }
            }
        }


        public void setThumbBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                thumbView.setImageBitmap(bitmap);
            } else {
                thumbView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int requestTag) {
            loadThumbResult(null, requestTag);
        }

        @Override
        public void loadError(Drawable error, int requestTag) {
            loadThumbResult(null, requestTag);
        }

        /**
         * requestTag is not compared here, so any result is shown.
         */
        public void loadThumbResult(Bitmap bm, int requestTag) {
            setThumbBitmap(bm);
        }
    }

    /**
     * Pages the template sets four at a time. getCount is 0 with fewer than two sets and otherwise
     * the set count divided by 4, rounded up. Each page's grid is created once, kept in gridViews
     * by position and reused when the pager returns to it; destroyItem only detaches the view.
     */
    class TemplatePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = 0;
            if (pageSets != null && pageSets.size() > 1) {
                int datas = pageSets.size() / 4;
                if (datas <= 0) {
                    datas = 1;
                } else {
                    int mod = pageSets.size() % 4;
                    if (mod > 0) {
                        datas++;
                    }
                }
                count = datas;
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            if (gridViews == null) {
                gridViews = new ArrayList<>();
            }
            GridView gridView = null;
            if (position >= 0 && position < gridViews.size()) {
                gridView = gridViews.get(position);
            }
            if (gridView == null) {
                gridView = (GridView) LayoutInflater.from(
                        MallItemDetailActivity.this).inflate(R.layout.mall_template_grid, null);
                // Position 2 with 9 sets covers indices 8 to 12, which is clamped to 9, so that
                // grid holds one set.
                int from = position * 4;
                int to = from + 4;
                if (to > pageSets.size()) {
                    to = pageSets.size();
                }
                gridView.setAdapter(new TemplateGridAdapter(
                        MallItemDetailActivity.this, pageSets.subList(from, to), position));
                gridViews.add(position, gridView);
            }
            ((ViewPager) container).addView(gridView, 0);
            return gridView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (object != null) {
                ((ViewPager) container).removeView((View) object);
            }
        }

    }

    /**
     * Type 9 buys at once, since the goods builders force a count of 1 for it. Other types first
     * ask for a count, and the sheet's confirm calls buy.
     */
    @Override
    public void onBuy() {
        if (templateType == 9) {
            buy();
        } else {
            confirmAction = 2;
            setCountBarVisible(true);
        }
    }

    /**
     * Same split as onBuy, ending in addToCart(false) so the screen stays open after the add.
     */
    @Override
    public void onAddCard() {
        if (templateType == 9) {
            addToCart(false);
        } else {
            confirmAction = 1;
            setCountBarVisible(true);
        }
    }

    /**
     * Opens the cart, passing the model ids added here as a JSON array under mall_check_id_list.
     * Nothing is passed when no add succeeded during this visit.
     */
    @Override
    public void toCard() {
        AliAnalytics.logMallV3(getPageName(), "Open_Cart", null);
        Intent intent = new Intent(MallItemDetailActivity.this, MallGoodsCardActivity.class);
        if (cartModelIds != null && !cartModelIds.isEmpty()) {
            String checkListStr = "";
            Type listType = new TypeToken<ArrayList<Long>>() {
            }.getType();
            Gson gson = GsonUtil.createGson();
            try {
                checkListStr = gson.toJson(cartModelIds, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra("mall_check_id_list", checkListStr);
        }
        startActivity(intent);
    }

    /**
     * Entry point for the customize button; a template type that isVersionOld reports as old only
     * shows a tip. Type 10 opens SelectBabyActivity with a redirect to BBBookDateSelectActivity.
     * Photo types open selectPhotoFromCloudAlbum with MallMgr's last album position and at most
     * maxPages photos, or 60 when unset. Other types, once data is loaded, show the template bar
     * when there is a choice or copy the single template and open the editor.
     */
    @Override
    public void onCustom() {
        if (BTEngine.singleton().getMallMgr().isVersionOld(templateType)) {
            CommonUI.showTipInfo(MallItemDetailActivity.this, R.string.str_mall_detail_is_version_old);
            return;
        }
        if (templateType == 10) {
            Intent redirectIntent = BBBookDateSelectActivity.buildIntent(this, -1L, numIid, tlsId);
            Intent intent = SelectBabyActivity.buildIntent(this, 1, 0, false, 2, redirectIntent);
            startActivity(intent);
        } else if (templateType == 3
                || templateType == 5
                || templateType == 8
                || templateType == 7
                || templateType == 9) {
            MallMgr mgr = BTEngine.singleton().getMallMgr();
            int srcMaxPhotos = maxPages;
            if (srcMaxPhotos <= 0) {
                srcMaxPhotos = 60;
            }
            if (photoHelper != null) {
                photoHelper.selectPhotoFromCloudAlbum(mgr.getLastSelectBid(), srcMaxPhotos, true, true, true, false,
                        mgr.getLastStatusPos(), mgr.getLastSelYear(), mgr.getLastSelMon(), mgr.getLastSelType(),
                        mgr.getLastSelView(), mgr.getLastAlbumPos(), null);
            }
        } else {
            if (dataLoaded) {
                if (pageSets != null && pageSets.size() > 1) {
                    setTemplateBarVisible(true);
                } else {
                    showWaitDialog();
                    startCopyThread();
                }
            }
        }
    }

    /**
     * Returns a copy of the cart goods for goodsId, or null when it is no longer in the cart.
     */
    private MallGoods getCardGood() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        MallGoods orgGood = mgr.getGoodInCard(goodsId);
        if (orgGood == null) {
            return null;
        }
        return copyGoods(orgGood);
    }

    /**
     * Copies the goods by a Gson round trip, then sets the current user id and clears gid, so the
     * copy carries no gid of the source. A parse failure leaves good null and returns null.
     */
    private MallGoods copyGoods(MallGoods orgGoods) {
        if (orgGoods == null) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        String goodJson = gson.toJson(orgGoods);
        MallGoods good = null;
        if (!TextUtils.isEmpty(goodJson)) {
            try {
                good = gson.fromJson(goodJson, MallGoods.class);
                good.setUid(BTEngine.singleton().getUserMgr().getUID());
                good.setGid(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return good;
    }

    /**
     * Builds the goods for add and buy. Cart mode copies the cart entry, or builds new goods when
     * it has left the cart. Order mode copies the matching goods from the order, and browsing mode
     * builds new goods. Copies take the count from the sheet (1 for type 9) and, when pageSets has
     * a first set, its JSON as custom data.
     */
    private MallGoods buildCartGoods() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        MallGoods good = null;
        if (fromCard) {
            MallGoods orgGood = getCardGood();
            if (orgGood != null) {
                good = orgGood;
                if (templateType == 9) {
                    good.setNum(1);
                } else {
                    try {
                        // A label that does not parse leaves the copied goods' own num in place.
                        int count = Integer.valueOf(countText.getText().toString());
                        good.setNum(count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ImgPageSet set = null;
                if (fromCard) {
                    if (pageSets == null || pageSets.isEmpty()) {
                    } else {
                        set = pageSets.get(0);
                    }
                }
                if (set != null) {
                    try {
                        Gson gson = GsonUtil.createGson();
                        String customData = gson.toJson(set, ImgPageSet.class);
                        good.setCustomData(customData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                good = buildNewGoods();
            }
        } else if (fromOrder) {
            MallOrder mallOrder = mgr.getMallOrder(orderId);
            List<MallGoods> goodsList = null;
            if (mallOrder != null) {
                goodsList = mallOrder.getGoodsList();
            }
            MallGoods orgGood = null;
            if (goodsList != null) {
                // The loop stops at the goods whose gid equals goodsId; the Long is unboxed, so
                // the comparison is by value. With no match, orgGood ends as the list's last
                // entry, and a missing order or list leaves it null so null is returned.
                for (int i = 0; i < goodsList.size(); i++) {
                    orgGood = goodsList.get(i);
                    if (orgGood != null) {
                        if (orgGood.getGid() != null && orgGood.getGid() == goodsId) {
                            break;
                        }
                    }
                }
            }
            if (orgGood != null) {
                good = copyGoods(orgGood);
                if (good != null) {
                    if (templateType == 9) {
                        good.setNum(1);
                    } else {
                        try {
                            int count = Integer.valueOf(countText.getText().toString());
                            good.setNum(count);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ImgPageSet set = null;
                    if (pageSets == null || pageSets.isEmpty()) {
                    } else {
                        set = pageSets.get(0);
                    }
                    if (set != null) {
                        try {
                            Gson gson = GsonUtil.createGson();
                            String customData = gson.toJson(set, ImgPageSet.class);
                            good.setCustomData(customData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            good = buildNewGoods();
        }
        return good;
    }

    /**
     * Builds goods from scratch for numIid. Custom data is the first page set's JSON; outside cart
     * mode, MallMgr's set for numIid and tlsId is used instead when the first set is missing or
     * has no returned pages. The model id is that of the first model whose templates include
     * tlsId, and none is set when no model does; the title comes from the item data.
     */
    private MallGoods buildNewGoods() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        MallGoods good = new MallGoods();
        good.setUid(BTEngine.singleton().getUserMgr().getUID());
        good.setNumIId(numIid);
        if (templateType == 9) {
            good.setNum(1);
        } else {
            try {
                int count = Integer.valueOf(countText.getText().toString());
                good.setNum(count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ImgPageSet set = null;
        if (fromCard) {
            if (pageSets == null || pageSets.isEmpty()) {
            } else {
                set = pageSets.get(0);
            }
        } else {
            if (pageSets == null || pageSets.isEmpty() || pageSets.get(0) == null || pageSets.get(0).getRetPageList() == null) {
                set = mgr.getImgPageSet(numIid, tlsId);
            } else {
                set = pageSets.get(0);
            }
        }
        if (set != null) {
            try {
                Gson gson = GsonUtil.createGson();
                String customData = gson.toJson(set, ImgPageSet.class);
                good.setCustomData(customData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MallItemData itemData = mgr.getMallItemData(numIid);
        if (itemData != null) {
            List<MallItemModel> models = itemData.getModels();
            if (models != null && models.size() > 0) {
                boolean contain = false;
                for (int i = 0; i < models.size(); i++) {
                    MallItemModel model = models.get(i);
                    if (model != null) {
                        ArrayList<ImgPageSet> sets = model.getTemplates();
                        if (sets != null) {
                            for (int j = 0; j < sets.size(); j++) {
                                ImgPageSet set1 = sets.get(j);
                                if (set1 != null) {
                                    if (set1.getTlsId() != null && set1.getTlsId() == tlsId) {
                                        contain = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (contain) {
                            good.setModelId(model.getMid());
                            break;
                        }
                    }
                }
            }
            good.setTitle(itemData.getTitle());
        }
        return good;
    }

    /**
     * Sends the add request and shows the wait dialog. The goods/add receiver hides the dialog and
     * finishes the screen when its reply carries need_back.
     */
    private void addToCart(boolean needFinish) {
        MallGoods good = buildCartGoods();
        BTEngine.singleton().getMallMgr().requestAddGoodToCard(good, needFinish);
        showWaitDialog();
    }

    /**
     * Wraps the built goods in a one-order list for the current user and hands it to the confirm
     * screen through MallMgr's temporary order list; the intent itself carries only the flag. A
     * null goods shows the no-selection tip instead.
     */
    private void buy() {
        List<MallGoods> goods = new ArrayList<>();
        MallGoods good = buildCartGoods();
        if (good != null) {
            goods.add(good);
        }
        if (goods.isEmpty()) {
            CommonUI.showTipInfo(this, R.string.str_mall_goods_card_no_select_tip);
            return;
        }
        ArrayList<MallOrder> orders = new ArrayList<>();
        MallOrder order = new MallOrder();
        order.setGoodsList(goods);
        order.setUid(BTEngine.singleton().getUserMgr().getUID());
        order.setNum(goods.size());
        orders.add(order);
        MallOrderList list = new MallOrderList();
        list.setList(orders);
        Intent intent = new Intent(MallItemDetailActivity.this, MallOrderConfirmActivity.class);
        intent.putExtra("is_from_mommy_detail", true);
        BTEngine.singleton().getMallMgr().setTempMallOrderList(list);
        startActivityForResult(intent, REQUEST_CONFIRM);
    }

    @Override
    public void onCollect() {

    }

    @Override
    public void onRemind(boolean remind) {

    }

    @Override
    public void onCustomerService(String chatInfo) {

    }

    private ImageView minusButton;

    /**
     * Page name passed to every logMallV3 call from this screen.
     */
    @Override
    public String getPageName() {
        return "Mall_MamiYin_Detail";
    }
}
