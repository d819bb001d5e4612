package com.dw.btime.util;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.dw.btime.R;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.zhaMachine.CardSignDataItem;
import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.engine.AlarmMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.dao.ext.IMRecordDao;
import com.dw.btime.engine.dao.ext.IMRecordV1Dao;
import com.dw.btime.engine.dao.ext.IMRoomMsgDao;
import com.dw.btime.engine.dao.ext.IMRoomMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMUserMsgDao;
import com.dw.btime.engine.dao.ext.IMUserMsgV1Dao;
import com.dw.btime.im.struct.IMRecord;
import com.dw.btime.im.struct.IMRoomMessage;
import com.dw.btime.im.struct.IMUserMessage;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.module.qbb_fun.FileItem;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.mozilla.universalchardet.Constants;
import org.mozilla.universalchardet.UniversalDetector;

public class Utils {
	public static String getBabyAge(Context context, Date d, int dueType) {
		if (d == null) {
			return "";
		}
        String resultString = "";
		// A dueType of 1 or a date still in the future is shown as a due-date string instead of an
		// age.
		if (dueType == 1 || d.getTime() > System.currentTimeMillis()) {
			resultString = BTDateUtils.getDueDateString(context, d, 
					null, false, false);
		} else {
			long l = DateUtils.getCustomTimeInMillis(d, 0, 0, 0, 0);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(l);
	    	l = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
	    	Calendar curCalendar = Calendar.getInstance();
	    	curCalendar.setTimeInMillis(l);
	    	int day = curCalendar.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH);
	    	int month = curCalendar.get(Calendar.MONTH) - calendar.get(Calendar.MONTH);
	    	int year = curCalendar.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
	    	// This borrows a month. For someone born on day 20, with today on day 5 and a 28-day
	    	// previous month, day = 5 - 20 = -15, month drops by 1, and day becomes 28 - 20 + 5 =
	    	// 13. When the previous month is not longer than the birth day, day is today's day of
	    	// month.
	    	if(day < 0) {
	    		month -= 1;
	    		curCalendar.add(Calendar.MONTH, -1);
	    		if(curCalendar.getActualMaximum(calendar.DAY_OF_MONTH) > calendar.get(calendar.DAY_OF_MONTH)) {
	    			day = curCalendar.getActualMaximum(calendar.DAY_OF_MONTH) - calendar.get(calendar.DAY_OF_MONTH) + curCalendar.get(Calendar.DAY_OF_MONTH);
	    		} else {
	    			day = curCalendar.get(Calendar.DAY_OF_MONTH); 
	    		}
	    	}
	    	// The month difference is wrapped into 0..11, and a year is borrowed. For example,
	    	// month -8 becomes 4 and year drops by 1.
	    	if (month < 0) {
	    		month = (month + 12)%12;
	    		year --;
	    	}
	    	// Above one year, the month count only chooses between two strings, split at 6 months.
	    	// At exactly one year, the months are appended. Under a year, months are shown alone,
	    	// or day+1 when under a month.
	    	if (year > 1) {
	    		if (month >= 6) {
			    	resultString = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_4, year);
			    } else {
			    	resultString = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, year);
			    }
	    	} else if (year > 0){
	    		if (month > 0) {
	    			resultString = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, year);
			    	resultString += context.getResources().getString(R.string.str_forum_topic_chat_baby_age_2, month);
	    		} else {
	    			resultString = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, year);
	    		}
	    	} else {
	    		if (month > 0) {
	    			resultString = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_2, month);
		    	} else {
		    		resultString = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_1, day+1);
		    	}
	    	}
		}
		return resultString;
	}

	public static boolean isEmptyUserName() {
		UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
		// A screen name made only of whitespace counts as empty, as does a missing user.
		if (userData == null || userData.getScreenName() == null || TextUtils.isEmpty(userData.getScreenName().trim())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Keeps only non-null items whose type is 0. A null or empty input gives a new empty list,
	 * never null.
	 */
	public static List<ActivityItem> filterItem(List<ActivityItem> list){
		List<ActivityItem> result = new ArrayList<ActivityItem>();
		if(list == null || list.isEmpty()){
			return result;
		}
		for(ActivityItem item: list){
			if(item == null 
					|| item.getType() == null
					|| item.getType().intValue() != 0){
				continue;
			}
			result.add(item);
		}
		return result;
	}
	
	public static List<com.dw.btime.dto.litclass.ActivityItem> filterLitItem(List<com.dw.btime.dto.litclass.ActivityItem> list){
		List<com.dw.btime.dto.litclass.ActivityItem> result = new ArrayList<com.dw.btime.dto.litclass.ActivityItem>();
		if(list == null || list.isEmpty()){
			return result;
		}
		for(com.dw.btime.dto.litclass.ActivityItem item: list){
			if(item == null 
					|| item.getType() == null
					|| item.getType().intValue() != 0){
				continue;
			}
			result.add(item);
		}
		return result;
	}
	
	/**
	 * Unlike the other filters, sign items are kept only when their type is 1.
	 */
	public static List<CardSignDataItem> filterSignDataItem(List<CardSignDataItem> list){
		List<CardSignDataItem> result = new ArrayList<CardSignDataItem>();
		if(list == null || list.isEmpty()){
			return result;
		}
		for(CardSignDataItem item: list){
			if(item == null 
					|| item.getType() == null
					|| item.getType().intValue() != 1){
				continue;
			}
			result.add(item);
		}
		return result;
	}
	
	public static List<com.dw.btime.dto.litclass.ActivityItem> filterLitClassItem(List<com.dw.btime.dto.litclass.ActivityItem> list){
		List<com.dw.btime.dto.litclass.ActivityItem> result = new ArrayList<com.dw.btime.dto.litclass.ActivityItem>();
		if(list == null || list.isEmpty()){
			return result;
		}
		for(com.dw.btime.dto.litclass.ActivityItem item: list){
			if(item == null 
					|| item.getType() == null
					|| item.getType().intValue() != 0){
				continue;
			}
			result.add(item);
		}
		return result;
	}
	
	public static List<HomeWorkSubmitDataItem> filterWorkItem(List<HomeWorkSubmitDataItem> list){
		List<HomeWorkSubmitDataItem> result = new ArrayList<HomeWorkSubmitDataItem>();
		if(list == null || list.isEmpty()){
			return result;
		}
		for(HomeWorkSubmitDataItem item: list){
			if(item == null 
					|| item.getType() == null
					|| item.getType().intValue() != 0){
				continue;
			}
			result.add(item);
		}
		return result;
	}

	/**
	 * A post counts as having a photo if any of its data entries has type 1 or 4. Null entries and
	 * null types are ignored.
	 */
	public static boolean isPostWithPhoto(Post post) {
		if (post == null) {
			return false;
		}
		List<PostData> dataList = post.getPostDataList();
		boolean isWithPhoto = false;
		if (dataList != null && !dataList.isEmpty()) {
			for (PostData data : dataList) {
				if (data == null || data.getType() == null) {
					continue;
				}

				if (data.getType() == 1 || data.getType() == 4) {
					isWithPhoto = true;
					break;
				}
			}
		}

		return isWithPhoto;
	}

	public static void putIntentExtra(Intent gotoIntent, ArrayList<String> items, int i,
			ArrayList<String> gsonDatas, ArrayList<String> imageUrls, ArrayList<Integer> makeWidths, ArrayList<Integer> makeHeights, ArrayList<Integer> fitTypes) {
        if (gotoIntent == null) {
            return;
        }

        gotoIntent.putExtra("can_save", true);
        gotoIntent.putExtra("filename", items);
        gotoIntent.putExtra("position", i);
        gotoIntent.putExtra("gson_list", gsonDatas);
        gotoIntent.putExtra("radio", getMaxRadio(imageUrls));
        gotoIntent.putExtra("width", makeWidths);
        gotoIntent.putExtra("height", makeHeights);
        gotoIntent.putExtra("fit_type", fitTypes);
	}

	/**
	 * Only hour and minute in the default time zone are compared. Two times on different days with
	 * the same clock time count as equal.
	 */
	public static boolean isTopicDateEqual(Date postDate, long timeStamp) {
		if (postDate == null) {
			return false;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(postDate);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		calendar.setTime(new Date(timeStamp));
		int hour2 = calendar.get(Calendar.HOUR_OF_DAY);
		int min2 = calendar.get(Calendar.MINUTE);
		if (hour == hour2 && min == min2) {
			return true;
		}

		return false;
	}
	
	/**
	 * Only items with status 1 are handled, and a null status counts as 0. A null withRemind
	 * cancels the alarm, and a null schItemId is passed as 0.
	 */
	public static void checkAlarm(List<SaleSeckillItem> list){
		if(list == null){
			return;
		}
		for(SaleSeckillItem seckillItem: list){
			if(seckillItem == null){
				continue;
			}
			int status = seckillItem.getStatus() != null ? seckillItem.getStatus() : 0;
			if(status != 1){
				continue;
			}
			
			boolean withRemind = false;
			if(seckillItem.getWithRemind() != null){
				withRemind = seckillItem.getWithRemind();
			}
			long schItemId = 0;
			if(seckillItem.getSchItemId() != null){
				schItemId = seckillItem.getSchItemId();
			}
			if(withRemind){
				BTEngine.singleton().getAlarmMgr().setMallAlarmNotice(seckillItem.getUrl(), seckillItem.getStartTime(), 
						seckillItem.getTitle(), schItemId);
			}else{
				// The notification id for cancelling is derived from the start time alone.
				int id = AlarmMgr.getNotificationId(seckillItem.getStartTime());
				BTEngine.singleton().getAlarmMgr().cancelMallAlarmNotice(id, schItemId);
			}
		}
	}

	/**
	 * The bid is appended directly after the code digits with no separator. For example, code 123
	 * and bid "x" give "code=123x".
	 */
	public static String generateCodeQbb6Url(String bid, long code) {
		return "qbb6url://module?module=baby&sub_module=inputCode&code=" + code + bid;
	}

	/**
	 * Parameters here and in the builders below are concatenated as given. Only
	 * generateMallDirectionQbb6Url URL-encodes a value.
	 */
	public static String generateActivityDetailQbb6Url(long bid, long actId, String aSecret) {
		return "qbb6url://module?module=activity&sub_module=detail&bid=" + bid + "&actId=" +
				actId + "&secret=" + aSecret;
	}

	public static String generateLitActivityDetailQbb6Url(long cid, long actId, String aSecret, boolean signIn) {
		return "qbb6url://module?module=litclass_activity&sub_module=" +
				(signIn ? "notice_detail" : "detail") + "&cid=" + cid + "&actId=" +
				actId + "&secret=" + aSecret;
	}

	public static String generateEventTicketQbb6Url(long tid, String secret) {
		return "qbb6url://module?module=event&sub_module=ownPost&tid=" + tid + "&secret=" + secret;
	}

	public static String generateEventTopicQbb6Url(long tid, String secret) {
		return "qbb6url://module?module=event&tid=" + tid + "&secret=" + secret;
	}

	public static String generateArticleQbb6Url(long aid, String secret) {
		return "qbb6url://module?module=news&articleid=" + aid + "&secret=" + secret;
	}

	public static String generateRecpieQbb6Url(long rid, String secret) {
		return "qbb6url://module?module=recipe&recipeid=" + rid + "&secret=" + secret;
	}

	public static String generateFoodQbb6Url(long fid, String secret) {
		return "qbb6url://module?module=food&foodid=" + fid + "&secret=" + secret;
	}

	public static String generateMallDetailQbb6Url(long id, int custom, int style) {
        return "qbb6url://module?module=mall&sub_module=detail&numIId=" + id + "&custom=" +
                custom + "&style=" + style;
    }

    public static String generateCommunityPostDetailQbb6Url(long id) {
        return "qbb6url://module?module=community&sub_module=postDetail&pid=" + id;
    }

    public static String generateMallDirectionQbb6Url(long id, String title) {
        String encodeTitle = "";
        try {
            // If encoding fails, the title stays empty in the URL.
            encodeTitle = URLEncoder.encode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "qbb6url://module?module=mall&sub_module=saleDirectory&did=" + id + "&title=" + encodeTitle;
    }

    public static String getFeebbackExtraQQ(Context context) {
		// The configured value wins. The bundled resource string is used only when it is null or
		// empty.
		String qq = BTEngine.singleton().getConfig().getFeedbackExtraQQ();
		if (TextUtils.isEmpty(qq)) {
			qq = context.getResources().getString(R.string.str_feedback_default_qq);
		}
		return qq;
	}

	public static String getFeebbackExtraPhone(Context context) {
		String phone = BTEngine.singleton().getConfig().getFeedbackExtraPhone();
		if (TextUtils.isEmpty(phone)) {
			phone = context.getResources().getString(R.string.str_feedback_default_phone);
		}
		return phone;
	}

	/**
	 * The file is read in 4096-byte chunks until end of file or until the detector is done. Any
	 * exception, or no detected charset (as for an empty file), yields UTF-8.
	 */
	public static String getEncodingFormat(final String file) {
		FileInputStream inputStream = null;
	    byte[] buf = new byte[4096];
	    UniversalDetector detector = null;
	    String encodingCharset = Constants.CHARSET_UTF_8;
	    try {
	        inputStream = new FileInputStream(file);
	        detector = new UniversalDetector(null);
	        int nread;
	        while ((nread = inputStream.read(buf)) > 0 && !detector.isDone()) {
	            detector.handleData(buf, 0, nread);
	        }
	        detector.dataEnd();
	        encodingCharset = detector.getDetectedCharset();

	        detector.reset();
	    } catch (Exception e) {
	    	encodingCharset = Constants.CHARSET_UTF_8;
	    	e.printStackTrace();
	    } finally{
	    	try {
	    		if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    if (encodingCharset == null) {
	    	encodingCharset = Constants.CHARSET_UTF_8;
	    }
	    return encodingCharset;
	}

	/**
	 * The first baby ranks as follows: positive babyOrder first, highest order first. Then babies
	 * created by the current user, then those with right 1, then those whose relationship passes
	 * isOlder, and then all others. Non-null entries are removed from babyDataList as they are
	 * placed. Returns 0 when there is no list or the first entry has no BID.
	 */
	public static long getDefBid() {
		List<BabyData> babyDataList = BTEngine.singleton().getBabyMgr().getBabyList();
		if (babyDataList == null) {
			return 0;
		}

		List<BabyData> list = new ArrayList<BabyData>();
        List<BabyData> orderList = new ArrayList<BabyData>();
        for (int index = babyDataList.size()-1; index >= 0; index--) {
            BabyData data = babyDataList.get(index);
            // Null entries and orders of zero or below never join the ordered group. The -1
            // fallback in the comparator therefore never applies here.
            if (data == null || data.getBabyOrder() == null || data.getBabyOrder() <= 0) {
                continue;
            }

            orderList.add(data);
            babyDataList.remove(index);
        }
		if (orderList.size() > 1) {
            Collections.sort(orderList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareBabyOrder((BabyData)o1, (BabyData)o2);
                }

                public int compareBabyOrder(BabyData data1, BabyData data2) {
                    int order1 = data1.getBabyOrder() != null ? data1.getBabyOrder() : -1;
                    int order2 = data2.getBabyOrder() != null ? data2.getBabyOrder() : -1;
                    if (order1 > order2) {
                        return -1;
                    } else if (order1 == order2) {
                        return 0;
                    }

                    return 1;
                }
            });
        }

        if (!orderList.isEmpty()) {
            list.addAll(orderList);
        }

        int startIndex = orderList.size();
		// Walking backwards and always inserting at the same startIndex keeps each group in its
		// original relative order, because every earlier element is inserted in front of the later
		// ones already placed. The three groups below follow the same pattern.
		for (int index = babyDataList.size()-1; index >= 0; index--) {
			BabyData data = babyDataList.get(index);
			if (data == null || data.getCreator() == null ||
					data.getCreator().longValue() != BTEngine.singleton().getUserMgr().getUID()) {
				continue;
			}

			list.add(startIndex, data);
			babyDataList.remove(index);
		}

		startIndex = list.size();
		for (int index = babyDataList.size()-1; index >= 0; index--) {
			BabyData data = babyDataList.get(index);
			if (data == null || data.getRight() == null ||
					data.getRight() != 1) {
				continue;
			}

			list.add(startIndex, data);
			babyDataList.remove(index);
		}

		startIndex = list.size();
		for (int index = babyDataList.size()-1; index >= 0; index--) {
			BabyData data = babyDataList.get(index);
			if (data == null || data.getRelationship() == null ||
					!isOlder(data.getRelationship())) {
				continue;
			}

			list.add(startIndex, data);
			babyDataList.remove(index);
		}
		//未识别的关系放在最后
		startIndex = list.size();
		for (int index = babyDataList.size()-1; index >= 0; index--) {
			BabyData data = babyDataList.get(index);
			if (data != null) {
				list.add(startIndex, data);
				babyDataList.remove(index);
			}
		}
		if (!list.isEmpty()) {
			BabyData data = list.get(0);
			if (data != null && data.getBID() != null) {
				return data.getBID();
			}
		}
		return 0;
	}

	/**
	 * Returns null for a null or empty list, otherwise the first URL.
	 */
	public static String getPicture(List<String> imageUrls) {
		if(imageUrls == null || imageUrls.isEmpty()){
			return null;
		}
		return imageUrls.get(0);
	}

	/**
	 * Returns false only when s matches the item's gsonData. When gsonData is empty, it returns
	 * false only when s matches the url. An empty s or a null item always counts as an update.
	 */
	public static boolean fileItemUpdate(String s , FileItem f) {
		if (TextUtils.isEmpty(s) || f == null) {
			return true;
		}
		// When gsonData is present, the url is not consulted at all.
		if (!TextUtils.isEmpty(f.gsonData)) {
			if (TextUtils.equals(s ,f.gsonData)) {
				return false;
			}
		} else {
			if (!TextUtils.isEmpty(f.url)) {
				if (TextUtils.equals(s, f.url)) {
					return false;
				}
			}
		}
		return true;
	}
	private static boolean initialized = false;
	private static Thread workerThread = null;
	/**
	 * This does nothing while a previous upgrade thread is still referenced. The IM upgrade flag
	 * is set only when all five steps succeed. Clearing workerThread at the end lets a later call
	 * start another attempt.
	 */
	public static void upgradeDB() {
		if (workerThread != null)
			return;
		workerThread = new Thread("upgradeThread") {
			@Override
			public void run() {
				setPriority(Thread.MAX_PRIORITY);
				boolean isSuccessful = true;
				long time = System.currentTimeMillis();
				// each step runs only if the previous ones succeeded
				isSuccessful = isSuccessful && upgradeIMRecordDb();
				isSuccessful = isSuccessful && upgradeIMRoomMsgDb();
				isSuccessful = isSuccessful && upgradeIMUserMsgDb();
				isSuccessful = isSuccessful && migrateServiceMessages();
				isSuccessful = isSuccessful && migrateUsualContacts();
				if(isSuccessful)
					BTEngine.singleton().getConfig().setIMDBUpgrade(true);
				workerThread = null;
			}
		};
		workerThread.start();
	}

	private static boolean upgradeIMRecordDb() {
		List<IMRecord> imRecordList = IMRecordDao.Instance().queryAll();
		// An empty or null old table needs no copy, so it is dropped and counts as success.
		if(imRecordList == null || imRecordList.isEmpty()) {
			IMRecordDao.Instance().deleteAll();
			IMRecordDao.Instance().dropTable();
			return true;
		}
		List<IMRecordV1> imRecordV1List = new ArrayList<IMRecordV1>();
		for(IMRecord record : imRecordList) {
			if(record == null)
				continue;
			IMRecordV1 recordV1 = new IMRecordV1();
			recordV1.avatar = record.avatar;
			recordV1.contentType = record.contentType;
			recordV1.des = record.des;
			recordV1.disturb = record.disturb;
			recordV1.fromUid = record.fromUid;
			recordV1.msgId = record.msgId;
			recordV1.read = record.read;
			recordV1.roomId = record.roomId;
			recordV1.size = record.size;
			recordV1.status = record.status;
			// any status other than 3 is migrated as 2
			if(recordV1.status != 3)
				recordV1.status = 2;
			recordV1.title = record.title;
			recordV1.toUid = record.toUid;
			recordV1.type = record.type;
			recordV1.updateTime = record.updateTime;
			imRecordV1List.add(recordV1);
		}
		// The old table is deleted and dropped only after at least one row was inserted. On zero
		// inserts the old data is kept, and false stops the remaining steps.
		int count = IMRecordV1Dao.Instance().insertList(imRecordV1List);
		if(count > 0) {
			IMRecordDao.Instance().deleteAll();
			IMRecordDao.Instance().dropTable();
		}
		return count>0?true:false;
	}

	private static boolean upgradeIMRoomMsgDb() {
		List<IMRoomMessage> roomMessageList= IMRoomMsgDao.Instance().queryAll();
		if(roomMessageList == null || roomMessageList.isEmpty()) {
			IMRoomMsgDao.Instance().deleteAll();
			IMRoomMsgDao.Instance().dropTable();
			return true;
		}
		List<IMRoomMessageV1> roomMessageV1List= new ArrayList<IMRoomMessageV1>();
		for(IMRoomMessage message : roomMessageList) {
			if(message == null)
				continue;
			IMRoomMessageV1 messageV1 = new IMRoomMessageV1();
			messageV1.setLocal(message.getLocal());
			messageV1.setMsgId(message.getMsgId());
			messageV1.setRoomId(message.getRoomId());
			messageV1.setContent(message.getContent());
			messageV1.setAudioPlayState(message.getAudioPlayState());
			messageV1.setConvertType(message.getConvertType());
			messageV1.setCreateDate(message.getCreateDate());
			messageV1.setFromUid(message.getFromUid());
			messageV1.setLocalId(message.getLocalId());
			messageV1.setSend(message.getSend());
			// The old status value is stored as sendStatus in the new message.
			messageV1.setSendStatus(message.getStatus());
			messageV1.setTimeStatus(message.getTimeStatus());
			messageV1.setType(message.getType());
			messageV1.setUpdateState(message.getUpdateState());
			roomMessageV1List.add(messageV1);
		}
		int count= IMRoomMsgV1Dao.Instance().insertList(roomMessageV1List);
		if(count > 0) {
			IMRoomMsgDao.Instance().deleteAll();
			IMRoomMsgDao.Instance().dropTable();
		}
		return count>0?true:false;
	}

	private static boolean upgradeIMUserMsgDb() {
		List<IMUserMessage> userMessageList= IMUserMsgDao.Instance().queryAll();
		if(userMessageList == null || userMessageList.isEmpty()) {
			IMUserMsgDao.Instance().deleteAll();
			IMUserMsgDao.Instance().dropTable();
			return true;
		}
		List<IMUserMessageV1> userMessageV1List= new ArrayList<IMUserMessageV1>();
		for(IMUserMessage message: userMessageList) {
			if(message == null)
				continue;
			IMUserMessageV1 messageV1 = new IMUserMessageV1();
			messageV1.setLocal(message.getLocal());
			messageV1.setToUid(message.getToUid());
			messageV1.setUpdateState(message.getUpdateState());
			messageV1.setType(message.getType());
			messageV1.setMsgId(message.getMsgId());
			messageV1.setContent(message.getContent());
			messageV1.setAudioPlayState(message.getAudioPlayState());
			messageV1.setConvertType(message.getConvertType());
			messageV1.setCreateDate(message.getCreateDate());
			messageV1.setFromUid(message.getFromUid());
			messageV1.setLocalId(message.getLocalId());
			messageV1.setSend(message.getSend());
			messageV1.setTimeStatus(message.getTimeStatus());
			// The old status value is stored as sendStatus in the new message.
			messageV1.setSendStatus(message.getStatus());
			userMessageV1List.add(messageV1);
		}
		int count= IMUserMsgV1Dao.Instance().insertList(userMessageV1List);
		if(count > 0) {
			IMUserMsgDao.Instance().deleteAll();
			IMUserMsgDao.Instance().dropTable();
		}
		return count>0?true:false;
	}
}
