/*
 * Renders one ActRangeRelativeItem as a list row with a selection circle, a name, an avatar and
 * connector lines above and below. The constructor inflates one of two layouts and caches the
 * child views. setInfo copies the item's flags onto those views and remembers isMan. The image
 * loader's ITarget callbacks all funnel into setHeadIcon, where a null bitmap (from a placeholder
 * or an error) falls back to a default avatar chosen by isMan. setInfo should therefore run before
 * the avatar request finishes, so that the fallback matches the current item.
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

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;

public class ActRangeRelativeItemView extends LinearLayout implements ITarget<Bitmap> {
    private View rootView;
    private ImageView topLoneLineView;
    private ImageView topMiddleLineView;
    private ImageView bottomLineView;
    private ImageView bottomMiddleLineView;
    private ImageView selectIconView;
    private ImageView headIconView;
    private TextView nameView;
    /**
     * Set by each setInfo call and read only by setHeadIcon to pick the default avatar; stays
     * false until setInfo has run with a non-null item.
     */
    private boolean isMan = false;

    public ActRangeRelativeItemView(Context context, boolean isEdit) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // The line views are null-checked in setInfo, so either layout may leave them out;
        // rootView, selectIconView, nameView and headIconView are used unchecked and must exist in
        // both layouts.
        if (isEdit) {
            view = inflater.inflate(R.layout.act_range_edit_relative_item, this,
                    true);
        } else {
            view = inflater.inflate(R.layout.act_range_relative_item, this, true);
        }
        rootView = view.findViewById(R.id.root);
        topLoneLineView = (ImageView) view.findViewById(R.id.iv_top_line_lone);
        topMiddleLineView = (ImageView) view.findViewById(R.id.iv_top_line_middle);
        bottomLineView = (ImageView) view.findViewById(R.id.iv_bottom_line);
        bottomMiddleLineView = (ImageView) view.findViewById(R.id.iv_bottom_middle_line);
        selectIconView = (ImageView) view.findViewById(R.id.iv_select);
        headIconView = (ImageView) view.findViewById(R.id.head_icon);
        nameView = (TextView) view.findViewById(R.id.tv_name);
    }

    public void setInfo(ActRangeRelativeItem item, boolean isEditMode, boolean isFullLine) {
        if (item != null) {
            isMan = item.isMan;
            if (item.avatarItem != null) {
                // Writes the row's pixel size from dimension resources into the item's own
                // avatarItem, so whatever later reads that item for loading sees this size; the
                // caller's object is changed.
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                        R.dimen.activity_range_relative_item_width);
                item.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                        R.dimen.activity_range_relative_item_height);
            }
            // A collapsed item keeps this view attached but hides its inner root, so the row takes
            // no space.
            if (item.expanded) {
                rootView.setVisibility(VISIBLE);
            } else {
                rootView.setVisibility(GONE);
            }
            // Only the middle top line depends on first: it is hidden for the first item and shown
            // otherwise, while the lone top line is hidden in both cases.
            if (item.first) {
                if (topLoneLineView != null) {
                    topLoneLineView.setVisibility(GONE);
                }
                if (topMiddleLineView != null) {
                    topMiddleLineView.setVisibility(GONE);
                }
            } else {
                if (topLoneLineView != null) {
                    topLoneLineView.setVisibility(GONE);
                }
                if (topMiddleLineView != null) {
                    topMiddleLineView.setVisibility(VISIBLE);
                }
            }
            // There are three states: selected and owner uses the disabled selected icon, selected
            // non-owner uses the green one, and unselected uses the plain circle.
            if (item.selected) {
                if (item.isOwner) {
                    selectIconView.setImageResource(R.drawable.list_ic_circle_sel_dis);
                } else {
                    selectIconView.setImageResource(R.drawable.list_ic_circle_sel_green);
                }
            } else {
                selectIconView.setImageResource(R.drawable.list_ic_circle_nor);
            }
            // An empty or null name writes "" so that a reused row does not keep the previous
            // item's text.
            if (!TextUtils.isEmpty(item.name)) {
                nameView.setText(item.name);
            } else {
                nameView.setText("");
            }
            // In edit mode with a full line, a bottom item hides both bottom lines and any other
            // item shows the middle one. In edit mode without a full line, the last selected item
            // shows the end line and other items show the middle one. Outside edit mode, only
            // bottomLineView changes, and bottomMiddleLineView keeps whatever visibility it
            // already had.
            if (isEditMode) {
                if (isFullLine) {
                    if (item.bottom) {
                        if (bottomLineView != null) {
                            bottomLineView.setVisibility(GONE);
                        }
                        if (bottomMiddleLineView != null) {
                            bottomMiddleLineView.setVisibility(GONE);
                        }
                    } else {
                        if (bottomLineView != null) {
                            bottomLineView.setVisibility(GONE);
                        }
                        if (bottomMiddleLineView != null) {
                            bottomMiddleLineView.setVisibility(VISIBLE);
                        }
                    }
                } else {
                    if (item.lastSelected) {
                        if (bottomLineView != null) {
                            bottomLineView.setVisibility(VISIBLE);
                        }
                        if (bottomMiddleLineView != null) {
                            bottomMiddleLineView.setVisibility(GONE);
                        }
                    } else {
                        if (bottomLineView != null) {
                            bottomLineView.setVisibility(GONE);
                        }
                        if (bottomMiddleLineView != null) {
                            bottomMiddleLineView.setVisibility(VISIBLE);
                        }
                    }
                }
            } else {
                // Outside edit mode the bottom line is drawn only when the item is both expanded
                // and marked bottom; every other combination hides it.
                if (item.expanded && item.bottom) {
                    if (bottomLineView != null) {
                        bottomLineView.setVisibility(VISIBLE);
                    }
                } else {
                    if (bottomLineView != null) {
                        bottomLineView.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * A null bitmap shows the male default when isMan is true and the female default otherwise.
     */
    public void setHeadIcon(Bitmap headBitmap) {
        if (headBitmap != null) {
            headIconView.setImageBitmap(headBitmap);
        } else {
            if (isMan) {
                headIconView.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                headIconView.setImageResource(R.drawable.ic_relative_default_f);
            }
        }
    }

    /**
     * Placeholder and error both pass null, so the row shows the isMan default avatar instead of
     * the drawable it was given.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable placeholder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap result, int requestTag) {
        setHeadIcon(result);
    }

}
