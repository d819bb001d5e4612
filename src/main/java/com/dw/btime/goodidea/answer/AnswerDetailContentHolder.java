/*
 * Binds one AnswerDetailContentItem onto an answer's views: author name and badge, baby age, rich
 * content text, answer time, and a photo block with an image count. Bitmaps arrive separately
 * through the two ITarget objects returned by getAvatarIv and getPhotoIv; their placeholder and
 * error callbacks both fall back to defaults. setInfo stores the author uid that the avatar, name
 * and baby-age click handlers later pass to the registered OnClickListener, so a click reports the
 * uid of the last bound item. Article links in the content and taps on the photo block also report
 * through that listener.
 */
package com.dw.btime.goodidea.answer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickableSpan;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.Date;
import java.util.List;

public class AnswerDetailContentHolder extends BaseRecyclerHolder {

    private Context context;
    private ImageView avatarView;
    private TextView usernameView;
    private TextView babyTimeView;
    private ImageView photoView;
    private MonitorTextView contentView;
    private TextView answerTimeView;
    private View photoLayout;
    private TextView photoCountView;
    private ImageView talentView;

    /**
     * Set through setListener and used by every click path; the avatar, name, baby-age and photo
     * handlers do nothing while it is null.
     */
    private OnClickListener clickListener;

    /**
     * Written by setInfo and read only when a header view is clicked, so a click before any
     * setInfo reports 0.
     */
    private long userId;

