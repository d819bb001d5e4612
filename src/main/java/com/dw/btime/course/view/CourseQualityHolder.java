/*
 * Binds a course card: cover image, name, speaker, card description, learner count, price and an
 * optional free-listen button. setInfo stores the course, so a later tap on the button passes that
 * course's extraQbbUrl and logTrackInfo to the OnFreeListenListener. Cover images arrive through
 * the ITarget from getIvAvatar. Its result, placeholder and error callbacks all end in setAvatar,
 * which shows a flat fill colour when there is no bitmap.
 */
package com.dw.btime.course.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.course.interfaces.OnFreeListenListener;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

import java.util.Locale;

public class CourseQualityHolder extends BaseRecyclerImgHolder {
    private TextView courseNameView;
    private TextView speakerView;
    private TextView ageGroupView;
    private TextView learnNumView;
    private TextView priceView;
    private TextView freeListenView;
    private ParentingCourseItem course;
    private OnFreeListenListener listenListener;

    public CourseQualityHolder(View view, Context context) {
        super(view);
        img = (ImageView)view.findViewById(R.id.iv_head);
        courseNameView = (TextView)view.findViewById(R.id.tv_course_name);
        speakerView = (TextView)view.findViewById(R.id.tv_speaker);
        ageGroupView = (TextView)view.findViewById(R.id.tv_age_group);
        learnNumView = (TextView)view.findViewById(R.id.tv_learn_num);
        priceView = (TextView)view.findViewById(R.id.tv_price);
        freeListenView = (TextView) view.findViewById(R.id.free_listen_tv);
        freeListenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap needs both a listener and a bound course, so a tap before setInfo or
                // after setInfo(null) does nothing.
                if (listenListener != null && CourseQualityHolder.this.course != null) {
                    listenListener.onfreeListen(course.extraQbbUrl, CourseQualityHolder.this.course.logTrackInfo);
                }
            }
        });
    }

    public void setListenListener(OnFreeListenListener listener) {
        this.listenListener = listener;
    }

    @Override
    public void setAvatar(Bitmap bitmap) {
        if (img == null) {
            return;
        }
        // A null bitmap, which placeholder and error loads also pass, gives a solid fill, so a
        // recycled card does not keep an earlier cover.
        if (bitmap == null) {
            img.setImageDrawable(new ColorDrawable(0xFFEEEEEE));
        } else {
            img.setImageBitmap(bitmap);
        }
    }

    /**
     * The loader's placeholder and error drawables are ignored; both callbacks reduce to
     * setAvatar(null).
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int i) {
            applyAvatar(bitmap, i);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            setAvatar(null);
        }

        public void applyAvatar(Bitmap bitmap, int i) {
            setAvatar(bitmap);
        }
    };

    public void setInfo(ParentingCourseItem info) {
        course = info;
        // A null course only clears the stored reference and changes no view, which also disables
        // the free-listen tap.
        if (course != null) {
            logTrackInfo = course.logTrackInfo;
            if (courseNameView != null) {
                if (!TextUtils.isEmpty(course.courseName)) {
                    courseNameView.setText(course.courseName);
                } else {
                    courseNameView.setText("");
                }
            }
            // The button appears only when extraDes has text, and that text becomes its label.
            if (!TextUtils.isEmpty(course.extraDes)) {
                freeListenView.setText(course.extraDes);
                freeListenView.setVisibility(View.VISIBLE);
            } else {
                freeListenView.setText("");
                freeListenView.setVisibility(View.GONE);
            }
            // speakerView and freeListenView are used without the null checks the other text views
            // get, so the layout has to provide them.
            if (!TextUtils.isEmpty(course.speakerName)) {
                speakerView.setText(course.speakerName);
            } else {
                speakerView.setText("");
            }
            if (ageGroupView != null) {
                if (!TextUtils.isEmpty(course.cardDes)) {
                    ageGroupView.setText(course.cardDes);
                } else {
                    ageGroupView.setText("");
                }
            }
            if (learnNumView != null) {
                if (!TextUtils.isEmpty(course.learnNum)) {
                    learnNumView.setText(course.learnNum);
                } else {
                    learnNumView.setText("");
                }
            }
            if (priceView != null) {
                // sellPrice is in hundredths. 1990 becomes 19.9f and shows as "¥19.90", and 0
                // shows as "¥0.00". A negative price blanks the field, and the decimal separator
                // follows the default locale.
                if (course.sellPrice >= 0) {
                    float salePrice = (float) course.sellPrice/100;
                    priceView.setText("¥" + String.format(Locale.getDefault(),"%.2f",salePrice));
                } else {
                    priceView.setText("");
                }
            }
        }
    }

    public ITarget<Bitmap> getIvAvatar(){
        return avatarTarget;
    }
}
