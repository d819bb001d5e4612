/*
 * Binds the parenting page's header card: a square cover image, a greeting title with an optional
 * time, content text, up to five tool tabs and a search icon. The constructor finds the views,
 * sets the top margins of the title row and search icon, and routes every click to this holder.
 * bindUpdateBar must run before the cover can be sized, because it supplies the RefreshableView
 * and coverSize that layoutCover reads. setInfo fills the text and tabs and then posts
 * layoutCover, so the cover is placed after the main view has been measured. Bitmaps come back
 * through loadResult and loadError, which match the request tag against the stored file items and
 * send each bitmap either to the cover or to one of the five tool icons. Tab clicks and the search
 * icon are passed on to the jump and tip listeners that the owner sets.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.interfaces.OnParentingTipListener;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

import java.util.List;

/**
 * Implements View.OnClickListener for the five tabs and the search icon, and ITarget<Bitmap> so
 * that image loads report back into loadResult and loadError.
 */
public class ParentingHeadHolder extends BaseRecyclerImgHolder
        implements View.OnClickListener, ITarget<Bitmap> {
    private OnParentingTipListener tipListener;
    private OnQbburlJumpListener jumpListener;
    private Context context;
    private Space space;
    private ImageView coverImage;
    private View mainView;
    private MonitorTextView titleTv;
    private MonitorTextView timeTv;
    private MonitorTextView contentTv;
    private MonitorTextView sourceTv;
    private View tab1;
    private ImageView icon1;
    private TextView name1;
    private View tab2;
    private ImageView icon2;
    private TextView name2;
    private View tab3;
    private ImageView icon3;
    private TextView name3;
    private View tab4;
    private ImageView icon4;
    private TextView name4;
    private View tab5;
    private ImageView icon5;
    private TextView name5;
    private View tabView;
    private ProgressBar progressBar;
    private ProgressBar pullProgressBar;
    private RefreshableView refreshView;
    /**
     * Side length in pixels of the square cover. It is set only by bindUpdateBar and stays 0 until
     * then.
     */
    private int coverSize;
    private View titleLayout;
    private ImageView searchIcon;
    /**
     * The item's full file list, kept so that loadResult can find which file a finished request
     * tag belongs to.
     */
    private List<FileItem> fileItems;
    /**
     * Tracking strings for the five tabs. setInfo clears them on every bind and refills them from
     * the tools; they are sent on tab click and by addToolLog.
     */
    private String tab1LogTrackInfo;
    private String tab2LogTrackInfo;
    private String tab3LogTrackInfo;
    private String tab4LogTrackInfo;
    private String tab5LogTrackInfo;

    /**
     * Copy of item.custom from the last setInfo, so that onFontChanged can apply the title width
     * cap again without the item.
     */
    private boolean custom = true;
    /**
     * Set by onFontChanged when text sizes change and cleared by layoutCover.
     * relayoutWithFontChanged posts a relayout only while this is true.
     */
    private boolean needRelayout = false;

    public ParentingHeadHolder(View itemView, boolean searchHead) {
        super(itemView);
        context = itemView.getContext();
        space = itemView.findViewById(R.id.space);
        coverImage = itemView.findViewById(R.id.head_cover);
        mainView = itemView.findViewById(R.id.main_view);
        searchIcon = itemView.findViewById(R.id.search_iv);
        titleTv = itemView.findViewById(R.id.head_title_tv);
        timeTv = itemView.findViewById(R.id.time_tv);
        progressBar = itemView.findViewById(R.id.progress_bar);
        contentTv = itemView.findViewById(R.id.content_tv);
        sourceTv = itemView.findViewById(R.id.source_tv);
        // The source line is hidden from the start, and nothing in this class shows it again. Its
        // text size still follows font changes.
        sourceTv.setVisibility(View.GONE);

        tab1 = itemView.findViewById(R.id.tab1);
        icon1 = itemView.findViewById(R.id.icon1);
        name1 = itemView.findViewById(R.id.name1);

        tab2 = itemView.findViewById(R.id.tab2);
        icon2 = itemView.findViewById(R.id.icon2);
        name2 = itemView.findViewById(R.id.name2);

        tab3 = itemView.findViewById(R.id.tab3);
        icon3 = itemView.findViewById(R.id.icon3);
        name3 = itemView.findViewById(R.id.name3);

        tab4 = itemView.findViewById(R.id.tab4);
        icon4 = itemView.findViewById(R.id.icon4);
        name4 = itemView.findViewById(R.id.name4);

        tab5 = itemView.findViewById(R.id.tab5);
        icon5 = itemView.findViewById(R.id.icon5);
        name5 = itemView.findViewById(R.id.name5);

        tabView = itemView.findViewById(R.id.tab_view);
        pullProgressBar = itemView.findViewById(R.id.pull_progress);


        titleLayout = itemView.findViewById(R.id.ll_title);
        // The cast requires the title row's parent to be a RelativeLayout; any other parent type
        // throws ClassCastException here.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        if (lp != null) {
            // The search-style header puts the title 20dp from the top; the normal header puts it
            // at 45dp.
            if (searchHead) {
                // Before Lollipop the status bar height is subtracted from the margin. For
                // example, if 20dp converts to 60px and the status bar is 75px, the result is -15,
                // which is not above 0, so the margin falls back to 17dp.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    lp.topMargin = ScreenUtils.dp2px(context, 20)
                            - ScreenUtils.getStatusBarHeight(context);
                    if (lp.topMargin <= 0) {
                        lp.topMargin = ScreenUtils.dp2px(context, 17);
                    }
                } else {
                    lp.topMargin = ScreenUtils.dp2px(context, 20);
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    lp.topMargin = ScreenUtils.dp2px(context, 45)
                            - ScreenUtils.getStatusBarHeight(context);
                    if (lp.topMargin <= 0) {
                        lp.topMargin = ScreenUtils.dp2px(context, 17);
                    }
                } else {
                    lp.topMargin = ScreenUtils.dp2px(context, 45);
                }
            }
            titleLayout.setLayoutParams(lp);
        }

        // The search icon uses the same status bar adjustment with 7dp or 32dp as the base. A
        // negative result is clamped to 0 rather than replaced, and a result of exactly 0 is kept.
        RelativeLayout.LayoutParams searchIconParams = (RelativeLayout.LayoutParams) searchIcon.getLayoutParams();
        if (searchIconParams != null) {
            if (searchHead) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    searchIconParams.topMargin = ScreenUtils.dp2px(context, 7)
                            - ScreenUtils.getStatusBarHeight(context);
                    if (searchIconParams.topMargin < 0) {
                        searchIconParams.topMargin = 0;
                    }
                } else {
                    searchIconParams.topMargin = ScreenUtils.dp2px(context, 7);
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    searchIconParams.topMargin = ScreenUtils.dp2px(context, 32)
                            - ScreenUtils.getStatusBarHeight(context);
                    if (searchIconParams.topMargin < 0) {
                        searchIconParams.topMargin = 0;
                    }
                } else {
                    searchIconParams.topMargin = ScreenUtils.dp2px(context, 32);
                }
            }
            searchIcon.setLayoutParams(searchIconParams);
        }

        // All five tabs are wired here, even those that setInfo later hides. Hidden tabs get no
        // clicks, so this wiring is harmless.
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        tab5.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
    }

    /**
     * Stores the refreshable view and cover size that layoutCover needs, then hooks the pull
     * progress into this header's views. With a null view it returns at once and leaves both
     * unset, and layoutCover then does nothing.
     */
    public void bindUpdateBar(RefreshableView refreshableView, int coverSize) {
        if (refreshableView == null) {
            return;
        }
        this.refreshView = refreshableView;
        this.coverSize = coverSize;
        refreshableView.setPullProgressListener(new RefreshableView.PullProgressListener() {
            @Override
            public void onProgress(int progress) {
                // A positive progress shows the pull bar at that value. Zero or a negative value
                // hides it with INVISIBLE, which keeps its space in the layout.
                if (progress > 0) {
                    pullProgressBar.setVisibility(View.VISIBLE);
                    pullProgressBar.setProgress(progress);
                } else {
                    pullProgressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onRefreshing() {
                if (pullProgressBar != null) {
                    pullProgressBar.setProgress(0);
                    pullProgressBar.setVisibility(View.INVISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReset() {
                if (pullProgressBar != null) {
                    pullProgressBar.setProgress(0);
                    pullProgressBar.setVisibility(View.INVISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                RelativeLayout.LayoutParams spaceParams = (RelativeLayout.LayoutParams) space.getLayoutParams();
                if (spaceParams != null && spaceParams.height > 1) {
                    spaceParams.height = 1;
                    space.setLayoutParams(spaceParams);
                }
            }

            @Override
            public void onHeight(int height) {
                RelativeLayout.LayoutParams spaceParams = (RelativeLayout.LayoutParams) space.getLayoutParams();
                if (spaceParams != null) {
                    spaceParams.height = height;
                    space.setLayoutParams(spaceParams);
                }
            }
        });
        refreshableView.setParenting(true);
        // Gives the refreshable view the cover image, whose size and offset layoutCover later
        // sends through setMarginTopAndHeight.
        refreshableView.setCoverView(coverImage);
    }


    /**
     * Places the square cover so that its bottom edge lands at the given height. The top offset is
     * height minus coverSize: with a 900px main view and a 600px cover, topDis is 300. The same
     * offset and size go to the refreshable view, so both agree. A main view shorter than the
     * cover gives a negative offset.
     */
    private void layoutCover(int height) {
        if (coverImage != null && refreshView != null) {
            int topDis = height - coverSize;
            refreshView.setMarginTopAndHeight(topDis, coverSize);
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
            if (flp != null) {
                flp.width = coverSize;
                flp.height = coverSize;
                flp.topMargin = topDis;
                coverImage.setLayoutParams(flp);
            }
            // Cleared only when the layout actually ran. If the cover or the refreshable view is
            // null, a pending relayout stays flagged.
            needRelayout = false;
        }
    }

    /**
     * Binds one header item. A null item skips all binding, but the cover relayout is still
     * posted.
     */
    public void setInfo(ParentTipCardItem item) {
        if (item != null) {
            fileItems = item.getAllFileList();
            // Stores into the logTrackInfo field that this class inherits, because it is not
            // declared here.
            this.logTrackInfo = item.logTrackInfo;
            this.custom = item.custom;
            // Custom cards show the time and cap the title width at 180dp under the large font or
            // 200dp otherwise. Other cards hide the time and remove the cap. onFontChanged applies
            // the same rule again.
            if (item.custom) {
                timeTv.setVisibility(View.VISIBLE);
                if (BTEngine.singleton().getConfig().isLargeFont()) {
                    titleTv.setMaxWidth(ScreenUtils.dp2px(context, 180));
                } else {
                    titleTv.setMaxWidth(ScreenUtils.dp2px(context, 200));
                }
                if (!TextUtils.isEmpty(item.time)) {
                    timeTv.setText(item.time);
                } else {
                    timeTv.setText("");
                }
            } else {
                timeTv.setVisibility(View.GONE);
                titleTv.setMaxWidth(Integer.MAX_VALUE);
            }
            if (!TextUtils.isEmpty(item.greetings)) {
                titleTv.setBTText(item.greetings);
            } else {
                titleTv.setText("");
            }

            // defaultString wins over content; content is used only when defaultString is empty,
            // and the text is blank when both are empty.
            if (!TextUtils.isEmpty(item.defaultString)) {
                contentTv.setBTText(item.defaultString);
            } else {
                if (!TextUtils.isEmpty(item.content)) {
                    contentTv.setBTText(item.content);
                } else {
                    contentTv.setText("");
                }
            }

            // The avatar is requested at the square cover size. If bindUpdateBar has not run yet,
            // that size is 0.
            if (item.avatarItem != null) {
                item.avatarItem.displayWidth = coverSize;
                item.avatarItem.displayHeight = coverSize;
            }
            // Files missing a positive width or height get the tool icon dimensions from
            // resources. Files that already have both keep their own sizes.
            if (item.fileItemList != null) {
                for (FileItem file : item.fileItemList) {
                    if (file != null && (file.displayWidth <= 0 || file.displayHeight <= 0)) {
                        file.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.parenting_head_tool_width);
                        file.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.parenting_head_tool_height);
                    }
                }
            }

            // Every tab is hidden and every tracking string cleared first, so that binding an item
            // with fewer tools leaves no visible tab or log info from the previous item.
            BTViewUtils.setViewGone(tab1);
            BTViewUtils.setViewGone(tab2);
            BTViewUtils.setViewGone(tab3);
            BTViewUtils.setViewGone(tab4);
            BTViewUtils.setViewGone(tab5);
            tab1LogTrackInfo = tab2LogTrackInfo = tab3LogTrackInfo = tab4LogTrackInfo = tab5LogTrackInfo = null;
            // The number of visible tabs equals the list size, capped at five. For example, three
            // tools show tab1 to tab3, and seven tools show all five.
            if (item.toolList != null && item.toolList.size() > 0) {
                BTViewUtils.setViewVisible(tab1);
                if (item.toolList.size() > 4) {
                    BTViewUtils.setViewVisible(tab2);
                    BTViewUtils.setViewVisible(tab3);
                    BTViewUtils.setViewVisible(tab4);
                    BTViewUtils.setViewVisible(tab5);
                } else if (item.toolList.size() > 3) {
                    BTViewUtils.setViewVisible(tab2);
                    BTViewUtils.setViewVisible(tab3);
                    BTViewUtils.setViewVisible(tab4);
                } else if (item.toolList.size() > 2) {
                    BTViewUtils.setViewVisible(tab2);
                    BTViewUtils.setViewVisible(tab3);
                } else if (item.toolList.size() > 1) {
                    BTViewUtils.setViewVisible(tab2);
                }
                // index moves forward only for non-null tools, so tools fill the tabs in list
                // order and null entries are skipped.
                int index = 0;
                for (ParentingTool tool : item.toolList) {
                    if (tool == null) {
                        continue;
                    }
                    if (index == 0) {
                        if (!TextUtils.isEmpty(tool.getTitle())) {
                            name1.setText(tool.getTitle());
                        } else {
                            name1.setText("");
                        }
                        // The tab's tag holds the tool URL, which jumpToTool reads back when the
                        // tab is clicked.
                        tab1.setTag(tool.getUrl());
                        tab1LogTrackInfo = tool.getLogTrackInfo();
                    } else if (index == 1) {
                        if (!TextUtils.isEmpty(tool.getTitle())) {
                            name2.setText(tool.getTitle());
                        } else {
                            name2.setText("");
                        }
                        tab2.setTag(tool.getUrl());
                        tab2LogTrackInfo = tool.getLogTrackInfo();
                    } else if (index == 2) {
                        if (!TextUtils.isEmpty(tool.getTitle())) {
                            name3.setText(tool.getTitle());
                        } else {
                            name3.setText("");
                        }
                        tab3.setTag(tool.getUrl());
                        tab3LogTrackInfo = tool.getLogTrackInfo();
                    } else if (index == 3) {
                        if (!TextUtils.isEmpty(tool.getTitle())) {
                            name4.setText(tool.getTitle());
                        } else {
                            name4.setText("");
                        }
                        tab4.setTag(tool.getUrl());
                        tab4LogTrackInfo = tool.getLogTrackInfo();
                    } else if (index == 4) {
                        if (!TextUtils.isEmpty(tool.getTitle())) {
                            name5.setText(tool.getTitle());
                        } else {
                            name5.setText("");
                        }
                        tab5.setTag(tool.getUrl());
                        tab5LogTrackInfo = tool.getLogTrackInfo();
                    }
                    index++;
                    // Stops after the fifth filled tab; any further tools are ignored.
                    if (index > 4) {
                        break;
                    }
                }
                // The tab strip is shown only when the tool list is non-empty; a null or empty
                // list collapses it.
                tabView.setVisibility(View.VISIBLE);
            } else {
                tabView.setVisibility(View.GONE);
            }
        }
        // Posted so that it runs after the next layout pass, once mainView has a measured height.
        // Read directly here, the height could still be 0 or belong to the previous bind.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                layoutCover(mainView.getHeight());
            }
        });
    }

    @Override
    public void setImgWithIndex(Bitmap bmp, int index) {
        setToolIcon(bmp, index);
    }

    public void setJumpListener(OnQbburlJumpListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    public void setTipListener(OnParentingTipListener tipListener) {
        this.tipListener = tipListener;
    }

    private void setToolIcon(Bitmap bmp, int index) {
        if (index == 0) {
            setImageOrPlaceholder(icon1, bmp);
        } else if (index == 1) {
            setImageOrPlaceholder(icon2, bmp);
        } else if (index == 2) {
            setImageOrPlaceholder(icon3, bmp);
        } else if (index == 3) {
            setImageOrPlaceholder(icon4, bmp);
        } else if (index == 4) {
            setImageOrPlaceholder(icon5, bmp);
        }
    }

    /**
     * A null bitmap shows a light grey fill, so a failed load never leaves the previous item's
     * icon in place.
     */
    private void setImageOrPlaceholder(ImageView iconImage, Bitmap bmp) {
        if (iconImage == null) {
            return;
        }
        if (bmp == null) {
            iconImage.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
        } else {
            iconImage.setImageBitmap(bmp);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tab1) {
            jumpToTool(tab1, tab1LogTrackInfo);
        } else if (v == tab2) {
            jumpToTool(tab2, tab2LogTrackInfo);
        } else if (v == tab3) {
            jumpToTool(tab3, tab3LogTrackInfo);
        } else if (v == tab4) {
            jumpToTool(tab4, tab4LogTrackInfo);
        } else if (v == tab5) {
            jumpToTool(tab5, tab5LogTrackInfo);
        } else if (v == searchIcon) {
            if (tipListener != null) {
                tipListener.onClickSearch();
            }
        }
    }

    /**
     * Needs a listener and a tag. The tag is cast to String because setInfo stores the tool URL
     * there. The call passes the action "Click", the tab's tracking string and null as the last
     * argument.
     */
    private void jumpToTool(View tab, String trackInfo) {
        if (jumpListener != null && tab != null && tab.getTag() != null) {
            jumpListener.onJump((String) tab.getTag(), "Click", trackInfo, null);
        }
    }

    /**
     * A null bitmap shows a white fill in place of the cover.
     */
    private void setCoverImage(Bitmap bmp) {
        if (coverImage == null) return;
        if (bmp == null) {
            coverImage.setImageDrawable(new ColorDrawable(0xFFFFFFFF));
        } else {
            coverImage.setImageBitmap(bmp);
        }
    }

    @Override
    public void setAvatar(Bitmap bmp) {
        setCoverImage(bmp);
    }

    @Override
    public boolean isMultImgs() {
        return true;
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {

    }

    @Override
    public void onFontChanged() {
        boolean largeFontNew = BTEngine.singleton().getConfig().isLargeFont();
        // True exactly when the setting flipped. Only then are the text sizes refreshed, the title
        // width cap applied again and a cover relayout flagged.
        if ((largeFontNew && !largeFont) || (!largeFontNew && largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(titleTv);
            BTViewUtils.updateTextSizeAfterFontChange(contentTv);
            BTViewUtils.updateTextSizeAfterFontChange(name1);
            BTViewUtils.updateTextSizeAfterFontChange(name2);
            BTViewUtils.updateTextSizeAfterFontChange(name3);
            BTViewUtils.updateTextSizeAfterFontChange(name4);
            BTViewUtils.updateTextSizeAfterFontChange(name5);
            BTViewUtils.updateTextSizeAfterFontChange(timeTv);
            BTViewUtils.updateTextSizeAfterFontChange(sourceTv);
            if (custom) {
                if (largeFontNew) {
                    titleTv.setMaxWidth(ScreenUtils.dp2px(context, 180));
                } else {
                    titleTv.setMaxWidth(ScreenUtils.dp2px(context, 200));
                }
            } else {
                titleTv.setMaxWidth(Integer.MAX_VALUE);
            }
            needRelayout = true;
        }
        largeFont = largeFontNew;
    }

    /**
     * Meant to follow onFontChanged. It posts a cover relayout only when a font change flagged
     * one, and otherwise does nothing.
     */
    public void relayoutWithFontChanged() {
        if (needRelayout && mainView != null) {
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    layoutCover(mainView.getHeight());
                }
            });
        }
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap bmp, int requestTag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem == null) {
                    continue;
                }
                if (fileItem.requestTag == requestTag) {
                    if (fileItem.isAvatar) {
                        setAvatar(bmp);
                    } else {
                        setImgWithIndex(bmp, fileItem.index);
                    }
                }
            }
        }
    }

    /**
     * Logs one "View" event per tab that has a non-empty tracking string from the last setInfo,
     * under the given page name. Hidden tabs have null strings and are skipped.
     */
    public void addToolLog(String logTrackPageName) {
        if (!TextUtils.isEmpty(tab1LogTrackInfo)) {
            AliAnalytics.logParentingV3(logTrackPageName, "View", tab1LogTrackInfo);
        }
        if (!TextUtils.isEmpty(tab2LogTrackInfo)) {
            AliAnalytics.logParentingV3(logTrackPageName, "View", tab2LogTrackInfo);
        }
        if (!TextUtils.isEmpty(tab3LogTrackInfo)) {
            AliAnalytics.logParentingV3(logTrackPageName, "View", tab3LogTrackInfo);
        }
        if (!TextUtils.isEmpty(tab4LogTrackInfo)) {
            AliAnalytics.logParentingV3(logTrackPageName, "View", tab4LogTrackInfo);
        }
        if (!TextUtils.isEmpty(tab5LogTrackInfo)) {
            AliAnalytics.logParentingV3(logTrackPageName, "View", tab5LogTrackInfo);
        }
    }

    /**
     * GONE removes the search icon from the layout, not just from sight.
     */
    public void updateSearchView(boolean show) {
        if (show) {
            BTViewUtils.setViewVisible(searchIcon);
        } else {
            BTViewUtils.setViewGone(searchIcon);
        }
    }
}
