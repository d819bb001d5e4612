/*
 * Renders a question row: title, asker name with a badge, a combined time-and-age line, and the
 * asker's avatar. setInfo fills the text and records the asker's gender; the avatar is not loaded
 * here but arrives through the ITarget callbacks, where a null bitmap, placeholder or error shows
 * a gender default avatar. Default avatars are decoded once and cached behind soft references so
 * they can be reclaimed under memory pressure and decoded again on next use. Child views are
 * looked up in onFinishInflate, so the view must come from layout inflation before setInfo is
 * called.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.lang.ref.SoftReference;

public class CommunityQuestionItemView extends LinearLayout implements ITarget<Bitmap>{

    private MonitorTextView titleView;
    private ImageView avatarView;
    private MonitorTextView userNameView;
    private TextView actionView;
    private MonitorTextView timeView;

    /**
     * Set by setInfo and read when a default avatar is chosen, so setInfo must run before load
     * callbacks for the default to match the user.
     */
    private String gender;

    /**
     * Cache is per view instance.
     */
    private SoftReference<Bitmap> maleBitmapRef;
    private SoftReference<Bitmap> femaleBitmapRef;

    public CommunityQuestionItemView(Context context) {
        super(context);
    }

    public CommunityQuestionItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityQuestionItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews(){
        titleView = (MonitorTextView) findViewById(R.id.tv_community_question_title);
        avatarView = (ImageView) findViewById(R.id.img_community_idea_user_avatar);
        userNameView = (MonitorTextView) findViewById(R.id.tv_community_idea_user_name);
        actionView = (TextView) findViewById(R.id.tv_community_idea_action);
        timeView = (MonitorTextView) findViewById(R.id.time_tv);
    }

    public void setInfo(IdeaQuestionItem ideaQuestionItem) {
        if (ideaQuestionItem != null) {
            gender = ideaQuestionItem.gender;
            titleView.setBTTextSmall(ideaQuestionItem.title);
            userNameView.setBTText(ideaQuestionItem.userName);
            // Level 201 gets the brand badge, any other positive level the other badge, and zero
            // or negative levels clear the right drawable so a reused view does not keep an old
            // badge.
            if(ideaQuestionItem.userLevel == 201){
                userNameView.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.ic_community_brand),null);
            } else if(ideaQuestionItem.userLevel > 0){
                userNameView.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.ic_community_renzheng),null);
            } else{
                userNameView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }

            actionView.setText(R.string.ask_a_question);
            // The line reads time span, a space string, then baby age; if the time span is empty
            // only the age is shown.
            CharSequence status = Common.getTimeSpan(getContext(), ideaQuestionItem.mCreateTime);
            String age = Utils.getBabyAge(getContext(), ideaQuestionItem.mBabyBirthday,ideaQuestionItem.mCreateTime,ideaQuestionItem.mUserBabyType);
            if (!TextUtils.isEmpty(status)) {
                age = status + getResources().getString(R.string.str_space_help) + age;
            }
            if(!TextUtils.isEmpty(age)){
                timeView.setText(age);
                timeView.setVisibility(VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the row height unchanged when there is no text.
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
            // Marks the caller's avatar item square and sizes it to the avatar dimensions; nothing
            // in this view reads these values back.
            if (ideaQuestionItem.avatarItem != null) {
                ideaQuestionItem.avatarItem.isSquare = true;
                ideaQuestionItem.avatarItem.displayWidth = getResources()
                        .getDimensionPixelOffset(R.dimen.community_user_avatar_width);
                ideaQuestionItem.avatarItem.displayHeight = getResources()
                        .getDimensionPixelOffset(R.dimen.community_user_avatar_height);
            }

            CommunityUtils.getCommunityFormatNum(getContext(), ideaQuestionItem.answerNum);
        } else {
            // A null item only clears the badge; all other views keep their previous content.
            userNameView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int tag) {
        setAvatar(null);
    }

    @Override
    public void loadError(Drawable errorDrawable, int tag) {
        setAvatar(null);
    }

    @Override
    public void loadResult(Bitmap result, int tag) {
        setAvatar(result);
    }

    private void setAvatar(Bitmap bm){
        if (avatarView == null) {
            return;
        }
        // A null bitmap means no real avatar, so the gender default is shown instead of leaving
        // the old image.
        if (bm == null) {
            avatarView.setImageBitmap(getDefaultAvatarBitmap(gender));
        } else {
            avatarView.setImageBitmap(bm);
        }
    }

    private Bitmap getDefaultAvatarBitmap(String gender){
        Bitmap defaultAvatar;
        // An empty gender falls back to the female default; a gender failing Utils.isMan also uses
        // it.
        if(!TextUtils.isEmpty(gender)) {
            if (Utils.isMan(gender)) {
                // The cached bitmap is reused only while the soft reference still holds it and it
                // has not been recycled; otherwise the resource is decoded again and re-cached.
                if(maleBitmapRef != null && maleBitmapRef.get() != null && !maleBitmapRef.get().isRecycled()){
                    defaultAvatar = maleBitmapRef.get();
                }else {
                    defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m);
                    maleBitmapRef = new SoftReference<>(defaultAvatar);
                }
            } else {
                if(femaleBitmapRef != null && femaleBitmapRef.get() != null && !femaleBitmapRef.get().isRecycled()){
                    defaultAvatar = femaleBitmapRef.get();
                }else {
                    defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                    femaleBitmapRef = new SoftReference<>(defaultAvatar);
                }
            }
        }else{
            if(femaleBitmapRef != null && femaleBitmapRef.get() != null && !femaleBitmapRef.get().isRecycled()){
                defaultAvatar = femaleBitmapRef.get();
            }else {
                defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                femaleBitmapRef = new SoftReference<>(defaultAvatar);
            }
        }
        return defaultAvatar;
    }
}
