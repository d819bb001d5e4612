/*
 * Wraps one video FileItem as a list item. The constructor copies the given FileItem, stamps the
 * copy with this item's type and the key held after super(type), and appends it to the inherited
 * fileItemList. The other two constructors run that same path and then set the isActivity and
 * first flags.
 */
package com.dw.btime.view;

import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;

public class BTVideoItem extends BaseItem{
	public boolean isActivity;
    public boolean first;//是否是第一个
    
	public BTVideoItem(int type, FileItem videoFileItem){		
		super(type);	
		// Overwriting itemType and key on a copy leaves the caller's FileItem unchanged; a null
		// input adds nothing and leaves fileItemList as it was.
		videoFileItem = copyFileItem(videoFileItem);
		if(videoFileItem != null){
			//fileItemList可能为空，需要先new一个出来。
			if(fileItemList == null)
				fileItemList = new ArrayList<FileItem>();
			videoFileItem.itemType = type;
			videoFileItem.key = key;
			fileItemList.add(videoFileItem);
		}
	}
	public BTVideoItem(int type, FileItem videoFileItem, boolean first){
		this(type, videoFileItem);
		this.first = first;
	}
	public BTVideoItem(int type, FileItem videoFileItem, boolean isActivity, boolean first) {
		this(type , videoFileItem);
		this.isActivity = isActivity;
		this.first = first;
	}
	/**
	 * Fields that are not assigned below keep whatever the FileItem constructor gives them.
	 */
	private FileItem copyFileItem(FileItem item){
		if (item == null) {
			return null;
		}
		FileItem copy = new FileItem(item.itemType, item.index, item.key);
		copy.local = item.local;
		copy.needOri = item.needOri;
		copy.isVideo = item.isVideo;
		copy.fileData = item.fileData;
		copy.cachedFile = item.cachedFile;
		copy.gsonData = item.gsonData;
		copy.url = item.url;
		copy.id = item.id;
		copy.endPos = item.endPos;
		copy.startPos = item.startPos;
		copy.fileSize = item.fileSize;
		copy.displayWidth = item.displayWidth;
		copy.displayHeight = item.displayHeight;
		copy.existedFile = item.existedFile;
		copy.existedFileType = item.existedFileType;
		copy.loadState = item.loadState;
		copy.loadTag = item.loadTag;
		copy.fitType = item.fitType;
		copy.isAvatar = item.isAvatar;
		copy.viewTag = item.viewTag;
		return copy;
	}
}
