package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntBabyInfoView;
import com.dw.btime.bpgnt.view.PgntFmItemView;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.ImageCacheMgr;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.ad.AdFlow;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.pregnant.api.FetusInfo;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.parenting.interfaces.OnParentingDisscussListener;
import com.dw.btime.parenting.interfaces.OnParentingFMPlayListener;
import com.dw.btime.parenting.interfaces.OnParentingTipListener;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
import com.dw.btime.parenting.view.ParentingNoteHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardHolder;
import com.dw.btime.parentv3.interfaces.OnParentV3EmptyTaskListener;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Locale-less String.format and plurals in this class follow the device default locale, so decimal
 * separators in the stature and weight texts can differ by locale.
 */
@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class ParentMainBaseFragment extends BaseListFragment implements PgntListNavItemView.onNavItemClickListener, OnParentingDisscussListener, OnParentingFMPlayListener,
        OnParentingTipListener, OnQbburlJumpListener, ParentingNoteHolder.OnNoteClickListener, ParentingNutritionCardHolder.OnLogListener, OnParentV3EmptyTaskListener {
    protected LinearLayout mPgntMainHeader;
    protected PgntBabyInfoView mCurrentBabyInfoView;
    protected BabyData mCurBabyData;
    protected long mCurBid;
    protected Date mSelectedDate;
    protected long mPregTime = 0;
    protected TextView mTipTv;
    protected int mAvatarWidth, mAvatarHeight;
    protected int mAvatarLoadState = 0;//1:正在加载，2:加载完成
    protected int mAvatarLoadTag = 0;
    private NavItemHolder navHolder;
    private boolean autoRefresh = true;
    private PgntFmItemView fmItemView;

    class NavItemHolder extends BaseRecyclerHolder {
        public PgntListNavItemView navItemView;
        public View divideView;

        public NavItemHolder(View itemView) {
            super(itemView);
            navItemView = (PgntListNavItemView) itemView.findViewById(R.id.nav_item_view);
            divideView = itemView.findViewById(R.id.v_pgnt_head_divide);
        }
    }

    static class TopLineHolder extends BaseRecyclerHolder {
        ImageView topLineView;

        public TopLineHolder(View itemView) {
            super(itemView);
            topLineView = (ImageView) itemView.findViewById(R.id.top_line);
        }
    }

    public static class TipItem extends BaseItem {
        public String logTrackInfo;

        public TipItem(int itemType) {
            super(itemType);
        }
    }

    // Builds the header tip item only when the selected day is today, the baby was not registered
    // today, the user has access level 1 and pregnancy is at most 84 days (12 weeks). Otherwise it
    // returns null, so callers must allow a missing tip.
    protected TipItem makeItemTip() {
        if (mSelectedDate == null) {
            return null;
        }
        // A baby registered today gets no tip, even when every other condition holds.
        if (mCurBabyData != null && mCurBabyData.getRegTime() != null && DateUtils.isTheSameDay(System.currentTimeMillis(), mCurBabyData.getRegTime().getTime())) {
            return null;
        }
        if (DateUtils.isTheSameDay(System.currentTimeMillis(), mSelectedDate.getTime())) {
            int access = Utils.getBabyRight(mCurBabyData);
            if (access == 1) {
                if (BTDateUtils.calculatePregDate(mPregTime, new Date()) <= 84) {
                    return new TipItem(1);
                }
            }
        }
        return null;
    }


    // Returns the first care record, in list order, whose exam day is on or after the selected
    // day. Both sides are cut to midnight, so an exam later on the same day still counts. Returns
    // null without access level 1 or a matching record.
    protected PrenatalCareData findCurrentData() {
        int access = Utils.getBabyRight(mCurBabyData);
        if (access == 1) {
            List<PrenatalCareData> list = BTEngine.singleton().getPregnantMgr().getCareDataList(mCurBid);
            if (list != null) {
                PrenatalCareData retDate;
                long mCurrTime = DateUtils.getCustomTimeInMillis(mSelectedDate, 0, 0, 0, 0);
                for (int i = 0; i < list.size(); i++) {
                    retDate = list.get(i);
                    if (retDate != null) {
                        if (retDate.getExamDate() != null && DateUtils.getCustomTimeInMillis(retDate.getExamDate(), 0, 0, 0, 0) >= mCurrTime) {
                            return retDate;
                        }
                    }

                }
            }
        }
        return null;
    }

    // Type 16 is a post with a photo and 15 is one without. An existing item with the same type
    // and post id is updated and reused instead of rebuilt. Returns false only for a null post.
    protected boolean addCommunityPostToList(List<BaseItem> items, Post post) {
        if (post == null) {
            return false;
        }
        CommunityPostItem item;
        boolean hasImage = Utils.isPostWithPhoto(post);
        int type;
        if (hasImage) {
            type = 16;
        } else {
            type = 15;
        }
        item = null;
        if (mItems != null) {
            // A post without an id uses -1, so it can only match an existing item whose pid is
            // also -1.
            long pid = -1;
            if (post.getId() != null) {
                pid = post.getId();
            }
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem tmp = mItems.get(i);
                if (tmp != null) {
                    if (hasImage) {
                        if (tmp.itemType == 16) {
                            CommunityPostItem tmpItem = (CommunityPostItem) tmp;
                            if (tmpItem.pid == pid) {
                                tmpItem.update(post, getContext());
                                item = tmpItem;
                                // Removing the matched item from mItems means a second call with
                                // the same post creates a new item instead of taking this one
                                // again.
                                mItems.remove(i);
                                break;
                            }
                        }
                    } else {
                        if (tmp.itemType == 15) {
                            CommunityPostItem tmpItem = (CommunityPostItem) tmp;
                            if (tmpItem.pid == pid) {
                                tmpItem.update(post, getContext());
                                item = tmpItem;
                                mItems.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (item == null) {
            item = new CommunityPostItem(type, post, getContext());
        }
        items.add(item);
        return true;
    }

    // Maps flow types 1, 2, 3 and 4 to item types 14, 13, 11 and 12. Any other flow type adds
    // nothing and returns false. adFlow must not be null.
    protected boolean addAdFlowToList(List<BaseItem> items, AdFlow adFlow, boolean isFirst) {
        int type = -1;
        if (adFlow.getFlowType() == 2) {
            type = 13;
        } else if (adFlow.getFlowType() == 4) {
            type = 12;
        } else if (adFlow.getFlowType() == 3) {
            type = 11;
        } else if (adFlow.getFlowType() == 1) {
            type = 14;
        }
        if (type != -1) {
            CommunityPromItem item = new CommunityPromItem(type, adFlow);
            item.isFirst = isFirst;
            items.add(item);
            return true;
        }
        return false;
    }

    protected NavItemHolder setupHead(ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.pgnt_main_list_head, viewGroup, false);
        // The header view is tagged 1000.
        itemView.setTag(1000);
        navHolder = new NavItemHolder(itemView);
        mPgntMainHeader = (LinearLayout) itemView;
        mCurrentBabyInfoView = (PgntBabyInfoView) itemView.findViewById(R.id.temp_baby_info_view);
        mCurrentBabyInfoView.getAvatarImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
                int preDate = getPregDate();
                FetusInfo info = mgr.getFetusInfo(mCurBid, preDate);
                onBabyInfoViewClick(info);
            }
        });
        mTipTv = (TextView) itemView.findViewById(R.id.tv_tip);
        mCurrentBabyInfoView.setEditOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toEdit();
            }
        });
        return navHolder;
    }

    protected void toEdit() {
        Intent intent = new Intent(getContext(), PgntBabyEditActivity.class);
        intent.putExtra("from_edit", true);
        intent.putExtra("bid", mCurBid);
        // Request code 129 identifies the result of this edit screen in onActivityResult.
        startActivityForResult(intent, 129);
    }

    // preDate is a day count and 56 days is eight weeks, so before that point the head length is
    // shown in millimetres.
    protected boolean beforeEightWeeks() {
        int preDate = BTDateUtils.calculatePregIndex(mPregTime, mSelectedDate, getBeforeDays()) + 1 - getBeforeDays();
        return preDate < 56;
    }

    // A null info skips every field but still refreshes the week header. A null length or weight
    // hides its container, and a negative value clears its text.
    protected void loadHead(FetusInfo info) {
        if (info != null) {
            if (info.getCrLength() != null) {
                int crLength = info.getCrLength();

                // Millimetre branch: crLength 12000 gives 12.0 and "12", and 12500 gives 12.5 and
                // "12.5". The digit check truncates, so 12003 gives t 1200 and "12", with the
                // third decimal dropped.
                if (beforeEightWeeks()) {//显示毫米
                    float tmpLength = crLength / 1000f;
                    if (tmpLength >= 0) {
                        int t = (int) (tmpLength * 10 * 10);
                        int m = t % 100;
                        String lengthStr;
                        if (m == 0) {
                            lengthStr = String.valueOf((int) tmpLength);
                        } else {
                            m = m % 10;
                            if (m == 0) {
                                lengthStr = String.format("%.1f", tmpLength);
                            } else {
                                lengthStr = String.format("%.2f", tmpLength);
                            }
                        }
                        if (mCurrentBabyInfoView != null) {
                            mCurrentBabyInfoView.setStature(getResources().getString(R.string.str_pgnt_format18, lengthStr));
                        }
                    } else {
                        if (mCurrentBabyInfoView != null) {
                            mCurrentBabyInfoView.setStature("");
                        }
                    }
                } else {//显示厘米
                    // Centimetre branch: crLength 150000 gives "15" and 153000 gives "15.3".
                    float tmpLength = crLength / 10000f;
                    if (tmpLength >= 0) {
                        int t = (int) (tmpLength * 10);
                        String lengthStr;
                        if (t % 10 == 0) {
                            lengthStr = String.valueOf((int) tmpLength);
                        } else {
                            lengthStr = String.format("%.1f", tmpLength);
                        }
                        if (mCurrentBabyInfoView != null) {
                            mCurrentBabyInfoView.setStature(getResources().getString(R.string.str_pgnt_format1, lengthStr));
                        }
                    } else {
                        if (mCurrentBabyInfoView != null) {
                            mCurrentBabyInfoView.setStature("");
                        }
                    }
                }
            } else {
                if (mCurrentBabyInfoView != null) {
                    mCurrentBabyInfoView.setLengthContainerVisible(false);
                }
            }
            if (info.getWeight() != null) {
                // Weight 3000 gives "3" and 2500 gives "2.5".
                float tmpWeight = info.getWeight() / 1000f;
                if (tmpWeight >= 0) {
                    int t = (int) (tmpWeight * 10);
                    String weightStr;
                    if (t % 10 == 0) {
                        weightStr = String.valueOf((int) tmpWeight);
                    } else {
                        weightStr = String.format("%.1f", tmpWeight);
                    }
                    if (mCurrentBabyInfoView != null) {
                        mCurrentBabyInfoView.setWeight(getResources().getString(R.string.str_pgnt_format2, weightStr));
                    }

                } else {
                    if (mCurrentBabyInfoView != null) {
                        mCurrentBabyInfoView.setWeight("");
                    }
                }
            } else {
                if (mCurrentBabyInfoView != null) {
                    mCurrentBabyInfoView.setWeightContainerVisible(false);
                }
            }
            if (info.getPreDate() != null) {
                int preDate = info.getPreDate();
                // A negative preDate means after birth, and its absolute value is the day count
                // shown.
                if (preDate < 0) {//产后
                    if (mCurrentBabyInfoView != null) {
                        mCurrentBabyInfoView.setPgntStatus(R.string.str_pgnt_after_preg);
                        mCurrentBabyInfoView.setPgntStatusTimeVisible(true);
                        mCurrentBabyInfoView.setPgntStatusTime(getResources().getQuantityString(R.plurals.str_pgnt_format3, -preDate, -preDate));
                    }
                } else {//孕中
                    if (mCurrentBabyInfoView != null) {
                        // Day counts up to 280 show as pregnancy days. Past 280 the status
                        // switches and the day text is hidden.
                        if (preDate <= 280) {
                            mCurrentBabyInfoView.setPgntStatusTime(getResources().getQuantityString(R.plurals.str_pgnt_format3, preDate, preDate));
                            mCurrentBabyInfoView.setPgntStatusTimeVisible(true);
                            mCurrentBabyInfoView.setPgntStatus(R.string.str_pgnt_preg_day_lenght);
                        } else {
                            mCurrentBabyInfoView.setPgntStatusTimeVisible(false);
                            mCurrentBabyInfoView.setPgntStatus(R.string.str_pgnt_ready_preg);
                        }
                    }
                }
            } else {
                if (mCurrentBabyInfoView != null) {
                    mCurrentBabyInfoView.setPgntStatusTime("");
                }
            }

            if (mTipTv != null) {
                if (!TextUtils.isEmpty(info.getTip())) {
                    mTipTv.setText(String.format(Locale.getDefault(), getString(R.string.mark_content_mark), info.getTip()));
                } else {
                    mTipTv.setText("");
                }
                String url = info.getUrl();
                String logTrackInfo = info.getLogTrackInfo();
                // The click listener is only set when a url is present.
                if (!TextUtils.isEmpty(url)) { mTipTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onJump(url, "", logTrackInfo, null);
                    }
                });
                }
            }

            loadAvatar(info.getTinyAvatar());
        }
        setupWeekPreg();
    }

    // An empty url clears the avatar. A url containing "http" is cached on disk under the MD5 of
    // url plus baby id, so the same url for two babies gives two files. Any other value is read as
    // file data, and its fit-in url and local path come from ImageUrlUtil.
    protected void loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            mCurrentBabyInfoView.setAvatar(null);
            return;
        }
        // The cache folder must exist before a downloaded avatar can be written into it.
        File file2 = new File(Config.getPregnentCachePath());
        if (!file2.exists()) {
            file2.mkdirs();
        }
        String localPath = null;
        String logoUrl;
        if (url.contains("http")) {
            logoUrl = url;
            //下载的是网络地址的头像
            String md5 = null;
            try {
                md5 = new MD5Digest().md5crypt(logoUrl + mCurBid);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(md5)) {
                // If hashing fails, the file falls back to the baby id name, so a later avatar url
                // for the same baby reuses that file.
                localPath = Config.getPregnentCachePath() + File.separator + mCurBid + ".jpg";
            } else {
                localPath = Config.getPregnentCachePath() + File.separator + md5 + ".jpg";
            }
        } else {
            logoUrl = null;
            //下载的是btime的头像
            FileData fileData;
            try {
                fileData = FileDataUtils.createFileData(url);
                // A null file data leaves the current avatar unchanged.
                if (fileData == null) return;
                String[] res = ImageUrlUtil.getFitinImageUrl(fileData, mAvatarWidth, mAvatarHeight, true);
                if (res != null) {
                    logoUrl = res[0];
                    localPath = res[1];
                }

            } catch (Exception e) {

            }

        }
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            final boolean[] needSave = {false};
            // A file already on disk is served from the memory cache first. On a miss it is
            // decoded, and a successful decode is then stored in that cache under the same key.
            if (file.exists()) {
                Bitmap bmp = null;
                try {
                    String key = avatarCacheKey(localPath, mAvatarWidth, mAvatarHeight);
                    bmp = ImageCacheMgr.getInstance().getBitmap(key);
                    if (bmp == null) {
                        bmp = BTBitmapUtils.loadFitOutBitmap(localPath, mAvatarWidth, mAvatarWidth, true);
                        needSave[0] = true;
                    }
                    if (mCurrentBabyInfoView != null) {
                        if (bmp != null) {
                            mCurrentBabyInfoView.setAvatar(bmp);
                            if (needSave[0]) {
                                ImageCacheMgr.getInstance().setBitmap(key, bmp);
                            }
                        } else {
                            mCurrentBabyInfoView.setAvatar(null);
                        }
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
            } else {
                // A missing file is downloaded asynchronously, and the state becomes 1 until
                // onAvatarLoaded runs.
                mAvatarLoadTag = Request.generateRequestTag();
                mAvatarLoadState = 1;
                BTImageLoader.loadImage(this, logoUrl, localPath,
                        2, mAvatarWidth, mAvatarHeight,
                        bitmapTarget, mAvatarLoadTag);
            }


        }
    }

    // Example key: "/cache/a.jpg_120_120_pgntAvatar". The size is part of the key, so the same
    // file at another avatar size is cached separately.
    private String avatarCacheKey(String path, int w, int h) {
        String key = path + "_" + w + "_" + h + "_pgntAvatar";
        return key;
    }

    // A loaded bitmap is turned into a circle before display, and the state becomes 2. A null
    // bitmap sets state 3, a value the field's comment does not list.
    private void onAvatarLoaded(int requestTag, Bitmap data, String url) {
        Bitmap bitmap = data;
        if (bitmap != null) {
            try {
                bitmap = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                if (mCurrentBabyInfoView != null) {
                    mCurrentBabyInfoView.setAvatar(bitmap);
                }
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
            mAvatarLoadState = 2;
        } else {
            mAvatarLoadState = 3;
        }
    }

    // Pregnancy day for the selected date, as opposed to todayPreDate below, which always uses the
    // current date.
    protected int getPregDate() {
        return BTDateUtils.calculatePregDate(mPregTime, mSelectedDate);
    }

    protected int todayPreDate() {
        return BTDateUtils.calculatePregDate(mPregTime, new Date());
    }

}
