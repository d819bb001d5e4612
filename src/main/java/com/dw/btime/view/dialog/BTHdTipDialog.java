/*
 * Wraps a plain Dialog around any layout passed in, sized to wrap its content. The layout must
 * contain a TextView with id confirm_tv. The back key closes the dialog, but a touch outside does
 * not. A confirm tap only notifies the listener and does not dismiss, so the listener has to call
 * dismiss itself.
 */
package com.dw.btime.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dw.btime.R;

public class BTHdTipDialog implements View.OnClickListener {

    private Dialog dialog;

    private OnConfirmClickListener listener;

    private TextView confirmTv;

    public BTHdTipDialog(Context context, int layout){
        initDialog(context, layout);
    }

    private void initDialog(Context context, int layout){
        dialog = new Dialog(context, R.style.bt_dialog);
        // Inflated with a null parent; the size comes from the wrap-content params given to the
        // window below.
        View view = LayoutInflater.from(context).inflate(layout, null);
        confirmTv = (TextView) view.findViewById(R.id.confirm_tv);
        confirmTv.setOnClickListener(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if(window != null){
            window.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the confirm view is registered with this listener.
        if(view.getId() == R.id.confirm_tv){
            if(listener != null){
                listener.onConfirmClick(view);
            }
        }
    }

    /**
     * 展示对话框
     */
    public void show(){
        if(dialog != null){
            dialog.show();
        }
    }

    /**
     * 隐藏对话框
     */
    public void dismiss(){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener){
        this.listener = listener;
    }

    public interface OnConfirmClickListener{
        /**
         * 点击确定
         *
         * @param v
         */
        void onConfirmClick(View v);
    }
}
