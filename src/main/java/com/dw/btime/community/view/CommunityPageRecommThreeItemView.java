/*
 * Shows the three users of a CommunityPageRecommThreeItem in child views and reports taps as the
 * row's threeId plus a slot index from 0 to 2. The view is also the ITarget for avatar loading.
 * setInfo caches the item's avatar FileItems, and loadResult matches each bitmap's requestTag
 * against them, then uses the matched FileItem's index to pick the slot. Load errors go through
 * the same path with a null bitmap, and placeholders are ignored.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.List;

public class CommunityPageRecommThreeItemView extends LinearLayout implements ITarget<Bitmap>{
    private CommunityRecommUserItemView item1View;
    private CommunityRecommUserItemView item2View;
    private CommunityRecommUserItemView item3View;
    private OnCommunityRecommItemClickListener listener;
    private int threeId;
    /**
     * Avatar list from the last bound item. loadResult searches it to map a request tag to a slot.
     */
    private List<FileItem> fileList;

    public CommunityPageRecommThreeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnCommunityRecommItemClickListener l) {
        listener = l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        item1View = (CommunityRecommUserItemView) findViewById(R.id.item1);
        item2View = (CommunityRecommUserItemView) findViewById(R.id.item2);
        item3View = (CommunityRecommUserItemView) findViewById(R.id.item3);
        // Each child reports its fixed slot (0, 1 or 2) with the threeId stored by the last
        // setInfo call.
        item1View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommunityItemClick(threeId, 0);
                }
            }
        });
        item2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommunityItemClick(threeId, 1);
                }
            }
        });
        item3View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommunityItemClick(threeId, 2);
                }
            }
        });
    }

    /**
     * A null item changes nothing, so the previous users, threeId and file list remain.
     */
    public void setInfo(CommunityPageRecommThreeItem item) {
        if(item != null) {
            fileList = item.getAllFileList();
            threeId = item.threeId;
            bindUserItem(0, item.userItem1);
            bindUserItem(1, item.userItem2);
            bindUserItem(2, item.userItem3);
        }
    }

    private void bindUserItem(int index, CommunityUserItem item) {
        switch (index) {
            case 0:
                bindUserItemView(item1View, item);
                break;
            case 1:
                bindUserItemView(item2View, item);
                break;
            case 2:
                bindUserItemView(item3View, item);
                break;
            default:
                break;
        }
    }

    /**
     * A null view is skipped. A null user is still passed on to the child's setInfo.
     */
    private void bindUserItemView(CommunityRecommUserItemView view, CommunityUserItem item) {
        if (view == null) {
            return;
        }
        view.setInfo(item);
    }

    /**
     * Indices outside 0 to 2 are ignored.
     */
    public void setThumb(int index, Bitmap bitmap){
        switch (index) {
            case 0:
                setViewThumb(item1View, bitmap);
                break;
            case 1:
                setViewThumb(item2View, bitmap);
                break;
            case 2:
                setViewThumb(item3View, bitmap);
                break;
            default:
                break;
        }
    }

    private void setViewThumb( CommunityRecommUserItemView view , Bitmap bitmap) {
        if (view == null) {
            return ;
        }
        view.setThumb(bitmap);
    }

    /**
     * An error is delivered as a null bitmap for the same tag, so the slot is updated exactly as
     * for a result.
     */
    @Override
    public void loadError(Drawable error, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * The first FileItem whose requestTag matches decides the slot, through its own index field
     * rather than its list position. A tag with no match, or a call made before any setInfo,
     * leaves every thumbnail unchanged.
     */
    @Override
    public void loadResult(Bitmap result, int requestTag) {
        if (fileList != null) {
            for (FileItem item : fileList) {
                if (item.requestTag == requestTag) {
                    setThumb(item.index, result);
                    return ;
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
    }

    /**
     * Implemented by the host to learn which recommended user was tapped: the row's threeId and
     * the slot from 0 to 2.
     */
    public interface OnCommunityRecommItemClickListener {
        void onCommunityItemClick(int threeId, int index);
    }
}
