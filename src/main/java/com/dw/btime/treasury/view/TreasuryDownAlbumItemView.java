/*
 * Shows one downloaded album row with a thumbnail, title, download count and state label, plus a
 * delete button that reports the row's position. The owner must call setPosition when binding,
 * because the delete click sends the stored position to OnAlbumDeleteListener and otherwise
 * reports the default 0 or a stale value. The view is its own image-loader target: placeholder and
 * error both go through loadResult with a null bitmap, so setThumb draws a solid color. During a
 * download, setProgress reuses the state label to show the percentage.
 */
package com.dw.btime.treasury.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;

@SuppressLint("DefaultLocale")
public class TreasuryDownAlbumItemView extends LinearLayout implements ITarget<Bitmap> {
    private ImageView thumbView;
    private ImageView deleteButton;
    private TextView titleView;
    private TextView countView;
    private TextView stateView;
    private OnAlbumDeleteListener deleteListener;
    private int position;

    public TreasuryDownAlbumItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated into this view, so the child lookups below run on its own
        // children.
        View rootView = inflater.inflate(R.layout.treasury_down_album_item, this, true);
        thumbView = (ImageView) rootView.findViewById(R.id.iv_article_pic);
        deleteButton = (ImageView) rootView.findViewById(R.id.btn_del);
        titleView = (TextView) rootView.findViewById(R.id.tv_album_title);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        stateView = (TextView) rootView.findViewById(R.id.tv_down_state);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onAlbumDelete(position);
                }
            }
        });
    }

    public void setInfo(TreasuryAlbumItem item) {
        if (item == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.title)) {
            titleView.setText(item.title);
        } else {
            titleView.setText("");
        }
        // The download count is formatted into a string resource.
        countView.setText(getResources().getString(R.string.str_treasury_download_count, item.downCount));
        // 下载状态：0 空闲，1 等待，3 失败，4/5 暂停
        if (item.downState == 0) {
            // State values not handled here leave the label's previous text, such as a percentage
            // set by setProgress.
            stateView.setText("");
        } else if (item.downState == 1) {
            stateView.setText(R.string.str_wait);
        } else if (item.downState == 3) {
            stateView.setText(R.string.str_failed);
        } else if (item.downState == 4
                || item.downState == 5) {
            stateView.setText(R.string.str_pause);
        }
    }

    /**
     * Overwrites the state label with the raw number and a percent sign, for example 45 becomes
     * "45%". The value is not clamped.
     */
    public void setProgress(int percentage) {
        if (stateView != null) {
            stateView.setText(percentage + "%");
        }
    }

    public void setThumb(Bitmap thumb) {
        if (thumb != null) {
            thumbView.setImageBitmap(thumb);
        } else {
            thumbView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    public void setListener(OnAlbumDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Placeholder and error drawables are ignored; both reset the thumbnail to the solid color
     * fallback.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int state) {
        loadResult(null, state);
    }

    @Override
    public void loadError(Drawable error, int state) {
        loadResult(null, state);
    }

    @Override
    public void loadResult(Bitmap result, int state) {
        setThumb(result);
    }

    public interface OnAlbumDeleteListener {
        void onAlbumDelete(int position);
    }
}
