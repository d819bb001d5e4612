/*
 * Binds a discussion card: topic, attend count and title text, a join button, a logo, and a
 * ParentingDisscussScrollView that animates the card's messages with avatars. setInfo stores the
 * card and its avatar list. The holder itself is the image target for those avatars and routes
 * each loaded bitmap to the scroll view by request tag. A separate target from getLogoTarget feeds
 * the logo. pause stops the scroll animation, resume restarts it only after a pause, and
 * updateHolder pushes a new message list.
 */
package com.dw.btime.parenting.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.interfaces.OnParentingDisscussListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

import java.util.List;

public class ParentingDisscussHolder extends BaseRecyclerImgHolder implements ITarget<Bitmap> {

    private ParentingDisscussScrollView scrollView;
    private TextView contentTv;
    private ImageView logoIv;
    private TextView numTv;
    private TextView disscussTv;
    private TextView joinTv;

    /**
     * Set by pause and cleared by resume, so a resume without a prior pause does nothing.
     */
    private boolean paused;
    private FileItem avatarItem;
    private List<FileItem> avatarList;
    private OnParentingDisscussListener disscussListener;
    private List<ParentingAssociationCardMsgItem> msgItemList;
    /**
     * Public so callers can read the tracking list of the card last bound.
     */
    public List<AdTrackApi> trackApiList;
    private ParentingAssociationCardItem cardItem;

    public ParentingDisscussHolder(View itemView) {
        super(itemView);
        scrollView = itemView.findViewById(R.id.scroll_view);
        contentTv = itemView.findViewById(R.id.content_tv);
        logoIv = itemView.findViewById(R.id.iv_logo);
        numTv = itemView.findViewById(R.id.num_tv);
        disscussTv= itemView.findViewById(R.id.disscuss_tv);
        joinTv = itemView.findViewById(R.id.tv_join);
        // The click reads disscussListener and cardItem directly, so setDisscussListener and a
        // setInfo with a non-null card must come first.
        joinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disscussListener.onClickToJoin(cardItem.aid, cardItem.logTrackInfo, cardItem.trackApiList);
            }
        });
    }

    public void setInfo(ParentingAssociationCardItem item){
        if (item != null){
            avatarItem = item.avatarItem;
            avatarList = item.avatarList;

            logTrackInfo = item.logTrackInfo;
            trackApiList = item.trackApiList;
            cardItem = item;
            if (!TextUtils.isEmpty(item.topic)){
                contentTv.setText(item.topic);
            }else{
                contentTv.setText("");
            }
            if (!TextUtils.isEmpty(item.attendCountStr)){
                numTv.setText(item.attendCountStr);
            }else{
                numTv.setText("");
            }
            if (!TextUtils.isEmpty(item.topicTitle)){
                disscussTv.setText(item.topicTitle);
            }else{
                disscussTv.setText("");
            }
            // The new card's list replaces the earlier card's, so resume follows this card.
            msgItemList = item.msgItemList;
        }else{
            contentTv.setText("");
             numTv.setText("");
             disscussTv.setText("");
        }

        // The reset runs for null and non-null cards alike, clearing avatars left from the card
        // this holder showed before.
        if (scrollView != null){
            scrollView.resetAllAvatar();
        }
    }

    public void pause(){
        if(scrollView!= null){
            scrollView.cancelAnim();
        }
        paused = true;
    }

    public void resume(){
        if(paused){
            if(scrollView != null){
                // A null or empty message list hides the scroll view instead of restarting it.
                if (msgItemList != null && msgItemList.size() > 0){
                    scrollView.setVisibility(View.VISIBLE);
                    scrollView.restartAnim();
                }else {
                    scrollView.setVisibility(View.GONE);
                }
            }
            paused = false;
        }
    }

    public void updateHolder(List<ParentingAssociationCardMsgItem> list) {
        if (scrollView != null){
            if (list != null && list.size()>0){
                scrollView.setVisibility(View.VISIBLE);
            }else{
                scrollView.setVisibility(View.GONE);
            }
            // The list is passed on even when null or empty, after the visibility has been chosen
            // from it.
            scrollView.updateScrollView(list);
        }
    }


    public void setDisscussListener(OnParentingDisscussListener listener){
        disscussListener = listener;
        // The scroll view gets the same listener the join button uses.
        if (scrollView != null){
            scrollView.setListener(disscussListener);
        }
    }

    @Override
    public void setAvatar(Bitmap b) {
        // A null bitmap hides the logo rather than leaving an old one showing.
        if (b != null){
            logoIv.setVisibility(View.VISIBLE);
            logoIv.setImageBitmap(b);
        }else{
            logoIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFontChanged() {
        boolean isLarge = BTEngine.singleton().getConfig().isLargeFont();
        if ((isLarge && !largeFont) || (!isLarge && largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(contentTv);
            BTViewUtils.updateTextSizeAfterFontChange(numTv);
            BTViewUtils.updateTextSizeAfterFontChange(disscussTv);
            BTViewUtils.updateTextSizeAfterFontChange(joinTv);
            if (scrollView != null) {
                scrollView.onFontChanged();
            }
        }
        largeFont = isLarge;
    }

    /**
     * Kept apart from the holder's own ITarget methods, which serve the message avatars;
     * placeholder and error both hide the logo.
     */
    private ITarget<Bitmap> logoTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int requestTag) {
            applyAvatar(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable holderDrawable, int requestTag) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            setAvatar(null);
        }

        public void applyAvatar(Bitmap b, int index) {
            setAvatar(b);
        }
    };

    public ITarget<Bitmap> getLogoTarget() {
        return logoTarget;
    }


    /**
     * Reports more than one image per holder; loadResult tells the loaded bitmaps apart by request
     * tag.
     */
    @Override
    public boolean isMultImgs() {
        return true;
    }

    @Override
    public void setImgWithIndex(Bitmap bitmap, int index) {

    }

    /**
     * Placeholder and error are forwarded as a null bitmap to the matching avatar index.
     */
    @Override
    public void loadPlaceholder(Drawable holderDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Bitmap drawable, int requestTag) {
        // Only the first avatar with a matching requestTag is updated. A tag that matches none, or
        // a null avatarList, drops the bitmap. The FileItem's index picks the avatar slot in the
        // scroll view.
        if (avatarList != null) {
            for (FileItem avatarItem : avatarList) {
                if (avatarItem != null && avatarItem.requestTag == requestTag) {
                    scrollView.setAvatar(drawable, avatarItem.index);
                   return;
                }
            }
        }
    }
}
