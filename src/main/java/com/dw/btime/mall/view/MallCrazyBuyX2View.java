/*
 * Renders one sale or topic banner cell in a mall list, backed by the inherited banner image and
 * three text views (mRestTv, mSecTv, mJoinTv). One setInfo overload takes a layout item: it sizes
 * the banner from the image's own dimensions, stores the click target, and fills the texts from
 * the item's extra info. The other takes a topic item and hands the text binding to one of three
 * helpers chosen by its displayType. Both overloads turn a status code plus start and end times
 * into a label: ended, started today, hours left, or days left. The click listener forwards
 * whatever id, URL, data source and tracking info the last setInfo call stored.
 */
package com.dw.btime.mall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.dw.btime.R;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.sale.SaleExtraInfo;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.TopicBaseView;

import java.text.SimpleDateFormat;

public class MallCrazyBuyX2View extends TopicBaseView {
    /**
     * Width-to-height ratio for the default banner; on a 1080 px wide screen the height is 1080 /
     * 2.48 = 435.48, truncated to 435.
     */
    private float                   bannerRatio  = 2.48f;
    /**
     * Starts at the ratio-based height and is replaced by the image's own proportion when a layout
     * item carries parsable file data; the topic overload reads it as the display height.
     */
    private int                     bannerHeight;
    private String                  itemUrl;
    private long                    itemId;
    private IQbb6UrlListener qbb6UrlListener;
    private int                     dataSource;
    private String                  logTrackInfo;
    private int                     viewType;

