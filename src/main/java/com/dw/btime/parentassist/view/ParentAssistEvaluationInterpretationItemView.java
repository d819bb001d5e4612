/*
 * Displays one AssistantInterpretation: its text, plus an extra row with a title and an icon shown
 * only when the item has an icon URL or an association title. The view is also an image-loading
 * target: the placeholder, error and result callbacks all go to setIcon, and a null bitmap gives a
 * light grey fill. setIcon ignores images while the extra row is hidden, so setInfo must run
 * before an icon is delivered.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.parentassist.AssistantInterpretation;

public class ParentAssistEvaluationInterpretationItemView extends RelativeLayout implements ITarget<Bitmap> {

    private TextView interpretationTv, titleTv;
    private LinearLayout extraLl;
    private ImageView iconIv;

    public ParentAssistEvaluationInterpretationItemView(Context context) {
        super(context);
    }

    public ParentAssistEvaluationInterpretationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentAssistEvaluationInterpretationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        interpretationTv = findViewById(R.id.interpretation_tv);
        extraLl = findViewById(R.id.extra_ll);
        iconIv = findViewById(R.id.icon_iv);
        titleTv = findViewById(R.id.title_tv);
    }

    /**
     * A null item is ignored and the previous content stays.
     */
    public void setInfo(AssistantInterpretation info) {
        if (info == null)
            return;
        interpretationTv.setText(info.getInterpretation());
        String imgUrl = info.getIcon();
        String title = info.getAssociationTitle();
        // Either field alone is enough to show the row. For example, a title with no icon URL
        // still shows the row, and its icon gets whatever setIcon later receives.
        if (!TextUtils.isEmpty(imgUrl)||!TextUtils.isEmpty(title)){
            extraLl.setVisibility(VISIBLE);
            titleTv.setText(title);
        }else {
            extraLl.setVisibility(GONE);
        }
    }

    public ImageView getIconIv() {
        return iconIv;
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int placeHolderId) {
        // The placeholder and error drawables are discarded; only a null bitmap is forwarded, so
        // both states show the grey fill.
        this.loadResult(null,placeHolderId);
    }

    @Override
    public void loadError(Drawable errorDrawable, int errorId) {
        this.loadResult(null,errorId);
    }

    @Override
    public void loadResult(Bitmap result, int resultId) {
        setIcon(result);
    }

    public void setIcon(Bitmap icon) {
        // Nothing is drawn while the extra row is GONE, so an image delivered for an item without
        // icon or title changes nothing visible.
        if (extraLl.getVisibility() == GONE)return;
        if (iconIv == null)return;
        if (icon == null) {
            // Opaque light grey fill used whenever no bitmap is available.
            ColorDrawable colorDrawable = new ColorDrawable(0xFFEEEEEE);
            iconIv.setImageDrawable(colorDrawable);
        }else {
            iconIv.setImageBitmap(icon);
        }
    }
}
