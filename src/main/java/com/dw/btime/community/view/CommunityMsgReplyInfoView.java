/*
 * Renders the quoted part of a community or idea message: a coloured "name: text" or "A reply B:
 * text" line, an optional comment thumbnail, and a summary of the related post, article or answer
 * in a child CommunityMsgPostInfoView. Each setInfo overload fills the display and stores the ids
 * and objects (postId, artItem, qid, aid, commentPhoto, msgType, isIdeaMsg) that the click
 * handlers wired in onFinishInflate read later. A tap therefore acts on whatever the most recent
 * setInfo call stored. Bitmaps arrive asynchronously through the two SimpleITarget fields handed
 * out by getPostPicTarget and getCommentPic, which forward to setPostPic and setCommentPic.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.goodidea.msg.MsgIdeaLikeCommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaReply2CommentItem;
import com.dw.btime.goodidea.msg.MsgIdeaReply2ReplyItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.view.LibArtItem;
import com.dw.btime.treasury.view.LibCommentItem;
import com.dw.btime.treasury.view.LibReplyItem;
import com.dw.btime.view.MonitorTextView;

public class CommunityMsgReplyInfoView extends RelativeLayout {
    private MonitorTextView replyInfoView;
    private ImageView replyPicView;
    private CommunityMsgPostInfoView postInfoView;

    private long postId;
    /**
     * The first photo of the current comment, resized for this view and passed to the thumbnail
     * listener. It is assigned only when an item has a photo; otherwise it keeps its earlier
     * value, but the thumbnail view is hidden in that case.
     */
    private FileItem commentPhoto;
    private LibArtItem artItem;
    /**
     * Read only by setPostPic. When it is true, a missing post bitmap is replaced by the idea
     * default drawable.
     */
    private boolean isIdeaMsg;
    private long qid;
    private long aid;
    /**
     * Chooses the click route of the post summary. The four post and article overloads set it to
     * 0, and the three idea overloads set it to 1 together with qid and aid.
     */
    private int msgType = 0;//0: post or article, 1: idea answer

    public CommunityMsgReplyInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist in the inflated layout. The casts and listener calls below run
        // unguarded, so a missing view fails here.
        replyInfoView = (MonitorTextView) findViewById(R.id.reply_info);
        replyPicView = (ImageView)findViewById(R.id.reply_pic);
        postInfoView = (CommunityMsgPostInfoView) findViewById(R.id.post_view);
        postInfoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Idea messages open the answer identified by qid and aid. Every other message
                // notifies the post listener and the article listener, each one only if it is
                // registered, so both can fire for the same tap.
                if (msgType == 1) {
                    if (postDetailClickListener != null) {
                        postDetailClickListener.onAnswerDetailClick(qid, aid);
                    }
                } else {
                    if (postDetailClickListener != null) {
                        postDetailClickListener.onPostDetailClick(postId);
                    }
                    if (artDetailClickListener != null) {
                        artDetailClickListener.onArtDetailClick(artItem);
                    }
                }
            }
        });
        replyPicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbClickListener != null) {
                    // Passes the stored FileItem, which is null until an overload has found a
                    // photo.
                    thumbClickListener.onMsgThumbClick(commentPhoto);
                }
            }
        });
    }

    private CommunityMsgPostInfoView.OnArtDetailClickListener artDetailClickListener;
    public void setOnArtDetailClickListener(CommunityMsgPostInfoView.OnArtDetailClickListener listener) {
        artDetailClickListener = listener;
    }

    private CommunityMsgPostInfoView.OnPostDetailClickListener postDetailClickListener;
    public void setOnPostDetailClickListener(CommunityMsgPostInfoView.OnPostDetailClickListener listener) {
        postDetailClickListener = listener;
    }

    private CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener thumbClickListener;
    public void setOnCommunityMsgThumbClickListener(CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener listener) {
        thumbClickListener = listener;
    }

    /**
     * Shows a comment on a post as the user name, a separator and the comment text, with the name
     * part in grey. The comment's text pieces are concatenated in order. A null postItem leaves
     * the previous postId and post summary in place.
     */
    public void setInfo(CommunityPostItem postItem, CommunityCommentItem commentItem) {
        isIdeaMsg = false;
        msgType = 0;
        if (postItem != null) {
            postId = postItem.pid;
            postInfoView.setInfo(postItem);
        }
        if (commentItem != null) {
            String userName = "";
            if (commentItem.userItem != null) {
                userName = commentItem.userItem.displayName;
            }
            // Only the first file is shown. Its display size is written onto that FileItem object
            // itself, taken from the dimension resources.
            if (commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty()) {
                commentPhoto = commentItem.fileItemList.get(0);
                if (commentPhoto != null) {
                    commentPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                    commentPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
                }
                replyPicView.setVisibility(VISIBLE);
            } else {
                replyPicView.setVisibility(GONE);
            }
            String maoHaoString = getResources().getString(R.string.str_community_maohao);
            String userNameString = userName + maoHaoString;
            StringBuilder sb = new StringBuilder();
            if (commentItem.contents != null) {
                for (String textString : commentItem.contents) {
                    sb.append(textString);
                }
            }
            // For a deleted comment, the text is replaced by the deleted notice and the thumbnail
            // is hidden, even when a photo was found above.
            boolean isDeleted = CommunityUtils.isDeleted(commentItem.status);
            if (isDeleted) {
                replyPicView.setVisibility(GONE);
                sb.setLength(0);
                sb.append(getResources().getString(R.string.aite)).append(getResources().getString(R.string.str_community_msg_deleted));
            }

            // The empty check runs on the untrimmed text, so content made only of whitespace still
            // shows the name and separator with nothing after them.
            if (!TextUtils.isEmpty(sb)) {
                String replyInfoString = userNameString + sb.toString().trim();
                // The grey span covers the name plus the separator. For example, a 3-character
                // name and a 1-character separator give userNameEnd 4, which colours indices 0 to
                // 3. Being exclusive at both ends, the span does not grow over text inserted at
                // its edges.
                int userNameEnd = userNameString.length();
                SpannableString contentSpan = new SpannableString(replyInfoString);
                ForegroundColorSpan userNameSpan = new ForegroundColorSpan(0xFF646464);
                contentSpan.setSpan(userNameSpan, 0, userNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                replyInfoView.setBTText(contentSpan);
                replyInfoView.setVisibility(VISIBLE);
                // Deleted notices use single line spacing and go through fitTextView, while normal
                // text uses a 1.2 multiplier. Both branches set the spacing, so the case that ran
                // last is never carried over.
                if (isDeleted) {
                    replyInfoView.setLineSpacing(0, 1.0f);
                    CommunityUtils.fitTextView(getContext(), replyInfoView, true);
                } else {
                    replyInfoView.setLineSpacing(0, 1.2f);
                }
            } else {
                replyInfoView.setText("");
                replyInfoView.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows a reply as "host, relation word, guest plus separator, content". The three prefix
     * parts get their own colour spans, and the comment thumbnail is always hidden.
     */
    public void setInfo(CommunityPostItem postItem, CommunityReplyItem replyItem) {
        isIdeaMsg = false;
        msgType = 0;
        if (postItem != null) {
            postId = postItem.pid;
            postInfoView.setInfo(postItem);
        }
        replyPicView.setVisibility(GONE);
        if (replyItem != null) {
            String space = getResources().getString(R.string.str_space_help);
            String hostName = replyItem.userName;
            String guestName = replyItem.userToName + getResources().getString(R.string.str_community_maohao);
            String relationStr = getResources().getString(R.string.str_community_reply);
            String contentStr = replyItem.data;

            // An empty host name becomes two copies of the spacer string, so the host span still
            // covers some characters.
            if (TextUtils.isEmpty(hostName)) {
                hostName = space + space;
            }
            if (TextUtils.isEmpty(guestName)) {
                guestName = space + space;
            }
            boolean isDeleted = CommunityUtils.isDeleted(replyItem.status);
            if (isDeleted) {
                contentStr = getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted);
            }
            // When the content is empty, the text is cleared but the visibility of the text view
            // is not changed.
            if (!TextUtils.isEmpty(contentStr)) {
                replyInfoView.setVisibility(VISIBLE);
                // The span boundaries are running sums of the part lengths. For example, host
                // "Ann" (3 characters), a 2-character relation word and guest "Bob" plus a
                // 1-character separator give ends 3, 5 and 9. The trimmed content starts at index
                // 9 and has no span.
                int hostNameEnd = hostName.length();
                int relationEnd = hostNameEnd + relationStr.length();
                int guestNameEnd = relationEnd + guestName.length();
                String replyInfoString = hostName + relationStr + guestName + contentStr.trim();
                SpannableString contentSpan = new SpannableString(replyInfoString);
                int darkGray = 0xFF646464;
                int black = 0xFF323232;
                ForegroundColorSpan hostSpan = new ForegroundColorSpan(darkGray);
                // The names use grey 0xFF646464 and the relation word uses the darker 0xFF323232.
                // Inclusive flags let each span extend over text inserted at its edges.
                contentSpan.setSpan(hostSpan, 0, hostNameEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan relationSpan = new ForegroundColorSpan(black);
                contentSpan.setSpan(relationSpan, hostNameEnd, relationEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan guestSpan = new ForegroundColorSpan(darkGray);
                contentSpan.setSpan(guestSpan, relationEnd, guestNameEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                replyInfoView.setBTText(contentSpan);
                if (isDeleted) {
                    replyInfoView.setLineSpacing(0, 1.0f);
                    CommunityUtils.fitTextView(getContext(), replyInfoView, true);
                } else {
                    replyInfoView.setLineSpacing(0, 1.2f);
                }
            } else {
                replyInfoView.setText("");
            }
        }
    }

    /**
     * Handles a comment on a library article. It follows the same steps as the post comment
     * overload, but stores the article for the article click listener and reads the user's
     * screenName. A null article leaves the previously stored artItem in place.
     */
    public void setInfo(LibArtItem libArtItem, LibCommentItem commentItem) {
        isIdeaMsg = false;
        msgType = 0;
        if (libArtItem != null) {
            artItem = libArtItem;
            postInfoView.setInfo(artItem);
        }
        if (commentItem != null) {
            String userName = "";
            if (commentItem.libUserItem != null) {
                userName = commentItem.libUserItem.screenName;
            }
            if (commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty()) {
                commentPhoto = commentItem.fileItemList.get(0);
                if (commentPhoto != null) {
                    commentPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                    commentPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
                }
                replyPicView.setVisibility(VISIBLE);
            } else {
                replyPicView.setVisibility(GONE);
            }
            String maoHaoString = getResources().getString(R.string.str_community_maohao);
            String userNameString = userName + maoHaoString;
            StringBuilder sb = new StringBuilder();
            if (commentItem.contents != null) {
                for (String textString : commentItem.contents) {
                    sb.append(textString);
                }
            }
            // Deletion here is decided by TreasuryMgr.isMsgDelete rather than
            // CommunityUtils.isDeleted.
            boolean isDeleted = TreasuryMgr.isMsgDelete(commentItem.status);
            if (isDeleted) {
                replyPicView.setVisibility(GONE);
                sb.setLength(0);
                sb.append(getResources().getString(R.string.aite)).append(getResources().getString(R.string.str_community_msg_deleted));
            }

            if (!TextUtils.isEmpty(sb)) {
                String replyInfoString = userNameString + sb.toString().trim();
                int userNameEnd = userNameString.length();
                SpannableString contentSpan = new SpannableString(replyInfoString);
                ForegroundColorSpan userNameSpan = new ForegroundColorSpan(0xFF646464);
                contentSpan.setSpan(userNameSpan, 0, userNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                replyInfoView.setBTText(contentSpan);
                replyInfoView.setVisibility(VISIBLE);
                if (isDeleted) {
                    replyInfoView.setLineSpacing(0, 1.0f);
                    CommunityUtils.fitTextView(getContext(), replyInfoView, true);
                } else {
                    replyInfoView.setLineSpacing(0, 1.2f);
                }
            } else {
                replyInfoView.setText("");
                replyInfoView.setVisibility(GONE);
            }
        }
    }

    /**
     * Handles a reply on a library article. The layout matches the post reply overload: the
     * thumbnail is hidden and three coloured prefix spans are applied. Deletion is checked with
     * CommunityUtils.isDeleted.
     */
    public void setInfo(LibArtItem libArtItem, LibReplyItem replyItem) {
        isIdeaMsg = false;
        msgType = 0;

        if (libArtItem != null) {
            artItem = libArtItem;
            postInfoView.setInfo(artItem);
        }
        replyPicView.setVisibility(GONE);
        if (replyItem != null) {
            String space = getResources().getString(R.string.str_space_help);
            String hostName = replyItem.userName;
            String guestName = replyItem.userToName + getResources().getString(R.string.str_community_maohao);
            String relationStr = getResources().getString(R.string.str_community_reply);
            String contentStr = replyItem.data;

            if (TextUtils.isEmpty(hostName)) {
                hostName = space + space;
            }
            if (TextUtils.isEmpty(guestName)) {
                guestName = space + space;
            }
            boolean isDeleted = CommunityUtils.isDeleted(replyItem.status);
            if (isDeleted) {
                contentStr = getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted);
            }
            // As with post replies, empty content clears the text without hiding the text view.
            if (!TextUtils.isEmpty(contentStr)) {
                replyInfoView.setVisibility(VISIBLE);
                int hostNameEnd = hostName.length();
                int relationEnd = hostNameEnd + relationStr.length();
                int guestNameEnd = relationEnd + guestName.length();
                String replyInfoString = hostName + relationStr + guestName + contentStr.trim();
                SpannableString contentSpan = new SpannableString(replyInfoString);
                int darkGray = 0xFF646464;
                int black = 0xFF323232;
                ForegroundColorSpan hostSpan = new ForegroundColorSpan(darkGray);
                contentSpan.setSpan(hostSpan, 0, hostNameEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan relationSpan = new ForegroundColorSpan(black);
                contentSpan.setSpan(relationSpan, hostNameEnd, relationEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan guestSpan = new ForegroundColorSpan(darkGray);
                contentSpan.setSpan(guestSpan, relationEnd, guestNameEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                replyInfoView.setBTText(contentSpan);
                if (isDeleted) {
                    replyInfoView.setLineSpacing(0, 1.0f);
                    CommunityUtils.fitTextView(getContext(), replyInfoView, true);
                } else {
                    replyInfoView.setLineSpacing(0, 1.2f);
                }
            } else {
                replyInfoView.setText("");
            }
        }
    }

    /**
     * Handles a like on an idea comment. It switches the view to idea mode, so post-summary taps
     * open the answer given by qid and aid, and a missing post bitmap shows the default picture.
     */
    public void setInfo(MsgIdeaLikeCommentItem item) {
        isIdeaMsg = true;
        msgType = 1;
        if (item != null) {
            qid = item.qid;
            aid = item.aid;
            postInfoView.setInfo(item);
            String userName = "";
            if (item.commentUserName!= null) {
                userName = item.commentUserName;
            }
            // The photo comes directly from the item rather than from a list. It gets the same
            // display size as in the other overloads.
            if (item.commentPhoto != null) {
                commentPhoto = item.commentPhoto;
                commentPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                commentPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
                replyPicView.setVisibility(VISIBLE);
            } else {
                replyPicView.setVisibility(GONE);
            }
            String maoHaoString = getResources().getString(R.string.str_community_maohao);
            String userNameString = userName + maoHaoString;
            // A null comment text is treated as empty. Unless the comment is deleted, the text
            // line is then hidden.
            String commentContent = item.commentContent != null ? item.commentContent : "";
            StringBuilder sb = new StringBuilder(commentContent);
            // Deletion comes from the item's flag rather than from a status code. As in the other
            // comment overloads, it hides the thumbnail and swaps in the deleted notice.
            if (item.isCommentDeleted) {
                replyPicView.setVisibility(GONE);
                sb.setLength(0);
                sb.append(getResources().getString(R.string.aite)).append(getResources().getString(R.string.str_community_msg_deleted));
            }

            if (!TextUtils.isEmpty(sb)) {
                String replyInfoString = userNameString + sb.toString().trim();
                int userNameEnd = userNameString.length();
                SpannableString contentSpan = new SpannableString(replyInfoString);
                ForegroundColorSpan userNameSpan = new ForegroundColorSpan(0xFF646464);
                contentSpan.setSpan(userNameSpan, 0, userNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                replyInfoView.setBTText(contentSpan);
                replyInfoView.setVisibility(VISIBLE);
                if (item.isCommentDeleted) {
                    replyInfoView.setLineSpacing(0, 1.0f);
                    CommunityUtils.fitTextView(getContext(), replyInfoView, true);
                } else {
                    replyInfoView.setLineSpacing(0, 1.2f);
                }
            } else {
                replyInfoView.setText("");
                replyInfoView.setVisibility(GONE);
            }
        }
    }

    /**
     * Handles a reply to an idea comment. It reads the same comment fields as the like overload
     * and builds the same "name: text" line with the same deletion and empty handling.
     */
    public void setInfo(MsgIdeaReply2CommentItem item) {
        isIdeaMsg = true;
        msgType = 1;
        if (item != null) {
            qid = item.qid;
            aid = item.aid;
            postInfoView.setInfo(item);
            String userName = "";
            if (item.commentUserName != null) {
                userName = item.commentUserName;
            }
            if (item.commentPhoto != null) {
                commentPhoto = item.commentPhoto;
                commentPhoto.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                commentPhoto.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
                replyPicView.setVisibility(VISIBLE);
            } else {
                replyPicView.setVisibility(GONE);
            }
            String maoHaoString = getResources().getString(R.string.str_community_maohao);
            String userNameString = userName + maoHaoString;
            String commentContent = item.commentContent != null ? item.commentContent : "";
            StringBuilder sb = new StringBuilder(commentContent);
            if (item.isCommentDeleted) {
                replyPicView.setVisibility(GONE);
                sb.setLength(0);
                sb.append(getResources().getString(R.string.aite)).append(getResources().getString(R.string.str_community_msg_deleted));
            }

            if (!TextUtils.isEmpty(sb)) {
                String replyInfoString = userNameString + sb.toString().trim();
                int userNameEnd = userNameString.length();
                SpannableString contentSpan = new SpannableString(replyInfoString);
                ForegroundColorSpan userNameSpan = new ForegroundColorSpan(0xFF646464);
                contentSpan.setSpan(userNameSpan, 0, userNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                replyInfoView.setBTText(contentSpan);
                replyInfoView.setVisibility(VISIBLE);
                if (item.isCommentDeleted) {
                    replyInfoView.setLineSpacing(0, 1.0f);
                    CommunityUtils.fitTextView(getContext(), replyInfoView, true);
                } else {
                    replyInfoView.setLineSpacing(0, 1.2f);
                }
            } else {
                replyInfoView.setText("");
                replyInfoView.setVisibility(GONE);
            }
        }
    }

    /**
     * Handles a reply to a reply on an idea answer. It builds the three-part "host, relation,
     * guest: content" line from the replied-to message, and the thumbnail is always hidden.
     */
    public void setInfo(MsgIdeaReply2ReplyItem item) {
        isIdeaMsg = true;
        msgType = 1;
        if (item != null) {
            qid = item.qid;
            aid = item.aid;
            postInfoView.setInfo(item);

            replyPicView.setVisibility(GONE);
            String space = getResources().getString(R.string.str_space_help);
            String hostName = item.replyToUserName;
            // The str_idea_vector string is appended to a name when the item's quid equals that
            // person's uid. The host is checked against answerUid and the guest against replyUid,
            // so both names can receive it.
            if (item.quid == item.answerUid) {
                hostName = item.replyToUserName + getResources().getString(R.string.str_idea_vector);
            }
            String guestName = item.replyToReplyToUserName + getResources().getString(R.string.str_community_maohao);
            if (item.quid == item.replyUid) {
                guestName = item.replyToReplyToUserName + getResources().getString(R.string.str_idea_vector) + getResources().getString(R.string.str_community_maohao);
            }
            String relationStr = getResources().getString(R.string.str_community_reply);
            String contentStr = item.replyToContent;

            // Concatenation with a suffix produces a non-empty string, so the spacer fallback
            // applies to the host only when no suffix was added and the name is null or empty.
            if (TextUtils.isEmpty(hostName)) {
                hostName = space + space;
            }
            if (TextUtils.isEmpty(guestName)) {
                guestName = space + space;
            }
            // Deletion is the item's isReplyToDeleted flag. A deleted message shows the notice in
            // place of replyToContent.
            boolean isDeleted = item.isReplyToDeleted;
            if (isDeleted) {
                contentStr = getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted);
            }
            if (!TextUtils.isEmpty(contentStr)) {
                replyInfoView.setVisibility(VISIBLE);
                int hostNameEnd = hostName.length();
                int relationEnd = hostNameEnd + relationStr.length();
                int guestNameEnd = relationEnd + guestName.length();
                String replyInfoString = hostName + relationStr + guestName + contentStr.trim();
                SpannableString contentSpan = new SpannableString(replyInfoString);
                int darkGray = 0xFF646464;
                int black = 0xFF323232;
                ForegroundColorSpan hostSpan = new ForegroundColorSpan(darkGray);
                contentSpan.setSpan(hostSpan, 0, hostNameEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan relationSpan = new ForegroundColorSpan(black);
                contentSpan.setSpan(relationSpan, hostNameEnd, relationEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan guestSpan = new ForegroundColorSpan(darkGray);
                contentSpan.setSpan(guestSpan, relationEnd, guestNameEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                replyInfoView.setBTText(contentSpan);
                if (isDeleted) {
                    replyInfoView.setLineSpacing(0, 1.0f);
                    CommunityUtils.fitTextView(getContext(), replyInfoView, true);
                } else {
                    replyInfoView.setLineSpacing(0, 1.2f);
                }
            } else {
                replyInfoView.setText("");
            }
        }
    }

    /**
     * Receives the post thumbnail from the image loader and hands it to setPostPic. The request
     * tag is ignored, so any result delivered to this target replaces the current thumbnail.
     */
    private SimpleITarget<Bitmap> postPicTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int requestTag) {
            setPostPicResult(result, requestTag);
        }

        public void setPostPicResult(Bitmap bm, int requestTag) {
            setPostPic(bm);
        }
    };

    /**
     * Callers pass this target to the image loader for the post summary picture.
     */
    public ITarget<Bitmap> getPostPicTarget() {
        return postPicTarget;
    }

    /**
     * Does nothing before the child view exists. For idea messages, a null bitmap is replaced with
     * the decoded default drawable; other messages pass null through to setPostThumb.
     */
    public void setPostPic(Bitmap bm) {
        if (postInfoView != null) {
            if (isIdeaMsg && bm == null) {
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_idea_msg_default_pic);
            }
            postInfoView.setPostThumb(bm);
        }
    }

    /**
     * Receives the comment photo bitmap and hands it to setCommentPic, ignoring the request tag.
     */
    private SimpleITarget<Bitmap> commentPicTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int requestTag) {
            setCommentPicResult(result, requestTag);
        }

        public void setCommentPicResult(Bitmap bm, int requestTag) {
            setCommentPic(bm);
        }
    };

    /**
     * Callers pass this target to the image loader for the comment thumbnail.
     */
    public ITarget<Bitmap> getCommentPic() {
        return commentPicTarget;
    }

    /**
     * A null bitmap shows a flat light grey fill (0xffeeeeee) in place of an image. The view check
     * guards calls made before onFinishInflate has run.
     */
    public void setCommentPic(Bitmap bm) {
        if (replyPicView == null) {
            return;
        }
        if (bm == null) {
            replyPicView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            replyPicView.setImageBitmap(bm);
        }
    }
}