    public MallCrazyBuyX2View(Context context) {
        super(context);
        updateBannerLayout();

        // Reads the fields when the click happens, not when the listener is created, so each tap
        // uses the values from the most recent setInfo call.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qbb6UrlListener != null) {
                    qbb6UrlListener.onQbb6Click(itemId,itemUrl, dataSource, logTrackInfo);
                }
            }
        });
    }

    public void setQbb6UrlListener(IQbb6UrlListener listener) {
        qbb6UrlListener = listener;
    }

    /**
     * Called from the constructor, so the banner gets a full-width, ratio-based size before any
     * data is bound.
     */
    private void updateBannerLayout() {
        bannerHeight = (int) (mScreenWidth / bannerRatio);

        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams)mBannerIv.getLayoutParams());
        // Views built in code may have no layout params yet, so new ones are created at the target
        // size; otherwise the existing ones are resized in place.
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(mScreenWidth, bannerHeight);
        } else {
            lp.width = mScreenWidth;
            lp.height = bannerHeight;
        }
        lp.topMargin = 0;
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.bottomMargin = 0;
        mBannerIv.setLayoutParams(lp);
    }

    /**
     * Clears only the banner, URL and id; dataSource and logTrackInfo change only when the next
     * layout item supplies them.
     */
    private void resetState() {
        setBanner(null);
        itemUrl = null;
        itemId = 0;
    }

    /**
     * A null item leaves the view exactly as it was. Only the first file item and the first layout
     * item are read.
     */
    public void setInfo(SaleLayoutUIItem item) {
        if (item != null) {
            resetState();
            if(item.fileItemList != null && !item.fileItemList.isEmpty()) {
                FileItem bannerFileItem = item.fileItemList.get(0);
                if (bannerFileItem != null && !TextUtils.isEmpty(bannerFileItem.gsonData)) {
                    try {
                        FileData fileData = FileDataUtils.createFileData(bannerFileItem.gsonData);
                        // A null result skips only the banner sizing, so the layoutItems binding
                        // below still runs.
                        if(fileData != null) {
                        int h = fileData.getHeight();
                        int w = fileData.getWidth();
                        // Integer arithmetic, multiplied before dividing: a 1000 x 400 image on a
                        // 1080 px screen gives 1080 * 400 / 1000 = 432. A zero width throws
                        // ArithmeticException, which the catch below absorbs, so bannerHeight
                        // keeps its earlier value.
                        bannerHeight = mScreenWidth * h / w;
                        // Written back to the file item so the image load can request the same
                        // size the view will show.
                        bannerFileItem.displayWidth = mScreenWidth;
                        bannerFileItem.displayHeight = bannerHeight;

                        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams)mBannerIv.getLayoutParams());
                        if (lp == null) {
                            lp = new FrameLayout.LayoutParams(mScreenWidth, bannerHeight);
                        } else {
                            lp.width = mScreenWidth;
                            lp.height = bannerHeight;
                        }
                        lp.topMargin = 0;
                        lp.leftMargin = 0;
                        lp.rightMargin = 0;
                        lp.bottomMargin = 0;
                        mBannerIv.setLayoutParams(lp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (item.layoutItems != null && !item.layoutItems.isEmpty()) {
                SaleLayoutItem layoutItem = item.layoutItems.get(0);
                if (layoutItem != null) {
                    itemUrl = layoutItem.getUrl();
                    // The id and data source are boxed, so they are copied only when present; a
                    // missing id stays 0 from resetState.
                    if (layoutItem.getId() != null) {
                        itemId = layoutItem.getId();
                    }
                    if (layoutItem.getDataSource() != null) {
                        dataSource = layoutItem.getDataSource();
                    }
                    logTrackInfo = layoutItem.getLogTrackInfo();
                    // Removes any icon that earlier binding may have left on the join text.
                    mJoinTv.setCompoundDrawables(null, null, null, null);

                    SaleExtraInfo extraInfo = layoutItem.getExtraInfo();
                    if (extraInfo != null) {
                        long start = 0;
                        long end = 0;
                        int status = 0;
                        // Records whether an end date exists; without one, the countdown label
                        // below stays hidden.
                        boolean endTm = false;

                        if (extraInfo.getStartDate() != null) {
                            start = extraInfo.getStartDate().getTime();
                        }
                        if (extraInfo.getEndDate() != null) {
                            end = extraInfo.getEndDate().getTime();
                            endTm = true;
                        }
                        if (extraInfo.getStatus() != null) {
                            status = extraInfo.getStatus();
                        }

                        // Status 3 shows the sold-out overlay; every other status hides it.
                        if (status == 3) {
                            setSaleOutVisible(true);
                        } else {
                            setSaleOutVisible(false);
                        }

                        int subTextColor = getResources().getColor(R.color.color_light_gray_969696);
                        int firstTextColor = getResources().getColor(R.color.color_event_topic_list_item_sec_sel);
                        int secondTextColor = getResources().getColor(R.color.color_mall_title_bar_text);
                        // Layout type 37 gets the countdown treatment; any other type shows the
                        // server-provided suffix instead.
                        if(item.layoutType == 37) {
                            String leafStr = "";
                            mRestTv.setTextColor(firstTextColor);
                            if (!TextUtils.isEmpty(extraInfo.getPrefix())) {
                                // When a prefix is shown, this spacer string goes in front of the
                                // title so the two do not run together.
                                leafStr = getResources().getString(R.string.str_space_help);
                                mRestTv.setVisibility(View.VISIBLE);
                                mRestTv.setText(extraInfo.getPrefix());
                            } else {
                                mRestTv.setVisibility(View.GONE);
                            }
                            mSecTv.setTextColor(secondTextColor);
                            if (!TextUtils.isEmpty(extraInfo.getTitle())) {
                                mSecTv.setVisibility(View.VISIBLE);
                                mSecTv.setText(leafStr + extraInfo.getTitle());
                            } else {
                                mSecTv.setVisibility(View.GONE);
                            }

                            mJoinTv.setTextColor(subTextColor);
                            // Statuses other than 0 and 3 get a fixed label: 1 maps to status8 and
                            // every other value to status6. Status 0 and 3 fall through to the
                            // time-based label.
                            if (status != 0 && status != 3) {
                                mJoinTv.setVisibility(View.VISIBLE);

                                if (status == 1) {
                                    mJoinTv.setText(R.string.str_event_topic_sec_status8);
                                } else {
                                    mJoinTv.setText(R.string.str_event_topic_sec_status6);
                                }
                            } else {
                                long time = System.currentTimeMillis();
                                long restTime = end - time;
                                long timeToStart = start - time;
                                // The label is shown only once the start has passed and an end
                                // date exists; a missing start date counts as 0, so that test
                                // always passes.
                                if (timeToStart <= 0 && endTm) {
                                    mJoinTv.setVisibility(View.VISIBLE);
                                    if (restTime <= 0) {
                                        mJoinTv.setText(R.string.str_event_topic_sec_status6);
                                    } else {
                                        // An item that started today gets the status7 label
                                        // instead of a countdown.
                                        if (DateUtils.isTheSameDay(start, time)) {
                                            mJoinTv.setText(R.string.str_event_topic_sec_status7);
                                        } else {
                                            // Example: restTime 5,400,000 ms gives hour 1.5, which
                                            // is under 24, so status10 is formatted with (int) 1.
                                            // Anything under one hour uses status5. 172,800,000 ms
                                            // gives day 2.0 and the status9 text.
                                            float hour = (float) restTime / 3600000L;
                                            float day = (float) restTime / 86400000L;
                                            if (hour < 24) {
                                                // Only the under-24-hour countdown uses the
                                                // highlight color; the day count keeps the grey set
                                                // above.
                                                mJoinTv.setTextColor(firstTextColor);
                                                if (hour < 1) {
                                                    mJoinTv.setText(R.string.str_event_topic_sec_status5);
                                                } else {
                                                    String hourStr = getResources().getString(R.string.str_event_topic_sec_status10, (int)hour);
                                                    mJoinTv.setText(hourStr);
                                                }
                                            } else {
                                                String dayStr = getResources().getString(R.string.str_event_topic_sec_status9, (int)day);
                                                mJoinTv.setText(dayStr);
                                            }
                                        }
                                    }
                                } else {
                                    mJoinTv.setVisibility(View.GONE);
                                }
                            }
                            mJoinTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                        } else {
                            String leafStr = "";
                            mRestTv.setTextColor(firstTextColor);
                            if (!TextUtils.isEmpty(extraInfo.getPrefix())) {
                                leafStr = getResources().getString(R.string.str_space_help);
                                mRestTv.setVisibility(View.VISIBLE);
                                mRestTv.setText(extraInfo.getPrefix());
                            } else {
                                mRestTv.setVisibility(View.GONE);
                            }
                            mSecTv.setTextColor(secondTextColor);
                            if (!TextUtils.isEmpty(extraInfo.getTitle())) {
                                mSecTv.setVisibility(View.VISIBLE);
                                mSecTv.setText(leafStr + extraInfo.getTitle());
                            } else {
                                mSecTv.setVisibility(View.GONE);
                            }
                            mJoinTv.setTextColor(subTextColor);
                            if (!TextUtils.isEmpty(extraInfo.getSuffix())) {
                                mJoinTv.setVisibility(View.VISIBLE);
                                mJoinTv.setText(extraInfo.getSuffix());
                            } else {
                                mJoinTv.setVisibility(View.GONE);
                            }
                            mJoinTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                        }

                    } else {
                        // With no extra info, or no usable layout item, all three texts are hidden
                        // so stale text from a recycled view does not show.
                        hideSaleViews();
                    }
                } else {
                    hideSaleViews();
                }
            } else {
                hideSaleViews();
            }
        }
    }

    private void hideSaleViews(){
        mSecTv.setVisibility(View.GONE);
        mRestTv.setVisibility(View.GONE);
        mJoinTv.setVisibility(View.GONE);
    }

    /**
     * The date pattern comes from a string resource, which is why the locale lint warning is
     * suppressed.
     */
    @SuppressLint("SimpleDateFormat")
    public void setInfo(SaleFieldTopicItem fieldTopicItem, int viewType) {
        // Stored before binding, because the helpers call isSpecialViewType while they run.
        this.viewType = viewType;
        if (fieldTopicItem != null) {
            // The topic item has no image size of its own, so it takes the current bannerHeight,
            // which is the ratio height unless an earlier layout item replaced it.
            fieldTopicItem.displayHeight = bannerHeight;
            fieldTopicItem.displayWidth = mScreenWidth;

            long startTm = 0;
            long endTm = 0;
            int grabCount = 0;

            if (fieldTopicItem.startTime != null) {
                startTm = fieldTopicItem.startTime.getTime();
            }
            if (fieldTopicItem.endTime != null) {
                endTm = fieldTopicItem.endTime.getTime();
            }
            // A negative postNum is ignored and the count stays 0.
            if (fieldTopicItem.postNum >= 0) {
                grabCount = fieldTopicItem.postNum;
            }
            SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.data_format_12));

            // displayType 0 means a field topic with its status and grab count, 1 means a
            // layout-style countdown, and any other value shows only the grab count.
            if (fieldTopicItem.displayType == 0) {
                bindFieldTopicStatus(fieldTopicItem.status, startTm, endTm, grabCount, format);
            } else if (fieldTopicItem.displayType == 1) {
                bindLayoutTopicStatus(fieldTopicItem.status, startTm, endTm, fieldTopicItem.title, fieldTopicItem.prefix);
            } else {
                bindGrabCount(fieldTopicItem.title, fieldTopicItem.prefix, grabCount);
            }

            mJoinTv.setCompoundDrawables(null, null, null, null);
            // For operator accounts, the order value is put in front of whatever text the chosen
            // helper left on the join view, so this must run after binding.
            if (Utils.isOperator()) {
                String str = mJoinTv.getText().toString();
                mJoinTv.setText("order : " + fieldTopicItem.order + "," + str);
            }

            // Uses saleStatus, not the status passed to the helpers, to decide on the sold-out
            // overlay.
            if (fieldTopicItem.saleStatus == 3) {
                setSaleOutVisible(true);
            } else {
                setSaleOutVisible(false);
            }
        }
    }

    /**
     * View type 2 skips the "started today" shortcut, so such cells always show a countdown.
     */
    private boolean isSpecialViewType() {
        return viewType == 2;
    }

    /**
     * mSecTv carries the status or countdown and mJoinTv carries the grab count or start date;
     * mRestTv is shown only beside a countdown.
     */
    private void bindFieldTopicStatus(int status, long start, long end,
                                      int grabCount, SimpleDateFormat format) {
        int firstTextColor = getResources().getColor(R.color.color_event_topic_list_item_sec_sel);
        int subTextColor = getResources().getColor(R.color.color_event_topic_list_item_sec_nor);
        mRestTv.setTextColor(subTextColor);
        // Any non-zero status ends the countdown: 2 shows status8 and every other value shows
        // status6, both in the grey color.
        if (status != 0) {
            mRestTv.setVisibility(View.GONE);
            mSecTv.setVisibility(View.VISIBLE);
            mSecTv.setTextColor(subTextColor);
            if (status == 2) {
                mSecTv.setText(R.string.str_event_topic_sec_status8);
            } else {
                mSecTv.setText(R.string.str_event_topic_sec_status6);
            }
        } else {
            long time = System.currentTimeMillis();
            long restTime = end - time;
            long timeToStart = start - time;
            // Before the start time both status texts are hidden, but the join text below is still
            // set and shown.
            if (timeToStart > 0) {
                mRestTv.setVisibility(View.GONE);
                mSecTv.setVisibility(View.GONE);
            } else {
                if (restTime <= 0) {
                    mRestTv.setVisibility(View.GONE);
                    mSecTv.setVisibility(View.VISIBLE);
                    mSecTv.setTextColor(subTextColor);
                    mSecTv.setText(R.string.str_event_topic_sec_status6);
                } else {
                    mSecTv.setVisibility(View.VISIBLE);
                    if (!isSpecialViewType() &&
                            DateUtils.isTheSameDay(start, time)) {
                        mRestTv.setVisibility(View.GONE);
                        mSecTv.setTextColor(subTextColor);
                        mSecTv.setText(R.string.str_event_topic_sec_status7);
                    } else {
                        mRestTv.setVisibility(View.VISIBLE);
                        float hour = (float) restTime / 3600000L;
                        float day = (float) restTime / 86400000L;
                        if (hour < 24) {
                            mSecTv.setTextColor(firstTextColor);
                            if (hour < 1) {
                                mSecTv.setText(R.string.str_event_topic_sec_status5);
                            } else {
                                String hourStr = getResources().getString(R.string.str_event_topic_sec_status1, (int)hour);
                                mSecTv.setText(hourStr);
                            }
                        } else {
                            // Countdowns of a day or more go to setDayTime with the fractional day
                            // value and the grey color.
                            setDayTime(day, subTextColor);
                        }
                    }
                }
            }
        }
        // Status 2 shows the formatted start time when one exists and blank text otherwise; a
        // start of 0 means no start date was given.
        if (status == 2) {
            if (start > 0) {
                mJoinTv.setText(getResources().getString(R.string.str_sale_topic_special_get, format.format(start)));
            } else {
                mJoinTv.setText("");
            }
        } else {
            // The "fewer than ten" wording is used only while status is 0; for example, grabCount
            // 7 with status 1 still shows the number.
            if (grabCount < 10 && status == 0) {
                mJoinTv.setText(R.string.str_crazy_buy_specil_grab_less);
            } else {
                mJoinTv.setText(getResources().getString(R.string.str_crazy_buy_specil_grab_num, grabCount));
            }
        }
        // Always visible and at 14 sp, larger than the 12 sp used by the other two helpers.
        mJoinTv.setVisibility(View.VISIBLE);
        mJoinTv.setTextColor(subTextColor);
        mJoinTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
    }

    /**
     * Mirrors the type-37 layout branch above, but status 2 maps to status8 here, and view type 2
     * skips the same-day shortcut.
     */
    private void bindLayoutTopicStatus(int status, long start, long end,
                                       String title, String prefix) {
        int subTextColor = getResources().getColor(R.color.color_light_gray_969696);
        int firstTextColor = getResources().getColor(R.color.color_event_topic_list_item_sec_sel);
        int secondTextColor = getResources().getColor(R.color.color_mall_title_bar_text);
        String leafStr = "";
        mRestTv.setTextColor(firstTextColor);
        if (!TextUtils.isEmpty(prefix)) {
            leafStr = getResources().getString(R.string.str_space_help);
            mRestTv.setVisibility(View.VISIBLE);
            mRestTv.setText(prefix);
        } else {
            mRestTv.setVisibility(View.GONE);
        }
        mSecTv.setTextColor(secondTextColor);
        if (!TextUtils.isEmpty(title)) {
            mSecTv.setVisibility(View.VISIBLE);
            mSecTv.setText(leafStr + title);
        } else {
            mSecTv.setVisibility(View.GONE);
        }
        mJoinTv.setTextColor(subTextColor);

        // A non-zero status shows a fixed label without looking at the clock.
        if (status != 0) {
            mJoinTv.setVisibility(View.VISIBLE);
            if (status == 2) {
                mJoinTv.setText(R.string.str_event_topic_sec_status8);
            } else {
                mJoinTv.setText(R.string.str_event_topic_sec_status6);
            }
        } else {
            long time = System.currentTimeMillis();
            long restTime = end - time;
            long timeToStart = start - time;
            // Before the start time the join text is hidden completely.
            if (timeToStart > 0) {
                mJoinTv.setVisibility(View.GONE);
            } else {
                mJoinTv.setVisibility(View.VISIBLE);
                if (restTime <= 0) {
                    mJoinTv.setText(R.string.str_event_topic_sec_status6);
                } else {
                    if (!isSpecialViewType() &&
                            DateUtils.isTheSameDay(start, time)) {
                        mJoinTv.setText(R.string.str_event_topic_sec_status7);
                    } else {
                        // Uses the same hour and day arithmetic as the other countdowns; for
                        // example, 30 hours left gives day 1.25, shown as 1 through the status9
                        // format.
                        float hour = (float) restTime / 3600000L;
                        float day = (float) restTime / 86400000L;
                        if (hour < 24) {
                            mJoinTv.setTextColor(firstTextColor);
                            if (hour < 1) {
                                mJoinTv.setText(R.string.str_event_topic_sec_status5);
                            } else {
                                String hourStr = getResources().getString(R.string.str_event_topic_sec_status10, (int)hour);
                                mJoinTv.setText(hourStr);
                            }
                        } else {
                            String dayStr = getResources().getString(R.string.str_event_topic_sec_status9, (int)day);
                            mJoinTv.setText(dayStr);
                        }
                    }
                }
            }
        }
        mJoinTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
    }

    /**
     * Shows prefix and title like the layout binding, then the grab count with only the number
     * drawn in the highlight color.
     */
    private void bindGrabCount(String title, String prefix, int grabCount) {
        int firstTextColor = getResources().getColor(R.color.color_event_topic_list_item_sec_sel);
        int secondTextColor = getResources().getColor(R.color.color_mall_title_bar_text);
        String leafStr = "";
        mRestTv.setTextColor(firstTextColor);
        if (!TextUtils.isEmpty(prefix)) {
            leafStr = getResources().getString(R.string.str_space_help);
            mRestTv.setVisibility(View.VISIBLE);
            mRestTv.setText(prefix);
        } else {
            mRestTv.setVisibility(View.GONE);
        }

        mSecTv.setTextColor(secondTextColor);
        if (!TextUtils.isEmpty(title)) {
            mSecTv.setVisibility(View.VISIBLE);
            mSecTv.setText(leafStr + title);
        } else {
            mSecTv.setVisibility(View.GONE);
        }

        mJoinTv.setTextColor(secondTextColor);
        mJoinTv.setVisibility(View.VISIBLE);

        // Negative counts are shown as 0 so the formatted text and the span length stay
        // consistent.
        if (grabCount < 0) {
            grabCount = 0;
        }

        // highlight the count, which starts at index 2 of the formatted text
        int len = String.valueOf(grabCount).length();
        String str = getResources().getString(R.string.str_crazy_buy_specil_grab_num, grabCount);
        SpannableString ss = new SpannableString(str);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(firstTextColor);
        // For grabCount 125, len is 3, so characters 2 to 5 of the formatted string get the
        // highlight color; exclusive bounds keep the span from growing if text is inserted at its
        // edges.
        ss.setSpan(foregroundColorSpan, 2, 2 + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mJoinTv.setText(ss);
        mJoinTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
    }
}
