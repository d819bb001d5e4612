/*
 * Renders one prenatal check record as a card row. setInfo copies a PrenatalCareDataItem into the
 * title, exam date, summary of selected items, report images, index list and impression sections,
 * showing or hiding each section with its divider. It then sets paddings from whichever dividers
 * ended up visible. updateStyleByState runs before the section blocks, which then overwrite the
 * divider visibility it sets. Edit and top clicks report the dataId from the last setInfo, and
 * setListener gives the same listener to the three child sections. As an ITarget<Bitmap>, loader
 * callbacks are matched to fileItems by request tag and passed to the image section, with
 * placeholder and error sent as a null bitmap.
 */
package com.dw.btime.bpgnt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.module.qbb_fun.FileItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers the SimpleDateFormat built from a resource pattern without an
 * explicit locale.
 */
@SuppressLint("SimpleDateFormat")
public class PgntPrenatalCareItemView extends RelativeLayout implements ITarget<Bitmap> {
    private TextView titleTv;
    private TextView timeTv;
    private TextView editTv;
    private PgntPrenatalCareImgView imgView;
    private PgntPrenatalCareTextView textView;
    private TextView proValueTv;
    private TextView proTv;
    private ImageView divider1;
    private ImageView divider2;
    private ImageView divider3;
    private ImageView divider5;
    private View divider4;
    private ImageView topLine, bottomLine;
    private ImageView statusIcon;
    private PgntPrenatalCareImpressView impressView;
    private ImageView iconView;
    private View topLayout;
    /**
     * Built once in the constructor from the R.string.data_format_1 pattern and reused by every
     * setInfo call to format examDate.
     */
    private SimpleDateFormat dateFormat = null;
    /**
     * Id of the record last bound by setInfo, passed to the edit and top click callbacks; it stays
     * 0 until setInfo receives a non-null item.
     */
    private long dataId;
    private OnPgntCheckListener listener;
    /**
     * The same list reference as the bound item's fileItemList, so setFileDisplaySize's size
     * changes land in it; loadResult searches it to route loaded bitmaps.
     */
    private List<FileItem> fileItems;

