/*
 * Binds a story play header: the age text, an optional description, and a play button whose taps
 * go to a listener the caller passes in.
 */
package com.dw.btime.hardware.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdStoryPlayItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdStoryPlayViewHolder extends BaseRecyclerHolder {
   private TextView playView;
   private TextView ageView;
   private TextView desView;

   public interface onAudioPlayListener{
       void onAudioPlayClick(View view);
   }

    public HdStoryPlayViewHolder(View itemView) {
        super(itemView);

        playView = itemView.findViewById(R.id.play_tv);
        ageView = itemView.findViewById(R.id.age_tv);
        desView = itemView.findViewById(R.id.des_tv);
    }

    /**
     * The item must not be null, because its fields are read without a check.
     */
    public void setInfo(final HdStoryPlayItem item, final onAudioPlayListener playListener){
        // The wrapped listener is replaced on each bind; a null playListener makes taps do
        // nothing.
        playView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playListener != null){
                    playListener.onAudioPlayClick(v);
                }
            }
        }));

        ageView.setText(item.getAge());
        String des = item.getDes();
        // An empty description hides the view (GONE) and clears its padding and text, so a
        // recycled row shows nothing old. Otherwise a 22dp bottom padding is applied below the
        // text.
        if(TextUtils.isEmpty(des)){
            desView.setPadding(0,0,0,0);
            BTViewUtils.setViewGone(desView);
            desView.setText(null);
        }else{
            int dp22 = ScreenUtils.dp2px(itemView.getContext(), 22);
            desView.setPadding(0, 0, 0, dp22);
            BTViewUtils.setViewVisible(desView);
            desView.setText(des);
        }
    }

    public static int getLayoutId(){
        return R.layout.item_hd_story_play;
    }
}
