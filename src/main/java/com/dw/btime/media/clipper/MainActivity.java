/*
 * Trims videos. MainActivity reads either one video or a list of clippers from its intent and
 * loads each video's size, duration and creation time. It hands the saved range to TrimBar and
 * plays the video from the kept start. When the user taps done, it returns the range or writes it
 * into a pre-upload activity and moves to the next clipper. TrimBar maps milliseconds to pixels
 * across its track and holds the start and end. It applies caller pixel positions only once it has
 * a width, and it reports every drag step to the listener, which updates the label and seeks the
 * video. setRange must run before the bar's getters are read, because it clamps the values they
 * return.
 */
package com.dw.btime.media.clipper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The video trimmer. Started with "input_file" it trims one video and answers RESULT_OK with the
 * chosen range (start, end, duration in ms), the trim bar state and the video size, or "delete".
 * Started through buildIntent with a list of clippers it trims each long pre-upload video in turn,
 * writes the range into that activity's video data and answers 51 with "video_cliped_ids";
 * "reselect" answers 34 so that the caller opens the gallery again.
 */
public class MainActivity extends BaseActivity {

    /**
     * Shortest kept range in ms. TrimBar lowers it to the video's duration, so a video shorter
     * than a second can still be kept whole.
     */
    private static final int MIN_DURATION = 1000;

    /**
     * Null means single-video mode; every branch that differs between the modes tests this field.
     */
    private List<VideoClipper> mClippers;
    /**
     * Index of the clipper on screen; onDone advances it after each done.
     */
    private int mIndex;
    private boolean mLitClass;
    /**
     * Activity ids whose video data onDone updated, returned as "video_cliped_ids" once the last
     * clipper is done.
     */
    private final ArrayList<Long> mClipedIds = new ArrayList<>();

    /**
     * State of the video loaded now; each loadVideo call resets all of these.
     */
    private String mInputFile;
    private int mMaxDuration;
    private int mDuration;
    private int mWidth;
    private int mHeight;
    /**
     * Stays 0 when the file has no readable date metadata.
     */
    private long mCreateTime;

    private VideoView mVideoView;
    private TrimBar mTrimBar;
    private TextView mRangeTv;

