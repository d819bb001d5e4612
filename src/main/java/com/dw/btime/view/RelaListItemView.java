/*
 * Binds one of three row kinds to a shared layout: a baby's relative, a relative to select, or a
 * recommended relative with its invite state. Each setter fills the name and second line, shows
 * only the controls its kind uses and hides the rest, so a reused row does not keep the previous
 * kind's controls. The avatar is set by setHeadIcon. The image loader's result, placeholder and
 * error callbacks all route there, using the gender stored by the last setHeadIcon call. Taps on
 * the invite button report the position last given to setPosition.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.webser.baby.api.Relative;
import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;

/**
 * A relative row: avatar, name and a second line, plus either a select mark (picking relatives)
 * or an invite button / invite state (recommended relatives). The image loader delivers the
 * avatar to it.
 */
public class RelaListItemView extends LinearLayout implements ITarget<Bitmap> {

    public interface OnAddClickListener {
        void onAdd(int position);
    }

    private View topDivider;
    private View contentView;
    private ImageView headIconView;
    private TextView nameView;
    private TextView descView;
    private TextView selectView;
    private TextView addView;
    private TextView stateView;
    private int position;
    /**
     * Set only by setHeadIcon. The loader callbacks reuse it to pick the default avatar, and it
     * stays false until setHeadIcon first runs.
     */
    private boolean isMan;
    private OnAddClickListener onAddClickListener;

    public RelaListItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.rela_list_item_view, this, true);
        topDivider = findViewById(R.id.top_divider);
        contentView = findViewById(R.id.content_view);
        headIconView = (ImageView) findViewById(R.id.head_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        descView = (TextView) findViewById(R.id.tv_desc);
        selectView = (TextView) findViewById(R.id.tv_select);
        addView = (TextView) findViewById(R.id.tv_add);
        stateView = (TextView) findViewById(R.id.tv_state);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddClickListener != null) {
                    // position is read at click time, so it must be updated whenever the row is
                    // rebound.
                    onAddClickListener.onAdd(position);
                }
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        onAddClickListener = listener;
    }

    public void setTopDividerVisible(boolean visible) {
        topDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBottomPadding(int padding) {
        // Only the bottom padding of the content area changes; the other three sides are kept.
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                contentView.getPaddingRight(), padding);
    }

    public void setSelectTvVisible(boolean visible) {
        selectView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** A relative of the baby: title and account name. */
    public void setInfo(RelaListItem.RelaListRelItem item) {
        // A null item returns early and leaves the previous binding on screen.
        if (item == null) {
            return;
        }
        setRelative(item.relative);
        selectView.setVisibility(GONE);
        addView.setVisibility(GONE);
        stateView.setVisibility(GONE);
    }

    /** A relative to pick: as setInfo, with the select mark showing the item's state. */
    public void setSelectInfo(RelaListItem.RelaListRelItem item) {
        if (item == null) {
            return;
        }
        setRelative(item.relative);
        addView.setVisibility(GONE);
        stateView.setVisibility(GONE);
        selectView.setVisibility(VISIBLE);
        // The mark is the left compound drawable: the green circle when selected, the plain circle
        // otherwise.
        selectView.setCompoundDrawablesWithIntrinsicBounds(item.isSelected
                ? R.drawable.list_ic_circle_sel_green : R.drawable.list_ic_circle_nor, 0, 0, 0);
    }

    /** A recommended relative: the invite button while status is 0, else the invite state. */
    public void setAstInfo(RelativeRecItem item) {
        if (item == null) {
            return;
        }
        // Here the name comes from the item's screenName and the second line from the relative's
        // title, unlike setRelative.
        nameView.setText(item.screenName == null ? "" : item.screenName);
        if (item.relative != null && !TextUtils.isEmpty(item.relative.getTitle())) {
            descView.setVisibility(VISIBLE);
            descView.setText(item.relative.getTitle());
        } else {
            descView.setVisibility(GONE);
        }
        selectView.setVisibility(GONE);
        // Status 0 shows the invite button, status 2 shows the invited text, and any other value
        // shows the added text.
        if (item.status == 0) {
            addView.setVisibility(VISIBLE);
            stateView.setVisibility(GONE);
        } else {
            addView.setVisibility(GONE);
            stateView.setVisibility(VISIBLE);
            stateView.setText(item.status == 2 ? R.string.str_relative_rec_invited : R.string.str_relative_rec_added);
        }
    }

    private void setRelative(Relative relative) {
        String title = relative != null ? relative.getTitle() : null;
        nameView.setText(title == null ? "" : title);
        String rsName = relative != null ? relative.getRsName() : null;
        // The second line is hidden when there is no account name, so the name stands alone.
        if (TextUtils.isEmpty(rsName)) {
            descView.setVisibility(GONE);
        } else {
            descView.setVisibility(VISIBLE);
            descView.setText(rsName);
        }
    }

    /** A null bitmap shows the default avatar of the gender. */
    public void setHeadIcon(Bitmap bitmap, boolean isMan) {
        this.isMan = isMan;
        if (bitmap != null) {
            headIconView.setImageBitmap(bitmap);
        } else {
            headIconView.setImageResource(isMan ? R.drawable.ic_relative_default_m : R.drawable.ic_relative_default_f);
        }
    }

    @Override
    public void loadResult(Bitmap result, int requestTag) {
        // The loader's result goes through setHeadIcon, so a null result also falls back to the
        // default avatar.
        setHeadIcon(result, isMan);
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        // The placeholder drawable is not used; the gender's default avatar is shown instead, and
        // loadError does the same.
        setHeadIcon(null, isMan);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        setHeadIcon(null, isMan);
    }
}
