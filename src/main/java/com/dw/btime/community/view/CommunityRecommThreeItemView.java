/*
 * Shows three selectable user slots with avatar, nickname, expertise and a selected flag.
 * onFinishInflate gathers each slot's views into parallel lists indexed 0 to 2 and wires click
 * toggling; setInfo binds a CommunityRecommThreeItem by slot index and shows gender default
 * avatars. Real avatars arrive through the ITarget callbacks, which map a request tag to a file
 * item and then to a slot through its index. setInfo must run before those callbacks, since it
 * stores the file items used for the lookup.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.view.MonitorTextView;

import java.util.ArrayList;
import java.util.List;

public class CommunityRecommThreeItemView extends RelativeLayout implements ITarget<Bitmap> {

    /**
     * Decoded once per inflation and shared by all slots.
     */
    private Bitmap maleDefaultBitmap;
    private Bitmap femaleDefaultBitmap;
    private List<ImageView> avatarViews;
    private List<ImageView> selectedFlagViews;
    private List<View> itemViews;
    private List<MonitorTextView> nicknameViews;
    private List<MonitorTextView> expertiseViews;
    private List<FileItem> fileItems;
    private OnSelectUserListener selectUserListener;

    public View item1;
    public View item2;
    public View item3;

    public CommunityRecommThreeItemView(Context context) {
        super(context);
    }

    public CommunityRecommThreeItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityRecommThreeItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemViews = new ArrayList<>();
        avatarViews = new ArrayList<>();
        selectedFlagViews = new ArrayList<>();
        nicknameViews = new ArrayList<>();
        expertiseViews = new ArrayList<>();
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
        expertiseViews.add((MonitorTextView) findViewById(R.id.expertise1));
        expertiseViews.add((MonitorTextView) findViewById(R.id.expertise2));
        expertiseViews.add((MonitorTextView) findViewById(R.id.expertise3));

        maleDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m1);
        femaleDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f1);
        // p captures the slot index for the listener, since position is not effectively final.
        for (int position = 0; position < expertiseViews.size(); position++) {
            final int p = position;
            itemViews.get(position).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the clicked slot view, whose tag holds the
                    // CommunityUserItem set by setInfo; the flag toggle afterwards is only visual
                    // and does not change the item's isSelected.
                    if (selectUserListener != null) {
                        selectUserListener.onSelectUser(v);
                    }
                    ImageView selectFlag = selectedFlagViews.get(p);
                    // Toggling uses INVISIBLE, while setInfo hides the flag with GONE; GONE is not
                    // VISIBLE, so the first click on a bound unselected slot still shows it.
                    selectFlag.setVisibility(selectFlag.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                }
            });
        }
    }

    public void setOnSelectUserListener(@Nullable OnSelectUserListener listener) {
        this.selectUserListener = listener;
    }

    public void setInfo(CommunityRecommThreeItem threeItem) {
        // Before inflation the lists are null, so the whole view is hidden instead of binding.
        if (threeItem == null || expertiseViews == null || nicknameViews == null || avatarViews == null ||
                selectedFlagViews == null || itemViews == null) {
            setVisibility(INVISIBLE);
            return;
        }
        // Kept so load callbacks can find the slot for a returned bitmap.
        fileItems = threeItem.getAllFileList();
        setVisibility(VISIBLE);

        List<CommunityUserItem> userItemList = threeItem.getUserItemList();
        if (userItemList != null) {
            for (int i = 0; i < userItemList.size(); i++) {
                // Guards against more user items than slots.
                if (i >= itemViews.size()) {
                    break;
                }
                CommunityUserItem userItem = userItemList.get(i);
                itemViews.get(i).setTag(userItem);
                nicknameViews.get(i).setBTText(userItem == null ? "" : userItem.displayName);
                // Every bind resets the slot to the default avatar, clearing any bitmap from a
                // previous item until its real avatar loads.
                setDefaultAvatar(avatarViews.get(i), userItem);
                expertiseViews.get(i).setBTText(userItem == null ? "" : userItem.levelName);
                selectedFlagViews.get(i).setVisibility(userItem != null && userItem.isSelected ? VISIBLE : GONE);
            }
        }
    }

    public void setDefaultAvatar(ImageView ivAvatar, CommunityUserItem userItem) {
        // An empty slot hides its avatar but keeps its space.
        if (userItem == null) {
            ivAvatar.setVisibility(INVISIBLE);
            return;
        }

        ivAvatar.setVisibility(VISIBLE);
        String male = getResources().getString(R.string.str_babyinfo_copy_relative_code_male);
        // Only a gender equal to the male code string gets the male default; null or any other
        // value gets the female one.
        if (male.equals(userItem.gender)) {
            ivAvatar.setImageBitmap(maleDefaultBitmap);
        } else {
            ivAvatar.setImageBitmap(femaleDefaultBitmap);
        }
    }

    public void setAvatar(Bitmap bitmap, int index) {
        // A null bitmap returns early, so placeholder and error callbacks leave the default avatar
        // in place.
        if (bitmap == null || avatarViews == null || index >= avatarViews.size()) {
            return;
        }
        // Failures while rounding or setting the bitmap are printed and the slot keeps its current
        // image.
        try {
            Bitmap circleBitmap = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
            avatarViews.get(index).setImageBitmap(circleBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int tag) {
        loadResult(null, tag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int tag) {
        loadResult(null, tag);
    }

    @Override
    public void loadResult(Bitmap result, int tag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                // Only the first file item with the matching tag is used; an unmatched tag, or no
                // setInfo yet, changes nothing.
                if (fileItem != null && fileItem.requestTag == tag) {
                    setAvatar(result, fileItem.index);
                    break;
                }
            }
        }
    }

    public interface OnSelectUserListener {
        void onSelectUser(View itemView);
    }
    
}
