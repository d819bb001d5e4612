/*
 * Shows a compose screen for sharing one stored activity to a social network, then posts it and
 * reacts to the result. onCreate looks the activity up from the intent's ids, fills the image
 * preview and the editable text, and hands the share button to ShareClickListener. The listener
 * classes reach the private state through the static accessors and call back into doShare,
 * onShareResult, confirmExit and dismissProgressDialog. The share type picks the posting path: 0
 * goes to shareToSina, 2 to add_t and 3 to shareToQzone. Every path shows the progress dialog
 * first, and onShareResult dismisses it.
 */
package com.dw.btime;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTDialog;

import java.util.List;

import unnamed.BackClickListener;
import unnamed.ExitConfirmListener;
import unnamed.ImageDownloadListener;
import unnamed.ProgressCancelListener;
import unnamed.ShareAddTCallback;
import unnamed.ShareClickListener;
import unnamed.ShareQzoneCallback;
import unnamed.ShareSinaCallback;

public class ShareToFriends extends BaseActivity {
    private View optionsView;
    private EditText titleEdit;

    private EditText contentEdit;
    private ImageView imageView;
    private ImageView overlayImageView;

    private Activity activity = null;
    private Handler handler = new Handler();
    private String imagePath;
    private String imageUrl;

    private int imageCount = 0;
    private String tempImagePath;

    // Static accessors used by the listener classes
    public static EditText getContentEdit(ShareToFriends friends) {
        return friends.contentEdit;
    }

    public static EditText getTitleEdit(ShareToFriends friends) {
        return friends.titleEdit;
    }

    public static Activity getActivity(ShareToFriends friends) {
        return friends.activity;
    }

    public static String getImagePath(ShareToFriends friends) {
        return friends.imagePath;
    }

    public static String getImageUrl(ShareToFriends friends) {
        return friends.imageUrl;
    }

    public static Handler getHandler(ShareToFriends friends) {
        return friends.handler;
    }

    public static ImageView getOptionsView(ShareToFriends friends) {
        return friends.imageView;
    }

    /**
     * The path stored here is deleted from disk once a share succeeds in onShareResult.
     */
    public static void setTempImagePath(ShareToFriends friends, String path) {
        friends.tempImagePath = path;
    }

