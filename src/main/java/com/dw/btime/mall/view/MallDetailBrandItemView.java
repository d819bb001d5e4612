/*
 * Displays one brand row: avatar, name, description, country name and icon, and an arrow when the
 * brand has a link. setInfo sets texts and visibilities from a MallDetailBrandItem, while the
 * bitmaps arrive separately through the two image-loader targets exposed by getAvatarTarget and
 * getCountryTarget, which call setAvatar and setCountry. A null bitmap shows a flat placeholder
 * colour instead of keeping an old image.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;

public class MallDetailBrandItemView extends FrameLayout {
    private ImageView avatarImage;
    private ImageView countryImage;
    private ImageView arrowImage;
    private TextView nameText;
    private TextView desText;
    private TextView countryText;
    private View countryView;
    private View countryIcon;
    public MallDetailBrandItemView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.mall_mommy_buy_detail_brand_item,this,true);
        avatarImage = (ImageView)v.findViewById(R.id.iv_avatar);
        countryImage = (ImageView)v.findViewById(R.id.iv_country);
        arrowImage = (ImageView)v.findViewById(R.id.iv_arrow);
        nameText = (TextView)v.findViewById(R.id.tv_name);
        desText = (TextView)v.findViewById(R.id.tv_des);
        countryText = (TextView)v.findViewById(R.id.tv_country);
        countryView = v.findViewById(R.id.view_country);
        countryIcon = v.findViewById(R.id.icon_country);
    }

    /**
     * A null item leaves the previous content. Empty strings are written explicitly so a reused
     * view does not keep text from an earlier brand.
     */
    public void setInfo(MallDetailBrandItem item) {
        if(item != null){
            if(!TextUtils.isEmpty(item.name)){
                nameText.setText(item.name);
            }else{
                nameText.setText("");
            }
            if(!TextUtils.isEmpty(item.des)){
                desText.setText(item.des);
                desText.setVisibility(VISIBLE);
            }else{
                desText.setText("");
                desText.setVisibility(GONE);
            }
            if(!TextUtils.isEmpty(item.countryName)){
                countryText.setText(item.countryName);
                countryText.setVisibility(VISIBLE);
            }else{
                countryText.setText("");
                countryText.setVisibility(GONE);
            }
            // The icon follows whether a country photo descriptor exists, not whether its bitmap
            // has loaded yet.
            if(item.countryPhoto != null){
                countryIcon.setVisibility(VISIBLE);
            }else{
                countryIcon.setVisibility(GONE);
            }
            // The arrow shows only when the brand has a URL, so rows without a link do not suggest
            // they can be opened.
            if(!TextUtils.isEmpty(item.url)){
                arrowImage.setVisibility(VISIBLE);
            }else{
                arrowImage.setVisibility(GONE);
            }
            // With no country name and no country photo the whole country block is hidden and the
            // name grows from 13sp to 16sp to fill the row.
            if(item.countryPhoto == null && TextUtils.isEmpty(item.countryName)){
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                countryView.setVisibility(GONE);
            }else{
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                countryView.setVisibility(VISIBLE);
            }
        }
    }

    public void setAvatar(Bitmap bitmap) {
        if(bitmap != null){
            avatarImage.setImageBitmap(bitmap);
        }else{
            // Solid placeholder colour so a missing bitmap does not leave the previous brand's
            // avatar showing.
            avatarImage.setImageDrawable(new ColorDrawable(0xfff8f8f8));
        }
    }

    public void setCountry(Bitmap bitmap) {
        if(bitmap != null){
            countryImage.setImageBitmap(bitmap);
        }else{
            countryImage.setImageDrawable(new ColorDrawable(0xfff8f8f8));
        }
    }

    /**
     * Held as a field so getCountryTarget returns the same instance each time; the loader's source
     * argument is ignored.
     */
    private SimpleITarget<Bitmap> countryTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int from) {
            showCountry(result, from);
        }

        public void showCountry(Bitmap bitmap, int from) {
            setCountry(bitmap);
        }
    };

    public ITarget<Bitmap> getCountryTarget() {
        return countryTarget;
    }

    /**
     * Same pattern for the avatar: each result, including null, goes through setAvatar.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int from) {
            showAvatar(result, from);
        }

        public void showAvatar(Bitmap bitmap, int from) {
            setAvatar(bitmap);
        }
    };

    public ITarget<Bitmap> getAvatarTarget() {
        return avatarTarget;
    }
}
