package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.dw.btime.Help;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntArticleGGView;
import com.dw.btime.bpgnt.view.PgntFmItem;
import com.dw.btime.bpgnt.view.PgntFmItemView;
import com.dw.btime.bpgnt.view.PgntListNavItemView;
import com.dw.btime.bpgnt.view.PgntTopicView;
import com.dw.btime.dto.ad.AdTrackApi;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.pregnant.api.FetusInfo;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.mediapicker.cache.MD5FileNameGenerator;
import com.dw.btime.parentassist.view.ParentAstBuyItemView;
import com.dw.btime.parenting.interfaces.OnParentingDisscussListener;
import com.dw.btime.parenting.interfaces.OnParentingFMPlayListener;
import com.dw.btime.parenting.interfaces.OnParentingTipListener;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
import com.dw.btime.parenting.view.InviteItem;
import com.dw.btime.parenting.view.ParentTaskSubItem;
import com.dw.btime.parenting.view.ParentingAlbumCardItem;
import com.dw.btime.parenting.view.ParentingNoteCardItem;
import com.dw.btime.parenting.view.ParentingNoteHolder;
import com.dw.btime.parenting.view.ParentingNutritionCardHolder;
import com.dw.btime.parentv3.interfaces.OnParentV3EmptyTaskListener;
import com.dw.btime.treasury.view.TreasuryAudioItemView;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnScrolledListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"InflateParams", "SimpleDateFormat", "DefaultLocale"})
public class ParentMainBaseFragment extends BaseListFragment implements PgntListNavItemView.onNavItemClickListener, OnParentingDisscussListener,
        OnParentingFMPlayListener, OnParentingTipListener, OnQbburlJumpListener, ParentingNoteHolder.OnNoteClickListener, ParentingNutritionCardHolder.OnLogListener,
        OnParentV3EmptyTaskListener {

    protected RecyclerListView mRecyclerListView;
    public ParentingAdapter mParentingAdapter;

    public List<BabyData> babyList;
    private boolean autoRefresh = true;
    private boolean hasCurrentPlayback;
    private int firstPosition;

    private NavItemHolder navHolder;
    private View headerView;
	private PgntFmItemView fmItemView;
    private boolean babyCreateClicked = false;

    // 收到广播后强制刷新全部
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Always forces a full refresh. refreshAll is empty in this class, so the broadcast
            // has an effect only where a subclass overrides it.
            ParentMainBaseFragment.this.refreshAll(true);
        }
    };

    class NavItemHolder extends BaseRecyclerHolder {
        public PgntListNavItemView navItemView;
        public View divideView;

        public NavItemHolder(View itemView) {
            super(itemView);
            navItemView = (PgntListNavItemView)itemView.findViewById(R.id.nav_item_view);
            divideView = itemView.findViewById(R.id.v_pgnt_head_divide);
        }
    }

    // Only the first baby in babyList is considered. A null relatives count is treated as 0, so
    // the invite shows when at most one relative exists and the baby right is 1. It adds nothing
    // for an empty list or a null first baby.
    private void addInviteItem(List<BaseItem> items) {
        if (items == null || items.isEmpty())
            return;
        if (babyList == null || babyList.isEmpty())
            return;
        BabyData babyData = babyList.get(0);
        if (babyData != null) {
            int familyNum = babyData.getRelativesNum() == null ? 0 : babyData.getRelativesNum();
            int authority = Utils.getBabyRight(babyData);
            if (familyNum <= 1 && authority == 1) {
                boolean isDad = false;
                String title = "";
                if (babyData.getRelationship() != null) {
                    int relaCode = Utils.getRelaCode(babyData.getRelationship());
                    // Relation code 0 switches to the dad wording. Any other code, or a null
                    // relationship, keeps the mom wording.
                    if (relaCode == 0) {
                        isDad = true;
                    }
                }
                String momText = getResources().getString(R.string.str_parenting_invite_relative_mom, babyData.getNickName());
                title = momText;
                if (isDad) {
                    String dadText = getResources().getString(R.string.str_parenting_invite_relative_dad, babyData.getNickName());
                    title = dadText;
                }
                InviteItem item = new InviteItem(47);
                // A null BID is stored as 0.
                item.bid = babyData.getBID() == null ? 0L : babyData.getBID();
                item.title = title;
                item.isInviteDad = isDad;
                // Inserting at index 1 needs at least one existing item, which the isEmpty check
                // above guarantees, so the invite lands right after the first row.
                items.add(1,item);
            }
        }
    }

    public class RecyclerViewScrollListener implements OnScrolledListener {

        protected RecyclerViewScrollListener() {

        }

        @Override
        public void onIdea() {
            // Ad banner visibility is recomputed only when scrolling settles, not on each scroll
            // step.
            updateAdBannerVisibility();
        }

        @Override
        public void onScrolled(int currX, int currY, int state) {


        }
    }

    // Removes only the first item of type 41. The adapter is told about the removal at i, then
    // about the range of rows after it, because each of those rows has moved up one position. When
    // i equals the new size, the removed row was last and no rows follow. If the adapter is null,
    // the list still changes but no view is notified.
    public void removeUnreadItem(){
        if(mItems==null||mItems.isEmpty()){
            return;
        }
        for (int i = 0; i < mItems.size(); i++){
            BaseItem item = mItems.get(i);
            if(item!=null&&item.itemType==41){
                mItems.remove(i);
                if(mParentingAdapter!=null){
                    mParentingAdapter.notifyItemRemoved(i);
                    if(i!=mItems.size()){
                        mParentingAdapter.notifyItemRangeChanged(i, (mItems.size()-i));
                    }
                }
                break;
            }

        }
    }

    static class TopLineHolder extends BaseRecyclerHolder {
        ImageView topLine;
        public TopLineHolder(View itemView) {
            super(itemView);
            topLine = (ImageView)itemView.findViewById(R.id.top_line);
        }
    }
	// 提醒描述holder，使用专用字体
    static class CareHolder extends BaseRecyclerHolder {
        TextView remindDesView;
        public CareHolder(View itemView) {
            super(itemView);

            remindDesView = (TextView)itemView.findViewById(R.id.tv_pgnt_remind_des);
            // The font file name is stored in Config, which is shared. So it is worked out once,
            // from an MD5-based name for the font URL plus ".ttf", and later holders reuse it. If
            // the generator gives an empty name, "YaSong.ttf" is used instead.
            if (TextUtils.isEmpty(Config.font_file_name)) {
                String fileName = "";
                if (TextUtils.isEmpty(Config.font_file_name)) {
                    MD5FileNameGenerator mg = new MD5FileNameGenerator();
                    fileName = mg.generator("http://cdn.example/cnt0/font/FZYYS.ttf");
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = "YaSong.ttf";
                    } else {
                        fileName += ".ttf";
                    }
                }
                Config.font_file_name = fileName;
            }
            String fontPath  = new File(Config.getFontPath(), Config.font_file_name).getAbsolutePath();
            // Typeface.createFromFile throws a RuntimeException when the file is missing or
            // unreadable. Catching it leaves the view with its default typeface rather than
            // crashing the bind.
            try{
                Typeface typeface = Typeface.createFromFile(fontPath);
                remindDesView.setTypeface(typeface);
            }catch (RuntimeException e){
            }
        }

        /**
         * Adds 14dp of bottom padding when an FM item follows and 8dp otherwise. It does nothing
         * if the view or its context is missing.
         */
        public void setBottomPadding(boolean hasFM){
            if(itemView == null){
                return;
            }
            Context context = itemView.getContext();
            if(context == null){
                return;
            }
            itemView.setPadding(0, 0, 0, ScreenUtils.dp2px(context, hasFM ? 14.0F : 8.0F));
        }
    }

	public static class TipItem extends BaseItem {
        public String logTrackInfo;
        public TipItem(int type) {
            super(type);
        }
    }
	public static class DivItem extends BaseItem {
		public boolean needLine;
        DivItem(int type, boolean needLine) {
            super(type);
            this.needLine = needLine;
        }
    }

    // This hook and the ones below return neutral defaults or do nothing here. Behaviour comes
    // from subclasses that override them.
    protected int getCurrentAlbumId() {
        return 0;
    }

    protected int getCurrentAudioId() {
        return 0;
    }

    @Override
    public boolean canAnimPlay() {
        return false;
    }

    // hasCurrentPlayback holds the large-font setting last applied here, so the walk runs only
    // when the setting flips. Only children currently attached to the list are visited. A child's
    // tag is checked first, so a tagged child is never matched by its view class below.
    @Override
    public void onFontChanged() {
        Config config = BTEngine.singleton().getConfig();
        if (hasCurrentPlayback != config.isLargeFont()) {
            hasCurrentPlayback = config.isLargeFont();
            if (mRecyclerListView != null) {
                int count = mRecyclerListView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = mRecyclerListView.getChildAt(i);
                    if (child != null) {
                        Object tag = child.getTag();
                        if (tag != null) {
                            if (tag instanceof TextView) {
                                BTViewUtils.updateTextSizeAfterFontChange((TextView)tag);
                            } else if(tag instanceof LocalRemindHolder){
                                ((LocalRemindHolder)tag).onFontChanged();
                            }else if(tag instanceof ArticleHolder){
                                ((ArticleHolder)tag).onFontChanged();
                            }
                        } else {
                            // Untagged children are matched by view class. A view not listed here
                            // keeps its old text size.
                            if (child instanceof PgntListNavItemView) {
                                ((PgntListNavItemView) child).onFontChanged();
                            } else if (child instanceof PgntArticleGGView) {
                                ((PgntArticleGGView)child).onFontChanged();
                            } else if (child instanceof TreasuryAudioItemView) {
                                ((TreasuryAudioItemView)child).onFontChanged();
                            } else if (child instanceof PgntFmItemView) {
                                ((PgntFmItemView)child).onFontChanged();
                            }else if(child instanceof ParentAstBuyItemView){
                                ((ParentAstBuyItemView)child).onFontChanged();
                            }else if(child instanceof  PgntTopicView){
                                ((PgntTopicView)child).onFontChanged();
                            }
                        }
                    }
                }
            }
        }
    }
	
    @Override
    public void play(ParentingAlbumCardItem item) {
    }

    @Override
    public void next(ParentingAlbumCardItem item) {
    }

    @Override
    public void prev(ParentingAlbumCardItem item) {
    }

    // An empty url returns false and logs nothing. Otherwise the click is logged before
    // navigating. A url that BTUrl cannot parse opens in the Help web view with title type 1, and
    // that case always counts as handled.
    @Override
    public boolean onJump(String url, String logAction, final String logTrackInfo, HashMap<String, String> logProps) {
        if (!TextUtils.isEmpty(url)) {
            addLog(logAction, logTrackInfo, logProps);
            BTUrl jumpURL = BTUrl.parser(url);
            if (jumpURL != null) {
                return loadBTUrl(jumpURL, null, 1, getPageName());

            } else {
                Intent intent = new Intent(getContext(), Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    protected boolean isParent() {
        return false;
    }

    protected boolean isCurrentPgnt() {
        return false;
    }

    protected void refreshAll(boolean needForce) {
    }

    @Override
    public void onClickToJoin(long fmId, String logAction, final List<AdTrackApi> logTracks) {
    }

    protected void updateTitleBarAlpha(int current) {
    }

    protected void onBabyInfoViewClick(FetusInfo info) {
    }

    protected boolean isCurrentDay() {
        return false;
    }

    protected boolean isInvite() {
        return false;
    }

    protected boolean isPregnant() {
        return false;
    }

    protected boolean hasTwoPage() {
        return false;
    }

    protected void playFM(PgntFmItem item) {
    }

    protected MainTabActivity getPgntMainParent() {
        return null;
    }

    protected void hideForceDialog() {
    }

    @Override
    public void onClickSearch() {
    }

    @Override
    public void onLog(String log, String trackInfo, HashMap<String, String> properties) {
    }

    @Override
    public void onNoteClicked(ParentingNoteCardItem item) {
    }

    public void onTaskSubClick(ParentTaskSubItem item) {
    }

    // Opens the qbb6 url first, then logs "Click_Add" with no extra properties.
    @Override
    public void onEmptyTaskAdd(String qbb6Url, String logTrackInfo) {
        onQbb6Click(qbb6Url);
        addLog("Click_Add", logTrackInfo, null);
    }

    public class ParentingAdapter extends BaseRecyclerAdapter {

        public ParentingAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        /**
         * Items in this list share the treasury cache directory for their cached files.
         */
        @Override
        public String getCacheDir() {
            return Config.getTreasuryCachePath();
        }
    }

    class PregnantCareRemindItem extends BaseItem {
        public String logTrackInfo;
        public long dataLid;
        public long dataId;
        public int dataLocal;
        public String remindText;

        /**
         * Ids left null in the source data stay 0. When item is null, logTrackInfo and remindText
         * are also left unset, even though values were passed.
         */
        public PregnantCareRemindItem(int type, PrenatalCareData item, String remindText, String trackInfo) {
            super(type);
            if(item != null) {
                logTrackInfo = trackInfo;
                if(item.getId() != null) {
                    this.dataId = item.getId();
                }
                if(item.getLid() != null) {
                    this.dataLid = item.getLid();
                }
                if(item.getLocal() != null) {
                    this.dataLocal = item.getLocal();
                }
                this.remindText = remindText;
            }
        }
    }

    static class LocalRemindHolder extends BaseRecyclerHolder{
        TextView desView;//描述文案
        TextView recordView;//记录文案
        private boolean largeFont;
        public LocalRemindHolder(@NonNull View itemView) {
            super(itemView);
            desView = (TextView)itemView.findViewById(R.id.tv_pgnt_local_remind_des);
            recordView = (TextView)itemView.findViewById(R.id.tv_pgnt_local_remind_record);
        }

        void setDescription(String description){
            if(desView != null){
                desView.setText(description);
            }
        }

        /**
         * The condition is true only when the setting differs from the last one seen. largeFont
         * starts false, so a first call with large font off resizes nothing. The flag is updated
         * afterwards in every case.
         */
        @Override
        public void onFontChanged(){
            boolean newLargeFont = BTEngine.singleton().getConfig().isLargeFont();
            if ((newLargeFont && !largeFont) || (!newLargeFont && largeFont)) {
                BTViewUtils.updateTextSizeAfterFontChange(desView);
                BTViewUtils.updateTextSizeAfterFontChange(recordView);
            }
            largeFont = newLargeFont;
        }
    }

    static class ArticleHolder extends BaseRecyclerHolder{
        ImageView imageView;//图片
        TextView titleView;
        TextView topicView;
        ImageView dividerImage;//分割线
        private boolean largeFont;
        public ArticleHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.img_pgnt_article_item);
            titleView = (TextView)itemView.findViewById(R.id.tv_pgnt_article_item_title);
            topicView = (TextView)itemView.findViewById(R.id.tv_pgnt_article_item_topic);
            dividerImage = (ImageView)itemView.findViewById(R.id.img_pgnt_article_item_top_divider);
        }

        void setTitle(String str){
            if(titleView != null){
                titleView.setText(str);
            }
        }

        void setTopic(String str){
            if(topicView != null){
                topicView.setText(str);
            }
        }

        /**
         * Same rule as LocalRemindHolder: text is resized only when the large-font setting differs
         * from the last value this holder saw.
         */
        @Override
        public void onFontChanged(){
            boolean newLargeFont = BTEngine.singleton().getConfig().isLargeFont();
            if ((newLargeFont && !largeFont) || (!newLargeFont && largeFont)) {
                BTViewUtils.updateTextSizeAfterFontChange(titleView);
                BTViewUtils.updateTextSizeAfterFontChange(topicView);
            }
            largeFont = newLargeFont;
        }
    }

}
