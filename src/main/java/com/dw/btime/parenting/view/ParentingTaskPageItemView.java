/*
 * Card view that shows one parenting task: its title, description, a "more" link, a thumbnail of
 * the associated content and the completion state. onFinishInflate looks up the child views and
 * wires the clicks, so it must run before setInfo or the update methods. setInfo stores the task's
 * id, source, URL and tracking strings, which the click handlers read later. The complete and
 * revoke buttons log an event and report to OnCompleteListener, while the more area logs and
 * passes the URL to OnQbbUrlJumpListener. updateCompleteStatus and updateEmotionStatus adjust the
 * completion display afterwards without a full rebind.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.OnQbbUrlJumpListener;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.parenting.ParentingTask;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.parenting.ParentingUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.view.MonitorTextView;

import java.io.File;
import java.security.NoSuchAlgorithmException;

public class ParentingTaskPageItemView extends FrameLayout {

    /**
     * Receives the stored task id and source; isComplete is true from the complete button and
     * false from the revoke button.
     */
    public interface OnCompleteListener {
        void onComplete(long itemId, int source, boolean isComplete);
    }

    private ImageView completeFlagIv;
    private MonitorTextView titleTv;
    private MonitorTextView desTv;
    private View viewMore;
    private MonitorTextView moreReadTv;
    private TextView operateTv;
    private TextView resetTv;
    private TextView completedTv;
    /**
     * taskId, source and url hold the values from the last setInfo, and the click handlers read
     * them at click time.
     */
    private long taskId;
    private int source;
    private String url;
    private OnQbbUrlJumpListener jumpListener;
    private OnCompleteListener listener;
    /**
     * Sent with complete and revoke clicks; associatedLogTrackInfo goes with the more-area click
     * instead.
     */
    private String logTrackInfo;
    private String associatedLogTrackInfo;
    private ImageView contentIv;
    private ImageView contentMaskIv;
    private ImageView playIv;

    public ParentingTaskPageItemView(Context context) {
        super(context);
    }

    public ParentingTaskPageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        completeFlagIv = (ImageView) findViewById(R.id.complete_flag);
        titleTv = (MonitorTextView) findViewById(R.id.title_tv);
        desTv = (MonitorTextView) findViewById(R.id.des_tv);
        viewMore = findViewById(R.id.view_more);
        moreReadTv = (MonitorTextView) findViewById(R.id.more_read_tv);
        operateTv = (TextView) findViewById(R.id.tv_operate);
        resetTv = (TextView) findViewById(R.id.tv_reset);
        completedTv = (TextView) findViewById(R.id.tv_completed);
        contentIv = (ImageView) findViewById(R.id.iv_content);
        contentMaskIv = (ImageView) findViewById(R.id.iv_content_mask);
        playIv = (ImageView)findViewById(R.id.iv_play);
        operateTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged only when a listener is set, so after detachment
                // the button neither logs nor reports.
                if (listener != null) {
                    AliAnalytics.logParentingV3("Parent_Assist_Task_Detail",
                            "Complete", logTrackInfo);
                    listener.onComplete(taskId, source, true);
                }
            }
        });

        resetTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    AliAnalytics.logParentingV3("Parent_Assist_Task_Detail",
                            "Revoke", logTrackInfo);
                    listener.onComplete(taskId, source, false);
                }
            }
        });

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a jump listener the click is ignored, including its log.
                if (jumpListener != null) {
                    AliAnalytics.logParentingV3("Parent_Assist_Task_Detail",
                            "Click", associatedLogTrackInfo);
                    jumpListener.onJump(url);
                }
            }
        };
        // Only the more area opens the URL, and setInfo hides it when the task has no URL.
        viewMore.setOnClickListener(onClickListener);
    }

    public void setJumpListener(OnQbbUrlJumpListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * A null task returns at once, leaving the previous task's content and click data in place.
     */
    public void setInfo(BaseActivity activity, ParentingTask task) {
        if (task == null) return;
        // Cleared when no associated item exists, so a reused view never keeps the earlier
        // value for a task without one.
        if (task.getAssociatedItem() != null) {
            associatedLogTrackInfo = task.getAssociatedItem().getLogTrackInfo();
        } else {
            associatedLogTrackInfo = null;
        }
        taskId = task.getTaskId() == null ? 0 : task.getTaskId();
        source = task.getSource() == null ? 0 : task.getSource().intValue();
        url = task.getUrl();
        logTrackInfo = task.getLogTrackInfo();
        // Empty text fields are set to "" rather than skipped, so a reused view shows nothing
        // stale.
        if (!TextUtils.isEmpty(task.getTitle())) {
            titleTv.setBTText(task.getTitle());
        } else {
            titleTv.setText("");
        }
        if (!TextUtils.isEmpty(task.getDes())) {
            desTv.setBTText(task.getDes());
        } else {
            desTv.setText("");
        }
        if (!TextUtils.isEmpty(task.getMoreInfo())) {
            moreReadTv.setBTText(task.getMoreInfo());
        } else {
            moreReadTv.setText("");
        }

        if (TextUtils.isEmpty(task.getUrl())) {
            BTViewUtils.setViewGone(viewMore);
        } else {
            BTViewUtils.setViewVisible(viewMore);
        }
        // With an icon, the image is loaded asynchronously and set by the load target. A null
        // associated type is passed as 0, which picks the article default if no bitmap arrives.
        if (!TextUtils.isEmpty(task.getAssociatedIcon())) {
            Bitmap bmp = loadAssociatedIcon(getContext(), task.getAssociatedIcon(), task.getAssociatedType() != null ? task.getAssociatedType() : 0, contentIv);
            if (bmp != null) {
                contentIv.setImageBitmap(bmp);
            }
        } else {
            // Without an icon, types 1 and 5 get the audio default, and any other type, or none,
            // gets the article default.
            if (task.getAssociatedType()!=null) {
                if (task.getAssociatedType() == 1 || task.getAssociatedType() == 5) {
                    contentIv.setImageResource(R.drawable.ic_parent_task_audio_default);
                } else {
                    contentIv.setImageResource(R.drawable.ic_parent_task_article_default);
                }
            } else {
                contentIv.setImageResource(R.drawable.ic_parent_task_article_default);
            }
        }

        // The mask and play button are shown only for types 1 and 5, the same types that get the
        // audio default.
        if (task.getAssociatedType() != null && (task.getAssociatedType() == 1 || task.getAssociatedType() == 5)) {
            contentMaskIv.setVisibility(VISIBLE);
            playIv.setVisibility(VISIBLE);
        } else {
            contentMaskIv.setVisibility(GONE);
            playIv.setVisibility(GONE);
        }

        // a missing complete flag counts as completed
        boolean isComplete = true;
        if (task.getComplete() != null && !task.getComplete()) {
            isComplete = false;
        }
        if (isComplete) {
            completeFlagIv.setVisibility(View.VISIBLE);
            // Emotion 0 shows the normal face and 2 the excited face; 1, any other value or null
            // shows the happy face.
            if (task.getEmotion()!=null) {
                switch (task.getEmotion()) {
                    case 0:
                        completeFlagIv.setImageResource(R.drawable.ic_task_emotion_normal);
                        break;
                    case 2:
                        completeFlagIv.setImageResource(R.drawable.ic_task_emotion_excited);
                        break;
                    case 1:
                    default:
                        completeFlagIv.setImageResource(R.drawable.ic_task_emotion_happy);
                        break;
                }
            } else {
                completeFlagIv.setImageResource(R.drawable.ic_task_emotion_happy);
            }
            // A completed task never shows the complete button; whether revoke or the done text
            // appears depends on who completed it.
            operateTv.setVisibility(View.GONE);
            Relative participator = task.getParticipator();
            if (participator != null) {
                if (participator.getUID() != null) {
                    // When the current user completed the task, revoke stays possible until the
                    // expiration time. Example: an expiration 1000 ms ahead shows revoke, one 1 ms
                    // past shows the done text, and a missing expiration never expires.
                    if (participator.getUID() == BTEngine.singleton().getUserMgr().getUID()) {
                        boolean expired = true;
                        if (task.getExpirationTimeStamp() != null) {
                            if (task.getExpirationTimeStamp() >= System.currentTimeMillis()) {
                                expired = false;
                            }
                        } else {
                            expired = false;
                        }
                        if (!expired) {
                            resetTv.setVisibility(View.VISIBLE);
                            completedTv.setVisibility(View.GONE);
                        } else {
                            resetTv.setVisibility(View.GONE);
                            completedTv.setVisibility(View.VISIBLE);
                            completedTv.setText(getResources().getString(R.string.str_parenting_task_punched));
                        }
                    } else {
                        resetTv.setVisibility(View.GONE);
                        completedTv.setVisibility(View.VISIBLE);
                        // When another known user completed the task, the done text is prefixed
                        // with that relative's name if one is found.
                        String name = ParentingUtils.getRelativeName(getContext(), participator);
                        if (!TextUtils.isEmpty(name)) {
                            completedTv.setText(name + getResources().getString(R.string.str_parenting_task_punched));
                        } else {
                            completedTv.setText(getResources().getString(R.string.str_parenting_task_punched));
                        }
                    }
                } else {
                    // Without a user id, the participator's rsName is used as the prefix when it
                    // is not empty.
                    resetTv.setVisibility(View.GONE);
                    completedTv.setVisibility(View.VISIBLE);
                    String rsName = participator.getRsName();
                    if (!TextUtils.isEmpty(rsName)) {
                        completedTv.setText(rsName + getResources().getString(R.string.str_parenting_task_punched));
                    } else {
                        completedTv.setText(getResources().getString(R.string.str_parenting_task_punched));
                    }
                }
            } else {
                // With no participator at all, the plain done text shows and revoke is hidden.
                resetTv.setVisibility(View.GONE);
                completedTv.setVisibility(View.VISIBLE);
                completedTv.setText(getResources().getString(R.string.str_parenting_task_punched));
            }
        } else {
            // An incomplete task shows only the complete button.
            completeFlagIv.setVisibility(View.GONE);
            operateTv.setVisibility(View.VISIBLE);
            resetTv.setVisibility(View.GONE);
            completedTv.setVisibility(View.GONE);
        }
    }

    /**
     * Only switches the buttons: a complete state always offers revoke here, without the
     * participant or expiration checks that setInfo applies.
     */
    private void setCompleteState(boolean isComplete) {
        if (isComplete) {
            operateTv.setVisibility(View.GONE);
            resetTv.setVisibility(View.VISIBLE);
            completedTv.setVisibility(View.GONE);
        } else {
            operateTv.setVisibility(View.VISIBLE);
            resetTv.setVisibility(View.GONE);
            completedTv.setVisibility(View.GONE);
        }
    }

    /**
     * The buttons change first, so they update even when the flag view is missing. A completed
     * task always gets the happy face here, so call updateEmotionStatus after this to show another
     * emotion.
     */
    public void updateCompleteStatus(boolean isComplete) {
        setCompleteState(isComplete);
        if (completeFlagIv == null) return;
        if (isComplete) {
            completeFlagIv.setImageResource(R.drawable.ic_task_emotion_happy);
            completeFlagIv.setVisibility(View.VISIBLE);
        } else {
            completeFlagIv.setVisibility(View.GONE);
        }
    }

    public void updateEmotionStatus(int type) {
        if (completeFlagIv == null) return;
        // Unlike setInfo, an unknown type leaves the current icon rather than falling back to the
        // happy face.
        switch (type) {
            case 0:
                completeFlagIv.setImageResource(R.drawable.ic_task_emotion_normal);
                break;
            case 1:
                completeFlagIv.setImageResource(R.drawable.ic_task_emotion_happy);
                break;
            case 2:
                completeFlagIv.setImageResource(R.drawable.ic_task_emotion_excited);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the complete listener is dropped and the jump listener survives, so setListener
        // must be called again after reattaching for complete and revoke to work.
        listener = null;
    }

    /**
     * Builds a download URL and a local cache file for the icon, then starts an asynchronous load;
     * the bitmap reaches iv through the load target.
     */
    private Bitmap loadAssociatedIcon(Context context, String associatedIcon, int type, final ImageView iv) {
        if (TextUtils.isEmpty(associatedIcon)) {
            return null;
        }

        String url = null;
        String file = null;
        String key = null;
        // The requested size comes from two dimension resources and is used both for the image URL
        // and for the load.
        int width = context.getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_height);
        // A string containing "http" is used as a direct URL, and its cache file is named from the
        // string's MD5 digest plus ".jpg".
        if (associatedIcon.contains("http")) {
            String fileName = null;
            try {
                MD5Digest dig = new MD5Digest();
                fileName = dig.md5crypt(associatedIcon);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // If the digest fails, the name falls back to the text before the first '.', with '/'
            // replaced by '_'. Example: "http/a.b" gives "http_a.jpg"; with no '.', or one at
            // position 0, the whole string is used.
            if (TextUtils.isEmpty(fileName)) {
                String tempFileName;
                int index = associatedIcon.indexOf(".");
                if (index > 0) {
                    tempFileName = associatedIcon.substring(0, index);
                } else {
                    tempFileName = associatedIcon;
                }
                tempFileName = tempFileName.replace('/', '_');
                file = Config.getFilesCachePath() + File.separator + tempFileName + ".jpg";
            } else {
                file = Config.getFilesCachePath() + File.separator + fileName + ".jpg";
            }

            url = associatedIcon;
        } else {
            // Other strings are parsed as file data. If parsing fails, the method returns without
            // touching iv, so it keeps its previous image.
            FileData fileData = FileDataUtils.createFileData(associatedIcon);
            if (fileData == null) return null;
            FileDataUtils.isLongImage(fileData);

            long id = 0;
            if (fileData.getFid() != null) {
                id = fileData.getFid();
            }
            // Index 0 of the result is the URL and index 1 the local file path; a null result
            // leaves both null, which leads to the default icon.
            String[] fileInfo = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
            if (fileInfo != null) {
                url = fileInfo[0];
                file = fileInfo[1];
                if ("larger".equals(fileInfo[2])) {
                    key = fileInfo[4];
                    id = Integer.parseInt(fileInfo[5]);
                }
            }
        }
        // Without a cache file nothing is loaded, and the type default is shown at once.
        if (file != null) {
            ITarget<Bitmap> bitmapTarget = new ITarget<Bitmap>() {
                @Override
                public void loadResult(Bitmap resource, int loadedFrom) {
                    setBitmapResult(resource, loadedFrom);
                }

                public void setBitmapResult(Bitmap result, int loadedFrom) {
                    setIconOrDefault(result, iv, type);
                }

                // A failed load and a placeholder both show the type default.
                @Override
                public void loadError(Drawable errorDrawable, int loadedFrom) {
                    setIconOrDefault(null, iv, type);
                }

                @Override
                public void loadPlaceholder(Drawable drawable, int loadedFrom) {
                    setIconOrDefault(null, iv, type);
                }
            };
            // Storing the target as the view's tag keeps it reachable from iv while the load runs.
            iv.setTag(bitmapTarget);
            BTImageLoader.loadImage(context, url, file, 2, width, height, bitmapTarget, 0, null);
        } else {
            setIconOrDefault(null, iv, type);
        }
        return null;
    }

    /**
     * A null view does nothing. A null bitmap picks the audio default for types 1 and 5 and the
     * article default otherwise.
     */
    private void setIconOrDefault(Bitmap bmp, ImageView iv, int type) {
        if (iv == null) {
            return;
        }
        if (bmp != null) {
            iv.setImageBitmap(bmp);
        } else {
            if (type == 1 || type == 5) {
                iv.setImageResource(R.drawable.ic_parent_task_audio_default);
            } else {
                iv.setImageResource(R.drawable.ic_parent_task_article_default);
            }
        }

    }
}
