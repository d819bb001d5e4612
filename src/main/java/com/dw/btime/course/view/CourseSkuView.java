/*
 * Lets the user pick one SKU of a course property and confirm it. loadSkuView fills the name and a
 * row of tappable option chips from a ParentingCourseProperty. onClick then toggles selectedSkuId,
 * and refreshSelection repaints the chips and switches the image, price and tip to the chosen SKU,
 * or back to the defaults. The confirm button reports to OnSkuClickListener only when an id above
 * zero is selected; otherwise it shows a tip that depends on whether any SKU has stock. Child
 * views are looked up in onFinishInflate, so the view must be inflated from a layout with those
 * ids before loadSkuView is called.
 */
package com.dw.btime.course.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.parenting.ParentingCourseProperty;
import com.dw.btime.dto.parenting.ParentingCourseSku;
import com.dw.btime.engine.Config;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.FlowLayout;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class CourseSkuView extends RelativeLayout implements View.OnClickListener{
    private TextView skuNameTv;
    private TextView priceTv;
    private ImageView skuImg;
    private TextView tipTv;
    private Button okBtn;
    private View closeIv;
    private LinearLayout itemsLayout;
    private long courseId;
    private String imgUrl;
    private long price;
    /**
     * -1 means no property is loaded yet; loadSkuView compares against this to skip rebuilding the
     * same property.
     */
    private long propertyId=-1;
    private FlowLayout flowLayout;
    private OnSkuClickListener listener;
    private List<ParentingCourseSku> skus;
    /**
     * Id of the chosen option chip, or -1 for none; 0 also counts as unselected for the confirm
     * button, which needs a value above zero.
     */
    private long selectedSkuId=-1;
    private String propName;
    public CourseSkuView(Context context) {
        super(context);
    }

    public CourseSkuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseSkuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every other method relies on these fields, so loadSkuView must not run before inflation
     * finishes. The view itself is also a click target, and onClick treats it like the close icon.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        skuNameTv = findViewById(R.id.sku_name);
        priceTv = findViewById(R.id.sku_price);
        skuImg = findViewById(R.id.sku_img);
        tipTv = findViewById(R.id.tip_tv);
        okBtn = findViewById(R.id.sku_ok);
        closeIv = findViewById(R.id.close_iv);
        itemsLayout = findViewById(R.id.sku_items);
        closeIv.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        setOnClickListener(this);
        skuImg.setOnClickListener(this);
    }

    /**
     * Tapping a chip toggles it: with nothing selected, tapping chip 12 selects 12, and tapping 12
     * again resets to -1 so refreshSelection shows the default image, price and choose-spec tip.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if(v == closeIv || v == this){
            if(listener != null){
                listener.onCloseClick();
            }
        }else if(v == okBtn){
            if(selectedSkuId > 0){
                if(listener != null){
                    listener.onOkClick(courseId, selectedSkuId);
                }
            }else{
                // With nothing selected, the tip names the property to choose, or says the course
                // is out of stock when no SKU has a positive quantity.
                if(hasStock()){
                    if(!TextUtils.isEmpty(propName)){
                        CommonUI.showTipInfo(getContext(), getResources().getString(R.string.str_mall_detail_select_prop_tip, propName));
                    }else{
                        CommonUI.showTipInfo(getContext(), R.string.please_choose_spec);
                    }
                }else{
                    CommonUI.showTipInfo(getContext(), R.string.str_course_no_stock);
                }
            }

        }else if(v == skuImg){
            openLargeView();
        }else if(tag != null && tag instanceof SkuTag){
            SkuTag skuTag = (SkuTag) tag;
            if(selectedSkuId != skuTag.skuId){
                selectedSkuId = skuTag.skuId;
            }else{
                selectedSkuId = -1;
            }
            refreshSelection();
        }
    }

    /**
     * Builds the gallery list with the default image first (if any), then each SKU image in order,
     * and points index at the selected SKU's image. Example: imgUrl set and SKUs A (image), B (no
     * image), C (image, selected) give [imgUrl, A, C] at position 2. With nothing selected the
     * gallery opens at 0.
     */
    private void openLargeView(){
        if (skus == null || skus.isEmpty()){
            return;
        }
        ArrayList<String> urlList = new ArrayList<>();
        int index = 0;
        if (!TextUtils.isEmpty(imgUrl)){
            urlList.add(imgUrl);
        }
        for (int i = 0; i < skus.size(); i++){
            ParentingCourseSku sku = skus.get(i);
            if (sku != null && !TextUtils.isEmpty(sku.getImgUrl())){
                if (sku.getCourseSkuId() != null && sku.getCourseSkuId() == selectedSkuId){
                    index = urlList.size();
                }
                urlList.add(sku.getImgUrl());
            }
        }
        if (urlList.isEmpty()){
            return;
        }
        Intent intent = new Intent(getContext(), BaseLargeViewActivity.class);
        intent.putExtra("position", index);
        intent.putExtra("is_from_mall", true);
        // The same list is passed under both the "filename" and "gson_list" extras.
        intent.putStringArrayListExtra("filename", urlList);
        intent.putStringArrayListExtra("gson_list", urlList);
        getContext().startActivity(intent);
    }

    public void setSkuClickListener(OnSkuClickListener l){
        this.listener = l;
    }
    /**
     * A null property changes nothing. Once a positive property id is loaded, a call with the same
     * id returns early and keeps the current selection; any other id resets the selection, image,
     * price and rows before rebuilding.
     */
    public void loadSkuView(ParentingCourseProperty property, String name, long courseId, long propertyId, String imgUrl, long price){
        if(property == null){
            return;
        }
        if(this.propertyId>0){
            if(this.propertyId==propertyId){
                return;
            }
        }
        this.propertyId=propertyId;
        this.selectedSkuId=-1;
        this.imgUrl=imgUrl;
        this.price = price;
        if(itemsLayout!=null){
            itemsLayout.removeAllViews();
        }
        this.courseId = courseId;
        if(!TextUtils.isEmpty(name)){
            skuNameTv.setText(name);
        }else{
            skuNameTv.setText("");
        }
        bindProperty(property);
    }

    /**
     * Inflates one row for the property, adds a chip for each non-null SKU, and lets the first
     * entry fill in missing defaults. The row is added to itemsLayout only when the SKU list is
     * non-empty.
     */
    private void bindProperty(ParentingCourseProperty property){
        if(property == null){
            return;
        }
        propName = property.getPropName();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.mall_mommy_detail_sku_item, null);
        TextView nameTv = (TextView) v.findViewById(R.id.sku_item_name);
        nameTv.setText(propName);
        flowLayout = (FlowLayout) v.findViewById(R.id.sku_item_texts);
        flowLayout.setVisibility(View.VISIBLE);
        // flowLayout is replaced on each bind, so refreshSelection repaints only the chips of the
        // latest row.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flowLayout.getLayoutParams();
        layoutParams.topMargin = ScreenUtils.dp2px(getContext(),10);
        flowLayout.setLayoutParams(layoutParams);
        skus = property.getSkus();
        if(skus == null || skus.isEmpty()){
            return;
        }
        ParentingCourseSku sku;
        // Holds the id to preselect. Only when there is exactly one SKU with a positive quantity
        // does it take that SKU's id (0 if the id is null); otherwise it stays -1.
        long stock = -1;
        for(int i=0; i<skus.size(); i++){
            sku = skus.get(i);
            if(sku != null){
                if(skus.size() == 1){
                    if(sku.getSkuQuantity() != null && sku.getSkuQuantity().intValue() > 0){
                        stock = sku.getCourseSkuId() == null ? 0 : sku.getCourseSkuId().longValue();
                    }
                }
                addSkuItem(sku, flowLayout);
                // Only index 0 supplies defaults; if the first entry is null, nothing is filled
                // in.
                if(i == 0){
                    //默认
                    setDefaultSku(sku);
                }
            }
        }
        itemsLayout.addView(v);
        // With several SKUs the view starts unselected and shows default info. A single SKU is
        // preselected when in stock, and refreshSelection shows its price and image, or falls back
        // to defaults for -1.
        if(skus.size() > 1){
            refreshDefaultInfo();
        }else{
            selectedSkuId = stock;
            refreshSelection();
        }
    }

    /**
     * 用第一个规格补全缺省的图片和价格
     */
    private void setDefaultSku(ParentingCourseSku sku){
        if(sku == null){
            return;
        }
        // A caller-supplied image and positive price take priority. Example: if price 0 is passed
        // and the first SKU costs 1990, price becomes 1990.
        if(TextUtils.isEmpty(imgUrl)){
            imgUrl = sku.getImgUrl();
        }
        if(price <= 0){
            price = sku.getSkuPrice() == null ? 0 : sku.getSkuPrice().longValue();
        }
    }

    /**
     * In-stock chips are enabled, with grey text on the default background; out-of-stock chips are
     * disabled, with light grey text. The SkuTag records the id and stock state for onClick and
     * refreshSelection.
     */
    private void addSkuItemView(FlowLayout flowLayout, String text, boolean stock, long skuId){
        TextView textView = new TextView(getContext());
        textView.setEnabled(stock);
        if(stock){
            textView.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_default_bg);
            textView.setTextColor(0xff666666);
        }else{
            textView.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_disable_bg);
            textView.setTextColor(0xffcccccc);
        }
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_item_padding);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_item_padding);
        int padding = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_txt_padding);
        int paddingL = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_txt_padding_L);
        textView.setPadding(paddingL, padding, paddingL, padding);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setTag(new SkuTag(skuId, stock));
        textView.setOnClickListener(this);
        flowLayout.addView(textView, params);
    }

    /**
     * A missing quantity counts as 0, which means out of stock; a missing id becomes 0, which the
     * confirm button never accepts.
     */
    private void addSkuItem(ParentingCourseSku sku, FlowLayout flowLayout){
        if(sku == null){
            return;
        }
        final int quantity = sku.getSkuQuantity() == null ? 0 : sku.getSkuQuantity() .intValue();
        long skuId = sku.getCourseSkuId() == null ? 0 : sku.getCourseSkuId().longValue();
        boolean stock = quantity > 0;
        String name = sku.getSkuPropValue();
        addSkuItemView(flowLayout, name, stock, skuId);
    }

    /**
     * Shows the property-level image and the price formatted by MallUtils.getAdaptivePrice, with
     * the choose-spec prompt; used whenever no SKU matches the selection.
     */
    private void refreshDefaultInfo(){
        loadSkuImage(imgUrl);
        String priceStr = MallUtils.getAdaptivePrice(getContext(), price);
        if(priceTv != null){
            if(!TextUtils.isEmpty(priceStr)){
                priceTv.setText(priceStr);
            }else{
                priceTv.setText("");
            }
        }
        if(tipTv != null){
            tipTv.setText(R.string.please_choose_spec);
        }
    }

    /**
     * An empty URL leaves the current image as it is.
     */
    private void loadSkuImage(String url){
        if(!TextUtils.isEmpty(url)){
            int w = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_img_width);
            int h = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_sku_img_height);
            loadImage(url, skuImg, w, h);
        }
    }

    /**
     * A URL containing "http" maps to a .jpg file in the course cache directory, named by the MD5
     * of the URL, or by the filename title if the digest failed. Any other string is parsed as
     * FileData and resolved to a sized URL and local path. Both routes end in BTImageLoader.
     */
    private void loadImage(String url, ImageView ImageView, int w, int h){
        String path = null;
        FileData fileData = null;
        if(url.contains("http")){
            String resPath = Config.getCourseCachePath();
            File f = new File(resPath);
            // Creates the cache directory so the loader has somewhere to write the file.
            if(!f.exists()){
                f.mkdirs();
            }
            MD5Digest md5Digest = null;
            String ff = null;
            try {
                md5Digest = new MD5Digest();
                ff = md5Digest.md5crypt(url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            path = Config.getCourseCachePath() + File.separator +ff +".jpg";
            if(TextUtils.isEmpty(ff)){
                path = Config.getCourseCachePath() + File.separator +BTFileUtils.getTitleByFilename(url) +".jpg";
            }
        }else{
            fileData = FileDataUtils.createFileData(url);
        }
        // When FileDataUtils returns null for a non-http string, nothing is loaded.
        if(path != null || fileData != null){
            if(fileData != null){
                String[] value = ImageUrlUtil.getFitinImageUrl(fileData, w, h, true);
                if(value != null){
                    url = value[0];
                    path = value[1];
                }
            }
            if(!TextUtils.isEmpty(path)){
                BTImageLoader.loadImage(getContext(), url, path, 2, w, h, ImageView);
            }else{
                BTImageLoader.loadImage(getContext(), "", "", 2, w, h, ImageView);
            }
        }
    }

    /**
     * Returns the first non-null SKU whose id equals skuId, or null when the list is empty or
     * nothing matches.
     */
    private ParentingCourseSku findSkuById(long skuId){
        if(skus == null || skus.isEmpty()){
            return null;
        }
        ParentingCourseSku sku;
        for(int i=0; i<skus.size(); i++){
            sku = skus.get(i);
            if(sku != null && sku.getCourseSkuId() != null && sku.getCourseSkuId() == skuId){
                return sku;
            }
        }
        return null;
    }

    /**
     * First repaints every chip against selectedSkuId, then updates the image, price and tip from
     * the matching SKU.
     */
    private void refreshSelection(){
        //refresh selected skus
        if(flowLayout != null){
            int count = flowLayout.getChildCount();
            View view;
            Object tag;
            SkuTag skuTag;
            TextView textView;
            for (int i=0; i<count; i++){
                view = flowLayout.getChildAt(i);
                if(view != null){
                    tag = view.getTag();
                    if(tag != null && tag instanceof SkuTag){
                        skuTag = (SkuTag) tag;
                        // A matching chip that is out of stock keeps the disabled look; only
                        // selectable matches get the highlight.
                        if(skuTag.skuId == selectedSkuId){
                            if(skuTag.selectable){
                                ((TextView)view).setTextColor(0xfff6b108);
                                view.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_seledted_bg);
                            }else{
                                ((TextView)view).setTextColor(0xffcccccc);
                                view.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_disable_bg);
                            }

                        }else{
                            if(skuTag.selectable){
                                ((TextView)view).setTextColor(0xff666666);
                                view.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_default_bg);
                            }else{
                                ((TextView)view).setTextColor(0xffcccccc);
                                view.setBackgroundResource(R.drawable.bg_mall_mommy_detail_sku_item_disable_bg);
                            }

                        }
                    }
                }
            }
        }
        //change price and texts
        ParentingCourseSku sku = findSkuById(selectedSkuId);
        // An id with no SKU, such as -1, shows the defaults instead.
        if(sku != null){
            loadSkuImage(sku.getImgUrl());
            String priceStr = MallUtils.getAdaptivePrice(getContext(), sku.getSkuPrice() ==null ? 0 : sku.getSkuPrice().longValue());
            if(priceTv != null){
                if(!TextUtils.isEmpty(priceStr)){
                    priceTv.setText(priceStr);
                }else{
                    priceTv.setText("");
                }
            }
            String value = sku.getSkuPropValue();

            if(tipTv != null){
                if(!TextUtils.isEmpty(value)){
                    tipTv.setText(getResources().getString(R.string.str_sku_already_choose,value));
                }else{
                    tipTv.setText(R.string.please_choose_spec);
                }
            }
        }else{
            refreshDefaultInfo();
        }
    }

    /**
     * Drops the listener so later close or confirm taps report nowhere.
     */
    public void detach(){
        this.listener = null;
    }

    /**
     * True when at least one non-null SKU has a quantity above zero; a null or empty list gives
     * false.
     */
    private boolean hasStock() {
        if(skus == null || skus.isEmpty()){
            return false;
        }
        boolean hasStock = false;
        for(ParentingCourseSku sku:skus){
            if(sku != null && sku.getSkuQuantity() != null && sku.getSkuQuantity().intValue() > 0){
                hasStock = true;
                break;
            }
        }
        return hasStock;
    }

    /**
     * onCloseClick fires for the close icon or the view itself; onOkClick fires with the course id
     * and the selected SKU id.
     */
    public interface OnSkuClickListener{
        void onCloseClick();
        void onOkClick(long courseId, long courseSkuId);
    }


    /**
     * Tag on each chip: the SKU id and whether it had stock when the chip was built.
     */
    class SkuTag{
        SkuTag(long id, boolean selectable){
            skuId = id;
            this.selectable = selectable;
        }
        long skuId;
        boolean selectable;
    }
}
