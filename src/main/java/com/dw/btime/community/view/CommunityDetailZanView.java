/*
 * Shows a like-count text and a row of avatars for the users who liked, and acts as the
 * image-loader target that fills those avatars in. setInfo sets the count text, works out how many
 * avatars fit beside it, then rebuilds the avatar row. It also keeps the item's file list, so a
 * later loadResult call can map a request tag to a FileItem index and pass the bitmap to setThumb,
 * which picks the avatar child at that index. Clicking an avatar reports that user's uid to the
 * listener set through setOnAvatarClickListener.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 显示赞头像的view
 */
public class CommunityDetailZanView extends LinearLayout implements ITarget<Bitmap> {
    private TextView zanText;
    private LinearLayout avatarContainer;
    private List<FileItem> fileItems;
    /**
     * Set by updateMaxAvatarCount to 4, 5 or 6. It starts at 0 and keeps its previous value when
     * fewer than four avatars fit.
     */
    private int maxAvatarCount;
    /**
     * Right-hand gap after every avatar except the last; also used in the fit calculation.
     */
    private int avatarMargin;
    private int screenWidth;
    private Context context;
    private OnZanAvatarClickListener avatarClickListener;

    public CommunityDetailZanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = getResources().getDisplayMetrics().widthPixels;;
        avatarMargin = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_pic_margin);
    }

    public void setOnAvatarClickListener(OnZanAvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        zanText = (TextView) findViewById(R.id.zan_tv);
        avatarContainer = (LinearLayout) findViewById(R.id.viewgroup);
    }

    /**
     * Needs zanText to exist and already hold its final text, because the count depends on that
     * text's measured width.
     */
    private void updateMaxAvatarCount() {
        if (zanText == null) {
            return;
        }
        int zanTextLeftMargin = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_left_margin);
        int zanViewgroupMargin = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_viewgroup_margin);
        int widthSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int zanIconWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_pic_width);
        // Measuring with an AT_MOST screen-width spec and an unspecified height gives the width
        // the current text needs, even before layout has run.
        zanText.measure(widthSpec, heightSpec);
        int zanTextWidth = zanText.getMeasuredWidth();
        int iconWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_pic_width);
        int margin = avatarMargin;
        // Example: screen 1080, left margin 30, icon 60, viewgroup margin 20, text 200 gives 1080
        // - 30 - 60 - 40 - 200 = 750 pixels for avatars.
        int surplusWidth = screenWidth - zanTextLeftMargin - zanIconWidth - zanViewgroupMargin * 2 - zanTextWidth;
        // n avatars need n icon widths plus n - 1 gaps. With icon 60 and margin 10, six need 410,
        // so 750 gives 6.
        if (surplusWidth >= margin * 5 + iconWidth * 6) {
            maxAvatarCount = 6;
        } else if (surplusWidth >= margin * 4 + iconWidth * 5) {
            maxAvatarCount = 5;
        } else if (surplusWidth >= margin * 3 + iconWidth * 4) {
            maxAvatarCount = 4;
        }

    }


    public void setInfo(CommunityZanItem item) {
        if (item == null) {
            return;
        }
        fileItems = item.getAllFileList();
        if (item.likeNum > 0) {
            zanText.setText(getResources().getQuantityString(R.plurals.str_community_zan_format,
                    CommonUI.checkPlurals(item.likeNum), CommunityUtils.getCommunityFormatNum(getContext(), item.likeNum)));
        } else {
            zanText.setText("");
        }
        // Runs after the text is set and before the row is built, so the avatar count matches the
        // text that is actually shown.
        updateMaxAvatarCount();
        showAvatars(item.userList);

    }

    /**
     * Rebuilds the row with at most maxAvatarCount avatars, in userList order. A null or empty
     * list returns before anything is removed.
     */
    private void showAvatars(List<CommunityUserItem> userList) {
        if (avatarContainer == null) {
            return;
        }
        if (userList == null || userList.isEmpty()) {
            return;
        }
        // Clearing first makes child indices start at 0 again, which setThumb relies on when it
        // looks up an avatar by position.
        avatarContainer.removeAllViews();
        int avatarViewCount = Math.min(maxAvatarCount, userList.size());
        int picWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_pic_width);
        int picHeight = getResources().getDimensionPixelSize(R.dimen.community_detail_zan_pic_height);
        FileItem fileItem;
        for (int i = 0; i < avatarViewCount; i++) {
            CommunityUserItem userItem = userList.get(i);
            if (userItem != null && userItem.avatarItem != null) {
                fileItem = userItem.avatarItem;
                // The avatar FileItem takes the same pixel size as the view box it will fill.
                fileItem.displayWidth = picWidth;
                fileItem.displayHeight = picHeight;
            }
            // A null user gives no view, so no child is added for that slot.
            View avatarView = createAvatarView(userItem);
            if (avatarView == null) {
                continue;
            }
            LayoutParams avatarParams = new LayoutParams(picWidth,
                    picHeight);
            // Only the last avatar gets no right margin, so the row takes n icons plus n - 1 gaps,
            // the same sum used in updateMaxAvatarCount.
            if (i != avatarViewCount - 1) {
                avatarParams.rightMargin = avatarMargin;
            } else {
                avatarParams.rightMargin = 0;
            }
            avatarContainer.addView(avatarView, avatarParams);
        }
    }

    private View createAvatarView(CommunityUserItem userItem) {
        if (userItem == null) {
            return null;
        }
        // Inflated without a parent; the LayoutParams built in showAvatars are applied when the
        // view is added.
        View avatarView = LayoutInflater.from(context).inflate(R.layout.community_detail_zan_pic, null);
        AvatarHolder avatarHolder = new AvatarHolder();
        avatarHolder.avatar = (ImageView) avatarView.findViewById(R.id.user_avatar);
        // The holder in the tag lets setThumb reach the ImageView without searching the view
        // again.
        avatarView.setTag(avatarHolder);
        avatarView.setOnClickListener(new AvatarClickListener(userItem.uid));
        return avatarView;
    }


    /**
     * A position outside the current children, or a child without a holder, is ignored.
     */
    public void setThumb(int position, Bitmap bitmap) {
        View view = getAvatarView(position);
        if (view != null) {
            AvatarHolder viewHolder = (AvatarHolder) view.getTag();
            if (viewHolder != null) {
                setAvatarImage(viewHolder.avatar, bitmap);
            }
        }
    }

    private void setAvatarImage(ImageView imageView, Bitmap bitmap) {
        if (imageView == null) {
            return;
        }
        if (bitmap == null) {
            // A null bitmap, which comes from placeholder and error callbacks, shows the default
            // avatar drawable.
            imageView.setImageResource(R.drawable.ic_relative_default_f1);
        } else {
            try {
                // Tries the circular version first; if that throws OutOfMemoryException, the
                // unprocessed bitmap is shown instead.
                imageView.setImageBitmap(BTBitmapUtils.getCircleCornerBitmap(bitmap, 0));
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
                imageView.setImageBitmap(bitmap);
            }
        }
    }


    private View getAvatarView(int position) {
        if (avatarContainer == null) {
            return null;
        }
        int childCount = avatarContainer.getChildCount();
        if (position >= 0 && position < childCount) {
            return avatarContainer.getChildAt(position);
        }
        return null;
    }

    @Override
    public void loadPlaceholder(Drawable placeHolder, int requestTag) {
        // The placeholder drawable is not used; the default avatar is shown through loadResult
        // with a null bitmap.
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        // Same as the placeholder case: the error drawable is not used and the default avatar is
        // shown.
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        // fileItems is only set by setInfo, so results that arrive before it are dropped.
        if (fileItems == null) {
            return;
        }
        Iterator<FileItem> iterator = fileItems.iterator();
        while (iterator.hasNext()) {
            FileItem fileItem = iterator.next();
            // The FileItem's index, not its place in fileItems, is the avatar position passed to
            // setThumb.
            if (fileItem != null && fileItem.requestTag == requestTag) {
                // only the first item with this request tag is updated
                setThumb(fileItem.index, bitmap);
                return;
            }
        }
    }

    /**
     * Stored as the tag of each inflated avatar view.
     */
    static class AvatarHolder {
        public ImageView avatar;
    }

    class AvatarClickListener implements OnClickListener {
        /**
         * Copied when the avatar is created, so each click reports the uid of the user that view
         * was built for.
         */
        public long uid;

        public AvatarClickListener(long uid) {
            this.uid = uid;
        }

        @Override
        public void onClick(View v) {
            if (avatarClickListener != null) {
                avatarClickListener.onZanAvatarClick(uid);
            }
        }
    }

    public interface OnZanAvatarClickListener {
        void onZanAvatarClick(long uid);
    }


}
