/*
 * Row item that groups a titled list of post items built from a FreshPosts response. Its key comes
 * from the fixed id -1002, and each child post item is given that same key through updateKey.
 * update rebuilds the list in response order, reusing and refreshing existing children whose pid
 * matches a post id. getAllFileList gathers the first file item of each child.
 */
package com.dw.btime.community.view;

import android.content.Context;

import com.bravero.webser.community.api.FreshPosts;
import com.dw.btime.dto.community.Post;
import com.dw.btime.view.BaseItem;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityFreshPostItem extends BaseItem{
	public long freshId = -1002;
	public int mid;
	public int mType;
	public String title;
	public List<CommunityPostItem> postItemList;
	
	public CommunityFreshPostItem(int itemType, FreshPosts fpost, Context context) {
		super(itemType);
		// freshId is already -1002 here, because field initialisers run before the constructor
		// body.
		key = createKey(freshId);
		if(fpost != null){
			title = fpost.getTitle();
			List<Post> postList = fpost.getPostList();
			if(postList != null){
				for(Post post:postList){
					if(post == null){
						continue;
					}
					// The list is created lazily, so it stays null when no non-null post arrives
					// and hasPost then returns false.
					if(postItemList == null){
						postItemList = new ArrayList<CommunityPostItem>();
					}
					CommunityPostItem postItem = new CommunityPostItem(itemType, post, context);
					postItem.updateKey(key);
					postItemList.add(postItem);
				}
			}
		}
	}
	
	public boolean hasPost(){
		return postItemList != null && !postItemList.isEmpty();
	}
	
	/**
	 * Removes only the first item with a matching pid and then stops.
	 */
	public void deletePost(long pid){
		if(postItemList != null){
			for(int i=0; i<postItemList.size(); i++){
				CommunityPostItem item = postItemList.get(i);
				if(item != null && item.pid == pid){
					postItemList.remove(i);
					break;
				}
			}
		}
	}
	
	public void update(FreshPosts fpost, Context context){
		if(fpost != null){
			title = fpost.getTitle();
			List<Post> postList = fpost.getPostList();
			// The list is rebuilt from scratch so that its order follows the response; old items
			// that no post matches are dropped when it replaces postItemList.
			List<CommunityPostItem> pList = new ArrayList<CommunityPostItem>();
			if(postList != null){
				long lastViewTime = 0;
				for(Post post:postList){
					if(post == null){
						continue;
					}
					if(post.getId() != null){
						lastViewTime = post.getId();
					}
					CommunityPostItem note = null;
					if(postItemList != null){
						for(int i=0; i<postItemList.size(); i++){
							CommunityPostItem item = postItemList.get(i);
							if(item != null && item.pid == lastViewTime){
								note = item;
								note.update(post, context);
								// A matched old item is taken out of the old list after being
								// updated in place, so it cannot be placed into the new list
								// twice.
								postItemList.remove(i);
							}
						}
					}
					
					if(note == null){
						note = new CommunityPostItem(itemType, post, context);
						note.updateKey(key);
					}
					pList.add(note);
				}
			}
			postItemList = pList;
		}
	}
	
	@Override
	public List<FileItem> getAllFileList(){
    	List<FileItem> fItemList = new ArrayList<FileItem>();
    	if(postItemList != null){
    		for(CommunityPostItem postItem : postItemList){
    			if(postItem != null && postItem.fileItemList != null && !postItem.fileItemList.isEmpty()){
    				FileItem fItem = postItem.fileItemList.get(0);
    				fItemList.add(fItem);
    			}
    		}
    	}
    	return fItemList;
    }
}
