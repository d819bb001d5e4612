/*
 * Shows a post's topic tags in a flow layout for search results and colors the parts of each tag
 * title that match the search keywords. setInfo clears the layout and inflates one text view for
 * each non-null tag. Each view's click goes to a listener with the tag's index, and highlightText
 * does the matching with a regular expression built from the keywords.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.posttag.CommunityPostTagsItem;
import com.dw.btime.dto.community.PostTagFeedItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchCommunityTagView extends RelativeLayout {

    private View dividerView;
    private FlowLayout tagLayout;

    public SearchCommunityTagView(Context context) {
        super(context);
    }

    public SearchCommunityTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchCommunityTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dividerView = findViewById(R.id.divider_view);
        tagLayout = (FlowLayout) findViewById(R.id.tag_layout);
    }

    /**
     * Returns early when the layout was not inflated or the item is null, and in both cases the
     * existing tag views stay as they are.
     */
    public void setInfo(final CommunityPostTagsItem postTagsItem, String keywords, final OnTagItemClickListener clickListener) {
        if (tagLayout == null) {
            return;
        }
        final CommunityPostTagsItem data = postTagsItem;
        if (data == null) {
            return;
        }

        if (!data.first) {
            BTViewUtils.setViewVisible(dividerView);
        } else {
            BTViewUtils.setViewGone(dividerView);
        }

        // Old children are removed first, so a rebind with an empty or null tag list leaves the
        // layout empty.
        tagLayout.removeAllViews();
        final List<PostTagFeedItem> mTagItems = data.mTagItems;
        if (mTagItems == null || mTagItems.isEmpty()) {
            return;
        }
        int size = mTagItems.size();
        for (int i = 0; i < size; i++) {
            PostTagFeedItem mTagItem = mTagItems.get(i);
            if (null != mTagItem) {
                // The index passed to the listener is the position in mTagItems, counting skipped
                // null entries, so it can be used to look the tag up in that same list.
                final int position = i;
                View child = createTagView(mTagItem.getTitle(), keywords);
                if (child == null) {
                    continue;
                }
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != clickListener) {
                            clickListener.onTagClick(view, position);
                        }
                    }
                });
                FlowLayout.LayoutParams flp = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                flp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_12);
                // Every tag gets a 12 dp bottom margin, and every index but the last gets a 16 dp
                // right margin as the gap to the next tag.
                if (i < size - 1) {
                    flp.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_16);
                }
                tagLayout.addView(child, flp);
            }
        }
    }

    private View createTagView(String tag, String keywords) {
        if (tag == null) {
            return null;
        }

        // Inflated without a parent, because the FlowLayout params are supplied when the view is
        // added.
        TextView child = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.community_tag_item_view, null);
        CharSequence showTitle = highlightText(tag, keywords);
        child.setText(showTitle);
        return child;
    }

    /**
     * An empty message gives an empty string and empty keywords give the message unchanged.
     * Otherwise every match gets a span in the same fixed keyword color.
     */
    private static CharSequence highlightText(String message, String highlightString) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }

        if (TextUtils.isEmpty(highlightString)) {
            return message;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        String highlightColor = "#F6B108";

        List<Pair<Integer, Integer>> highlightList = new ArrayList<>();
        // If the keywords are not a valid pattern, compile throws before any match is found. The
        // exception is logged and the message comes back with no spans.
        try {
            // The keywords are compiled as a regular expression: the match words, each quoted by
            // the caller, joined with "|". For example, "food" in "baby food" marks 5 to 9.
            Matcher matcher = Pattern.compile(highlightString).matcher(message);

            while (matcher.find()) {
                Pair<Integer, Integer> pair = new Pair<Integer, Integer>(matcher.start(), matcher.end());
                highlightList.add(pair);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        
        if (!highlightList.isEmpty()) {
            for (int i = 0; i < highlightList.size(); i++) {
                // find returns matches in increasing order, so the loop stops at the first match
                // that would run past the text.
                if (highlightList.get(i).second > builder.length()) {
                    break;
                }

                builder.setSpan(
                        new ForegroundColorSpan(Color.parseColor(highlightColor)),
                        highlightList.get(i).first,
                        highlightList.get(i).second,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Receives the clicked tag view and its index in the item's tag list.
     */
    public interface OnTagItemClickListener {
        void onTagClick(View view, int position);
    }
}
