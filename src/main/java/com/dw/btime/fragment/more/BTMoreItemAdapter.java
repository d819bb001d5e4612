/*
 * Builds the rows of a settings-style "more" list in a RecyclerView from the BaseItem list kept by
 * the base adapter. onCreateViewHolder picks a view by type: a profile header, a button row, or
 * spacer and line views built in code. onBindViewHolder pairs each holder with its item:
 * UserInfoItem data goes to BTMoreUserInfoViewHolder and BTMoreButtonItem data goes to
 * ButtonHolder, and rows whose visible flag is false are collapsed. ButtonHolder fills the title,
 * description, icon and badges from a SelfButtonDTO plus engine state. Subclasses supply the
 * header click callbacks.
 */
package com.dw.btime.fragment.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.commons.SelfButtonDTO;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

/**
 * Abstract because the OnBTMoreUserInfoClickListener callbacks are left to subclasses; the adapter
 * passes itself as the listener on each header bind.
 */
public abstract class BTMoreItemAdapter extends BaseRecyclerAdapter implements BTMoreUserInfoViewHolder.OnBTMoreUserInfoClickListener {
    /**
     * These codes are used as viewType in onCreateViewHolder and compared with BaseItem.itemType
     * in the divider bind branch and in onViewAttachedToWindow.
     */
    public static final int TYPE_USER_INFO = 0;
    public static final int TYPE_BUTTON = 1;
    public static final int TYPE_DIV = 2;
    public static final int TYPE_MIDDLE_LINE = 3;
    public static final int TYPE_BOTTOM_LINE = 4;

