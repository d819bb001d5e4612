/*
 * A vertical card that shows one ad inside an article list. The constructor inflates the ad layout
 * into this view and keeps references to its children. setAdBanner fills the title, the tag and
 * the top divider from an ad item, while the picture is set separately through setThumb or through
 * the ImageView returned by getPicImg. The close button is driven through the AllowBannerClose
 * methods, and onFontChanged remembers the last large-font setting so text sizes are updated only
 * when it flips.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.view.TreasuryArticleAdItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.AllowBannerClose;
import com.dw.btime.view.MonitorTextView;

import java.util.List;

public class PgntArticleGGView extends LinearLayout implements AllowBannerClose {
    private ImageView picImg;
    private ImageView closeBtn;
    private MonitorTextView titleView;
    private TextView tagView;
    private View topDivider;
    private boolean largeFont = false;

    public PgntArticleGGView(Context context) {
        this(context, null);
    }

    public PgntArticleGGView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntArticleGGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        Resources resources = context.getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.pgnt_remind_padding_left_right);
        // Left and right padding come from a dimension resource, the top gets none, and the bottom
        // gets 18dp converted to pixels for the current screen.
        setPadding(padding, 0, padding, ScreenUtils.dp2px(context, 18));
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_pgnt_article_ad, this, true);
        picImg = findViewById(R.id.img_pgnt_article_ad);
        closeBtn = findViewById(R.id.img_pgnt_article_ad_close);
        titleView = findViewById(R.id.tv_pgnt_article_ad_title);
        tagView = findViewById(R.id.tv_pgnt_article_ad_tag);
        topDivider = findViewById(R.id.img_pgnt_article_item_top_divider);
    }

    /**
     * A null ad leaves every child view as it was. Only the first FileItem is touched. When either
     * of its display sizes is 0, both are replaced by the list-image dimension resources and its
     * index is set to 0. This changes the ad's own FileItem object in place, so the ad then
     * carries those sizes.
     */
    public void setAdBanner(TreasuryArticleAdItem ad){
        if(ad != null){
            List<FileItem> fileItemList = ad.getAllFileList();
            if (fileItemList != null && !fileItemList.isEmpty()) {
                FileItem fileItem = fileItemList.get(0);
                if (fileItem != null && (fileItem.displayHeight == 0 ||
                        fileItem.displayWidth == 0)) {
                    fileItem.displayWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.pgnt_article_item_img_width);
                    fileItem.displayHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.pgnt_article_item_img_height);
                    fileItem.index = 0;
                }
            }
            titleView.setText(ad.displayTitle);
            // The tag is shown only when extInfo exists and its button title is non-empty;
            // otherwise it is removed from the layout.
            if (ad.extInfo == null || TextUtils.isEmpty(ad.extInfo.getBtnTitle())) {
                BTViewUtils.setViewGone(tagView);
            } else {
                BTViewUtils.setViewVisible(tagView);
                tagView.setText(ad.extInfo.getBtnTitle());
            }
            // The first ad in the list hides its top divider; any other ad shows it.
            if (ad.first) {
                BTViewUtils.setViewInVisible(topDivider);
            } else {
                BTViewUtils.setViewVisible(topDivider);
            }
        }
    }

    /**
     * A null bitmap gets a flat light-grey ColorDrawable, so the card never keeps an old or empty
     * image.
     */
    public void setThumb(Bitmap bmp){
        if(bmp != null){
            picImg.setImageBitmap(bmp);
        }else{
            picImg.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }
    }

    public ImageView getPicImg(){
        return picImg;
    }

    @Override
    public void setCloseable(boolean closeable) {
        if(closeable){
            BTViewUtils.setViewVisible(closeBtn);
        }else{
            BTViewUtils.setViewGone(closeBtn);
        }
    }

    @Override
    public void setOnCloseBtnClick(OnClickListener onClickListener) {
        if(closeBtn != null){
            closeBtn.setOnClickListener(onClickListener);
        }
    }

    /**
     * The field largeFont starts false and holds the setting seen on the previous call. Text sizes
     * are updated only when the config value differs from it. For example, the first call with
     * large font on updates both text views, and a second call with it still on does nothing. The
     * field is then overwritten with the current value.
     */
    public void onFontChanged() {
        boolean largFont = BTEngine.singleton().getConfig().isLargeFont();
        if ((largFont && !largeFont) || (!largFont && largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(titleView);
            BTViewUtils.updateTextSizeAfterFontChange(tagView);
        }
        largeFont = largFont;
    }
}
