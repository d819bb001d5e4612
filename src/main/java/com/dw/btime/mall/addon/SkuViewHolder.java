/*
 * Drives a product option picker. It builds one row of selectable values for each property of the
 * item data and keeps at most one chosen value per property. After each tap it enables or greys
 * out every value by adding up the stock of models whose underscore-separated key contains the
 * candidate ids. The current choice also sets the price, preview image, purchase cap and hint
 * text. Callers set the item data, call init, then use toggleVisual to show or hide the panel.
 * Pressing OK resolves a model that matches all chosen ids exactly and passes it, with the count,
 * to the listener.
 */
package com.dw.btime.mall.addon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemMemberData;
import com.dw.btime.dto.mall.MallItemModel;
import com.bravero.webser.mall.api.MallItemPropData;
import com.dw.btime.engine.Config;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.FlowLayout;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the views of one picker panel. It is also the click listener for the OK, close, plus and
 * minus buttons and for every value view, and onClick tells them apart by identity or by their
 * SkuTag.
 */
public class SkuViewHolder implements View.OnClickListener {

    public interface OnSkuOkClickListener {
        /**
         * Called only when OK resolves a model; count is the quantity shown at that moment.
         */
        void onSkuOnClick(MallItemModel item, int count);
    }

    /**
     * Supplies the title, prices, props, models and limits; most methods return early while it is
     * null.
     */
    private MallSkuDataItem itemData;
    /**
     * Reset to null at the start of every refreshSelectedModel and set again only when the chosen
     * ids exactly match a model that has a non-empty prop set.
     */
    private MallItemModel selectedModel;
    /**
     * buyCount is the displayed quantity and maxCount the current cap from stock and purchase
     * limit; when stock is zero both end up 0.
     */
    private int buyCount, maxCount;
    // 每个sku属性当前选中的值
    private Map<Long, SkuTag> selectedTags = new HashMap<>();
    private Context context;
    private View rootView;
    /**
     * Touches on it always hide the panel and are consumed.
     */
    private View touchView;                   // 用来监听点击事件的
    private OnSkuOkClickListener okClickListener;
    // sku属性 与它对应的 sku值
    private Map<Long, ArrayList<SkuTag>> tagsByProp = new HashMap<>();
    /**
     * Changes only when a fade animation ends, so during an animation it still holds the previous
     * state.
     */
    private boolean visible;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    private Animation showAnim;
    private Animation hideAnim;
    /**
     * Blocks overlapping toggles; set by toggleVisual and onAnimationStart, cleared when either
     * fade ends.
     */
    private boolean animating = false;

    // control part;
    private TextView nameText;
    private TextView priceText;
    private ImageView imageView;
    private Button okButton;
    private TextView countText;
    private LinearLayout itemsLayout;
    private ImageView minusButton;    // 都是操作购买数量的，子集那部分
    private ImageView plusButton;
    private TextView tipText;
    private TextView holdInfoText;
    private View closeView;