    protected BTMoreItemAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any type not matched below falls through to the base adapter's onCreateViewHolder.
        if (viewType == TYPE_USER_INFO) {
            View view = inflater.inflate(R.layout.item_more_user_info, parent, false);
            return new BTMoreUserInfoViewHolder(view);
        } else if (viewType == TYPE_BUTTON) {
            View view = inflater.inflate(R.layout.mine_btn_item_view, parent, false);
            return new ButtonHolder(view);
        } else if (viewType == TYPE_DIV) {
            // The spacer is 10dp tall. The bind step shrinks it to 0 when its DividerItem is
            // hidden and restores this same height when it is shown.
            Space view = new Space(context);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(context, 10)));
            return new BaseRecyclerHolder(view);
        } else if (viewType == TYPE_MIDDLE_LINE) {
            // The 1px line has 45dp of left padding. The padding area shows the background color
            // and only the remaining width shows the line drawable.
            int padding = ScreenUtils.dp2px(context, 45);
            ImageView view = new ImageView(context);
            view.setBackgroundColor(context.getResources().getColor(R.color.setting_tv_bg_normal_color));
            view.setImageDrawable(new ColorDrawable(0xffeeeeee));
            view.setPadding(padding, 0, 0, 0);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return new BaseRecyclerHolder(view);
        } else if (viewType == TYPE_BOTTOM_LINE) {
            ImageView view = new ImageView(context);
            view.setImageDrawable(new ColorDrawable(0xffe0e0e0));
            // FIT_XY stretches the color drawable across the full width with no inset, unlike the
            // middle line.
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return new BaseRecyclerHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Super runs first so the base binding still happens when the bounds check below returns
        // early, for example when items has shrunk and position is now past its end.
        super.onBindViewHolder(holder, position);
        if (items == null || items.size() <= position || position < 0) {
            return;
        }
        BaseItem baseItem = items.get(position);
        // Both the holder type and the item type must match. A mismatched pair, such as a
        // ButtonHolder at a UserInfoItem position, gets nothing beyond the base bind.
        if (holder instanceof BTMoreUserInfoViewHolder && baseItem instanceof UserInfoItem) {
            BTMoreUserInfoViewHolder tempHolder = (BTMoreUserInfoViewHolder) holder;
            UserInfoItem tempItem = (UserInfoItem) baseItem;
            tempHolder.loadData(tempItem.mUserData);
            tempHolder.setSettingTip(tempItem.mSettingTipVisible);
            tempHolder.setLargeFont(tempItem.isLargeFont);
            // The listener is set again on every bind, so a recycled header always reports to this
            // adapter.
            tempHolder.setOnBTMoreUserInfoClickListener(this);
        } else if (holder instanceof ButtonHolder && baseItem instanceof BTMoreButtonItem) {
            ButtonHolder tempHolder = (ButtonHolder) holder;
            BTMoreButtonItem tempItem = (BTMoreButtonItem) baseItem;
            tempHolder.setInfo(tempItem.mButtonDTO);
            tempHolder.setLargeFont(tempItem.isLargeFont);
            ViewGroup.LayoutParams params=holder.itemView.getLayoutParams();
            Context mContext=holder.itemView.getContext();
            // Hidden rows stay in the list but are collapsed to 0 height and GONE. Because holders
            // are recycled, a visible row must restore the dimen height that an earlier hidden
            // item may have zeroed. setLayoutParams is called only when the height differs, so an
            // unchanged row requests no new layout.
            if(tempItem.visible){
                int height=mContext.getResources().getDimensionPixelOffset(R.dimen.more_set_item_height);
                if(params.height!=height){
                    params.height=height;
                    holder.itemView.setLayoutParams(params);
                }
                BTViewUtils.setViewVisible(holder.itemView);
            }else{
                if(params.height!=0){
                    params.height=0;
                    holder.itemView.setLayoutParams(params);
                }
                BTViewUtils.setViewGone(holder.itemView);
            }
        }else if(baseItem instanceof DividerItem&&baseItem.itemType==TYPE_DIV){
            ViewGroup.LayoutParams params=holder.itemView.getLayoutParams();
            int normal_height= ScreenUtils.dp2px(holder.itemView.getContext(),10);
            if(((DividerItem) baseItem).visible){
                if(params.height!=normal_height){
                    params.height=normal_height;
                    holder.itemView.setLayoutParams(params);
                }
                BTViewUtils.setViewVisible(holder.itemView);
            }else{
                if(params.height!=0){
                    params.height=0;
                    holder.itemView.setLayoutParams(params);
                }
                BTViewUtils.setViewGone(holder.itemView);
            }
        }
    }

    /**
     * Holds the data for the header row: the user record plus the setting-tip and large-font flags
     * that the bind copies onto the header holder.
     */
    public static class UserInfoItem extends BaseItem {
        public boolean isLargeFont=false;
        public boolean mSettingTipVisible;
        public UserData mUserData;
        public UserInfoItem(int itemType,UserData mUserData) {
            super(itemType);
            this.mUserData=mUserData;
        }
    }

    /**
     * Lets a spacer be hidden through its visible flag without removing it from items.
     */
    public static class DividerItem extends BaseItem {
        public boolean visible=true;
        public DividerItem(int itemType) {
            super(itemType);
        }
    }

    /**
     * Holds the data for a button row. buttonType, url and logTrackInfo are copied out of the DTO
     * at construction, so a later change to the DTO's fields does not reach them. visible
     * collapses the row, and isLocal suppresses the view log in onViewAttachedToWindow.
     */
    public static class BTMoreButtonItem extends BaseItem {
        public SelfButtonDTO mButtonDTO;
        /**
         * Stays -1 when the DTO or its button type is null.
         */
        public int buttonType = -1;
        public boolean isLocal;
        public boolean visible = true;
        public String url;
        public boolean isLargeFont = false;
        public String logTrackInfo;

        public BTMoreButtonItem(int itemType, SelfButtonDTO dto) {
            super(itemType);
            this.mButtonDTO = dto;
            if(mButtonDTO!=null){
                if (dto.getButtonType() != null) {
                    this.buttonType = dto.getButtonType();
                }
                this.url = dto.getUrl();
                this.logTrackInfo = dto.getLogTrackInfo();
            }
        }
    }

    /**
     * Holds one button row. It also acts as an image-load target whose loadResult puts a delivered
     * bitmap into the thumb.
     */
    public static class ButtonHolder extends BaseRecyclerHolder implements ITarget<Bitmap> {
        TextView titleView;
        TextView tipTextView;
        ImageView arrowView;
        ImageView thumbView;
        View rootView;
        TextView smallCountView;
        /**
         * Stores the bound DTO's type code, which updateBadge and updateCheckInTip read to decide
         * which indicator applies. It is 0 when there is no DTO or no type.
         */
        int buttonType;

        ButtonHolder(View view) {
            super(view);
            this.rootView = view.findViewById(R.id.root_item);
            this.thumbView = (ImageView) view.findViewById(R.id.thumb);
            this.arrowView = (ImageView) view.findViewById(R.id.arrow_iv);
            this.tipTextView = (TextView) view.findViewById(R.id.tip_tv);
            this.smallCountView = (TextView) view.findViewById(R.id.small_count_tv);
            this.titleView = (TextView) view.findViewById(R.id.title_tv);
        }

        public void setInfo(SelfButtonDTO dto) {
            // With no DTO the row is shown blank and disabled. The indicators are still refreshed
            // so a recycled row drops old badges: type 0 reaches updateBadge's default case and
            // hides the count.
            if (dto == null) {
                buttonType = 0;
                BTViewUtils.setViewInVisible(arrowView);
                BTViewUtils.setViewEnable(rootView, false);
                BTViewUtils.setTextView(titleView, "");
                BTViewUtils.setTextView(tipTextView, "");
                BTViewUtils.setViewInVisible(tipTextView);
                setThumbBitmap(null);
                refreshIndicators();
                return;
            }
            buttonType = dto.getButtonType() == null ? 0 : dto.getButtonType();
            // The row is enabled and shows its arrow when the DTO is local or has a non-empty URL.
            // Otherwise the arrow is made INVISIBLE, which keeps its layout space, and the row is
            // disabled.
            if (dto.getLocal() != null && dto.getLocal()) {
                BTViewUtils.setViewVisible(arrowView);
                BTViewUtils.setViewEnable(rootView, true);
            } else if (!TextUtils.isEmpty(dto.getUrl())) {
                BTViewUtils.setViewVisible(arrowView);
                BTViewUtils.setViewEnable(rootView, true);
            } else {
                BTViewUtils.setViewInVisible(arrowView);
                BTViewUtils.setViewEnable(rootView, false);
            }

            if (!TextUtils.isEmpty(dto.getTitle())) {
                BTViewUtils.setTextView(titleView, dto.getTitle());
            } else {
                BTViewUtils.setTextView(titleView, "");
            }

            if (!TextUtils.isEmpty(dto.getDes())) {
                BTViewUtils.setTextView(tipTextView, dto.getDes());
                BTViewUtils.setViewVisible(tipTextView);
            } else {
                BTViewUtils.setTextView(tipTextView, "");
                // INVISIBLE rather than GONE keeps the tip's layout space.
                BTViewUtils.setViewInVisible(tipTextView);
            }

            if (!TextUtils.isEmpty(dto.getIcon())) {// 使用服务返回的icon
                Context context=itemView.getContext();
                int w=context.getResources().getDimensionPixelSize(R.dimen.mine_btn_icon_width);
                int h=context.getResources().getDimensionPixelSize(R.dimen.mine_btn_icon_height);
                BTImageLoader.loadMineButtonIcon(SimpleImageLoader.with(thumbView), dto.getIcon(),w,h, thumbView);
            } else {
                // Without a remote icon, the listed type codes map to bundled drawables, with 1003
                // and -1000 sharing one. Any other code shows the plain color placeholder.
                switch (buttonType) {
                    case 1001:
                        setThumbResource(R.drawable.ic_more_member_center);
                        break;
                    case 1002:
                        setThumbResource(R.drawable.ic_more_baby_bean);
                        break;
                    case 1003:
                        setThumbResource(R.drawable.ic_more_mamiyin);
                        break;
                    case 1004:
                        setThumbResource(R.drawable.ic_more_order);
                        break;
                    case 1005:
                        setThumbResource(R.drawable.ic_more_coupon);
                        break;
                    case 1006:
                        setThumbResource(R.drawable.ic_more_course);
                        break;
                    case 1007:
                        setThumbResource(R.drawable.ic_more_favorite);
                        break;
                    case 1008:
                        setThumbResource(R.drawable.ic_more_recommend);
                        break;
                    case -1000:
                        setThumbResource(R.drawable.ic_more_mamiyin);
                        break;
                    default:
                        setThumbBitmap(null);
                        break;
                }
            }
            // Runs last because updateBadge and updateCheckInTip override the tip text or
            // visibility set above for certain types. Calling it earlier would let the description
            // logic undo those overrides.
            refreshIndicators();
        }

        /**
         * Shows or hides the small count view for each type using engine counters. Every unlisted
         * type, and the 0 used for a null DTO, hides it, so a recycled holder keeps no stale
         * badge.
         */
        private void updateBadge() {
            Config config = BTEngine.singleton().getConfig();
            SpMgr spMgr = BTEngine.singleton().getSpMgr();
            switch (buttonType) {
                case 1004:
                    if (config.getUnreadMallCount() > 0) {
                        BTViewUtils.setViewVisible(smallCountView);
                    }else {
                        BTViewUtils.setViewGone(smallCountView);
                    }
                    break;
                case 1005:
                    if (config.getUnreadMallCouponCount() > 0) {
                        BTViewUtils.setViewVisible(smallCountView);
                    }else {
                        BTViewUtils.setViewGone(smallCountView);
                    }
                    break;
                case 1008:
                    if (Utils.isMineRecommGiftUpdated()) {
                        BTViewUtils.setViewVisible(smallCountView);
                    }else {
                        BTViewUtils.setViewGone(smallCountView);
                    }
                    break;
                case 1010:
                    // For this type the tip shows the cart count; a count of 3 formats
                    // str_mall_cart_count with "3". A count of 0, or Config.isChinese() being
                    // false, hides the tip. The small count view is driven separately by the
                    // stored cart-count state and is shown only when that state equals 1.
                    Context context = rootView.getContext();
                    int moreCartCount = BTEngine.singleton().getConfig().getMallCartCount();
                    if (moreCartCount > 0) {
                        BTViewUtils.setViewVisible(tipTextView);
                        tipTextView.setText(context.getString(R.string.str_mall_cart_count, String.valueOf(moreCartCount)));
                    } else {
                        BTViewUtils.setViewGone(tipTextView);
                    }

                    if (!Config.isChinese()) {
                        BTViewUtils.setViewGone(tipTextView);
                    }

                    final int api = spMgr.getGoodsCartCountState();
                    if (api == 1) {
                        BTViewUtils.setViewVisible(smallCountView);
                    }else {
                        BTViewUtils.setViewGone(smallCountView);
                    }
                    break;
                case 1011:
                    // The badge shows only when no device is bound and the red count is requested.
                    if (!BTEngine.singleton().getHdMgr().isHasBindDevice() &&
                            BTEngine.singleton().getHdMgr().isNeedShowRedCount()) {
                        BTViewUtils.setViewVisible(smallCountView);
                    }else {
                        BTViewUtils.setViewGone(smallCountView);
                    }
                    break;
                default:
                    BTViewUtils.setViewGone(smallCountView);
                    break;
            }
        }

        /**
         * Applies only to type 1002. The tip, holding the description text set in setInfo, is
         * INVISIBLE once today's check-in is recorded and visible otherwise. It is removed with
         * GONE when Config.isChinese() is false. Other types leave the tip untouched.
         */
        private void updateCheckInTip() {
            if (buttonType == 1002) {
                SpMgr spMgr = BTEngine.singleton().getSpMgr();
                if (spMgr.isBaodouCheckInToday()) {
                    BTViewUtils.setViewInVisible(tipTextView);
                } else {
                    BTViewUtils.setViewVisible(tipTextView);
                }
                if (!Config.isChinese()) {
                    BTViewUtils.setViewGone(tipTextView);
                }
            }
        }

        private void refreshIndicators() {
            updateBadge();
            updateCheckInTip();
        }

        @Override
        public void loadResult(Bitmap bitmap, int requestHash) {
            // The placeholder and error callbacks below do nothing, so a failed load leaves
            // whatever thumb setInfo set.
            setThumbBitmap(bitmap);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestHash) {
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestHash) {

        }
        private void setThumbResource(int baseIcon) {
            if (this.thumbView != null) {
                this.thumbView.setImageResource(baseIcon);
            }
        }
        /**
         * A null bitmap shows a solid color drawable instead of leaving the previous row's image.
         */
        private void setThumbBitmap(Bitmap bitmap) {
            if (this.thumbView != null) {
                if (bitmap == null) {
                    this.thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
                } else {
                    this.thumbView.setImageBitmap(bitmap);
                }
            }
        }
        /**
         * Text sizes are recomputed only when the flag actually changes, so repeated binds with
         * the same setting skip the work.
         */
        public void setLargeFont(boolean isLarge){
            if(largeFont!=isLarge){
                largeFont=isLarge;
                BTViewUtils.updateTextSizeAfterFontChange(tipTextView);
                BTViewUtils.updateTextSizeAfterFontChange(titleView);
            }
        }
    }
    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);

        int position = holder.getAdapterPosition();
        if (items != null && position >= 0 && items.size() > position) {
            BaseItem item = items.get(position);
            if (item.itemType == TYPE_BUTTON && item instanceof BTMoreButtonItem) {
                BTMoreButtonItem buttonItem = (BTMoreButtonItem) item;
                if (!buttonItem.isLocal) {
                    AliAnalytics.logEventV3("Mine", "More", "View", buttonItem.logTrackInfo, null);
                }
            }
        }
    }
    @Override
    public String getCacheDir() {
        return null;
    }
}
