/*
 * Fills a compact message-summary row with a title, one content line and an optional thumbnail
 * with a video badge, from any of several message item types. Each setInfo overload writes the
 * title and content and shows or hides the thumbnail area. It records in ideaStyle whether the
 * item is an idea message, and stamps the first photo's displayWidth/displayHeight with the fixed
 * message-thumb dimensions. The bitmap arrives later through the target from getPostThumbTarget,
 * which calls setPostThumb. That method reads ideaStyle to choose the placeholder for a null
 * bitmap, so setInfo should run before the load result lands.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.goodidea.msg.MsgIdeaAnswerItem;
import com.dw.btime.goodidea.msg.MsgIdeaCommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaLikeAnswerItem;
import com.dw.btime.goodidea.msg.MsgIdeaLikeCommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaReply2CommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaReply2ReplyItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.view.LibArtItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorTextView;

public class CommunityMsgPostInfoView extends RelativeLayout {
   
   private MonitorTextView titleView;
   private MonitorTextView contentView;
   private View thumbLayout;
   private ImageView postPicView;
   private ImageView videoFlagView;
   /**
    * Set to true by the six idea-message overloads and to false by the article and community-post
    * overloads. Only setPostThumb reads it, to pick the placeholder.
    */
   private boolean ideaStyle = false;
   
   public CommunityMsgPostInfoView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
   
   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      // These fields stay null until inflation finishes. The setInfo overloads dereference them
      // without checks, while setPostThumb returns early when postPicView is null.
      titleView = (MonitorTextView) findViewById(R.id.post_display_name);
      contentView = (MonitorTextView) findViewById(R.id.content_tv);
      thumbLayout = findViewById(R.id.thumb_ll);
      postPicView = (ImageView) findViewById(R.id.post_pic);
      videoFlagView = (ImageView) findViewById(R.id.video_flag);
   }
   
   /**
    * Content is the answer author's name, the str_community_maohao separator, then the answer
    * text, trimmed. For name "A" and text "hi" it becomes "A", the separator, then "hi". With a
    * null or empty name the separator is skipped and only the text shows. A deleted answer, as
    * judged by IDeaMgr.isDeleted, clears and hides the content line.
    */
   public void setInfo(MsgIdeaReply2ReplyItem item) {
       // This is set before the null check, so a null item still changes the placeholder used by
       // later thumbnail results while the views keep their old text.
       ideaStyle = true;
       if (item != null) {
           String title = item.questionTitle;
           if (!TextUtils.isEmpty(title)) {
               titleView.setBTTextSmall(title);
           } else {
               titleView.setText("");
           }

           // Removes any badge drawable a community-post binding left on the title when the row is
           // reused.
           titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
           if (IDeaMgr.isDeleted(item.answerStatus)) {
               contentView.setText("");
               BTViewUtils.setViewGone(contentView);
           } else {
               BTViewUtils.setViewVisible(contentView);
               StringBuilder desc = new StringBuilder(item.answerUserName == null ? "" : item.answerUserName);
               if (!TextUtils.isEmpty(desc)) {
                   desc.append(getContext().getResources().getString(R.string.str_community_maohao));
               }
               if (!TextUtils.isEmpty(item.answerContent)) {
                   desc.append(item.answerContent);
               }
               contentView.setBTTextSmaller(desc.toString().trim());
           }

           // This changes the item's photo object itself, writing the message-thumb size into it;
           // no image is requested here. Without a photo, the idea default picture is put on
           // postPicView and the thumb area is hidden.
           if (item.answerPhoto != null) {
               item.answerPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
               item.answerPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
               BTViewUtils.setViewVisible(thumbLayout);
           } else {
               postPicView.setImageResource(R.drawable.ic_idea_msg_default_pic);
               BTViewUtils.setViewGone(thumbLayout);
           }
           // Idea messages never show the video badge.
           videoFlagView.setVisibility(View.GONE);
       }
   }

    /**
     * Same binding as the reply-to-reply overload, reading the same question and answer fields
     * from this item type.
     */
    public void setInfo(MsgIdeaReply2CommentItem item) {
        ideaStyle = true;
        if (item != null) {
            String title = item.questionTitle;
            if (!TextUtils.isEmpty(title)) {
               titleView.setBTTextSmall(title);
            } else {
               titleView.setText("");
            }

            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (IDeaMgr.isDeleted(item.answerStatus)) {
               contentView.setText("");
               BTViewUtils.setViewGone(contentView);
            } else {
               BTViewUtils.setViewVisible(contentView);
               StringBuilder desc = new StringBuilder(item.answerUserName == null ? "" : item.answerUserName);
               if (!TextUtils.isEmpty(desc)) {
                  desc.append(getContext().getResources().getString(R.string.str_community_maohao));
               }
               if (!TextUtils.isEmpty(item.answerContent)) {
                  desc.append(item.answerContent);
               }
               contentView.setBTTextSmaller(desc.toString().trim());
           }

            if (item.answerPhoto != null) {
                item.answerPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
                item.answerPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
                BTViewUtils.setViewVisible(thumbLayout);
            } else {
                postPicView.setImageResource(R.drawable.ic_idea_msg_default_pic);
                BTViewUtils.setViewGone(thumbLayout);
            }
            videoFlagView.setVisibility(View.GONE);
        }
    }

    /**
     * Same binding as the reply-to-reply overload: question title, then author name, separator and
     * answer text, or a hidden line when the answer is deleted.
     */
    public void setInfo(MsgIdeaLikeAnswerItem item) {
        ideaStyle = true;
        if (item != null) {
            String title = item.questionTitle;
            if (!TextUtils.isEmpty(title)) {
               titleView.setBTTextSmall(title);
            } else {
               titleView.setText("");
            }

            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (IDeaMgr.isDeleted(item.answerStatus)) {
               contentView.setText("");
               BTViewUtils.setViewGone(contentView);
            } else {
               BTViewUtils.setViewVisible(contentView);
               StringBuilder desc = new StringBuilder(item.answerUserName == null ? "" : item.answerUserName);
               if (!TextUtils.isEmpty(desc)) {
                  desc.append(getContext().getResources().getString(R.string.str_community_maohao));
               }
               if (!TextUtils.isEmpty(item.answerContent)) {
                  desc.append(item.answerContent);
               }
               contentView.setBTTextSmaller(desc.toString().trim());
           }

            if (item.answerPhoto != null) {
                item.answerPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
                item.answerPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
                BTViewUtils.setViewVisible(thumbLayout);
            } else {
                postPicView.setImageResource(R.drawable.ic_idea_msg_default_pic);
                BTViewUtils.setViewGone(thumbLayout);
            }
            videoFlagView.setVisibility(View.GONE);
        }
    }

    /**
     * Same binding as the reply-to-reply overload, applied to a like on a comment.
     */
    public void setInfo(MsgIdeaLikeCommentItem item) {
        ideaStyle = true;
        if (item != null) {
            String title = item.questionTitle;
            if (!TextUtils.isEmpty(title)) {
               titleView.setBTTextSmall(title);
            } else {
               titleView.setText("");
            }

            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (IDeaMgr.isDeleted(item.answerStatus)) {
               contentView.setText("");
               BTViewUtils.setViewGone(contentView);
            } else {
               BTViewUtils.setViewVisible(contentView);
               StringBuilder desc = new StringBuilder(item.answerUserName == null ? "" : item.answerUserName);
               if (!TextUtils.isEmpty(desc)) {
                  desc.append(getContext().getResources().getString(R.string.str_community_maohao));
               }
               if (!TextUtils.isEmpty(item.answerContent)) {
                  desc.append(item.answerContent);
               }
               contentView.setBTTextSmaller(desc.toString().trim());
           }

            if (item.answerPhoto != null) {
                item.answerPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
                item.answerPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
                BTViewUtils.setViewVisible(thumbLayout);
            } else {
                postPicView.setImageResource(R.drawable.ic_idea_msg_default_pic);
                BTViewUtils.setViewGone(thumbLayout);
            }
            videoFlagView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Same result as the other answer-based overloads. The builder starts with the author name
     * before the deleted check but is only used in the visible branch.
     */
    public void setInfo(MsgIdeaCommentItem item) {
        ideaStyle = true;
        if (item != null) {
            String title = item.questionTitle;
            if (!TextUtils.isEmpty(title)) {
               titleView.setBTTextSmall(title);
            } else {
               titleView.setText("");
            }

            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            StringBuilder desc = new StringBuilder(item.answerUserName == null ? "" : item.answerUserName);
            if (IDeaMgr.isDeleted(item.answerStatus)) {
               contentView.setText("");
               BTViewUtils.setViewGone(contentView);
            } else {
               BTViewUtils.setViewVisible(contentView);
               if (!TextUtils.isEmpty(desc)) {
                  desc.append(getContext().getResources().getString(R.string.str_community_maohao));
               }
               if (!TextUtils.isEmpty(item.answerContent)) {
                  desc.append(item.answerContent);
               }
               contentView.setBTTextSmaller(desc.toString().trim());
           }

            if (item.answerPhoto != null) {
                item.answerPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
                item.answerPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
                BTViewUtils.setViewVisible(thumbLayout);
            } else {
                postPicView.setImageResource(R.drawable.ic_idea_msg_default_pic);
                BTViewUtils.setViewGone(thumbLayout);
            }
            videoFlagView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Unlike the other idea overloads, this shows the question's description and questionPhoto,
     * not the answer's text, and does no deleted check. The content line is hidden when
     * questionDes is null or empty.
     */
    public void setInfo(MsgIdeaAnswerItem item) {
        ideaStyle = true;
        if (item != null) {
            String title = item.questionTitle;
            if (!TextUtils.isEmpty(title)) {
               titleView.setBTTextSmall(title);
            } else {
               titleView.setText("");
            }

            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            StringBuilder desc = new StringBuilder(item.questionDes == null ? "" : item.questionDes);
            // The emptiness test runs before trimming. A description of "  " therefore keeps the
            // line visible, and the trimmed text shown is "".
            if (!TextUtils.isEmpty(desc)) {
               BTViewUtils.setViewVisible(contentView);
               contentView.setBTTextSmaller(desc.toString().trim());
            } else {
               BTViewUtils.setViewGone(contentView);
               contentView.setText("");
            }

            if (item.questionPhoto != null) {
                item.questionPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
                item.questionPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
                BTViewUtils.setViewVisible(thumbLayout);
            } else {
                postPicView.setImageResource(R.drawable.ic_idea_msg_default_pic);
                BTViewUtils.setViewGone(thumbLayout);
            }
            videoFlagView.setVisibility(View.GONE);
        }

    }
   
   /**
    * For library articles the content line is always visible, holding the description in the small
    * text size or "" when there is none. When there is no file, the thumb area is only hidden and
    * no placeholder is set.
    */
   public void setInfo(LibArtItem item) {
        ideaStyle = false;
      if (item != null) {
         if (!TextUtils.isEmpty(item.title)) {
            titleView.setBTTextSmall(item.title);
         } else {
            titleView.setText("");
         }
         titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
         BTViewUtils.setViewVisible(contentView);
         videoFlagView.setVisibility(View.GONE);
         if (!TextUtils.isEmpty(item.des) ) {
            contentView.setBTTextSmall(item.des);
         } else {
            contentView.setText("");
         }
         // Only the first file is sized. A null first entry still shows the thumb area.
         if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
            }
            BTViewUtils.setViewVisible(thumbLayout);
         } else {
            BTViewUtils.setViewGone(thumbLayout);
         }
         
      }
     
   }
   
   /**
    * The title is the poster's display name. Level stays -1 when userItem is null, which falls
    * into the no-badge branch.
    */
   public void setInfo(CommunityPostItem item) {
        ideaStyle = false;
      if (item != null) {
         String displayName = null;
         long level =-1;
         if (item.userItem != null) {
            displayName = item.userItem.displayName;
            level = item.userItem.level;
         }
            if (!TextUtils.isEmpty(displayName)) {
                titleView.setBTTextSmall(displayName);
            } else {
                titleView.setText("");
            }
            // level 201 marks a brand account
            if (level == 201) {
               titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_brand), null);
            } else if (level > 0) {
               titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_community_renzheng), null);
            } else {
               titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            
         // Content pieces are joined with no separator, so ["a", "b"] gives "ab". A null element
         // appends the text "null", as StringBuilder does.
         StringBuilder desc = new StringBuilder();
         if (item.contents != null) {
            for (String content : item.contents) {
               desc.append(content);
            }
         }
         BTViewUtils.setViewVisible(contentView);
         if (!TextUtils.isEmpty(desc)) {
            contentView.setBTTextSmaller(desc.toString().trim());
         } else {
            contentView.setText("");
         }
         // The badge depends on the first file alone. It stays false for an empty or null list or
         // a null first entry, so a stale badge from a reused row is always reset below.
         boolean isVideo = false;
         if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                 isVideo = fileItem.isVideo;
               fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_width);
               fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_post_pic_height);
            }
            
            BTViewUtils.setViewVisible(thumbLayout);
         } else {
            BTViewUtils.setViewGone(thumbLayout);
         }
         if(isVideo){
            videoFlagView.setVisibility(View.VISIBLE);
         }else {
            videoFlagView.setVisibility(View.GONE);
         }
         
      }
   }
   
   /**
    * One target per view, so each thumbnail result for this row lands in setPostThumb. The level
    * argument is ignored.
    */
   private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
      
      @Override
      public void loadResult(Bitmap bitmap, int level) {
         loadThumb(bitmap, level);
      }

      public void  loadThumb(Bitmap bitmap, int level) {
         setPostThumb(bitmap);
      }

   };
   
   /**
    * Returns the same instance on every call.
    */
   public ITarget<Bitmap> getPostThumbTarget() {
      return thumbTarget;
   }
   
   /**
    * A null bitmap shows a placeholder chosen by ideaStyle: the idea default picture, or an opaque
    * light-gray ColorDrawable for articles and posts.
    */
   public void setPostThumb(Bitmap bitmap) {
      if (postPicView == null) {
         return;
      }
           
      if (bitmap == null) {
          if (ideaStyle) {
              postPicView.setImageResource(R.drawable.ic_idea_msg_default_pic);
          } else {
              postPicView.setImageDrawable(new ColorDrawable(0xffeeeeee));
          }
      } else {
         postPicView.setImageBitmap(bitmap);
      }
   }
   
   /**
    * These listener types are declared here but not used in this class.
    * CommunityMsgPostReplyItemView passes them on to its reply view.
    */
   public interface OnPostDetailClickListener {
      public void onPostDetailClick(long id);
      /**
       * The answer variant carries both the question id and the answer id.
       */
      public void onAnswerDetailClick(long questionId, long answerId);
   }
   
   public interface OnQuestionDetailClickListener {
       public void onQuestionDetailClick(long questionId);
   }
   public interface OnArtDetailClickListener {
      public void onArtDetailClick(LibArtItem item);
   }

   
}
