/*
 * Lists a record's index entries (name, value, suffix) as rows in a LinearLayout, with an expand
 * or collapse control once there are more than three. init stores the record id and expand flag
 * and rebuilds the rows: more than three entries show all rows when expanded and only the first
 * when collapsed, and three or fewer always show all with the control hidden. Clicking the control
 * switches the rows and flips expanded, reports the new state through onTextExpand, and on
 * expanding also calls onToggle with the index from setIndex. operTv and container are found in
 * onFinishInflate, so the view must come from XML before init.
 */
package com.dw.btime.bpgnt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;

import java.util.List;

public class PgntPrenatalCareTextView extends RelativeLayout {
    private LinearLayout container;
    private TextView operTv;
    private PgntPrenatalCareItemView.OnPgntCheckListener checkListener;
    private PgntPrenatalCareImgView.OnToggleListener listener;
    private int index;
    private Context context;
    private List<PrenatalCareIndex> indexes;
    private boolean expanded;
    private long dataId;

    /**
     * Only the XML constructor exists; the context is kept for inflating the row views.
     */
    public PgntPrenatalCareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            operTv = (TextView) findViewById(R.id.oper_tv);
            // The click rebuilds rows for the opposite state and then flips expanded. onToggle
            // fires only when expanding, while onTextExpand fires in both directions through
            // expand and collapse.
            operTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded) {
                        collapse(true);
                    } else {
                        expand(true);

                        if (listener != null) {
                            listener.onToggle(index);
                        }
                    }
                    expanded = !expanded;
                }
            });
            container = (LinearLayout) findViewById(R.id.viewgroup);
        } catch (Exception e) {
        }
    }
    public void setOnPgntCheckListener(PgntPrenatalCareItemView.OnPgntCheckListener checkListener) {
        this.checkListener = checkListener;
    }
    public void setListener(PgntPrenatalCareImgView.OnToggleListener listener) {
        this.listener = listener;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * dataId and expanded must be set before setIndexes, because later clicks and the expand and
     * collapse callbacks read them.
     */
    public void init(List<PrenatalCareIndex> indexList, long dataid, boolean isExpand) {
        this.dataId = dataid;
        this.expanded = isExpand;
        setIndexes(indexList, isExpand);
    }

    @SuppressLint("InflateParams")
    private View createIndexView(PrenatalCareIndex index, boolean isShowTopMargin) {
        View view = null;
        if (index != null) {
            LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelSize(R.dimen.pgnt_chek_text_zhibiao);
            pm.topMargin = isShowTopMargin ? margin : 0;
            view = LayoutInflater.from(context).inflate(R.layout.pgnt_index_item_text, null);
            TextView keyTv = (TextView) view.findViewById(R.id.key_tv);
            TextView valueTv = (TextView) view.findViewById(R.id.value_tv);
            TextView suffixTv = (TextView) view.findViewById(R.id.suffix_tv);
            String key = index.getName();
            String value = index.getValue();
            String suffix = index.getSuffix();
            List<String> suffixList = index.getSuffixList();
            if (TextUtils.isEmpty(suffix) && suffixList != null && !suffixList.isEmpty()) {
                suffix = suffixList.get(0);
            }
            if (!TextUtils.isEmpty(key)) {
                keyTv.setText(key);
            }
            if (!TextUtils.isEmpty(value)) {
                valueTv.setText(value);
            }
            if (!TextUtils.isEmpty(suffix)) {
                suffixTv.setText(suffix);
            }
            view.setLayoutParams(pm);
        }
        return view;
    }

    /**
     * Shows the pull-up arrow with the close text when expanded, and the pull-down arrow with the
     * open text otherwise. Bounds are set because setCompoundDrawables draws only a drawable that
     * has bounds.
     */
    private void setOperState( boolean isExpand) {
        if (operTv != null) {
            Drawable drawable;
            if (isExpand) {
                drawable = getResources().getDrawable(R.drawable.ic_pgnt_check_arrow_pull_up);
                operTv.setText(R.string.str_pgnt_close);
            } else {
                drawable = getResources().getDrawable(R.drawable.ic_pgnt_check_arrow_pull_down);
                operTv.setText(R.string.str_pgnt_open);
            }
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                operTv.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }
    /**
     * Rebuilds one row per entry. toggle is false during binding, so only a user click sends
     * onTextExpand.
     */
    private void expand(boolean toggle) {
        if (indexes != null) {
            if (container != null) {
                container.removeAllViews();
            }
            for (int i = 0; i < indexes.size(); i++) {
                PrenatalCareIndex index = indexes.get(i);
                View view = createIndexView(index, i != 0);
                if (view != null) {
                    container.addView(view);
                }
            }
            setOperState( true);
            if (toggle && checkListener != null) {
                checkListener.onTextExpand(true, dataId);
            }
        }
    }

    /**
     * Shows only the first entry; an empty or null list does nothing.
     */
    private void collapse( boolean toggle) {
        if (indexes != null && !indexes.isEmpty()) {
            if (container != null) {
                container.removeAllViews();
            }
            PrenatalCareIndex index = indexes.get(0);
            View view = createIndexView(index, false);
            if (view != null) {
                container.addView(view);
            }
            setOperState( false);
            if (toggle && checkListener != null) {
                checkListener.onTextExpand(false, dataId);
            }
        }
    }

    /**
     * A null list leaves the earlier rows and stored list in place. Three entries show all three
     * with the control hidden; five entries show one row when collapsed or five when expanded,
     * with the control visible.
     */
    private void setIndexes(List<PrenatalCareIndex> indexes, boolean isExpand) {
        if (indexes != null) {
            this.indexes = indexes;
            if (indexes.size() <= 3) {
                if (container != null) {
                    container.removeAllViews();
                }
                for (int i = 0; i < indexes.size(); i++) {
                    PrenatalCareIndex index = indexes.get(i);
                    View view = createIndexView(index, i != 0);
                    if (view != null) {
                        container.addView(view);
                    }
                }
                operTv.setVisibility(View.GONE);
                setOperState(true);
            } else {
                if (isExpand) {
                    expand(false);
                } else {
                    collapse(false);
                }
                operTv.setVisibility(View.VISIBLE);
            }
        }
    }

}
