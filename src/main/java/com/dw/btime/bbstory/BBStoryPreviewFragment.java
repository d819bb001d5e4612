/*
 * Shows a story preview either as video drawn by the shared BTVideoEngine onto a TextureView, or
 * as a zoomable, rotatable still of the current photo for adjusting its framing. The surface
 * callbacks hand the SurfaceTexture and its size to the engine. Taps on the video or on the
 * first-frame image stop or pause playback, and the play button either restarts with reset
 * parameters or resumes. Move and rotate edits write into the current TPhotoInfo (startRect,
 * rotation), record its path in editedPaths, cache zoom and scroll per path in zoomStates, and set
 * the static hasChanged flag that decides between restarting and resuming. The static
 * playOnceAvailable flag lets a play request made before a surface exists run once the surface
 * arrives.
 */
package com.dw.btime.bbstory;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dw.babystory.TPhotoInfo;
import com.dw.btime.R;
import com.dw.btime.engine.BTVideoEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.ZoomImageView;
import com.dw.btve.common.TRectF;

import java.io.File;

public class BBStoryPreviewFragment extends BaseFragment implements TextureView.SurfaceTextureListener {
    /**
     * Static, so shared by every instance of this fragment. The play button sets it to true when
     * no surface exists yet, and onSurfaceTextureAvailable then starts playback.
     */
    public static boolean playOnceAvailable = false;
    /**
     * Static. Set by any move or rotation and cleared by the play button after a restart; while
     * true, taps stop instead of pausing and play restarts instead of resuming.
     */
    public static boolean hasChanged = false;
    private TextureView textureView;
    public SurfaceTexture mSurfaceTexture = null;
    /**
     * Last size reported by the surface callbacks, passed to the engine and also used to turn a
     * stored crop rectangle into a zoom factor in setCurTPhotoInfo.
     */
    private int surfaceWidth, surfaceHeight = 0;
    private ImageView firstFrameView;
    private TPhotoInfo currentPhoto;
    /**
     * Zoom and scroll per image path, so a photo shown again gets back exactly the view it was
     * left with instead of a recomputed one; emptied in onDestroyView.
     */
    private ArrayMap<String, ZoomState> zoomStates = new ArrayMap<>();
    private ProgressBar progressBar;
    private int tabMode;
    /**
     * Created in onActivityCreated and null before that; being a set, each path counts once in
     * getEditFileNum however often it is edited.
     */
    private ArraySet<String> editedPaths;
    public ImageView rotateImg;
    private ZoomImageView editImageView;
    private View playButtonLayout;

    /**
     * Zoom factor and scroll position read from ZoomImageView, stored so they can be passed back
     * to setZoom.
     */
    static class ZoomState {
        float zoom;
        PointF scrollPosition;
    }

