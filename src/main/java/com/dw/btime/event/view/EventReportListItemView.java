/*
 * Binds one report entry into a list row: author name, the birthAndLoc text, a time span, the
 * description, a "me" badge, a row of up to five stars and up to four square thumbnails. setInfo
 * copies the entry's data onto the views and sizes the thumbnails, but it loads no images itself.
 * The view is an ITarget<Bitmap>: an image loader delivers bitmaps later through loadResult, which
 * matches each request tag against the entry's file items to route the bitmap to the avatar or to
 * a thumbnail slot. Thumbnail taps are forwarded to an OnPhotoClickListener with the current
 * report id and the slot index.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Common;

import java.util.Date;
import java.util.List;

public class EventReportListItemView extends RelativeLayout implements ITarget<Bitmap> {
    private ImageView headIcon;
    private ImageView meIcon;
    private TextView nameView;
    private TextView birthLocView;
    private TextView timeView;
    private TextView desView;
    private View radioView;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private View thumbView;
    private ImageView thumb1;
    private ImageView thumb2;
    private ImageView thumb3;
    private ImageView thumb4;

    private UserData userData;
    /**
     * Filled by setInfo from getAllFileList. loadResult searches it by request tag, so a result
     * whose tag matches none of the current items is dropped. This keeps a late bitmap from an
     * earlier binding off this view after it is rebound.
     */
    private List<FileItem> fileItems;
    /**
     * The click listeners read this field at tap time rather than capturing it when they are
     * built, so after setInfo rebinds the view a tap reports the newly bound id.
     */
    private long reportId;
    private OnPhotoClickListener photoClickListener;

    public void setOnPhotoClickListener(OnPhotoClickListener l) {
        photoClickListener = l;
    }

    /**
     * Inflates the row layout into this view and looks up every child once. attachToRoot is true,
     * so the layout becomes a child of this view. The stars and thumbnails are searched inside
     * their container views.
     */
    public EventReportListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.event_report_list_item, this, true);
        headIcon = (ImageView) view.findViewById(R.id.iv_head);
        meIcon = (ImageView) view.findViewById(R.id.iv_me);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        birthLocView = (TextView) view.findViewById(R.id.tv_brith_loc);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        desView = (TextView) view.findViewById(R.id.tv_des);

        meIcon = (ImageView) view.findViewById(R.id.iv_me);
        radioView = view.findViewById(R.id.radio_view);
        star1 = (ImageView) radioView.findViewById(R.id.iv_star1);
        star2 = (ImageView) radioView.findViewById(R.id.iv_star2);
        star3 = (ImageView) radioView.findViewById(R.id.iv_star3);
        star4 = (ImageView) radioView.findViewById(R.id.iv_star4);
        star5 = (ImageView) radioView.findViewById(R.id.iv_star5);

        thumbView = view.findViewById(R.id.thumb_view);
        thumb1 = (ImageView) thumbView.findViewById(R.id.iv_thumb1);
        thumb2 = (ImageView) thumbView.findViewById(R.id.iv_thumb2);
        thumb3 = (ImageView) thumbView.findViewById(R.id.iv_thumb3);
        thumb4 = (ImageView) thumbView.findViewById(R.id.iv_thumb4);
        // Each listener passes a fixed slot index, 0 to 3, matching thumb1 to thumb4. A null
        // listener makes the tap do nothing.
        thumb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(reportId, 0);
                }
            }
        });
        thumb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(reportId, 1);
                }
            }
        });
        thumb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(reportId, 2);
                }
            }
        });
        thumb4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(reportId, 3);
                }
            }
        });
    }

    /**
     * A null item changes nothing and leaves whatever the previous binding showed. bodyWidth is
     * the pixel width the thumbnail row may take and is handed to computeThumbWidth.
     */
    public void setInfo(EventReportItem reportItem, int bodyWidth, boolean isFirst, boolean isLast) {
        if (reportItem != null) {
            fileItems = reportItem.getAllFileList();
            reportId = reportItem.reportId;
            //设置上下的padding
            if (isFirst) {
                // Only the first row gets top padding and only the last row gets bottom padding,
                // both sized by the left/right margin dimension. A row that is both first and last
                // takes the top branch only.
                setPadding(0, getResources().getDimensionPixelSize(R.dimen.event_report_margin_l_and_r), 0, 0);
            } else if (isLast) {
                setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.event_report_margin_l_and_r));
            } else {
                setPadding(0, 0, 0, 0);
            }

            //head
            userData = reportItem.userData;
            if (userData != null) {
                if (!TextUtils.isEmpty(userData.getScreenName())) {
                    nameView.setText(userData.getScreenName());
                } else {
                    nameView.setText("");
                }
            } else {
                nameView.setText("");
            }
            if (!TextUtils.isEmpty(reportItem.birthAndLoc)) {
                birthLocView.setText(reportItem.birthAndLoc);
            } else {
                birthLocView.setText("");
            }
            // A missing add time falls back to the current moment, so the span is computed from
            // now instead of from null.
            Date d = reportItem.addTime;
            if (d == null) {
                d = new Date();
            }
            timeView.setText(Common.getTimeSpan(getContext(), d));
            if (!TextUtils.isEmpty(reportItem.trialExperience)) {
                desView.setText(reportItem.trialExperience);
            } else {
                desView.setText("");
            }
            // The badge shows only when the report's uid equals the logged-in UID from the
            // engine's user manager.
            if (reportItem.uid == BTEngine.singleton().getUserMgr().getUID()) {
                meIcon.setVisibility(VISIBLE);
            } else {
                meIcon.setVisibility(GONE);
            }

            //radio
            int radio = reportItem.radio;
            // A radio value from 1 to 5 shows that many stars and sets the rest GONE. Zero or a
            // negative value hides the whole star row.
            if (radio > 0) {
                radioView.setVisibility(VISIBLE);
                if (radio == 1) {
                    star1.setVisibility(VISIBLE);
                    star2.setVisibility(GONE);
                    star3.setVisibility(GONE);
                    star4.setVisibility(GONE);
                    star5.setVisibility(GONE);
                } else if (radio == 2) {
                    star1.setVisibility(VISIBLE);
                    star2.setVisibility(VISIBLE);
                    star3.setVisibility(GONE);
                    star4.setVisibility(GONE);
                    star5.setVisibility(GONE);
                } else if (radio == 3) {
                    star1.setVisibility(VISIBLE);
                    star2.setVisibility(VISIBLE);
                    star3.setVisibility(VISIBLE);
                    star4.setVisibility(GONE);
                    star5.setVisibility(GONE);
                } else if (radio == 4) {
                    star1.setVisibility(VISIBLE);
                    star2.setVisibility(VISIBLE);
                    star3.setVisibility(VISIBLE);
                    star4.setVisibility(VISIBLE);
                    star5.setVisibility(GONE);
                } else if (radio == 5) {
                    star1.setVisibility(VISIBLE);
                    star2.setVisibility(VISIBLE);
                    star3.setVisibility(VISIBLE);
                    star4.setVisibility(VISIBLE);
                    star5.setVisibility(VISIBLE);
                }
            } else {
                radioView.setVisibility(GONE);
            }

            //image
            int count = 0;
            if (reportItem.fileItemList != null && !reportItem.fileItemList.isEmpty()) {
                count = reportItem.fileItemList.size();
            }
            // Slots past the image count are INVISIBLE rather than GONE, so they keep their space
            // and the shown thumbnails stay in the same positions. With five or more images only
            // four slots are shown.
            if (count > 0) {
                thumbView.setVisibility(VISIBLE);
                if (count == 1) {
                    thumb1.setVisibility(VISIBLE);
                    thumb2.setVisibility(INVISIBLE);
                    thumb3.setVisibility(INVISIBLE);
                    thumb4.setVisibility(INVISIBLE);
                } else if (count == 2) {
                    thumb1.setVisibility(VISIBLE);
                    thumb2.setVisibility(VISIBLE);
                    thumb3.setVisibility(INVISIBLE);
                    thumb4.setVisibility(INVISIBLE);
                } else if (count == 3) {
                    thumb1.setVisibility(VISIBLE);
                    thumb2.setVisibility(VISIBLE);
                    thumb3.setVisibility(VISIBLE);
                    thumb4.setVisibility(INVISIBLE);
                } else if (count >= 4) {
                    thumb1.setVisibility(VISIBLE);
                    thumb2.setVisibility(VISIBLE);
                    thumb3.setVisibility(VISIBLE);
                    thumb4.setVisibility(VISIBLE);
                }

                // Every slot gets the same square size whatever the image count, because the size
                // is computed for a row four wide.
                int w = computeThumbWidth(bodyWidth, 4);
                for (int i = 0; i < count; i++) {
                    FileItem fileItem = reportItem.fileItemList.get(i);
                    if (fileItem != null) {
                        // fileData is built from the item's gsonData the first time it is needed
                        // and is kept on the item, so later bindings reuse it.
                        if (fileItem.fileData == null) {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                        // The square size is stored on the item as well as applied to its slot
                        // below.
                        fileItem.displayWidth = w;
                        fileItem.displayHeight = w;

                        ImageView iv = null;
                        if (i == 0) {
                            iv = thumb1;
                        } else if (i == 1) {
                            iv = thumb2;
                        } else if (i == 2) {
                            iv = thumb3;
                        } else if (i == 3) {
                            iv = thumb4;
                        }
                        // For index 4 and above iv stays null and setThumbSize returns at once, so
                        // extra images are given no view.
                        setThumbSize(iv, fileItem.displayWidth, fileItem.displayHeight);
                    }
                }

            } else {
                // With no images the row is hidden and all four slots are reset to the grey
                // placeholder, which clears bitmaps left by an earlier binding.
                thumbView.setVisibility(GONE);
                setThumb(null, 0);
                setThumb(null, 1);
                setThumb(null, 2);
                setThumb(null, 3);
            }
        }
    }

    /**
     * Returns the side length of one thumbnail. This is the resource maximum unless count
     * thumbnails plus count + 1 margins overflow width; in that case the width left after the
     * margins is split by 4. Example with a 100 px maximum, a 10 px margin, count 4 and width 400:
     * space is 50, and 4 × 100 + 50 = 450 > 400, so w = (400 − 50) / 4 = 87 after integer
     * division.
     */
    private int computeThumbWidth(int width, int count) {
        int w = getResources().getDimensionPixelSize(R.dimen.event_report_list_thumb_max_width);
        int space = (count + 1) * getResources().getDimensionPixelSize(R.dimen.event_report_margin_l_and_r);
        if (count * w + space > width) {
            w = (width - space) / 4;
        }
        return w;
    }

    /**
     * A null bitmap selects a default drawable chosen by isMan, so a pending or failed avatar load
     * still shows a placeholder.
     */
    public void setHeadIcon(Bitmap bitmap, boolean isMan) {
        if (bitmap != null) {
            headIcon.setImageBitmap(bitmap);
        } else {
            if (isMan) {
                headIcon.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                headIcon.setImageResource(R.drawable.ic_relative_default_f);
            }
        }
    }

    /**
     * position 0 to 3 selects thumb1 to thumb4. Any other value leaves iv null, and setThumbBitmap
     * ignores it.
     */
    public void setThumb(Bitmap bitmap, int position) {
        ImageView iv = null;
        if (position == 0) {
            iv = thumb1;
        } else if (position == 1) {
            iv = thumb2;
        } else if (position == 2) {
            iv = thumb3;
        } else if (position == 3) {
            iv = thumb4;
        }
        setThumbBitmap(iv, bitmap);
    }

    private void setThumbBitmap(ImageView iv, Bitmap bitmap) {
        if (iv == null) {
            return;
        }
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            // A null bitmap shows a flat opaque ColorDrawable as the empty thumbnail.
            iv.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    private void setThumbSize(ImageView iv, int w, int h) {
        if (iv == null) {
            return;
        }
        // The cast requires the thumbnails to sit in a LinearLayout. With no params yet, new ones
        // are created at the given size; otherwise the existing ones are resized in place.
        // setLayoutParams runs in both cases, so the next layout pass picks up the change.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(w, h);
        } else {
            lp.width = w;
            lp.height = h;
        }
        iv.setLayoutParams(lp);
    }

    /**
     * Placeholders and errors both go through loadResult with a null bitmap, so the matching slot
     * shows its default: the avatar drawable or the grey thumbnail. The drawable passed in is not
     * used.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        // The first file item whose requestTag equals the delivered tag decides the target, and
        // the search stops there. An avatar item updates the head icon using the author's gender,
        // or the isMan-false default when userData is null. Any other item goes to the thumbnail
        // slot at its index.
        if (fileItems != null && !fileItems.isEmpty()) {
            for (FileItem fileItem : fileItems) {
                if (fileItem != null && fileItem.requestTag == requestTag) {
                    if (fileItem.isAvatar) {
                        setHeadIcon(bitmap, userData != null ? Utils.isMan(userData.getGender()) : false);
                    } else {
                        setThumb(bitmap, fileItem.index);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Receives the bound report id and the tapped slot, from 0 for thumb1 to 3 for thumb4.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(long reportId, int position);
    }
}
