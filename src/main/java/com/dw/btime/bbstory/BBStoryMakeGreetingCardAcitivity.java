/*
 * Lets the user add a caption of at most 15 characters to a chosen video and save it as a local
 * activity. The next and skip buttons both run saveActivity; they differ only in isSkip, which is
 * passed back in the result intent and in the story refresh message. saveActivity calls
 * createActivity, which builds the activity only for action type 1 with at least one file, adds it
 * through the activity manager and broadcasts it. mIsSaving blocks repeated taps and is cleared
 * only on the paths that keep the screen open.
 */
package com.dw.btime.bbstory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.bravero.webser.bbstory.api.BBStoryActivityItem;
import com.dw.btime.AddRecoder;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.MonitorEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BBStoryMakeGreetingCardAcitivity extends AddRecoder {
    private TextView skipView;
    private TextView nextView;
    private MonitorEditText descEdit;
    private LinearLayout parentLayout;
    
    /**
     * Set before the mIsSaving check in each click handler, so it reflects the last button tapped;
     * sent as "is_skip" and, inverted, as "greeting_card_send_message".
     */
    private boolean isSkip = false;
    /**
     * Read from "current_template_id" (0 when absent) and used only in the story-type item that
     * createActivity adds for story saves.
     */
    private long templateId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbstory_make_greeting_card);
        
        this.templateId = this.getIntent().getLongExtra(
                "current_template_id", 0);
        
        nextView = (TextView) findViewById(R.id.tv_next);
        skipView = (TextView) findViewById(R.id.tv_skip);
        descEdit = (MonitorEditText) findViewById(R.id.et_des);
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
        isBBStory = getIntent().getBooleanExtra("is_bbstory",
                false);
        fromBBStoryCreate = getIntent().getBooleanExtra(
                "from_bbstory_create", false);
        
        // Width and height use the same formula, giving a square thumbnail: for example, a 1080px
        // screen at density 3 gives 1080 - 240 = 840px on each side.
        mThumbWidth = ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(
                this, 80);
        mThumbHeight = ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(
                this, 80);
        
        descEdit.clearFocus();
        
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSkip = false;
                // A tap during a running save does nothing; on success the activity finishes, so
                // the flag is never cleared there.
                if (mIsSaving)
                    return;
                mIsSaving = true;
                saveActivity();
                addLog("Make", null, buildLogParams());
            }
        });
        
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSkip = true;
                if (mIsSaving)
                    return;
                mIsSaving = true;
                saveActivity();
                addLog("Jump", null, buildLogParams());
            }
        });
        
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard(descEdit);
            }
        });
        
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Text beyond 15 characters is cut by Utils.afterBeyondMaxText, using the cursor
                // position; setText calls this watcher again with the shortened text.
                if (s.length() > 15) {
                    String newContent = Utils.afterBeyondMaxText(
                            descEdit.getSelectionStart(), 15, s.toString());
                    descEdit.setText(newContent);
                    // A failing setSelection is only printed, so the trimmed text and the tip are
                    // still applied.
                    try {
                        descEdit.setSelection(newContent.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUI.showTipInfo(BBStoryMakeGreetingCardAcitivity.this, R.string.greeting_card_maxcount_tip);
                }
            }
        });
        
        initVideoZone();
        mVideoPlayIv.setOnClickListener(BTViewUtils
                .createInternalClickListener(videoClickListener));
        addLog("View", null,
                null);
    }

    @Override
    protected void saveActivity() {
        // The base save runs first; everything below builds and returns this screen's result.
        super.saveActivity();
        String desc = descEdit.getText().toString().trim();
        // An empty or blank caption is replaced by the default caption resource before the length
        // check, so that text is checked too.
        if (desc.length() == 0) {
            desc = getResources().getString(R.string.bbstory_greeting_card_make_default_content);
        }
        // A caption over 15 characters stops the save, shows the tip and clears mIsSaving so the
        // user can tap again.
        if (desc.length() > 15) {
            CommonUI.showTipInfo(BBStoryMakeGreetingCardAcitivity.this, R.string.greeting_card_maxcount_tip);
            mIsSaving = false;
            return;
        }
        Activity activity = createActivity(desc);
        // Null means no activity was built, because the action type is not 1 or there are no
        // files; the screen stays open for another try.
        if (activity == null) {
            mIsSaving = false;
        } else {
            hideSoftKeyBoard(descEdit);
            Intent intent = new Intent();
            // Falls back to 0 when the new activity carries no id.
            long actId = 0;
            if (activity.getActid() != null) {
                actId = activity.getActid();
            }
            intent.putExtra("actId", actId);
            intent.putExtra("is_skip", isSkip);
            intent.putExtra("from_edit", mIsEdit);
            intent.putExtra("video_cliped", mIsCliped);
            setResult(RESULT_OK, intent);
            
            finish();
            // Story flows also broadcast "refresh_by_bbstory" with the id in msg.obj and in the
            // bundle, and store it as the current baby's local story activity id.
            if (isBBStory) {
                Message msg = new Message();
                msg.obj = actId;
                Bundle b = new Bundle();
                b.putLong("greeting_card_actid", activity.getActid() != null ? activity.getActid().longValue() : 0);
                b.putBoolean("greeting_card_send_message", !isSkip);
                msg.setData(b);
                BTEngine.singleton().getMessageLooper().sendMessage("refresh_by_bbstory", msg);
                BTEngine.singleton().getBBStoryMgr().saveBBStoryLocalActId(mCurBabyId, actId);
            }
        }
    }

    /**
     * Returns null unless mActionType is 1 and mFiles is non-empty. It puts the first file in a
     * video item of type 1, adds a type 1000 item with templateId and story type 2 for story saves
     * that have original files, then stores the activity and logs it.
     */
    private Activity createActivity(String desc) {
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, String> properties = new HashMap<>();
        Activity act = new Activity();
        ArrayList<ActivityItem> itemList = new ArrayList<>();
        // only the video action type produces a greeting card activity
        if (mActionType == 1) {       
            if (mFiles != null && mFiles.size() > 0) {
                ActivityItem item = new ActivityItem();
                LocalFileData data = new LocalFileData();
                // The item's file type comes from the first file's extension through the engine
                // config.
                String ext = BTFileUtils.getFileType(mFiles.get(0));
                int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(ext);
                data.setFileType(fileType);
                data.setFilePath(mFiles.get(0));
                // The source path is set only when an original file list exists and is non-empty.
                if (mOriFiles != null && mOriFiles.size() > 0) {
                    data.setSrcFilePath(mOriFiles.get(0));
                }
                data.setVideoTrimLeft(mLeftTrimBarLeft);
                data.setVideoTrimRight(mRightTrimBarLeft);
                data.setVideoTrimScroll(mScrollPos);
                data.setVideoStartPos(mStartPos);
                data.setVideoEndPos(mEndPos);
                data.setVideoMode(mVideoMode);
                data.setWidth(mVideoWidth);
                data.setHeight(mVideoHeight);
                data.setFarm("file");
                // The file data goes into the item as JSON; the item is marked local and has no
                // activity id yet.
                String dataJson = GsonUtil.createGson().toJson(data);
                item.setData(dataJson);
                item.setActid(null);
                item.setLocal(1);
                item.setType(1);
                itemList.add(item);
                properties.put("Video", "1");
                properties.put("Audio", "0");
                properties.put("Location", "0");
                
                if (isBBStory && mOriFiles != null && mOriFiles.size() > 0) {
                    ActivityItem bbstoryItem = new ActivityItem();
                    bbstoryItem.setType(1000);
                    BBStoryActivityItem bbstoryData = new BBStoryActivityItem();
                    bbstoryData.setTempateId(templateId);
                    bbstoryData.setStoryType(2);
                    // If serializing the story data fails, the error is only printed and the item
                    // is still added without data.
                    try {
                        bbstoryItem.setData(GsonUtil.createGson()
                                .toJson(bbstoryData));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    itemList.add(bbstoryItem);
                }
            } else {
                return null;
            }
            
            String description = "NO";
            // The analytics flag is "YES" for any non-empty caption.
            if (desc != null && desc.length() > 0) {
                description = "YES";
            }
            properties.put("Description",
                    description);
            Flurry.logEvent("Create activity", properties);
            if (itemList.size() > 0) {
                // The item count and the list are set together, so the count matches the list
                // size.
                act.setItemNum(itemList.size());
                act.setItemList(itemList);
            }
            BTEngine engine = BTEngine.singleton();
            // The visibility list is stored as JSON, and the owner name is built from the current
            // user id, the baby and this activity.
            act.setVisible(Utils.toJson(mVisibles));
            act.setPrivacy(null);
            act.setDes(desc);
            act.setOwnerName(ActiListItem.getLocalCommentOwner(
                    BTEngine.singleton().getUserMgr().getUID(), mCurBabyId, act));
            act.setActiTime(new Date(System.currentTimeMillis()));
            act.setCreateTime(new Date(System.currentTimeMillis()));
            act.setBID(mCurBabyId);
            act.setOwner(engine.getUserMgr().getUID());
            act.setLocal(1);
            // Stores the new activity locally, then records an upload photo time derived from the
            // current date.
            engine.getActivityMgr().addActivity(act, true);
            BTEngine.singleton().getConfig()
                    .setUploadPhotoTime(DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));

            // Broadcast so listeners of "msg.prompt.add.activity" learn that an activity was
            // added.
            Message msg = Message.obtain();
            BTEngine.singleton().getMessageLooper()
                    .sendMessage("msg.prompt.add.activity", msg);
            // The log type tells story-created activities ("BabyStory") apart from plain ones
            // ("Activity").
            if (isBBStory) {
                map.put("Type", "BabyStory");
            } else {
                map.put("Type", "Activity");
            }
            addLog("Create_Acti", null, map);
            return act;
        }
        return null;
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }
    
    /**
     * Type is "0" when the trimmed caption is empty and "1" otherwise; for example, "  " logs "0".
     */
    private HashMap<String, String> buildLogParams() {
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(descEdit.getText().toString().trim())) {
            params.put("Type", "0");
        } else {
            params.put("Type", "1");
        }
        return params;
    }
    
    @Override
    public String getPageName() {
        return "Bbstory_NewYear_Make";
    }
}
