/*
 * Shows one row of up to three relatives, each with an avatar, nickname, relationship title and
 * selection mark. onFinishInflate collects the three slots' views into parallel slot-ordered lists
 * and attaches click handlers. setInfo fills each slot from a CopyRelativeThreeItem, tags the slot
 * view with its item and shows a gender-based default avatar. As an image-load target, the view
 * receives avatar bitmaps by request tag and maps each one to a slot through the file list saved
 * by setInfo.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入信息页面,一行 3家人View
 *
 */
public class CopyRelativeThreeItemView extends LinearLayout implements ITarget<Bitmap>{

    /**
     * Called on every slot click, including empty slots, before the selection mark is toggled.
     */
    public interface OnSelectRelativeListener{
        void onSelectRelative(View view);
    }

    public View item1;
    public View item2;
    public View item3;

    // 一行 *(3) 家人共用的 *(1) 选择家人的监听器
    private OnSelectRelativeListener selectListener;

    /**
     * File list from the last setInfo call, in slot order; loadResult searches it to turn a
     * request tag into a slot index.
     */
    private List<FileItem> fileItems;
    /**
     * The five lists are filled in onFinishInflate in slot order 1, 2, 3, so index i in each
     * refers to the same slot.
     */
    private List<View> itemViews;
    private List<ImageView> avatarViews;     // 头像
    private List<ImageView> selectedFlagViews;   // 选中标识
    private List<MonitorTextView> nicknameViews; // 昵称
    private List<MonitorTextView> relationshipViews; // 亲属关系

    /**
     * Decoded once per inflation and shared by every slot that shows a default avatar.
     */
    private Bitmap defaultMaleBitmap;  // 系统默认的BITMAP--男
    private Bitmap defaultFemaleBitmap;    // 系统默认的BITMAP--女

    public CopyRelativeThreeItemView(Context context) {
        super(context);
    }

    public CopyRelativeThreeItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CopyRelativeThreeItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        itemViews = new ArrayList<>();
        avatarViews = new ArrayList<>();
        selectedFlagViews = new ArrayList<>();
        nicknameViews = new ArrayList<>();
        relationshipViews = new ArrayList<>();

        item1 = findViewById(R.id.item1);
        item2 = findViewById(R.id.item2);
        item3 = findViewById(R.id.item3);

        itemViews.add(item1);
        itemViews.add(item2);
        itemViews.add(item3);

        avatarViews.add((ImageView) findViewById(R.id.avatar1));
        avatarViews.add((ImageView) findViewById(R.id.avatar2));
        avatarViews.add((ImageView) findViewById(R.id.avatar3));

        selectedFlagViews.add((ImageView) findViewById(R.id.iv_selected_flag1));
        selectedFlagViews.add((ImageView) findViewById(R.id.iv_selected_flag2));
        selectedFlagViews.add((ImageView) findViewById(R.id.iv_selected_flag3));

        nicknameViews.add((MonitorTextView) findViewById(R.id.nickname1));
        nicknameViews.add((MonitorTextView) findViewById(R.id.nickname2));
        nicknameViews.add((MonitorTextView) findViewById(R.id.nickname3));

        relationshipViews.add((MonitorTextView) findViewById(R.id.relationship1));
        relationshipViews.add((MonitorTextView) findViewById(R.id.relationship2));
        relationshipViews.add((MonitorTextView) findViewById(R.id.relationship3));

        defaultMaleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m1);
        defaultFemaleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f1);

        // The loop runs over three slots, and position is copied into a final local so each click
        // handler keeps its own slot index.
        for(int i = 0; i < relationshipViews.size(); i++){
            // 在onFinish中,一次性设置
            final int position = i;
            itemViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectListener != null){
                        selectListener.onSelectRelative(v);
                    }

                    // setInfo sets the tag to the slot's CopyRelativeItem, so a null tag marks an
                    // empty slot that has no mark to toggle.
                    if(v.getTag() == null){
                        return;
                    }
                    ImageView imageView = selectedFlagViews.get(position);
                    // This flips only the view. A mark that setInfo left GONE becomes VISIBLE on
                    // the first click and INVISIBLE on the next. The item's isSelected field is
                    // not changed here.
                    imageView.setVisibility(imageView.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                }
            });
        }
    }

    public void setOnSelectRelativeListener(@Nullable OnSelectRelativeListener listener){
        this.selectListener = listener;
    }

    /**
     * Hides the whole row when the item is null or the view lists were never built by inflation.
     */
    public void setInfo(final CopyRelativeThreeItem threeItem){
        if(threeItem == null || relationshipViews == null
                || nicknameViews == null || avatarViews == null
                || selectedFlagViews == null || itemViews == null){
            setVisibility(INVISIBLE);
            return;
        }
        this.fileItems = threeItem.getAllFileList();
        setVisibility(VISIBLE);
        List<CopyRelativeItem> copyList = threeItem.getCopyRelativeList();
        if(copyList != null){
            for(int i = 0; i < copyList.size() && i < itemViews.size(); i++){
                CopyRelativeItem copyRelativeItem = copyList.get(i);
                itemViews.get(i).setTag(copyRelativeItem);

                // An empty slot gets blank texts, a hidden avatar and a GONE selection mark.
                RelativeInfo relativeInfo = copyRelativeItem != null ? copyRelativeItem.relativeInfo : null;
                nicknameViews.get(i).setBTText(relativeInfo == null ? "" : relativeInfo.getNickName());
                // The default avatar shows first, and the real one replaces it when loadResult
                // delivers the bitmap.
                setDefaultAvatar(avatarViews.get(i), relativeInfo);
                relationshipViews.get(i).setBTText(relativeInfo == null ? "" : relativeInfo.getTitle());
                selectedFlagViews.get(i).setVisibility(copyRelativeItem == null ? GONE
                        : (copyRelativeItem.isSelected ? VISIBLE : GONE));
            }
        }
    }

    /**
     * The gender is compared with the male code string resource; any other value, including null,
     * gets the female default.
     */
    public void setDefaultAvatar(ImageView imageView, RelativeInfo relativeInfo){
        if(relativeInfo == null){
            imageView.setVisibility(INVISIBLE);
            return;
        }
        imageView.setVisibility(VISIBLE);
        if(getResources().getString(R.string.str_babyinfo_copy_relative_code_male)
                .equals(relativeInfo.getGender())){
            imageView.setImageBitmap(defaultMaleBitmap);
        }else {
            imageView.setImageBitmap(defaultFemaleBitmap);
        }
    }

    /**
     * Ignores a null bitmap or an index past the last slot. If the circle crop throws, the
     * exception is printed and the previous image stays.
     */
    public void setAvatar(Bitmap bitmap, int index) {
        if (bitmap == null || avatarViews == null || index >= avatarViews.size()) {
            return;
        }
        try {
            Bitmap cirMap = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
            avatarViews.get(index).setImageBitmap(cirMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Placeholder and error both pass a null bitmap, which setAvatar ignores, so the slot keeps
     * its default avatar.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Uses the first file item whose requestTag matches. Its place in the slot-ordered list names
     * the slot; each relative's own FileItem carries index 0.
     */
    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        if(fileItems != null){
            for(FileItem fileItem : fileItems){
                if(fileItem != null && fileItem.requestTag == requestTag){
                    setAvatar(bitmap, fileItems.indexOf(fileItem));
                    break;
                }
            }
        }
    }
}
