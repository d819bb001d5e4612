/*
 * Binds a full-width festival banner: the first image from the item, caption text with an optional
 * colour, and a play/pause button. The banner height comes from a fixed width-to-height ratio of
 * the screen width. A button tap passes the item to the OnClickCallBack registered with
 * setFestivalCallBack.
 */
package com.dw.btime.hardware.holder;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.hardware.model.HdHomeFestivalItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.OnClickCallBack;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdHomeFestivalHolder extends BaseRecyclerHolder {

    private ImageView imageView;
    private TextView descText;
    private ImageView playImage;
    private OnClickCallBack callBack;
    private int itemWidth;
    private int itemHeight;


    public HdHomeFestivalHolder(View itemView) {
        super(itemView);
        imageView= (ImageView)itemView.findViewById(R.id.iv_image);
        descText =(TextView)itemView.findViewById(R.id.tv_desc);
        playImage = (ImageView)itemView.findViewById(R.id.iv_play);
        itemWidth = ScreenUtils.getScreenWidth(getContext());
        // Height is the screen width divided by 3.504673 and truncated. For example, a 1080px
        // screen gives 1080 / 3.504673 = 308.16, so 308px.
        itemHeight = (int) (itemWidth / 3.504673f);
        // Params are created when the view has none yet. Otherwise both sides are overwritten, so
        // the banner always spans the screen width.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams== null){
            layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
        }else {
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
        }
        itemView.setLayoutParams(layoutParams);
    }

    public static @LayoutRes int getLayoutId() {
        return R.layout.item_hd_home_image;
    }

    public void setInfo(final HdHomeFestivalItem festivalItem){
        if (festivalItem == null){
            return;
        }
        // Only the first file item is shown. A null or empty list gives a flat light-grey fill
        // instead.
        if (festivalItem.fileItemList!= null&&festivalItem.fileItemList.size()>0){
            FileItem fileItem = festivalItem.fileItemList.get(0);
            // The target display size is written onto the item's FileItem before loading, so the
            // loader works at the banner size. This changes the shared model object.
            fileItem.displayWidth = itemWidth;
            fileItem.displayHeight = itemHeight;
            BTImageLoader.loadImage(fileItem,imageView);
        }else {
            imageView.setImageDrawable(new ColorDrawable(0XFFEEEEEE));
        }
        if (!TextUtils.isEmpty(festivalItem.content)){
            descText.setText(festivalItem.content);
        }else {
            descText.setText("");
        }
        // Color.parseColor throws on a malformed string, so the exception is caught and logged. On
        // failure, or when fontColor is empty, the text keeps whatever colour it had, which may
        // come from an earlier bind.
        if (!TextUtils.isEmpty(festivalItem.fontColor)){
            try {
                descText.setTextColor(Color.parseColor(festivalItem.fontColor));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // isPlaying shows the pause icon; otherwise the play icon is shown. The icon changes only
        // when setInfo runs again.
        if (festivalItem.isPlaying){
            playImage.setImageResource(R.drawable.ic_hd_home_festival_pause);
        }else {
            playImage.setImageResource(R.drawable.ic_hd_home_festival_play);
        }
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback field is read when the button is clicked, so setFestivalCallBack
                // can be called after setInfo.
                if (callBack!= null){
                    callBack.onClickCallBack(festivalItem);
                }
            }
        });

    }

    public void setFestivalCallBack(OnClickCallBack clickCallBack){
        this.callBack = clickCallBack;
    }
}
