/*
 * Renders one labelled row of an after-sale application with up to five photo thumbnails beside a
 * key text. setInfo sets the label and sizes the thumbnails from the screen width left after the
 * label. It then parses the value as a JSON list of FileData, shows one thumbnail per entry and
 * finally stores infoId. Clicking a thumbnail reports its zero-based slot and the stored infoId to
 * the inherited thumbnail listener.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MallApplySalePhotoItemView extends MallReturnPhtotBaseView {
    private TextView keyView;
    private long infoId;

    public MallApplySalePhotoItemView(Context context) {
        super(context);
    }

    public MallApplySalePhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        keyView = (TextView)findViewById(R.id.key);
    }

    /**
     * Order matters here. The key must be set before initScreenWidth, because calcThumbSize
     * measures the label's text. Sizes must also be computed before loadPhotos passes mThumbWidth
     * and mThumbHeight to each load.
     */
    public void setInfo(String key, String value, long infoId){
        keyView.setText(key);
        initScreenWidth();
        loadPhotos(value);
        // In this class infoId is read only in onClick, so storing it last does not affect
        // loading.
        this.infoId = infoId;
    }

    /**
     * Empty input hides all thumbnails and returns. A parse failure is swallowed, and
     * any thumbnails already requested stay as they are.
     */
    private void loadPhotos(String priFiles) {
        if (TextUtils.isEmpty(priFiles)) {
            setImgState(0);
            return;
        }
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<FileData>>(){}.getType();
        List<FileData> fileDataList;
        try {
            fileDataList = gson.fromJson(priFiles, type);
            // A JSON null yields a null list, and this returns without changing thumbnail
            // visibility.
            if (fileDataList == null)
                return;
            setImgState(fileDataList.size());
            for (int i = 0; i < fileDataList.size(); i++) {
                FileData fileData = fileDataList.get(i);
                // Null entries are skipped but keep their index, so each photo keeps the slot
                // matching its list position.
                if (fileData != null) {
                    loadonlineFileData(fileData, mThumbWidth,mThumbHeight,i);
                }
            }
        }catch (Exception e) {
            return;
        }
    }

    /**
     * Shows the first size thumbnails and hides the rest. A size outside 0 to 5 matches no case
     * and leaves visibility unchanged.
     */
    private void setImgState(int size){
        switch (size) {
            case 0:
                mThumb1.setVisibility(View.GONE);
                mThumb2.setVisibility(View.GONE);
                mThumb3.setVisibility(View.GONE);
                mThumb4.setVisibility(View.GONE);
                mThumb5.setVisibility(View.GONE);
                break;
            case 1:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.GONE);
                mThumb3.setVisibility(View.GONE);
                mThumb4.setVisibility(View.GONE);
                mThumb5.setVisibility(View.GONE);
                break;
            case 2:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.VISIBLE);
                mThumb3.setVisibility(View.GONE);
                mThumb4.setVisibility(View.GONE);
                mThumb5.setVisibility(View.GONE);
                break;
            case 3:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.VISIBLE);
                mThumb3.setVisibility(View.VISIBLE);
                mThumb4.setVisibility(View.GONE);
                mThumb5.setVisibility(View.GONE);
                break;
            case 4:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.VISIBLE);
                mThumb3.setVisibility(View.VISIBLE);
                mThumb4.setVisibility(View.VISIBLE);
                mThumb5.setVisibility(View.GONE);
                break;
            case 5:
                mThumb1.setVisibility(View.VISIBLE);
                mThumb2.setVisibility(View.VISIBLE);
                mThumb3.setVisibility(View.VISIBLE);
                mThumb4.setVisibility(View.VISIBLE);
                mThumb5.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initScreenWidth() {
        calcThumbSize();
        setThumbParams();
    }

    /**
     * Splits the width left beside the label into five square thumbnails, reserving six photo
     * margins and the label padding. For example, screen 1080, margin 10, label 200 and padding 20
     * give (1080 - 60 - 200 - 20) / 5 = 160, so each thumbnail is 160 by 160. Integer division
     * drops any remainder, and without keyView the previous sizes stay.
     */
    private void calcThumbSize() {
        if (keyView != null) {
            String key = keyView.getText().toString().trim();
            TextPaint paint = new TextPaint();
            paint.setTextSize(keyView.getTextSize());
            int keyWidth = (int) paint.measureText(key);
            int rightmargin = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_photo_item_text_padding);
            int leftMargin = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_photo_margin);
            mThumbWidth = (mScreenWidth - leftMargin*6 - keyWidth - rightmargin)/5;
            mThumbHeight = mThumbWidth;
        }
    }

    @Override
    protected void setThumbParams(ImageView thumb, boolean isLeftMargin) {
        if (thumb != null) {
            int leftMar = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_photo_margin);
            // The cast expects each thumbnail to sit in a LinearLayout; missing params are created
            // from the computed size.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)thumb.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(mThumbWidth, mThumbHeight);
            }else {
                lp.width = mThumbWidth;
                lp.height = mThumbHeight;
            }
            // Only thumbnails flagged by the caller get the left margin; the others sit flush.
            lp.leftMargin = isLeftMargin?leftMar:0;
            thumb.setLayoutParams(lp);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set.
        if (mOnThumbClickListener == null)
            return;
        // Maps thumb1 to thumb5 onto indices 0 to 4, the same range loadPhotos passes as each
        // photo's index.
        switch (v.getId()) {
            case R.id.thumb1:
                mOnThumbClickListener.onBrowser(0,infoId);
                break;
            case R.id.thumb2:
                mOnThumbClickListener.onBrowser(1,infoId);
                break;
            case R.id.thumb3:
                mOnThumbClickListener.onBrowser(2,infoId);
                break;
            case R.id.thumb4:
                mOnThumbClickListener.onBrowser(3,infoId);
                break;
            case R.id.thumb5:
                mOnThumbClickListener.onBrowser(4,infoId);
                break;
        }
    }
}
