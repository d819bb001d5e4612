/*
 * Turns one Activity into a timeline list entry and can later refresh that same entry in place.
 * The constructor copies ids and text from the Activity, then reads each ActivityItem by its
 * integer type into audio, growth, pregnancy-weight, welcome, birth, photo, location, video and
 * first-time fields. Growth and pregnancy entries also get a difference against the record before
 * them in the manager's list. After that, comments and quick likes from the server are merged with
 * locally held ones and filtered into view items. update() repeats this on an existing entry and
 * keeps FileItems that Utils.fileItemUpdate reports as unchanged; static helpers format owner text
 * and resolve comment owner names through a shared cache.
 */
package com.dw.btime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.LocationData;
import com.dw.btime.dto.activity.QuickLike;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.PregnantMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActiListItem extends BaseItem {
	/**
	 * Equals 4096 and is the starting actiType; item types 3, 8, 4, 5 and 1 overwrite it, while
	 * photo, audio, location and first-time items leave it as it is.
	 */
	public static final int TYPE_ACTI_COMMON = 1024 * 4;
	
	/**
	 * 未记录身高
	 */
	public static final int TYPE_HW_NO_PRE_HEIGHT = 2;
	/**
	 * 未记录体重
	 */
	public static final int TYPE_HW_NO_PRE_WEIGHT = 3;
	/**
	 * 未记录头围
	 */
	public static final int TYPE_HW_NO_PRE_HEAD = 4;
	/**
	 * 【本次】未记录身高
	 */
	public static final int TYPE_HW_NO_CUR_HEIGHT = 5;
	
	/**
	 * 【本次】未记录体重
	 */
	public static final int TYPE_HW_NO_CUR_WEIGHT = 6;
	
	/**
	 * 没有上一次的记录
	 */
	public static final int TYPE_HW_NO_PRE_GROWTHDATA = 1;
	
	/**
	 * 【本次】未记录头围
	 */
	public static final int TYPE_HW_NO_CUR_HEAD = 7;
	
	/**
	 * Diff types hold this both before any growth item is read and after a real difference is
	 * computed, that is, when both the current and the previous values are above zero.
	 */
	public static final int TYPE_HW_INVALID = 0;
	/**
	 * Quick likes carrying this type are skipped when likeList is built, the same way likes with
	 * an empty owner name are.
	 */
	public static final int QUICKLIKE_ITEM_DELETE = 9999;

	/**
	 * Used to build the item key and to find this activity's record in the growth and
	 * pregnancy-weight lists by actid; 0 when the Activity has no actid.
	 */
	public long actId;
	/**
	 * Starts at -1000 and is replaced by Utils.getActViewRangeId from the activity's visibility
	 * and the baby's bid in both the constructor and update().
	 */
	public long rangeId = -1000;
	public int actiType;
	/**
	 * Copied from Activity.getLocal(), or 0 when that value is null.
	 */
	public int actState;
	public long bid;
	public int days;
	public long ownerId;
	public String ownerName;
	/**
	 * 活动时间
	 */
	public Date time;
	/**
	 * 创建时间
	 */
	public Date createTime;
	/**
	 * A CharSequence so that it can carry the smiley spans from SmileyParser; welcome (type 4) and
	 * birth (type 5) items replace it with resource strings.
	 */
	public CharSequence des;
	/**
	 * Despite its name, this is filled from getCommentNum() and then raised by the number of
	 * locally held comments.
	 */
	public int praiseNum;
	public int itemNum;
	public FirstTimeData firstTimeData;
	/**
	 * Each of these three takes one of the TYPE_HW_* values, telling whether the matching
	 * difference below is real or zero for lack of a current or previous value.
	 */
	public int heightDiffType = TYPE_HW_INVALID;
	public int weightDiffType = TYPE_HW_INVALID;
	public int hwidthDiffType = TYPE_HW_INVALID;

	/**
	 * Current minus previous value, for example a current height of 80 against a previous 75 gives
	 * 5; stays 0 whenever the matching diff type is not TYPE_HW_INVALID.
	 */
	public float heightDiffer;
	public float weightDiffer;
	public float hwDiffer;
	public LocationData locationData;
	/**
	 * Counts every type-2 item, including ones without data, but is reset to 0 when no audioData
	 * could be built.
	 */
	public int audioNum;
	public List<ActCommentItem> commentList;
	public List<QuickLikeItem> likeList;
	public String logTrackInfo;
	public String festival;
	public String yunDate;
	public int audioProgress;
	
	/**
	 * 音频是否为本地数据
	 */
	public boolean localAudio;
	
	/**
	 * Static, so every instance shares it for the life of the class; keys are "bid_owner" and a
	 * name is stored only when it resolved to non-null.
	 */
	private static HashMap<String, String> ownerNameCache = new HashMap<String, String>();
	public GrowthData growthData;
	public PregnantWeight pregnantWeight;
	/**
	 * Holds a LocalFileData when localAudio is true and a FileData otherwise, so readers must
	 * check which one it is.
	 */
	public Object audioData;
	/**
	 * Item id of the last audio item that had data, or 0 when that item had no id.
	 */
	public long audioDataItemId;
	public boolean isDesExpand = false;
	public boolean isPgntWelcome = false;
	public boolean isUnSupportActivity = false;
	public boolean fdNewBaby = false;

	public int clipedShowType;

	/**
	 * View model for one comment; long text is cut down and smiley-parsed when built, and
	 * replytoName is already formatted for display.
	 */
	public static class ActCommentItem extends BaseItem {
        public long cid;
        public long actid;
        public long owner;
        public Date createTime;
        public String ownerName;
        public CharSequence text;
        public int commentType;
        public String replyto;
        public String replytoName;
        public boolean isToolong;
        public String oriText;
        public boolean isAfterMore;
        public boolean first=false;

        /**
         * Null ids, actid, owner or type leave their fields at 0. Comments of type 1 keep their
         * raw text with no truncation or smiley parsing. For all other types getText() is assumed
         * to be non-null, since length() is called on it.
         */
        public ActCommentItem(Comment comment, int type, boolean isAfterMore, Context context) {
            super(type);
            this.isAfterMore = isAfterMore;
            if (comment != null) {
                if (comment.getId() != null)
                    cid = comment.getId();
                if (comment.getActid() != null)
                    this.actid = comment.getActid();
                if (comment.getOwner() != null)
                    owner = comment.getOwner();
                this.createTime = comment.getCreateTime();
                this.ownerName = comment.getOwnerName();
                // The key comes from cid, so a comment without an id gets the key for 0.
                key = createKey(cid);
                if (comment.getType() != null)
                    this.commentType = comment.getType();
                if (commentType == 1){
                    this.isToolong = false;
                    this.text = comment.getText();
                } else {
                    oriText = comment.getText();
                    // Text longer than 140 characters is cut: a 200-character comment keeps its
                    // first 137 characters plus "...", giving 140, while exactly 140 characters
                    // stays whole.
                    this.isToolong = (oriText.length() > 140);
                    String str;
                    if (isToolong) {
                        str = oriText.substring(0, 137) + "...";
                    } else {
                        str = oriText;

                    }
                    text = SmileyParser.getInstance().addSmileySpans(context, str, false);
                }
                this.replyto = comment.getReplyto();
                this.replytoName = comment.getReplytoName();
                // An empty reply name becomes "", so views can test it without a null check;
                // otherwise Utils.getReplyNameString builds the display string from the name and
                // replyto.
                if (TextUtils.isEmpty(this.replytoName)) {
                    this.replytoName = "";
                } else {
                    this.replytoName = Utils.getReplyNameString(context, this.replytoName, this.replyto);
                }
            }
        }

        /**
         * Refreshes ids, owner, type and reply names only: text, oriText, isToolong, createTime
         * and key keep the values set by the constructor, so a changed comment text is not picked
         * up here.
         */
        public void update(Comment comment, Context context) {
            if (comment != null) {
                if (comment.getId() != null)
                    cid = comment.getId();
                if (comment.getActid() != null)
                    this.actid = comment.getActid();
                if (comment.getOwner() != null)
                    owner = comment.getOwner();
                this.ownerName = comment.getOwnerName();
                if (comment.getType() != null)
                    this.commentType = comment.getType();

                this.replyto = comment.getReplyto();
                this.replytoName = comment.getReplytoName();
                if (TextUtils.isEmpty(this.replytoName)) {
                    this.replytoName = "";
                } else {
                    this.replytoName = Utils.getReplyNameString(context, this.replytoName, this.replyto);
                }
            }
        }
        
    }
	
	/**
	 * Plain holder that pairs an Activity with one of its quick likes and a year and month, with
	 * getters and setters for each field.
	 */
	public static class QuickLikeEx {
		private Activity activity = null;
		private QuickLike quickLike = null;
		private int year, month;
		
		public int getMonth() {
			return month;
		}

		public void setMonth(int month) {
			this.month = month;
		}

		public int getYear() {
			return year;
		}

		public void setYear(int year) {
			this.year = year;
		}

		public Activity getActivity() {
			return activity;
		}

		public void setActivity(Activity activity) {
			this.activity = activity;
		}

		public QuickLike getQuickLike() {
			return quickLike;
		}

		public void setQuickLike(QuickLike quickLike) {
			this.quickLike = quickLike;
		}
		
		public QuickLikeEx(Activity activity, QuickLike quickLike, int year, int month) {
			this.activity = activity;
			this.quickLike = quickLike;
			this.year = year;
			this.month = month;
		}
		
	}
	
	/**
	 * Same kind of holder as QuickLikeEx, pairing an Activity with one Comment and a year and
	 * month.
	 */
	public static class CommentEx {
		private Activity activity = null;
		private Comment comment = null;
		private int year, month;
		
		public int getMonth() {
			return month;
		}

		public void setMonth(int month) {
			this.month = month;
		}

		public int getYear() {
			return year;
		}

		public void setYear(int year) {
			this.year = year;
		}

		public Activity getActivity() {
			return activity;
		}

		public void setActivity(Activity activity) {
			this.activity = activity;
		}

		public Comment getComment() {
			return comment;
		}

		public void setComment(Comment comment) {
			this.comment = comment;
		}
		
		public CommentEx(Activity activity, Comment comment, int year, int month) {
			this.activity = activity;
			this.comment = comment;
			this.year = year;
			this.month = month;
		}
	}
	
	/**
	 * View model for one quick like, always created with item type 0; absent ids and type leave
	 * their fields at 0.
	 */
	public static class QuickLikeItem extends BaseItem {
        public long kid;
        public long actid;
        public long owner;
        public String ownerName;
        public int likeType;

        public QuickLikeItem(QuickLike quickLike) {
            super(0);
            if (quickLike != null) {
                if (quickLike.getId() != null)
                    kid = quickLike.getId();
                // The key is built from kid after it is read, so a like without an id gets the key
                // for 0.
                key = createKey(kid);
                if (quickLike.getActid() != null)
                    this.actid = quickLike.getActid();
                if (quickLike.getOwner() != null)
                    owner = quickLike.getOwner();
                this.ownerName = quickLike.getOwnerName();

                if (quickLike.getType() != null)
                    this.likeType = quickLike.getType();
            }
        }
    }
	
	/**
	 * Per-photo display and loading state; fitType starts at 1, while the FileItems in this file
	 * are set to 2 when their media is a long image.
	 */
	public static class ItemPhoto extends Common.Item {
        public String gsonData;
        public int index;
        public String url;
        public int fitType = 1;
        public boolean isSquare = false;
        public boolean isVideo;
        public int displayWidth;
        public int displayHeight;
        public boolean local;//是否是本地数据
        public Object fileData = null;
        public String cachedFile;
        public String existedFile;
        public int fileSize;
        public String existedFileType;
        public int startPos;
        public int endPos;
        public int loadState = 0;
        public Object loadTag = null;
        public int requestTag;
        public ItemPhoto addOnItem;
        public ItemPhoto(int _type) {
            super(_type);
        }

    }
	
	/**
	 * Sets only the item type; every other field keeps its default, and commentList and likeList
	 * stay null.
	 */
	public ActiListItem(int _type) {
		super(_type);
	}
	
	/**
	 * Returns null when both lists are null and the other list as is when only one is null.
	 * Otherwise it appends into `list` itself and returns it. For example, ids [1, 2] merged with
	 * [2, 3, null] give [1, 2, 3].
	 */
	private List<Comment> mergeComments(List<Comment> list, List<Comment> addList) {
		if (list == null && addList == null)
			return null;
		if (list == null)
			return addList;
		if (addList == null)
			return list;
		Comment comment;
		for (int i = 0; i < addList.size(); i++) {
			comment = addList.get(i);
			if (comment != null) {
				// hasComment matches by id only, so a comment without an id is always appended,
				// even if an equal one is already there.
				if (!hasComment(list, comment))
					list.add(comment);
			}
		}
		return list;
	}
	
	/**
	 * Same merge as mergeComments; callers pass the list from activity.getLikeList(), so local
	 * likes are appended to that list object.
	 */
	private List<QuickLike> mergeQuickLikes(List<QuickLike> list, List<QuickLike> addList) {
		if (list == null && addList == null)
			return null;
		if (list == null)
			return addList;
		if (addList == null)
			return list;
		QuickLike quickLike;
		for (int i = 0; i < addList.size(); i++) {
			quickLike = addList.get(i);
			if (quickLike != null) {
				if (!hasQuickLike(list, quickLike))
					list.add(quickLike);
			}
		}
		return list;
	}
	
	/**
	 * A null comment, a null id or a null list all return false, which makes the caller add the
	 * comment.
	 */
	private boolean hasComment(List<Comment> list, Comment comment) {
		if (comment == null)
			return false;
		Long cid = comment.getId();
		if (cid == null)
			return false;
		long id = cid;
		if (list == null)
			return false;
		Comment tmpComment;
		for (int i = 0; i < list.size(); i++) {
			tmpComment = list.get(i);
			if (tmpComment != null) {
				Long cid2 = tmpComment.getId();
				// id is a primitive long, so cid2 is unboxed and compared by value; comparing two
				// Long objects with == would compare references instead.
				if (cid2 != null && cid2 == id)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Same id lookup as hasComment, for quick likes; returns false on a null like, id or list.
	 */
	private boolean hasQuickLike(List<QuickLike> list, QuickLike quickLike) {
		if (quickLike == null)
			return false;
		Long kid = quickLike.getId();
		if (kid == null)
			return false;
		long id = kid;
		if (list == null)
			return false;
		QuickLike tmpQuickLike;
		for (int i = 0; i < list.size(); i++) {
			tmpQuickLike = list.get(i);
			if (tmpQuickLike != null) {
				Long kid2 = tmpQuickLike.getId();
				// Unboxed against the primitive id, so the comparison is by value.
				if (kid2 != null && kid2 == id)
					return true;
			}
		}
		return false;
	}

    /**
     * After the base key changes, every non-null FileItem gets the same keyStart so that photo and
     * video cells stay tied to this entry's key.
     */
    @Override
    public void updateKey(String keyStart) {
        super.updateKey(keyStart);
        if(fileItemList != null) {
            for (FileItem fileItem : fileItemList) {
                if (fileItem == null) continue;
                fileItem.key = keyStart;
            }
        }
    }
	
	/**
	 * activity must be non-null because it is read at once, and baby may be null. babyBid stays 0
	 * when baby is null, which turns off the age-based welcome text and the birth text. The item
	 * list is read in order, and each entry is handled by its type.
	 */
	public ActiListItem(Context context, BabyData baby, Activity activity, int _type) {
		super(_type);
		logTrackInfo = activity.getLogTrackInfo();
		isUnSupportActivity = isUnSupportActivity(activity);
		if (activity.getLocal() != null) {
			actState = activity.getLocal();
		} else {
			actState = 0;
		}
		if (activity.getBID() != null) {
			this.bid = activity.getBID();
		} else {
			this.bid = 0;
		}
		if (activity.getActid() != null) {
			this.actId = activity.getActid();
		} else {
			this.actId = 0;
		}
		// The key is set before the item loop because each FileItem is built with it.
		this.key = createKey(this.actId);
		this.actiType = TYPE_ACTI_COMMON;
		this.days = 0;
		if (activity.getOwner() != null) {
			this.ownerId = activity.getOwner();
		} else {
			this.ownerId = 0;
		}
		this.time = activity.getActiTime();
		this.createTime = activity.getCreateTime();

		// The description is trimmed before smiley spans are added; an empty or null description
		// becomes "".
		if (!TextUtils.isEmpty(activity.getDes()))
			this.des = SmileyParser.getInstance().addSmileySpans(context, activity.getDes().trim(), false);
		else
			this.des = "";
		this.ownerName = activity.getOwnerName();
		if (activity.getCommentNum() != null) {
			praiseNum = activity.getCommentNum();
		} else {
			praiseNum = 0;
		}
		if (activity.getItemNum() != null) {
			this.itemNum = activity.getItemNum();
		} else {
			this.itemNum = 0;
		}
		// babyBid comes from the baby argument rather than the activity, and stays 0 without a
		// baby; it feeds rangeId and the welcome-text check.
		long babyBid = 0;
		if (baby != null)
			babyBid = baby.getBID();
		rangeId = Utils.getActViewRangeId(activity.getVisible(), babyBid);
		audioNum = 0;
		audioData = null;
		List<ActivityItem> itemList;
		ActivityItem activityItem;
        
        // Created only when null, so photo and video items are appended to whatever list is
        // already there.
        if (this.fileItemList == null)
        	this.fileItemList = new ArrayList<FileItem>();
		itemList = activity.getItemList();
		Gson gson = GsonUtil.createGson();
		if (itemList != null) {
            long defaultValue = -100;
			for (int i = 0; i < itemList.size(); i ++) {
				activityItem = itemList.get(i);
				if (activityItem != null) {
					int type = 0;
					String data;
					if (activityItem.getType() != null)
						type = activityItem.getType();
					// With several audio items, each one with data overwrites audioData,
					// localAudio and audioDataItemId, so the last such item wins.
					if (type == 2) {
						//activityItem为音频
                        audioNum ++;
						data = activityItem.getData();
						if (data != null) {
							localAudio = ActivityMgr.isLocal(activityItem);
							if(localAudio)
								audioData = FileDataUtils.createLocalFileData(data);
							else
								audioData = FileDataUtils.createFileData(data);
							if (activityItem.getItemid() != null)
								audioDataItemId = activityItem.getItemid();
							else
								audioDataItemId = 0;
						}
					}else if (type == 3) {
						//activityItem为成长数据
						data = activityItem.getData();
						if (data != null) {
							try {
								// A parse failure is printed and leaves growthData at its earlier
								// value; a parsed record without an actid receives this activity's
								// actid.
								growthData = (GrowthData) gson.fromJson(data, GrowthData.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (growthData != null) {
								if (growthData.getActid() == null)
									growthData.setActid(activity.getActid());
							}
						}
						// The difference is computed against the manager's list for this bid, not
						// against the growthData just parsed from the item.
						GrowthMgr growMgr = BTEngine.singleton().getGrowthMgr();
						List<GrowthData> growthList = growMgr.getGrowthList(bid, true);
						GrowthData growthDataPre = null;
						GrowthData currentGrowthData = null;
						if (growthList != null && growthList.size() > 0) {
							// Scans from the end for the record whose actid equals actId and takes
							// the entry before it as previous. For example, with actids [5, 9, 12]
							// and actId 9, the record for 9 is current and the one for 5 is
							// previous. A match at index 0 has no previous entry.
							for (int j = growthList.size() - 1; j >= 0; j--) {
								if (growthList.get(j) != null && growthList.get(j).getActid() != null && growthList.get(j).getActid() == actId) {
									currentGrowthData = growthList.get(j);

									if (j > 0) {
										growthDataPre = growthList.get(j-1);
										break;
									}
								}

							}
							// No previous record means no match, or a match at index 0; every
							// difference is then 0 with TYPE_HW_NO_PRE_GROWTHDATA.
							if (growthDataPre != null) {
								if (currentGrowthData != null
										&& currentGrowthData.getHeight() != null && currentGrowthData.getHeight() > 0) {
									// When the current height is positive but the previous height
									// is missing or not positive, the difference is 0 with
									// TYPE_HW_NO_PRE_HEIGHT. A missing current height gives
									// TYPE_HW_NO_CUR_HEIGHT. Weight and head follow the same
									// pattern below.
									if(growthDataPre.getHeight() == null || growthDataPre.getHeight() <= 0) {
										heightDiffer = 0;
										heightDiffType = TYPE_HW_NO_PRE_HEIGHT;
									}else {
										// Both operands are converted to float, so the difference
										// is fractional, for example 80 minus 75.5 gives 4.5.
										heightDiffer = (float) ((float)currentGrowthData.getHeight() - growthDataPre.getHeight());
										heightDiffType = TYPE_HW_INVALID;
									}
								}else {
									heightDiffer = 0;
									heightDiffType = TYPE_HW_NO_CUR_HEIGHT;
								}
								if (currentGrowthData != null
										&& currentGrowthData.getWeight() != null && currentGrowthData.getWeight() > 0) {
									if(growthDataPre.getWeight() == null || growthDataPre.getWeight() <= 0) {
										weightDiffer = 0;
										weightDiffType = TYPE_HW_NO_PRE_WEIGHT;
									}else {
										weightDiffer = (float) ((float)currentGrowthData.getWeight() - growthDataPre.getWeight());
										weightDiffType = TYPE_HW_INVALID;
									}
								}else {
									weightDiffer = 0;
									weightDiffType = TYPE_HW_NO_CUR_WEIGHT;
								}
								if (currentGrowthData != null
										&& currentGrowthData.getHead() != null && currentGrowthData.getHead() > 0) {
									if(growthDataPre.getHead() == null || growthDataPre.getHead() <= 0) {
										hwDiffer = 0;
										hwidthDiffType = TYPE_HW_NO_PRE_HEAD;
									}else {
										hwDiffer = (float) ((float)currentGrowthData.getHead() - growthDataPre.getHead());
										hwidthDiffType = TYPE_HW_INVALID;
									}
								}else {
									hwDiffer = 0;
									hwidthDiffType = TYPE_HW_NO_CUR_HEAD;
								}
							} else {
								heightDiffer = 0;
								weightDiffer = 0;
								hwDiffer = 0;
								heightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
								weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
								hwidthDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
							}
						} else {
							// The growth list for this bid is empty or null, so no difference can
							// be computed.
							heightDiffer = 0;
							weightDiffer = 0;
							hwDiffer = 0;
							heightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
							weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
							hwidthDiffType = TYPE_HW_NO_PRE_GROWTHDATA;

							// A refresh request goes out on "refresh_growth_list" with what 100
							// and the bid as obj. It is sent only when needSendMsg(bid) allows it,
							// and the bid is marked with updateSendMsgMap(bid, false) before
							// sending.
							if (growMgr.needSendMsg(bid)) {
								growMgr.updateSendMsgMap(bid, false);
								Message msg = Message.obtain();
								msg.obj = bid;
								msg.what = 100;
								BTEngine.singleton().getMessageLooper().sendMessage("refresh_growth_list", msg);
							}
						}
						// Growth items set actiType to 3 whether or not the JSON parsed.
						actiType = 3;
					}else if (type == 8) {
						//activityItem为孕期体重数据
						data = activityItem.getData();
						if (data != null) {
							try {
								pregnantWeight = gson.fromJson(data, PregnantWeight.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (pregnantWeight != null) {
								if (pregnantWeight.getActid() == null)
									pregnantWeight.setActid(activity.getActid());
							}
						}
						// Works like the growth case but compares weight only; its parse errors
						// are likewise printed and ignored.
						PregnantMgr pgntMgr = BTEngine.singleton().getPregnantMgr();
						List<PregnantWeight> weightList = pgntMgr.getPgntWeightList(bid, true);
						PregnantWeight weightPre = null;
						PregnantWeight currentWeight = null;
						if (weightList != null && weightList.size() > 0) {
							// Stops at the last record whose actid equals actId. A previous record
							// is taken only when that match is not first and its type is non-null
							// and not 1, so a type-1 or untyped record gets
							// TYPE_HW_NO_PRE_GROWTHDATA.
							for (int j = weightList.size() - 1; j >= 0; j--) {
								if (weightList.get(j) != null && weightList.get(j).getActid() != null && weightList.get(j).getActid() == actId) {
									currentWeight = weightList.get(j);
									if (j > 0 && currentWeight != null && currentWeight.getType() != null && currentWeight.getType() != 1) {
                                        weightPre = weightList.get(j-1);
                                    }
									break;
								}

							}
							if (weightPre != null) {
								if (currentWeight != null
										&& currentWeight.getWeight() != null && currentWeight.getWeight() > 0) {
									if(weightPre.getWeight() == null || weightPre.getWeight() <= 0) {
										weightDiffer = 0;
										weightDiffType = TYPE_HW_NO_PRE_WEIGHT;
									}else {
										weightDiffer = (float) ((float)currentWeight.getWeight() - weightPre.getWeight());
										weightDiffType = TYPE_HW_INVALID;
									}
								}else {
									weightDiffer = 0;
									weightDiffType = TYPE_HW_NO_CUR_WEIGHT;
								}
							} else {
								weightDiffer = 0;
								weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
							}
						} else {
							// When the pregnancy-weight list is empty, a refresh is requested on
							// "refresh_preg_weight" with what 101, using the same needSendMsg and
							// updateSendMsgMap gate as growth data.
							weightDiffer = 0;
							weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;

							if (pgntMgr.needSendMsg(bid)) {
								pgntMgr.updateSendMsgMap(bid, false);
								Message msg = Message.obtain();
								msg.obj = bid;
								msg.what = 101;
								BTEngine.singleton().getMessageLooper().sendMessage("refresh_preg_weight", msg);
							}
						}
						actiType = 8;
					}else if (type == 4) {
						//activityItem为“新生”
						if (Utils.isPregnancy(baby)) {
							// For a pregnancy baby the welcome text is fixed; otherwise the text
							// depends on the baby's right and age.
							des = context.getString(R.string.str_timeline_welcome_info1);
						} else {
							// Needs a positive babyBid, which implies baby is non-null; with no
							// baby, des keeps the activity description.
							if(babyBid > 0) {
								int babyRole = Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(babyBid));
								if (babyRole == 2) {
									des = context.getString(R.string.str_timeline_welcome_info);
								} else {
									// calendarInterval gives [years, months, days] from the
									// birthday to the activity time. 0 years 0 months picks info5,
									// 0 years with 1 to 8 months picks info3, and a year or more,
									// or more than 8 months, picks info7. For example, 0 years 5
									// months gives info3. Any other combination, or a null time,
									// leaves des unchanged.
									ArrayList<Integer> babyAge = null;
									if(time != null) {
										babyAge = BTDateUtils.calendarInterval(time, baby.getBirthday());
									}
									if(babyAge != null) {
										int yearsAge = babyAge.get(0);
										int monthsAge = babyAge.get(1);
										int daysAge = babyAge.get(2);
										if(yearsAge == 0 && monthsAge == 0) {
											des = context.getString(R.string.str_timeline_welcome_info5);
										} else if (yearsAge == 0 && monthsAge > 0 && monthsAge <= 8) {
											des = context.getString(R.string.str_timeline_welcome_info3);
										} else if (yearsAge > 0 || monthsAge > 8) {
											des = context.getString(R.string.str_timeline_welcome_info7);
										}
									}
								}
							}
						}
						actiType = 4;
					}else if (type == 5) {
						//activityItem为出生日期
						if (baby != null) {
							// The birthday is formatted with the app's date pattern from
							// CommonUI.getDataFormat; without a baby, des stays as it was but
							// actiType still becomes 5.
							SimpleDateFormat sdf = new SimpleDateFormat(CommonUI.getDataFormat(context));
							des = context.getString(R.string.str_timeline_birth_info, sdf.format(baby.getBirthday()));
						}
						actiType = 5;
					}else if (type == 0) {
						//activityItem为图片
						if (!TextUtils.isEmpty(activityItem.getData())) {
                            // The FileItem records the position i in itemList, not its position in
                            // fileItemList.
                            FileItem item = new FileItem(itemType,i, key);
                            item.local = ActivityMgr.isLocal(activityItem);
                            item.isVideo = false;
							// Data that contains "http" is kept as a URL; anything else is stored
							// as JSON in gsonData for later parsing.
							if (activityItem.getData().contains("http")) {
                                item.url = activityItem.getData();
							} else {
                                item.gsonData = activityItem.getData();
							}
							if(activityItem.getItemid() != null) {
                                item.id = activityItem.getItemid();
                            } else {
                                item.id = defaultValue;
                                defaultValue --;
                            }
                            // For URL items gsonData is null when isLongImage is called; a long
                            // image gets fitType 2.
                            if(FileDataUtils.isLongImage(item.gsonData, item.local))
                                item.fitType = 2;
							fileItemList.add(item);
						}
					}else if (type == 6) {
						//activityItem为位置信息
						data = activityItem.getData();
						if (data != null) {
							try {
								locationData = gson.fromJson(data, LocationData.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else if (type == 1) {
                        //activityItem为视频
			            if (!TextUtils.isEmpty(activityItem.getData())) {
                            // Videos are built like photos, plus duration and, for local files, a
                            // start position; they also set actiType to 1.
                            FileItem item = new FileItem(itemType,i, key);
                            item.local = ActivityMgr.isLocal(activityItem);
                            item.isVideo = true;
                            if(!TextUtils.isEmpty(activityItem.getData()) &&  activityItem.getData().contains("http")) {
                                item.url = activityItem.getData();
                            } else {
                                item.gsonData = activityItem.getData();
                            }
                            if(activityItem.getItemid() != null) {
                                item.id = activityItem.getItemid();
                            } else {
                                item.id = defaultValue;
                                defaultValue --;
                            }
							actiType = 1;
							boolean isLongImage = false;
                            // Local videos read duration and start position from LocalFileData,
                            // with 0 for missing values. Remote videos take only a duration from
                            // FileData, so startPos stays at its default for them.
                            if (item.local) {//本地视频
                            	LocalFileData videoData = FileDataUtils.createLocalFileData(item.gsonData);
                            	isLongImage = FileDataUtils.isLongImage(videoData);
                            	if(isLongImage)
                                    item.fitType = 2;
                                if(videoData != null) {
                                	item.duration = videoData.getDuration() != null ? videoData.getDuration().intValue() : 0;
                                	item.startPos = videoData.getVideoStartPos() != null ? videoData.getVideoStartPos().intValue() : 0;
                                }
                            } else {
                                FileData fileData = FileDataUtils.createFileData(item.gsonData);
							    isLongImage = FileDataUtils.isLongImage(fileData);
                                if(isLongImage)
                                    item.fitType = 2;
                                if (fileData != null && fileData.getDuration() != null) {
                                    item.duration = fileData.getDuration();
                                }
                            }
							fileItemList.add(item);
						}
					}else if (type == 7) {
                        //activityItem为第N次
                        data = activityItem.getData();
                        if(data != null) {
                            try {
                                // First-time data is parsed from JSON; a failure is printed and
                                // firstTimeData keeps its earlier value.
                                firstTimeData = gson.fromJson(data, FirstTimeData.class);
                            }catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
				}
			}
		}
		// Without parsed audio data the count is cleared, so audio items whose data was null do
		// not show as audio.
		if (audioData == null) {
			audioNum = 0;
		}
		this.commentList = new ArrayList<ActiListItem.ActCommentItem>();
		// praiseNum adds every local comment, even one that the merge below drops as a duplicate
		// of a server comment.
		List<Comment> localCommentList = BTEngine.singleton().getActivityMgr().getLocalCommentList(actId);
		if (localCommentList != null && !localCommentList.isEmpty()) {
			praiseNum += localCommentList.size();
		}
		// getCommentList already drops server comments with empty owner names; the check inside
		// the loop is still needed for the local comments merged in.
		List<Comment> commentList2 = getCommentList(activity.getCommentList());
		commentList2 = mergeComments(commentList2, localCommentList);
		if (commentList2 != null) {
			for (int i=0; i < commentList2.size(); i++) {
				if (commentList2.get(i) != null) {
					if (TextUtils.isEmpty(commentList2.get(i).getOwnerName())) {
						//ownerName为空的为删除的评论
						continue;
					}
					// Comments are built with item type 0 and isAfterMore false.
					this.commentList.add(new ActCommentItem(commentList2.get(i), 0, false, context));
				}
			}
		}
		this.likeList = new ArrayList<ActiListItem.QuickLikeItem>();
		List<QuickLike> localQuickLikeList = BTEngine.singleton().getActivityMgr().getLocalQuickLikeList(actId);
		// Likes are merged the same way as comments, except that no count field is raised for
		// them.
		List<QuickLike> quickLikeList = activity.getLikeList();
		quickLikeList = mergeQuickLikes(quickLikeList, localQuickLikeList);
		if (quickLikeList != null) {
			for (int i=0; i < quickLikeList.size(); i++) {
				if (quickLikeList.get(i) != null) {
					// A like is skipped when its owner name is empty or its type is
					// QUICKLIKE_ITEM_DELETE.
					if (TextUtils.isEmpty(quickLikeList.get(i).getOwnerName()) || (quickLikeList.get(i) != null && quickLikeList.get(i).getType() != null && quickLikeList.get(i).getType() == QUICKLIKE_ITEM_DELETE)) {
						//ownerName为空的为删除的赞
						continue;
					}
					likeList.add(new QuickLikeItem(quickLikeList.get(i)));
				}
			}
		}
	}

    /**
     * Refreshes this entry from a newer copy of the activity. actId, bid, ownerId, actState,
     * itemNum and key are kept. growthData, pregnantWeight, locationData and the difference fields
     * are not reset, so they keep earlier values unless a matching item overwrites them. actiType
     * also carries over unless an item sets it.
     */
    public void update(Activity activity, BabyData baby, Context context) {
		logTrackInfo = activity.getLogTrackInfo();
        isUnSupportActivity = isUnSupportActivity(activity);
		this.time = activity.getActiTime();
		this.createTime = activity.getCreateTime();
		// The description is rewritten only when the previous build was not a welcome or birth
		// entry, because those use generated text. A type 4 or 5 item in the loop below can still
		// set des again.
		if (actiType != 4 &&
				actiType != 5)
			if (!TextUtils.isEmpty(activity.getDes()))
				this.des = SmileyParser.getInstance().addSmileySpans(context, activity.getDes().trim(), false);
			else
				this.des = "";
		this.ownerName = activity.getOwnerName();
		if (activity.getCommentNum() != null) {
			praiseNum = activity.getCommentNum();
		} else {
			praiseNum = 0;
		}
		// Both view lists are cleared and rebuilt from scratch rather than patched.
		if (commentList != null)
			commentList.clear();
		else
			commentList = new ArrayList<ActiListItem.ActCommentItem>();
		// Local comments here come from getLocalComments and local likes from getLocalQuickLikes,
		// not from the getLocalCommentList and getLocalQuickLikeList calls used by the
		// constructor.
		List<Comment> localCommentList = BTEngine.singleton().getActivityMgr().getLocalComments(actId);
		List<Comment> commentList2 = getCommentList(activity.getCommentList());
		commentList2 = mergeComments(commentList2, localCommentList);
		// As in the constructor, every local comment is added to praiseNum whether or not the
		// merge kept it.
		if (localCommentList != null && !localCommentList.isEmpty()) {
			praiseNum += localCommentList.size();
		}
		if (commentList2 != null) {
			for (int i=0; i < commentList2.size(); i++) {
				if (commentList2.get(i) != null) {
					if (TextUtils.isEmpty(commentList2.get(i).getOwnerName())) {
						//ownerName为空的为删除的评论
						continue;
					}
					commentList.add(new ActCommentItem(commentList2.get(i), 0, false, context));
				}
			}
		}
		if (likeList != null)
			likeList.clear();
		else
			likeList = new ArrayList<ActiListItem.QuickLikeItem>();
		List<QuickLike> localQuickLikeList = BTEngine.singleton().getActivityMgr().getLocalQuickLikes(actId);
		List<QuickLike> quickLikeList = activity.getLikeList();
		quickLikeList = mergeQuickLikes(quickLikeList, localQuickLikeList);
		if (quickLikeList != null) {
			for (int i=0; i < quickLikeList.size(); i++) {
				if (quickLikeList.get(i) != null) {
					if (TextUtils.isEmpty(quickLikeList.get(i).getOwnerName()) || (quickLikeList.get(i) != null && quickLikeList.get(i).getType() != null && quickLikeList.get(i).getType() == QUICKLIKE_ITEM_DELETE)) {
						//ownerName为空的为删除的赞
						continue;
					}
					likeList.add(new QuickLikeItem(quickLikeList.get(i)));
				}
			}
		}
		// Audio and first-time fields are cleared before the loop so that removed items do not
		// linger; growth, pregnancy and location fields are not cleared.
		audioNum = 0;
		audioData = null;
		firstTimeData = null;
		// New and reused FileItems are collected here and replace fileItemList only after the
		// loop, so lookups by index during the loop still see the old list.
		List<FileItem> tempList2 = new ArrayList<FileItem>();
		List<ActivityItem> itemList;
		ActivityItem activityItem;
		itemList = activity.getItemList();
		Gson gson = GsonUtil.createGson();
		FileItem item;
		if (itemList != null) {
            long defaultValue = -100;
			for (int i = 0; i < itemList.size(); i ++) {
				activityItem = itemList.get(i);
				if (activityItem != null) {
					int type = 0;
					String data;
					if (activityItem.getType() != null)
						type = activityItem.getType();
					if (type == 2) {
						//activityItem为音频
                        audioNum ++;
						data = activityItem.getData();
						
						if (data != null) {
							localAudio = ActivityMgr.isLocal(activityItem);
							if(localAudio)
								audioData = FileDataUtils.createLocalFileData(data);
							else
								audioData = FileDataUtils.createFileData(data);
							if (activityItem.getItemid() != null)
								audioDataItemId = activityItem.getItemid();
							else
								audioDataItemId = 0;
						}
					}else if (type == 3) {
						//activityItem为成长数据
						data = activityItem.getData();
						if (data != null) {
							try {
								growthData = (GrowthData) gson.fromJson(data, GrowthData.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (growthData != null) {
								if (growthData.getActid() == null)
									growthData.setActid(activity.getActid());
							}
						}
						GrowthMgr growMgr = BTEngine.singleton().getGrowthMgr();
						List<GrowthData> growthList = growMgr.getGrowthList(bid, true);
						GrowthData growthDataPre = null;
						GrowthData currentGrowthData = null;
						if (growthList != null && growthList.size() > 0) {
							for (int j = growthList.size() - 1; j >= 0; j--) {
								if (growthList.get(j) != null && growthList.get(j).getActid() != null && growthList.get(j).getActid() == actId) {
									currentGrowthData = growthList.get(j);

									if (j > 0) {
										growthDataPre = growthList.get(j-1);
										break;
									}
								}

							}
							if (growthDataPre != null) {
								if (currentGrowthData != null
										&& currentGrowthData.getHeight() != null && currentGrowthData.getHeight() > 0) {
									if(growthDataPre.getHeight() == null || growthDataPre.getHeight() <= 0) {
										heightDiffer = 0;
										heightDiffType = TYPE_HW_NO_PRE_HEIGHT;
									}else {
										heightDiffer = (float) ((float)currentGrowthData.getHeight() - growthDataPre.getHeight());
										heightDiffType = TYPE_HW_INVALID;
									}
								}else {
									heightDiffer = 0;
									heightDiffType = TYPE_HW_NO_CUR_HEIGHT;
								}
								if (currentGrowthData != null
										&& currentGrowthData.getWeight() != null && currentGrowthData.getWeight() > 0) {
									if(growthDataPre.getWeight() == null || growthDataPre.getWeight() <= 0) {
										weightDiffer = 0;
										weightDiffType = TYPE_HW_NO_PRE_WEIGHT;
									}else {
										weightDiffer = (float) ((float)currentGrowthData.getWeight() - growthDataPre.getWeight());
										weightDiffType = TYPE_HW_INVALID;
									}
								}else {
									weightDiffer = 0;
									weightDiffType = TYPE_HW_NO_CUR_WEIGHT;
								}
								if (currentGrowthData != null
										&& currentGrowthData.getHead() != null && currentGrowthData.getHead() > 0) {
									if(growthDataPre.getHead() == null || growthDataPre.getHead() <= 0) {
										hwDiffer = 0;
										hwidthDiffType = TYPE_HW_NO_PRE_HEAD;
									}else {
										hwDiffer = (float) ((float)currentGrowthData.getHead() - growthDataPre.getHead());
										hwidthDiffType = TYPE_HW_INVALID;
									}
								}else {
									hwDiffer = 0;
									hwidthDiffType = TYPE_HW_NO_CUR_HEAD;
								}
							} else {
								heightDiffer = 0;
								weightDiffer = 0;
								hwDiffer = 0;
								heightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
								weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
								hwidthDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
							}
						} else {
							heightDiffer = 0;
							weightDiffer = 0;
							hwDiffer = 0;
							heightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
							weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
							hwidthDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
							if (growMgr.needSendMsg(bid)) {
								growMgr.updateSendMsgMap(bid, false);
								Message msg = Message.obtain();
								msg.obj = bid;
								msg.what = 100;
								BTEngine.singleton().getMessageLooper().sendMessage("refresh_growth_list", msg);
							}
						}
						actiType = 3;
					}else if (type == 8) {
						//activityItem为孕期体重数据
						data = activityItem.getData();
						if (data != null) {
							try {
								pregnantWeight = gson.fromJson(data, PregnantWeight.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (pregnantWeight != null) {
								if (pregnantWeight.getActid() == null)
									pregnantWeight.setActid(activity.getActid());
							}
						}
						PregnantMgr pgntMgr = BTEngine.singleton().getPregnantMgr();
						List<PregnantWeight> weightList = pgntMgr.getPgntWeightList(bid, true);
						PregnantWeight weightPre = null;
						PregnantWeight currentWeight = null;
						if (weightList != null && weightList.size() > 0) {
							for (int j = weightList.size() - 1; j >= 0; j--) {
								if (weightList.get(j) != null && weightList.get(j).getActid() != null && weightList.get(j).getActid() == actId) {
									currentWeight = weightList.get(j);
									if (j > 0 && currentWeight != null && currentWeight.getType() != null && currentWeight.getType() != 1) {
										weightPre = weightList.get(j-1);
									}
									break;
								}

							}
							if (weightPre != null) {
								if (currentWeight != null
										&& currentWeight.getWeight() != null && currentWeight.getWeight() > 0) {
									if(weightPre.getWeight() == null || weightPre.getWeight() <= 0) {
										weightDiffer = 0;
										weightDiffType = TYPE_HW_NO_PRE_WEIGHT;
									}else {
										weightDiffer = (float) ((float)currentWeight.getWeight() - weightPre.getWeight());
										weightDiffType = TYPE_HW_INVALID;
									}
								}else {
									weightDiffer = 0;
									weightDiffType = TYPE_HW_NO_CUR_WEIGHT;
								}
							} else {
								weightDiffer = 0;
								weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
							}
						} else {
							weightDiffer = 0;
							weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
							if (pgntMgr.needSendMsg(bid)) {
								pgntMgr.updateSendMsgMap(bid, false);
								Message msg = Message.obtain();
								msg.obj = bid;
								msg.what = 101;
								BTEngine.singleton().getMessageLooper().sendMessage("refresh_preg_weight", msg);
							}
						}
						actiType = 8;
					}else if (type == 4) {
						//activityItem为“新生”
						if (Utils.isPregnancy(baby)) {
							des = context.getString(R.string.str_timeline_welcome_info1);
						} else {
							// Unlike the constructor, this uses the activity's bid and checks baby
							// for null directly; the age rules are otherwise the same.
							if(bid > 0 && baby != null) {
								int babyRole = Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(bid));
								if (babyRole == 2) {
									des = context.getString(R.string.str_timeline_welcome_info);
								} else {
									ArrayList<Integer> babyAge = null;
									if(time != null) {
										babyAge = BTDateUtils.calendarInterval(time, baby.getBirthday());
									}
									if(babyAge != null) {
										int yearsAge = babyAge.get(0);
										int monthsAge = babyAge.get(1);
										int daysAge = babyAge.get(2);
										if(yearsAge == 0 && monthsAge == 0) {
											des = context.getString(R.string.str_timeline_welcome_info5);
										} else if (yearsAge == 0 && monthsAge > 0 && monthsAge <= 8) {
											des = context.getString(R.string.str_timeline_welcome_info3);
										} else if (yearsAge > 0 || monthsAge > 8) {
											des = context.getString(R.string.str_timeline_welcome_info7);
										}
									}
								}
							}
						}
						actiType = 4;
					}else if (type == 5) {
						//activityItem为出生日期
						if (baby != null) {
							SimpleDateFormat sdf = new SimpleDateFormat(CommonUI.getDataFormat(context));
							des = context.getString(R.string.str_timeline_birth_info, sdf.format(baby.getBirthday()));
						}
						actiType = 5;
					}else if (type == 0) {
                        //activityItem为图片
                        item = null;
                        // The previous FileItem is looked up with the itemList index i used as a
                        // position in fileItemList.
                        if(fileItemList != null && i < fileItemList.size()) {
							item = fileItemList.get(i);
						}
						// When Utils.fileItemUpdate returns true, a fresh FileItem is built;
						// otherwise the old object is kept with all its fields.
						if (Utils.fileItemUpdate(activityItem.getData(), item)) {
                            item = new FileItem(itemType,i, key);
                            item.isVideo = false;
                            item.local = ActivityMgr.isLocal(activityItem);
                            if(!TextUtils.isEmpty(activityItem.getData()) && activityItem.getData().contains("http")) {
                                item.url = activityItem.getData();
                            } else {
                                item.gsonData = activityItem.getData();
                            }
                            if(activityItem.getItemid() != null) {
                                item.id = activityItem.getItemid();
                            } else {
                                item.id = defaultValue;
                                defaultValue --;
                            }

                            if(FileDataUtils.isLongImage(item.gsonData, item.local))
                                item.fitType = 2;
							tempList2.add(item);
						} else {
							// The old item is reused as is, including its key, index and load
							// fields.
							tempList2.add(item);
						}
					}else if (type == 6) {
						//activityItem为位置信息
						data = activityItem.getData();
						if (data != null) {
							try {
								locationData = gson.fromJson(data, LocationData.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else if (type == 1) {
						//activityItem为视频
                        item = null;
                        if(fileItemList != null && i < fileItemList.size()) {
                            item = fileItemList.get(i);
                        }
                        // Videos use the same reuse rule as photos, and a rebuilt video gets its
                        // duration and start position again.
                        if (Utils.fileItemUpdate(activityItem.getData(), item)) {
                            item = new FileItem(itemType,i, key);
                            item.isVideo = true;
                            item.local = ActivityMgr.isLocal(activityItem);
                            if(!TextUtils.isEmpty(activityItem.getData()) && activityItem.getData().contains("http")) {
                                item.url = activityItem.getData();
                            } else {
                                item.gsonData = activityItem.getData();
                            }
                            if(activityItem.getItemid() != null) {
                                item.id = activityItem.getItemid();
                            } else {
                                item.id = defaultValue;
                                defaultValue --;
                            }
                            boolean isLongImage = false;
                            if (item.local){
                            	LocalFileData videoData = FileDataUtils.createLocalFileData(item.gsonData);
                            	isLongImage = FileDataUtils.isLongImage(videoData);
                            	if(isLongImage)
                                    item.fitType = 2;
                                if(videoData != null) {
                                	item.duration = videoData.getDuration() != null ? videoData.getDuration().intValue() : 0;
                                	item.startPos = videoData.getVideoStartPos() != null ? videoData.getVideoStartPos().intValue() : 0;
                                }
                            } else {
                            	FileData fileData = FileDataUtils.createFileData(item.gsonData);
                            	isLongImage = FileDataUtils.isLongImage(fileData);
                                if(isLongImage)
                                    item.fitType = 2;
							    if (fileData != null && fileData.getDuration() != null) {
                                    item.duration = fileData.getDuration();
								}
                            }
                        	tempList2.add(item);
                        } else {
                        	tempList2.add(item);
                        }
						actiType = 1;
					}else if (type == 7) {
                        //activityItem为第N次
                        data = activityItem.getData();
                        if(data != null) {
                            try {
                                firstTimeData = gson.fromJson(data, FirstTimeData.class);
                            }catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
				}
			}
		}
		// Replacing the list wholesale drops FileItems whose media no longer appear in the
		// activity.
		this.fileItemList = tempList2;
		if(audioData == null) {
			audioNum = 0;
		}
		// rangeId is recomputed from the current visibility, using 0 as the bid when baby is null.
		long babyBid = 0;
		if (baby != null)
			babyBid = baby.getBID();
		rangeId = Utils.getActViewRangeId(activity.getVisible(), babyBid);
	}
	
	/**
	 * Returns null for a null or empty input. Otherwise it returns a new list with only the
	 * non-null comments that have an owner name, which can be empty when all are filtered out; the
	 * input list is not changed.
	 */
	public static List<Comment> getCommentList(List<Comment> list) {
		if (list == null || list.isEmpty())
			return null;
		List<Comment> realList = new ArrayList<Comment>();
		Comment comment;
		for (int i = 0; i < list.size(); i++) {
			comment = list.get(i);
			if (comment == null)
				continue;
			if (!TextUtils.isEmpty(comment.getOwnerName())) {
				//ownerName不为空的为有效评论
				realList.add(comment);
			}
		}
		return realList;
	}

	/**
	 * An empty owner name is replaced by Common.getUnknownAuthor. owner_audio always gets three
	 * arguments: the name, and then either two empty strings or the submit label followed by
	 * tranText.
	 */
	public static String getCommentOwner(Context context, String ownerName, String tranText) {
		if (TextUtils.isEmpty(ownerName)) {
			ownerName = Common.getUnknownAuthor(context);
		}
		String fmt;
		if (TextUtils.isEmpty(tranText)) {
			fmt = context.getResources().getString(R.string.owner_audio, ownerName, "", "");
		} else {
			fmt = context.getResources().getString(R.string.owner_audio, ownerName, context.getResources().getString(R.string.str_comment_submit), tranText);
		}
		return fmt;
	}
	
	/**
	 * With a null time the time text is "". With no owner name only the time text is returned, so
	 * both missing gives "".
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getActOwnerString(Context context, String ownerName, Date time) {
		String timeStr = "";
		String str = null;
		if (time != null)
			timeStr = BTDateUtils.getTimeSpan2(context, time);
		if (!TextUtils.isEmpty(ownerName)) {
			str = context.getString(R.string.owner_time, ownerName, timeStr);
		} else {
			str = timeStr;
		}
        return str;
	}
	
	/**
	 * Returns "" when BabyMgr has no matching relative, and the relative's title otherwise.
	 */
	private static String getRelativeTitle(long bid, long rid) {
		String title = "";
		Relative relative = BTEngine.singleton().getBabyMgr().getRelative(bid, rid);
		if (relative != null)
			title = relative.getTitle();
		return title;
	}
	
	/**
	 * Returns the owner name of the first like whose owner matches, or null when there is no list
	 * or no match.
	 */
	private static String getQuickLikeOwnerName(List<QuickLike> quickLikeList, long owner) {
		if (quickLikeList == null)
			return null;
		QuickLike quickLike;
		for (int i = 0; i < quickLikeList.size(); i++) {
			quickLike = quickLikeList.get(i);
			if (quickLike == null)
				continue;
			if (quickLike.getOwner() != null && quickLike.getOwner() == owner) {
				return quickLike.getOwnerName();
			}
		}
		return null;
	}
	
	/**
	 * Same lookup as getQuickLikeOwnerName, over comments.
	 */
	private static String getCommentOwnerName(List<Comment> commentList, long owner) {
		if (commentList == null)
			return null;
		Comment comment;
		for (int i = 0; i < commentList.size(); i++) {
			comment = commentList.get(i);
			if (comment == null)
				continue;
			if (comment.getOwner() != null && comment.getOwner() == owner) {
				return comment.getOwnerName();
			}
		}
		return null;
	}
	
	/**
	 * Tries sources in order: the cache, the relative title, the activity's likes, the activity's
	 * comments, and finally the current user's screen name. For example, bid 12 and owner 34 use
	 * the key "12_34". Any non-null result, even "", is cached, and an empty cached value makes
	 * the chain run again next time.
	 */
	public static String getLocalCommentOwner(long owner, long bid, Activity activity) {
		String format = "%s_%s";
		String key = String.format(format, bid, owner);
		String ownerName = ownerNameCache.get(key);
		if (TextUtils.isEmpty(ownerName)) {
			ownerName = getRelativeTitle(bid, owner);
		}
		if (activity != null) {
			if (TextUtils.isEmpty(ownerName)) {
				ownerName = getQuickLikeOwnerName(activity.getLikeList(), owner);
			}
			if (TextUtils.isEmpty(ownerName)) {
				ownerName = getCommentOwnerName(activity.getCommentList(), owner);
			}
		}
		if (TextUtils.isEmpty(ownerName)) {
			UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
			if (userData != null) {
				ownerName = userData.getScreenName();
			}
		}
		if (ownerName != null) {
			ownerNameCache.put(key, ownerName);
		}
		return ownerName;
	}

	/**
	 * 判断是否为不支持的类型
	 */
	@Nullable
	public static boolean isUnSupportActivity(@NonNull Activity activity) {
		// Returns true only when the description is empty, the item list is non-empty, and
		// Utils.getActiItem finds none of the types 0 to 8 or 1000. For example, an empty
		// description with a single type-9 item gives true, while a single location item gives
		// false. A null activity returns false.
		if(activity != null) {
			boolean descEmpty = TextUtils.isEmpty(activity.getDes());
			List<ActivityItem> mActivityItemList = activity.getItemList();
			boolean mPhotoActivityItem = Utils.getActiItem(mActivityItemList, 0) != null;
			boolean mVideoActivityItem = Utils.getActiItem(mActivityItemList, 1) != null;
			boolean mAudioActivityItem = Utils.getActiItem(mActivityItemList, 2) != null;
			boolean mGrowthActivityItem = Utils.getActiItem(mActivityItemList, 3) != null;
			boolean mPreActivityItem = Utils.getActiItem(mActivityItemList, 8) != null;
			boolean mWelActivityItem = Utils.getActiItem(mActivityItemList, 4) != null;
			boolean mBirthActivityItem = Utils.getActiItem(mActivityItemList, 5) != null;
			boolean mFirstActivityItem = Utils.getActiItem(mActivityItemList, 7) != null;
			boolean mLocactivityItem = Utils.getActiItem(mActivityItemList, 6) != null;
			boolean mPregItem = Utils.getActiItem(mActivityItemList, 1000) != null;


			boolean isEmptyActivity = descEmpty && !mPhotoActivityItem && !mVideoActivityItem && !mAudioActivityItem &&
					!mGrowthActivityItem && !mWelActivityItem && !mBirthActivityItem && !mPreActivityItem;

			if(isEmptyActivity && mActivityItemList != null && !mActivityItemList.isEmpty() && !mPhotoActivityItem
					&& !mVideoActivityItem && !mAudioActivityItem && !mGrowthActivityItem && !mWelActivityItem
					&& !mBirthActivityItem && !mFirstActivityItem && !mLocactivityItem && !mPregItem && !mPreActivityItem) {
				return true;
			}
		}
		return false;
	}
}
