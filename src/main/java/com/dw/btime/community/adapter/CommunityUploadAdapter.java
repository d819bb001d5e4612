/*
 * Displays the pending-upload list as a ListView, drawing each row according to its itemType: 0 is
 * a post inflated from the post layout, 2 is an answer inflated from the answer-upload layout, and
 * 1 is a transparent divider ImageView. The caller hands in the row list with setItems and sets
 * the three listeners; getView attaches those listeners to each row every time it binds, so a
 * listener set later reaches a row only when that row is next bound. Picture loading goes to
 * BTImageLoader once each slot's thumbnail has been cleared. Tapping a picture in an answer row
 * passes that picture list to showLargeView, which opens the full-screen viewer.
 */
package com.dw.btime.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityUploadAnswerItemView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityUploadAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The caller's list is stored by reference, not copied, so later changes to it show up on the
     * next redraw.
     */
    private List<BaseItem> items;
    private CommunityPostItemView.OnOperListener operListener;
    private CommunityPostItemView.OnReuploadListener postReuploadListener;
    private CommunityUploadAnswerItemView.OnReUploadListener answerReuploadListener;

    public CommunityUploadAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOperListener(CommunityPostItemView.OnOperListener operListener) {
        this.operListener = operListener;
    }

    public void setOnPostReUploadListener(CommunityPostItemView.OnReuploadListener postReuploadListener) {
        this.postReuploadListener = postReuploadListener;
    }

    public void setOnAnswerReUploadListener(CommunityUploadAnswerItemView.OnReUploadListener answerReuploadListener) {
        this.answerReuploadListener = answerReuploadListener;
    }

    /**
     * The list view is not notified here, so the caller must refresh the adapter after changing
     * the items.
     */
    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a missing list or an out-of-range position; getView then returns no
        // view and getItemViewType falls back to 0.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * itemType is used directly as the view type, so it must be 0, 1 or 2 to stay inside the three
     * types declared below. This also makes any recycled convertView the same kind of row.
     */
    @Override
    public int getItemViewType(int position) {
        BaseItem item = (BaseItem) getItem(position);
        if (item != null) {
            return item.itemType;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        BaseItem item = (BaseItem) getItem(position);
        if (item == null) return view;

        // A view is built only when nothing is recycled. An itemType other than 0, 1 or 2 leaves
        // view null.
        if (convertView == null) {
            if (item.itemType == 0) {
                view = LayoutInflater.from(activity).inflate(R.layout.community_post_item, parent, false);
            } else if (item.itemType == 2) {
                view = LayoutInflater.from(activity).inflate(R.layout.community_upload_answer_item_view, parent, false);

            } else if (item.itemType == 1) {
                // The divider is an empty transparent strip that fills the width, with its height
                // taken from the post divider dimension.
                ImageView imageView = new ImageView(activity);
                imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                AbsListView.LayoutParams vlp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        activity.getResources().getDimensionPixelSize(R.dimen.community_post_div_height));
                imageView.setLayoutParams(vlp);
                view = imageView;
            }
        } else {
            view = convertView;
        }
        if (item.itemType == 0) {
            // If the inflated root is not a CommunityPostItemView, the row is returned without
            // data bound.
            if (view instanceof CommunityPostItemView) {
                CommunityPostItem postItem = (CommunityPostItem) item;
                CommunityPostItemView itemView = (CommunityPostItemView) view;
                itemView.setOnOperListener(operListener);
                itemView.setOnReuploadListener(postReuploadListener);
                itemView.setInfo(postItem, false, true, false);

                FileItem fileItem = null;
                if (postItem.userItem != null) {
                    fileItem = postItem.userItem.avatarItem;
                }
                // The flags are written onto the post's own avatar FileItem, so they stay on the
                // data item after this bind.
                if (fileItem != null) {
                    fileItem.isAvatar = true;
                    fileItem.isSquare = true;
                }
                // The avatar and every picture slot are cleared before loading, so a recycled row
                // does not keep the images of the post it showed before.
                itemView.setAvatar(null);
                if (postItem.fileItemList != null) {
                    // Each file's index records its slot. For example, the third file gets index 2
                    // and slot 2 is cleared. A null entry is skipped but still uses up its
                    // position.
                    for (int i = 0; i < postItem.fileItemList.size(); i++) {
                        FileItem addedFileItem = postItem.fileItemList.get(i);
                        if (addedFileItem != null) {
                            addedFileItem.index = i;
                            itemView.setThumb(null, i);
                        }
                    }
                }
                // All of the post's files are requested in one call, with the row view as the
                // target that receives them.
                BTImageLoader.loadImages(activity, postItem.getAllFileList(), itemView);
            }
        } else if (item.itemType == 2) {
            if (view instanceof CommunityUploadAnswerItemView) {
                IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                CommunityUploadAnswerItemView itemView = (CommunityUploadAnswerItemView) view;

                // A new gallery listener is set on every bind, so it always refers to this
                // adapter's activity.
                itemView.setOnAnswerOperListener(new CommunityUploadAnswerItemView.OnAnswerOperListener() {
                    @Override
                    public void toPhotoGallery(int position, List<FileItem> itemList) {
                        showLargeView(position, itemList);
                    }
                });

                itemView.setInfo(questionItem);
                itemView.setOnReUploadListener(answerReuploadListener);

                // When the answer has no answerItem, null is passed to the avatar loader.
                FileItem fileItem = null;
                if (questionItem.answerItem != null) {
                    fileItem = questionItem.answerItem.avatarItem;
                }

                BTImageLoader.loadImage(activity, fileItem, itemView.getAvatarTarget());

                // The list starts empty but getFileItemList may return null, which is why the loop
                // checks for null; in that case null is what reaches loadImages.
                List<FileItem> fileItems = new ArrayList<>();
                if (questionItem.answerItem != null) {
                    fileItems = questionItem.answerItem.getFileItemList();
                }
                if (fileItems != null) {
                    for (int i = 0; i < fileItems.size(); i++) {
                        FileItem addedFileItem = fileItems.get(i);
                        if (addedFileItem != null) {
                            addedFileItem.index = i;
                            itemView.setThumb(null, i);
                        }
                    }
                }
                BTImageLoader.loadImages(activity, fileItems, itemView);
            }
        }
        return view;
    }

    /**
     * Does nothing for an empty or null picture list or a missing activity. Otherwise it converts
     * picList into the parallel file, size and fit-type values the large view expects, with pos as
     * the starting picture.
     */
    private void showLargeView(int pos, List<FileItem> picList) {
        if (picList == null || picList.isEmpty()) {
            return;
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity,
                BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, CommunityUtils.getFiles(picList), pos,
                CommunityUtils.getGsonList(picList),
                CommunityUtils.getRadioFiles(picList),
                CommunityUtils.getWidths(picList),
                CommunityUtils.getHeights(picList),
                CommunityUtils.getFitType(picList));
        activity.startActivity(intent);
    }
}
