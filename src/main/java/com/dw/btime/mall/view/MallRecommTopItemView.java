/*
 * Binds one recommended mall item into an inflated card: title, current and struck-through
 * original price, a buy button whose background depends on the sale state, a row of tag chips and
 * a photo sized to the screen. setInfo does all of this. It filters the item's tags by type,
 * builds one chip per tag and starts each chip's icon load. It then computes the photo size into
 * the item's own fields and applies it to the photo's layout params. setThumb is a separate call,
 * so the caller supplies the main photo bitmap after setInfo.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.MallTag;
import com.bravero.webser.mall.api.MallTagList;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.MD5Digest;
import com.dw.btime.view.FlowLayout;
import com.dw.btime.view.FlowLayout.LayoutParams;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import unnamed.TagImageLoadListener;

public class MallRecommTopItemView extends LinearLayout {
    /**
     * Handler passed in by the creator; it is read only through the static getUiHandler.
     */
    private Handler handler;
    private ImageView photoView;
    private TextView priceView;
    private TextView originalPriceView;
    private FlowLayout tagLayout;
    private TextView titleView;
    private Button buyButton;

    public MallRecommTopItemView(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(2130903232, this, true);
        photoView = (ImageView) view.findViewById(R.id.iv_photo);
        tagLayout = (FlowLayout) view.findViewById(R.id.tag_layout);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        buyButton = (Button) view.findViewById(R.id.buy_btn);
        priceView = (TextView) view.findViewById(R.id.tv_price);
        originalPriceView = (TextView) view.findViewById(R.id.tv_original_price);
    }

    public void setInfo(MallRecommItem info, int screenWidth){
        if (info == null) {
            return;
        }

        if(!TextUtils.isEmpty(info.title)) {
            titleView.setText(info.title);
        }else {
            titleView.setText("");
        }
        // Prices are stored in hundredths, so for example 1999 becomes "19.99" before it is passed
        // as the format argument of the string resource.
        priceView.setText(getResources().getString(2131297800, String.format("%.2f", info.price / 100f)));
        originalPriceView.setText(getResources().getString(2131297800, String.format("%.2f", info.price_pro / 100f)));
        // setFlags replaces every paint flag, so anti-aliasing has to be set again next to the
        // strikethrough.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (info.saleState == 0) {
            buyButton.setBackgroundResource(2130837855);
        }else{
            buyButton.setBackgroundResource(2130837847);
        }

        // Padding is applied after the background because setting a background resource can
        // replace the view's padding with the drawable's own.
        int buyPaddingH = getResources().getDimensionPixelSize(2131165548);
        int buyPaddingV = getResources().getDimensionPixelSize(2131165549);
        buyButton.setPadding(buyPaddingH, buyPaddingV, buyPaddingH, buyPaddingV);

        // getMallTagsByType returns null, not an empty list, when no tag has type 2, which is why
        // both checks are needed.
        List<MallTag> topTagList = getMallTagsByType(info.tagList, 2);
        if (topTagList == null || topTagList.isEmpty()) {
            tagLayout.setVisibility(GONE);
        }else {
            tagLayout.setVisibility(VISIBLE);
            loadTags(topTagList);
        }

        int itemPadding = getResources().getDimensionPixelSize(2131165553);
        // 预处理大小
        computePhotoSize(info, screenWidth, itemPadding);
        // computePhotoSize leaves photoWidth and photoHeight untouched when the item has no url,
        // so whatever values are already on info are applied then.
        LinearLayout.LayoutParams thumblp = (LinearLayout.LayoutParams)photoView.getLayoutParams();
        if (thumblp == null) {
            thumblp = new LayoutParams(info.photoWidth, info.photoHeight);
            photoView.setLayoutParams(thumblp);
        }else {
            thumblp.width = info.photoWidth;
            thumblp.height = info.photoHeight;
        }
    }

    /**
     * A null bitmap replaces the image with a solid light grey fill instead of leaving the
     * previous one in place.
     */
    public void setThumb(Bitmap thumb) {
        if (thumb != null) {
            photoView.setImageBitmap(thumb);
        }
        else {
            Drawable drawable = new ColorDrawable(0xfff0f0f0);
            photoView.setImageDrawable(drawable);
        }
    }

    public static Handler getUiHandler(MallRecommTopItemView itemView){
        return itemView.handler;
    }

    /**
     * Rebuilds the chip row from scratch: every old chip is removed, then each non-null tag gets a
     * freshly inflated chip with its name and an icon load keyed by its tag id, which is 0 when
     * the id is missing. One wrap-content params object is created on first use and shared by all
     * chips.
     */
    private void loadTags(List<MallTag> tagList){
        if(tagList == null || tagLayout == null){
            return;
        }
        tagLayout.removeAllViews();
        FlowLayout.LayoutParams lp = null;
        for (int i=0;i<tagList.size();i++){
            MallTag item = tagList.get(i);
            if(item != null){
                int id = item.getTagid() != null ? item.getTagid().intValue() : 0;
                View topView = LayoutInflater.from(getContext()).inflate(2130903298, null);
                TextView tv = (TextView) topView.findViewById(R.id.tag_name);
                ImageView iv = (ImageView) topView.findViewById(R.id.iv_photo);
                tv.setText(item.getName());
                loadImage(item.getUrl(), id, iv);
                if(lp == null){
                    lp = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                tagLayout.addView(topView, lp);
            }
        }
    }

    /**
     * Resolves a tag icon to a local cache path (uri) and a remote url, then asks the shared image
     * loader for a thumbnail at the chip icon size. The input is either a string containing "http"
     * or a FileData JSON string. An empty string does nothing, and unparsable JSON or a missing
     * path returns without a load.
     */
    private void loadImage(String imageUrl, int id, ImageView imageView){
        if (!TextUtils.isEmpty(imageUrl)) {
            long fid = 0;
            String uri = null;
            String url = null;
            int width = getResources().getDimensionPixelSize(2131165554);
            int height = getResources().getDimensionPixelSize(2131165555);
            if (imageUrl.contains("http")) {
                File dir = new File(Config.getMallGoodCachePath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String imageMd5 = null;
                try {
                    // The cache file name is the MD5 of the tag id followed by the url, so id 7
                    // and url u hash the string "7u". If hashing fails, the name falls back to the
                    // id alone, so two urls with the same id would map to one file.
                    imageMd5 = (new MD5Digest()).md5crypt(id + imageUrl);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(imageMd5)) {
                    uri = Config.getMallGoodCachePath() + File.separator + id + ".jpg";
                } else {
                    uri = Config.getMallGoodCachePath() + File.separator + imageMd5 + ".jpg";
                }
                url = imageUrl;
            }else{
                FileData fileData = null;
                Gson gson = GsonUtil.createGson();
                try{
                    fileData = gson.fromJson(imageUrl, FileData.class);
                }catch (Exception e){
                    fileData = null;
                }
                if(fileData == null){
                    return;
                }
                if(fileData.getFid() != null){
                    fid = fileData.getFid();
                }
                // The helper returns the remote url at index 0 and the local path at index 1; a
                // null result leaves both null, and the load is skipped.
                String[] l = ImageUrlUtil.getFillImageUrl(fileData, width, height);
                if(l != null){
                    url = l[0];
                    uri = l[1];
                }
            }
            if (!TextUtils.isEmpty(uri)) {
                TagImageLoadListener callback = new TagImageLoadListener(this, imageView);
                // A non-null return is shown at once; the same listener, built from this view and
                // the chip's ImageView, is passed for both callback parameters.
                Bitmap bitmap = BTEngine.singleton().getImageLoader().getImageThumbnail(uri, url, width, height, 2, fid, callback, callback);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Writes the photo size into info. The width is the screen width minus padding on both sides,
     * and the height follows the image ratio from the JSON in info.url. For example, screen 1080
     * and padding 20 give width 1040, and a 750x300 image gives 300*1040/750 = 416. Without a
     * usable size or parse result, 1040/2.63 truncates to 395.
     */
    private void computePhotoSize(MallRecommItem info, int screenWidth, int padding) {
        if (info == null || TextUtils.isEmpty(info.url)) {
            return;
        }

        int width = screenWidth - padding * 2;
        int height = 0;
        FileData fileData = null;
        Gson gson = GsonUtil.createGson();
        try{
            fileData = gson.fromJson(info.url, FileData.class);
        }catch (Exception e){
            fileData = null;
        }
        if (fileData != null) {
            int imageWidth = 0, imageHeight = 0;
            if(fileData.getWidth() != null){
                imageWidth = fileData.getWidth();
            }
            if(fileData.getHeight() != null){
                imageHeight = fileData.getHeight();
            }
            if (imageWidth > 0 && imageHeight > 0) {
                // Multiplying before dividing keeps integer precision, and both image sizes are
                // known to be positive here, so the division is never by zero.
                height = imageHeight * width / imageWidth;
            }else {
                // 图片的宽高信息没有，则写死一个比例
                height = (int)(width / 2.63f);
            }
        }else {
            height = (int)(width / 2.63f);
        }

        info.photoWidth = width;
        info.photoHeight = height;
    }

    /**
     * Collects the non-null tags whose type equals the given value, in list order. It returns null
     * for a null holder, a null list or no match, so callers must test for null as well as for
     * emptiness.
     */
    public static List<MallTag> getMallTagsByType(MallTagList tag, int type){
        List<MallTag> list = null;
        if(tag != null){
            List<MallTag> mallTagList = tag.getList();
            if(mallTagList != null){
                for (int i = 0, size = mallTagList.size(); i < size; i ++ ){
                    MallTag item = mallTagList.get(i);
                    if(item == null){
                        continue;
                    }
                    if(item.getType() != null && item.getType().intValue() == type){
                        if(list == null){
                            list = new ArrayList<MallTag>();
                        }
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }
}
