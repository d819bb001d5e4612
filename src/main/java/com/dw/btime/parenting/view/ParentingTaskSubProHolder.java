/*
 * Binds a ParentingTaskProSubItem to a recycled row and also serves as the image-load target for
 * the row's icon. setInfo sets the text, the done or not-done flag, the status line and the
 * divider, and passes the item's key to the base holder. The three load callbacks all go through
 * setImg, which shows the bitmap or clears the icon.
 */
package com.dw.btime.parenting.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

/**
 * One task row of a task card: icon, title, done flag and who completed it. The last row of a
 * card hides its divider.
 */
public class ParentingTaskSubProHolder extends BaseRecyclerImgHolder implements ITarget<Bitmap> {
    private TextView titleTv;
    private TextView statusTv;
    private ImageView flagIv;
    private View divView;

    public ParentingTaskSubProHolder(View itemView) {
        super(itemView);
        img = itemView.findViewById(R.id.icon_iv);
        titleTv = itemView.findViewById(R.id.title_tv);
        statusTv = itemView.findViewById(R.id.status_tv);
        flagIv = itemView.findViewById(R.id.flag_iv);
        divView = itemView.findViewById(R.id.div_view);
    }

    public void setInfo(ParentingTaskProSubItem item) {
        // A null item leaves a recycled row showing whatever it was last bound to.
        if (item == null) {
            return;
        }
        logTrackInfo = item.logTrackInfo;
        setKey(item.key);
        titleTv.setText(item.title == null ? "" : item.title);
        // Only status 1 counts as done; 0, which a missing status becomes, and any other value
        // show the unfinished flag.
        boolean done = item.completeStatus == 1;
        flagIv.setImageResource(done ? R.drawable.ic_parent_task_finish : R.drawable.ic_parent_task_unfinish);
        // The completer line needs both conditions: a done task with no statusTitle, or an
        // unfinished task that has one, hides it.
        if (done && !TextUtils.isEmpty(item.statusTitle)) {
            statusTv.setText(item.statusTitle);
            BTViewUtils.setViewVisible(statusTv);
        } else {
            BTViewUtils.setViewGone(statusTv);
        }
        if (item.isLast) {
            BTViewUtils.setViewGone(divView);
        } else {
            BTViewUtils.setViewVisible(divView);
        }
    }

    @Override
    public void setImg(Bitmap bitmap) {
        if (img == null) {
            return;
        }
        // Clearing on null keeps a recycled row from showing the previous item's icon while
        // loading or after a failure.
        if (bitmap != null) {
            img.setImageBitmap(bitmap);
        } else {
            img.setImageDrawable(null);
        }
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        setImg(bitmap);
    }

    /**
     * The given placeholder is ignored, and so is the error drawable below; the icon stays empty
     * until a bitmap arrives.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        setImg(null);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        setImg(null);
    }

    @Override
    public void onFontChanged() {
        BTViewUtils.updateTextSizeAfterFontChange(titleTv);
        BTViewUtils.updateTextSizeAfterFontChange(statusTv);
    }
}
