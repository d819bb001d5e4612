/*
 * Binds a theme header row: the title, an optional description, and a play button whose taps go to
 * a listener the caller supplies. Whether the item has an album, and whether it has a title,
 * decide the title text, its colour and whether the button shows. An item with no album and no
 * title shows a grey placeholder note and hides the button. Both colours are resolved once in the
 * constructor.
 */
package com.dw.btime.hardware.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdThemeItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdPreEducationThemeViewHolder extends BaseRecyclerHolder {
    private TextView titleView;
    private TextView descView;
    private TextView playView;

    private int titleColor;
    private int noAlbumColor;

    /**
     * Callback for taps on the play button; it receives the tapped view.
     */
    public interface onAudioPlayListener{
        void onAudioPlayClick(View view);
    }

    public HdPreEducationThemeViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.title_tv);
        descView = itemView.findViewById(R.id.desc_tv);
        playView = itemView.findViewById(R.id.play_tv);
        Context context = itemView.getContext();
        titleColor = context.getResources().getColor(R.color.color_333333);
        noAlbumColor = context.getResources().getColor(R.color.color_AAAAAA);
    }

    public void setInfo(HdThemeItem themeItem, final onAudioPlayListener playListener){
        if(themeItem == null){
            return;
        }

        String title = themeItem.getTitle();
        if(themeItem.isHasAlbum()){
            BTViewUtils.setViewVisible(playView);
            if(TextUtils.isEmpty(title)){
                titleView.setText(title);
            }else{
                titleView.setText(title);
            }

            // A new wrapped listener is set on each bind with an album, so it uses the latest
            // playListener; a null listener makes taps do nothing.
            playView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(playListener != null){
                        playListener.onAudioPlayClick(v);
                    }
                }
            }));
            // The colour is set in every branch because a recycled holder would otherwise keep the
            // grey placeholder colour.
            titleView.setTextColor(titleColor);
        }else{
            // Only a title-less item without an album gets the placeholder note and a hidden,
            // space-keeping button.
            if(TextUtils.isEmpty(title)) {
                Context context = itemView.getContext();
                String noAlbumNote = context.getString(R.string.str_hd_pre_education_no_album);
                titleView.setText(noAlbumNote);
                titleView.setTextColor(noAlbumColor);
                BTViewUtils.setViewInVisible(playView);
            }else{
                BTViewUtils.setViewVisible(playView);
                titleView.setTextColor(titleColor);
                titleView.setText(title);
            }
        }

        // An empty description removes the view (GONE), while the play button is only made
        // INVISIBLE.
        if(TextUtils.isEmpty(themeItem.getDes())){
            BTViewUtils.setViewGone(descView);
        }else{
            BTViewUtils.setViewVisible(descView);
            descView.setText(themeItem.getDes());
        }
    }

    public static int getLayoutId(){
        return R.layout.item_hd_pre_education_play;
    }
}