    /**
     * Inflates the item layout attached to this view, then caches child views and wires the click
     * handlers that read listener and dataId at click time.
     */
    public PgntPrenatalCareItemView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pgnt_check_list_item, this, true);
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
        editTv = (TextView) view.findViewById(R.id.edit_tv);
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        timeTv = (TextView) view.findViewById(R.id.time_tv);
        proValueTv = (TextView) view.findViewById(R.id.tv_pro_value);
        proTv = (TextView) view.findViewById(R.id.tv_pro);
        imgView = (PgntPrenatalCareImgView) view.findViewById(R.id.check_img);
        textView = (PgntPrenatalCareTextView) view.findViewById(R.id.check_zhibiao_tv);
        impressView = (PgntPrenatalCareImpressView) view.findViewById(R.id.check_impress);
        statusIcon = (ImageView) view.findViewById(R.id.icon);
        divider1 = (ImageView) view.findViewById(R.id.divider1);
        divider2 = (ImageView) view.findViewById(R.id.divider2);
        divider3 = (ImageView) view.findViewById(R.id.divider3);
        divider5 = (ImageView) view.findViewById(R.id.divider5);
        divider4 = view.findViewById(R.id.divider4);
        View div = view.findViewById(R.id.div);
        // The top and bottom connector lines are looked up inside the div container rather than on
        // the whole view.
        topLine = (ImageView) div.findViewById(R.id.top_line);
        bottomLine = (ImageView) div.findViewById(R.id.bottom_line);

        // A click is ignored while no listener is set; otherwise the listener is told which record
        // to edit.
        editTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(dataId);
                }
            }
        });
        // One handler is shared by the status icon and the top layout, so a tap on either gives
        // the same onTopClick(dataId).
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopClick(dataId);
                }
            }
        };
        topLayout = findViewById(R.id.ll_top);
        // Same id as statusIcon, so this is the same ImageView; the icon both shows the time
        // status and takes top clicks.
        iconView = (ImageView) findViewById(R.id.icon);
        iconView.setOnClickListener(l);
        topLayout.setOnClickListener(l);
    }


    /**
     * Stores the listener and hands it to the image, index and impression sections, so photo
     * clicks and expand or collapse events from them reach the same listener.
     */
    public void setListener(OnPgntCheckListener listener) {
        this.listener = listener;
        if (imgView != null) {
            imgView.setOnPgntCheckListener(this.listener);
        }
        if (this.textView != null) {
            textView.setOnPgntCheckListener(this.listener);
        }
        if (impressView != null) {
            impressView.setOnPgntCheckListener(this.listener);
        }
    }

    /**
     * A null dataItem changes nothing, so the view keeps its previous content. Any non-zero status
     * counts as checked, which drives colors, text size, layout anchors and whether divider1 may
     * show. index is passed to the child sections for toggle callbacks.
     */
    public void setInfo(PrenatalCareDataItem dataItem, PgntPrenatalCareImgView.OnToggleListener l, int index, boolean canEdit) {
        if (dataItem != null) {
            fileItems = dataItem.fileItemList;
            dataId = dataItem.dataid;
            boolean ifChecked = false;
            if (dataItem.status != 0) {
                ifChecked = true;
            }
            // needTop and needBottom draw the vertical connectors to neighbouring rows; divider4
            // shows only on the last row.
            if (dataItem.needTop) {
                topLine.setVisibility(VISIBLE);
            } else {
                topLine.setVisibility(GONE);
            }
            if (dataItem.needBottom) {
                bottomLine.setVisibility(VISIBLE);
            } else {
                bottomLine.setVisibility(GONE);
            }
            if (dataItem.islast) {
                divider4.setVisibility(VISIBLE);
            } else {
                divider4.setVisibility(GONE);
            }

            if (canEdit) {
                editTv.setVisibility(View.VISIBLE);
            } else {
                editTv.setVisibility(View.GONE);
            }
            // The impression block is shown only for non-empty text; it then gets the toggle
            // listener, saved expand state, row index and record id.
            if (!TextUtils.isEmpty(dataItem.impressStr)) {
                divider5.setVisibility(VISIBLE);
                impressView.setVisibility(VISIBLE);
                impressView.setListener(l);
                impressView.setInfo(dataItem.impressStr, dataItem.isImpressExpand, index, dataId);
            } else {
                divider5.setVisibility(GONE);
                impressView.setVisibility(GONE);
            }
            // Must run before the section blocks below, because it sets divider1 to divider3 and
            // those blocks then set each one's final visibility.
            updateStyleByState(ifChecked, dataItem.timeStatus);
            setIconState(dataItem.timeStatus);
            String space = getResources().getString(R.string.str_pgnt_space);
            // Writes the image display size into each file item before the report images are
            // bound.
            setFileDisplaySize(dataItem.fileItemList);

            // Built before the name check, so an empty name clears the title even when preTime has
            // a value.
            String str = dataItem.name + space + dataItem.preTime;
            if (!TextUtils.isEmpty(dataItem.name)) {
                titleTv.setText(str);
            } else {
                titleTv.setText("");
            }
            // Joins the names of items whose status is 1, separated by the str_dou_hao string. For
            // A (1), B (0), C (1) the text is A, separator, C. Null items, empty names and null
            // status are skipped.
            if (dataItem.items != null) {
                StringBuffer nameStr = new StringBuffer();
                for (int i = 0; i < dataItem.items.size(); i++) {
                    PrenatalCareItem item = dataItem.items.get(i);
                    if (item != null && !TextUtils.isEmpty(item.getName())
                            && item.getStatus() != null) {
                        if (item.getStatus() == 1) {
                            if (!TextUtils.isEmpty(nameStr.toString())) {
                                nameStr.append(getResources().getString(R.string.str_dou_hao));
                            }
                            nameStr.append(item.getName());
                        }
                    }
                }
                if (!TextUtils.isEmpty(nameStr.toString())) {
                    proValueTv.setText(nameStr.toString());
                    proValueTv.setVisibility(VISIBLE);
                    proTv.setVisibility(VISIBLE);
                    // The summary divider shows only for checked records, even when the summary
                    // has text.
                    divider1.setVisibility(ifChecked ? VISIBLE : GONE);
                } else {
                    proValueTv.setText("");
                    proValueTv.setVisibility(GONE);
                    proTv.setVisibility(GONE);
                    divider1.setVisibility(GONE);
                }
            } else {
                proTv.setVisibility(GONE);
                proValueTv.setText("");
                proValueTv.setVisibility(GONE);
                divider1.setVisibility(GONE);
            }
            // Missing examDate or an empty formatted string hides the time line.
            if (dataItem.examDate != null) {
                String time = dateFormat.format(dataItem.examDate);
                if (!TextUtils.isEmpty(time)) {
                    timeTv.setText(time);
                    timeTv.setVisibility(VISIBLE);
                } else {
                    timeTv.setText("");
                    timeTv.setVisibility(GONE);
                }
            } else {
                timeTv.setText("");
                timeTv.setVisibility(GONE);
            }
            // The image section is shown only for a non-empty reportList and is reset on each bind
            // with the saved expand state.
            if (dataItem.reportList != null && dataItem.reportList.size() > 0) {
                imgView.init(dataItem.reportList, dataItem.dataid, dataItem.isIvExpand);
                imgView.setListener(l);
                imgView.setIndex(index);
                imgView.setVisibility(VISIBLE);
                divider2.setVisibility(VISIBLE);
            } else {
                imgView.setVisibility(GONE);
                divider2.setVisibility(GONE);
            }

            // Only indexes with a non-empty value reach the text section; a null result hides it
            // along with divider3.
            List<PrenatalCareIndex> list = filterValidIndexes(dataItem.indexs);
            if (list != null && list.size() > 0) {
                textView.init(list, dataItem.dataid, dataItem.isTvExpand);
                textView.setListener(l);
                textView.setIndex(index);
                textView.setVisibility(VISIBLE);
                divider3.setVisibility(VISIBLE);
            } else {
                textView.setVisibility(GONE);
                divider3.setVisibility(GONE);
            }
            // Bottom padding goes on the lowest visible block. With no summary, reports or
            // indexes, the time line gets it. With a summary but no reports or indexes, the
            // summary views get it. The image section always has top padding and gets bottom
            // padding only when no index section follows.
            int padding = getResources().getDimensionPixelSize(R.dimen.pgnt_check_opertv_margin);
            // 设置时间的布局
            if (divider1.getVisibility() == GONE && divider2.getVisibility() == GONE && divider3.getVisibility() == GONE) {
                timeTv.setPadding(0, 0, 0, padding);
            } else {
                timeTv.setPadding(0, 0, 0, 0);
            }
            // 下方没有报告和指标时，在底部设置padding
            if (divider2.getVisibility() == GONE && divider3.getVisibility() == GONE) {
                proValueTv.setPadding(0, 0, 0, padding);
                proTv.setPadding(0, 0, 0, padding);
            } else {
                proValueTv.setPadding(0, 0, 0, 0);
                proTv.setPadding(0, 0, 0, 0);
            }
            // 检查报告
            if (divider3.getVisibility() == GONE) {
                imgView.setPadding(0, padding, 0, padding);
            } else {
                imgView.setPadding(0, padding, 0, 0);
            }

        }
    }


    /**
     * Returns null rather than an empty list when indexes is null or no entry has a non-empty
     * value; the list is created only when the first valid entry is found.
     */
    private List<PrenatalCareIndex> filterValidIndexes(List<PrenatalCareIndex> indexes) {
        List<PrenatalCareIndex> list = null;
        if (indexes != null) {
            for (int i = 0; i < indexes.size(); i++) {
                PrenatalCareIndex index = indexes.get(i);
                if (index != null && !TextUtils.isEmpty(index.getValue())) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(index);
                }
            }
        }
        return list;
    }

    /**
     * timeStatus 1 gives the title the pro color whether or not the record is checked. Otherwise
     * an unchecked record uses gray title and summary text with the time at 14sp, and a checked
     * one uses the normal colors with the time at 12sp. The divider changes here are overwritten
     * later in setInfo.
     */
    private void updateStyleByState(boolean ifCheck, int timeStatus) {
        int titleColor = getResources().getColor(R.color.color_mall_title_bar_text);
        int unCompTimeColor = getResources().getColor(R.color.color_light_gray_969696);
        int proColor = getResources().getColor(R.color.pgnt_default_pro_sel);
        int proKeyColor = getResources().getColor(R.color.color_sign_646464);
        setTimeTvLayoutParams(ifCheck);
        setProKeyTvParams(ifCheck);
        if (!ifCheck) {
            if (timeStatus == 1) {
                titleTv.setTextColor(proColor);
            } else {
                titleTv.setTextColor(unCompTimeColor);
            }
            proTv.setTextColor(unCompTimeColor);
            proValueTv.setTextColor(unCompTimeColor);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            timeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            if (timeStatus == 1) {
                titleTv.setTextColor(proColor);
            } else {
                titleTv.setTextColor(titleColor);
            }
            proTv.setTextColor(proKeyColor);
            proValueTv.setTextColor(proKeyColor);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            timeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    /**
     * Checked records use the pgnt_care_time_margin_edit top margin and unchecked ones
     * pgnt_care_time_margin; fresh wrap-content params are made only if the view has none.
     */
    private void setTimeTvLayoutParams(boolean ifCheck) {
        if (timeTv != null) {
            int margin = getResources().getDimensionPixelSize(R.dimen.pgnt_care_time_margin);
            int marginEdit = getResources().getDimensionPixelSize(R.dimen.pgnt_care_time_margin_edit);
            RelativeLayout.LayoutParams params = (LayoutParams) timeTv.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            if (ifCheck) {
                params.topMargin = marginEdit;
            } else {
                params.topMargin = margin;
            }
            timeTv.setLayoutParams(params);
        }
    }

    /**
     * The summary key is anchored below divider1 with a margin when checked, or directly below the
     * top layout with no margin otherwise. addRule replaces the BELOW anchor, so switching state
     * on a reused row re-anchors it.
     */
    private void setProKeyTvParams(boolean ifCheck) {
        if (proTv != null) {
            int margin = getResources().getDimensionPixelSize(R.dimen.pgnt_chek_text_zhibiao);
            RelativeLayout.LayoutParams params = (LayoutParams) proTv.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            if (ifCheck) {
                params.addRule(RelativeLayout.BELOW, divider1.getId());
                params.topMargin = margin;
            } else {
                params.addRule(RelativeLayout.BELOW, topLayout.getId());
                params.topMargin = 0;
            }
            proTv.setLayoutParams(params);
        }
    }

    /**
     * timeStatus 0 and 1 both show the completed icon and 2 the uncompleted one; any other value
     * leaves the previously set image.
     */
    private void setIconState(int timeStatus) {
        if (timeStatus == 0) {
            statusIcon.setImageResource(R.drawable.ic_pgnt_check_status_comp);
        } else if (timeStatus == 1) {
            statusIcon.setImageResource(R.drawable.ic_pgnt_check_status_comp);
        } else if (timeStatus == 2) {
            statusIcon.setImageResource(R.drawable.ic_pgnt_check_status_uncomp);
        }
    }

    /**
     * Sets every non-null file item to the fixed check-image size; a null list is skipped.
     */
    private void setFileDisplaySize(List<FileItem> fileItemList) {
        if (fileItemList != null) {
            int height = getResources().getDimensionPixelSize(R.dimen.pgnt_check_img_height);
            int width = getResources().getDimensionPixelSize(R.dimen.pgnt_check_img_width);
            for (FileItem item : fileItemList) {
                if (item != null) {
                    item.displayHeight = height;
                    item.displayWidth = width;
                }
            }
        }
    }

    /**
     * Passes the bitmap to the image section slot at the given index.
     */
    public void setImg(int index, Bitmap bm) {
        if (imgView != null) {
            imgView.setImg(index, bm);
        }
    }

    /**
     * Handled as a load result with a null bitmap for the matching file item.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolder, int requestId) {
        loadResult(null, requestId);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestId) {
        loadResult(null, requestId);
    }

    /**
     * Finds the first bound file item whose requestTag equals requestId and sets the bitmap at
     * that item's index. No match, or no bound items, means the result is dropped.
     */
    @Override
    public void loadResult(Bitmap bitmap, int requestId) {
        if (fileItems != null && fileItems.size() > 0) {
            for (FileItem item : fileItems) {
                if (item.requestTag == requestId) {
                    setImg(item.index, bitmap);
                    break;
                }
            }
        }
    }

    /**
     * Callbacks for the row and its child sections, each carrying the record's dataid so the
     * receiver can find the record.
     */
    public interface OnPgntCheckListener {
        void onPhotoClick(long dataid, int position);

        void onEdit(long dataItem);

        void onTopClick(long dataItem);

        public void onImpressExpand(boolean isExpand, long dataid);

        public void onImgExpand(boolean isExpand, long dataid);

        public void onTextExpand(boolean isExpand, long dataid);

    }
}
