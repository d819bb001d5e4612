/*
 * Feeds the pregnancy page list from the screen's own item list, which is read fresh on every
 * call, and maps each item to a view type through PgntMainActivity.typeOf. getView builds a view
 * only when none is recycled, then binds it by type; rows of type 0, 1 and 4 get no per-item
 * binding. Images come through loadImage. Taps on the navigation tabs, on a section's more link
 * and on the prenatal-check record button are routed back to the screen.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.bpgnt.PgntMainActivity;
import com.dw.btime.bpgnt.view.PregRemindItem;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.parentassist.view.ParentAstBuyItemView;
import com.dw.btime.treasury.view.TreasuryArticleItem;
import com.dw.btime.treasury.view.TreasuryArticleItemView;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.treasury.view.TreasuryAudioItemView;
import com.dw.btime.treasury.view.TreasuryRecipeItem;
import com.dw.btime.treasury.view.TreasuryRecipeItemView;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.AdBannerItem;
import com.dw.btime.view.Common;

import java.util.List;

/**
 * Rows of the pregnancy page by item type: 0 create-baby prompt, 1 navigation bar (forum, prenatal
 * checks, timeline, invite), 2 remind, 3 section title, 4 divider, 5 article, 6 audio, 7 recipe,
 * 8 next prenatal check, 9 ad banner, 10 recommended goods. Images are asked for only while the
 * list is not scrolling.
 */
