/*
 * Renders a titled block of up to five fresh posts and routes taps on the rows and on the more
 * link to a listener. Each row is inflated from a text-only layout or a picture layout. setInfo
 * keeps the item's collected file list, rebuilds the rows, and writes the avatar size into the
 * first file item of each post. As an image-load target, the view receives bitmaps tagged with a
 * request tag and finds the file items that carry that tag. It passes each bitmap to the row at
 * that file item's index; failed loads show a grey placeholder.
 */
package com.dw.btime.community.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.view.Common;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.MonitorTextView;

import java.util.List;

/**
 * Rows are inflated with a null root; addView in fillPostViews supplies their layout params
 * afterwards.
 */
@SuppressLint("InflateParams")
public class CommunityFreshPostView extends LinearLayout implements ITarget<Bitmap>{
	private TextView titleView;
	private TextView moreView;
	private LinearLayout postContainer;
	
	private Context context;
	private OnFreshPostClickListener clickListener;
	/**
	 * Kept from setInfo so that loadResult can map a request tag to a row index.
	 */
	private List<FileItem> fileItems;
    
    /**
     * Read once from dimension resources and copied into file items as their display size.
     */
    private int avatarWidth;
    private int avatarHeight;
    
	public CommunityFreshPostView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		avatarWidth = getResources().getDimensionPixelSize(R.dimen.community_fresh_avatar_width);
		avatarHeight = getResources().getDimensionPixelSize(R.dimen.community_fresh_avatar_height);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		postContainer = (LinearLayout)findViewById(R.id.viewgroup);
		titleView = (TextView)findViewById(R.id.title_tv);
		moreView = (TextView)findViewById(R.id.more_tv);
		
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener != null){
					clickListener.onMoreFreshClick();
				}
			}
		});
	}
	
	public void setOnFreshPostClickListener(OnFreshPostClickListener listener){
		clickListener = listener;
	}
	
	public void setInfo(CommunityFreshPostItem item){
		// A null item leaves the rows and title from the previous call in place.
		if(item != null){
			fileItems = item.getAllFileList();
			if(!TextUtils.isEmpty(item.title)){
				titleView.setText(item.title);
			}else{
				titleView.setText("");
			}
			
			fillPostViews(item.postItemList);
		}
	}
	
	private void fillPostViews(List<CommunityPostItem> itemList) {
		// An empty or null list returns before removeAllViews, so rows from an earlier call stay
		// visible.
		if(postContainer == null || itemList == null || itemList.isEmpty()){
			return;
		}
		postContainer.removeAllViews();
		LayoutParams aParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Example: eight posts give five rows and three posts give three. A null post is skipped,
		// which shifts later rows one position up.
		int maxSize = Math.min(5, itemList.size());
		for (int i = 0; i < maxSize; i++) {
			CommunityPostItem postItem = itemList.get(i);
			View itemView = createPostView(postItem);
			if(itemView != null){
				postContainer.addView(itemView, aParams);
			}
		}
	}
	
	private View createPostView(CommunityPostItem postItem){
		if(postItem == null){
			return null;
		}
		PostViewHolder holder = new PostViewHolder();
		View v = null;
		// For the text layout holder.thumbView stays null, so setThumb ignores those rows.
		if(postItem.fileItemList == null || postItem.fileItemList.isEmpty()){
			v = LayoutInflater.from(context).inflate(R.layout.community_recommend_fresh_text, null);
		}else{
			v = LayoutInflater.from(context).inflate(R.layout.community_recommend_fresh_pic_item, null);
			holder.thumbView = (ImageView) v.findViewById(R.id.thumb);
			holder.videoFlagView = (ImageView) v.findViewById(R.id.video_flag);
			if(postItem.isVideo){
				holder.videoFlagView.setVisibility(VISIBLE);
			}else{
				holder.videoFlagView.setVisibility(GONE);
			}
		}
		holder.nameView = (MonitorTextView) v.findViewById(R.id.name_tv);
		holder.timeView = (TextView) v.findViewById(R.id.time_tv);
		holder.contentView = (MonitorTextView) v.findViewById(R.id.title_tv);
		
		// Non-empty content fragments are joined with no separator; an empty result clears the
		// text.
		StringBuilder contentSB = new StringBuilder();
		if(postItem.contents != null){
			for(String content : postItem.contents){
				if(!TextUtils.isEmpty(content)){
					contentSB.append(content);
				}
			}
		}
		if(!TextUtils.isEmpty(contentSB)){
			holder.contentView.setBTTextSmall(contentSB);
		}else{
			holder.contentView.setText("");
		}
		
		String nickName = null;
		if(postItem.userItem != null){
			nickName = postItem.userItem.displayName;
		}
		// INVISIBLE keeps the name's space, so the row layout does not shift when the name is
		// missing; the time below is handled the same way.
		if(!TextUtils.isEmpty(nickName)){
			holder.nameView.setBTTextSmall(nickName);
			holder.nameView.setVisibility(VISIBLE);
		}else{
			holder.nameView.setText("");
			holder.nameView.setVisibility(INVISIBLE);
		}
		
		CharSequence time = Common.getTimeSpan(context, postItem.createTime);
		if(!TextUtils.isEmpty(time)){
			holder.timeView.setText(time);
			holder.timeView.setVisibility(VISIBLE);
		}else{
			holder.timeView.setText("");
			holder.timeView.setVisibility(INVISIBLE);
		}
		
		setItemPhoto(postItem.fileItemList);
		
		// The holder is stored as the tag so that setThumb can reach a row's thumbnail by its
		// child index.
		v.setTag(holder);
		// The pid is captured now, so a tap reports the post the row was built for.
		v.setOnClickListener(new PostClickListener(postItem.pid));
		return v;
	}
	
	private void setItemPhoto(List<FileItem> fileItemList) {
		// The empty branch does nothing; only the first file item of a post is sized.
		if(fileItemList == null || fileItemList.isEmpty()){
		}else{
			FileItem fileItem = fileItemList.get(0);
			if(fileItem != null){
				fileItem.displayHeight = avatarHeight;
				fileItem.displayWidth = avatarWidth;
			}
		}
	}
	
    public void setThumb(int index, Bitmap bitmap) {
    	// index is a child position in postContainer. Calls made before inflation, or with an
    	// index out of range, are ignored.
    	if(postContainer == null){
    		return;
    	}
    	int count = postContainer.getChildCount();
    	if(index < 0 || index >= count){
    		return;
    	}
    	View v = postContainer.getChildAt(index);
    	if(v == null){
    		return;
    	}
    	PostViewHolder holder = (PostViewHolder) v.getTag();
    	if(holder != null && holder.thumbView != null){
    		if (bitmap == null) {
    			// A null bitmap shows an opaque light grey fill, the same colour the single ad
    			// view uses.
    			holder.thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
            } else {
            	holder.thumbView.setImageBitmap(bitmap);
            }
    	}
    }
    
    /**
     * Being an inner class, it reads clickListener at tap time, so a listener set after the rows
     * are built still receives the taps.
     */
    class PostClickListener implements View.OnClickListener{
    	private long postId;
    	public PostClickListener(long postId){
    		this.postId = postId;
    	}
    	
		@Override
		public void onClick(View v) {
			if(clickListener != null){
				clickListener.onFreshPostClick(postId);
			}
		}
    }
    
	static class PostViewHolder{
		public MonitorTextView nameView;
		public TextView timeView;
		public MonitorTextView contentView;
		public ImageView thumbView;
		public ImageView videoFlagView;
	}
	
	public interface OnFreshPostClickListener{
		void onMoreFreshClick();
		void onFreshPostClick(long pid);
	}

	@Override
	public void loadError(Drawable errorDrawable, int requestTag) {
		// An error takes the same path as a null bitmap, so the row shows the grey fill.
		loadResult(null, requestTag);
	}
	
	@Override
	public void loadResult(Bitmap bitmap, int requestTag) {
		// Every file item with this request tag is updated, and its index is used as the row
		// position passed to setThumb.
		if(fileItems != null){
			for (FileItem fileItem : fileItems) {
				if(fileItem.requestTag == requestTag){
					int index = fileItem.index;
					setThumb(index, bitmap);
				}
			}
		}
	}

	@Override
	public void loadPlaceholder(Drawable placeholderDrawable, int requestTag) {
	}

}