    public static String getTempImagePath(ShareToFriends friends) {
        return friends.tempImagePath;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        long actId = intent.getLongExtra("actId", 0);
        long bid = intent.getLongExtra("bid", 0);
        String content = intent.getStringExtra("act_des");
        imagePath = intent.getStringExtra("image_file_path");
        imageUrl = intent.getStringExtra("image_file_url");

        boolean fromPhotoView =  intent.getBooleanExtra("from_photo_view", false);
        int type = intent.getIntExtra("share_type", -1);
        // The activity is resolved from the baby id and the activity id; with no match the screen
        // finishes at once, before any layout is set.
        activity = BTEngine.singleton().getActivityMgr().findActivity(bid, actId);
        if (activity == null) {
            finish();
            return;
        }
        setContentView(R.layout.share_to_friend);
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.share_title);

        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new BackClickListener(this));
        List<ActivityItem> itemList = activity.getItemList();
        // Kind 1 items set hasVideo and kind 2 items set hasArticle; these flags drive the image
        // count, the overlay and the title-only decision below.
        boolean hasVideo = com.dw.btime.util.Utils.getActiItem(itemList, 1) != null;
        boolean hasArticle = com.dw.btime.util.Utils.getActiItem(itemList, 2) != null;

        View imageContainer = findViewById(R.id.options_root_view);
        imageView = (ImageView)findViewById(R.id.article_photo_img);
        overlayImageView = (ImageView)findViewById(R.id.overlay_view);
        // With no local image path the preview area is hidden and imageCount stays 0.
        if (TextUtils.isEmpty(imagePath)) {
            imageContainer.setVisibility(View.GONE);
        }else {
            // When kind 1 items exist, those are counted instead of kind 0 items, so a video
            // activity with one video counts as a single image.
            if (hasVideo) {
                imageCount = com.dw.btime.util.Utils.getActiItemCount(itemList, 1);
            }else {
                imageCount = com.dw.btime.util.Utils.getActiItemCount(itemList, 0);
            }
            // With more than one image (and not coming from the photo viewer), the preview is
            // built by an asynchronous download under a progress dialog, and ImageDownloadListener
            // reports back. Otherwise the single bitmap at imagePath is loaded directly.
            if (imageCount > 1 && !fromPhotoView) {
                com.dw.btime.util.Utils.downloadImage(this, activity, new ImageDownloadListener(this));
                showProgressDialog();
            }else {
                try {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(com.dw.btime.core.utils.BitmapUtils.loadBitmap(imagePath));
                    if (hasVideo) {
                        setOverlayVisible(true);
                    }else {
                        setOverlayVisible(false);
                    }
                } catch( OutOfMemoryException e ) {
                    e.printStackTrace();
                }
            }
            imageContainer.setVisibility(View.VISIBLE);
        }

        optionsView = findViewById(R.id.options_layout);
        titleEdit = (EditText)findViewById(R.id.title_edit);
        // The title field and its scroll area and separator are shown only for share type 3, the
        // type that passes a title to shareToQzone.
        if (type == 3) {
            optionsView.setVisibility(View.VISIBLE);
        }else {
            optionsView.setVisibility(View.GONE);
        }
        findViewById(R.id.share_scroll_view).setVisibility(optionsView.getVisibility());
        findViewById(R.id.separator).setVisibility(optionsView.getVisibility());

        contentEdit = (EditText)findViewById(R.id.content_edit);

        // When coming from the photo viewer the content field is left untouched, so the intent's
        // description is not used there.
        if (!fromPhotoView) {
            content = com.dw.btime.util.BTShareUtils.getShareSnsText(this, activity,
                    content, bid);
            contentEdit.setLines(4);
            try {
                // Smiley markup is converted to spans; if parsing throws, the plain text is set
                // instead, so the field is never left empty because of a parse error.
                CharSequence spannable = SmileyParser.getInstance().addSmileySpans(this, content, false);
                contentEdit.setText(spannable);
            } catch (StringIndexOutOfBoundsException e) {
                contentEdit.setText(content);
            } catch (Exception e) {
                contentEdit.setText(content);
            }
        }


        boolean only_title = false;
        // The share counts as title-only when there is no video, no counted image and at least one
        // kind 2 item, for example an article with no image path.
        if (!hasVideo && imageCount <= 0 && hasArticle) {
            only_title = true;
        }
        titleBar.setRightTool(12);
        titleBar.setOnShareListener(new ShareClickListener(this, type, hasVideo, only_title, fromPhotoView));
    }

    private void setOverlayVisible(boolean visible) {
        if (overlayImageView == null)
            return;
        if (visible) {
            // The visibility is only written when it actually changes; hiding uses GONE, so the
            // overlay takes no layout space.
            if (overlayImageView.getVisibility() == View.INVISIBLE
                    || overlayImageView.getVisibility() == View.GONE) {
                overlayImageView.setVisibility(View.VISIBLE);
            }
        }else {
            if (overlayImageView.getVisibility() == View.VISIBLE) {
                overlayImageView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // Dialog id 256 is the progress dialog shared by the image download and by sharing.
            // Cancelling it goes to ProgressCancelListener.
            case 256: {
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage(getString(R.string.progress_prompt));
                dlg.setIndeterminate(true);
                dlg.setCancelable(true);
                dlg.setOnCancelListener(new ProgressCancelListener(this));

                dialog = dlg;
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 256:
                // The dialog is created once and reused by showDialog, so cancelability is set
                // again every time it is shown.
                dialog.setCancelable(true);
                break;

            default:
                break;
        }
    }

    public static void dismissProgressDialog(ShareToFriends friends) {
        friends.dismissProgressDialog();
    }

    private void showProgressDialog() {
        // Any exception from showDialog is swallowed, so a failed show does not stop the share
        // request that follows.
        try {
            showDialog(256);
        }catch (Exception e) {
        }
    }
    private void dismissProgressDialog() {
        try {
            // dismissDialog throws IllegalArgumentException when dialog 256 was never shown; that
            // case is ignored, so calling this twice or without a show is harmless.
            dismissDialog(256);
        }catch (IllegalArgumentException e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the exit confirmation rather than finishing the screen directly;
        // returning false means the event is not reported as handled.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            showExitConfirm();
        }
        return false;
    }

    public static void doShare(ShareToFriends friends, String title, String content, String imagePath, String imageUrl,
                               String url, String dialogDes, int type, boolean from_mine, boolean from_photo) {
        friends.doShare(title, content, imagePath, imageUrl, url, dialogDes, type, from_mine, from_photo);
    }

    private void doShare(String title, String content, String imagePath, String imageUrl,
                        String url, String dialogDes, int type, boolean from_mine, boolean from_photo) {
        showProgressDialog();
        String text;
        // The link text depends on where the share came from: share_des for the user's own
        // content, share_photo_des for the photo viewer, otherwise the bare url. An empty url
        // leaves no link at all.
        boolean hasUrl = true;
        if (TextUtils.isEmpty(url)) {
            hasUrl = false;
            text = "";
        }else {
            if (from_mine) {
                text = getResources().getString(R.string.share_des, url);
            }else if (from_photo) {
                text = getResources().getString(R.string.share_photo_des, url);
            }else {
                text = url;
            }
        }
        String text1;
        if (type == 0) {
            if (!TextUtils.isEmpty(content)) {
                if (hasUrl)
                    text1 = content + " " + text;
                else
                    text1 = content;
                // Shorten the content so the post stays within 140 characters
                if (text1.length() >= 140) {
                    int dec_charnum = text1.length() - content.length();
                    if (hasUrl)
                        text1 = content.substring(0,
                                140 - dec_charnum - 3)
                                + "..." + " " + text;
                    else
                        text1 = content.substring(0,
                                140 - dec_charnum - 3)
                                + "...";
                }
            }else {
                // Empty content sends null text, so only the image is passed.
                text1 = null;
            }
            BTEngine.singleton().getAgencySNS().shareToSina(this,
                    text1, imagePath, imageUrl,
                    new ShareSinaCallback(this, type));

        }else if (type == 2) {
            if (!TextUtils.isEmpty(content)) {
                if (hasUrl)
                    text1 = content + " " + text;
                else
                    text1 = content;
                // The same 140-character cut as for type 0 applies: the content is shortened and
                // the link is left intact.
                if (text1.length() >= 140) {
                    int dec_charnum = text1.length() - content.length();
                    if (hasUrl)
                        text1 = content.substring(0,
                                140 - dec_charnum - 3)
                                + "..." + " " + text;
                    else
                        text1 = content.substring(0,
                                140 - dec_charnum - 3)
                                + "...";
                }
            }else {
                text1 = null;
            }
            BTEngine.singleton().getAgencySNS().add_t(text1, imagePath, from_mine,
                    new ShareAddTCallback(this, type), 0);

        }else if (type == 3) {
            String actUrl;
            // For type 3 a missing url falls back to the activity's own url. Title and content go
            // through uncut, and photos are sent as remote URLs taken from the activity rather
            // than the local image path.
            if (TextUtils.isEmpty(url)) {
                actUrl = com.dw.btime.util.Utils.getActiUrl(activity);
            }else {
                actUrl = url;
            }
            java.util.ArrayList<String> photoUrl = com.dw.btime.util.Utils.getActPhotoUrl(activity);
            BTEngine.singleton().getAgencySNS().shareToQzone(this, title, actUrl, content,
                    photoUrl, new ShareQzoneCallback(this, type), false, "activity");
        }
    }

    public static void onShareResult(ShareToFriends friends, int code, String msg, int type) {
        friends.onShareResult(code, msg, type);
    }

    private void onShareResult(int code, String msg, int type) {
        dismissProgressDialog();
        // Code 0 is success: the screen closes and the temporary image from the download is
        // removed.
        if (code == 0) {
            CommonUI.showTipInfo(this, R.string.share_success);
            hideSoftInput(contentEdit);
            com.dw.btime.util.BTFileUtils.deleteFile(tempImagePath);
            finish();
        }else {
            // These error codes clear the stored auth info so the account has to be bound again
            if ((type == 2 || type == 3)
                    && (code == 100014
                    || code == 100015)) {
                BTEngine.singleton().getConfig().setQQAuthInfo(null);
                CommonUI.showTipInfo(this, R.string.share_need_bind);
            }else if (type == 0
                    && (code == 21315
                    || code == 21327)) {
                BTEngine.singleton().getConfig().setSinaAuthInfo(null);
                CommonUI.showTipInfo(this, R.string.share_need_bind);
            }else {
                // Other failures show the server message when there is one, otherwise the generic
                // share_fail text. The screen stays open so the user can retry.
                if (TextUtils.isEmpty(msg)) {
                    CommonUI.showTipInfo(this, R.string.share_fail);
                }else {
                    CommonUI.showTipInfo(this, msg);
                }
            }
        }
    }

    public static void confirmExit(ShareToFriends friends) {
        friends.showExitConfirm();
    }

    private void showExitConfirm() {
        boolean need_confirm = false;
        // Confirmation is needed when the trimmed content is not blank or an image path exists;
        // otherwise the screen closes at once without a dialog.
        String text = contentEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            need_confirm = true;
        }
        if (!need_confirm && !TextUtils.isEmpty(imagePath)) {
            need_confirm = true;
        }

        if (need_confirm) {
            BTDialog.showCommonDialog(this, 2131296334,
                    R.string.share_exit_notice, null, true,
                    R.string.i_know,
                    R.string.sure,
                    new ExitConfirmListener(this));
        }else {
            hideSoftInput(contentEdit);
            finish();
        }
    }

    public static void hideKeyboard(ShareToFriends friends, EditText editText) {
        friends.hideSoftInput(editText);
    }

    private void hideSoftInput(EditText editText) {
        // A null field is skipped; the keyboard is hidden using that field's window token.
        if (editText != null) {
            InputMethodManager imm =
                    (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
