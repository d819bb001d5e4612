/*
 * Shows up to twelve photo slots for one group, with a button that folds them open or shut, and
 * reports photo taps and fold changes to a shared check listener. After inflation the slots, the
 * toggle view and the button are bound. init then uses the picture count to decide which slots
 * stay visible and whether the button appears, and setImg fills slots by position. The expanded
 * flag is shared by init and the button's click handler. setImgExpanded keeps the toggle view, the
 * button's label and icon, and the button's layout anchor in step with that flag.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;

import java.util.List;

/**
 * Implements OnClickListener itself so all twelve photo slots share the single onClick below,
 * which tells them apart by view id.
 */
public class PgntPrenatalCareImgView extends RelativeLayout implements View.OnClickListener{

    private ImageView photo1;
    private ImageView photo2;
    private ImageView photo3;
    private ImageView photo4;
    private ImageView photo5;
    private ImageView photo6;
    private ImageView photo7;
    private ImageView photo8;
    private ImageView photo9;
    private ImageView photo10;
    private ImageView photo11;
    private ImageView photo12;
    /**
     * Visible only in the expanded state; when collapsed it is GONE and the button is anchored
     * under photo1 instead.
     */
    private View toggleImg;
    private TextView operTv;

    private PgntPrenatalCareItemView.OnPgntCheckListener checkListener;
    /**
     * Current fold state, set by init and flipped by each button tap after the new state has been
     * applied to the views.
     */
    private boolean expanded;
    private OnToggleListener toggleListener;
    /**
     * Position handed to OnToggleListener.onToggle when the user expands; set from outside through
     * setIndex.
     */
    private int index;
    /**
     * Group id passed with every photo-click and expand callback; set by init.
     */
    private long groupId;

    /**
     * Notified only when the button opens the photos, never when it closes them, with the index
     * set through setIndex.
     */
    public interface OnToggleListener{
        void onToggle(int index);
    }

