/*
 * Shows one promoted entry as a row with a tag, a title, an optional description and a thumbnail
 * sized to the screen. The thumbnail size is fixed once when inflation finishes: screen width
 * minus padding on both sides, at a 3.04 width-to-height ratio. setInfo fills the texts and writes
 * that size into the display fields of the entry's first file item. setThumb later shows the
 * bitmap, or a light grey fill when there is none.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.List;

public class CommunityAdSingleHorizonalView extends LinearLayout{
	private TextView tagView;
	private TextView titleView;
	private TextView descView;
	private ImageView thumbView;
	
	private int screenWidth;
	private int thumbWidth;
	private int thumbHeight;
	
	public CommunityAdSingleHorizonalView(Context context, AttributeSet attr) {
		super(context, attr);
		// Read here because onFinishInflate needs it to size the thumbnail.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tagView = (TextView)findViewById(R.id.tag_tv);
		descView = (TextView)findViewById(R.id.des);
		titleView = (TextView)findViewById(R.id.title_tv);
		thumbView = (ImageView)findViewById(R.id.thumb);
		int padding = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_padding);
		
		//按3.04的宽高比算出缩略图大小
		thumbWidth = screenWidth - padding * 2;
		// Example: screen width 1080 and padding 24 give thumbWidth 1032 and thumbHeight 1032 /
		// 3.04 = 339.47, truncated to 339.
		thumbHeight = (int) (thumbWidth / 3.04f);
		
		// Both branches end with the same size and horizontal centring; new params are built only
		// when the inflated thumbnail has none.
		LayoutParams aParams = (LayoutParams)thumbView.getLayoutParams();
		if(aParams == null){
			aParams = new LayoutParams(thumbWidth, thumbHeight);
			aParams.gravity = Gravity.CENTER_HORIZONTAL;
		}else{
			aParams.width = thumbWidth;
			aParams.height = thumbHeight;
			aParams.gravity = Gravity.CENTER_HORIZONTAL;
		}
		thumbView.setLayoutParams(aParams);
	}
	
	public void setInfo(CommunityPromItem item){
		if(item != null){
			if(!TextUtils.isEmpty(item.title)){
				titleView.setText(item.title);
			}else{
				titleView.setText("");
			}
			// Only the first tag is shown. A null list, an empty list or an empty first tag all
			// fall back to the str_community_tuiguang string.
			if(item.tagList != null && !item.tagList.isEmpty()){
				String t = item.tagList.get(0);
				if(!TextUtils.isEmpty(t)){
					tagView.setText(t);
				}else{
					tagView.setText(R.string.str_community_tuiguang);
				}
				
			}else{
				tagView.setText(R.string.str_community_tuiguang);
			}
			// GONE, not INVISIBLE, so an empty description takes no space in the row.
			if(!TextUtils.isEmpty(item.description)){
				descView.setText(item.description);
				descView.setVisibility(VISIBLE);
			}else{
				descView.setText("");
				descView.setVisibility(GONE);
			}
			setItemPhoto(item.fileItemList);
		}
	}
	
	private void setItemPhoto(List<FileItem> fileItemList) {
		// Only the first file item gets the computed size. A null first item leaves the thumbnail
		// visible but unsized.
		if(fileItemList == null || fileItemList.isEmpty()){
			thumbView.setVisibility(GONE);
		}else{
			thumbView.setVisibility(VISIBLE);
			FileItem fileItem = fileItemList.get(0);
			if(fileItem != null){
				fileItem.displayHeight = thumbHeight;
				fileItem.displayWidth = thumbWidth;
			}
		}
	}
	
    public void setThumb(Bitmap bitmap) {
        // Returns silently if called before inflation has found the thumbnail view.
        if (thumbView == null)
            return;
        
        if (bitmap == null) {
            thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            thumbView.setImageBitmap(bitmap);
        }
    }
    
}
