/*
 * Pages through a list of local image paths in a ViewPager that fills the view. Each page's
 * picture is decoded when the pager creates that page and cleared when the pager drops it.
 * setLocalFiles copies the paths into mFiles, and start() attaches a new adapter that reads mFiles
 * directly and tells the listener whether there is anything to show. stop() or recycle() detach
 * the adapter. Page selection, drag starts, taps and long presses on a picture are forwarded to
 * the single Listener, which may be null.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of local photos, one per page. start() shows the files set with
 * setLocalFiles, stop() and recycle() free the pictures.
 */
public class LargeView extends FrameLayout {

    /**
     * Callbacks to the host. In this class onLayoutComplete receives whether any paths were set
     * when start() ran, and onClick is passed false for isPlaying.
     */
    public interface Listener {
        void onLayoutComplete(boolean accept);

        void onPhotoChanged(int curPosition);

        void onLoad(String key);

        void onProgress(String key, int progress, int keyCount);

        void onClick(int curPosition, boolean isPlaying);

        void startScroll();

        void onLongClick();
    }

    private final ViewPager mPager;
    private final List<String> mFiles = new ArrayList<>();
    private Listener mListener;

    public LargeView(Context context) {
        this(context, null);
    }

    public LargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Only the dragging state triggers startScroll, so a settle after a page change made in
        // code does not report one.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mListener != null) {
                    mListener.onPhotoChanged(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING && mListener != null) {
                    mListener.startScroll();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Copies the list, so later changes to the caller's list have no effect, and null leaves it
     * empty. The paths are shown at the next start(), which builds the adapter over mFiles.
     */
    public void setLocalFiles(List<String> files) {
        mFiles.clear();
        if (files != null) {
            mFiles.addAll(files);
        }
    }

    public void start() {
        mPager.setAdapter(new PhotoAdapter());
        if (mListener != null) {
            mListener.onLayoutComplete(!mFiles.isEmpty());
        }
    }

    public void stop() {
        mPager.setAdapter(null);
    }

    /**
     * After this, getCurrentFilePath returns null until new paths are set.
     */
    public void recycle() {
        stop();
        mFiles.clear();
    }

    public String getCurrentFilePath() {
        int index = mPager.getCurrentItem();
        // The range check is needed because the pager can report item 0 while mFiles is empty, for
        // example before setLocalFiles or after recycle().
        return index >= 0 && index < mFiles.size() ? mFiles.get(index) : null;
    }

    /**
     * Decodes once for bounds only, then again with a power-of-two inSampleSize that keeps the
     * longer side at least as long as the screen's longer side. Example: on a 1080x1920 screen a
     * 4000x3000 file gives 4000/2 = 2000 ≥ 1920, so sample becomes 2; then 4000/4 = 1000 < 1920
     * stops the loop, and the bitmap comes out 2000x1500.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is the
            // whole test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = mFiles.get(position);
            // Decoding runs on the calling thread each time the pager instantiates this page,
            // including when the page comes back into the range the pager keeps.
            iv.setImageBitmap(decode(path));
            if (mListener != null) {
                mListener.onLoad(path);
            }
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // position is the one captured when this page was created.
                        mListener.onClick(position, false);
                    }
                }
            });
            iv.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                        mListener.onLongClick();
                    }
                    return true;
                }
            });
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView iv = (ImageView) object;
            // Drops the view's hold on the bitmap before the view leaves the pager.
            iv.setImageDrawable(null);
            container.removeView(iv);
        }
    }
}
