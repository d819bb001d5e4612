/*
 * Builds a share panel whose primary share-type group depends on a chosen style, and forwards the
 * panel's clicks to a caller's listener. Callers chain setStyleView and
 * setOnShareItemClickListener, then call build, which inflates a new BtShareView, turns the style
 * into a ShareConfigItem and wires the panel's share and cancel callbacks to the stored
 * OnShareItemClick. Style and the cancel flag are read only inside build, so changing them later
 * does not affect a view already returned. The listener is read at click time, so it can be set or
 * replaced after build.
 */
package com.dw.btime.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dw.btime.view.share.IShareConst;
import com.dw.btime.view.share.ShareConfigItem;
import com.dw.btime.view.share.view.BtShareView;

public class ShareBarView implements View.OnClickListener {
    /**
     * Integer codes accepted by setStyleView; initShareView maps each of the eight values to one
     * share-type group.
     */
    public static class ShareStyle{
        public static final int NORMAL = 0;
        // 如果了圈圈的功能,走这个分享.
        public static final int COMMUNITY = 1;
        // 需要加发消息的功能
        public static final int IM = 2;
        // 需要圈圈和发消息的功能走这个.
        public static final int IM_COMMUNITY = 3;
        public static final int RECOMMEND = 4;
        public static final int LITNEWS = 5;
        public static final int QBB_TIMELINE = 6;
        public static final int QBB_COMMITITY_TAG = 7;
    }
    /**
     * Defaults to 0, which equals ShareStyle.NORMAL, so a bar built without setStyleView gets the
     * normal group.
     */
    private int style;
    private boolean canCancel = true;
    private Context context;
    private OnShareItemClick itemClickListener;
    private BtShareView shareView;
    private ShareConfigItem configItem;
    public ShareBarView(Context context){
        this.context = context;
    }

    /**
     * The one-argument form always re-enables cancelling, even if an earlier call turned it off.
     */
    public ShareBarView setStyleView(int style) {
        return setStyleView(style, true);
    }

    public ShareBarView setStyleView(int style, boolean canCancel) {
        this.style = style;
        this.canCancel = canCancel;
        return this;
    }

    private void initShareView(){
        // Inflated with a null parent, so the view comes back unattached and the caller must add
        // it to a container.
        shareView = (BtShareView) LayoutInflater.from(context).inflate(BtShareView.getLayoutId(),null);
        ShareConfigItem.Builder configBuild = new ShareConfigItem.Builder().withCanCancel(canCancel);
        // A style outside 0 to 7 matches no case, so no primary share types are set and the
        // builder's own defaults apply.
        switch (style){
            case ShareStyle.IM:
                configBuild.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_IM);
                break;
            case ShareStyle.RECOMMEND:
                configBuild.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_RECOMMEND);
                break;
            case ShareStyle.IM_COMMUNITY:
                configBuild.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_IM_COMMUNITY);
                break;
            case ShareStyle.LITNEWS:
                configBuild.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_LITNEWS);
                break;
            case ShareStyle.COMMUNITY:
                configBuild.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_COMMUNITY);
                break;
            case ShareStyle.QBB_COMMITITY_TAG:
                configBuild.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_TAG);
                break;
            case ShareStyle.QBB_TIMELINE:
                configBuild.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_TIMELINE);
                break;
            case ShareStyle.NORMAL:
                configBuild.withPrimaryShareTypes(IShareConst.S_SHARE_TYPE_GROUP_NORMAL);
                break;
        }
        configItem = configBuild.build();
        shareView.setInfo(configItem);
        // The listener field is checked on every click rather than captured here, so a listener
        // set after build still receives events.
        shareView.setOnShareClickListener(new BtShareView.OnShareClickListener() {
            @Override
            public void onShareClick(View view, int type) {
                if(itemClickListener!=null){
                    itemClickListener.onShare(type);
                }
            }

            @Override
            public void onCancelClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onCancel();
                }
            }

            @Override
            public void onFontScaleClick(View view, int scale) {

            }
        });
    }

    /**
     * Each call inflates a fresh view and replaces shareView and configItem, so two calls give two
     * independent panels.
     */
    public View build(){
        initShareView();
        return shareView;
    }

    public ShareBarView setOnShareItemClickListener(OnShareItemClick itemClickListener){
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * onShare receives the share type int exactly as BtShareView reports it.
     */
    public interface OnShareItemClick{
        void onCancel();
        void onShare(int item);
    }
}