    public static BBStoryPreviewFragment newInstance() {
        Bundle args = new Bundle();

        BBStoryPreviewFragment fragment = new BBStoryPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bbstory_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editImageView = (ZoomImageView) findViewById(R.id.img_bbstory_edit);
        textureView = (TextureView) findViewById(R.id.videoview_bbstory_preview);
        // May still be null here if the surface is not yet ready; onSurfaceTextureAvailable
        // replaces it when it is.
        mSurfaceTexture = textureView.getSurfaceTexture();
        playButtonLayout = findViewById(R.id.layout_bbstory_preview_play);
        rotateImg = (ImageView) findViewById(R.id.img_bbstory_preview_rotate);
        firstFrameView = (ImageView) findViewById(R.id.iv_first_frame);
        progressBar = (ProgressBar) findViewById(R.id.progress_bbstory_preview);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        editedPaths = new ArraySet<>();
        textureView.setSurfaceTextureListener(this);
        // A tap on the video surface or on the first-frame image both go to stopOrPauseVideo.
        textureView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopOrPauseVideo();
            }
        }, 1000L));
        firstFrameView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopOrPauseVideo();
            }
        }, 1000L));
        // Wrap content keeps the clickable area to the button itself rather than the whole
        // preview.
        setPlayButtonFullSize(false);
        playButtonLayout.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After edits, the activity's play parameters are reset and the source reloaded;
                // without edits playback just resumes. The flag is cleared even when no main
                // activity is found.
                if (hasChanged) {
                    if (getMainActivity() != null) {
                        getMainActivity().resetPlayParam();
                        playVideo(true);
                    }
                    hasChanged = false;
                } else {
                    resumeVideo();
                }
                // Remembers whether the surface was missing at the time of the tap, because
                // resumeVideo skips the engine call without a surface; playback is then started
                // from onSurfaceTextureAvailable.
                playOnceAvailable = mSurfaceTexture == null;
            }
        }, 1000L));


        editImageView.setOnTouchImageViewListener(new ZoomImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                // Every drag or zoom step copies the visible rectangle into startRect, creating it
                // on the first edit, and caches the zoom and scroll under the photo path for
                // setCurTPhotoInfo.
                if (editedPaths != null && currentPhoto.imgPath != null) {
                    editedPaths.add(currentPhoto.imgPath);
                }
                hasChanged = true;
                RectF rect = editImageView.getZoomedRect();
                if (currentPhoto.startRect == null) {
                    currentPhoto.startRect = new TRectF();
                }
                ZoomState zoomState = zoomStates.get(currentPhoto.imgPath);
                if (zoomState == null) {
                    zoomState = new ZoomState();
                }
                currentPhoto.startRect.setLeft(rect.left);
                currentPhoto.startRect.setTop(rect.top);
                currentPhoto.startRect.setRight(rect.right);
                currentPhoto.startRect.setBottom(rect.bottom);
                zoomState.zoom = editImageView.getCurrentZoom();
                zoomState.scrollPosition = editImageView.getScrollPosition();
                zoomStates.put(currentPhoto.imgPath, zoomState);
            }
        });

        rotateImg.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editedPaths != null && currentPhoto.imgPath != null) {
                    editedPaths.add(currentPhoto.imgPath);
                }
                hasChanged = true;
                float currentRotation = editImageView.getRotation();
                // Rotation wraps only once it has reached 360: from 270 the target is 360, and the
                // next tap animates 0 to 90 rather than 360 to 450.
                currentRotation = currentRotation >= 360 ? 0 : currentRotation;
                final float targetRotation = currentRotation + 90;
                // Animates over 300 ms with acceleration; the view is rotated on each frame, but
                // the photo's stored rotation changes only when the animation ends.
                ValueAnimator valueAnimatorPre = ValueAnimator.ofFloat(currentRotation, targetRotation);

                valueAnimatorPre.setDuration(300);
                valueAnimatorPre.setInterpolator(new AccelerateInterpolator());
                valueAnimatorPre.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float curValue = (float) animation.getAnimatedValue();
                        editImageView.setRotation(curValue);
                    }
                });
                valueAnimatorPre.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (currentPhoto != null) {
                            currentPhoto.rotation = (int) targetRotation;
                        }
                    }

                    // A cancelled animation snaps the view to the target so the view and the
                    // stored rotation still agree.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        editImageView.setRotation(targetRotation);
                        if (currentPhoto != null) {
                            currentPhoto.rotation = (int) targetRotation;
                        }
                    }
                });
                valueAnimatorPre.start();
            }
        }, 500L));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are detached so no surface or frame callbacks reach a fragment whose views are
        // gone.
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
        if(mSurfaceTexture != null){
            mSurfaceTexture.setOnFrameAvailableListener(null);
        }
        if (zoomStates != null) {
            zoomStates.clear();
        }
    }

    /**
     * Returns the current frame of the video surface, or null before the view has been created.
     */
    public Bitmap getBitmap() {
        if (textureView != null) {
            return textureView.getBitmap();
        }
        return null;
    }

    public void setFirstFrameVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(firstFrameView);
        } else {
            BTViewUtils.setViewGone(firstFrameView);
        }
    }

    public void setFirstFrame(Bitmap bitmap) {
        if (firstFrameView != null) {
            firstFrameView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        //初始化引擎
        surfaceWidth = width;
        surfaceHeight = height;
        // Any previous display context is released first, then the new size is set before the new
        // surface is bound.
        BTVideoEngine.getInstance().unInitDisplayContext(true);
        BTVideoEngine.getInstance().setDisplaySize(surfaceWidth, surfaceHeight);
        BTVideoEngine.getInstance().initDisplayContext(surfaceTexture);
        mSurfaceTexture = surfaceTexture;
        // The deferred start runs only if play was pressed without a surface and the main activity
        // is not saving the story.
        if (playOnceAvailable
                && getMainActivity() != null
                && !getMainActivity().mSavingBBStory) {
            playVideo(true);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        mSurfaceTexture = surfaceTexture;
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself; the null
        // reference makes resumeVideo skip the engine.
        mSurfaceTexture = null;
        return true;
    }


    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Theme tab: touch editing on the photo is switched off.
     */
    public void setTabTheme() {
        tabMode = 1;
        if (editImageView != null) {
            editImageView.setEnableTouch(false);
        }
    }

    /**
     * Adjust tab: touch editing on the photo is switched on.
     */
    public void setTabAdjust() {
        tabMode = 2;
        if (editImageView != null) {
            editImageView.setEnableTouch(true);
        }
    }

    public void setPlayButtonVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(playButtonLayout);
        } else {
            BTViewUtils.setViewGone(playButtonLayout);
        }
    }

    public boolean isPlayButtonVisible() {
        if (playButtonLayout != null && playButtonLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public boolean isFirstFrameVisible() {
        if (firstFrameView != null && firstFrameView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Number of distinct photo paths moved or rotated, or 0 before onActivityCreated.
     */
    public int getEditFileNum() {
        if (editedPaths == null) {
            return 0;
        }
        return editedPaths.size();
    }

    public TPhotoInfo getCurrentPhoto() {
        return currentPhoto;
    }

    /**
     * Three cases: a cached zoom state is reapplied; a crop rectangle without a cache has its zoom
     * derived from the rectangle and the surface size, then cached; no crop rectangle resets the
     * view to its default fit.
     */
    public void setCurTPhotoInfo(TPhotoInfo curPhotoInfo) {
        this.currentPhoto = curPhotoInfo;
        if (currentPhoto != null && editImageView != null) {
            editImageView.setImageURI(Uri.fromFile(new File(currentPhoto.imgPath)));
            editImageView.setRotation(currentPhoto.rotation);

            if (currentPhoto.startRect != null) {
                ZoomState zoomState = zoomStates.get(currentPhoto.imgPath);
                if (zoomState != null) {
                    editImageView.resetZoom();
                    editImageView.setZoom(zoomState.zoom, zoomState.scrollPosition.x, zoomState.scrollPosition.y);
                    editImageView.savePreviousImageValues();
                } else {
                    zoomState = new ZoomState();
                    // When the drawable size cannot be read, the view keeps its default fit and no
                    // state is cached.
                    int picWidth = 0;
                    int picHeight = 0;
                    try {
                        //固定宽高 * 屏幕密度还原图片宽高
                        picWidth = (int) (editImageView.getDrawable().getIntrinsicWidth() * ScreenUtils.getScreenDensity(getContext()));
                        picHeight = (int) (editImageView.getDrawable().getIntrinsicHeight() * ScreenUtils.getScreenDensity(getContext()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        editImageView.resetZoom();
                        return;
                    }
                    //图片截取框
                    float widthScale = surfaceWidth / (1.0f * picWidth);
                    float heightScale = surfaceHeight / (1.0f * picHeight);
                    if (picWidth > picHeight) {
                        zoomState.zoom = surfaceWidth / (currentPhoto.startRect.getRight() - currentPhoto.startRect.getLeft()) / picWidth / Math.max(widthScale, heightScale);
                    } else {
                        zoomState.zoom = surfaceHeight / (currentPhoto.startRect.getBottom() - currentPhoto.startRect.getTop()) / picHeight / Math.max(widthScale, heightScale);
                    }
                    // The scroll position is the rectangle centre, for example left 0.25 and right
                    // 0.5 give x 0.375.
                    zoomState.scrollPosition = new PointF((currentPhoto.startRect.getLeft() + currentPhoto.startRect.getRight()) / 2f, (currentPhoto.startRect.getTop() + currentPhoto.startRect.getBottom()) / 2f);

                    // Zoom is reset first so setZoom starts from the default fit; the result is
                    // cached so later calls take the cached branch.
                    editImageView.resetZoom();
                    editImageView.setZoom(zoomState.zoom, zoomState.scrollPosition.x, zoomState.scrollPosition.y);
                    editImageView.savePreviousImageValues();
                    zoomStates.put(currentPhoto.imgPath, zoomState);
                }
            } else {
                // No crop has been set for this photo, so the view is returned to its default fit.
                editImageView.imageRenderedAtLeastOnce = false;
                editImageView.resetZoom();
            }
        }
    }

    /**
     * Hides the video and shows the editable photo; the rotate button is shown only when coming
     * from a tab. Progress and first frame are hidden before the photo is loaded.
     */
    public void setEditMode(TPhotoInfo photo, boolean isJumpFromTab) {
        BTViewUtils.setViewGone(textureView);
        BTViewUtils.setViewVisible(editImageView);

        if (isJumpFromTab) {
            BTViewUtils.setViewVisible(rotateImg);
        }
        BTViewUtils.setViewGone(progressBar);
        BTViewUtils.setViewGone(firstFrameView);
        setCurTPhotoInfo(photo);
    }

    /**
     * Reverses setEditMode except for the first-frame image and the play button, which are left as
     * they are.
     */
    public void setPreviewMode() {
        BTViewUtils.setViewVisible(textureView);
        BTViewUtils.setViewGone(editImageView);
        BTViewUtils.setViewGone(rotateImg);
        BTViewUtils.setViewVisible(progressBar);
    }

    /**
     * resetSource is passed to the engine; the view then returns to preview and the activity's
     * adjust index is reset.
     */
    public void playVideo(boolean resetSource) {
        BTVideoEngine.getInstance().playVideo(resetSource);
        setPreviewMode();
        if (getMainActivity() != null) {
            getMainActivity().resetAdjustCurrentIndex();
        }
    }

    public void pauseVideo() {
        BTVideoEngine.getInstance().pauseVideo();
    }

    public void stopVideo() {
        BTVideoEngine.getInstance().stopVideo();
    }

    /**
     * The engine is resumed only with a live surface, but the view still switches to preview
     * either way.
     */
    public void resumeVideo() {
        if (mSurfaceTexture != null) {
            BTVideoEngine.getInstance().resumeVideo();
        }
        setPreviewMode();
        if (getMainActivity() != null) {
            getMainActivity().resetAdjustCurrentIndex();
        }
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to its current max; in the
     * other order, progress 150 with an old max of 100 would show as 100.
     */
    public void setPlayProgress(int cur, int total) {
        if (progressBar != null) {
            progressBar.setMax(total);
            progressBar.setProgress(cur);
        }
    }

    public void setPlayProgress(int cur) {
        if (progressBar != null) {
            progressBar.setProgress(cur);
        }
    }

    /**
     * Stopping after edits makes the next play restart with the changes rather than continue the
     * old stream.
     */
    private void stopOrPauseVideo() {
        if (hasChanged) {
            stopVideo();
        } else {
            pauseVideo();
        }
    }

    /**
     * Switches the play button between filling its parent and wrapping its content.
     */
    private void setPlayButtonFullSize(boolean isFullSize) {
        if (playButtonLayout != null) {
            final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) playButtonLayout.getLayoutParams();
            if (isFullSize) {
                p.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                p.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else {
                p.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                p.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            playButtonLayout.setLayoutParams(p);
        }
    }

    /**
     * Null when the fragment is detached or hosted by another activity; callers check for null
     * before using it.
     */
    @Nullable
    private BBStoryMainActivity getMainActivity() {
        if (getContext() != null && getContext() instanceof BBStoryMainActivity) {
            return (BBStoryMainActivity) getContext();
        }
        return null;
    }
}
