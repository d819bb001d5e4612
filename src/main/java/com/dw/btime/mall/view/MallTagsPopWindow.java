/*
 * Shows a list of mall tags, each a title with an optional description, in a bottom popup that
 * spans the screen width and three fifths of its height. The constructor builds the popup once
 * around the given anchor view; setTags fills the list and show pops it up. show sends
 * sendShowMallItemDetailSkuBg(true) through BTEngine's broadcast manager, and the dismiss listener
 * sends false, however the popup closes. The close button inside the popup calls dismiss.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.mall.MallTag;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.ScreenUtils;

import java.util.List;

public class MallTagsPopWindow {
    private ListView listView;
    private PopupWindow popupWindow;
    private View anchorView;
    private List<MallTag> tags;
    private TagsAdapter adapter;

    public MallTagsPopWindow(@NonNull View anchorView) {
        this.anchorView = anchorView;
        Context context = anchorView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout menuView = (LinearLayout) inflater
                .inflate(R.layout.pop_mall_tags, null, false);
        View closeView = menuView.findViewById(R.id.img_pop_mall_tags_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView = (ListView) menuView.findViewById(R.id.list_pop_mall_tags);
        listView.setVerticalScrollBarEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        // Example: a 1920-pixel-high screen gives 1920 * 3 / 5 = 1152 pixels; integer math
        // truncates any fraction.
        int height = ScreenUtils.getScreenHeight(context) * 3 / 5;
        popupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.MATCH_PARENT, height);
        popupWindow.setOutsideTouchable(true);
        // Focusable lets the popup take the back key and outside taps, so they close it.
        popupWindow.setFocusable(true);
        // A background drawable, even one wrapping no bitmap, is what lets older platform versions
        // dismiss the popup on outside touches and back presses.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(anchorView.getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.action_bar_anim);
        // Runs on every dismissal, including outside taps and back, so the true sent by show is
        // matched by a false.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BTEngine.singleton().getBroadcastMgr().sendShowMallItemDetailSkuBg(false);
            }
        });
    }

    /**
     * A null or empty list is ignored and the previous tags stay. The list is kept by reference,
     * and the adapter is created once and only redrawn on later calls.
     */
    public void setTags(List<MallTag> tags) {
        if (tags != null && tags.size() > 0) {
            this.tags = tags;
            if (adapter == null) {
                adapter = new TagsAdapter();
                listView.setAdapter(adapter);
                listView.setDivider(null);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void show() {
        // Guarding on isShowing keeps a second call from showing the popup again or sending a
        // duplicate broadcast.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            BTEngine.singleton().getBroadcastMgr().sendShowMallItemDetailSkuBg(true);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    class TagsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the outer tags field, so a new list from setTags shows on the next
            // notifyDataSetChanged.
            return MallTagsPopWindow.this.tags == null ? 0 : MallTagsPopWindow.this.tags.size();
        }

        @Override
        public Object getItem(int position) {
            return MallTagsPopWindow.this.tags == null ? null : MallTagsPopWindow.this.tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MallTag tag = (MallTag) getItem(position);
            if (tag == null)
                return null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_pop_mall_tags_item, parent, false);
                convertView.setTag(new TagHolder(convertView));
            }
            // Only the first row gets an extra 22dp top gap. Other rows reset it to 0 because
            // convertViews are recycled between positions.
            if (position == 0) {
                convertView.setPadding(convertView.getPaddingLeft(),
                        ScreenUtils.dp2px(convertView.getContext(), 22),
                        convertView.getPaddingRight(),
                        convertView.getPaddingBottom());
            } else {
                convertView.setPadding(convertView.getPaddingLeft(),
                        0,
                        convertView.getPaddingRight(),
                        convertView.getPaddingBottom());
            }
            // The holder was attached when the view was first inflated, so recycled views skip the
            // findViewById lookups.
            TagHolder tagHolder = (TagHolder) convertView.getTag();
            tagHolder.setTitle(tag.getName());
            tagHolder.setDes(tag.getDes());
            return convertView;
        }

        class TagHolder {
            private TextView titleView;
            private TextView desView;

            TagHolder(@NonNull View rootView) {
                titleView = (TextView) rootView.findViewById(R.id.tv_pop_mall_tags_item_title);
                desView = (TextView) rootView.findViewById(R.id.tv_pop_mall_tags_item_des);
            }

            void setTitle(String title) {
                titleView.setText(title);
            }

            void setDes(String des) {
                // An empty description hides its view, so the row collapses to the title.
                if (TextUtils.isEmpty(des)) {
                    desView.setVisibility(View.GONE);
                } else {
                    desView.setVisibility(View.VISIBLE);
                    desView.setText(des);
                }
            }
        }
    }
}
