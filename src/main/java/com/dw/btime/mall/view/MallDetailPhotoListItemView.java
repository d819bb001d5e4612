/*
 * Shows up to three selling points, each with a thumbnail and two text lines. It also acts as an
 * image-load target that routes each loaded bitmap to the right thumbnail. setInfo fills the rows
 * from the first three list entries. setPhotos must supply the photo list before loads finish,
 * because loadResult matches each result's request tag against that list to find the thumbnail
 * index.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.view.ActiListItem;

import java.util.List;

public class MallDetailPhotoListItemView extends LinearLayout implements ITarget<Bitmap> {


    private View rowOne;
    private View rowTwo;
    private View rowThree;
    private ImageView thumbOne;
    private ImageView thumbTwo;
    private ImageView thumbThree;
    private TextView desc1LineOne;
    private TextView desc1LineTwo;
    private TextView desc2LineOne;
    private TextView desc2LineTwo;
    private TextView desc3LineOne;
    private TextView desc3LineTwo;
    /**
     * Used only to map a load request tag to a thumbnail index; it stays null until setPhotos is
     * called.
     */
    private List<ActiListItem.ItemPhoto> photoList;

    public MallDetailPhotoListItemView(Context context) {
        super(context);
    }

    public MallDetailPhotoListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MallDetailPhotoListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        rowOne = this.findViewById(R.id.rl_1);
        rowTwo = this.findViewById(R.id.rl_2);
        rowThree = this.findViewById(R.id.rl_3);

        thumbOne = (ImageView) this.findViewById(R.id.thumb1);
        thumbTwo = (ImageView) this.findViewById(R.id.thumb2);
        thumbThree = (ImageView) this.findViewById(R.id.thumb3);

        desc1LineOne = (TextView) this.findViewById(R.id.tv1_des1);
        desc1LineTwo = (TextView) this.findViewById(R.id.tv1_des2);

        desc2LineOne = (TextView) this.findViewById(R.id.tv2_des1);
        desc2LineTwo = (TextView) this.findViewById(R.id.tv2_des2);

        desc3LineOne = (TextView) this.findViewById(R.id.tv3_des1);
        desc3LineTwo = (TextView) this.findViewById(R.id.tv3_des2);

        // INVISIBLE keeps each row's space in the layout while hiding it until setInfo has data
        // for it.
        rowOne.setVisibility(View.INVISIBLE);
        rowTwo.setVisibility(View.INVISIBLE);
        rowThree.setVisibility(View.INVISIBLE);

    }

    public void setInfo(List<MallDetailSellPointItem> sellPointList) {
        MallDetailSellPointItem sellPointOne = null;
        MallDetailSellPointItem sellPointTwo = null;
        MallDetailSellPointItem sellPointThree = null;
        // Entries after the third are ignored, and an empty or null list leaves all rows as they
        // were.
        if(sellPointList != null && sellPointList.size() > 0){
            if(sellPointList.size() == 1){
                sellPointOne = sellPointList.get(0);
                rowOne.setVisibility(View.VISIBLE);
            }else if(sellPointList.size() == 2){
                sellPointOne = sellPointList.get(0);
                sellPointTwo = sellPointList.get(1);
                rowOne.setVisibility(View.VISIBLE);
                rowTwo.setVisibility(View.VISIBLE);
            }else{
                sellPointOne = sellPointList.get(0);
                sellPointTwo = sellPointList.get(1);
                sellPointThree = sellPointList.get(2);
                rowOne.setVisibility(View.VISIBLE);
                rowTwo.setVisibility(View.VISIBLE);
                rowThree.setVisibility(View.VISIBLE);
            }
        }
        // Empty description text is written as "" so a row never shows another item's text.
        if(sellPointOne != null) {
            if(!TextUtils.isEmpty(sellPointOne.desc1))
                desc1LineOne.setText(sellPointOne.desc1);
            else
                desc1LineOne.setText("");
            if(!TextUtils.isEmpty(sellPointOne.desc2))
                desc1LineTwo.setText(sellPointOne.desc2);
            else
                desc1LineTwo.setText("");
        }
        if(sellPointTwo != null) {
            if(!TextUtils.isEmpty(sellPointTwo.desc1))
                desc2LineOne.setText(sellPointTwo.desc1);
            else
                desc2LineOne.setText("");
            if(!TextUtils.isEmpty(sellPointTwo.desc2))
                desc2LineTwo.setText(sellPointTwo.desc2);
            else
                desc2LineTwo.setText("");
        }
        if(sellPointThree != null) {
            if(!TextUtils.isEmpty(sellPointThree.desc1))
                desc3LineOne.setText(sellPointThree.desc1);
            else
                desc3LineOne.setText("");
            if(!TextUtils.isEmpty(sellPointThree.desc2))
                desc3LineTwo.setText(sellPointThree.desc2);
            else
                desc3LineTwo.setText("");
        }
    }

    /**
     * Only indexes 0, 1 and 2 match a thumbnail; any other index does nothing. A null bitmap fills
     * the slot with a fixed solid color instead of leaving the old image.
     */
    public void setThumb(Bitmap bmp, int index) {
        if(index == 0) {
            if (bmp != null) {
                thumbOne.setImageBitmap(bmp);
            } else {
                thumbOne.setImageDrawable(new ColorDrawable(-1118482));
            }
        }else if(index == 1) {
            if (bmp != null) {
                thumbTwo.setImageBitmap(bmp);
            } else {
                thumbTwo.setImageDrawable(new ColorDrawable(-1118482));
            }
        }else if(index == 2) {
            if (bmp != null) {
                thumbThree.setImageBitmap(bmp);
            } else {
                thumbThree.setImageDrawable(new ColorDrawable(-1118482));
            }
        }
    }

    /**
     * The placeholder drawable is not used; the slot gets setThumb's solid color fill instead.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Results that arrive before setPhotos, or with a tag not in the list, are dropped. Only the
     * first matching entry is used.
     */
    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        if (photoList != null) {
            for (ActiListItem.ItemPhoto item : photoList) {
                if (item != null && item.requestTag == requestTag) {
                    setThumb(bitmap, item.index);
                    break;
                }
            }
        }
    }

    public void setPhotos(List<ActiListItem.ItemPhoto> photos) {
        this.photoList = photos;
    }
}
