/*
 * Shows up to four round baby avatars in a horizontal row, plus a "more" image when there are more
 * babies than slots. onFinishInflate gathers the four avatar views in layout order. setInfo then
 * turns each baby id into an avatar file item through the engine's baby manager, and fills the
 * views from the right. Each image loads asynchronously and is cropped to a circle, with the
 * default avatar shown while loading, on error, or when cropping fails.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.BitmapUtils;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BTAvatarGroupView extends LinearLayout {
    /**
     * The views are held in the order avatar_iv_1 to avatar_iv_4. This list is filled by
     * onFinishInflate and must exist before setInfo, which reads its size right away.
     */
    private List<ImageView> avatarViews;
    private ImageView moreImage;

    public BTAvatarGroupView(Context context) {
        super(context);
    }

    public BTAvatarGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BTAvatarGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(HORIZONTAL);
        moreImage = (ImageView) findViewById(R.id.group_more_iv);
        ImageView iv1 = (ImageView) findViewById(R.id.avatar_iv_1);
        ImageView iv2 = (ImageView) findViewById(R.id.avatar_iv_2);
        ImageView iv3 = (ImageView) findViewById(R.id.avatar_iv_3);
        ImageView iv4 = (ImageView) findViewById(R.id.avatar_iv_4);
        // Reuses the list if it already exists, so a second inflate doesn't add the views twice.
        if (avatarViews == null) {
            avatarViews = new ArrayList<>();
        } else {
            avatarViews.clear();
        }
        avatarViews.add(iv1);
        avatarViews.add(iv2);
        avatarViews.add(iv3);
        avatarViews.add(iv4);
    }

    /**
     * Builds one avatar item per id, in id order, so index i in the result matches babyIds.get(i).
     * A null or empty id list gives an empty list.
     */
    private List<FileItem> buildAvatarItems(List<Long> babyIds) {
        List<FileItem> items = new ArrayList<FileItem>();
        if (babyIds != null && babyIds.size() > 0) {
            BabyData baby;
            for (int i = 0; i < babyIds.size(); i++) {
                baby = BTEngine.singleton().getBabyMgr().getBaby(babyIds.get(i));
                Common.BabyItem item = new Common.BabyItem(baby, 0, 0, false);
                FileItem avatarItem = item.getAvatarItem();
                items.add(avatarItem);
            }
        }
        return items;
    }

    public void setInfo(List<Long> babyIds) {
        // "More" is shown only when there are more ids than slots; for example, 5 ids with 4
        // views.
        boolean hasMore = babyIds != null && babyIds.size() > avatarViews.size();
        List<FileItem> avatarItems = buildAvatarItems(babyIds);
        if (moreImage != null) {
            if (hasMore) {
                BTViewUtils.setViewVisible(moreImage);
            } else {
                BTViewUtils.setViewInVisible(moreImage);
            }
        }
        if (avatarViews != null) {
            if (avatarItems != null && avatarItems.size() > 0) {
                setVisibility(VISIBLE);
                // Items are packed to the right. With 2 items and 4 views, idle is 2, so views 0
                // and 1 go invisible and views 2 and 3 show items 0 and 1. With 6 items idle is -2
                // and is clamped to 0, so all four views show items 0 to 3 and the rest are not
                // shown.
                int idleViewCount = avatarViews.size() - avatarItems.size();
                int startViewIndex = idleViewCount >= 0 ? idleViewCount : 0;
                for (int i = 0; i < avatarViews.size(); i++) {
                    final ImageView iv = avatarViews.get(i);
                    if (iv != null) {
                        if (i < startViewIndex) {
                            BTViewUtils.setViewInVisible(iv);
                        } else {
                            BTViewUtils.setViewVisible(iv);
                            int itemIndex = i - startViewIndex;
                            // Guards the case where there are more items than visible slots, so
                            // only the first ones get views.
                            if (itemIndex < avatarItems.size()) {
                                FileItem item = avatarItems.get(itemIndex);
                                if (item == null) {
                                    iv.setImageResource(R.drawable.ic_default_avatar);
                                } else {
                                    item.displayWidth = ScreenUtils.dp2px(getContext(), 36);
                                    item.displayWidth = ScreenUtils.dp2px(getContext(), 36);
                                    // The load is asynchronous; each callback writes into the
                                    // ImageView captured for this slot.
                                    BTImageLoader.loadImage(getContext(), item, new SimpleITarget<Bitmap>() {
                                        @Override
                                        public void loadResult(Bitmap bitmap, int requestId) {
                                            applyBitmap(bitmap, requestId);
                                        }

                                        public void applyBitmap(Bitmap bitmap, int requestId) {
                                            Bitmap tmp = null;
                                            try {
                                                // Crops the loaded bitmap to a circle. An
                                                // OutOfMemoryException leaves tmp null, and the
                                                // default avatar is shown instead.
                                                tmp = BitmapUtils.getCircleBitmapFitOut(bitmap, 0);
                                            } catch (OutOfMemoryException e) {
                                                e.printStackTrace();
                                            }
                                            if (tmp == null) {
                                                iv.setImageResource(R.drawable.ic_default_avatar);
                                            } else {
                                                iv.setImageBitmap(tmp);
                                            }
                                        }

                                        @Override
                                        public void loadPlaceholder(Drawable drawable, int requestId) {
                                            super.loadPlaceholder(drawable, requestId);
                                            iv.setImageResource(R.drawable.ic_default_avatar);
                                        }

                                        @Override
                                        public void loadError(Drawable drawable, int requestId) {
                                            super.loadError(drawable, requestId);
                                            iv.setImageResource(R.drawable.ic_default_avatar);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } else {
                // INVISIBLE rather than GONE keeps the row's space in the layout when there are no
                // avatars to show.
                setVisibility(INVISIBLE);
            }
        } else {
            setVisibility(INVISIBLE);
        }
    }
}
