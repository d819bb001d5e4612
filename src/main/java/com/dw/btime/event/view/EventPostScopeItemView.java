/*
 * Shows a topic's post-count header with two selectable scope labels, a loading indicator and an
 * empty-list message, all inflated from one layout into this RelativeLayout. setPostNum writes the
 * count text and then calls changeScope, which relabels and highlights the two labels for a scope
 * string. A tap on the scope area is only reported to the OnScopeChangeListener; the view does not
 * change the scope itself, so the caller must call changeScope with the new scope.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class EventPostScopeItemView extends RelativeLayout {
    private View loadingView;
    private View scopeView;
    private TextView joinNumText;
    private TextView scopeHotText;
    private TextView scopeNewText;
    private TextView emptyText;

    public EventPostScopeItemView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views are added under this view and the
        // findViewById calls below search among them.
        View view = mInflater.inflate(R.layout.event_post_scope_item, this, true);
        loadingView = view.findViewById(R.id.loading);

        scopeView = view.findViewById(R.id.view_scope);
        joinNumText = (TextView) view.findViewById(R.id.tv_join_num);
        scopeNewText = (TextView) view.findViewById(R.id.tv_scope_new);
        scopeHotText = (TextView) view.findViewById(R.id.tv_scope_hot);
        emptyText = (TextView) view.findViewById(R.id.tv_post_empty);

        // The click handler does nothing when no listener has been set.
        scopeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scopeChangeListener != null) {
                    scopeChangeListener.onChange();
                }
            }
        });
    }

    public interface OnScopeChangeListener {
        void onChange();
    }

    private OnScopeChangeListener scopeChangeListener;

    /**
     * A negative joinNum is shown as 0. Topic types 0 and 2 use the game wording; every other type
     * uses the register wording.
     */
    public void setPostNum(int joinNum, int topicType, String scope, boolean isRegister) {
        if (joinNum < 0) {
            joinNum = 0;
        }
        if (topicType == 0
                || topicType == 2) {
            joinNumText.setText(getResources().getString(R.string.str_event_topic_post_num_game, joinNum));
        } else {
            joinNumText.setText(getResources().getString(R.string.str_event_topic_post_num_register, joinNum));
        }
        changeScope(scope, isRegister);
    }

    /**
     * In register mode the left label reads prize and the right all: "latest" highlights the right
     * label and "rank" the left. Otherwise the labels read latest and hot: "hot" highlights the
     * right label and "latest" the left. Any other scope, null included, hides the scope area.
     */
    public void changeScope(String scope, boolean isRegister) {
        if (isRegister) {
            scopeNewText.setText(R.string.str_prize);
            scopeHotText.setText(R.string.str_all);

            if ("latest".equals(scope)) {
                setScopeVisible(true);
                scopeNewText.setTextColor(getResources().getColor(R.color.textColor_event_scope_nor));
                // Background resource 0 removes the selection background from the unselected
                // label.
                scopeNewText.setBackgroundResource(0);
                scopeHotText.setTextColor(getResources().getColor(R.color.textColor_event_scope_sel));
                scopeHotText.setBackgroundResource(R.drawable.bg_event_scope_sel);
            } else if ("rank".equals(scope)) {
                setScopeVisible(true);
                scopeNewText.setTextColor(getResources().getColor(R.color.textColor_event_scope_sel));
                scopeNewText.setBackgroundResource(R.drawable.bg_event_scope_sel);
                scopeHotText.setBackgroundResource(0);
                scopeHotText.setTextColor(getResources().getColor(R.color.textColor_event_scope_nor));
            } else {
                setScopeVisible(false);
            }
        } else {
            scopeNewText.setText(R.string.str_latest);
            scopeHotText.setText(R.string.str_hot);

            if ("hot".equals(scope)) {
                setScopeVisible(true);
                scopeNewText.setTextColor(getResources().getColor(R.color.textColor_event_scope_nor));
                scopeNewText.setBackgroundResource(0);
                scopeHotText.setTextColor(getResources().getColor(R.color.textColor_event_scope_sel));
                scopeHotText.setBackgroundResource(R.drawable.bg_event_scope_sel);
            } else if ("latest".equals(scope)) {
                setScopeVisible(true);
                scopeNewText.setTextColor(getResources().getColor(R.color.textColor_event_scope_sel));
                scopeNewText.setBackgroundResource(R.drawable.bg_event_scope_sel);
                scopeHotText.setBackgroundResource(0);
                scopeHotText.setTextColor(getResources().getColor(R.color.textColor_event_scope_nor));
            } else {
                setScopeVisible(false);
            }
        }
    }

    /**
     * The scope area is hidden as INVISIBLE, so it keeps its space, while the loading and empty
     * views use GONE; setVisibility is called only when the state actually changes.
     */
    public void setScopeVisible(boolean visible) {
        if (scopeView != null) {
            if (visible) {
                if (scopeView.getVisibility() == View.GONE
                        || scopeView.getVisibility() == View.INVISIBLE) {
                    scopeView.setVisibility(View.VISIBLE);
                }
            } else {
                if (scopeView.getVisibility() == View.VISIBLE) {
                    scopeView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            if (visible) {
                if (loadingView.getVisibility() == View.GONE
                        || loadingView.getVisibility() == View.INVISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setEmptyVisible(boolean visible) {
        if (emptyText != null) {
            if (visible) {
                if (emptyText.getVisibility() == View.GONE
                        || emptyText.getVisibility() == View.INVISIBLE) {
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyText.getVisibility() == View.VISIBLE) {
                    emptyText.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setOnScopeChangeListener(OnScopeChangeListener listener) {
        this.scopeChangeListener = listener;
    }
}
