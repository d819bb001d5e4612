/*
 * Shows a row of up to five tappable tool tabs, each with an icon and a title. setInfo takes a
 * PgntNavItem and does three things: it keeps the item's icon FileItems for the image callbacks,
 * fills the titles and URL tags from the non-null tools, and stores the tool list. The
 * image-loader callbacks (ITarget) match a requestTag against those FileItems to find which of the
 * five icons to paint. onClick passes the tapped tab's URL tag and its tool's log info to the
 * listener. setInfo must run before any callback or click can do anything, because fileItems and
 * tools are null until then.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;

import java.util.List;

/**
 * Implements ITarget<Bitmap> so this view can be the image-load target for all five icons; each
 * callback's requestTag tells which icon it is for.
 */
public class PgntListNavItemView extends LinearLayout implements View.OnClickListener,ITarget<Bitmap> {

    /**
     * Every constructor reaches init. This one is the end of the chain (one-argument →
     * two-argument → this), and the four-argument one calls init itself, so the layout is inflated
     * once per instance.
     */
    public PgntListNavItemView(Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PgntListNavItemView(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public PgntListNavItemView(Context context) {
        this(context, null);
    }

    public PgntListNavItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The tool list from the last setInfo, nulls included; null until setInfo has run.
     */
    private List<ParentingTool> tools;
    private onNavItemClickListener listener;
    private View bottomDivider;
    private View tabContainer;
    private View tab1View;
    private ImageView icon1;
    private TextView name1;
    private View tab2View;
    private ImageView icon2;
    private TextView name2;
    private View tab3View;
    private ImageView icon3;
    private TextView name3;
    private View tab4View;
    private ImageView icon4;
    private TextView name4;
    private View tab5View;
    private ImageView icon5;
    private TextView name5;
    /**
     * The large-font setting that was last applied; onFontChanged compares against it so it only
     * resizes text when the setting changes.
     */
    private boolean largeFontEnabled = false;

    /**
     * Icon requests from the PgntNavItem; each entry's requestTag links an image callback to the
     * icon slot given by its index.
     */
    private List<FileItem> fileItems;
    /**
     * The lookups only work after inflate, which attaches the layout to this view. All five tabs
     * share this view as their click listener, and onClick tells them apart by view id.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.pgnt_main_nav_item,this,true);
        bottomDivider = findViewById(R.id.img_bottom_divider);
        tab1View = findViewById(R.id.tab1);
        icon1 = (ImageView) findViewById(R.id.icon1);
        name1 = (TextView) findViewById(R.id.name1);
        tab2View = findViewById(R.id.tab2);
        icon2 = (ImageView) findViewById(R.id.icon2);
        name2 = (TextView) findViewById(R.id.name2);
        tab3View = findViewById(R.id.tab3);
        icon3 = (ImageView) findViewById(R.id.icon3);
        name3 = (TextView) findViewById(R.id.name3);
        tab4View = findViewById(R.id.tab4);
        icon4 = (ImageView) findViewById(R.id.icon4);
        name4 = (TextView) findViewById(R.id.name4);
        tab5View = findViewById(R.id.tab5);
        icon5 = (ImageView) findViewById(R.id.icon5);
        name5 = (TextView) findViewById(R.id.name5);
        tabContainer = findViewById(R.id.tab_view);

        tab1View.setOnClickListener(this);
        tab2View.setOnClickListener(this);
        tab3View.setOnClickListener(this);
        tab4View.setOnClickListener(this);
        tab5View .setOnClickListener(this);
    }

    /**
     * Starts by hiding all five tabs so that a reused row does not keep tabs from an earlier,
     * longer list. Tabs are then shown again to match the number of tools. item must be non-null,
     * since it is dereferenced at once.
     */
    public void setInfo(boolean isShowBottomDivider, PgntNavItem item){
        this.fileItems = item.getAllFileList();
        // 底部分隔线
        setBottomDividerShow(isShowBottomDivider);
        BTViewUtils.setViewGone(tab1View);
        BTViewUtils.setViewGone(tab2View);
        BTViewUtils.setViewGone(tab3View);
        BTViewUtils.setViewGone(tab4View);
        BTViewUtils.setViewGone(tab5View);
        int count = countTools(item.tools);
        // A null list, an empty list or a list of only nulls hides the whole tab container.
        if(count<=0){
            BTViewUtils.setViewGone(tabContainer);
        }else{
            BTViewUtils.setViewVisible(tab1View);
            // The visible tab count follows the number of non-null tools, capped at five: 1 tool
            // shows tab1, 3 show tabs 1–3, and 7 show all five.
            if(count>4){
                BTViewUtils.setViewVisible(tab2View);
                BTViewUtils.setViewVisible(tab3View);
                BTViewUtils.setViewVisible(tab4View);
                BTViewUtils.setViewVisible(tab5View);
            }else if(count>3){
                BTViewUtils.setViewVisible(tab2View);
                BTViewUtils.setViewVisible(tab3View);
                BTViewUtils.setViewVisible(tab4View);
            }else if(count>2){
                BTViewUtils.setViewVisible(tab2View);
                BTViewUtils.setViewVisible(tab3View);
            }else if(count>1){
                BTViewUtils.setViewVisible(tab2View);
            }
            // i counts only non-null tools, so [null, A, B] puts A on tab1 and B on tab2.
            int i=0;
            for(ParentingTool tool : item.tools){
                if(tool == null){
                    continue;
                }
                if(i==0){
                    if(!TextUtils.isEmpty(tool.getTitle()))
                    {
                        name1.setText(tool.getTitle());
                    } else
                    {
                        // An empty title is cleared explicitly, so a reused row never shows an old
                        // title.
                        name1.setText("");
                    }
                    // onClick reads this tag back and passes it to the listener as the tab's URL.
                    tab1View.setTag(tool.getUrl());
                }else if(i==1){
                    if(!TextUtils.isEmpty(tool.getTitle()))
                    {
                        name2.setText(tool.getTitle());
                    }else
                    {
                        name2.setText("");
                    }
                    tab2View.setTag(tool.getUrl());
                }else if(i==2){
                    if(!TextUtils.isEmpty(tool.getTitle()))
                    {
                        name3.setText(tool.getTitle());
                    }else
                    {
                        name3.setText("");
                    }
                    tab3View.setTag(tool.getUrl());
                }else if(i==3){
                    if(!TextUtils.isEmpty(tool.getTitle()))
                    {
                        name4.setText(tool.getTitle());
                    }else
                    {
                        name4.setText("");
                    }
                    tab4View.setTag(tool.getUrl());
                }else if(i==4){
                    if(!TextUtils.isEmpty(tool.getTitle()))
                    {
                        name5.setText(tool.getTitle());
                    }else
                    {
                        name5.setText("");
                    }
                    tab5View.setTag(tool.getUrl());
                }
                i++;
                // Stops after the fifth non-null tool; any further tools get no tab.
                if(i>4){
                    break;
                }
            }
            BTViewUtils.setViewVisible(tabContainer);
        }
        // Stored for onClick, which looks up the tapped tab's log info by position among the
        // non-null entries of this list.
        this.tools=item.tools;
    }

    /**
     * Counts the non-null entries; a null list counts as 0.
     */
    private static int countTools(List<ParentingTool> list) {
        int count = 0;
        if (list != null) {
            for (ParentingTool tool : list) {
                if (tool != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Skips nulls the same way the setInfo loop does, so index n is the tool shown on tab n+1. A
     * negative index, a null list or an index past the last non-null tool gives null.
     */
    private ParentingTool getShownTool(int index) {
        if (tools == null || index < 0) {
            return null;
        }
        int i = 0;
        for (ParentingTool tool : tools) {
            if (tool == null) {
                continue;
            }
            if (i == index) {
                return tool;
            }
            i++;
        }
        return null;
    }

    /**
     * Returns the index of the first FileItem whose requestTag matches, or -1 when there is no
     * match or no list; setIconBitmap ignores -1.
     */
    private int slotForRequestTag(int requestTag) {
        if (fileItems != null) {
            for (FileItem item : fileItems) {
                if (item != null && item.requestTag == requestTag) {
                    return item.index;
                }
            }
        }
        return -1;
    }

    /**
     * Positions outside 0–4 do nothing, including the -1 returned when no FileItem matches.
     */
    private void setIconBitmap(Bitmap bm, int pos) {
        if (pos < 0 || pos >= 5) {
            return;
        }
        switch (pos) {
            case 0:
                applyIconBitmap(icon1, bm);
                break;
            case 1:
                applyIconBitmap(icon2, bm);
                break;
            case 2:
                applyIconBitmap(icon3, bm);
                break;
            case 3:
                applyIconBitmap(icon4, bm);
                break;
            case 4:
                applyIconBitmap(icon5, bm);
                break;
            default:
                break;
        }
    }

    /**
     * A null bitmap, as sent by the placeholder and error callbacks, shows a flat light-grey fill
     * instead of an image.
     */
    private void applyIconBitmap(ImageView iv, Bitmap bm) {
        if (iv == null) {
            return;
        }
        if (bm == null) {
            iv.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            iv.setImageBitmap(bm);
        }
    }


    private void setBottomDividerShow(boolean isShow) {
        if (isShow) {
            BTViewUtils.setViewVisible(bottomDivider);
        } else {
            BTViewUtils.setViewGone(bottomDivider);
        }
    }


    public void setListener(onNavItemClickListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        if(v!=null){
            int index = -1;
            switch (v.getId())
            {
                case R.id.tab1:
                    index = 0;
                    break;
                case R.id.tab2:
                    index = 1;
                    break;
                case R.id.tab3:
                    index = 2;
                    break;
                case R.id.tab4:
                    index = 3;
                    break;
                case R.id.tab5:
                    index = 4;
                    break;
            }
            if(listener!=null){
                String logTrackInfo = null;
                ParentingTool shownTool = getShownTool(index);
                if (shownTool != null) {
                    logTrackInfo = shownTool.getLogTrackInfo();
                }
                listener.onNavItemClick((String) v.getTag(), logTrackInfo);
            }
        }
    }

    /**
     * The text is resized only when the configured large-font flag differs from the one last
     * recorded. Because the field starts false, the first call resizes only if large font is on;
     * the new flag is then recorded either way.
     */
    public void onFontChanged() {
        boolean largeFont = BTEngine.singleton().getConfig().isLargeFont();
        if ((largeFont && !largeFontEnabled) || (!largeFont && largeFontEnabled)) {
            //大字切换，适配
            BTViewUtils.updateTextSizeAfterFontChange(name1);
            BTViewUtils.updateTextSizeAfterFontChange(name2);
            BTViewUtils.updateTextSizeAfterFontChange(name3);
            BTViewUtils.updateTextSizeAfterFontChange(name4);
            BTViewUtils.updateTextSizeAfterFontChange(name5);
        }
        largeFontEnabled = largeFont;
    }


    @Override
    public void loadPlaceholder(Drawable d, int requestTag) {
        // The slot is found from requestTag as in loadResult. Values outside 0–4 are
        // ignored.
        setIconBitmap(null, slotForRequestTag(requestTag));
    }

    @Override
    public void loadError(Drawable errorPlaceHolder, int requestTag) {
        // Shows the same grey fill as the placeholder in the slot matched by requestTag.
        setIconBitmap(null, slotForRequestTag(requestTag));
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        if (fileItems != null) {
            for (FileItem item : fileItems) {
                if (item != null && item.requestTag == requestTag) {
                    setIconBitmap(bitmap, item.index);
                    break;
                }
            }
        }
    }


    /**
     * Called with the tapped tab's URL tag and its tool's log info, which may be null.
     */
    public interface onNavItemClickListener{
        void onNavItemClick(String url, String logTrackInfo);
    }
}
