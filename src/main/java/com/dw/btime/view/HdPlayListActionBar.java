/*
 * Shows a song list in a bottom-docked dialog and marks the row whose musicId equals playingId
 * with an animated indicator. showActionBar creates the dialog when needed, shows it and calls
 * update. The first update binds the adapter, and later updates scroll to the playing row and
 * redraw. Tapping a row hands its item to the listener and hides the dialog, as does tapping the
 * close icon or the background. Every new dialog reuses the same contentView, and the indicator
 * animates only while HdMusicController reports status 1.
 */
package com.dw.btime.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.hardware.helper.HdMusicController;
import com.dw.btime.hardware.view.HdFrameAnimDrawable;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;

import java.util.List;

@SuppressLint("InflateParams")
public class HdPlayListActionBar {
    //ui
    private Context context;
    private Dialog dialog;
    private View contentView;
    private ListView listView;
    private ImageView closeView;
    private PlayListAdapter adapter;

    //data
    private List<BBMusicItem> items;
    private int playingId;
    private HdPlayListActionBar.OnPlayListItemClickListener listener;

    /**
     * Eight frame resources handed to HdFrameAnimDrawable to build the playing row's indicator.
     */
    int[] flagIcons = new int[]{
            R.drawable.ic_audio_play_flag_1,
            R.drawable.ic_audio_play_flag_2,
            R.drawable.ic_audio_play_flag_3,
            R.drawable.ic_audio_play_flag_4,
            R.drawable.ic_audio_play_flag_5,
            R.drawable.ic_audio_play_flag_6,
            R.drawable.ic_audio_play_flag_7,
            R.drawable.ic_audio_play_flag_8};

    /**
     * The list is kept by reference, and nothing is bound to the ListView until update runs, which
     * showActionBar triggers.
     */
    public HdPlayListActionBar(Context context, List<BBMusicItem> items, int playingId){
        this.context = context;
        this.items = items;
        this.playingId = playingId;
        initUI(context);
    }

