/*
 * Shows a horizontal strip of story templates inside BBStoryMainActivity and lets the user switch
 * to a downloaded template or start downloading one. Templates come from the fragment arguments,
 * from saved state, or from the story manager's cached list, and updateList turns them into
 * ThemeItem rows while finding the current template's position. While the static
 * needRefreshThemeList flag is set, the first activity creation deletes the stored templates and
 * requests a fresh list; the reply message triggers another updateList. A click checks the
 * activity's selected photo count against the template's bounds, then either switches the
 * activity's template or starts a BBStoryMakeEngine download. During a download one row holder is
 * tracked and updated from the download callbacks, and a slide-up panel holding the strip is shown
 * and hidden with animations.
 */
package com.dw.btime.bbstory;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.bbstory.themestore.ThemeItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.bbstory.api.TemplateInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.dao.BBStoryTemplateDao;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BBStoryThemeBarFragment extends BaseFragment {
    /**
     * Static, so it is shared by every instance for the life of the process. It is cleared as soon
     * as one instance sends a list request, so later instances only rebuild from what they already
     * have.
     */
    public static boolean needRefreshThemeList = true;

    private RecyclerView recyclerView;
    private ThemeItemAdapter adapter;
    private List<BaseItem> items;

    private List<TemplateInfo> templates;
    /**
     * Id of the pending template-list request, or 0 when none is pending. It is matched against
     * the reply's "requestId" and cancelled in onDestroyView.
     */
    private int requestId = 0;
    /**
     * Id of the selected template, or -1 for none. updateList and bindItem compare each row's
     * tmpId to it to find curTemplatePos.
     */
    private long curTemplateId = -1;
    private int curTemplatePos = -1;

    private LinearLayout themePopLayout;
    /**
     * Public so outside code can ask for the panel to open on the next onResume. Both showThemePop
     * and hideThemePop clear it.
     */
    public boolean needShowThemePop = false;

    /**
     * The holder of the row being downloaded, captured when the download starts. Callbacks touch
     * it only while its templateId still equals downloadingTemplateId, because RecyclerView may
     * have rebound the holder to a different template since then.
     */
    private ThemeItemAdapter.ThemeItemHolder downloadingHolder;
    /**
     * -999 marks that no download is being tracked. Success and error reset it to this value.
     */
    private long downloadingTemplateId = -999;
    /**
     * When true, updateList falls back to the manager's templates whenever templates is null, and
     * a successful refresh drops the current list so it is reloaded from the manager.
     */
    private boolean emptyProtect = false;

    /**
     * No list is passed, so with empty protection on, updateList loads the manager's templates.
     */
    public static BBStoryThemeBarFragment newInstance() {
        Bundle args = new Bundle();
        BBStoryThemeBarFragment fragment = new BBStoryThemeBarFragment();
        args.putBoolean("extra_empty_protect", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list is cast to Serializable, so the runtime list type must implement it. Empty
     * protection is off, so this list is kept even after a refresh and is never replaced by the
     * manager's list.
     */
    public static BBStoryThemeBarFragment newInstance(List<TemplateInfo> templates) {
        Bundle args = new Bundle();
        args.putSerializable("extra_template_list", (Serializable) templates);
        args.putBoolean("extra_empty_protect", false);
        BBStoryThemeBarFragment fragment = new BBStoryThemeBarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bbstory_theme_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adjust button logs the click, then has the activity switch to adjust mode and show
        // its adjust pop-up.
        view.findViewById(R.id.layout_bbstory_bar_adjust).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BBStoryMainActivity activity = getMainActivity();
                if (activity != null) {

                    activity.addLog("Click_Edit", null, null);

                    activity.changeToAdjust();
                    activity.showAdjustPop();
                }
            }
        });

        themePopLayout = (LinearLayout) view.findViewById(R.id.ll_bbstory_theme_pop);
        // The theme button logs the click when the host is BBStoryMainActivity. It opens the panel
        // in every case.
        view.findViewById(R.id.layout_bbstory_bar_theme).setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BBStoryMainActivity activity = getMainActivity();
                if (activity != null) {
                    activity.addLog("Click_Theme", null, null);
                }
                showThemePop();
            }
        }));

        BTViewUtils.setOnTouchListenerReturnTrue(themePopLayout);
        //page bar down icon
        view.findViewById(R.id.ll_slide_down).setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideThemePop();
            }
        }));

        recyclerView = (RecyclerView) view.findViewById(R.id.list_bbstory_theme_bar);
        // A horizontal, non-reversed list, so the templates scroll sideways.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both factory methods always set arguments, so for fragments made through them the first
        // branch runs. Saved state is read only when there are no arguments, and it is the only
        // place curTemplateId is restored.
        Bundle args = getArguments();
        if (args != null) {
            templates = (List<TemplateInfo>) args.getSerializable("extra_template_list");
            emptyProtect = args.getBoolean("extra_empty_protect", true);
        }else if (savedInstanceState != null) {
            templates = (List<TemplateInfo>) savedInstanceState.getSerializable("extra_template_list");
            emptyProtect = savedInstanceState.getBoolean("extra_empty_protect", true);
            curTemplateId = savedInstanceState.getLong("curTemplateId");
        }

        // The adapter is created here, after onViewCreated has set up recyclerView. It reads the
        // fragment's items field directly.
        adapter = new ThemeItemAdapter();
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int pos) {
                BBStoryMainActivity activity = getMainActivity();
                if (activity == null)
                    return;

                // Rejects stale or missing positions, such as the -1 that getAdapterPosition
                // returns for a row that has no position.
                if (items == null || pos < 0 || pos >= items.size()) {
                    return;
                }

                final BaseItem item = items.get(pos);
                if (item instanceof ThemeItem) {
                    final ThemeItem t = (ThemeItem) item;
                    if (t.mTemplateInfo != null) {
                        AliAnalytics.logBbstoryV3("Bbstory_Main",
                                "Click", t.mTemplateInfo.getLogTrackInfo(), null);
                        // For example, with minPhotoCount 3 and maxPhotoCount 10, a count of 2
                        // shows the tip and returns, so nothing is selected and no download
                        // starts.
                        int count = activity.getSelectedPhotoCount();
                        if (count < t.minPhotoCount
                                || count > t.maxPhotoCount) {
                            CommonUI.showTipInfo(activity, getString(R.string.template_need_photo_count,
                                    t.minPhotoCount, t.maxPhotoCount));
                            return;
                        }
                        if (t.isDownloaded) {
                            // Clicking the row that is already current does nothing. Otherwise
                            // both the old and the new row are redrawn so the selection mask moves
                            // between them.
                            if (curTemplatePos != pos) {
                                curTemplateId = t.mTemplateInfo.getTmpId();
                                int prePosition = curTemplatePos;
                                curTemplatePos = pos;
                                if (adapter != null) {
                                    adapter.notifyItemChanged(prePosition);
                                    adapter.notifyItemChanged(curTemplatePos);
                                }
                                activity = getMainActivity();
                                if (activity != null && t.mTemplateInfo.getTmpId() != null) {
                                    activity.changeCurTemplate(t.mTemplateInfo.getTmpId());
                                }
                            }
                        } else {
                            if (!t.isDownloading) {
                                // The return value picks the branch below: -1 shows an error tip,
                                // 0 means the template is already available so it is marked
                                // downloaded, and a positive value means a download has started.
                                int result = BBStoryMakeEngine.getInstance().downloadTemplate(t.mTemplateInfo, new BBStoryMakeEngine.DownloadCallback() {
                                    @Override
                                    public void onProgress(long total, long finished, long length) {
                                        // For example, total 0, finished 512 and length 1024 give
                                        // 50. The result is clamped to 0..100, a length of 0 or
                                        // less gives 0, and the holder is updated only when the
                                        // percentage changes.
                                        int progress = length > 0 ? (int) ((total + finished) * 100 / length) : 0;
                                        if (progress > 100) {
                                            progress = 100;
                                        } else if (progress < 0) {
                                            progress = 0;
                                        }
                                        if (t.progress != progress) {
                                            t.progress = progress;
                                            if (downloadingHolder != null && downloadingHolder.templateId == downloadingTemplateId) {
                                                downloadingHolder.setProgress(t.progress);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onUnzipped(String savePath, String md5) {

                                    }

                                    @Override
                                    public void onSuccess(String downloadPath, String key) {
                                        // The flags are written to the ThemeItem model so a later
                                        // bind shows the right state even if the tracked holder
                                        // has been recycled. The view changes are posted to
                                        // MyApplication.mHandler.
                                        t.isDownloaded = true;
                                        t.isDownloading = false;
                                        if (downloadingHolder != null && downloadingHolder.templateId == downloadingTemplateId) {
                                            MyApplication.mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    downloadingHolder.setDownloading(false);
                                                    downloadingHolder.setDownloaded(true);
                                                }
                                            });
                                        }
                                        // Stops the tracking, so no holder is touched until the
                                        // next download starts.
                                        downloadingTemplateId = -999;
                                    }

                                    @Override
                                    public void onError(String basePath) {
                                        //下载失败
                                        t.isDownloaded = false;
                                        // Clearing both flags makes the row show the download icon
                                        // again, so the user can retry by clicking it.
                                        t.isDownloading = false;
                                        if (downloadingHolder != null && downloadingHolder.templateId == downloadingTemplateId) {
                                            MyApplication.mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    downloadingHolder.setDownloading(false);
                                                    downloadingHolder.setDownloaded(false);
                                                }
                                            });
                                        }
                                        downloadingTemplateId = -999;
                                    }
                                });

                                if (result == -1) {
                                    // Shown when the engine reports -1, meaning another download
                                    // is already in progress. The item's flags are left unchanged.
                                    CommonUI.showError(getContext(), "当前已有任务在下载");
                                } else if (result == 0) {
                                    t.isDownloaded = true;
                                    t.isDownloading = false;
                                    if (adapter != null)
                                        adapter.notifyItemChanged(pos);
                                } else if (result > 0 ){
                                    // Marks the model as downloading, which makes a second click
                                    // skip the download call.
                                    t.isDownloading = true;

                                    // Looks up the holder currently bound at pos and remembers it
                                    // together with the template id. The progress, success and
                                    // error callbacks compare this id with the holder's templateId
                                    // before updating it.
                                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(pos);
                                    downloadingHolder = (ThemeItemAdapter.ThemeItemHolder) vh;
                                    downloadingTemplateId = t.tid;
                                    MyApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            downloadingHolder.setDownloading(true);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });
        // Both branches show whatever list is available right away. On the refresh path, if no
        // request is pending, the flag is cleared, the stored templates are deleted through
        // BBStoryTemplateDao, and a new list is requested. The reply is handled in
        // onRegisterMessageReceiver.
        if (needRefreshThemeList) {
            updateList();

            if (requestId == 0) {
                needRefreshThemeList = false;

                BBStoryTemplateDao.Instance().deleteAll();
                requestId = BTEngine.singleton().getBBStoryMgr().requestTemplateList();
            }
        } else {
            updateList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the panel if outside code asked for it before this fragment resumed.
        if (needShowThemePop) {
           showThemePop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending list request and resets the id to 0. A reply that arrives later then
        // fails the id check and is ignored.
        if (requestId != 0) {
            BTEngine.singleton().getBBStoryMgr().cancelRequest(requestId);
            requestId = 0;
        }

        // clearItems sets items to null, so the adapter reports 0 rows until updateList builds a
        // new list.
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/bbstory/template/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only the reply to this instance's own pending request is handled. The id is
                // reset before posting, so a repeated message for the same id is ignored.
                // updateList runs on MyApplication.mHandler.
                int reqId = msg.getData().getInt("requestId", 0);
                if(requestId != 0 && requestId == reqId) {
                    requestId = 0;
                    final boolean ok = isMessageOK(msg);
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed refresh keeps the list shown; the stored one was deleted.
                            if (emptyProtect && ok) {
                                // Nulling templates makes updateList reload the manager's fresh
                                // list. With empty protection off, the passed list is kept
                                // whatever the result.
                                templates = null;
                            }
                            updateList();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys that onActivityCreated reads. They are read back only when
        // the fragment has no arguments.
        outState.putSerializable("extra_template_list", (Serializable) templates);
        outState.putBoolean("extra_empty_protect", emptyProtect);
        outState.putLong("curTemplateId", curTemplateId);
    }

    @Nullable
    private BBStoryMainActivity getMainActivity() {
        // Returns null when the fragment is detached or hosted by another activity, and every
        // caller checks for that.
        if (getContext() != null && getContext() instanceof  BBStoryMainActivity) {
            return (BBStoryMainActivity) getContext();
        }
        return null;
    }

    public void showThemePop(){
        if (themePopLayout != null) {
            // The animation is attached before the visibility changes, so the panel slides in.
            // Clearing needShowThemePop means a pending open request is dropped once the panel's
            // state has been set.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bbstory_bottom_bar_up);
            themePopLayout.setAnimation(animation);
            themePopLayout.setVisibility(View.VISIBLE);

            needShowThemePop = false;
        }
    }

    public void hideThemePop(){
        if (themePopLayout != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bbstory_bottom_bar_down);
            themePopLayout.setAnimation(animation);
            themePopLayout.setVisibility(View.GONE);

            needShowThemePop = false;
        }
    }

    /**
     * Rebuilds items in place from templates, recording curTemplatePos as the index of the row
     * whose tmpId equals curTemplateId. For example, with curTemplateId 42 and ids [7, 42, 9],
     * curTemplatePos becomes 1 and the list scrolls there. If no row matches, curTemplatePos keeps
     * its previous value.
     */
    public void updateList() {
        if (templates == null && emptyProtect) {
            templates = BTEngine.singleton().getBBStoryMgr().getTemplates();
        }

        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (templates != null && !templates.isEmpty()) {
            for (TemplateInfo info : templates) {
                // getTmpId returns a Long, so it is checked for null before being unboxed for the
                // comparison with curTemplateId.
                if (info.getTmpId() != null && info.getTmpId() == curTemplateId) {
                    curTemplatePos = items.size();
                }
                ThemeItem item = new ThemeItem(info, 0);
                // The downloaded state is worked out again for each template by asking
                // BBStoryMakeEngine, rather than copied from the previous items.
                item.isDownloaded = BBStoryMakeEngine.getInstance().checkTemplateIsDownloaded(info);
                if (item.isDownloaded) {
                    item.isDownloading = false;
                }
                items.add(item);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Scrolls only when the recorded position lies inside the new list.
        if (curTemplatePos >= 0 && curTemplatePos < items.size() && recyclerView != null) {
            recyclerView.scrollToPosition(curTemplatePos);
        }
    }

    /**
     * Sets only the id; curTemplatePos is worked out again in bindItem when the matching row
     * binds. The full refresh is posted to MyApplication.mHandler.
     */
    public void setCurrentTemplate(long templateId){
        curTemplateId = templateId;
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    class ThemeItemAdapter extends RecyclerView.Adapter {
        private OnItemClickListener itemClickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {
            bindItem((ThemeItemHolder)vh, position);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // Sends a "View" analytics event each time a row is attached to the window, so a row
            // that scrolls back into view is logged again. logItemView also makes the super call.
            logItemView((ThemeItemHolder) holder);
        }

        public void logItemView(ThemeItemHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder != null ) {
                AliAnalytics.logBbstoryV3("Bbstory_Main",
                        "View", holder.logTrackInfo, null);
            }
        }


        public ThemeItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_bb_story_theme_item, parent, false);
            return new ThemeItemHolder(view);
        }

        /**
         * Skips positions outside items. The holder's templateId is reset to -1 first, so a
         * recycled holder whose template has no id does not keep its old one.
         */
        public void bindItem(final ThemeItemHolder holder, int position) {
            if (items == null || position < 0 || position >= items.size()) {
                return;
            }

            final BaseItem item = items.get(position);
            if (item instanceof ThemeItem) {
                holder.templateId = -1;
                ThemeItem t = (ThemeItem)item;
                Long tmpId = t.mTemplateInfo.getTmpId();
                if (tmpId != null) {
                    holder.templateId = tmpId;
                }
                holder.setName(t.mTemplateInfo.getName());
                boolean isCur = holder.templateId == curTemplateId;
                if (isCur) {
                    // Keeps curTemplatePos in step with the bound row after setCurrentTemplate
                    // changes the id without rebuilding the list.
                    curTemplatePos = holder.getAdapterPosition();
                }
                holder.setLogTrackInfo(t.mTemplateInfo.getLogTrackInfo());
                holder.setSelected(isCur);
                // setDownloaded runs before setDownloading, so a row that is downloading ends with
                // the download icon hidden and the progress mask shown.
                holder.setDownloaded(t.isDownloaded);
                holder.setDownloading(t.isDownloading);
                holder.setProgress(t.progress);

                FileItem fileItem = null;
                List<FileItem> itemList = item.getAllFileList();
                if (itemList != null && !itemList.isEmpty()) {
                    fileItem = itemList.get(0);

                    if (fileItem != null) {
                        holder.thumbView.setTag(fileItem.key);
                        // A file with no display size gets the square thumbnail dimension from
                        // resources before it is loaded, and its index is set to 0.
                        if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                            fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.bbstory_theme_item_pic_width_height);
                            fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.bbstory_theme_item_pic_width_height);
                            fileItem.index = 0;
                        }
                    }
                }
                // Clears the thumbnail first, so a recycled holder does not show the previous
                // template's picture while loading. fileItem may still be null here, and results
                // arrive through this holder's ITarget methods.
                holder.setThumbnail(null);
                BTImageLoader.loadImage(BBStoryThemeBarFragment.this, fileItem, holder);
            }
            // The position is read when the click happens rather than when the row was bound, so
            // it follows later list changes. A -1 position is rejected by the listener's bounds
            // check.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(holder.getAdapterPosition());
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the fragment's shared items list, and returns 0 after clearItems has set it
            // to null.
            return items == null ? 0 : items.size();
        }

        void clearItems() {
            if (items != null) {
                items.clear();
                items = null;
            }
        }

        void setOnItemClickListener(OnItemClickListener listener){
            itemClickListener = listener;
        }

        /**
         * Each holder is both a row view and the image-load target for its thumbnail. templateId
         * and logTrackInfo are copied from the bound template in bindItem.
         */
        class ThemeItemHolder extends RecyclerView.ViewHolder implements ITarget {
            ImageView maskView;
            ImageView thumbView;
            ImageView downloadIcon;
            CheckedTextView nameView;
            DownloadMaskView downloadMask;
            long templateId;
            String logTrackInfo;

            public ThemeItemHolder(View itemView) {
                super(itemView);
                maskView = (ImageView) itemView.findViewById(R.id.img_bbstory_theme_item_mask);
                thumbView = (ImageView) itemView.findViewById(R.id.img_bbstory_theme_item_thumb);
                downloadIcon = (ImageView) itemView.findViewById(R.id.img_bbstory_theme_item_download);
                nameView = (CheckedTextView) itemView.findViewById(R.id.tv_bbstory_theme_item_name);
                downloadMask = (DownloadMaskView) itemView.findViewById(R.id.download_bbstory_theme_item);
            }

            void setLogTrackInfo(String logTrackInfo) {
                this.logTrackInfo = logTrackInfo;
            }

            void setName(String name) {
                if (nameView != null) {
                    nameView.setText(name);
                }
            }

            void setProgress(int progress) {
                if (downloadMask != null) {
                    downloadMask.setProgress(progress);
                }
            }

            /**
             * true shows the progress mask and hides the download icon. false resets the mask to 0
             * and hides it, but leaves the icon alone, because setDownloaded controls it.
             */
            void setDownloading(boolean isDownloading) {
                if (isDownloading) {
                    BTViewUtils.setViewVisible(downloadMask);
                    BTViewUtils.setViewGone(downloadIcon);
                } else {
                    downloadMask.setProgress(0);
                    BTViewUtils.setViewGone(downloadMask);
                }
            }

            void setDownloaded(boolean isDownloaded) {
                if (isDownloaded) {
                    BTViewUtils.setViewGone(downloadIcon);
                } else {
                    BTViewUtils.setViewVisible(downloadIcon);
                }
            }

            /**
             * A selected row has its name checked and the overlay mask shown, and any other row
             * hides the mask.
             */
            void setSelected(boolean isSelected) {
                if (nameView != null) {
                    nameView.setChecked(isSelected);
                }
                if (!isSelected) {
                    BTViewUtils.setViewGone(maskView);
                } else {
                    BTViewUtils.setViewVisible(maskView);
                }
            }

            void setThumbnail(Bitmap thumbnail) {
                if (thumbView != null) {
                    if (thumbnail == null) {
                        // A null bitmap shows a solid ColorDrawable placeholder instead of the
                        // last image.
                        thumbView.setImageDrawable(new ColorDrawable(0xffe0e0e0));
                    } else {
                        thumbView.setImageBitmap(thumbnail);
                    }
                }
            }

            @Override
            public void loadResult(Object result, int loadFrom) {
                // The loaded result is cast to Bitmap. The placeholder and error callbacks below
                // both show the solid placeholder instead of the drawables they are given.
                showThumbnail((Bitmap) result, loadFrom);
            }

            @Override
            public void loadPlaceholder(Drawable placeHolderDrawable, int loadFrom) {
                showThumbnail(null, loadFrom);
            }

            @Override
            public void loadError(Drawable errorDrawable, int loadFrom) {
                showThumbnail(null, loadFrom);
            }

            public void showThumbnail(Bitmap thumbnail, int loadFrom) {
                setThumbnail(thumbnail);
            }

        }
    }

    /**
     * Called by the adapter with the row's adapter position at click time.
     */
    public interface OnItemClickListener {
        void onItemClickListener(int pos);
    }
}