    /**
     * The list is copied into an ArrayList when it isn't Serializable, because putExtra needs a
     * Serializable. "show_reselect" only takes effect in list mode.
     */
    public static Intent buildIntent(Context context, List<VideoClipper> clippers, int index,
                                     boolean fromLitClass, boolean showReselect) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("clippers", clippers instanceof Serializable ? (Serializable) clippers : new ArrayList<>(clippers));
        intent.putExtra("index", index);
        intent.putExtra("from_lit_class", fromLitClass);
        intent.putExtra("show_reselect", showReselect);
        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_clipper);
        Intent intent = getIntent();
        // Null when the extra is absent, which selects single-video mode.
        mClippers = (List<VideoClipper>) intent.getSerializableExtra("clippers");
        mIndex = intent.getIntExtra("index", 0);
        mLitClass = intent.getBooleanExtra("from_lit_class", false);
        mVideoView = (VideoView) findViewById(R.id.clipper_video);
        mTrimBar = (TrimBar) findViewById(R.id.clipper_trim_bar);
        mRangeTv = (TextView) findViewById(R.id.clipper_range_tv);
        View reselect = findViewById(R.id.clipper_reselect);
        View delete = findViewById(R.id.clipper_delete);
        View done = findViewById(R.id.clipper_done);
        findViewById(R.id.clipper_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        reselect.setVisibility(mClippers != null && intent.getBooleanExtra("show_reselect", false) ? View.VISIBLE : View.GONE);
        reselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(34);
                finish();
            }
        });
        // Delete is offered only for a single video, and only when the opener passes
        // "allow_delete".
        delete.setVisibility(mClippers == null && intent.getBooleanExtra("allow_delete", false) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("delete", true));
                finish();
            }
        });
        // In single mode, done is disabled only when "edit_show" is passed as false; it defaults
        // to true.
        done.setEnabled(mClippers != null || intent.getBooleanExtra("edit_show", true));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        // Each drag step seeks to the start, even when only the right handle moves, so the preview
        // shows the first frame of the kept part.
        mTrimBar.setListener(new TrimBar.OnTrimChangedListener() {
            @Override
            public void onTrimChanged(int startMs, int endMs) {
                showRange(startMs, endMs);
                mVideoView.seekTo(startMs);
            }
        });
        if (mClippers != null) {
            // A bad index finishes with no result set, which the caller receives as the default
            // RESULT_CANCELED.
            if (mIndex < 0 || mIndex >= mClippers.size()) {
                finish();
                return;
            }
            loadClipper(mClippers.get(mIndex));
        } else {
            // With no "start_pos" and "end_pos", both are 0, so loadVideo falls back to keeping
            // the first part up to the maximum. A trim bar position of -1 means none.
            loadVideo(intent.getStringExtra("input_file"), intent.getIntExtra("max_duration", Utils.getMaxVideoDuration()),
                    intent.getIntExtra("video_width", 0), intent.getIntExtra("video_height", 0), 0,
                    intent.getIntExtra("start_pos", 0), intent.getIntExtra("end_pos", 0),
                    intent.getIntExtra("left_trim_bar_left", -1), intent.getIntExtra("right_trim_bar_left", -1));
        }
    }

    private void loadClipper(VideoClipper clipper) {
        loadVideo(clipper.getInput_file(), clipper.getMax_dration(), clipper.getWidth(), clipper.getHeight(),
                clipper.getDuration(), clipper.getStart_pos(), clipper.getEnd_pos(),
                clipper.getLeft_trim_bar_left(), clipper.getRight_trim_bar_left());
    }

    /**
     * Metadata from the file takes priority over the passed duration. Width and height are read
     * only when either passed value is not positive. If setDataSource throws, the passed values
     * stay.
     */
    private void loadVideo(String file, int maxDuration, int width, int height, int duration,
                           int startPos, int endPos, final int leftTrim, final int rightTrim) {
        mInputFile = file;
        mMaxDuration = maxDuration > 0 ? maxDuration : Utils.getMaxVideoDuration();
        mWidth = width;
        mHeight = height;
        mDuration = duration;
        mCreateTime = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file);
            // A duration string of "15320" becomes 15320 ms; a missing or bad value keeps the
            // passed duration.
            mDuration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), mDuration);
            if (mWidth <= 0 || mHeight <= 0) {
                mWidth = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
                mHeight = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            }
            String date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            if (!TextUtils.isEmpty(date)) {
                // parse reads the leading date-time of this pattern in UTC and ignores any
                // trailing text. If it fails, the catch leaves mCreateTime at 0, while the
                // duration and size already read are kept.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                mCreateTime = sdf.parse(date).getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty or inverted range becomes the opening part: with a 90000 ms video and a 60000
        // ms maximum, the range is 0 to 60000.
        if (endPos <= startPos) {
            startPos = 0;
            endPos = Math.min(mDuration, mMaxDuration);
        }
        // The bar clamps the range again and may replace it with the pixel positions once it knows
        // its width.
        mTrimBar.setRange(mDuration, mMaxDuration, MIN_DURATION, startPos, endPos, leftTrim, rightTrim);
        // The label is read back from the bar because the bar may have changed the requested
        // range.
        showRange(mTrimBar.getStartMs(), mTrimBar.getEndMs());
        // With no file path, the bar is still set up, but nothing plays.
        if (!TextUtils.isEmpty(file)) {
            mVideoView.setVideoPath(file);
            mVideoView.seekTo(mTrimBar.getStartMs());
            mVideoView.start();
        }
    }

    /**
     * Returns def when s is null or not a decimal integer, since Integer.parseInt throws in both
     * cases.
     */
    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private void showRange(int startMs, int endMs) {
        // Whole seconds, truncated: a 59999 ms range shows as 59.
        mRangeTv.setText(getString(R.string.str_video_clip_range, (endMs - startMs) / 1000));
    }

    /**
     * In single mode, returns the range and the bar state at once. In list mode, it writes the
     * range into the activity and then loads the next clipper in this same activity. After the
     * last clipper, it answers 51.
     */
    private void onDone() {
        int start = mTrimBar.getStartMs();
        int end = mTrimBar.getEndMs();
        if (mClippers == null) {
            Intent data = new Intent();
            data.putExtra("start", start);
            data.putExtra("end", end);
            data.putExtra("duration", end - start);
            data.putExtra("create_time", mCreateTime);
            data.putExtra("left_trim_bar_left", mTrimBar.getLeftTrimBarLeft());
            data.putExtra("right_trim_bar_left", mTrimBar.getRightTrimBarLeft());
            data.putExtra("scrollx", 0);
            data.putExtra("width", mWidth);
            data.putExtra("height", mHeight);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        VideoClipper clipper = mClippers.get(mIndex);
        // A failed update still advances to the next clipper; only the id is left out of the
        // result.
        if (updatePreUploadAct(clipper.getActd(), start, end)) {
            mClipedIds.add(clipper.getActd());
        }
        mIndex++;
        if (mIndex < mClippers.size()) {
            loadClipper(mClippers.get(mIndex));
            return;
        }
        setResult(51, new Intent().putExtra("video_cliped_ids", mClipedIds));
        finish();
    }

    /** Writes the chosen range into the video item of the pre-upload activity actId. */
    private boolean updatePreUploadAct(long actId, int start, int end) {
        if (mLitClass) {
            com.bravero.webser.litclass.api.Activity act = BTEngine.singleton().getLitClassMgr().findPreUploadAct(actId);
            // When the activity, the item or the parsed file data is missing, the method returns
            // false and changes nothing.
            com.dw.btime.dto.litclass.ActivityItem item = act == null ? null : Utils.getLitActiItem(act.getItemList(), 1);
            LocalFileData fd = item == null ? null : FileDataUtils.createLocalFileData(item.getData());
            if (fd != null) {
                item.setData(GsonUtil.createGson().toJson(setRange(fd, start, end)));
                return true;
            }
        } else {
            com.dw.btime.dto.activity.Activity act = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
            com.dw.btime.dto.activity.ActivityItem item = act == null ? null : Utils.getActiItem(act.getItemList(), 1);
            LocalFileData fd = item == null ? null : FileDataUtils.createLocalFileData(item.getData());
            if (fd != null) {
                item.setData(GsonUtil.createGson().toJson(setRange(fd, start, end)));
                return true;
            }
        }
        return false;
    }

    /**
     * Changes fd in place and returns it. The trim positions are pixels in the bar's current
     * width, and the scroll is always 0.
     */
    private LocalFileData setRange(LocalFileData fd, int start, int end) {
        fd.setVideoStartPos(start);
        fd.setVideoEndPos(end);
        fd.setVideoTrimLeft(mTrimBar.getLeftTrimBarLeft());
        fd.setVideoTrimRight(mTrimBar.getRightTrimBarLeft());
        fd.setVideoTrimScroll(0);
        fd.setVideoMode(2);
        return fd;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused here and is not restarted when the activity resumes.
        mVideoView.pause();
    }

    /**
     * The whole video laid over the bar's width with two handles; the part between them is kept.
     * Handle positions are the trim bar lefts in pixels. The kept part stays between the minimum
     * and the maximum duration; dragging between the handles moves it.
     */
    public static class TrimBar extends View {
        public interface OnTrimChangedListener {
            void onTrimChanged(int startMs, int endMs);
        }

        /**
         * One paint serves every rectangle; onDraw sets its color before each draw.
         */
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * 16 dp in pixels. Times map onto the track between one handle width from each edge, so
         * each handle sits outside the kept range.
         */
        private final float mHandleWidth;
        private int mDuration;
        private int mMaxDuration;
        private int mMinDuration;
        private int mStartMs;
        private int mEndMs;
        /**
         * Pixel positions from the caller, with -1 meaning none. They are held until the view has
         * a width to convert them with.
         */
        private int mPendingLeft = -1;
        private int mPendingRight = -1;
        /**
         * 0 when idle, 1 while dragging the left handle, 2 for the right handle, and 3 while
         * moving the whole range.
         */
        private int mDragging;
        /**
         * x of the previous touch event; mode 3 moves the range by the difference.
         */
        private float mLastX;
        private OnTrimChangedListener mListener;

        public TrimBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            mHandleWidth = 16 * getResources().getDisplayMetrics().density;
        }

        public void setListener(OnTrimChangedListener listener) {
            mListener = listener;
        }

        /**
         * Clamps start to at least 0 and end to at most the duration, then cuts the span to the
         * maximum. With a duration of 90000, a maximum of 60000 and a range of 10000 to 95000, end
         * becomes 90000 and then 70000. The minimum is not enforced here.
         */
        public void setRange(int duration, int maxDuration, int minDuration, int startMs, int endMs, int leftTrim, int rightTrim) {
            mDuration = Math.max(duration, 0);
            mMaxDuration = maxDuration;
            mMinDuration = Math.min(minDuration, mDuration);
            mStartMs = Math.max(0, startMs);
            mEndMs = Math.min(mDuration, endMs);
            if (mEndMs - mStartMs > mMaxDuration) {
                mEndMs = mStartMs + mMaxDuration;
            }
            mPendingLeft = leftTrim;
            mPendingRight = rightTrim;
            // Before layout the width is 0, so onSizeChanged applies the pending positions later.
            if (getWidth() > 0) {
                applyPending();
            }
            invalidate();
        }

        /**
         * The pixel pair replaces the ms range only when its span lies between the minimum and the
         * maximum. With a 1000 px width and a 16 px handle, the track is 968 px: 16 px maps to 0
         * ms and 500 px to 45000 ms of 90000, and that span is accepted. The pending values are
         * cleared either way, so a later resize cannot apply them again.
         */
        private void applyPending() {
            if (mPendingLeft >= 0 && mPendingRight > mPendingLeft) {
                int s = toMs(mPendingLeft);
                int e = toMs(mPendingRight);
                if (e - s >= mMinDuration && e - s <= mMaxDuration) {
                    mStartMs = s;
                    mEndMs = e;
                }
            }
            mPendingLeft = -1;
            mPendingRight = -1;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            applyPending();
        }

        private float track() {
            // The floor of 1 keeps toX and toMs from dividing by zero before layout.
            return Math.max(1, getWidth() - 2 * mHandleWidth);
        }

        private float toX(int ms) {
            // A zero duration puts both handles at the start of the track.
            return mDuration <= 0 ? mHandleWidth : mHandleWidth + track() * ms / mDuration;
        }

        private int toMs(float x) {
            // The fraction is clamped to 0..1, so a finger outside the track maps to 0 or to the
            // full duration.
            float f = Math.max(0, Math.min(1, (x - mHandleWidth) / track()));
            return Math.round(f * mDuration);
        }

        public int getStartMs() {
            return mStartMs;
        }

        public int getEndMs() {
            return mEndMs;
        }

        public int getLeftTrimBarLeft() {
            return Math.round(toX(mStartMs));
        }

        public int getRightTrimBarLeft() {
            return Math.round(toX(mEndMs));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A dark track, the kept range in green, and white handles just outside the range on
            // each side.
            float l = toX(mStartMs);
            float r = toX(mEndMs);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawRect(mHandleWidth, 0, getWidth() - mHandleWidth, getHeight(), mPaint);
            mPaint.setColor(0xFF66BB6A);
            canvas.drawRect(l, 0, r, getHeight(), mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(l - mHandleWidth, 0, l, getHeight(), mPaint);
            canvas.drawRect(r, 0, r + mHandleWidth, getHeight(), mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float l = toX(mStartMs);
                    float r = toX(mEndMs);
                    // The left zone is checked first, so where the two zones overlap on a short
                    // range, the left handle wins. The middle counts only strictly between the
                    // handles.
                    if (x >= l - mHandleWidth * 2 && x <= l + mHandleWidth) {
                        mDragging = 1;
                    } else if (x >= r - mHandleWidth && x <= r + mHandleWidth * 2) {
                        mDragging = 2;
                    } else if (x > l && x < r) {
                        mDragging = 3;
                    } else {
                        mDragging = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDragging == 1) {
                        int s = toMs(x);
                        // Keeps the span between the minimum and the maximum, then keeps the start
                        // at 0 or above. With an end of 70000, a minimum of 1000 and a maximum of
                        // 60000, a finger at 5000 ms gives max(10000, min(69000, 5000)) = 10000.
                        mStartMs = Math.max(mEndMs - mMaxDuration, Math.min(mEndMs - mMinDuration, s));
                        mStartMs = Math.max(0, mStartMs);
                    } else if (mDragging == 2) {
                        int e = toMs(x);
                        mEndMs = Math.min(mStartMs + mMaxDuration, Math.max(mStartMs + mMinDuration, e));
                        mEndMs = Math.min(mDuration, mEndMs);
                    } else if (mDragging == 3) {
                        // The shift is limited so the range stays within 0 and the duration, and
                        // the span is unchanged.
                        int d = toMs(x) - toMs(mLastX);
                        d = Math.max(-mStartMs, Math.min(mDuration - mEndMs, d));
                        mStartMs += d;
                        mEndMs += d;
                    }
                    if (mDragging != 0) {
                        invalidate();
                        if (mListener != null) {
                            mListener.onTrimChanged(mStartMs, mEndMs);
                        }
                    }
                    break;
                // Up, cancel and any other action end the drag.
                default:
                    mDragging = 0;
                    break;
            }
            // Also set on DOWN, so the first MOVE measures its shift from the touch point.
            mLastX = x;
            // Consuming every event, DOWN included, is what lets this view receive the MOVE events
            // that follow.
            return true;
        }
    }
}
