/*
 * Plays an animated image decoded with android.graphics.Movie and loops it by elapsed uptime.
 * setImagePath decodes a file, stores the frame size and requests a layout, so onMeasure can size
 * the view to the image's aspect ratio. onDraw then picks the frame for the elapsed time and calls
 * invalidate, so drawing repeats while a movie is loaded.
 */
package com.dw.btime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GifView extends View {
    /**
     * When true the frame is scaled uniformly to fit and anchored top-left; when false it is drawn
     * unscaled and centred.
     */
    private boolean fitToView = false;
    private boolean stop = false;

    private Movie movie;
    
    private int movieWidth, movieHeight;
    private long startTime;
    
    public GifView(Context context) {
        super(context);
        initView();
    }
    
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    @SuppressLint("NewApi")
    private void initView(){
        // setLayerType exists only from API 11, hence the version check and the lint suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.movie = null;
        this.startTime = 0;
    }

    @Override
    protected void onMeasure(int measuredWidth, int measuredHeight) {
        int mw;
        int mh;
        int widthSize = getDefaultSize(this.movieWidth, measuredWidth);
        int heightSize = getDefaultSize(this.movieHeight, measuredHeight);
        if (movieWidth > 0 && movieHeight > 0) {
            mw = this.movieWidth;
            mh = this.movieHeight;

            // Cross-multiplying compares aspect ratios without division and shrinks the side that
            // is too large. Example: a 200x100 movie in 400x400 gives 80000 > 40000, so height
            // becomes 400*100/200 = 200.
            if (mw*heightSize > widthSize*mh) {
                heightSize = widthSize * mh / mw;
            } else if (mw*heightSize < widthSize*mh) {
                widthSize = heightSize * mw / mh;
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }
    
    public void setFitToView(boolean fit) {
        fitToView = fit;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        
        if (startTime == 0) {
            // first time
            startTime = now;
        }
        
        if (movie != null) {
            
            int dur = movie.duration();
            
            // A zero duration is replaced by 1000 so the modulo below cannot divide by zero.
            if (dur == 0) {
                dur = 1000;
            }
            
            // Wrapping elapsed time loops the animation: 2500 ms after the first draw with a 1000
            // ms duration gives frame time 500.
            int relTime = stop ? 0 : (int)((now - startTime) % dur);
            movie.setTime(relTime);
            
            if (fitToView) {
                float scale = Math.min((float) getWidth() / (float) movieWidth, (float) getHeight() / (float) movieHeight);
                canvas.scale(scale, scale, 0, 0);
                movie.draw(canvas, 0.0f, 0.0f);
            } else {
                // move to center
                int dx = (getWidth() - movieWidth) / 2;
                int dy = (getHeight() - movieHeight) / 2;
                
                movie.draw(canvas, dx, dy);
            }
            
            // Schedules the next frame at once; with no movie nothing keeps redrawing.
            this.invalidate();
        }
    }

    public void setImagePath(String path){
        BufferedInputStream bis = null;
        FileInputStream fis = null;
        try{
            fis = new FileInputStream(path);
            bis = new BufferedInputStream(fis);
            // Marking the whole file length lets the decoder rewind to the start inside the
            // buffered stream.
            bis.mark((int)(new File(path)).length());
        }catch(Exception e){
            e.printStackTrace();
            if(bis !=null){
                try {
                    bis.close();
                } catch (IOException ioE) {
                    ioE.printStackTrace();
                }
            }else{
                if(fis != null){
                    try {
                        fis.close();
                    } catch (IOException ioE) {
                        ioE.printStackTrace();
                    }
                }
            }
            return;
        }
        // A failed decode sets movie to null, which stops drawing, while the old width and height
        // stay as they were.
        movie  = Movie.decodeStream(bis);
        if(movie != null){
            movieWidth = movie.width();
            movieHeight = movie.height();
            requestLayout();
        }
        try {
            bis.close();
        } catch (IOException ioE) {
            ioE.printStackTrace();
        }
    }

}