    /**
     * parent is the panel root that holds all the picker views; touchlsn is the backdrop and is
     * dereferenced at once, so it must not be null.
     */
    public SkuViewHolder(@NonNull View parent, View touchlsn) {
        context = parent.getContext();
        rootView = parent;
        touchView = touchlsn;
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                toggleVisual(false);
                return true;
            }
        });

        BTViewUtils.setOnTouchListenerReturnTrue(rootView);
        nameText = (TextView) rootView.findViewById(R.id.sku_name);
        priceText = (TextView) rootView.findViewById(R.id.sku_price);
        imageView = (ImageView) rootView.findViewById(R.id.sku_img);
        okButton = (Button) rootView.findViewById(R.id.sku_ok);
        okButton.setOnClickListener(this);

        itemsLayout = (LinearLayout) rootView.findViewById(R.id.sku_items);

        tipText = (TextView) rootView.findViewById(R.id.tip_tv);
        closeView = rootView.findViewById(R.id.close_iv);
        // Tapping the preview opens the full-screen viewer over every distinct item and model
        // image.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLargeView();
            }
        });

        closeView.setOnClickListener(this);
        initAnimations();
    }


    /**
     * Only stores the data; nothing is rebuilt until init is called.
     */
    public void setItemData(MallSkuDataItem item) {
        itemData = item;
    }

   public void setOnSkuOkClickListener(OnSkuOkClickListener listener) {
       okClickListener = listener;
   }

    /**
     * Builds a list of distinct URLs: the first type-0 item image, then each model URL in order.
     * The viewer starts at the shown image's index. Example: item image A, models [B, A, C],
     * preview showing C gives [A, B, C] at position 2.
     */
    private void openLargeView() {
        if (itemData == null) {
            return;
        }
        // The tag is the last URL given to loadSkuImage; if it is null or not in the list, the
        // start position stays 0.
        String filePath = (String)imageView.getTag();

        ArrayList<String> gsons = null;

        List<MallItemImg> itemImgs = MallUtils.getItemImgByType(itemData.getItemImgs(), 0);
        if(itemImgs != null && !itemImgs.isEmpty()){
            gsons = new ArrayList<String>();

            MallItemImg itemImg = itemImgs.get(0);
            if(itemImg != null){
                String fileData = itemImg.getUrl();
                if(!TextUtils.isEmpty(fileData)){
                    if(!containsUrl(gsons, fileData)){
                        gsons.add(fileData);
                    }
                }
            }
        }

        // The model list is appended after the item image, so an item image always comes first
        // when there is one.
        List<MallItemModel> skuUris = itemData.getModels();
        if(skuUris != null && !skuUris.isEmpty()){
            if(gsons == null){
                gsons = new ArrayList<String>();
            }

            for(MallItemModel itemModel : skuUris){
                if(itemModel == null){
                    continue;
                }

                String itemUrl = itemModel.getUrl();
                if(!TextUtils.isEmpty(itemUrl)){
                    if(!containsUrl(gsons, itemUrl)){
                        gsons.add(itemUrl);
                    }
                }
            }
        }

        int pos = 0;
        if(gsons != null && !gsons.isEmpty()){
            int find = 0;
            for(int i = 0; i < gsons.size(); i++){
                if(gsons.get(i).equals(filePath)){
                    find = i;
                    break;
                }
            }

            pos = find;
        }

        // Nothing to show means no viewer is started.
        if(gsons == null || gsons.isEmpty()){
            return;
        }

        Intent intent = new Intent(context, BaseLargeViewActivity.class);
        intent.putExtra("position", pos);
        intent.putExtra("is_from_mall",true);

        // The same list is passed under both extras.
        intent.putStringArrayListExtra("filename", gsons);
        intent.putStringArrayListExtra("gson_list", gsons);

        context.startActivity(intent);
    }

    /**
     * Linear search by string equality; an empty candidate counts as absent.
     */
    private boolean containsUrl(ArrayList<String> gsons, String gson){
        if(TextUtils.isEmpty(gson)){
            return false;
        }
        if(gsons != null){
            for(String g : gsons){
                if(gson.equals(g)){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean skuVisible() {
        return visible;
    }

    public void setSkuOkBtnEnabled(boolean enable) {
        okButton.setEnabled(enable);
    }

   /**
    * Only the two fades carry the listener, so visibility and the visible flag change when the
    * backdrop fade finishes; the show and hide animations on the root just play.
    */
   private void initAnimations() {
       fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.forum_bar_bg_fadein);
       Animation.AnimationListener listener = new Animation.AnimationListener() {

           @Override
           public void onAnimationStart(Animation animation) {
                animating = true;
           }

           @Override
           public void onAnimationRepeat(Animation animation) {
           }

           @Override
           public void onAnimationEnd(Animation animation) {
               // One listener serves both fades, and the animation's identity tells which one
               // ended.
               if (animation == fadeInAnim) {
                   touchView.setVisibility(View.VISIBLE);
                   rootView.setVisibility(View.VISIBLE);
                   visible = true;
               } else if (animation == fadeOutAnim) {
                   // Both views become INVISIBLE, not GONE, so they keep their layout space.
                   rootView.setVisibility(View.INVISIBLE);
                   touchView.setVisibility(View.INVISIBLE);
                   visible = false;
               }
               animating = false;
           }
       };
       fadeInAnim.setAnimationListener(listener);
       fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.forum_bar_bg_fadeout);
       fadeOutAnim.setAnimationListener(listener);
       showAnim = AnimationUtils.loadAnimation(context, R.anim.forum_bar_show_anim);
       hideAnim = AnimationUtils.loadAnimation(context, R.anim.forum_bar_hide_anim);
   }

   /**
    * Paints a flat placeholder first, then loads the first type-0 item image that has a non-empty
    * URL; if there is none the placeholder stays. Relies on itemData being set.
    */
   private void showDefaultImage() {
       if (imageView != null) {
           imageView.setImageDrawable(new ColorDrawable(0xFFE0E0E0));
       }
       List<MallItemImg> itemImgs = MallUtils.getItemImgByType(itemData.getItemImgs(), 0);
       for (MallItemImg img: itemImgs) {
           if (img == null || TextUtils.isEmpty(img.getUrl())) {
               continue;
           }
            loadSkuImage(img.getUrl());
            break;
       }
   }

    /**
     * Stores the URL as the preview's tag so openLargeView can find its position, then loads the
     * image at the preview size with the URL as its cache key.
     */
    private void loadSkuImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int w = context.getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_img_width);
        int h = context.getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_img_height);
        imageView.setTag(url);
        loadImageView(url, url, imageView, w, h);
    }

    /**
     * An explicit price wins. With null it falls back to the member price (member rank 1 with a
     * member price), else the promotional price, else the base price. Example: null, rank 2,
     * pricePro 990, price 1290 shows 990 formatted. If nothing applies, the text is set to null.
     */
    private void updatePrice(Long price) {
       String priceString = null;
        if (price != null) {
            priceString = MallUtils.getAdaptivePrice(context, price);
        } else {
            if (itemData != null) {
                MallItemMemberData memberData = itemData.getItemMemberData();
                if (memberData != null && memberData.getMemberPrice() != null
                        && memberData.getRank() != null && memberData.getRank() == 1) {
                    Long memberPrice = memberData.getMemberPrice();
                    if(memberPrice != null){
                        priceString = MallUtils.getAdaptivePrice(context, memberPrice);
                    } else {
                        Long pricePro = itemData.getPricePro();
                        Long priceSrc = itemData.getPrice();
                        if (pricePro != null) {
                            priceString = MallUtils.getAdaptivePrice(context, pricePro);
                        } else if (priceSrc != null) {
                            priceString = MallUtils.getAdaptivePrice(context, priceSrc);
                        }
                    }
                } else {
                    Long pricePro = itemData.getPricePro();
                    Long priceSrc = itemData.getPrice();
                    if (pricePro != null) {
                        priceString = MallUtils.getAdaptivePrice(context, pricePro);
                    } else if (priceSrc != null) {
                        priceString = MallUtils.getAdaptivePrice(context, priceSrc);
                    }
                }
            }
        }
        priceText.setText(priceString);
   }

   /**
    * Rebuilds the panel from itemData: clears both maps, resets name, image and price, adds one
    * row per prop and then a quantity row. If the item has exactly one model with stock, it
    * preselects that model's values by simulating taps.
    */
   public void init() {
       if (itemData == null) {
           return;
       }
       // Tags of old rows are dropped here; otherwise lookups by tag and stock refreshes would
       // still cover views that were removed.
       selectedTags.clear();
       tagsByProp.clear();
       nameText.setText(itemData.getTitle());
       showDefaultImage();
       updatePrice(null);

       // 清除原先的 sku属性和相应的值
       itemsLayout.removeAllViews();
       // 添加 每一个  name 和 它的值
       List<MallItemPropData> props = itemData.getProps();
       if (props != null && !props.isEmpty()) {
           for (MallItemPropData prop: props) {
               if (prop == null) {
                   continue;
               }
               addPropRow(prop, prop.getId());
           }
       }
       tipText.setText(R.string.please_choose_spec);

       // The quantity row reuses the prop row layout and shows only its count section.
       View countView = LayoutInflater.from(rootView.getContext())
               .inflate(R.layout.mall_mommy_detail_sku_item, null);
       View countRl = countView.findViewById(R.id.sku_count_rl);
       countRl.setVisibility(View.VISIBLE);
       itemsLayout.addView(countView);
       TextView countTextName = (TextView) countView.findViewById(R.id.sku_item_name);
       countTextName.setText(R.string.str_mall_detail_buy_count1);

       minusButton = (ImageView) countView.findViewById(R.id.sku_minus);
       minusButton.setOnClickListener(this);
       plusButton = (ImageView) countView.findViewById(R.id.sku_plus);
       plusButton.setOnClickListener(this);
       countText =(TextView) countView.findViewById(R.id.sku_count);
       holdInfoText =(TextView) countView.findViewById(R.id.sku_hold_info);

       // Starting cap is the item quantity clamped to the limit and to at least 0. Example:
       // quantity 50, limit 5 gives 5 with a buy count of 1; quantity null gives 0 and 0.
       int holdCount =  itemData.getQuantity() == null ?
               0 : itemData.getQuantity();
       if (itemData.getLimitCount() != null && holdCount > itemData.getLimitCount()) {
           holdCount = itemData.getLimitCount();
       }
       if (holdCount <= 0) {
           holdCount = 0;
       }
       updateHoldInfo(holdCount);
       buyCount = holdCount > 0  ? 1 : 0 ;
       maxCount =  holdCount;
       countText.setText(String.valueOf(buyCount));
       updateCountButtons();

       // find init selected model and item.
       List<MallItemModel> models = itemData.getModels();
       // Preselection happens only for items with exactly one model.
       if (models == null || models.size() != 1) {
           return;
       }
       MallItemModel model = models.get(0);
       if (model == null || TextUtils.isEmpty(model.getKey())) {
           return;
       }
       Integer modelCount = model.getQuantity();
       if (modelCount == null) {
           return;
       }
       // The model's stock is clamped to the limit; when that leaves 0, nothing is preselected.
       if (itemData.getLimitCount() != null) {
           modelCount = Math.min(modelCount, itemData.getLimitCount());
       }
       if (modelCount <= 0) {
           return;
       }
        try {
            // A model key is value ids joined by '_'. Each id is mapped to its tag and view and
            // passed through onClick, so the states update just as for a user tap. A non-numeric
            // part throws, and the catch silently stops the remaining taps.
            String[] ids = model.getKey().split("_");
            if (ids.length == 0) {
                return;
            }
            for (String id : ids) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                SkuTag tag = findTagByValue(Long.valueOf(id));
                if (tag == null) {
                    continue;
                }
                View skuView = rootView.findViewWithTag(tag);
                if (skuView == null) {
                    // A missing view ends preselection here, without the final
                    // refreshSelectedModel.
                    return;
                }
                onClick(skuView);
            }
        } catch (Exception e) {
        }
       refreshSelectedModel(false);
   }

   /**
    * Ignored while animating or when already in the requested state. animating is set here, before
    * onAnimationStart, so a second call in between is ignored too. visible changes only when the
    * backdrop fade ends.
    */
   public void toggleVisual(boolean visual) {
       if (animating) {
           return;
       }
       if (visible == visual) {
           return;
       }
       animating = true;

       // Stops any running animation before starting the new pair.
       rootView.clearAnimation();
       touchView.clearAnimation();

       if (visual) {
           rootView.startAnimation(showAnim);
           touchView.startAnimation(fadeInAnim);
       } else {
           rootView.startAnimation(hideAnim);
           touchView.startAnimation(fadeOutAnim);
       }
   }

    /**
     * With a cap of 1 or less both buttons are disabled. Otherwise minus needs buyCount > 1 and
     * plus needs buyCount < maxCount. Example: maxCount 3, buyCount 1 gives minus off, plus on;
     * buyCount 3 gives plus off.
     */
    private void updateCountButtons() {
        if (maxCount > 1) {
            if (buyCount > 1) {
                minusButton.setEnabled(true);
            } else {
                minusButton.setEnabled(false);
            }
            if (buyCount >= maxCount) {
                plusButton.setEnabled(false);
            } else {
                plusButton.setEnabled(true);
            }
        } else {
            minusButton.setEnabled(false);
            plusButton.setEnabled(false);
        }

    }

    /**
     * Set as the tag of one value view, so findViewWithTag(tag) finds that view. Equality is
     * identity, so lookups need the same instance kept in tagsByProp. kind is 1 for text values
     * and 2 for image values; label is set only for text.
     */
    class SkuTag {
        public Long propId;
        public Long valueId;
        public String label;
        public int kind;

        SkuTag(Long prop, Long value, int kind) {
            this.propId = prop;
            this.valueId = value;
            this.kind = kind;
        }
    }

    /**
     * Inflates one row titled with the prop name and adds each value that has an id; the row is
     * added even if it has no values.
     */
    private void addPropRow(MallItemPropData prop, Long propId) {
        View view = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.mall_mommy_detail_sku_item, null);
        TextView nameText = (TextView) view.findViewById(R.id.sku_item_name);
        nameText.setText(prop.getName());
        List<MallItemPropData> skuValues = prop.getList();
        if (skuValues != null && !skuValues.isEmpty()) {
            for (MallItemPropData data : skuValues) {
                if (data == null || data.getId() == null ) {
                    continue;
                }
                addPropValues(view, data, propId);
            }
        }
        itemsLayout.addView(view);
    }

    /**
     * 添加属性的那些 values ,并且自己也是可选的
     */
    private void addPropValues(View skuRow, MallItemPropData value, Long propId) {
        // The value starts enabled when any model whose key contains its id has stock. An image
        // URL is preferred over the name; with neither, no view is added.
        FlowLayout images = (FlowLayout) skuRow.findViewById(R.id.sku_item_images);
        FlowLayout texts = (FlowLayout) skuRow.findViewById(R.id.sku_item_texts);
        boolean enable = (countStock(false, value.getId()) > 0);
        if (!TextUtils.isEmpty(value.getUrl())) {
            images.setVisibility(View.VISIBLE);
            addImageValue(images, value.getUrl(), enable, value.getId(), propId);
        } else if (!TextUtils.isEmpty(value.getName())) {
            texts.setVisibility(View.VISIBLE);
            addTextValue(texts, value.getName(), enable, value.getId(), propId);
        }

        // The text flow gets a 10dp top gap only when the image flow above it is hidden.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) texts.getLayoutParams();
        if(images.getVisibility() != View.VISIBLE){
            params.topMargin = ScreenUtils.dp2px(context, 10);
        } else {
            params.topMargin = 0;
        }
        texts.setLayoutParams(params);
    }

    /**
     * Adds a frame with three layers: the clickable image, a translucent overlay and a "not
     * enough" label. Its side is the image size plus twice the padding; for example padding 4 and
     * width 60 give 68.
     */
    private void addImageValue(FlowLayout parent, String url, boolean enable, Long valueId, Long propId) {
        ImageView rl = new ImageView(parent.getContext());
        rl.setEnabled(enable);
        SkuTag tag = new SkuTag(propId, valueId, 2);
        rl.setTag(tag);
        addTag(tagsByProp, tag);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_img_padding);
        int w = padding * 2 + context.getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_tag_img_width);
        int h = padding * 2 + context.getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_tag_img_height);
        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        FlowLayout.LayoutParams flp = new FlowLayout.LayoutParams(w, h);
        flp.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_item_padding);
        flp.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.mall_mommy_buy_sku_item_padding);
        rl.setPadding(padding, padding, padding, padding);
        rl.setOnClickListener(this);
        parent.addView(frameLayout, flp);
        FrameLayout.LayoutParams loadingLp = new FrameLayout.LayoutParams(w, h);
        frameLayout.addView(rl, loadingLp);

        ImageView hideView = new ImageView(parent.getContext());
        FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(w, h);
        hideView.setPadding(padding, padding, padding , padding);
        hideView.setImageDrawable(new ColorDrawable(0x80808080));
        // SkuTag does not override toString, so the overlay is tagged with the default Object
        // string of the tag and the label with that string twice. refreshValueState rebuilds equal
        // strings to find them.
        hideView.setTag(tag.toString());
        frameLayout.addView(hideView, flp1);

        // not enough stock text
        TextView notEnoughView = new TextView(parent.getContext());
        FrameLayout.LayoutParams flpNotEnough = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flpNotEnough.setMargins(padding, padding, padding, padding);
        flpNotEnough.gravity = Gravity.END;
        notEnoughView.setTextSize(9);
        notEnoughView.setPadding(padding, 0, padding, 0);
        notEnoughView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        notEnoughView.setText(R.string.str_mall_not_enough_text);
        notEnoughView.setBackgroundColor(0x80222222);
        notEnoughView.setTag(tag.toString()+tag.toString());
        frameLayout.addView(notEnoughView, flpNotEnough);


        // Overlay and label show only when the value starts with no stock.
        if (enable) {
            hideView.setVisibility(View.GONE);
            notEnoughView.setVisibility(View.GONE);
        } else {
            hideView.setVisibility(View.VISIBLE);
            notEnoughView.setVisibility(View.VISIBLE);
        }
        // The tag object is the cache id, so the cache file name comes from the tag's string plus
        // the URL.
        loadImageView(url, tag, rl, w, h);
    }

    /**
     * Does nothing for a null cache id or an empty URL. URLs containing "http" are cached in the
     * mall cache folder under the MD5 of cacheId plus url, or under cacheId itself if the digest
     * is empty. Other strings are parsed as file data and resolved to a fit-in URL and path pair.
     */
    private void loadImageView(String url, Object cacheId, ImageView imageView, int width, int height){

        if (cacheId == null) {
            return;
        }
        String cacheUrl = null;
        String cachePath = null;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A substring check, so "https" URLs take this branch too.
        if (url.contains("http")) {
            File file = new File(Config.getMallGoodCachePath());
            // Creates the cache folder on first use.
            if (!file.exists()) {
                file.mkdirs();
            }
            String gson = null;
            try {
                MD5Digest digest = new MD5Digest();
                gson = digest.md5crypt(cacheId.toString() + url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(gson)) {
                // Fallback name used only when the digest could not be computed.
                cachePath = Config.getMallGoodCachePath() + File.separator + cacheId.toString() + ".jpg";
            } else {
                cachePath = Config.getMallGoodCachePath() + File.separator + gson + ".jpg";
            }
            cacheUrl = url;
        } else {
            FileData fileData = FileDataUtils.createFileData(url);
            if (fileData == null) {
                return;
            }
            // paths[0] is the URL to fetch and paths[1] the local path to cache it at.
            String[] paths = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
            if (paths != null) {
                cacheUrl = paths[0];
                cachePath = paths[1];
            }
        }
        if (!TextUtils.isEmpty(cachePath)) {
            BTImageLoader.loadImage(context, cacheUrl,
                    cachePath,
                    2, width, height, imageView);
        } else {
            // With no cache path the loader is still called, with empty url and path.
            BTImageLoader.loadImage(context, "",
                    "",
                    2, width, height, imageView);
        }
    }

    /**
     * Text values carry their label in the tag, which feeds the "already chosen" hint; colors and
     * background follow the starting stock state.
     */
    private void addTextValue(FlowLayout parent, String label, boolean enable, Long valueId, Long propId) {
        TextView value = new TextView(parent.getContext());
        SkuTag tag = new SkuTag(propId, valueId, 1);
        tag.label = label;
        value.setTag(tag);
        addTag(tagsByProp, tag);

        value.setEnabled(enable);
        if (enable) {
            value.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_default_bg);
            value.setTextColor(0xff666666);
        } else {
            value.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_disable_bg);
            value.setTextColor(Color.LTGRAY);
        }

        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = context.getResources().
                getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_item_padding);
        layoutParams.bottomMargin = context.getResources().
                getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_item_padding);

        int vPadding = context.getResources().
                getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_txt_padding);
        int hPadding = context.getResources().
                getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_txt_padding_L);
        value.setPadding(hPadding, vPadding, hPadding, vPadding);

        value.setText(label);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        value.setGravity(Gravity.CENTER);
        value.setOnClickListener(this);
        parent.addView(value, layoutParams);
    }

    /**
     * Splits each model key on '_'. With limit the part count must equal the id count, an exact
     * combination; without it the key may have more parts, matching a partial choice. Each id must
     * equal some part, ignoring case and order. Example: ids [12, 30] match key "12_30_7" only
     * without limit, and "30_12" either way.
     */
    private List<MallItemModel> findMatchingModels(boolean limit, Long ...ids) {
        List<MallItemModel> targets = new ArrayList<>();
        if (itemData == null) {
            return targets;
        }
        if (ids == null || ids.length == 0) {
            return targets;
        }
        List<MallItemModel> models = itemData.getModels();
        if (models == null || models.isEmpty()) {
            return targets;
        }
        // matcher[i] records whether id i was found in the current model's key parts.
        boolean[] matcher = new boolean[ids.length];
        String[] urls = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Null ids become null strings, and the matching loop stops at the first one.
            if (ids[i] == null) {
                urls[i] = null;
            } else {
                urls[i] = String.valueOf(ids[i]);
            }
        }
        for (MallItemModel model : models) {
            if (model == null) {
                continue;
            }
            String modelKey = model.getKey();
            if (TextUtils.isEmpty(modelKey)) {
                continue;
            }
            try {
                String[] modelKeys = modelKey.split("_");
                if (modelKeys.length == 0) {
                    continue;
                }
                if (limit) {
                    if (modelKeys.length != ids.length) {
                        continue;
                    }
                } else {
                    if (modelKeys.length < ids.length) {
                        continue;
                    }
                }
                for (int i = 0; i < urls.length; i++) {
                    if (TextUtils.isEmpty(urls[i])) {
                        break;
                    }
                    for (String mKey : modelKeys) {
                        matcher[i] = (urls[i].equalsIgnoreCase(mKey));
                        if (matcher[i]) {
                            break;
                        }
                    }
                }
                // A model is added only if the scan reaches the last flag with every flag true.
                for (int i = 0; i < matcher.length; i++) {
                    if (!matcher[i]) {
                        break;
                    }
                    if (i == matcher.length - 1) {
                        targets.add(model);
                    }
                }
            } catch (Exception e) {
            }
        }
        return targets;
    }

    /**
     * Adds up the quantities of matching models, skipping nulls. Example: ids [12], models "12_30"
     * with qty 3, "12_31" with qty null and "13_30" with qty 5 give 3.
     */
    private int countStock(boolean limit, Long ...ids) {
        int count = 0;
        List<MallItemModel> models = findMatchingModels(limit, ids);
        // 确保  库存不为空
        for (MallItemModel model : models) {
            Integer c = model.getQuantity();
            if (c == null) {
                continue;
            }
            count += c;
        }
        return count;
    }

    /**
     * With tip, shows a prompt naming all props when nothing is chosen, or the props still
     * unchosen when no exact match exists. The first exact match is taken.
     */
    private void refreshSelectedModel(boolean tip) {
       if (itemData == null) {
           return;
       }
       selectedModel = null;
       StringBuilder ruleNames = new StringBuilder();
       // ruleNames lists every prop name, each followed by a space, for the nothing-chosen prompt.
       if (itemData!= null && itemData.getProps() != null) {
           for (MallItemPropData data : itemData.getProps()) {
               if (data == null) {
                   continue;
               }
               ruleNames.append(data.getName());
               ruleNames.append(' ');
           }
       }
       Long[] ids = getSelectedIds(null);
       // we need all of the sku are selected
       if (ids== null || ids.length == 0) {
           if (tip) {
                     String info = context.getResources()
                       .getString(R.string.str_mall_detail_select_prop_tip, ruleNames.toString());
               showTip(info);
           }
           return;
       }
       // An exact count match means a partial choice finds nothing while model keys hold one id
       // per prop.
       List<MallItemModel> models = findMatchingModels(true, ids);
       if (models == null || models.isEmpty()) {
           if (tip) {
               List<String> notSelected = collectSelectedPropNames();
               if (!notSelected.isEmpty()) {
                   StringBuilder tipStr = new StringBuilder();
                   for (String str : notSelected) {
                       tipStr.append(str);
                   }
                   String info = context.getResources()
                           .getString(R.string.str_mall_detail_select_prop_tip, tipStr.toString());
                   showTip(info);
               }
           }
       } else {
           MallItemModel model = models.get(0);
           // A matched model without a prop set is not accepted, so selectedModel stays null.
           if (model == null || TextUtils.isEmpty(model.getPropSet())) {
                return;
           }
           selectedModel = model;
       }
   }

    @Override
    public void onClick(View view) {
        // Every branch, including the buttons, needs item data.
        if (itemData == null) {
            return;
        }
        Object tag = view.getTag();
        if (view == minusButton) {
            if (maxCount <= 0) {
                return;
            }
            // Minus never takes the count below 1.
            if (buyCount == 1) {
                return ;
            }
            buyCount -- ;
            countText.setText(String.valueOf(buyCount));
            updateCountButtons();
        } else if (view == plusButton) {
            if (maxCount <= 0) {
                return;
            }
            // Plus never goes past the cap.
            if (buyCount == maxCount) {
                return;
            }
            buyCount ++ ;

            countText.setText(String.valueOf(buyCount));
            updateCountButtons();
        } else if (view == okButton) {
            // Called with tip, so a press without a full choice tells the user what is missing.
            refreshSelectedModel(true);
            if(selectedModel != null) {
                toggleVisual(false);
                if (okClickListener != null) {
                    okClickListener.onSkuOnClick(selectedModel, buyCount);
                }
            }
        } else if (tag != null && tag instanceof SkuTag) {
            // process with what the tag selected.
            SkuTag skuTag = (SkuTag) tag;
            SkuTag preTag = null;
            // Removing first and putting back only when different makes a tap on another value of
            // the same prop replace the old choice.
            if (selectedTags.containsKey(skuTag.propId)) {
                preTag = selectedTags.remove(skuTag.propId);
            }
            // clicking the already selected value deselects it
            if (preTag != skuTag) {
                selectedTags.put(skuTag.propId, skuTag);
            }
            // find the props, and update the state of their values.
            List<MallItemPropData> propDatas = itemData.getProps();
            if (propDatas == null) {
                return;
            }
            // For each value, the candidate ids are the chosen values of the other props plus this
            // value; its own prop is left out so its alternatives are judged against the rest.
            // Example: color 12 and size 30 chosen; size value 31 is tested with [12, 31].
            for (MallItemPropData data : propDatas) {
                if (data == null || data.getId() == null) {
                    continue;
                }
                List<MallItemPropData> list = data.getList();
                if (list == null) {
                    continue;
                }
                // When this prop is unchosen, null is passed, so every chosen value is used.
                Long[] ids = getSelectedIds((isPropSelected(data.getId()) ? data.getId() : null));
                for (MallItemPropData value : list) {
                    if (value == null) {
                        continue;
                    }
                    // With nothing else chosen, ids is null and the candidate is just the value
                    // itself.
                    Long[] targetids = new Long[ids != null ? ids.length + 1 : 1];
                    if (ids != null) {
                        System.arraycopy(ids, 0, targetids, 0 , ids.length);
                    }
                    // the value itself goes last
                    targetids[targetids.length - 1] = value.getId();
                    refreshValueState(targetids, value.getId(), data.getId());
                }
            }

            // Resets to the item-level price; it is replaced below when exactly one model matches.
            updatePrice(null);
            Long[] finalIds = getSelectedIds(null);
            int count = 0;
            // With nothing chosen the cap comes from the item quantity and the default image
            // returns.
            if (finalIds == null) {
                showDefaultImage();
                count = itemData.getQuantity() == null ? 0 : itemData.getQuantity();
            } else {
                // Partial matching, so models containing all chosen ids count even if they have
                // more parts.
                List<MallItemModel> models = findMatchingModels(false, finalIds);
                if (1 == models.size()) {
                    MallItemModel model = models.get(0);
                    if (model != null) {
                        MallItemMemberData memberData = itemData.getItemMemberData() ;
                        if(memberData != null){
                            // Member price applies only at rank 1 and when the model has one;
                            // otherwise the promotional price, else the base price.
                            if(memberData.getRank() != null && memberData.getRank() == 1 && model.getMemberPrice() != null){
                                updatePrice(model.getMemberPrice());
                            } else {
                                updatePrice(model.getPricePro() == null ? model.getPrice() : model.getPricePro());
                            }
                        } else {
                            updatePrice(model.getPricePro() == null ? model.getPrice() : model.getPricePro());
                        }
                    }
                }

                // search in all of the models selected, and have stock selected, fill in the image
                for (MallItemModel model : models) {
                    if (model == null) {
                        continue;
                    }
                    Integer modelCount = model.getQuantity();
                    if (modelCount == null || modelCount <= 0) {
                        continue;
                    }
                    // pick the first url for the sku;
                    if (!TextUtils.isEmpty(model.getUrl())) {
                        loadSkuImage(model.getUrl());
                        break;
                    } else {
                        showDefaultImage();
                    }
                }
                // count as the stock of the matching models
                count = countStock(false, finalIds);
            }
            // count is not oversize the limit;
            int limit = itemData.getLimitCount() == null ? -1 : itemData.getLimitCount();
            if (count > limit && limit > -1) {
                count = limit;
            }
            // 展示模块
            // update buy count and holdInfo for it
            if (count <= 0) {
                count = 0;
            }
            updateHoldInfo(count);
            // update maxCount
            maxCount = count;
            // Lowers buyCount to the new cap, which may be 0.
            if (buyCount > maxCount) {
                buyCount = maxCount;
            }
            countText.setText(String.valueOf(buyCount));
            // set to the displayed propName
            Set<Long> selected = selectedTags.keySet();
            if (selected.isEmpty()) {
                tipText.setText(R.string.please_choose_spec);
            } else {
                StringBuilder prefix = new StringBuilder(context.getResources()
                        .getString(R.string.str_mall_detail_already_choose));
                StringBuilder suffix = new StringBuilder();
                for (Long prop : selected) {
                    if (prop == null) {
                        continue;
                    }
                    SkuTag tt = selectedTags.get(prop);
                    if (tt != null && !TextUtils.isEmpty(tt.label)) {
                        suffix.insert(0, tt.label + " ");
                    }
                }
                prefix.append(suffix);
                tipText.setText(prefix);
            }
            // Keeps selectedModel in step with the choice, without a tip.
            refreshSelectedModel(false);

        } else if(view == closeView) {
            // The close icon hides the panel like a backdrop tap.
            toggleVisual(false);
        }
    }

    /**
     * The stock line shows when showCount is null or at least holdCount. The limit wording is used
     * when holdCount equals the limit. Example: showCount 10, holdCount 12 hides it; holdCount 5
     * with limit 5 shows the limit message with 5.
     */
    private void updateHoldInfo(int holdCount) {
       if (itemData == null) {
           return;
       }
        boolean visible = true;
        Integer showInfo = itemData.getShowCount();
        if (showInfo == null) {
            visible = true;
        } else {
            visible = (showInfo >= holdCount);
        }
        if (!visible) {
            holdInfoText.setVisibility(View.GONE);
        } else {
            holdInfoText.setVisibility(View.VISIBLE);
            Integer limit = itemData.getLimitCount();
            int resId = R.string.str_mall_detail_quantity2;
            if (limit != null && holdCount == limit) {
                resId = R.string.str_mall_detail_limit_buy;
            }
            String format = context.getString(resId, holdCount);
            holdInfoText.setText(format);
        }
    }

   // update the enabled and selected state of one value view
   private void refreshValueState(Long[] targetids, Long valueId , Long propId) {
       // Finds this value's tag in its prop's list, then enables its view when the candidate ids
       // have stock. Image values toggle the overlay and label and get a highlight background when
       // chosen; text values get chosen, default or disabled styling.
       if (targetids == null || targetids.length == 0) {
           return;
       }
       if (valueId == null || propId == null) {
           return;
       }
       if (!tagsByProp.containsKey(propId)) {
           return;
       }
       SkuTag tag = null;
       ArrayList<SkuTag> tags = tagsByProp.get(propId);
       if (tags == null) {
           return;
       }
       for (SkuTag t : tags) {
           if (t == null) {
               continue;
           }
           if (t.valueId == null || t.propId != propId) {
               continue;
           }
           if (t.valueId == valueId) {
                tag = t;
               break;
           }
       }
       if (tag == null) {
           return;
       }
       // test target ids whether match with models;
       View view = rootView.findViewWithTag(tag);
       if (view == null) {
           return;
       }
       // Partial matching: the value stays enabled when any model containing all the candidate ids
       // has stock.
       boolean result = (countStock(false, targetids) > 0) ;
       view.setEnabled(result);
       if (tag.kind == 2) {
           ImageView hideView = (ImageView) rootView.findViewWithTag(tag.toString());
           TextView notEnough = (TextView) rootView.findViewWithTag(tag.toString() + tag.toString());
           if (hideView != null) {
               if (result) {
                    hideView.setVisibility(View.GONE);
                   notEnough.setVisibility(View.GONE);
               } else {
                    hideView.setVisibility(View.VISIBLE);
                   notEnough.setVisibility(View.VISIBLE);
               }
           }
           //activate it, if it's selected for the propId
           if (isValueSelected(propId, valueId)) {
               view.setBackgroundColor(context.getResources().getColor(R.color.Y1));
           } else {
               view.setBackgroundDrawable(null);
           }
       } else if (tag.kind == 1) {
           // An out-of-stock text value is greyed even if it is the chosen one.
           if (result) {
                if (isValueSelected(propId, valueId)) {
                    ((TextView)view).setTextColor(0xFFF6B108);
                    view.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_seledted_bg);
                } else {
                    ((TextView)view).setTextColor(0xff666666);
                    view.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_default_bg);
                }
           } else {
               ((TextView)view).setTextColor(Color.LTGRAY);
               view.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_disable_bg);
           }
       }
   }

    // names of the props that have no selected value yet
    private List<String> collectSelectedPropNames() {
        // Only props that got at least one value tag are checked, in key order. The caller joins
        // the names without a separator.
        List<String> result = new ArrayList<>();
        Set<Long> keys = tagsByProp.keySet();
        for (Long pro : keys) {
            if (isPropSelected(pro)) {
                continue;
            }
            List<MallItemPropData> proDatas = itemData.getProps();
            if (proDatas == null) {
                return result;
            }
            for (MallItemPropData proData : proDatas) {
                if (proData == null) {
                    continue;
                }
                if (proData.getId() != pro) {
                    continue;
                }
                result.add(proData.getName());
                break;
            }
        }
        return result;
    }

    private boolean isPropSelected(Long propId) {
       if (propId == null) {
           return false;
       }
       // A prop counts as chosen while it has an entry in selectedTags.
       return selectedTags.keySet().contains(propId);
    }

    private boolean isValueSelected(Long propId, Long valueId) {
       if (propId == null || valueId == null) {
           return false;
       }
        // True only when the prop's chosen tag holds this value id.
        Set<Long> selected = selectedTags.keySet();
        if (selected.contains(propId)) {
            // precheck , whether target rule has been selected or not.
            SkuTag tag = selectedTags.get(propId);
            if (tag != null) {
                if (tag.valueId == valueId) {
                    return true;
                }
            }
        }
        return false;
    }

    // search the value selected.
    private Long[] getSelectedIds(Long escape) {
        // Returns the value ids of all chosen props except escape, or null when that would be
        // empty. Example: {color 12, size 30} with escape color gives [30]; with only color chosen
        // it gives null.
        Set<Long> selects = selectedTags.keySet();
        Long[] ids;
        if (selects.contains(escape)) {
            if (selects.size() <= 1) {
                return null;
            }
            ids = new Long[selects.size() - 1];
        } else {
            if (selects.size() == 0) {
                return null;
            }
            ids = new Long[selects.size()];
        }

        int i = 0;
        for (Long l : selects){
            if (l == null || l == escape) {
                continue;
            }
            ids[i] = selectedTags.get(l).valueId;
            i++;
        }
        return ids;
    }

    /**
     * Returns the first tag with this value id, searching all props in map order, so a value id
     * repeated under two props resolves to whichever comes first.
     */
    private SkuTag findTagByValue(Long valueId) {
        if (valueId == null) {
            return null;
        }
        for (Long propId : tagsByProp.keySet()) {
          if (propId == null) {
              continue;
          }
            ArrayList<SkuTag> list = tagsByProp.get(propId);
            if (list == null || list.isEmpty()) {
                continue;
            }
            for (SkuTag tag : list) {
                if (tag == null) {
                    continue;
                }
                if (tag.valueId  == valueId.longValue()) {
                    return tag;
                }
            }
        }
        return null;
    }

    /**
     * Groups tags by prop and skips incomplete ones; contains compares by identity, so only the
     * same instance counts as a duplicate.
     */
    private void addTag(Map<Long, ArrayList<SkuTag>> allTags, SkuTag tag) {
        if (tag == null || tag.valueId == null || tag.propId == null) {
            return;
        }
        if (allTags == null) {
            return;
        }
        ArrayList<SkuTag> list = allTags.get(tag.propId);
        if (list == null) {
            list = new ArrayList<SkuTag>();
            allTags.put(tag.propId, list);
        }
        if (list.contains(tag)) {
            return;
        } else {
            list.add(tag);
        }

    }

    /**
     * Shows the text through the app's common tip helper.
     */
    private void showTip(String info) {
        CommonUI.showTipInfo(context, info, 0);
    }

}
