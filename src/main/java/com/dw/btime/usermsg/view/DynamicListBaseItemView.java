/*
 * Base list row for message-feed entries: it holds the row's ids (owner, activity, sid, cid, bid,
 * position), loads the avatar and fills a four-slot quick-like bar. For the avatar, getAvatar
 * stores which placeholder to use and returns one shared image target. When a bitmap arrives, it
 * is applied only if its tag equals the requestTag of the avatarFileItem set by setAvatarFileItem.
 * For the quick-like bar, initQuickZone looks up the four slots inside mQuickLikeZone, and
 * setQuickLikeInfo or setLitQuickLikeInfo fill those slots in order. The two listener interfaces
 * carry the row's user actions to whoever handles them.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.litclass.view.QuickLikeItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.TextViewEx;

import java.util.List;

public class DynamicListBaseItemView  extends RelativeLayout  {
    public static final int CONTENT_TEXT_SIZE = 14;

    protected long mOwnerId;
    protected boolean mIsTeacher;
    protected long mActId;
    protected long mSid;
    protected long mCid;
    protected long mBid;
    protected int mIndex;

    protected ImageView mAvatarIv;
    /**
     * Set by getAvatar and read when a bitmap is delivered; it picks which placeholder setAvatar
     * shows for a null bitmap.
     */
    private boolean avatarDefault;
    protected TextView mTimeTv;
    protected MonitorTextView mTitleTv;
    protected TextViewEx mContentTv;
    protected OnAvatarClickListener mOnAvatarClickListener;
    protected ImageView mDivLine;
    protected View mQuickLikeZone;
    /**
     * Current avatar request of this row; each delivered result's tag is compared with its
     * requestTag.
     */
    protected FileItem avatarFileItem;
    protected View mCuteZone;
    protected View mLoveZone;
    protected View mEmbZone;
    protected View mRisusZone;
    protected TextView mCuteTv;
    protected TextView mLoveTv;
    protected TextView mEmbTv;
    protected TextView mRisusTv;
    protected ImageView mCuteIv;
    protected ImageView mLoveIv;
    protected ImageView mEmbIv;
    protected ImageView mRisusIv;
    protected String mLogTrackInfo;
    public static final int MAX_LINE = 5;
    /**
     * A single target serves every avatar load of this view, so a result from an earlier binding
     * can still arrive here; the tag check below filters those out.
     */
    private SimpleITarget<Bitmap> avatarTarget = new SimpleITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int tag) {
            applyAvatarResult(result, tag);
        }

        public void applyAvatarResult(Bitmap result, int tag) {
            // If avatarFileItem is null or the tags differ, the result is dropped and the image
            // view keeps what it had.
            if(avatarFileItem != null && avatarFileItem.requestTag == tag) {
                setAvatar(result, avatarDefault);
            }
        }
    };

    public DynamicListBaseItemView(Context context) {
        super(context);
    }

    public DynamicListBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        mOnAvatarClickListener = listener;
    }

    public interface OnOperListener {
        boolean isLiking();
        boolean onLongClickLike(long ownerId, boolean isTeacher, String logTrackInfo);
        void onLike(long ownerId, boolean isTeacher, String logTrackInfo);
        void onShare(long actId, long bid);
        void onThumbClick(long actId, int index);
        void onAudioPlay(long actId, String videoUrl, String logTrackInfo, int Idx);
        void onSeekTo(int seek, long actId, int Idx);
        void onDetail(long actId);
        void onSingleClick(int index, long mSid, int type);
        void showCommentBar(long fid);
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(long logId, boolean isTeacher, long bid);
    }

    /**
     * The flag is overwritten on each call, so a load still pending from an earlier call uses the
     * newest placeholder choice.
     */
    public ITarget<Bitmap> getAvatar(boolean defaultAvatar) {
        avatarDefault = defaultAvatar;
        return avatarTarget;
    }

    /**
     * A null bitmap shows ic_default_avatar when defaultAvatar is true, otherwise
     * ic_relative_default_f; the call does nothing until mAvatarIv has been assigned.
     */
    public void setAvatar(Bitmap bitmap, boolean defaultAvatar) {
        if (mAvatarIv == null)
            return;
        if (bitmap != null) {
            mAvatarIv.setImageBitmap(bitmap);
        } else {
            if (defaultAvatar) {
                mAvatarIv.setImageResource(R.drawable.ic_default_avatar);
            }else{
                mAvatarIv.setImageResource(R.drawable.ic_relative_default_f);
            }
        }
    }
    /**
     * mQuickLikeZone is not assigned in this class, so this returns early until it is set; after
     * that, all four zones must exist in it, because each findViewById result is used without a
     * null check.
     */
    protected void initQuickZone(){
        if (mQuickLikeZone == null)
            return;
        mCuteZone = mQuickLikeZone.findViewById(R.id.view_cute);
        mCuteTv = (TextView)mCuteZone.findViewById(R.id.tv_cute);
        mCuteIv = (ImageView)mCuteZone.findViewById(R.id.iv_cute);
        mLoveZone = mQuickLikeZone.findViewById(R.id.view_love);
        mLoveTv = (TextView)mLoveZone.findViewById(R.id.tv_love);
        mLoveIv = (ImageView)mLoveZone.findViewById(R.id.iv_love);
        mEmbZone = mQuickLikeZone.findViewById(R.id.view_emb);
        mEmbTv = (TextView)mEmbZone.findViewById(R.id.tv_emb);
        mEmbIv = (ImageView)mEmbZone.findViewById(R.id.iv_emb);
        mRisusZone = mQuickLikeZone.findViewById(R.id.view_risus);
        mRisusTv = (TextView)mRisusZone.findViewById(R.id.tv_risus);
        mRisusIv = (ImageView)mRisusZone.findViewById(R.id.iv_risus);
    }
    /**
     * Slots cute, love, emb and risus take the types in list order, and slots past the end of the
     * list get type 0; for example, types [2, 4] give the cute slot type 2, the love slot type 4
     * and the last two slots type 0. A null types list leaves every slot untouched.
     */
    protected void setQuickLikeInfo(List<ActiListItem.QuickLikeItem> quickLikeList){
        List<Integer> types = ActiListItemView.getQuickLikeType(quickLikeList);
        if(types != null){
            int size = types.size();
            // The type is reset to 0 before each slot, so a slot never keeps the type of the slot
            // before it.
            int type = 0;
            if(size > 0)
                type = types.get(0);
            List<ActiListItem.QuickLikeItem> typeQuilckLikeList = ActiListItemView.getQuickLikesByType(quickLikeList, type);
            ActiListItemView.setQuickLike1(getContext(), mCuteZone, mCuteIv, mCuteTv, type, typeQuilckLikeList);

            if(1 < size)
                type = types.get(1);
            else
                type = 0;
            typeQuilckLikeList = ActiListItemView.getQuickLikesByType(quickLikeList, type);
            ActiListItemView.setQuickLike1(getContext(), mLoveZone, mLoveIv, mLoveTv, type, typeQuilckLikeList);

            if(2 < size)
                type = types.get(2);
            else
                type = 0;
            typeQuilckLikeList = ActiListItemView.getQuickLikesByType(quickLikeList, type);
            ActiListItemView.setQuickLike1(getContext(), mEmbZone, mEmbIv, mEmbTv, type, typeQuilckLikeList);

            if(3 < size)
                type = types.get(3);
            else
                type = 0;
            typeQuilckLikeList = ActiListItemView.getQuickLikesByType(quickLikeList, type);
            ActiListItemView.setQuickLike1(getContext(), mRisusZone, mRisusIv, mRisusTv, type, typeQuilckLikeList);
        }
    }

    /**
     * Same slot filling as setQuickLikeInfo, for the litclass QuickLikeItem list, through the Lit
     * variants of the helpers.
     */
    protected void setLitQuickLikeInfo(List<QuickLikeItem> quickLikeList){
        List<Integer> types = ActiListItemView.getLitQuickLikeType(quickLikeList);
        if(types != null){
            int size = types.size();
            int type = 0;
            if(size > 0)
                type = types.get(0);
            List<QuickLikeItem> typeQuilckLikeList = ActiListItemView.getLitQuickLikesByType(quickLikeList, type);
            ActiListItemView.setLitQuickLike1(getContext(), mCuteZone, mCuteIv, mCuteTv, type, typeQuilckLikeList);

            if(1 < size)
                type = types.get(1);
            else
                type = 0;
            typeQuilckLikeList = ActiListItemView.getLitQuickLikesByType(quickLikeList, type);
            ActiListItemView.setLitQuickLike1(getContext(), mLoveZone, mLoveIv, mLoveTv, type, typeQuilckLikeList);

            if(2 < size)
                type = types.get(2);
            else
                type = 0;
            typeQuilckLikeList = ActiListItemView.getLitQuickLikesByType(quickLikeList, type);
            ActiListItemView.setLitQuickLike1(getContext(), mEmbZone, mEmbIv, mEmbTv, type, typeQuilckLikeList);

            if(3 < size)
                type = types.get(3);
            else
                type = 0;
            typeQuilckLikeList = ActiListItemView.getLitQuickLikesByType(quickLikeList, type);
            ActiListItemView.setLitQuickLike1(getContext(), mRisusZone, mRisusIv, mRisusTv, type, typeQuilckLikeList);
        }
    }
    /**
     * A null or empty likes list hides the zone, icon and text; otherwise all three are shown and
     * the text joins the owner names from getLikeOwnerString with the label for the type.
     */
    protected void setQuickLike(Context context, View viewZone, ImageView iv, TextView tv, int type,
                                List<ActiListItem.QuickLikeItem> likes,
                                boolean consistentOrNot) {
        if(viewZone == null ||iv == null || tv == null)
            return;
        if(likes != null && !likes.isEmpty()){
            viewZone.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            try {
                // A type outside 1 to 5 keeps icon resource 0 and an empty label.
                int iconResource = 0;
                String content = "";
                if(type == 1){          //cute
                    iconResource = R.drawable.ic_quicklike_bud;
                    content = context.getResources().getString(R.string.str_quicklike_cute);
                }else if(type == 2){    //love
                    iconResource = R.drawable.ic_quicklike_like;
                    content = context.getResources().getString(R.string.str_quicklike_love);
                }else if(type == 5){    //amaze
                    iconResource = R.drawable.ic_quicklike_lol;
                    content = context.getResources().getString(R.string.str_quicklike_amaze);
                }else if(type == 3){      //emb
                    iconResource = R.drawable.ic_quicklike_lol;
                    content = context.getResources().getString(R.string.str_quicklike_emb);
                }else if(type == 4){      //risus
                    iconResource = R.drawable.ic_quicklike_happy;
                    content = context.getResources().getString(R.string.str_quicklike_risus);
                }
                // consistentOrNot alone decides whether the icon stays visible; the icon was made
                // visible above and is hidden again here when the flag is false.
                if (consistentOrNot) {
                    iv.setImageResource(iconResource);
                    iv.setVisibility(View.VISIBLE);
                } else
                    iv.setVisibility(View.GONE);

                String quickLikeString = ActiListItemView.getLikeOwnerString(context, likes);
                tv.setText(ActiListItemView.getCommentText(context, quickLikeString, content, true));
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            iv.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            viewZone.setVisibility(View.GONE);
        }
    }

    public void setIndex(int index) {
        mIndex = index;
    }
    /**
     * A null action leaves the previous avatarFileItem in place, so its tag stays the one that
     * results are matched against.
     */
    public void setAvatarFileItem(BaseItem action){
        if(action != null) {
            avatarFileItem = action.avatarItem;
        }
    }
}
