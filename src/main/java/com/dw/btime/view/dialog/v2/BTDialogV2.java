package com.dw.btime.view.dialog.v2;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.dw.btime.view.dialog.BTDialog;

/**
 * List dialogs that report the type of the tapped row rather than its index.
 */
public class BTDialogV2 {

    /** As the Context form, for a fragment; nothing shows once it has left its activity. */
    public static void showListDialogV2(Fragment fragment, ListDialogConfig config,
                                        OnDlgListItemClickListenerV2 listener) {
        if (fragment != null) {
            showListDialogV2(fragment.getActivity(), config, listener);
        }
    }

    /**
     * Rows without a type (more values than types) report -1.
     */
    public static void showListDialogV2(Context context, ListDialogConfig config,
                                        final OnDlgListItemClickListenerV2 listener) {
        if (context == null || config == null || config.getValues() == null) {
            return;
        }
        final int[] types = config.getTypes();
        BTDialog.showListDialog(context, config.getTitle(), config.getValues(), config.isCanCancel(),
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (listener != null) {
                            int type = types != null && which >= 0 && which < types.length ? types[which] : -1;
                            listener.onListItemClickWithType(type);
                        }
                    }
                });
    }

    public interface OnDlgListItemClickListenerV2 {
        void onListItemClickWithType(int type);
    }
}