public class PgntMainAdapter extends BaseAdapter {
    /**
     * Tab view ids in navigation order; the array index becomes the navType passed to
     * onNavItemClick, so R.id.tab3 gives 2.
     */
    private static final int[] NAV_TABS = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};

    private final PgntMainActivity activity;

    /**
     * The second argument is not used; the screen passes null.
     */
    public PgntMainAdapter(PgntMainActivity activity, Object unused) {
        this.activity = activity;
    }

    /**
     * Not cached: the screen may replace its list, and each call sees the current one.
     */
    private List<Object> items() {
        return PgntMainActivity.accessItemList(activity);
    }

    @Override
    public int getCount() {
        List<Object> items = items();
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        List<Object> items = items();
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType always returns a value from 0 to 10, hence 11 types.
        return 11;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // A missing item gets -1. Any type outside 0 to 10, such as 11 or -1, becomes 4, the
        // divider, so ListView never receives an out-of-range type.
        int type = item == null ? -1 : PgntMainActivity.typeOf(item);
        return type < 0 || type > 10 ? 4 : type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item == null) {
            // Only reached for an out-of-range position; convertView is returned unchanged and may
            // be null.
            return convertView;
        }
        // Uses the clamped type, so createView, the binding below and ListView's recycling all
        // agree.
        int type = getItemViewType(position);
        View view = convertView != null ? convertView : createView(type, parent);
        switch (type) {
            // Remind row: only the description text changes per item.
            case 2:
                ((TextView) view.findViewById(R.id.tv_pgnt_remind_des)).setText(((PregRemindItem) item).des);
                break;
            case 3:
                bindSection(view, (MainSection) item);
                break;
            // Article, audio and recipe rows bind their data first and then the image, which is
            // null while the list scrolls.
            case 5:
                ((TreasuryArticleItemView) view).setInfo((TreasuryArticleItem) item, null);
                ((TreasuryArticleItemView) view).setPicture(loadImage(item, type));
                break;
            case 6:
                ((TreasuryAudioItemView) view).setInfo((TreasuryAudioItem) item, false, false, false);
                ((TreasuryAudioItemView) view).setThumb(loadImage(item, type));
                break;
            case 7:
                ((TreasuryRecipeItemView) view).setInfo((TreasuryRecipeItem) item);
                ((TreasuryRecipeItemView) view).setThumb(loadImage(item, type));
                break;
            case 8:
                bindPrenatalCare(view, (PrenatalCareItem) item);
                break;
            case 9: {
                AdBannerItem ad = (AdBannerItem) item;
                // Height follows the ad's size at full screen width via Common.getHeight. Layout
                // params are set again on every bind because a recycled banner may carry another
                // ad's size.
                int width = PgntMainActivity.accessScreenWidth(activity);
                view.setLayoutParams(new AbsListView.LayoutParams(width, Common.getHeight(width, ad.size)));
                ((ImageView) view).setImageBitmap(loadImage(item, type));
                break;
            }
            case 10: {
                MallRecommItem goods = (MallRecommItem) item;
                TextView title = (TextView) view.findViewById(R.id.title_tv);
                TextView price = (TextView) view.findViewById(R.id.price_tv);
                // The null checks let the row bind even if the inflated layout lacks these ids.
                if (title != null) {
                    title.setText(goods.title);
                }
                if (price != null) {
                    // The price is divided by 100 and shown with two decimals, so 1999 becomes
                    // 19.99; String.format uses the default locale for the decimal separator.
                    price.setText(String.format("%.2f", goods.price / 100f));
                }
                ((ParentAstBuyItemView) view).setThumb(loadImage(item, type));
                break;
            }
            default:
                break;
        }
        return view;
    }

    private Bitmap loadImage(Object item, int type) {
        // While the list scrolls, no load is requested and null is bound; a later bind after
        // scrolling stops requests the image.
        if (PgntMainActivity.accessScrolling(activity)) {
            return null;
        }
        return PgntMainActivity.accessLoadItemImage(activity, item, type);
    }

    private void bindSection(View view, final MainSection section) {
        LinearLayout layout = (LinearLayout) view;
        ((TextView) layout.getChildAt(0)).setText(section.title);
        TextView more = (TextView) layout.getChildAt(1);
        // The link shows only when hasMore is set and the URL is non-empty. Otherwise the click
        // listener is removed as well, so a recycled header cannot open the previous section's
        // URL.
        if (section.hasMore && !TextUtils.isEmpty(section.moreUrl)) {
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(section.moreUrl);
                }
            });
        } else {
            more.setVisibility(View.GONE);
            more.setOnClickListener(null);
        }
        // Bottom padding equals the divider thickness when needLine is set, and 0 otherwise. The
        // padding exposes the layout's list_divider background beneath the white children as a
        // line.
        int line = activity.getResources().getDimensionPixelSize(R.dimen.distance_line);
        layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(),
                section.needLine ? line : 0);
    }

    private void openUrl(String url) {
        // URLs that BTUrl.parser accepts are handled inside the app; any other URL opens in the
        // Help web view, passed in the webview_url extra.
        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
            PgntMainActivity.accessLoadBTUrl(activity, btUrl, null);
        } else {
            Intent intent = new Intent(activity, Help.class);
            intent.putExtra("webview_url", url);
            activity.startActivity(intent);
        }
    }

    private void bindPrenatalCare(View view, final PrenatalCareItem care) {
        TextView des = (TextView) view.findViewById(R.id.tv_pgnt_local_remind_des);
        // The check-remind label is placed in front of the item's tip text.
        des.setText(activity.getResources().getString(R.string.str_pgnt_check_remind) + care.tipText);
        // A new listener is set on each bind and captures this item's ids, so a recycled row opens
        // the check of the item it now shows.
        view.findViewById(R.id.tv_pgnt_local_remind_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PgntMainActivity.accessOpenPrenatalCareAdd(activity, care.careId, care.remindId, care.localType);
            }
        });
    }

    private View createView(int type, ViewGroup parent) {
        // Rows are inflated against the parent without being attached, so they take the list's
        // layout params.
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (type) {
            case 0: {
                TextView prompt = new TextView(activity);
                int padding = activity.getResources().getDimensionPixelSize(R.dimen.margin_content_medium);
                prompt.setPadding(padding, padding, padding, padding);
                prompt.setGravity(Gravity.CENTER);
                prompt.setText(R.string.add_baby);
                return prompt;
            }
            case 1: {
                // Tab listeners depend only on position, not on the item, so they are set once
                // when the view is created.
                View nav = inflater.inflate(R.layout.pgnt_main_nav_item, parent, false);
                for (int i = 0; i < NAV_TABS.length; i++) {
                    // Copied into a final local so that each listener keeps its own index.
                    final int navType = i;
                    View tab = nav.findViewById(NAV_TABS[i]);
                    // A tab id missing from the layout is skipped.
                    if (tab != null) {
                        tab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.onNavItemClick(navType);
                            }
                        });
                    }
                }
                return nav;
            }
            case 2:
                return inflater.inflate(R.layout.pgnt_main_list_remind_item, parent, false);
            // Children are added in the order bindSection reads them: 0 is the title, which takes
            // the spare width, and 1 is the more link.
            case 3: {
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setBackgroundColor(activity.getResources().getColor(R.color.list_divider));
                int padding = activity.getResources().getDimensionPixelSize(R.dimen.margin_content_medium);
                TextView title = new TextView(activity);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                title.setPadding(padding, padding, padding, padding);
                title.setBackgroundColor(0xffffffff);
                layout.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                TextView more = new TextView(activity);
                more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                more.setPadding(padding, padding, padding, padding);
                more.setBackgroundColor(0xffffffff);
                more.setText(R.string.more);
                layout.addView(more, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return layout;
            }
            case 5:
                return new TreasuryArticleItemView(activity);
            case 6:
                return new TreasuryAudioItemView(activity);
            case 7:
                return new TreasuryRecipeItemView(activity);
            case 8:
                return inflater.inflate(R.layout.pgnt_main_list_remind_local, parent, false);
            // CENTER_CROP fills the banner; its size is set on each bind.
            case 9: {
                ImageView banner = new ImageView(activity);
                banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return banner;
            }
            case 10:
                return inflater.inflate(R.layout.parent_ast_list_buy_item, parent, false);
            // Type 4 and any unmatched type get the divider layout.
            default:
                return inflater.inflate(R.layout.pgnt_main_list_div_item, parent, false);
        }
    }
}
