/*
 * Displays a user's own community feed as a ListView of mixed rows chosen by itemType: posts (1),
 * questions (6), answers (7), an upload-failure tip (8), a load-more footer (0), dividers (2),
 * section titles (4) and an empty-state tip (5). getView works in two stages: the first builds a
 * view and any holder when nothing is recycled, and the second binds the current item into it.
 * Because of that, the empty tip and the holders are set up only once per view. Its height uses
 * emptyViewHeight, which the constructor computes from the screen height minus the profile header
 * dimensions. Taps on answers open question or answer detail screens, or the large picture viewer
 * through showLargeView.
 */
package com.dw.btime.community.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.view.CommunityAnswerItemView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityQuestionItemView;
import com.dw.btime.community.view.CommunityTitleItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.goodidea.IdeaContainerActivity;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

public class SinglePostAdapter extends BaseAdapter {
    private BaseActivity activity;
    private List<BaseItem> items;
    private CommunityPostItemView.OnOperListener operListener;
    /**
     * Space left below the profile header, used as the height of the empty tip. With a 1920 px
     * screen, 100 bar, 200 avatar, 500 cover and 30 margin it is 1920 - 100 - 200 - 500 + 30 =
     * 1150 px.
     */
    private int emptyViewHeight;
    private boolean needFollowBtn = false;
    /**
     * Read only when an empty-tip view is first inflated; it picks the tip text and whether the
     * new-topic button is shown.
     */
    private boolean showNewTopic;
    /**
     * Asked on every bind of a load-more row and used without a null check, so it must be non-null
     * whenever the list contains a type 0 row.
     */
    private OnIsGetMore getMoreCallback;

    public SinglePostAdapter(BaseActivity activity,
                             CommunityPostItemView.OnOperListener operListener,
                             OnIsGetMore getMoreCallback, boolean showNewTopic) {
        this.activity = activity;
        this.operListener = operListener;
        this.showNewTopic = showNewTopic;
        this.getMoreCallback = getMoreCallback;
        // activity is used straight away here, so it must be non-null.
        Resources res = this.activity.getResources();
        emptyViewHeight = ScreenUtils.getScreenHeight(this.activity)
                - res.getDimensionPixelOffset(R.dimen.community_own_head_view_other_info_bar_height)
                - res.getDimensionPixelOffset(R.dimen.community_own_head_view_avatar_width_height)
                - res.getDimensionPixelOffset(R.dimen.community_own_head_cover_height)
                + res.getDimensionPixelOffset(R.dimen.community_own_head_view_margin_top);
    }

