/*
 * Displays one community post as a card: avatar, name with a level badge, a time-and-baby-age
 * line, content text, like and comment counts, and a picture grid. When the full content would
 * exceed five lines, the text is folded to five with a full-text hint shown. The fold state is
 * measured once per item and stored back on the item, through isInited and canFullText, so later
 * binds reuse it. The view is the image-load target for grid thumbnails, matched by requestTag
 * through fileItems, while avatar bitmaps arrive through a separate target. Every touch is
 * intercepted here, so the card reacts as one unit.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickSpanTextView;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.SimplePictureGridView;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

public class PgntTopicView extends LinearLayout implements ITarget<Bitmap> {
    private MonitorTextView nameText;
    private TextView timeText;
    private BTClickSpanTextView contentText;
    private TextView fullTextView;
    private TextView zanNumText;
    private TextView commentNumText;
    private SimplePictureGridView picGrid;
    private ImageView avatarImg;
    private ImageView topDivider;
    /**
     * The large-font setting seen on the last onFontChanged call. It starts false, so a first call
     * under large font counts as a change.
     */
    private boolean lastLargeFont;
    /**
     * The file list from the last setInfo. loadResult reads it to turn a requestTag into a grid
     * index.
     */
    private List<FileItem> fileItems;
    /**
     * The color used for the share tag and for hashtag matches in the content.
     */
    private final int tagColor;

    /**
     * A separate target for avatar loads, so avatar results go to setAvatarImg instead of being
     * matched against fileItems in loadResult. A null bitmap falls back to the default avatar.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int requestTag) {
            setAvatar(result, requestTag);
        }

        public void setAvatar(Bitmap result, int requestTag) {
            setAvatarImg(result);
        }
    };

    public PgntTopicView(Context context) {
        this(context, null);
    }

    public PgntTopicView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntTopicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View root = LayoutInflater.from(context).inflate(R.layout.view_pgnt_topic_item, this, true);
        int leftRightPadding = getResources().getDimensionPixelOffset(R.dimen.pgnt_remind_padding_left_right);
        // The bottom padding is 17dp converted to pixels; the top is zero.
        int buttomPadding = ScreenUtils.dp2px(context, 17);
        setOrientation(VERTICAL);
        setPadding(leftRightPadding, 0, leftRightPadding, buttomPadding);

        tagColor = getResources().getColor(R.color.community_share_tag);
        avatarImg = (ImageView)root.findViewById(R.id.img_pgnt_topic_avatar);
        topDivider = (ImageView)root.findViewById(R.id.img_pgnt_topic_top_divider);
        fullTextView = (TextView)root.findViewById(R.id.tv_pgnt_topic_full_text);
        nameText = (MonitorTextView)root.findViewById(R.id.tv_pgnt_topic_name);
        timeText = (TextView)root.findViewById(R.id.tv_pgnt_topic_time);
        contentText = (BTClickSpanTextView)root.findViewById(R.id.tv_pgnt_topic_content);
        zanNumText = (TextView)root.findViewById(R.id.tv_pgnt_topic_zan_num);
        commentNumText = (TextView)root.findViewById(R.id.tv_pgnt_topic_comment_num);
        picGrid = (SimplePictureGridView)root.findViewById(R.id.vs_pgnt_topic_photos);
    }
    
    //拦截所有touch事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public void showTopDivider(boolean show) {
        if (show) {
            BTViewUtils.setViewVisible(topDivider);
        } else {
            BTViewUtils.setViewGone(topDivider);
        }
    }

    public void setAvatarImg(Bitmap bitmap) {
        if(bitmap != null){
            avatarImg.setImageBitmap(bitmap);
        }else{
            showDefaultAvatar();
        }
    }

    /**
     * Despite its name, this returns the avatar load target, not the ImageView.
     */
    public ITarget<Bitmap> getAvatarImg() {
        return avatarTarget;
    }

    private void showDefaultAvatar() {
        avatarImg.setImageResource(R.drawable.ic_relative_default_f);
    }

    /**
     * Binds a post. A null item changes nothing. Spans are cleared, and maxLines and clickability
     * are reset first, so nothing carries over when the view is reused for another post.
     */
    public void setInfo(CommunityPostItem item) {
        if (item != null) {
            this.fileItems = item.fileItemList;
            contentText.resetSpannableString();
            contentText.setMaxLines(Integer.MAX_VALUE);
            contentText.setClickable(false);

            if (!TextUtils.isEmpty(item.charSequence)) {
                BTViewUtils.setViewVisible(contentText);
                // On the first bind the text is left unlimited so it can be measured. Later binds
                // always fold to five lines and show the hint only if canFullText.
                if (!item.isInited) {
                    contentText.setMaxLines(Integer.MAX_VALUE);
                } else {
                    if (item.canFullText) {
                        contentText.setMaxLines(5);
                        BTViewUtils.setViewVisible(fullTextView);
                    } else {
                        contentText.setMaxLines(5);
                        BTViewUtils.setViewGone(fullTextView);
                    }
                }
                // Measures once per item, which sets isInited and canFullText for later binds.
                if (!item.isInited) {
                    updateFullTextState(item);
                }

                // A share tag is appended only when the text cannot fold. For example, with
                // content of length 10, a separator string of length 1 and the tag "abc", start is
                // 10, tagStart is 11 and end is 14. The image span covers the separator, and the
                // color spans cover the tag and then the whole appended part.
                if (!item.canFullText && !TextUtils.isEmpty(item.shareTag)) {
                    int start = item.charSequence.length();
                    int tagStart = (item.charSequence + getResources().getString(R.string.str_community_share_tag)).length();
                    int end = (item.charSequence + getResources().getString(R.string.str_community_share_tag)
                            + item.shareTag).length();
                    contentText.setBTText(item.charSequence + getResources().getString(R.string.str_community_share_tag)
                            + item.shareTag);
                    contentText.addImageSpan(R.drawable.ic_community_share_tag, start, tagStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    contentText.addForegroundColorSpan(tagColor, tagStart, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    contentText.addForegroundColorSpan(tagColor, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Hashtag spans in the original content are added on top, and setup(false)
                    // then applies all pending spans.
                    highlightTags(contentText, item.charSequence, item);
                    contentText.setup(false);
                } else {
                    // Without a share tag, setup runs only if highlightTags found at least one
                    // match.
                    contentText.setText(item.charSequence);
                    if (highlightTags(contentText, item.charSequence, item)) {
                        contentText.setup(false);
                    }
                }
            } else {
                // Empty content clears and hides the text and its full-text hint.
                contentText.setText("");
                BTViewUtils.setViewGone(contentText);
                BTViewUtils.setViewGone(fullTextView);
            }

            String name = null;
            if(item.userItem != null) {
                name = item.userItem.displayName;
            }
            // An empty or missing display name clears the text and hides it as invisible, keeping
            // its space in the row.
            if (!TextUtils.isEmpty(name)) {
                nameText.setBTTextSmall(name);
                BTViewUtils.setViewVisible(nameText);
            } else {
                nameText.setText("");
                BTViewUtils.setViewInVisible(nameText);
            }

            CharSequence timeSpan = null;
            // createTime is preferred; updateTime is used only when createTime is null. If both
            // are null, timeSpan stays null.
            if (item.createTime != null) {
                timeSpan = Common.getTimeSpan(getContext(), item.createTime);
            } else if (item.updateTime != null) {
                timeSpan = Common.getTimeSpan(getContext(), item.updateTime);
            }

            String ageSpan = "";
            if (item.userItem != null) {
                //标识符
                if(item.userItem.level == 201L){
                    // A level of exactly 201 gets one badge, any other positive level a different
                    // badge, and zero or below no badge.
                    nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_brand), null);
                }else if (item.userItem.level > 0L) {
                    nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_renzheng), null);
                } else {
                    nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                Date babyBirthday = item.postBabyBirthDay;
                int babyType = item.postBabyType;
                // The age is computed from createTime even when the time span came from
                // updateTime.
                ageSpan = Utils.getBabyAge(getContext(), babyBirthday, item.createTime, babyType);
            }

            // The time and age are joined with a spacer string. With no time, the line is just the
            // age, which is empty when there is no userItem.
            if(!TextUtils.isEmpty(timeSpan)){
                timeSpan = timeSpan + getResources().getString(R.string.str_space_help) + ageSpan;
            }else{
                timeSpan = ageSpan;
            }

            timeText.setText(timeSpan);

            {
                // A like count of zero or less shows empty text rather than "0"; positive counts
                // go through the community number formatter.
                BTViewUtils.setViewVisible(zanNumText);
                if (item.likeNum > 0) {
                    try {
                        String zanNum = CommunityUtils
                                .getCommunityFormatNum(getContext(),
                                        item.likeNum);
                        zanNumText.setText(zanNum);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        zanNumText.setText("");
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The shown count is comments plus replies; for example, 3 + 2 displays as 5.
            long commentNum = item.commentNum + item.replyNum;
            BTViewUtils.setViewVisible(commentNumText);
            if (commentNum > 0) {
                String cmtNum = CommunityUtils.getCommunityFormatNum(getContext(),
                        commentNum);
                commentNumText.setText(cmtNum);
            } else {
                commentNumText.setText("");
            }
            
            setPictureGrid(item);

        }
    }

    /**
     * Colors every match of RegexUtils.POST_TAG in the content and returns whether any matched.
     * item.isHighlight is written only when the text view and content are present, and left
     * unchanged otherwise.
     */
    private boolean highlightTags(BTClickSpanTextView textView, CharSequence content, CommunityPostItem item) {
        boolean isHighlight = false;
        if (textView != null && !TextUtils.isEmpty(content)) {
            Matcher matcher = RegexUtils.POST_TAG.matcher(content);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                isHighlight = true;
                textView.addForegroundColorSpan(tagColor, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            item.isHighlight = isHighlight;
        }
        return isHighlight;
    }

    /**
     * A non-empty list is passed to the grid; an empty or null one hides the grid.
     */
    private void setPictureGrid(final CommunityPostItem item) {
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            if(picGrid != null) {
                picGrid.setInfo(item.getFileItemList());
            }
        } else {
            BTViewUtils.setViewGone(picGrid);
        }
    }

    /**
     * Decides whether the content exceeds five lines, folding it and showing the hint if so, and
     * records the outcome on the item.
     */
    private void updateFullTextState(final CommunityPostItem item) {
        if (contentText == null || fullTextView == null) {
            return;
        }
        // With a known single-line height, the text is measured at full screen width. For example,
        // 300 px of text with a 50 px single line gives a ratio of 6, which is more than 5, so the
        // text folds.
        if (item.singleLineHeight > 0) {
            float otherLineHeight = BTViewUtils.measureTextViewHeight(getContext(), item.charSequence.toString(), contentText.getTextSize(), ScreenUtils.getScreenWidth(getContext()));

            if((otherLineHeight / item.singleLineHeight) > 5) { //大于5行才叫全文显示
                contentText.setMaxLines(5);
                BTViewUtils.setViewVisible(fullTextView);
                item.canFullText = true;
            } else {
                BTViewUtils.setViewGone(fullTextView);
                item.isFullText = false;
                item.canFullText = false;
            }

        } else {
            // Without a single-line height, the check waits until after layout, when getLineCount
            // reflects the text set in setInfo.
            contentText.post(new Runnable() {

                @Override
                public void run() {
                    int lineCount = contentText.getLineCount();
                    if (lineCount > 5) {
                        contentText.setMaxLines(5);
                        BTViewUtils.setViewVisible(fullTextView);
                        item.canFullText = true;
                    } else {
                        BTViewUtils.setViewGone(fullTextView);
                        item.isFullText = false;
                        item.canFullText = false;
                    }
                }
            });
        }
        // isInited is set right away, even when the posted check has not yet run, so the item is
        // never measured twice.
        item.isInited = true;
    }
    
    public void setThumb(Bitmap bitmap, int index){
        if(picGrid != null) {
            picGrid.setThumb(index, bitmap);
        }
    }

    /**
     * Refreshes text sizes only when the large-font setting has flipped since the last call. Then
     * it records the current value.
     */
    public void onFontChanged() {
        boolean largeFont = BTEngine.singleton().getConfig().isLargeFont();
        // True exactly when largeFont differs from lastLargeFont.
        if ((largeFont && !lastLargeFont) || (!largeFont && lastLargeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(nameText);
            BTViewUtils.updateTextSizeAfterFontChange(timeText);
            BTViewUtils.updateTextSizeAfterFontChange(contentText);
            BTViewUtils.updateTextSizeAfterFontChange(zanNumText);
            BTViewUtils.updateTextSizeAfterFontChange(commentNumText);
            BTViewUtils.updateTextSizeAfterFontChange(fullTextView);
        }
        lastLargeFont = largeFont;
    }

    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int requestTag) {

    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        // A failed load is routed through loadResult with a null bitmap, so the matching cell
        // still gets a setThumb call.
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        // Finds the first file item whose requestTag matches and sends the bitmap to that item's
        // grid index. An unmatched tag or a null list does nothing.
        if(fileItems != null) {
            for(FileItem fileItem : fileItems){
                if(fileItem != null && fileItem.requestTag == requestTag){
                    setThumb(bitmap, fileItem.index);
                    break;
                }
            }
        }
    }
}
