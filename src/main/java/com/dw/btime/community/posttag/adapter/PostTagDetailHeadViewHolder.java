/*
 * Binds the header of a post-tag detail page: the title, the subtitle, a one-character
 * placeholder, the avatar thumbnail and the cover behind it. setInfo fills the text and sizes the
 * avatar and cover FileItems before they load. Loaded bitmaps come back through the ITarget
 * callbacks: loadResult matches the request tag against the stored file list and sends the bitmap
 * to setAvatar or setImg, and loadError passes null so the default drawables show. setInfo must
 * run before results arrive, because loadResult and setAvatar read the fileItems and
 * titleStartsWithEmoji it sets.
 */
package com.dw.btime.community.posttag.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.community.view.CommunityPostTagHeadItem;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

import java.util.List;
import java.util.regex.Matcher;

public class PostTagDetailHeadViewHolder extends BaseRecyclerImgHolder implements ITarget<Bitmap> {
    public View mContentLayout;
    public ImageView mCoverView;
    public ImageView mCoverMaskView;
    public ImageView mThumbView;
    public MonitorTextView mDefaultView;
    public MonitorTextView mTitleView;
    public MonitorTextView mNumView;
    private Context context;
    private OnAvatarClickListener avatarClickListener;
    /**
     * Icon URL from the last bound item, passed to the avatar click listener.
     */
    private String iconUrl;
    /**
     * Files of the last bound item; loadResult looks up request tags here, so while it is null
     * every loaded result is dropped.
     */
    private List<FileItem> fileItems;
    /**
     * True when the first smiley-pattern match in the title starts at index 0; it selects the
     * emoji default background and hides the placeholder letter.
     */
    private boolean titleStartsWithEmoji = false;

