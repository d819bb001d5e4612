/*
 * Binds one tile of a RecyclerView strip and sends its taps to an OnThumbClickListener. The
 * constructor looks up the tile's views once. A layout may lack some of them, which is why
 * setImage checks thumb for null. A tap on a tile of view type 1 runs the add flow; a tap on any
 * other type reports its adapter position. A long press is handled only on type 0 tiles, and only
 * when the listener accepts it.
 */
package com.dw.btime.view.drag;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;

/**
 * Holder of a photo-strip tile (thumbnail / add tile, or the audio tile). A tap on the add tile
 * asks onAddTouch first and calls onAdd unless it was handled.
 */
public class DragHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public ImageView thumb;
    public View mask;
    public View photoNumView;
    public TextView photoNumTv;
    public View audioThumbView;
    public TextView thumbAudioTv;
    /**
     * This may be null; every handler then ignores the input.
     */
    private OnThumbClickListener listener;

    public DragHolder(View itemView) {
        super(itemView);
        thumb = (ImageView) itemView.findViewById(R.id.thumb);
        mask = itemView.findViewById(R.id.mask);
        photoNumView = itemView.findViewById(R.id.photo_num_view);
        photoNumTv = (TextView) itemView.findViewById(R.id.photo_num_tv);
        audioThumbView = itemView.findViewById(R.id.audio_thumb_view);
        thumbAudioTv = (TextView) itemView.findViewById(R.id.thumb_audio_tv);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void setListener(OnThumbClickListener listener) {
        this.listener = listener;
    }

    public void setImage(Bitmap bitmap) {
        if (thumb != null) {
            thumb.setImageBitmap(bitmap);
        }
    }

    public void setImage(int resId) {
        if (thumb != null) {
            thumb.setImageResource(resId);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // View type 1 is the add tile.
        if (getItemViewType() == 1) {
            if (!listener.onAddTouch()) {
                listener.onAdd();
            }
        } else {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter has
            // updates pending.
            listener.onThumbClick(getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press. With no listener, or on a non-thumbnail tile, it
        // returns false and the long press is not consumed.
        return listener != null && getItemViewType() == 0 && listener.onThumbLongClick();
    }
}