    /**
     * The adapter reads the items field on every call, so a notify is enough to show the new list;
     * before the first update there is no adapter and the list is only stored.
     */
    public void setItems(List<BBMusicItem> items){
        this.items = items;
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
    private void initUI(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its root layout params are not applied here; createDialog
        // supplies width and height when it sets this view on the window.
        contentView = inflater.inflate(R.layout.view_hd_play_list, null);
        listView = (ListView) contentView.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(listView, view, position, id);
            }
        });
        listView.setSelector(new ColorDrawable(0x00FFFFFF));
        closeView = (ImageView) contentView.findViewById(R.id.play_list_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionBar();
            }
        });

        // Clicks on the root that neither a row nor the close icon takes also hide the dialog.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionBar();
            }
        });
    }

    //ui点击
    private void handleItemClick(ListView parent, View v, int position, long id){
        if(adapter != null){
            // Header views take the first list positions, so their count is subtracted to index
            // items; with one header, position 3 maps to items.get(2).
            position = position - listView.getHeaderViewsCount();
            BBMusicItem item = items.get(position);
            if(listener != null){
                listener.onItemClick(item);
            }
            hideActionBar();
        }
    }

    //listener
    public void setListener(HdPlayListActionBar.OnPlayListItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Tears down the dialog and the adapter; listView becomes null, so update must not be called
     * afterwards with a non-empty list.
     */
    public void uninit() {
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if(listView != null){
            listView.setAdapter(null);
            listView = null;
        }
        if(adapter != null){
            adapter = null;
        }
    }

    //刷新ui
    public void update(int musicId, boolean isActionBar){
        // playingId is stored before the empty check, so rows bound later still mark this song.
        this.playingId = musicId;
        if(items == null || items.isEmpty()){
            return;
        }
        // Stays 0 when no item matches. Example: musicIds [5, 9, 12] and musicId 9 give position
        // 1.
        int position = 0;
        for(int i=0; i<items.size(); i++){
            BBMusicItem item = items.get(i);
            if(item != null){
                if(item.musicId == playingId){
                    position = i;
                    break;
                }
            }
        }

        // The first call only attaches the adapter, whose rows read playingId as they are drawn;
        // scrolling to the playing row happens on later calls only.
        if(adapter == null){
            adapter = new PlayListAdapter();
            listView.setAdapter(adapter);
        }else{
            listView.setSelection(position);
            adapter.notifyDataSetChanged();
        }
    }

    static class SongViewHolder {
        TextView songNameView;
    }

    class PlayListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            if(items != null && !items.isEmpty()){
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SongViewHolder viewHolder = null;
            View contentView = null;
            if(convertView == null){
                viewHolder = new SongViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                contentView = inflater.inflate(R.layout.view_hd_play_list_item, null);
                viewHolder.songNameView = (TextView) contentView.findViewById(R.id.song_name);
                contentView.setTag(viewHolder);
            }else{
                viewHolder = (SongViewHolder) convertView.getTag();
                contentView = convertView;
            }
            BBMusicItem item = items.get(position);
            if (item != null){
                if(!TextUtils.isEmpty(item.musicName)){
                    viewHolder.songNameView.setText(item.musicName);
                }else{
                    // Cleared explicitly because a recycled row would otherwise keep the previous
                    // song's name.
                    viewHolder.songNameView.setText("");
                }
                // Run for every row so a recycled view that was the playing row loses its
                // indicator.
                updatePlayingIcon(viewHolder.songNameView,playingId == item.musicId);
            }
            return contentView;
        }
    }

    public interface OnPlayListItemClickListener{
        void onItemClick(BBMusicItem item);
    }

    /**
     * Depends on contentView from initUI. Returns null when the dialog has no window, and
     * showActionBar then skips showing it.
     */
    private Dialog createDialog(Context mContext) {
        Dialog dialogw = new Dialog(mContext, R.style.bt_custom_dialog);

        Window window = dialogw.getWindow();
        if (null == window)
            return null;

        window.setWindowAnimations(R.style.action_bar_anim);
        window.setGravity(Gravity.BOTTOM);

        // Full screen width with wrapped height, docked at the bottom by the gravity set above.
        int width = ScreenUtils.getScreenWidth(context);
        final ViewGroup.LayoutParams layoutP = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Window features must be requested before content is set, which is why this comes ahead
        // of setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

        // A dialog built after a hide reuses the same contentView, which still has the old
        // window's view as its parent; Android refuses to add a view that already has one.
        if(contentView.getParent() != null){
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        window.setContentView(contentView, layoutP);

        return dialogw;
    }

    public void showActionBar(int musicId, boolean isActionBar){
        // Failures while creating or showing the dialog are swallowed, and update still runs so
        // the list gets bound.
        try {
            if(dialog == null){
                dialog = createDialog(context);
            }
            if (null != dialog) {
                if(!dialog.isShowing()){
                    dialog.show();
                }
            }
        }catch(Exception e){
        }
        update(musicId, isActionBar);
    }

    public boolean isShowing(){
        if (dialog != null){
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * The field is cleared only after a dismiss, so the next showActionBar builds a fresh dialog
     * around the same contentView.
     */
    public void hideActionBar(){
        if (dialog != null){
            if (dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /** 1: playing, 3: paused. */
    protected int getCurPlayStatus() {
        return HdMusicController.getInstance().getCurPlayStatus();
    }

    //播放图标
    private void updatePlayingIcon(TextView nameView,boolean bPlaying){
        if(nameView != null){
            if(bPlaying){
                int size = com.dw.btime.util.ScreenUtils.dp2px(nameView.getContext(),20);
                HdFrameAnimDrawable drawable = new HdFrameAnimDrawable(6, flagIcons, nameView.getContext().getResources());
                drawable.setBounds(0, 0, size, size);
                // 1: playing, 3: paused
                if(getCurPlayStatus() == 1){
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameView.setCompoundDrawables(null, null, drawable, null);
                    drawable.stop();
                    drawable.start();
                    nameView.setSelected(true);
                }else if(getCurPlayStatus() == 3){
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameView.setCompoundDrawables(null, null, drawable, null);
                    drawable.stop();
                    nameView.setSelected(true);
                }else{
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameView.setCompoundDrawables(null, null, drawable, null);
                    drawable.stop();
                    nameView.setSelected(true);
                }
            }else{
                nameView.setCompoundDrawables(null, null, null, null);
                nameView.setSelected(false);
            }
        }
    }
}