    /**
     * Loader callback for the author avatar: a loaded bitmap is shown, while placeholder and error
     * both pass null to setAvatar so the default avatar drawable appears.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resource, int cmd) {
            onBitmapResult(resource, cmd);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int cmd) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable error, int cmd) {
            setAvatar(null);
        }

        public void onBitmapResult(Bitmap bmp, int cmd) {
            setAvatar(bmp);
        }
    };

    public ITarget<Bitmap> getAvatarIv() {
        return avatarTarget;
    }

    /**
     * Works like avatarTarget but for the answer photo; placeholder and error show setPhoto's
     * solid color fill instead of an old bitmap.
     */
    private ITarget<Bitmap> photoTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resource, int cmd) {
            onBitmapResult(resource, cmd);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int cmd) {
            setPhoto(null);
        }

        @Override
        public void loadError(Drawable error, int cmd) {
            setPhoto(null);
        }

        public void onBitmapResult(Bitmap bmp, int cmd) {
            setPhoto(bmp);
        }
    };

    public ITarget<Bitmap> getPhotoIv() {
        return photoTarget;
    }

    public ImageView getPhotoImageView() {
        return photoView;
    }

    public AnswerDetailContentHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        usernameView = (TextView) itemView.findViewById(R.id.tv_username);
        babyTimeView = (TextView) itemView.findViewById(R.id.tv_user_baby_time);
        photoView = (ImageView) itemView.findViewById(R.id.iv_img_resource);
        contentView = (MonitorTextView) itemView.findViewById(R.id.tv_answer_content);
        answerTimeView = (TextView) itemView.findViewById(R.id.tv_answer_time);
        photoLayout = itemView.findViewById(R.id.rl_img_resource);
        photoCountView = (TextView) itemView.findViewById(R.id.tv_img_num);
        talentView = (ImageView) itemView.findViewById(R.id.talent);

        // The avatar, username and baby-age views all open the same author, and each reports the
        // userId current at click time rather than at construction.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAvatarClick(userId);
                }
            }
        });
        usernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAvatarClick(userId);
                }
            }
        });
        babyTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAvatarClick(userId);
                }
            }
        });
    }

    public void setListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A null item returns without touching any view, so the views keep whatever the previous bind
     * left.
     */
    public void setInfo(final AnswerDetailContentItem item) {
        if (item == null) {
            return;
        }
        userId = item.uid;
        if (usernameView != null) {
            // The text is cleared explicitly because holders are reused; without that, a recycled
            // row would show the previous author's name.
            if (!TextUtils.isEmpty(item.username)) {
                usernameView.setText(item.username);
            } else {
                usernameView.setText("");
            }
        }

        // Level 201 shows the brand badge, any other positive level shows the renzheng badge, and
        // 0 or below hides it; for example, level 5 gives the renzheng icon.
        if (item.level == 201) {
            //达人
            BTViewUtils.setViewVisible(talentView);
            talentView.setImageResource(R.drawable.ic_community_brand);
        } else if (item.level > 0) {
            BTViewUtils.setViewVisible(talentView);
            talentView.setImageResource(R.drawable.ic_community_renzheng);
        } else {
            //普通用户
            BTViewUtils.setViewGone(talentView);
        }

        // The age needs both dates; if either is missing, both are passed as null so setBabyAge
        // blanks the text.
        if (item.babyBirthday != null && item.createTimeDate != null) {
            setBabyAge(item.babyBirthday, item.createTimeDate, item.babyType);
        } else {
            setBabyAge(null, null, item.babyType);
        }
        // photoView follows answerPhoto here, but the imgNum branch below can also make it
        // visible.
        if (item.answerPhoto != null) {
            BTViewUtils.setViewVisible(photoView);
        } else {
            BTViewUtils.setViewGone(photoView);
        }
        setContentText(item.contentDes, item.articleInfo);

        setAnswerTime(item.createTimeDate);

        // imgNum 0 hides the whole photo block; 1 shows it without a count; 2 or more also shows a
        // plural count, so 3 selects the plural form for 3 and formats 3 into it.
        if (item.imgNum == 0) {
            BTViewUtils.setViewGone(photoLayout);
        } else {
            BTViewUtils.setViewVisible(photoLayout);
            BTViewUtils.setViewVisible(photoView);
            if (item.imgNum >= 2) {
                BTViewUtils.setViewVisible(photoCountView);
                if (photoCountView != null) {
                    String text = photoCountView.getContext().getResources().getQuantityString(R.plurals.str_audio_photo_num_format, item.imgNum, item.imgNum);
                    photoCountView.setText(text);
                }

            } else {
                BTViewUtils.setViewGone(photoCountView);
            }
            if (photoLayout != null) {
                // A new listener is made on each bind and captures this item, so a tap opens this
                // item's fileItemList rather than one from an earlier bind.
                photoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onPhotoClick(item.fileItemList);
                        }
                    }
                });
            }

        }

        // The 300dp minimum is set only when the item asks for it and no minimum is set yet; every
        // other case clears the minimum to 0.
        int minHeight = ScreenUtils.dp2px(itemView.getContext(), 300);
        if (item.needMinHeight && itemView.getMinimumHeight() == 0) {
            itemView.setMinimumHeight(minHeight);
        } else {
            itemView.setMinimumHeight(0);
        }

    }

    /**
     * With article info, content and article info are joined and parsed as HTML, and each URLSpan
     * is swapped for a BTClickableSpan over the same range and flags. That span uses the article
     * tag color and passes the URL to onArticleClick when tapped. Without article info, content is
     * shown as given, with no HTML parsing. Empty content hides the view even when article info
     * exists.
     */
    private void setContentText(String content, String articleInfo) {
        if (contentView != null) {
            if (!TextUtils.isEmpty(content)) {
                if (!TextUtils.isEmpty(articleInfo)) {
                    Spanned spanned = Html.fromHtml(content + articleInfo);
                    SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
                    URLSpan[] urlSpans = builder.getSpans(0, spanned.length(),
                            URLSpan.class);
                    for (final URLSpan urlSpan : urlSpans) {
                        final int st = builder.getSpanStart(urlSpan);
                        final int en = builder.getSpanEnd(urlSpan);
                        final int flag = builder.getSpanFlags(urlSpan);
                        final String url = urlSpan.getURL();
                        // The URLSpan is removed so the range carries only the BTClickableSpan and
                        // its listener, not the URLSpan's own link behavior.
                        builder.removeSpan(urlSpan);
                        BTClickableSpan clickableSpan = new BTClickableSpan(contentView.getContext().getResources().getColor(R.color.idea_answer_article_tag), new BTClickableSpan.OnBTClickListener() {
                            @Override
                            public void onClick() {
                                clickListener.onArticleClick(url);
                            }
                        });
                        builder.setSpan(clickableSpan, st, en, flag);
                    }
                    contentView.setBTTextSmall(builder);
                    // Taps on clickable spans are dispatched through this movement method, and
                    // only the HTML branch sets it.
                    contentView.setMovementMethod(BTMovementMethod.getInstance());
                } else {
                    contentView.setBTTextSmall(content);
                }
                BTViewUtils.setViewVisible(contentView);
            } else {
                contentView.setText("");
                BTViewUtils.setViewGone(contentView);
            }

        }
    }

    /**
     * The view is hidden when the date is null or when BTDateUtils.getTimeSpan3 returns an empty
     * string.
     */
    private void setAnswerTime(Date createDate) {
        if (answerTimeView != null) {
            String time = createDate == null ? null : BTDateUtils.getTimeSpan3(answerTimeView.getContext(), createDate.getTime());
            if (!TextUtils.isEmpty(time)) {
                answerTimeView.setText(time);
                BTViewUtils.setViewVisible(answerTimeView);
            } else {
                answerTimeView.setText("");
                BTViewUtils.setViewGone(answerTimeView);
            }
        }
    }

    /**
     * Only babyDate decides the branch; createDate and type go to Utils.getBabyAge unchanged, and
     * with no baby date the text is emptied but the view stays visible.
     */
    private void setBabyAge(Date babyDate, Date createDate, int type) {
        if (babyTimeView != null) {
            if (babyDate != null) {
                String babyAgeString = Utils.getBabyAge(context, babyDate, createDate,
                        type);
                babyTimeView.setText(babyAgeString);
            } else {
                babyTimeView.setText("");
            }
        }
    }

    /**
     * Null selects the ic_community_recomm_def drawable, so a reused row never shows an earlier
     * user's avatar.
     */
    public void setAvatar(Bitmap bitmap) {
        if (avatarView != null) {
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            } else {
                avatarView.setImageResource(R.drawable.ic_community_recomm_def);
            }
        }
    }

    /**
     * Null fills the photo with a solid ColorDrawable of a fixed color instead of leaving an
     * earlier bitmap.
     */
    public void setPhoto(Bitmap bitmap) {
        if (photoView != null) {
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            } else {
                photoView.setImageDrawable(new ColorDrawable(0xffeeeeee));
            }
        }
    }

    /**
     * Receives every click this holder reports: avatar, name and baby-age taps pass the author
     * uid, article taps pass the link URL, and photo taps pass the item's full image list.
     */
    public interface OnClickListener {
        public void onAvatarClick(long uid);

        public void onArticleClick(String url);

        public void onPhotoClick(List<FileItem> fileItems);
    }
}
