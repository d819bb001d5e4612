/*
 * Row view for a first-time timeline entry: a date, a line with a dot, a tag icon, a picture or
 * text card and a description. setInfo fills every part from an FTListItem, first from the
 * activity's data and then, for six fixed subTypes, overwrites date, picture, tag and description
 * with built-in resources. The row is itself the ITarget that receives the card picture, while
 * getIconTarget returns a second target that loads into the tag image. Padding and line margin are
 * set on every bind so nothing from a previous bind is left.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.Date;

public class FTListItemView extends LinearLayout implements ITarget<Bitmap> {

    private TextView dateView;
    private ImageView lineDot;
    private ImageView line;
    private ImageView tagImage;
    private ImageView picture;
    private TextView desView;
    private MonitorTextView contentView;
    private ImageView videoPlayIcon;
    private int cardImageSize;
    private int defaultImageSize;
    private long curBid;

    public FTListItemView(Context context) {
        this(context, null);
    }

    public FTListItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Content is inflated into this horizontal layout, with 11 dp right padding, before the child
     * views are looked up.
     */
    public FTListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setPadding(0, 0, ScreenUtils.dp2px(context, 11), 0);
        LayoutInflater.from(context).inflate(R.layout.first_time_list_item, this, true);
        lineDot = (ImageView) findViewById(R.id.img_first_time_item_line_dot);
        line = (ImageView) findViewById(R.id.img_first_time_item_line);
        picture = (ImageView) findViewById(R.id.img_first_time_item_pic);
        tagImage = (ImageView) findViewById(R.id.img_first_time_item_tag);
        dateView = (TextView) findViewById(R.id.tv_first_time_item_date);
        desView = (TextView) findViewById(R.id.tv_first_time_item_des);
        videoPlayIcon = (ImageView) findViewById(R.id.img_first_time_item_video_play);
        contentView = (MonitorTextView) findViewById(R.id.tv_first_time_item_content);

        cardImageSize = getResources().getDimensionPixelOffset(R.dimen.first_time_item_card_img_width_height);
        defaultImageSize = cardImageSize;
    }

    public void setCurBid(long curBid) {
        this.curBid = curBid;
    }

    /**
     * ownerlistItem is the reference date for the relative date text; a null item is ignored.
     */
    public void setInfo(FTListItem item, Date ownerlistItem) {
        if (item == null) return;
        ActiListItem activity = item.activity;
        setDateText(item, ownerlistItem);
        setContent(item);
        // Without first-time data the default tag icon is shown.
        if (activity != null && activity.firstTimeData != null) {
            setTagImage(activity.firstTimeData.getFTid());
        } else {
            setTagImage(null);
        }
        setFirstTimeDes(activity);
        // For subTypes 1, 4, 2, 11, 10 and 9 the date is hidden by passing a null reference date,
        // and picture, tag and description are replaced by fixed resources; e.g. subType 2 shows
        // the default picture, the swim tag and the swim text whatever the activity holds. Any
        // other subType keeps what was set above and centres the dot.
        if (item.subType == 1) {
            lineDot.setScaleType(ImageView.ScaleType.FIT_START);
            setDateText(item, null);
            setDefaultFirstTimePicture(R.drawable.bmp_first_time_default);
            setCallMomTag();
            setFirstTimeDes(R.string.str_ft_call_mom_default);
        } else if (item.subType == 4) {
            lineDot.setScaleType(ImageView.ScaleType.FIT_START);
            setDateText(item, null);
            setDefaultFirstTimePicture(R.drawable.bmp_first_time_default);
            setBirthdayTag();
            setFirstTimeDes(R.string.str_ft_birthday_default);
        } else if (item.subType == 2) {
            lineDot.setScaleType(ImageView.ScaleType.FIT_START);
            setDateText(item, null);
            setDefaultFirstTimePicture(R.drawable.bmp_first_time_default);
            setSwimTag();
            setFirstTimeDes(R.string.str_ft_swim_default);
        } else if (item.subType == 11) {
            lineDot.setScaleType(ImageView.ScaleType.FIT_START);
            setDateText(item, null);
            setDefaultFirstTimePicture(R.drawable.bmp_first_time_default);
            setPregCheckTag();
            setFirstTimeDes(R.string.str_ft_pgnt_check);
        } else if (item.subType == 10) {
            lineDot.setScaleType(ImageView.ScaleType.FIT_START);
            setDateText(item, null);
            setDefaultFirstTimePicture(R.drawable.bmp_first_time_default);
            setSicknessTag();
            setFirstTimeDes(R.string.str_ft_pgnt_sickness);
        } else if (item.subType == 9 ) {
            lineDot.setScaleType(ImageView.ScaleType.FIT_START);
            setDateText(item, null);
            setDefaultFirstTimePicture(R.drawable.bmp_first_time_default);
            setFetalMoveTag();
            setFirstTimeDes(R.string.str_ft_pgnt_move);
        } else {
            lineDot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // The first row gets 16 dp of top padding and a 3 dp gap above the line; other rows reset
        // both to 0. Each value is compared first so layout is only requested when it changes.
        if (item.isFirst) {
            int top = ScreenUtils.dp2px(getContext(), 16);
            if (top != getPaddingTop()) {
                setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
            }
            lineDot.setImageResource(R.drawable.ic_timeline_date_circle);
            LinearLayout.LayoutParams editLayoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
            int margin = ScreenUtils.dp2px(getContext(), 3);
            if (editLayoutParams.topMargin != margin) {
                editLayoutParams.topMargin = margin;
                line.setLayoutParams(editLayoutParams);
            }
        } else {
            if (getPaddingTop() != 0) {
                setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
            }
            lineDot.setImageResource(R.drawable.ic_timeline_date_circle);
            LinearLayout.LayoutParams editLayoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
            if (editLayoutParams.topMargin != 0) {
                editLayoutParams.topMargin = 0;
                line.setLayoutParams(editLayoutParams);
            }
        }
    }

    private void setSwimTag() {
        tagImage.setImageResource(R.drawable.ic_ft_swim_big);
    }

    private void setBirthdayTag() {
        tagImage.setImageResource(R.drawable.ic_ft_birthday_big);
    }

    private void setCallMomTag() {
        tagImage.setImageResource(R.drawable.ic_ft_call_mom_big);
    }

    private void setFetalMoveTag() {
        tagImage.setImageResource(R.drawable.ic_ft_fetal_move_big);
    }

    private void setSicknessTag() {
        tagImage.setImageResource(R.drawable.ic_ft_preg_sickness_big);
    }

    private void setPregCheckTag() {
        tagImage.setImageResource(R.drawable.ic_ft_preg_check_big);
    }

    /**
     * A null bitmap, or one that fails to set, leaves the picture empty.
     */
    public void setFirstTimePicture(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                picture.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                picture.setImageDrawable(null);
            }
        } else {
            picture.setImageDrawable(null);
        }
    }

    /**
     * Centred without cropping and made visible, so it shows even for subTypes whose content step
     * hid the picture.
     */
    public void setDefaultFirstTimePicture( @DrawableRes int id) {
        picture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        picture.setImageResource(id);
        BTViewUtils.setViewVisible(picture);
    }

    /**
     * The play icon is hidden first and shown again only for subType 5.
     */
    private void setContent(FTListItem item) {
        BTViewUtils.setViewGone(videoPlayIcon);
        switch (item.subType) {
            case 5:
                // No break: subType 5 falls into the subType 6 handling, so both show the picture
                // and 5 adds the play icon.
                BTViewUtils.setViewVisible(videoPlayIcon);
            case 6:
                BTViewUtils.setViewGone(contentView);
                BTViewUtils.setViewVisible(picture);
                // getAllFileList builds a new list per call but holds the activity's own FileItem,
                // so the display size set here stays on that item.
                if (item.getAllFileList() != null && !item.getAllFileList().isEmpty()) {
                    FileItem fItem = item.getAllFileList().get(0);
                    if (fItem != null) {
                        fItem.displayWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.first_time_item_card_img_width_height);
                        fItem.displayHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.first_time_item_card_img_width_height);
                    }
                }
                // The bitmap itself arrives later through loadResult.
                picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case 7:
                BTViewUtils.setViewGone(contentView);
                BTViewUtils.setViewVisible(picture);
                picture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                picture.setImageResource(R.drawable.icon_first_time_audio);
                break;
            case 8:
                BTViewUtils.setViewGone(picture);
                BTViewUtils.setViewVisible(contentView);
                // subType 8 reads item.activity directly, so it needs a non-null activity.
                contentView.setBTText(item.activity.des);
                break;
            default:
                // Any other subType shows neither picture nor text.
                BTViewUtils.setViewGone(contentView);
                BTViewUtils.setViewGone(picture);
                break;
        }
    }

    private void setDateText(FTListItem item, Date ownerlistItem) {
        // The date needs the item, reference date, activity and activity time; otherwise the view
        // is hidden.
        if (item != null && ownerlistItem != null && item.activity != null && item.activity.time != null) {
            String date = BTDateUtils.getTimeString(item.activity.time.getTime(),
                    ownerlistItem.getTime(), getContext(), true, item.edcTime);
            dateView.setText(date);
            BTViewUtils.setViewVisible(dateView);
        } else {
            BTViewUtils.setViewGone(dateView);
            // Set GONE first, then switched to INVISIBLE for the first row so the date still takes
            // up its space there.
            if (item != null && item.isFirst) {
                BTViewUtils.setViewInVisible(dateView);
            }
        }
    }
    /**
     * A null id shows the default tag; ids 109, 105, 103, 3, 17 and 10 each map to one tag, and
     * any other id leaves the current image unchanged.
     */
    private void setTagImage(Long ft) {
        if (ft == null) {
            tagImage.setImageResource(R.drawable.ic_ft_default_big);
        } else {
            if (ft == 109) {
                setFetalMoveTag();
            } else if (ft == 105) {
                setPregCheckTag();
            } else if (ft == 103) {
                setSicknessTag();
            } else if (ft == 3) {
                setCallMomTag();
            } else if (ft == 17) {
                setSwimTag();
            } else if (ft == 10) {
                setBirthdayTag();
            }
        }
    }
    /**
     * Missing first-time data, or an empty description, clears the view.
     */
    private void setFirstTimeDes(ActiListItem item) {
        if (item != null && item.firstTimeData != null) {
            setFirstTimeDes(item.firstTimeData.getDes());
        } else {
            desView.setText("");
        }
    }

    private void setFirstTimeDes(String des) {
        if (!TextUtils.isEmpty(des)) {
            desView.setText(des);
        } else {
            desView.setText("");
        }
    }

    private void setFirstTimeDes(@StringRes int str) {
        desView.setText(str);
    }

    /**
     * Placeholder and error both clear the picture through loadResult with a null bitmap.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int errorType) {
        loadResult(null, errorType);
    }

    @Override
    public void loadError(Drawable drawable, int errorType) {
        loadResult(null, errorType);
    }

    @Override
    public void loadResult(Bitmap bitmap, int type) {
        setFirstTimePicture(bitmap);
    }

    public ITarget<Bitmap> getIconTarget() {
        return iconTarget;
    }

    /**
     * Separate target for the tag image: a load error restores the default tag, while a
     * placeholder changes nothing.
     */
    private ITarget<Bitmap> iconTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap t, int type) {
                showIconBitmap(t, type);
        }

        @Override
        public void loadPlaceholder(Drawable errorDrawable, int errorType) {
        }

        @Override
        public void loadError(Drawable errorDrawable, int errorType) {
            tagImage.setImageResource(R.drawable.ic_ft_default_big);
        }

        public void showIconBitmap(final Bitmap bmp, int type) {
            tagImage.setImageBitmap(bmp);
        }
    };
}