    public PostTagDetailHeadViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        mContentLayout = itemView.findViewById(R.id.layout_topic_tag_detail_head_content);
        mCoverView = (ImageView) itemView.findViewById(R.id.img_topic_tag_detail_head_cover);
        mCoverMaskView = (ImageView) itemView.findViewById(R.id.img_topic_tag_detail_head_cover_mask);
        mThumbView = (ImageView) itemView.findViewById(R.id.img_topic_tag_detail_head);
        mDefaultView = (MonitorTextView) itemView.findViewById(R.id.tv_topic_tag_detail_head_default);
        mTitleView = (MonitorTextView) itemView.findViewById(R.id.tv_topic_tag_detail_head_title);
        mNumView = (MonitorTextView) itemView.findViewById(R.id.tv_topic_tag_detail_head_num);
        // Reports the icon URL set by the last setInfo; a tap does nothing while no listener is
        // held.
        mThumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onHeadAvatarClick(iconUrl);
                }
            }
        });
    }

    /**
     * Placeholders are ignored, so both image views keep whatever they last showed until a result
     * or an error arrives.
     */
    @Override
    public void loadPlaceholder(Drawable arg0, int arg1) {

    }

    /**
     * Routes the failure through loadResult with a null bitmap, so the slot with this tag falls
     * back to its default drawable.
     */
    @Override
    public void loadError(Drawable arg0, int arg1) {
        loadResult(null, arg1);
    }

    /**
     * Finds the first FileItem whose requestTag equals the tag and returns after it. An avatar
     * result goes to setAvatar. When it is non-null and the list holds only that one file, a copy
     * box-blurred with radius 6 by 6 also becomes the cover. Any other item sets the cover.
     * Example: fileItems = [avatar with tag 7], loadResult(bm, 7) gives a rounded avatar plus a
     * blurred cover. If the blur throws OutOfMemoryException, the cover is left unchanged.
     */
    @Override
    public void loadResult(Bitmap arg0, int arg1) {
        if (fileItems != null) {
           for (FileItem item : fileItems) {
               if (item.requestTag == arg1) {
                   if (item.isAvatar) {
                       setAvatar(arg0);
                       if (arg0 != null && fileItems.size() == 1) {
                           try {
                               Bitmap bitmap = BTBitmapUtils.boxBlurFilter(arg0, 6f, 6f);
                               setImg(bitmap);
                           } catch (OutOfMemoryException e) {
                               e.printStackTrace();
                           }
                       }
                   } else {
                       setImg(arg0);
                   }
                   return;
               }
           }
        }
    }

    /**
     * A null item changes nothing, so the views keep their previous content.
     */
    public void setInfo(CommunityPostTagHeadItem item) {
        if (item != null) {
            fileItems = item.getAllFileList();
            logTrackInfo = item.logTrackInfo;
            // Reset on every bind because holders are recycled; otherwise a previous title's emoji
            // state would choose the wrong default avatar.
            titleStartsWithEmoji = false;
            iconUrl = item.icon;
            Resources res = context.getResources();
            // The avatar is marked square and sized to the same dimension on both sides, before
            // the image loader reads these fields.
            if (item.avatarItem != null) {
                item .avatarItem.isAvatar = true;
                item.avatarItem.isSquare = true;
                item.avatarItem.displayWidth = res.getDimensionPixelOffset(R.dimen.img_topic_tag_detail_head_width_height);
                item.avatarItem.displayHeight = res.getDimensionPixelOffset(R.dimen.img_topic_tag_detail_head_width_height);
            }

            // Only the first file in fileItemList is treated as the cover. It spans the screen
            // width, and its height is the app bar height minus the tab layout height.
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                FileItem coverItem = item.fileItemList.get(0);
                if (coverItem != null) {
                    coverItem.fitType = 2;
                    coverItem.displayWidth = BTScreenUtils.getScreenWidth(context);
                    coverItem.displayHeight = res.getDimensionPixelOffset(R.dimen.topic_tag_detail_appbar_layout_height) - res.getDimensionPixelOffset(R.dimen.topic_tag_tablayout_height);
                }
            }

            // The title is shown through a format string; the placeholder gets its first
            // character, e.g. "Abc" shows "A".
            if (!TextUtils.isEmpty(item.title)) {
                mTitleView.setBTText(mTitleView.getContext().getString(
                        R.string.str_post_tag_detail_sign_des_format, item.title));
                if (item.title.length() >= 1) {
                    String sub = item.title.substring(0, 1);
                    // Only the earliest match is checked, and it counts only if it begins at index
                    // 0, so an emoji later in the title does not set the flag.
                    Matcher matcher = SmileyParser.getInstance().mNewPattern.matcher(item.title);
                    if (matcher.find()) {
                        if (matcher.start() == 0) titleStartsWithEmoji = true;
                    }
                    mDefaultView.setBTText(sub);
                }
            } else {
                // With no title the header shows "##" and the placeholder is cleared.
                mTitleView.setBTText("##");
                mDefaultView.setText("");
            }
            if (!TextUtils.isEmpty(item.subDes)) {
                mNumView.setBTText(item.subDes);
            } else {
                mNumView.setText("");
            }
        }
    }

    /**
     * A null bitmap, as from loadError, shows the default cover drawable.
     */
    @Override
    public void setImg(Bitmap bm) {
        if (mCoverView != null) {
            if (bm != null) {
                mCoverView.setImageBitmap(bm);
            } else {
                mCoverView.setImageResource(R.drawable.bg_topic_tag_default_cover);
            }
        }
    }

    @Override
    public void setAvatar(Bitmap bm) {
        if (mThumbView != null) {
            Bitmap dest = null;
            try {
                Bitmap source = bm;
                if (source == null) {
                    if (titleStartsWithEmoji) {
                        source = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default_topic_tag_bg_emoji);
                    } else {
                        source = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default_topic_tag_bg);
                    }
                }
                dest = BTBitmapUtils.getRoundCornerBitmap(source, ScreenUtils.dp2px(mThumbView.getContext(), 3));
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
            if (dest != null) {
                mThumbView.setImageBitmap(dest);
                // The placeholder letter is shown only over the plain default background; a loaded
                // avatar or an emoji-led title hides it.
                if (bm == null && !titleStartsWithEmoji) {
                    BTViewUtils.setViewVisible(mDefaultView);
                } else {
                    BTViewUtils.setViewGone(mDefaultView);
                }
            } else {
                if (titleStartsWithEmoji) {
                    BTViewUtils.setViewGone(mDefaultView);
                    mThumbView.setImageResource(R.drawable.icon_default_topic_tag_bg_emoji);
                } else {
                    BTViewUtils.setViewVisible(mDefaultView);
                    mThumbView.setImageResource(R.drawable.icon_default_topic_tag_bg);
                }
            }
        }
    }

    /**
     * Callback for taps on the header avatar, given the icon URL of the bound item.
     */
    public interface OnAvatarClickListener {
        void onHeadAvatarClick(String icon);
    }
}
