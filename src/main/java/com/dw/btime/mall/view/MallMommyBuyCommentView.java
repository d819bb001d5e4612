/*
 * Renders one shopper comment as a row. setItem copies a MallMommyBuyComment into the inflated
 * child views and keeps its id, photo list, like state and tracking string in fields. The click
 * listeners read those fields to report like taps and thumbnail taps through OnPhotoClickListener.
 * The two image-load targets also read them, sending each loaded bitmap to the avatar or to the
 * thumbnail whose photo carries the matching request tag. The view never flips its own like state,
 * so a caller must bind a fresh item through setItem for a change to show.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.commons.MKeyValue;
import com.dw.btime.dto.mall.PostPiece;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;

import java.util.Calendar;
import java.util.List;

public class MallMommyBuyCommentView extends LinearLayout {
    private View zanView;
    private ImageView avatarView;
    private TextView userNameView;
    private ImageView lineView;
    private ImageView bottomLineView;
    private TextView contentView;
    private TextView timeView;
    private TextView replyView;
    private TextView babyAgeView;
    private ImageView zanImageView;
    private CheckedTextView zanTextView;
    private Animation zanAnimation;
    /**
     * Set by playZanAnimation and overwritten on every setItem; while true, taps on the like
     * control are ignored.
     */
    private boolean zaning = false;
    /**
     * Only setItem assigns this, so a like tap reports the inverse of the last bound state without
     * changing it.
     */
    private boolean liked = false;
    private long commentId;
    private String logTrackInfo;

    private View photoZone;
    /**
     * Kept so commentTarget can map a finished load's request tag back to a thumbnail slot.
     */
    private List<ActiListItem.ItemPhoto> photos;
    private ImageView thumbView0;
    private ImageView thumbView1;
    private ImageView thumbView2;
    private ImageView thumbView3;
    private OnPhotoClickListener photoClickListener;

    /**
     * The layout inflated into this view; it must contain every id looked up in initView, because
     * the lookups are used without null checks.
     */
    private final int layoutResId;
    private Context context;

    public void setOnPhotoClickListener(OnPhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    /**
     * Callbacks for user actions on the row; each receives the commentId of the item bound at the
     * moment of the tap.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(long commentId, int index);

        void onCommentLike(long commentId, boolean newLike, String logTrackInfo);
    }

    /**
     * Falls back to the default comment-item layout.
     */
    public MallMommyBuyCommentView(Context context) {
        this(context, R.layout.mall_detail_comment_item);
    }

    public MallMommyBuyCommentView(Context context, int layoutResId) {
        super(context);
        this.layoutResId = layoutResId;
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated children are added to this LinearLayout and the
        // returned view is this view itself.
        View view = LayoutInflater.from(context).inflate(layoutResId, this, true);
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
        userNameView = (TextView) view.findViewById(R.id.comment_user_name_tv);
        lineView = (ImageView) view.findViewById(R.id.iv_line);
        bottomLineView = (ImageView) view.findViewById(R.id.iv_bottom_line);
        contentView = (TextView) view.findViewById(R.id.detail_comment_content_tv);
        timeView = (TextView) view.findViewById(R.id.detail_comment_time_tv);
        replyView = (TextView) view.findViewById(R.id.detail_comment_reply_tv);
        babyAgeView = (TextView) view.findViewById(R.id.tv_comment_baby);
        zanView = view.findViewById(R.id.zan_view);
        zanImageView = (ImageView) view.findViewById(R.id.zan_img);
        zanTextView = (CheckedTextView) view.findViewById(R.id.zan_tv);
        zanView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zaning) {
                    return;
                }
                playZanAnimation();
                if (photoClickListener != null) {
                    // Passes !liked as the requested new state, e.g. a comment bound as liked
                    // reports false.
                    photoClickListener.onCommentLike(commentId, !liked, logTrackInfo);
                }
            }
        });

        photoZone = view.findViewById(R.id.photo_zone);
        thumbView0 = (ImageView) photoZone.findViewById(R.id.iv_thumb_0);
        thumbView1 = (ImageView) photoZone.findViewById(R.id.iv_thumb_1);
        thumbView2 = (ImageView) photoZone.findViewById(R.id.iv_thumb_2);
        thumbView3 = (ImageView) photoZone.findViewById(R.id.iv_thumb_3);
        // Each thumbnail reports a fixed slot index from 0 to 3, the same index setThumb uses.
        thumbView0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(commentId, 0);
                }
            }
        });
        thumbView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(commentId, 1);
                }
            }
        });
        thumbView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(commentId, 2);
                }
            }
        });
        thumbView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(commentId, 3);
                }
            }
        });
    }

    /**
     * A null item returns at once and leaves the previous binding on screen. Every view touched
     * below is set in both branches.
     */
    public void setItem(MallMommyBuyComment item, boolean forDetail, boolean hasNext) {
        if (item == null) return;
        // These fields are read later by the click handlers and the load targets instead of the
        // item, so they must be set before any image result for this item arrives.
        this.photos = item.photos;
        this.zaning = item.zaning;
        this.commentId = item.id;
        this.logTrackInfo = item.logTrackInfo;
        liked = item.isLiked;

        userNameView.setText(item.userName);
        babyAgeView.setText(Utils.getBabyAge(context, item.babyBirthday, item.babyType));

        // Only the first content piece is shown; an empty list, a null first piece or blank text
        // hides the content view.
        if (item.content != null && !item.content.isEmpty()) {
            PostPiece postPiece = item.content.get(0);
            if (postPiece != null && !TextUtils.isEmpty(postPiece.getData())) {
                contentView.setText(postPiece.getData());
                contentView.setVisibility(VISIBLE);
            } else {
                contentView.setVisibility(GONE);
            }
        } else {
            contentView.setVisibility(GONE);
        }

        // A null or empty photo list hides the whole photo zone; otherwise slots 0 to count-1 are
        // shown, e.g. two photos show thumbnails 0 and 1 and hide 2 and 3.
        if (item.photos != null && !item.photos.isEmpty()) {
            photoZone.setVisibility(VISIBLE);
            // A count of four or more shows all four thumbnails.
            int count = item.photos.size();
            if (count == 1) {
                thumbView0.setVisibility(VISIBLE);
                thumbView1.setVisibility(GONE);
                thumbView2.setVisibility(GONE);
                thumbView3.setVisibility(GONE);
            } else if (count == 2) {
                thumbView0.setVisibility(VISIBLE);
                thumbView1.setVisibility(VISIBLE);
                thumbView2.setVisibility(GONE);
                thumbView3.setVisibility(GONE);
            } else if (count == 3) {
                thumbView0.setVisibility(VISIBLE);
                thumbView1.setVisibility(VISIBLE);
                thumbView2.setVisibility(VISIBLE);
                thumbView3.setVisibility(GONE);
            } else if (count >= 4) {
                thumbView0.setVisibility(VISIBLE);
                thumbView1.setVisibility(VISIBLE);
                thumbView2.setVisibility(VISIBLE);
                thumbView3.setVisibility(VISIBLE);
            }
        } else {
            photoZone.setVisibility(GONE);
        }

        // Detail mode shows the date-and-props line and hides the reply and like controls; list
        // mode shows the like controls and shows the reply only when there is one.
        if (forDetail) {
            if (hasNext) {
                bottomLineView.setVisibility(VISIBLE);
                lineView.setVisibility(GONE);
            } else {
                bottomLineView.setVisibility(GONE);
                lineView.setVisibility(VISIBLE);
            }
            // Builds the date as year, zero-padded month and zero-padded day joined by dashes plus
            // two spaces, then adds each non-null prop as key, colon, value and a space; e.g.
            // month 3 and day 12 give -03-12, and a prop Size with value M adds "Size: M ".
            StringBuilder sb = new StringBuilder();
            if (item.createTime != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(item.createTime);
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from zero, so one is added to get the calendar month.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                sb.append(year).append('-').append(month < 10 ? ("0" + month) : month).append("-").append(day < 10 ? ("0" + day) : day).append("  ");
            }
            if (item.props != null && !item.props.isEmpty()) {
                for (MKeyValue kv : item.props) {
                    if (null == kv) {
                        continue;
                    }
                    sb.append(kv.getKey()).append(": ").append(kv.getValue()).append(" ");
                }
            }
            timeView.setText(sb.toString());
            timeView.setVisibility(VISIBLE);
            replyView.setVisibility(GONE);
            bottomLineView.setVisibility(GONE);
            zanImageView.setVisibility(GONE);
            zanTextView.setVisibility(GONE);
        } else {
            // Counts are capped for display: zero or less shows nothing, 1000 or more shows the
            // plus string resource, and 42 shows 42.
            if (item.likeNum <= 0) {
                zanTextView.setText("");
            } else if (item.likeNum >= 1000) {
                zanTextView.setText(R.string.nine_hundred_ninety_nine_plus);
            } else {
                zanTextView.setText(String.valueOf(item.likeNum));
            }
            if (item.isLiked) {
                zanImageView.setImageResource(R.drawable.ic_idea_answer_praise_yes);
            } else {
                zanImageView.setImageResource(R.drawable.ic_idea_answer_praise_no);
            }
            // A reply with a name reads "name: reply", a reply without a name shows only its text,
            // and no reply hides the view.
            if (!TextUtils.isEmpty(item.reply)) {
                if (!TextUtils.isEmpty(item.replyName)) {
                    String replyName = item.replyName + ": ";
                    String reply = replyName + item.reply;
                    replyView.setText(reply);
                } else {
                    replyView.setText(item.reply);
                }
                replyView.setVisibility(VISIBLE);
            } else {
                replyView.setVisibility(GONE);
            }
            // Same date and props format as the detail branch.
            StringBuilder sb = new StringBuilder();
            if (item.createTime != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(item.createTime);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                sb.append(year).append('-').append(month < 10 ? ("0" + month) : month).append("-").append(day < 10 ? ("0" + day) : day).append("  ");
            }
            if (item.props != null && !item.props.isEmpty()) {
                for (MKeyValue kv : item.props) {
                    if (null == kv) {
                        continue;
                    }
                    sb.append(kv.getKey()).append(": ").append(kv.getValue() + " ");
                }
            }
            bottomLineView.setVisibility(VISIBLE);
            lineView.setVisibility(GONE);
            timeView.setText(sb.toString());
            timeView.setVisibility(VISIBLE);
            zanImageView.setVisibility(VISIBLE);
            zanTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the icon for the current liked value, then cancels and clears any running animation so
     * the new start begins from its first frame; zaning stays true until the next setItem.
     */
    private void playZanAnimation() {
        if (zanImageView == null || zanAnimation == null) return;
        if (liked) {
            zanImageView.setImageResource(R.drawable.ic_idea_answer_praise_yes);
        } else {
            zanImageView.setImageResource(R.drawable.ic_idea_answer_praise_no);
        }
        zanAnimation.cancel();
        zanImageView.clearAnimation();
        zanImageView.startAnimation(zanAnimation);
        zaning = true;
    }

    /**
     * A null bitmap, e.g. from a failed load, falls back to the default avatar drawable.
     */
    public void setAvatar(Bitmap bitmap) {
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        } else {
            avatarView.setImageResource(R.drawable.ic_relative_default_f1);
        }
    }

    /**
     * The index selects slot 0 to 3 and any other index is ignored; a null bitmap fills the slot
     * with a solid ColorDrawable placeholder.
     */
    public void setThumb(Bitmap bitmap, int index) {
        if (index == 0) {
            if (bitmap != null) {
                thumbView0.setImageBitmap(bitmap);
            } else {
                thumbView0.setImageDrawable(new ColorDrawable(0xfff8f8f8));
            }
        } else if (index == 1) {
            if (bitmap != null) {
                thumbView1.setImageBitmap(bitmap);
            } else {
                thumbView1.setImageDrawable(new ColorDrawable(0xfff8f8f8));
            }
        } else if (index == 2) {
            if (bitmap != null) {
                thumbView2.setImageBitmap(bitmap);
            } else {
                thumbView2.setImageDrawable(new ColorDrawable(0xfff8f8f8));
            }
        } else if (index == 3) {
            if (bitmap != null) {
                thumbView3.setImageBitmap(bitmap);
            } else {
                thumbView3.setImageDrawable(new ColorDrawable(0xfff8f8f8));
            }
        }
    }

    /**
     * Receives thumbnail loads and matches each request tag against the bound photos to find the
     * slot.
     */
    private SimpleITarget<Bitmap> commentTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int requestTag) {
            setThumbResult(bitmap, requestTag);
        }

        public void setThumbResult(Bitmap bitmap, int requestTag) {
            // When photos is null, or no photo carries the tag (for example after the view was
            // rebound to another item), the result is dropped.
            if (photos != null) {
                // only the first photo matching the request tag receives the bitmap
                for (ActiListItem.ItemPhoto photo : photos) {
                    if (photo != null && photo.requestTag == requestTag) {
                        setThumb(bitmap, photo.index);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Returns the same instance on every call, so all thumbnail loads for this view share one
     * target.
     */
    public ITarget<Bitmap> getCommentTarget() {
        return commentTarget;
    }

    /**
     * Every result reaches setAvatar whatever its request tag.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int requestTag) {
            setAvatarResult(bitmap, requestTag);
        }

        public void setAvatarResult(Bitmap bitmap, int requestTag) {
            setAvatar(bitmap);
        }
    };

    public ITarget<Bitmap> getAvatarTarget() {
        return avatarTarget;
    }
}