    /**
     * Takes effect on the next bind of each post row, since it is passed into setInfo there.
     */
    public void setNeedFollowBtn(boolean needFollowBtn) {
        this.needFollowBtn = needFollowBtn;
    }

    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        BaseItem item = (BaseItem) getItem(position);
        // A null item maps to the divider type, but getView returns no view for it anyway.
        return item == null ? 2 : item.itemType;
    }

    @Override
    public int getViewTypeCount() {
        // Ten types let itemType run from 0 to 9. getView builds views for 0, 1, 2, 4, 5, 6, 7 and
        // 8; any other value gives a null view.
        return 10;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        BaseItem item = (BaseItem) getItem(position);
        if (item == null) return null;
        // Holders and the empty-tip setup are created only in this stage, so a recycled view keeps
        // the tag and text it was first given.
        if (convertView == null) {
            if (item.itemType == 1) {
                view = LayoutInflater.from(activity).inflate(R.layout.community_post_item, parent, false);
            } else if (item.itemType == 6) {
                view = LayoutInflater.from(activity).inflate(R.layout.community_question_item, parent, false);
            } else if (item.itemType == 7) {
                view = LayoutInflater.from(activity).inflate(R.layout.community_answer_item_view, parent, false);
            } else if (item.itemType == 8) {
                view = LayoutInflater.from(activity).inflate(R.layout.community_own_upload_fail_tip, parent, false);
            } else if (item.itemType == 0) {
                view = LayoutInflater.from(activity).inflate(R.layout.list_more, parent, false);
                // The holder keeps the progress bar so binding the footer can toggle it without
                // looking it up again.
                Common.MoreItemHolder holder = new Common.MoreItemHolder();
                holder.progressBar = view.findViewById(R.id.more_item_progress);
                view.setTag(holder);
            } else if (item.itemType == 2) {
                ImageView imageView = new ImageView(activity);
                imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                // A transparent strip the full width of the list, with its height taken from the
                // post divider dimension.
                AbsListView.LayoutParams vlp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        activity.getResources().getDimensionPixelSize(R.dimen.community_post_div_height));
                imageView.setLayoutParams(vlp);
                view = imageView;
            } else if (item.itemType == 4) {
                view = LayoutInflater.from(activity).inflate(R.layout.community_own_topic_title, parent, false);
                CommunityTitleItem.TitleHolder holder = new CommunityTitleItem.TitleHolder();
                holder.titleTv = (TextView) view.findViewById(R.id.title_tv);
                view.setTag(holder);
            } else if (item.itemType == 5) {
                view = LayoutInflater.from(activity).inflate(R.layout.community_own_empty_tip, parent, false);
                BTViewUtils.setEmptyViewVisible(view, activity, true, false);
                // The view is inflated against parent, so layout params are normally present;
                // otherwise new ones are made. In both cases it becomes full width and
                // emptyViewHeight tall.
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, emptyViewHeight);
                } else {
                    layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
                    layoutParams.height = emptyViewHeight;
                }
                view.setLayoutParams(layoutParams);
                TextView tipTv = (TextView) view.findViewById(R.id.tip_tv);
                TextView newTopicTv = (TextView) view.findViewById(R.id.new_topic_tv);
                // With showNewTopic, the tip shows a button that opens the new-topic screen. The
                // result comes back to the activity under request code 142, and an "Add_Post"
                // event is logged.
                if (showNewTopic) {
                    newTopicTv.setVisibility(View.VISIBLE);
                    newTopicTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = CommunityNewTopicActivity.buildIntent(activity, true, false);
                            activity.startActivityForResult(intent, 142);
                            AliAnalytics.logCommunityV3(activity.getPageName(), "Add_Post", null, null);
                        }
                    });
                    tipTv.setText(R.string.str_community_own_empty_tip1);
                } else {
                    newTopicTv.setVisibility(View.GONE);
                    tipTv.setText(R.string.str_community_own_empty_tip);
                }
            }
        } else {
            view = convertView;
        }
        // Binding stage, run for both new and recycled views.
        if (item.itemType == 1) {
            CommunityPostItem postItem = (CommunityPostItem) item;
            if (view instanceof CommunityPostItemView) {
                CommunityPostItemView itemView = (CommunityPostItemView) view;
                itemView.setOnOperListener(operListener);
                // The last flag is needFollowBtn, so the follow button follows the current setting
                // each time the row binds.
                itemView.setInfo(postItem, false, false, needFollowBtn);
                FileItem fileItem = null;
                if (postItem.userItem != null) {
                    if (postItem.userItem.avatarItem != null) {
                        fileItem = postItem.userItem.avatarItem;
                    }
                }
                if (fileItem != null) {
                    fileItem.isAvatar = true;
                    fileItem.isSquare = true;
                }
                // The avatar and picture slots are cleared before loading so a recycled row does
                // not show the previous post's images. Each file's index matches its slot, so the
                // third file is index 2.
                itemView.setAvatar(null);
                if (postItem.fileItemList != null) {
                    for (int i = 0; i < postItem.fileItemList.size(); i++) {
                        FileItem addedFileItem = postItem.fileItemList.get(i);
                        if (addedFileItem != null) {
                            addedFileItem.index = i;
                            itemView.setThumb(null, i);
                        }
                    }
                }
                BTImageLoader.loadImages(activity, postItem.getAllFileList(), itemView);
            }
        } else if (item.itemType == 6) {
            if (view instanceof CommunityQuestionItemView) {
                IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                CommunityQuestionItemView itemView = (CommunityQuestionItemView) view;
                itemView.setInfo(questionItem);
                // The question's avatar is loaded with the whole item view as the target.
                FileItem fileItem = questionItem.avatarItem;
                BTImageLoader.loadImage(activity, fileItem, itemView);
            }
        } else if (item.itemType == 7) {
            if (view instanceof CommunityAnswerItemView) {
                IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                CommunityAnswerItemView itemView = (CommunityAnswerItemView) view;
                itemView.setInfo(questionItem);
                // A question tap opens question detail by id; the title argument is not used.
                itemView.setOnQuestionViewClick(new CommunityAnswerItemView.OnQuestionViewClick() {
                    @Override
                    public void onQuestionViewClick(long questionId, String questionTitle) {
                        if (activity != null) {
                            Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(activity, questionId);
                            activity.startActivity(intent);
                        }
                    }
                });
                itemView.setOnAnswerOperationBarClick(new CommunityAnswerItemView.OnAnswerOperationBarClickHelper(activity));

                FileItem fileItem = null;
                if (questionItem.answerItem != null) {
                    fileItem = questionItem.answerItem.avatarItem;
                }
                BTImageLoader.loadImage(activity, fileItem, itemView.getAvatarTarget());
                // The list starts empty but may be replaced by null from getFileItemList, which is
                // why the loop below checks for null.
                List<FileItem> fileItems = new ArrayList<>();
                if (questionItem.answerItem != null) {
                    fileItems = questionItem.answerItem.getFileItemList();
                }
                itemView.setOnOperListener(new CommunityAnswerItemView.OnAnswerOperListener() {
                    @Override
                    public void toPhotoGallery(int position, List<FileItem> itemList) {
                        showLargeView(position, itemList);
                    }
                });
                // Forwarded to onClickAll, which subclasses can override.
                itemView.setClickAllListener(new CommunityAnswerItemView.OnAnswerAllListener() {
                    @Override
                    public void onClickAll(long qid, long aid, String title, int status) {
                        SinglePostAdapter.this.onClickAll(qid, aid, title, status);
                    }
                });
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
        } else if (item.itemType == 0) {
            // The footer's progress bar is visible only while the host reports a load-more in
            // progress.
            Common.MoreItemHolder itemHolder = (Common.MoreItemHolder) view.getTag();
            if (itemHolder != null) {
                if (getMoreCallback.isGetMore()) {
                    itemHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.progressBar.setVisibility(View.GONE);
                }
            }
        } else if (item.itemType == 4) {
            CommunityTitleItem postItem = (CommunityTitleItem) item;
            // The title text comes from the item, while the TextView comes from the holder created
            // when the view was first inflated.
            CommunityTitleItem.TitleHolder titleHolder = (CommunityTitleItem.TitleHolder) view.getTag();
            if (titleHolder != null) {
                titleHolder.titleTv.setText(postItem.title);
            }
        }
        return view;
    }

    /**
     * Returns without launching for an empty or null list or a missing activity. Otherwise it
     * opens the large view at pos with the parallel file, size and fit-type values derived from
     * picList.
     */
    private void showLargeView(int pos, List<FileItem> picList) {
        if (picList == null || picList.isEmpty()) {
            return;
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, CommunityUtils.getFiles(picList), pos, CommunityUtils.getGsonList(picList),
                CommunityUtils.getRadioFiles(picList),
                CommunityUtils.getWidths(picList), CommunityUtils.getHeights(picList),
                CommunityUtils.getFitType(picList));
        activity.startActivity(intent);
    }

    /**
     * When IDeaMgr.isLocal reports the answer status as local, a tip is shown instead of opening
     * the answer detail.
     */
    protected void onClickAll(long qid, long aid, String title, int status) {
        if (IDeaMgr.isLocal(status)) {
            CommonUI.showTipInfo(activity, R.string.str_act_share_dis_tip);
            return;
        }
        Intent intent = IdeaContainerActivity.buildIntentToAnswerDetail(activity, qid, aid, true, -1L);
        activity.startActivity(intent);
    }

    /**
     * Lets the host tell the footer row whether more items are currently loading.
     */
    public interface OnIsGetMore {
        boolean isGetMore();
    }
}
