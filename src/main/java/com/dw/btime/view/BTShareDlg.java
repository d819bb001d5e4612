/*
 * Builds the share dialog once and reuses it across shows. The constructor inflates
 * im_share_dialog and wires a 2000-character limit on the extra-text field. It places the send
 * button under either the description or the edit field, and sizes the window to 80% of the screen
 * width. showShareDlg fills in title, description and text, then picks a resource icon or starts
 * loadAvatar. loadAvatar turns the avatar string into a download URL and cache path, then shows
 * the loaded bitmap, falling back to the placeholder. Cancel and send both close through
 * dismissDialog, which skips the call if the activity is finishing.
 */
package com.dw.btime.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.Config;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;

import java.io.File;
import java.security.NoSuchAlgorithmException;

/**
 * Dialog shown before sending a share. It keeps the type, id and tag from the latest showShareDlg
 * call and passes them, with the typed extra text, to OnSendClickListener. One instance can be
 * shown repeatedly, and each show sets the text to the given extInfo (empty when null).
 */
public class BTShareDlg {

    private BaseActivity activity;
    private OnSendClickListener sendListener;

    private ImageView avatarView;
    private MonitorTextView nameView;
    private MonitorTextView descView;
    private MonitorTextView cancelView;
    private MonitorTextView sendView;
    private MonitorEditText extInfoEdit;
    private Dialog shareDialog;

    /**
     * Set only by showShareDlg; before the first show the send callback gets 0, 0 and null.
     */
    private int shareType;
    private long shareId;
    private String shareTag;

    /**
     * Last positive avatarIcon passed to showShareDlg. A later call with 0 does not clear it, so
     * it can still show as the fallback in showAvatar.
     */
    private int placeholderResId;
    public interface OnSendClickListener {
        void onSend(int shareType, long shareId, String tag, String extInfo);
    }

    @SuppressLint("InflateParams")
    public BTShareDlg(BaseActivity activity, OnSendClickListener sendListener, boolean hiddenExtInfo) {
        this.sendListener = sendListener;
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.im_share_dialog, null);

        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nameView = (MonitorTextView) view.findViewById(R.id.name_tv);
        descView = (MonitorTextView) view.findViewById(R.id.des_tv);
        cancelView = (MonitorTextView) view.findViewById(R.id.cancel_btn);
        sendView = (MonitorTextView) view.findViewById(R.id.send_btn);
        extInfoEdit = (MonitorEditText) view.findViewById(R.id.extinfo_et);

        extInfoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Over the limit, the text goes through Utils.afterBeyondMaxText with the cursor
                // position and 2000, and the result is written back. That setText fires this
                // watcher again, and the cursor is moved to the end.
                if ((editable.length() > 2000)) {
                    if (extInfoEdit != null) {
                        int selectionStart = extInfoEdit.getSelectionStart();
                        String editStart = editable.toString();
                        editStart = Utils.afterBeyondMaxText(selectionStart, 2000, editStart);
                        extInfoEdit.setText(editStart);
                        extInfoEdit.setSelection(editStart.length());
                    }
                    CommonUI.showTipInfo(BTShareDlg.this.activity, R.string.str_comment_text_count_limit);
                }
            }
        });
        // Returning false lets the EditText handle the touch normally; this only brings back the
        // cursor that showShareDlg hides.
        extInfoEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                extInfoEdit.requestFocus();
                extInfoEdit.setCursorVisible(true);
                return false;
            }
        });

        int et_margin = this.activity.getResources().getDimensionPixelSize(R.dimen.bt_share_btn_margin_et);
        int tv_margin = this.activity.getResources().getDimensionPixelSize(R.dimen.bt_share_btn_margin_tv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // The send button is always right-aligned. It sits under the description with the text
        // margin when the field is hidden, otherwise under the field with the edit margin.
        layoutParams.rightMargin = et_margin;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (hiddenExtInfo) {
            layoutParams.addRule(RelativeLayout.BELOW, descView.getId());
            layoutParams.topMargin = tv_margin;
            extInfoEdit.setVisibility(View.GONE);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, extInfoEdit.getId());
            layoutParams.topMargin = et_margin;
            extInfoEdit.setVisibility(View.VISIBLE);
        }
        sendView.setLayoutParams(layoutParams);

        shareDialog = new Dialog(activity, R.style.bt_custom_dialog);
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        try {
            Window dialogWindow = shareDialog.getWindow();
            if (dialogWindow != null) {
                int screenWidth = (int) (metrics.widthPixels * 0.8);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The window feature must be requested before setContentView, or Android throws;
                // the surrounding catch keeps such a failure from escaping the constructor.
                dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
                // Zero-alpha window background, so only the inflated layout's own background is
                // drawn.
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
                dialogWindow.setContentView(view, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // The keyboard is hidden before dismissal. The text is read after dismissing; if reading
        // throws, null is sent as extInfo.
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideSoftKeyBoard(BTShareDlg.this.activity, extInfoEdit);
                dismissDialog();
                String extInfo = null;
                try {
                    extInfo = extInfoEdit.getText().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sendListener != null) {
                    sendListener.onSend(shareType, shareId, shareTag, extInfo);
                }
            }
        });
    }

    private void dismissDialog() {
        // Skips dismiss when the activity is finishing or the dialog is not showing, so repeated
        // clicks are harmless.
        if (activity != null && !activity.isFinishing() && shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    public void showShareDlg(String title, String desc, String extInfo, String avatar, int shareType, long shareId, String tag, int avatarIcon) {
        // Returns silently when the activity is finishing, leaving all previous values in place.
        if (shareDialog == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (extInfoEdit != null) {
            extInfoEdit.setText(extInfo == null ? "" : extInfo);
            extInfoEdit.setCursorVisible(false);
        }

        this.shareType = shareType;
        this.shareId = shareId;
        this.shareTag = tag;

        nameView.setBTTextSmall(title);
        descView.setBTTextSmall(desc);

        // A positive icon is shown at once, so the user sees it while any remote avatar loads, and
        // is kept as placeholder.
        if (avatarIcon > 0) {
            placeholderResId = avatarIcon;
            if (avatarView != null) {
                avatarView.setImageResource(avatarIcon);
            }
        }
        // An empty avatar with no icon goes to loadAvatar, which returns at once, so the previous
        // show's image stays.
        if (TextUtils.isEmpty(avatar) && avatarIcon > 0) {
            if (avatarView != null) {
                avatarView.setImageResource(avatarIcon);
            }
        } else {
            loadAvatar(avatar);
        }

        shareDialog.show();
    }

    private void loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        int width = activity.getResources().getDimensionPixelSize(R.dimen.bt_share_avatar_width);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.bt_share_avatar_height);
        String ossAvatar = url;
        String cacheName = null;
        String icon = null;
        int size = 0;
        // A string containing "http" is used directly as the download URL. Any other string is
        // parsed as file data and turned into a sized URL.
        if (url.contains("http")) {
            MD5Digest md5Digest;
            try {
                md5Digest = new MD5Digest();
                cacheName = md5Digest.md5crypt(ossAvatar);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(cacheName)) {
                // no digest available: name the cache file after the url itself
                String fileName = ossAvatar;
                int idx = ossAvatar.indexOf(".");
                if (idx > 0) {
                    fileName = ossAvatar.substring(0, idx);
                }
                fileName = fileName.replace('/', '_');
                cacheName = Config.getIMCachePath() + File.separator + fileName + ".jpg";
            } else {
                // Normal case: the MD5 of the URL names the cached file, so the same URL reuses
                // one file.
                cacheName = Config.getIMCachePath() + File.separator + cacheName + ".jpg";
            }
        } else {
            FileData fileData = FileDataUtils.createFileData(url);
            if (fileData == null) {
                // Unparseable file data returns without touching the avatar view.
                return;
            }
            FileDataUtils.isLongImage(fileData);
            if (fileData.getFid() != null) {
                fileData.getFid().longValue();
            }
            // Index 0 is the URL and 1 the cache name. When index 2 is "larger", index 4 supplies
            // icon and index 5 is parsed as the size; otherwise size stays 0.
            String[] iconInfo = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
            if (iconInfo != null) {
                ossAvatar = iconInfo[0];
                cacheName = iconInfo[1];
                if ("larger".equals(iconInfo[2])) {
                    icon = iconInfo[4];
                    size = Integer.parseInt(iconInfo[5]);
                }
            }
        }
        if (cacheName != null) {
            // The same size is passed for three size arguments. The callback runs later, so it
            // checks again that the activity is alive before touching the view.
            BTImageLoader.loadImage(activity, ossAvatar, icon, cacheName, 2, size, size, size, new SimpleITarget(){
                @Override
                public void loadResult(Object result, int errCode) {
                    Bitmap bitmap = (Bitmap) result;
                    onAvatarLoaded(bitmap, errCode);
                }
                public void onAvatarLoaded(Bitmap bitmap, int errCode) {
                    if (activity != null && !activity.isFinishing()) {
                        showAvatar(bitmap);
                    }
                }
            }, Request.generateRequestTag());
        } else {
            // With no cache name (e.g. getFitinImageUrl returned null), the fallback image is
            // shown at once.
            showAvatar(null);
        }
    }

    private void showAvatar(Bitmap bitmap) {
        if (avatarView == null) {
            return;
        }
        // A null bitmap, as from a failed load, falls back to the placeholder resource or, without
        // one, a solid colour drawable.
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        } else {
            if (placeholderResId > 0) {
                avatarView.setImageResource(placeholderResId);
            } else {
                ColorDrawable cd = new ColorDrawable(0xffeeeeee);
                avatarView.setImageDrawable(cd);
            }
        }
    }
}
