/*
 * A message-list row built from a user header (CommunityMsgUserInfoView) and a reply body
 * (CommunityMsgReplyInfoView), both looked up after inflation. Each setInfo overload splits one
 * message item: the actor goes to the user view, and the post or article plus the comment or reply
 * it targets go to the reply view. Listener setters and image-target accessors forward to the
 * matching child and do nothing, or return null, until inflation has run. The setInfo overloads
 * have no such guard, so they must be called after inflation.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.goodidea.msg.MsgIdeaLikeCommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaReply2CommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaReply2ReplyItem;
import com.dw.btime.treasury.view.TreasuryMsgCommentItem;
import com.dw.btime.treasury.view.TreasuryMsgLikeItem;
import com.dw.btime.treasury.view.TreasuryMsgReplyItem;

public class CommunityMsgPostReplyItemView extends LinearLayout {
   private CommunityMsgUserInfoView userInfoView;
   private CommunityMsgReplyInfoView replyInfoView;
   public CommunityMsgPostReplyItemView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      userInfoView = (CommunityMsgUserInfoView)findViewById(R.id.user_view);
      replyInfoView =(CommunityMsgReplyInfoView) findViewById(R.id.post_reply_view);
   }
   
   public void setOnPostDetailClickListener(CommunityMsgPostInfoView.OnPostDetailClickListener listener) {
      if (replyInfoView != null) {
         replyInfoView.setOnPostDetailClickListener(listener);
      }
   }
   
   public void setOnArtDetailClickListener(CommunityMsgPostInfoView.OnArtDetailClickListener listener) {
      if (replyInfoView != null) {
         replyInfoView.setOnArtDetailClickListener(listener);
      }
   }
   
   public void setOnCommunityMsgThumbClickListener(CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener listener) {
      if (replyInfoView != null) {
         replyInfoView.setOnCommunityMsgThumbClickListener(listener);
      }
   }
   
   /**
    * Reply clicks are wired to the user header, not the reply body.
    */
   public void setIdeaMsgReplyClickListener(CommunityMsgUserInfoView.OnIdeaMsgReplyClickListener listener) {
       if (userInfoView != null) {
           userInfoView.setIdeaMsgReplyClickListener(listener);
       }
   }
   
   public void setInfo(CommunityDoubleReplyItem item) {
      if (item != null) {
         userInfoView.setInfo(item.replyItem);
         replyInfoView.setInfo(item.postItem, item.toReplyItem);
      }
   }
   
   public void setInfo(CommunityPostCommentReplyItem item) {
      if (item != null) {
         userInfoView.setInfo(item.replyItem);
         replyInfoView.setInfo(item.postItem, item.commentItem);
      }
   }
   
   /**
    * Treasury comments also hand the user view the article's itemId and libType, but only when
    * artItem is non-null.
    */
   public void setInfo(TreasuryMsgCommentItem item) {
      if (item != null) {
         userInfoView.setInfo(item.replyItem);
         replyInfoView.setInfo(item.artItem, item.commentItem);
         if (item.artItem != null) {
            userInfoView.setIdAndType(item.artItem.itemId, item.artItem.libType);
         }
      }
   }
   
   /**
    * Likes pass the liking user and createTime instead of a reply item.
    */
   public void setInfo(CommunityCommentLikeItem item) {
      if (item != null) {
         userInfoView.setInfo(item.userItem, item.createTime);
         replyInfoView.setInfo(item.postItem, item.commentItem);
      }
   }

   
   public void setInfo(TreasuryMsgReplyItem item) {
      if (item != null) {
         userInfoView.setInfo(item.replyItem);
         replyInfoView.setInfo(item.artItem, item.toReplyItem);
         if (item.artItem != null) {
            userInfoView.setIdAndType(item.artItem.itemId, item.artItem.libType);
         }
      }
   }
   
   /**
    * Treasury likes pass the baby's birthday and type, plus the like time, to the user header.
    */
   public void setInfo(TreasuryMsgLikeItem item) {
      if (item != null) {
         userInfoView.setInfo(item.libUserItem, item.babyBirthday, item.babyType, item.likeTime);
         replyInfoView.setInfo(item.libArtItem, item.libCommentItem);
      }
   }

   /**
    * Idea items are passed whole to both children, each of which reads its own fields.
    */
   public void setInfo(MsgIdeaLikeCommentItem item) {
      if (item != null) {
         userInfoView.setInfo(item);
         replyInfoView.setInfo(item);
      }
   }
   
    
   public void setListener(CommunityMsgUserInfoView.OnCommunityMsgAvatarClickListener listener) {
      if (userInfoView != null) {
         userInfoView.setOnCommunityMsgAvatarClickListener(listener);
      }
   }
   
   /**
    * Returns null before inflation, so callers must check before loading an avatar into it.
    */
   public ITarget<Bitmap> getAvatar() {
      if (userInfoView != null) {
         return userInfoView.getAvatarTarget();
      }
      return null;
   }
   
   public void setAvatar(Bitmap bitmap) {
      if (userInfoView != null) {
         userInfoView.setAvatar(bitmap);
      }
   }
   
   public ITarget<Bitmap> getPostPic() {
      if (replyInfoView != null) {
         return replyInfoView.getPostPicTarget();
      }
      return null;
   }
   
   public void setPostPic(Bitmap bitmap) {
      if (replyInfoView != null) {
         replyInfoView.setPostPic(bitmap);
      }
   }
   
   /**
    * Gives the reply body's target for the picture attached to the comment, separate from the post
    * picture target above.
    */
   public ITarget<Bitmap> getCommentPic() {
      if (replyInfoView != null) {
         return replyInfoView.getCommentPic();
      }
      return null;
   }
   
   public void setCommentPic(Bitmap bitmap) {
      if (replyInfoView != null) {
         replyInfoView.setCommentPic(bitmap);
      }
   }

    /**
     * Like the other idea overloads, the whole item goes to both children.
     */
    public void setInfo(MsgIdeaReply2CommentItem item) {
        if (item != null) {
            userInfoView.setInfo(item);
            replyInfoView.setInfo(item);
        }
    }

    public void setInfo(MsgIdeaReply2ReplyItem item) {
        if (item != null) {
            userInfoView.setInfo(item);
            replyInfoView.setInfo(item);
        }
    }
}
