/*
 * Lets the user create or edit a stored ID-card record: a name, an 18-character ID number and, for
 * card type 2, front and back photos. onCreate reads an optional JSON record from the "filedate"
 * extra, builds the form and fills it through populateFields, which decodes the stored number and
 * loads saved photos into the two image targets. Photos picked through the inherited capture flow
 * are shown and uploaded, and each upload result replaces the photo JSON kept in mFront or
 * mReverse. Saving validates the form and sends an add or update request, and the matching message
 * receiver returns the saved record as JSON in the result intent and closes the screen.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.MallIDCardData;
import com.dw.btime.dto.mall.MallIDCardDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.engine.PwdMaker;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;

import java.util.Date;

public class MallIDCardActivity extends MallIDCardBaseActivity{
    private EditText nameEdit;
    private EditText idNumberEdit;
    private MallIDCardData idCardData;
    /**
     * Any value other than 1 or 2, including the default 0 when the extra is absent, leaves the
     * photo views as the layout defines them and skips the photo checks in validateAndSave.
     */
    private int cardType;  //1: 无照片，2：有照片
    /**
     * Becomes true once an update request has been sent; later saves then resend even when no
     * field differs, because needCommit starts from this flag.
     */
    private boolean mUpdateSent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When editing, this extra holds a JSON MallIDCardData; its presence picks the "modify"
        // title here and is parsed further down.
        String fileDate = getIntent().getStringExtra("filedate");
        String rule = getIntent().getStringExtra("mall_id_card_rule");
        cardType = getIntent().getIntExtra("mall_id_card_type", 0);
        setContentView(R.layout.mall_order_id_card);
        mTitleBar = (TitleBar)findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(fileDate)) {
            mTitleBar.setTitle(getResources().getString(R.string.str_title_bar_rbtn_modify)
                    + getResources().getString(R.string.str_mall_auth_title));
        } else {
            mTitleBar.setTitle(getResources().getString(R.string.str_new)
                    + getResources().getString(R.string.str_mall_auth_title));
        }

        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                goBack();
            }
        });
        mTitleBar.setRightTool(6);
        mTitleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View view) {
                if (validateAndSave()) {
                    goBack();
                }
            }
        });
        nameEdit = (EditText)findViewById(R.id.et_usename);
        idNumberEdit = (EditText)findViewById(R.id.et_id_num);
        idNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int cnt = editable.length();
                // Caps the field at 18 characters: longer typed or pasted text is cut to the first
                // 18, the cursor goes to the end and a tip is shown. setText runs this watcher
                // again, but the length is then exactly 18, so it does not loop.
                if (cnt > 18) {
                    String text = editable.subSequence(0, 18).toString();
                    idNumberEdit.setText(text);
                    idNumberEdit.setSelection(text.length());
                    CommonUI.showTipInfo(MallIDCardActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });
        mFrontIv = (ImageView)findViewById(R.id.iv_front);
        mReverseIv = (ImageView)findViewById(R.id.iv_reverse);
        View ruleView = findViewById(R.id.view_rule);
        if (!TextUtils.isEmpty(rule)) {
            ruleView.setVisibility(View.VISIBLE);
            TextView tvRule = (TextView)findViewById(R.id.tv_rule);
            tvRule.setText(rule);
        } else {
            ruleView.setVisibility(View.GONE);
        }
        ImageView front = (ImageView) findViewById(R.id.iv_photo_line);
        ImageView reverse = (ImageView) findViewById(R.id.iv_photo_line2);
        View photoView = findViewById(R.id.view_photo);
        // Type 1 hides the photo area; type 2 shows it and wires each image to its selection
        // dialog, so photo taps do nothing for other types.
        if (cardType == 1) {
            photoView.setVisibility(View.GONE);
            front.setVisibility(View.GONE);
            reverse.setVisibility(View.GONE);
        } else if (cardType == 2) {
            photoView.setVisibility(View.VISIBLE);
            front.setVisibility(View.VISIBLE);
            reverse.setVisibility(View.VISIBLE);
            mFrontIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFrontSelectionDlg();
                }
            });
            mReverseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReverseSelectionDlg();
                }
            });
        }

        // Parsed before populateFields, which does nothing when the record is null, so a new
        // record starts with an empty form.
        if (!TextUtils.isEmpty(fileDate)) {
            idCardData = GsonUtil.createGson().fromJson(fileDate, MallIDCardData.class);
        }

        populateFields();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Add and update replies share one handler, since both carry the saved record back.
        registerMessageReceiver("/mall/idcard/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        handleSaveResult(msg);
                    }
                });
        registerMessageReceiver("/mall/idcard/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        handleSaveResult(msg);
                    }
                });
    }

    /**
     * Hides the wait dialog shown when the request was sent. On success it serializes the returned
     * record into the "filedate" result extra, sets RESULT_OK and finishes; on failure it shows
     * the server's error text if present, else the message for the code in arg1, and the screen
     * stays open for another save.
     */
    private void handleSaveResult(Message msg) {
        hideWaitDialog();
        if (isMessageOK(msg)) {
            MallIDCardData idData = null;
            MallIDCardDataRes res = (MallIDCardDataRes)msg.obj;
            if (res != null) {
                idData = res.getData();
            }
            Intent intent = new Intent();
            String str = null;
            // A serialization failure only drops the extra; the result is still RESULT_OK and the
            // screen still closes.
            try {
                str = GsonUtil.createGson().toJson(idData);
                intent.putExtra("filedate", str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                CommonUI.showError(MallIDCardActivity.this, getErrorInfo(msg));
            } else {
                CommonUI.showError(MallIDCardActivity.this, msg.arg1);
            }
        }
    }

    private void populateFields() {
        if (idCardData != null) {
            if (!TextUtils.isEmpty(idCardData.getName())) {
                nameEdit.setText(idCardData.getName());
                nameEdit.setSelection(idCardData.getName().length());
            } else {
                nameEdit.setText("");
            }
            // The photo fields start as the saved JSON, so unchanged photos pass the type-2 checks
            // and compare equal to the record when saving.
            mReverse = idCardData.getBackSide();
            mFront = idCardData.getFrontSide();
            if (!TextUtils.isEmpty(idCardData.getIdNumber())) {
                // The stored number is encoded and is decoded before display; if decoding yields
                // an empty string, the field keeps its current text.
                String id = PwdMaker.decode(idCardData.getIdNumber());
                if (!TextUtils.isEmpty(id)) {
                    idNumberEdit.setText(id);
                    idNumberEdit.setSelection(id.length());
                }
            } else {
                idNumberEdit.setText("");
            }
            loadPhoto(idCardData.getFrontSide(), true);
            loadPhoto(idCardData.getBackSide(), false);
        }
    }

    /**
     * Takes a photo's JSON FileData, asks ImageUrlUtil for a thumbnail URL and local path sized by
     * mThumbWidth and mThumbHeight, and requests a load only when a path came back; the bitmap
     * arrives at the target matching the side.
     */
    private void loadPhoto(String fileDate, boolean front) {
        if (TextUtils.isEmpty(fileDate)) {
            return;
        }
        FileData fileData = FileDataUtils.createFileData(fileDate);
        if (fileData == null) return;
        long fid = 0;
        if (fileData.getFid() != null) {
            fid = fileData.getFid();
        }
        String url = null;
        String path = null;
        String[] urlArr = ImageUrlUtil.getFitinImageUrl(fileData, mThumbWidth, mThumbHeight, true);
        if (urlArr != null) {
            url = urlArr[0];
            path = urlArr[1];
        }
        if (path != null) {
            if (front) {
                BTImageLoader.loadImage(this,
                        url,
                        path,
                        2,
                        mThumbWidth,
                        mThumbHeight,
                        frontTarget,
                        Request.generateRequestTag());
            } else {
                BTImageLoader.loadImage(this,
                        url,
                        path,
                        2,
                        mThumbWidth,
                        mThumbHeight,
                        reverseTarget,
                        Request.generateRequestTag());
            }
        }
    }

    /**
     * Both targets forward loaded bitmaps to showPhoto with the side flag, so one display routine
     * serves both images.
     */
    private SimpleITarget<Bitmap> frontTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap object, int requestId) {
            showPhoto(object, true);
        }
    };

    private SimpleITarget<Bitmap> reverseTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap object, int requestId) {
            showPhoto(object, false);
        }
    };

    /**
     * Null bitmaps are ignored. Each image is drawn with rounded corners of radius 7; an
     * OutOfMemoryException while rounding is logged and the view keeps its previous image.
     */
    private void showPhoto(Bitmap bitmap, boolean front) {
        if (front) {
            if (bitmap == null) return;
            try {
                mFrontIv.setImageDrawable(new BitmapDrawable(getResources(), BTBitmapUtils.getRoundCornerBitmap(bitmap, 7)));
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            if (bitmap != null) {
                mReverseIv.setImageDrawable(new BitmapDrawable(getResources(), BTBitmapUtils.getRoundCornerBitmap(bitmap, 7)));
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after a front photo is chosen: it is shown locally first, then uploaded so the record
     * can refer to the stored file.
     */
    @Override
    protected void takeFrontDone() {
        loadFront();
        uploadFront();
    }

    @Override
    protected void takeReverseDone() {
        loadReverse();
        uploadReverse();
    }

    /**
     * Starts an upload only when a front file exists and no front upload is pending (id 0). The
     * returned id is kept so the result can be matched, and the listener posts to the UI thread
     * before touching views and fields.
     */
    private void uploadFront() {
        if (existFront()) {
            if (mUploadFrontId == 0) {
                showWaitDialog();
                mUploadFrontId = BTEngine.singleton().getMallMgr().uploadIDCard(mFrontFile, new MallMgr.FileUploadListener() {
                    @Override
                    public void onFileUpload(final int err, final int uploadId, final FileData fileData, final String fileKey) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFrontUploadResult(err, uploadId, fileData);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Results whose id differs from the pending one are ignored. Clearing the id lets a new photo
     * upload. On success mFront becomes the uploaded FileData JSON that save sends; the first
     * error shows a message and sets mCancelled, which hides later errors from either side while
     * it stays set.
     */
    private void onFrontUploadResult(int err, int id, FileData fileData) {
        if (id == mUploadFrontId && mUploadFrontId != 0) {
            mUploadFrontId = 0;
            hideWaitDialog();
            if (ErrorCode.isOK(err)) {
                if (fileData != null) {
                    String str = null;
                    str = GsonUtil.createGson().toJson(fileData);
                    mFront = str;
                }
            } else if (ErrorCode.isError(err) && !mCancelled) {
                CommonUI.showError(this, err);
                mCancelled = true;
            }
        }
    }

    /**
     * Mirrors uploadFront for the back photo, with its own pending id so both sides can upload at
     * once.
     */
    private void uploadReverse() {
        if (existReverse()) {
            if (mUploadReverseId == 0) {
                showWaitDialog();
                mUploadReverseId = BTEngine.singleton().getMallMgr().uploadIDCard(mReverseFile, new MallMgr.FileUploadListener() {
                    @Override
                    public void onFileUpload(final int err, final int uploadId, final FileData fileData, final String fileKey) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onReverseUploadResult(err, uploadId, fileData);
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * Same matching and error rules as onFrontUploadResult, storing the uploaded back photo JSON
     * in mReverse.
     */
    private void onReverseUploadResult(int err, int id, FileData fileData) {
        if (id == mUploadReverseId && mUploadReverseId != 0) {
            mUploadReverseId = 0;
            hideWaitDialog();
            if (ErrorCode.isOK(err)) {
                if (fileData != null) {
                    String str = null;
                    str = GsonUtil.createGson().toJson(fileData);
                    mReverse = str;
                }
            } else if (ErrorCode.isError(err) && !mCancelled) {
                CommonUI.showError(this, err);
                mCancelled = true;
            }
        }
    }

    private void goBack() {
        finish();
    }

    /**
     * Returns true only when nothing needs sending, so the save button closes the screen at once.
     * It returns false after a failed check (a tip is shown) or once a request is sent, in which
     * case handleSaveResult closes the screen.
     */
    private boolean validateAndSave() {
        String name = nameEdit.getText().toString();
        String number = idNumberEdit.getText().toString();

        // Spaces are removed before checking, so an ID typed as 20 characters with 2 spaces counts
        // as 18 and passes the length check.
        if (!TextUtils.isEmpty(name)) {
            name = name.replace(" ", "");
        }
        if (!TextUtils.isEmpty(number)) {
            number = number.replace(" ", "");
        }

        if (TextUtils.isEmpty(name)) {
            CommonUI.showTipInfo(this, R.string.str_mall_auth_name_hint);
            return false;
        }
        if (TextUtils.isEmpty(number)) {
            CommonUI.showTipInfo(this, R.string.str_mall_auth_hint_id);
            return false;
        }
        if (!TextUtils.isEmpty(number) && number.length() != 18) {
            CommonUI.showTipInfo(this, R.string.str_mall_auth_hint_id_wrong);
            return false;
        }
        // Photos are required only for type 2; otherwise empty photo fields are allowed.
        if (cardType == 2 && TextUtils.isEmpty(mFront)) {
            CommonUI.showTipInfo(this, R.string.str_mall_auth_add_photo_front_tip);
            return false;
        }
        if (cardType == 2 && TextUtils.isEmpty(mReverse)) {
            CommonUI.showTipInfo(this, R.string.str_mall_auth_add_photo_reverse_tip);
            return false;
        }
        // Edit path: each field is compared with the stored record and changed values are written
        // into idCardData. The number is compared in encoded form, and an empty photo field never
        // clears a stored photo.
        if (idCardData != null) {
            // Starting from mUpdateSent matters on retry: after a failed update idCardData already
            // holds the new values, so without the flag nothing would differ and the screen would
            // close without saving.
            boolean needCommit = mUpdateSent;
            if (!name.equals(idCardData.getName())) {
                idCardData.setName(name);
                needCommit = true;
            }
            if (!PwdMaker.encode(number).equals(idCardData.getIdNumber())) {
                idCardData.setIdNumber(PwdMaker.encode(number));
                needCommit = true;
            }
            if (!TextUtils.isEmpty(mFront) && !mFront.equals(idCardData.getFrontSide())) {
                idCardData.setFrontSide(mFront);
                needCommit = true;
            }
            if (!TextUtils.isEmpty(mReverse) && !mReverse.equals(idCardData.getBackSide())) {
                idCardData.setBackSide(mReverse);
                needCommit = true;
            }
            // An update was sent; the wait dialog stays until the "/mall/idcard/update" reply
            // arrives.
            if (needCommit) {
                mUpdateSent = true;
                BTEngine.singleton().getMallMgr().requestUpdateIDCard(idCardData);
                showWaitDialog();
                return false;
            } else {
                return true;
            }
        } else {
            // New record: the number is encoded before sending, the owner is the current user's
            // UID and the add time is now; photo fields may be null for type 1.
            MallIDCardData data = new MallIDCardData();
            data.setAddTime(new Date());
            data.setBackSide(mReverse);
            data.setFrontSide(mFront);
            data.setIdNumber(PwdMaker.encode(number));
            data.setName(name);
            data.setUid(BTEngine.singleton().getUserMgr().getUID());
            BTEngine.singleton().getMallMgr().requestAddIDCard(data);
            showWaitDialog();
            return false;
        }
    }
}
