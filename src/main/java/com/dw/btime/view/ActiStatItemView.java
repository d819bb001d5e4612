/*
 * Shows one statistics card for a month, a year or a pregnancy period: a date badge, a title, a
 * count, and then either a text line or up to three media thumbnails. StatItem turns an activity
 * statistics DTO into that model. It builds a key from date and owner id, up to three FileItems,
 * and a description that is kept only when there are no media. setInfo binds a StatItem's text and
 * slot visibility, and it prepares each FileItem's fileData and display size. Callers then pass
 * bitmaps to setImage by position 0–2, which matches the slot index each FileItem was created
 * with.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActiStatItemView extends LinearLayout{
	/**
	 * Holds the large-font setting that was last applied. Because it starts false, the first
	 * onFontChange call from init changes text sizes only when the config already says large font.
	 */
	private boolean largeFont = false;
	private TextView textZone;
	private TextView count;
	private TextView titleView;
	private View calendarView;
	private TextView dateView;
	
	private View photoZone;
	
	private View photoView1;
	private ImageView thumbView1;
	private TextView videoFlag1;
	
	private View photoView2;
	private ImageView thumbView2;
	private TextView videoFlag2;
	
	private View photoView3;
	private ImageView thumbView3;
	private TextView videoFlag3;
	
	
	/**
	 * These are pixel sizes from dimension resources, and setInfo copies them into each FileItem's
	 * displayWidth and displayHeight.
	 */
	private int thumbWidth;
	private int thumbHeight;
	
	
	public ActiStatItemView(Context context) {
		super(context);
		init(context);
	}

	public ActiStatItemView(Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Inflating with attach set to true puts the layout under this LinearLayout. The lookups
	 * chained through photoZone, photoView1–3 and calendarView need those ids in the layout, or a
	 * NullPointerException is thrown here.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.timeline_stat_item, this, true);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		count = (TextView) view.findViewById(R.id.tv_count);
		textZone = (TextView) view.findViewById(R.id.text_zone);
		photoZone = view.findViewById(R.id.photo_zone);
		photoView1 = photoZone.findViewById(R.id.stat_photo_1);
		photoView2 = photoZone.findViewById(R.id.stat_photo_2);
		photoView3 = photoZone.findViewById(R.id.stat_photo_3);
		thumbView1 = (ImageView) photoView1.findViewById(R.id.iv_thumb_1);
		videoFlag1 = (TextView) photoView1.findViewById(R.id.video_flag_1);
		thumbView2 = (ImageView) photoView2.findViewById(R.id.iv_thumb_2);
		videoFlag2 = (TextView) photoView2.findViewById(R.id.video_flag_2);
		thumbView3 = (ImageView) photoView3.findViewById(R.id.iv_thumb_3);
		videoFlag3 = (TextView) photoView3.findViewById(R.id.video_flag_3);
		calendarView = view.findViewById(R.id.calendar);
		dateView = (TextView) calendarView.findViewById(R.id.stat_date);
		thumbWidth = getResources().getDimensionPixelSize(R.dimen.time_line_stat_item_thumb_width);
		thumbHeight = getResources().getDimensionPixelSize(R.dimen.time_line_stat_item_thumb_height);
		onFontChange();
	}
	
	/**
	 * Returns early when the config matches the cached flag, so repeated calls don't apply the
	 * text-size helper again. Call it again after the app's font setting changes.
	 */
	public void onFontChange() {
		Config config = BTEngine.singleton().getConfig();
		if (largeFont == config.isLargeFont()) {
			return;
		}
		largeFont = config.isLargeFont();
		
		BTViewUtils.updateTextSizeAfterFontChange(titleView);
		BTViewUtils.updateTextSizeAfterFontChange(count);
		BTViewUtils.updateTextSizeAfterFontChange(dateView);
		BTViewUtils.updateTextSizeAfterFontChange(textZone);
	}
	
	/**
	 * item must not be null. Two separate paths run: the pregnancy card (isYun) and the month or
	 * year card. parentItemKey and view_width are not read here.
	 */
	public void setInfo(String parentItemKey, StatItem item, int view_width, Date validTime) {
		Context context = getContext();
		// For pregnancy cards, each empty string falls back to a string resource. The photo zone
		// is always hidden, and the count is cleared but left visible.
		if(item.isYun){
			if(!TextUtils.isEmpty(item.yunDate)) {
				dateView.setText(item.yunDate);
			} else {
				dateView.setText(R.string.str_baby_due_time);
			}
			if(!TextUtils.isEmpty(item.yuntitle)) {
				titleView.setText(item.yuntitle);
			} else {
				titleView.setText(R.string.str_pgnt_nav2);
			}
			
			if (!TextUtils.isEmpty(item.des)) {
				textZone.setText(item.des);
			} else {
                textZone.setText(R.string.str_pgnt_stat_yun_des);
			}
			count.setText("");
			titleView.setVisibility(View.VISIBLE);
			dateView.setVisibility(View.VISIBLE);
			textZone.setVisibility(View.VISIBLE);
			count.setVisibility(View.VISIBLE);
			photoZone.setVisibility(View.GONE);
		} else {
			// A month of 0 or more means a month badge. With month 0, the int sum 0 + 1 is done
			// before string concatenation, so the text is "1" plus the month suffix.
			if (item.month >= 0) {
				dateView.setText(item.month + 1 + Common.getMonth(context));
			} else {
				// For a year badge, a four-digit year keeps only its last two digits: 2019 gives
				// "19" plus the year suffix. Any other length is shown in full.
				String yearText = Integer.toString(item.year).trim();
				if (TextUtils.isEmpty(yearText) || yearText.length() != 4) {
					dateView.setText(yearText + Common.getYear(context));
				} else {
					yearText = yearText.substring(2, 4) + Common.getYear(context);
					dateView.setText(yearText);
				}
			}

            // The title comes from relative age first: when both values are positive it uses the
            // year-and-month format, otherwise it uses whichever single value is positive.
            if (item.relativeYear > 0 && item.relativeMonth > 0) {
                titleView.setText(context.getString(R.string.record_data_format4,
                        item.relativeYear, item.relativeMonth));
            }else if (item.relativeMonth > 0) {
				titleView.setText(context.getString(R.string.record_data_format2,
						item.relativeMonth));
			} else if (item.relativeYear > 0) {
				titleView.setText(context.getString(R.string.record_data_format3,
						item.relativeYear));
			} else {
                // With no relative age, the title compares validTime's calendar year and month, in
                // the default time zone, with the item's. A period before validTime gives format1,
                // the same year and month gives format5, and anything else gives format6. For
                // example, validTime in May 2020 (month 4) against an item of 2020 month 2 gives
                // format1.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(validTime);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                if((item.year > 0 && year > item.year)
						|| (item.month >= 0 && year == item.year && month > item.month)) {
                    titleView.setText(R.string.record_data_format1);
				} else if(item.year > 0 && year == item.year && item.month >= 0 && month == item.month) {
					titleView.setText(R.string.record_data_format5);
				} else {
					titleView.setText(R.string.record_data_format6);
				}
			}
			
			// item.count both picks the plural form and fills the format argument.
			count.setText(context.getResources().getQuantityString(R.plurals.stat_info, item.count, item.count));
			
			// Photos and text are shown one at a time: any file item hides the text zone, and
			// otherwise the description (or empty text) is shown.
			if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
				photoZone.setVisibility(View.VISIBLE);
				textZone.setVisibility(View.GONE);
			} else {
				photoZone.setVisibility(View.GONE);
				textZone.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.des)) {
                    textZone.setText(item.des);
                } else {
                    textZone.setText("");
                }
			}
			
			// Sizes 1 to 3 show that many slots in order. Any other size leaves the slot
			// visibility as it was, and the loop maps item i to slot i.
			if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
				int size = item.fileItemList.size();
				if (size == 1) {
					photoView1.setVisibility(VISIBLE);
					photoView2.setVisibility(GONE);
					photoView3.setVisibility(GONE);
				} else if (size == 2) {
					photoView1.setVisibility(VISIBLE);
					photoView2.setVisibility(VISIBLE);
					photoView3.setVisibility(GONE);
				} else if (size == 3) {
					photoView1.setVisibility(VISIBLE);
					photoView2.setVisibility(VISIBLE);
					photoView3.setVisibility(VISIBLE);
				}
				for (int i = 0; i < size; i++) {
					FileItem fileItem = item.fileItemList.get(i);
					if (fileItem != null) {
						TextView videoFlag = null;
						ImageView thumbView = null;
						// fileData must be built before display, and each item records the
						// thumbnail size it will be shown at.
						prepareFileData(fileItem);
						fileItem.displayWidth = thumbWidth;
						fileItem.displayHeight = thumbHeight;
						if (i == 0) {
							videoFlag = videoFlag1;
							thumbView = thumbView1;
						} else if (i == 1) {
							videoFlag = videoFlag2;
							thumbView = thumbView2;
						} else if (i == 2) {
							videoFlag = videoFlag3;
							thumbView = thumbView3;
						}
						// For i above 2 both slot references stay null, so bindVideoFlag returns
						// at once.
						bindVideoFlag(videoFlag, thumbView, fileItem.isVideo);
					}
				}
			}
		}
	}
	
	/**
	 * The flag's visibility follows isVideo. The loading background is set only when the
	 * thumbnail's own visibility is VISIBLE, whatever its parent slot shows.
	 */
	private void bindVideoFlag(TextView videoFlag, ImageView thumbView, boolean isVideo) {
		if (videoFlag == null) {
			return;
		}
		videoFlag.setVisibility(isVideo ? View.VISIBLE : View.GONE);
		if (thumbView == null) {
			return;
		}
		if (thumbView.getVisibility() != View.VISIBLE) {
			return;
		}
		thumbView.setBackgroundResource(R.drawable.bg_loading_no_border);
	}
	
	/**
	 * Positions 0–2 select a slot. Any other position gives null, and setThumbBitmap then does
	 * nothing.
	 */
	public void setImage(Bitmap bitmap, int position) {
		ImageView thumbView = null;
		if (position == 0) {
			thumbView = thumbView1;
		} else if (position == 1) {
			thumbView = thumbView2;
		} else if (position == 2) {
			thumbView = thumbView3;
		} 
		setThumbBitmap(thumbView, bitmap);
	}
	
	private static void setThumbBitmap(ImageView imageView, Bitmap bitmap) {
		if (imageView == null) {
			return;
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
            // A null bitmap shows a light grey placeholder instead of the previous thumbnail.
            imageView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
		}
	}
	
	/**
	 * Builds fileData lazily and once, so an existing fileData is kept. The local flag chooses
	 * between the local and remote FileDataUtils builders, both fed from gsonData.
	 */
	private void prepareFileData(FileItem item) {
		if (item == null) {
			return;
		}
		if (item.fileData != null) {
			return;
		}
		if (item.local) {
			item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
		} else {
			item.fileData = FileDataUtils.createFileData(item.gsonData);
		}
	}
	
	/**
	 * Model for one statistics card. The constructors fill the inherited key and fileItemList.
	 * isYun, yunDate, yuntitle, relativeYear and relativeMonth are set from outside and read by
	 * setInfo.
	 */
	public static class StatItem extends BaseItem {
		public static final String KEY_WELCOME = "key_welcome";
		public int year;
		public int month;
		public int count;
		public int relativeYear;
		public int relativeMonth;
		public int dateType;
		public String des;
		public long bid;
		public long sid;
		public boolean isYun;
		public String yunDate;
		public String yuntitle;
        public Date birth;
        public boolean isLitClass;
        public boolean lineInvisible;
        public long cid;

        /**
         * A null actiStat leaves every field at its default, except the item type passed to the
         * superclass.
         */
        public StatItem(Context context, ActivityStatis actiStat, int type) {
			super(type);
			if (actiStat != null) {
				int date = 0;
				if (actiStat.getDate() != null) {
					date = actiStat.getDate().intValue();
				}
				long bid = 0;
				if (actiStat.getBid() != null) {
					bid = actiStat.getBid().longValue();
				}
				this.bid = bid;
				// sid is the arithmetic sum of the date number and the bid (for example 202005 + 7
				// = 202012), and the key is created from that sum.
				sid = date + bid;
				this.key = BaseItem.createKey(sid);
				String des = "";
				fileItemList = new ArrayList<>();
				List<Activity> actList = actiStat.getActList();
				int index = 0;
				if (actList != null && !actList.isEmpty()) {
					// Items with no item id get made-up negative ids that count down from -100
					// (-100, -101, …), so each one stays distinct within this card.
					long minusID = -100;
					// The outer loop stops once index passes 3, and the inner loop stops adding at
					// 3, so fileItemList holds at most three entries.
					for (int i = 0; i < actList.size() && index <= 3; i++) {
						Activity act = actList.get(i);
						if (act != null) {
							// Growth text is built only while des is still empty, so once one
							// activity has produced text, later activities are not parsed for it.
							if (TextUtils.isEmpty(des)) {
								List<ActivityItem> infoList;
								infoList = act.getItemList();
								if (infoList != null) {
									// parsed data is kept across items, so a failed parse reuses the previous result
									GrowthData gdata = null;
									PregnantWeight pregnantWeight = null;
									for (int j = 0; j < infoList.size(); j++) {
										ActivityItem item = infoList.get(j);
										if(item != null) {
											Gson gson = GsonUtil.createGson();
											int type1 = 0;
											if (item.getType() != null) {
												type1 = item.getType();
											}
											// Type 3 holds growth JSON. A positive height replaces
											// des, while weight and head append to it with
											// spaceStr2 between parts. A later type-3 item with a
											// height therefore starts des over.
											if (type1 == 3) {
												String spaceStr = context.getResources().getString(R.string.growth_height_weight_space_1);
												String spaceStr2 = context.getResources().getString(R.string.growth_height_weight_space);
												String gdatastr = item.getData();
												if (gdatastr != null) {
													try {
														gdata = gson.fromJson(gdatastr, GrowthData.class);
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (gdata != null) {
														float height = 0, weight = 0, head = 0;
														if (gdata.getHeight() != null) {
															height = gdata.getHeight().floatValue();
														}
														if (gdata.getWeight() != null) {
															weight = gdata.getWeight().floatValue();
														}
														if (gdata.getHead() != null) {
															head = gdata.getHead().floatValue();
														}
														if (height > 0) {
															des = context.getResources().getString(R.string.str_babyinfo_height)
																	+ spaceStr + GrowthMgr.height2String(height) +
																	spaceStr + context.getResources().getString(R.string.growth_height_unit);
														}
														if (weight > 0) {
															if(!TextUtils.isEmpty(des)) {
																des += spaceStr2;
															}
															des += context.getResources().getString(R.string.str_babyinfo_weight)
																	+ spaceStr + GrowthMgr.weight2String(weight) +
																	spaceStr + context.getResources().getString(R.string.growth_weight_unit);
														}
														// Head goes on a new line only when both height and
														// weight are present. For example, height 80, weight
														// 10 and head 45 give the height and weight joined
														// on one line and the head on a second line.
														if (head > 0) {
															if (height > 0 && weight > 0) {
																des += "\n";
															} else if (!TextUtils.isEmpty(des)) {
																des += spaceStr2;
															}
															des += context.getResources().getString(R.string.str_babyinfo_hwidth)
																	+ spaceStr + GrowthMgr.height2String(head) +
																	spaceStr + context.getResources().getString(R.string.growth_height_unit);
														}

													}
												}
											} else if (type1 == 8) {
                                                String spaceStr = context.getResources().getString(R.string.growth_height_weight_space_1);
                                                String spaceStr2 = context.getResources().getString(R.string.growth_height_weight_space);
                                                String gdatastr = item.getData();
                                                if (gdatastr != null) {
                                                    try {
                                                        pregnantWeight = gson.fromJson(gdatastr, PregnantWeight.class);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (pregnantWeight != null) {
                                                        float height = 0, weight = 0;
                                                        if (pregnantWeight.getHeight() != null) {
                                                            height = pregnantWeight.getHeight().floatValue();
                                                        }
                                                        if (pregnantWeight.getWeight() != null) {
                                                            weight = pregnantWeight.getWeight().floatValue();
                                                        }
                                                        if (height > 0) {
                                                            des = context.getResources().getString(R.string.str_babyinfo_height)
                                                                    + spaceStr + GrowthMgr.height2String(height) +
                                                                    spaceStr + context.getResources().getString(R.string.growth_height_unit);
                                                        }
                                                        if (weight > 0) {
                                                            if(!TextUtils.isEmpty(des)) {
                                                                des += spaceStr2;
                                                            }
                                                            des += context.getResources().getString(R.string.str_babyinfo_weight)
                                                                    + spaceStr + GrowthMgr.weight2String(weight) +
                                                                    spaceStr + context.getResources().getString(R.string.growth_weight_unit);
                                                        }
                                                    }
                                                }
                                            }
										}
									}
								}
							}

							// If no growth text came from the items, the activity's own
							// description is used, and the first non-empty one is kept.
							if (TextUtils.isEmpty(des)) {
								String str = act.getDes();
								if (!TextUtils.isEmpty(str)) {
									des = str;
								}
							}

							List<ActivityItem> infoList;
							infoList = act.getItemList();
							if (infoList != null && !infoList.isEmpty()) {
								int displayCount = 3;
								for (int j = 0; j < infoList.size() && index < displayCount; j++) {
									ActivityItem item = infoList.get(j);
									if (item != null && item.getType() != null) {
										// Types 1 and 0 add a video or photo entry only when data
										// is non-empty. Data containing "http" is stored as a URL,
										// and anything else is stored as JSON in gsonData for
										// prepareFileData.
										if (item.getType() == 1) {
											if (!TextUtils.isEmpty(item.getData())) {
												FileItem fileItem = new FileItem(itemType, index, key);
												fileItem.isVideo = true;
												fileItem.local = ActivityMgr.isLocal(item);
												if (item.getData().contains("http")) {
													fileItem.url = item.getData();
												} else {
													fileItem.gsonData = item.getData();
												}
												if (item.getItemid() != null) {
													fileItem.id = item.getItemid();
												} else {
													fileItem.id = minusID;
													minusID--;
												}
												fileItemList.add(fileItem);
												index++;
											}
										} else if (item.getType() == 0) {
											if (!TextUtils.isEmpty(item.getData())) {
												FileItem fileItem = new FileItem(itemType, index, key);
												fileItem.local = ActivityMgr.isLocal(item);
												if (item.getData().contains("http")) {
													fileItem.url = item.getData();
												} else {
													fileItem.gsonData = item.getData();
												}
												if (item.getItemid() != null) {
													fileItem.id = item.getItemid();
												} else {
													fileItem.id = minusID;
													minusID--;
												}
												fileItem.isVideo = false;
												fileItemList.add(fileItem);
												index++;
											}
										} else if (item.getType() == 4) {
											// Type 4 adds an entry under KEY_WELCOME instead of
											// the card key, without checking data. It still uses
											// one of the three slots.
											FileItem fileItem = new FileItem(itemType, index, KEY_WELCOME);
											fileItemList.add(fileItem);
											index++;
										}
									}
								}
							}
						}
					}
				}
				// The description is kept only when no file item was added. This matches setInfo,
				// which shows either text or photos.
				if (index <= 0) {
					this.des = des;
				}
			}
		}

        /**
         * The class-activity form: it marks isLitClass, uses cid where the other constructor uses
         * bid, and skips growth parsing, so des comes only from activity descriptions.
         */
        public StatItem(com.dw.btime.dto.litclass.ActivityStatis actiStat, int type) {
            super(type);
            isLitClass = true;
            if (actiStat != null) {
                int date = 0;
                if (actiStat.getDate() != null) {
                    date = actiStat.getDate().intValue();
                }
                long bid = 0;
                if (actiStat.getCid() != null) {
                    bid = actiStat.getCid().longValue();
                }
                // The class id takes bid's place in the sid sum and the key, and the bid field
                // stays 0.
                this.cid = bid;
                sid = date + bid;
                this.key = BaseItem.createKey(sid);
                String des = "";
                fileItemList = new ArrayList<>();
				List<com.bravero.webser.litclass.api.Activity> actList = actiStat.getActList();
                int index = 0;
                if (actList != null && !actList.isEmpty()) {
                    long minusID = -100;
                    for (int i = 0; i < actList.size() && index <= 3; i++) {
						com.bravero.webser.litclass.api.Activity act = actList.get(i);
                        if (act != null) {
                            // The first non-empty activity description wins, and later activities
                            // keep that value.
                            if (TextUtils.isEmpty(des)) {
                                String str = act.getDes();
                                if (!TextUtils.isEmpty(str)) {
                                    des = str;
                                }
                            }

							List<com.dw.btime.dto.litclass.ActivityItem> infoList;
                            infoList = act.getItemList();
                            if (infoList != null && !infoList.isEmpty()) {
                                int displayCount = 3;
                                for (int j = 0; j < infoList.size() && index < displayCount; j++) {
                                    com.dw.btime.dto.litclass.ActivityItem item = infoList.get(j);
                                    if (item != null && item.getType() != null) {
                                        if (item.getType() == 1) {
                                            if (!TextUtils.isEmpty(item.getData())) {
                                                FileItem fileItem = new FileItem(itemType, index, key);
                                                fileItem.isVideo = true;
                                                fileItem.local = LitClassMgr.isLocal(item);
                                                if (item.getData().contains("http")) {
                                                    fileItem.url = item.getData();
                                                } else {
                                                    fileItem.gsonData = item.getData();
                                                }
                                                if (item.getItemid() != null) {
                                                    fileItem.id = item.getItemid();
                                                } else {
                                                    fileItem.id = minusID;
                                                    minusID--;
                                                }
                                                fileItemList.add(fileItem);
                                                index++;
                                            }
                                        } else if (item.getType() == 0) {
                                            if (!TextUtils.isEmpty(item.getData())) {
                                                FileItem fileItem = new FileItem(itemType, index, key);
                                                fileItem.local = LitClassMgr.isLocal(item);
                                                if (item.getData().contains("http")) {
                                                    fileItem.url = item.getData();
                                                } else {
                                                    fileItem.gsonData = item.getData();
                                                }
                                                if (item.getItemid() != null) {
                                                    fileItem.id = item.getItemid();
                                                } else {
                                                    fileItem.id = minusID;
                                                    minusID--;
                                                }
                                                fileItem.isVideo = false;
                                                fileItemList.add(fileItem);
                                                index++;
                                            }
                                        } else if (item.getType() == 5) {
                                            FileItem fileItem = new FileItem(itemType, index, KEY_WELCOME);
                                            fileItemList.add(fileItem);
                                            index++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // As above, des is stored only when the card has no file items.
                if (index <= 0) {
                    this.des = des;
                }
            }
        }
	}
}