    public PgntPrenatalCareImgView(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any exception thrown by a lookup, cast or listener call is swallowed here, so views
        // bound before it keep their values and the later listeners are not attached.
        try{
            photo1 = (ImageView) findViewById(R.id.img1);
            photo2 = (ImageView) findViewById(R.id.img2);
            photo3 = (ImageView) findViewById(R.id.img3);
            photo4 = (ImageView) findViewById(R.id.img4);
            photo5 = (ImageView) findViewById(R.id.img5);
            photo6 = (ImageView) findViewById(R.id.img6);
            photo7 = (ImageView) findViewById(R.id.img7);
            photo8 = (ImageView) findViewById(R.id.img8);
            photo9 = (ImageView) findViewById(R.id.img9);
            photo10 = (ImageView) findViewById(R.id.img10);
            photo11 = (ImageView) findViewById(R.id.img11);
            photo12 = (ImageView) findViewById(R.id.img12);
            toggleImg = findViewById(R.id.toggle_img);
            operTv = (TextView) findViewById(R.id.oper_tv);
            operTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch reads the old state, so a tap while expanded collapses and a tap
                    // while collapsed expands; showAnim is true here so the check listener hears
                    // of changes the user makes.
                    if(expanded){
                        setImgExpanded(false,true);
                    }else{
                        setImgExpanded(true,true);
                        if(toggleListener != null){
                            toggleListener.onToggle(index);
                        }
                    }
                    // Flipped only after the views are updated, so the field matches what is on
                    // screen when the next tap arrives.
                    expanded = !expanded;
                }
            });
            photo1.setOnClickListener(this);
            photo2.setOnClickListener(this);
            photo3.setOnClickListener(this);
            photo4.setOnClickListener(this);
            photo5.setOnClickListener(this);
            photo6.setOnClickListener(this);
            photo7.setOnClickListener(this);
            photo8.setOnClickListener(this);
            photo9.setOnClickListener(this);
            photo10.setOnClickListener(this);
            photo11.setOnClickListener(this);
            photo12.setOnClickListener(this);
        }catch (Exception e){
        }
    }

    public void setOnPgntCheckListener(PgntPrenatalCareItemView.OnPgntCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void init(List<PrenatalCareReportItem> pics,long groupId,boolean expanded){
        // Every slot is made visible first because the view may be bound again for another group;
        // the hide calls below then switch off only the surplus slots.
        showAllImages();
        this.expanded = expanded;
        this.groupId = groupId;
        if(pics != null){
            // More than three pictures get the open/close button; for example five pictures hide
            // slots 5 to 11 and keep 0 to 4, then the stored fold state is applied with showAnim
            // false, so no callback fires while binding.
            if(pics.size() > 3){
                hideImagesFrom(12,pics.size());
                setOperTvVisible(true);
                if(expanded){
                    setImgExpanded(true,false);
                }else{
                    setImgExpanded(false,false);
                }
            }else{
                // Three or fewer pictures need no button, so the toggle view and the button are
                // hidden; for example two pictures hide slot 2.
                setToggleViewVisible(false);
                setOperTvVisible(false);
                hideImagesFrom(3,pics.size());
            }
        }
    }

    /**
     * Parameters come end first: it hides slots start through end - 1, so hideImagesFrom(12, 5)
     * hides 5 to 11. When start is not below end, for example fifteen pictures against 12 slots,
     * nothing is hidden.
     */
    private void hideImagesFrom(int end, int start){
        if(end - start > 0){
            for(int i = start; i < end; i++){
                setPhotoVisible(i,false);
            }
        }
    }

    private void showAllImages(){
        for(int i = 0; i < 12; i++){
            setPhotoVisible(i,true);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setListener(OnToggleListener listener) {
        this.toggleListener = listener;
    }

    /**
     * Applies one fold state to the toggle view, the button's text and icon, and the button's
     * anchor; showAnim only decides whether checkListener.onImgExpand is told, and it is false
     * when init restores the state.
     */
    private void setImgExpanded(boolean expanded,boolean showAnim){
        setToggleViewVisible(expanded);
        setOperState(expanded);
        setOperTvParams(expanded);
        if(showAnim && checkListener != null){
            checkListener.onImgExpand(expanded,groupId);
        }
    }

    private void setToggleViewVisible(boolean visible){
        if(toggleImg != null){
            // Visibility is written only when it differs from the wanted state; hiding uses GONE
            // so the view takes no space in the layout.
            int currentVisible = toggleImg.getVisibility();
            if(visible){
                if(currentVisible == View.INVISIBLE || currentVisible == View.GONE){
                    toggleImg.setVisibility(View.VISIBLE);
                }
            }else{
                if(currentVisible == View.VISIBLE){
                    toggleImg.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setOperState(boolean expanded){
        if(operTv == null){
            return;
        }
        Drawable operDrawale;
        if(expanded){
            operDrawale = getResources().getDrawable(R.drawable.ic_pgnt_check_arrow_pull_up);
            operTv.setText(R.string.str_pgnt_close);
        }else{
            operDrawale = getResources().getDrawable(R.drawable.ic_pgnt_check_arrow_pull_down);
            operTv.setText(R.string.str_pgnt_open);
        }
        if(operDrawale != null){
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; otherwise the arrow would have empty bounds.
            operDrawale.setBounds(0, 0,
                    operDrawale.getMinimumWidth(), operDrawale.getMinimumHeight());
            operTv.setCompoundDrawables(null, null, operDrawale, null);
        }
    }

    private void setOperTvParams(boolean expanded){
        if(operTv == null){
            return;
        }
        // Existing params are changed in place so other rules from the layout file are kept; a
        // fresh WRAP_CONTENT set is used only if the button has none.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)operTv.getLayoutParams();
        if(params == null){
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        int margin = getResources().getDimensionPixelSize(R.dimen.pgnt_check_opertv_margin);
        // addRule replaces the earlier BELOW anchor, so the button moves under the toggle view
        // when expanded and under photo1 when collapsed, with no stale rule left behind.
        if(expanded){
            params.addRule(RelativeLayout.BELOW,toggleImg.getId());
        }else{
            params.addRule(RelativeLayout.BELOW,photo1.getId());
        }
        params.topMargin = margin;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Setting the params back requests a new layout pass with the moved anchor.
        operTv.setLayoutParams(params);
    }

    private void setPhotoBitmap(ImageView view,Bitmap bm){
        if(view != null){
            if(bm != null){
                view.setImageBitmap(bm);
            }else{
                // light grey placeholder while no bitmap is available
                int placeholderColor = 0xFFEEEEEE;
                view.setImageDrawable(new ColorDrawable(placeholderColor));
            }
        }
    }
    /**
     * Fills the slot at a zero-based index, 0 for photo1 through 11 for photo12; any other index
     * is ignored, and a null bitmap gets the placeholder.
     */
    public void setImg(int index, Bitmap bm){
        switch (index){
            case 0:
                setPhotoBitmap(photo1,bm);
                break;
            case 1:
                setPhotoBitmap(photo2,bm);
                break;
            case 2:
                setPhotoBitmap(photo3,bm);
                break;
            case 3:
                setPhotoBitmap(photo4,bm);
                break;
            case 4:
                setPhotoBitmap(photo5,bm);
                break;
            case 5:
                setPhotoBitmap(photo6,bm);
                break;
            case 6:
                setPhotoBitmap(photo7,bm);
                break;
            case 7:
                setPhotoBitmap(photo8,bm);
                break;
            case 8:
                setPhotoBitmap(photo9,bm);
                break;
            case 9:
                setPhotoBitmap(photo10,bm);
                break;
            case 10:
                setPhotoBitmap(photo11,bm);
                break;
            case 11:
                setPhotoBitmap(photo12,bm);
                break;
            default:
                break;
        }
    }


    /**
     * Uses the same zero-based mapping as setImg; indices outside 0 to 11 are ignored.
     */
    private void setPhotoVisible(int index, boolean visible){
        switch (index){
            case 0:
                setImageVisible(photo1,visible);
                break;
            case 1:
                setImageVisible(photo2,visible);
                break;
            case 2:
                setImageVisible(photo3,visible);
                break;
            case 3:
                setImageVisible(photo4,visible);
                break;
            case 4:
                setImageVisible(photo5,visible);
                break;
            case 5:
                setImageVisible(photo6,visible);
                break;
            case 6:
                setImageVisible(photo7,visible);
                break;
            case 7:
                setImageVisible(photo8,visible);
                break;
            case 8:
                setImageVisible(photo9,visible);
                break;
            case 9:
                setImageVisible(photo10,visible);
                break;
            case 10:
                setImageVisible(photo11,visible);
                break;
            case 11:
                setImageVisible(photo12,visible);
                break;
            default:
                break;
        }
    }


    private void setImageVisible(ImageView imageView,boolean visible){
        if(imageView != null){
            int currentVisible = imageView.getVisibility();
            if(visible){
                if(currentVisible == View.INVISIBLE || currentVisible == View.GONE){
                    imageView.setVisibility(View.VISIBLE);
                }
            }else {
                if(currentVisible == View.VISIBLE){
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setOperTvVisible(boolean visible){
        if(operTv != null){
            int currentVisible = operTv.getVisibility();
            if(visible){
                if(currentVisible == View.INVISIBLE || currentVisible == View.GONE){
                    operTv.setVisibility(View.VISIBLE);
                }
            }else{
                if(currentVisible == View.VISIBLE){
                    operTv.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a check listener, photo taps are ignored.
        if(checkListener == null){
            return;
        }
        // Maps view ids back to zero-based positions, img1 to 0 through img12 to 11, matching the
        // indices setImg uses.
        switch (v.getId()){
            case R.id.img1:
                checkListener.onPhotoClick(groupId,0);
                break;
            case R.id.img2:
                checkListener.onPhotoClick(groupId,1);
                break;
            case R.id.img3:
                checkListener.onPhotoClick(groupId,2);
                break;
            case R.id.img4:
                checkListener.onPhotoClick(groupId,3);
                break;
            case R.id.img5:
                checkListener.onPhotoClick(groupId,4);
                break;
            case R.id.img6:
                checkListener.onPhotoClick(groupId,5);
                break;
            case R.id.img7:
                checkListener.onPhotoClick(groupId,6);
                break;
            case R.id.img8:
                checkListener.onPhotoClick(groupId,7);
                break;
            case R.id.img9:
                checkListener.onPhotoClick(groupId,8);
                break;
            case R.id.img10:
                checkListener.onPhotoClick(groupId,9);
                break;
            case R.id.img11:
                checkListener.onPhotoClick(groupId,10);
                break;
            case R.id.img12:
                checkListener.onPhotoClick(groupId,11);
                break;
            default:
                break;
        }
    }
}
