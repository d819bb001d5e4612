/*
 * Shows a grid of up to twelve navigation slots, laid out as three rows of four, from a home
 * item's list. The constructor inflates the layout once, caches every slot's container, title,
 * thumbnail and two badge views, and gives each container a click listener built with this view
 * and the slot index. setInfo records homeId, shows or hides rows and slots for the list size,
 * then writes each slot's title and badge through the index lookup methods. Thumbnails arrive
 * separately through setThumb with the same index. The click listeners read homeId and the
 * callback from setOnNavItemClickListener through the two static accessors, so they see whatever
 * values are stored at tap time.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.webser.mall.api.MallHomeItemData;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;

import unnamed.NavItemClickListener;

public class MallNavRecommItemView extends LinearLayout {
    /**
     * setRowVisibility shows firstRow alone for one to four items, adds secondRow for five to
     * eight, and adds thirdRow for nine to twelve.
     */
    private View firstRow;
    private View secondRow;
    private View thirdRow;

    /**
     * Slot containers are indexed 0 to 11. The same index selects the slot's title, thumbnail and
     * badges in the lookup methods below.
     */
    private View itemContainer0;
    private View itemContainer1;
    private View itemContainer2;
    private View itemContainer3;
    private View itemContainer4;
    private View itemContainer5;
    private View itemContainer6;
    private View itemContainer7;
    private View itemContainer8;
    private View itemContainer9;
    private View itemContainer10;
    private View itemContainer11;

    /**
     * Item names written by bindItem; a null or empty name clears the text.
     */
    private TextView title0;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView title4;
    private TextView title5;
    private TextView title6;
    private TextView title7;
    private TextView title8;
    private TextView title9;
    private TextView title10;
    private TextView title11;

    /**
     * Only setThumb writes these; setInfo leaves them alone.
     */
    private ImageView thumb0;
    private ImageView thumb1;
    private ImageView thumb2;
    private ImageView thumb3;
    private ImageView thumb4;
    private ImageView thumb5;
    private ImageView thumb6;
    private ImageView thumb7;
    private ImageView thumb8;
    private ImageView thumb9;
    private ImageView thumb10;
    private ImageView thumb11;

    /**
     * Each slot has a number badge and an overflow badge, and setCount shows at most one of the
     * pair at a time.
     */
    private TextView countText0;
    private TextView countOverflow0;
    private TextView countText1;
    private TextView countOverflow1;
    private TextView countText2;
    private TextView countOverflow2;
    private TextView countText3;
    private TextView countOverflow3;
    private TextView countText4;
    private TextView countOverflow4;
    private TextView countText5;
    private TextView countOverflow5;
    private TextView countText6;
    private TextView countOverflow6;
    private TextView countText7;
    private TextView countOverflow7;
    private TextView countText8;
    private TextView countOverflow8;
    private TextView countText9;
    private TextView countOverflow9;
    private TextView countText10;
    private TextView countOverflow10;
    private TextView countText11;
    private TextView countOverflow11;

    /**
     * Replaced on every setInfo call with a non-null item, and read by the click listeners through
     * getHomeId.
     */
    private String homeId;
    /**
     * Stays null until setOnNavItemClickListener is called.
     */
    private MallNavRecommItemView.OnNavItemClickListener onNavItemClickListener;

    // Accessors used by the item click listeners
    public static String getHomeId(MallNavRecommItemView view) {
        return view.homeId;
    }

    public static MallNavRecommItemView.OnNavItemClickListener getNavItemClickListener(MallNavRecommItemView view) {
        return view.onNavItemClickListener;
    }

    public MallNavRecommItemView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout as this view's child, so every
        // findViewById below searches that inflated tree.
        View mView = mInflater.inflate(R.layout.mall_nav_item_5, this, true);

        firstRow = mView.findViewById(R.id.first_row);
        secondRow = mView.findViewById(R.id.second_row);
        thirdRow = mView.findViewById(R.id.third_row);

        itemContainer0 = mView.findViewById(R.id.nav_item_container0);
        // Each listener is built with this view and a fixed slot index. Pairing a container with a
        // different number here changes which index its listener holds.
        itemContainer0.setOnClickListener(new NavItemClickListener(this, 0));
        itemContainer1 = mView.findViewById(R.id.nav_item_container1);
        itemContainer1.setOnClickListener(new NavItemClickListener(this, 1));
        itemContainer2 = mView.findViewById(R.id.nav_item_container2);
        itemContainer2.setOnClickListener(new NavItemClickListener(this, 2));
        itemContainer3 = mView.findViewById(R.id.nav_item_container3);
        itemContainer3.setOnClickListener(new NavItemClickListener(this, 3));
        itemContainer4 = mView.findViewById(R.id.nav_item_container4);
        itemContainer4.setOnClickListener(new NavItemClickListener(this, 4));
        itemContainer5 = mView.findViewById(R.id.nav_item_container5);
        itemContainer5.setOnClickListener(new NavItemClickListener(this, 5));
        itemContainer6 = mView.findViewById(R.id.nav_item_container6);
        itemContainer6.setOnClickListener(new NavItemClickListener(this, 6));
        itemContainer7 = mView.findViewById(R.id.nav_item_container7);
        itemContainer7.setOnClickListener(new NavItemClickListener(this, 7));
        itemContainer8 = mView.findViewById(R.id.nav_item_container8);
        itemContainer8.setOnClickListener(new NavItemClickListener(this, 8));
        itemContainer9 = mView.findViewById(R.id.nav_item_container9);
        itemContainer9.setOnClickListener(new NavItemClickListener(this, 9));
        itemContainer10 = mView.findViewById(R.id.nav_item_container10);
        itemContainer10.setOnClickListener(new NavItemClickListener(this, 10));
        itemContainer11 = mView.findViewById(R.id.nav_item_container11);
        itemContainer11.setOnClickListener(new NavItemClickListener(this, 11));

        title0 = (TextView)mView.findViewById(R.id.nav_item_title0);
        title1 = (TextView)mView.findViewById(R.id.nav_item_title1);
        title2 = (TextView)mView.findViewById(R.id.nav_item_title2);
        title3 = (TextView)mView.findViewById(R.id.nav_item_title3);
        title4 = (TextView)mView.findViewById(R.id.nav_item_title4);
        title5 = (TextView)mView.findViewById(R.id.nav_item_title5);
        title6 = (TextView)mView.findViewById(R.id.nav_item_title6);
        title7 = (TextView)mView.findViewById(R.id.nav_item_title7);
        title8 = (TextView)mView.findViewById(R.id.nav_item_title8);
        title9 = (TextView)mView.findViewById(R.id.nav_item_title9);
        title10 = (TextView)mView.findViewById(R.id.nav_item_title10);
        title11 = (TextView)mView.findViewById(R.id.nav_item_title11);

        thumb0 = (ImageView)mView.findViewById(R.id.nav_item_thumb0);
        thumb1 = (ImageView)mView.findViewById(R.id.nav_item_thumb1);
        thumb2 = (ImageView)mView.findViewById(R.id.nav_item_thumb2);
        thumb3 = (ImageView)mView.findViewById(R.id.nav_item_thumb3);
        thumb4 = (ImageView)mView.findViewById(R.id.nav_item_thumb4);
        thumb5 = (ImageView)mView.findViewById(R.id.nav_item_thumb5);
        thumb6 = (ImageView)mView.findViewById(R.id.nav_item_thumb6);
        thumb7 = (ImageView)mView.findViewById(R.id.nav_item_thumb7);
        thumb8 = (ImageView)mView.findViewById(R.id.nav_item_thumb8);
        thumb9 = (ImageView)mView.findViewById(R.id.nav_item_thumb9);
        thumb10 = (ImageView)mView.findViewById(R.id.nav_item_thumb10);
        thumb11 = (ImageView)mView.findViewById(R.id.nav_item_thumb11);

        countText0 = (TextView)mView.findViewById(R.id.nav_item_count_text0);
        countOverflow0 = (TextView)mView.findViewById(R.id.nav_item_count_overflow0);
        countText1 = (TextView)mView.findViewById(R.id.nav_item_count_text1);
        countOverflow1 = (TextView)mView.findViewById(R.id.nav_item_count_overflow1);
        countText2 = (TextView)mView.findViewById(R.id.nav_item_count_text2);
        countOverflow2 = (TextView)mView.findViewById(R.id.nav_item_count_overflow2);
        countText3 = (TextView)mView.findViewById(R.id.nav_item_count_text3);
        countOverflow3 = (TextView)mView.findViewById(R.id.nav_item_count_overflow3);
        countText4 = (TextView)mView.findViewById(R.id.nav_item_count_text4);
        countOverflow4 = (TextView)mView.findViewById(R.id.nav_item_count_overflow4);
        countText5 = (TextView)mView.findViewById(R.id.nav_item_count_text5);
        countOverflow5 = (TextView)mView.findViewById(R.id.nav_item_count_overflow5);
        countText6 = (TextView)mView.findViewById(R.id.nav_item_count_text6);
        countOverflow6 = (TextView)mView.findViewById(R.id.nav_item_count_overflow6);
        countText7 = (TextView)mView.findViewById(R.id.nav_item_count_text7);
        countOverflow7 = (TextView)mView.findViewById(R.id.nav_item_count_overflow7);
        countText8 = (TextView)mView.findViewById(R.id.nav_item_count_text8);
        countOverflow8 = (TextView)mView.findViewById(R.id.nav_item_count_overflow8);
        countText9 = (TextView)mView.findViewById(R.id.nav_item_count_text9);
        countOverflow9 = (TextView)mView.findViewById(R.id.nav_item_count_overflow9);
        countText10 = (TextView)mView.findViewById(R.id.nav_item_count_text10);
        countOverflow10 = (TextView)mView.findViewById(R.id.nav_item_count_overflow10);
        countText11 = (TextView)mView.findViewById(R.id.nav_item_count_text11);
        countOverflow11 = (TextView)mView.findViewById(R.id.nav_item_count_overflow11);
    }

    /**
     * Binds a home item. A null item leaves the view untouched; otherwise homeId is replaced, rows
     * and slots are sized to the list, and slot i receives list entry i.
     */
    public void setInfo(MallHomeUIItem item) {
        if (item == null) {
            return;
        }
        homeId = item.homeId;
        // A null list counts as zero items.
        int count = 0;
        if (item.itemList != null) {
            count = item.itemList.size();
        }
        // Visibility is set before the early return. A count of 0, or any count above 12, matches
        // none of setRowVisibility's cases, so rows and slots keep the visibility they had.
        setRowVisibility(count);

        if (count <= 0) {
            return;
        }
        // Entries past index 11 find no title or badge view and change nothing. A null entry is
        // skipped, so its slot keeps what an earlier binding wrote.
        for (int i = 0; i < count; i++) {
            MallHomeItemData navItem = item.itemList.get(i);
            if (navItem != null) {
                // A missing type becomes 0, which setCount handles like any type other than 3: no
                // badge is shown.
                int type = 0;
                if (navItem.getType() != null) {
                    type = navItem.getType();
                }
                bindItem(navItem.getName(), i, type);
            }
        }
    }

    /**
     * Writes the title for slot i, then refreshes its badge. An index outside 0 to 11 finds no
     * title view, and setCount then finds no badge views either.
     */
    private void bindItem(String title, int i, int type) {
        TextView tv = getTitleView(i);
        if (tv != null) {
            if (!TextUtils.isEmpty(title)) {
                tv.setText(title);
            } else {
                tv.setText("");
            }
        }
        setCount(i, type);
    }

    /**
     * Public, so a caller can refresh one slot's badge without rebinding. Only type 3 gets a
     * number, read from getUnreadMamiGouCouponCount on the engine's config at the moment of the
     * call; every other type uses 0 and hides both badges. Example: a count of 7 shows "7" in
     * countText, while 100 hides countText and shows countOverflow instead.
     */
    public void setCount(int index, int type) {
        TextView countText = getCountText(index);
        TextView countOverflow = getCountOverflowView(index);
        int count = 0;
        if (type == 3) {
            count = BTEngine.singleton().getConfig().getUnreadMamiGouCouponCount();
        }
        // Both views exist only for indexes 0 to 11; for any other index nothing changes.
        if (countText != null && countOverflow != null) {
            if (count > 0) {
                // 99 is the largest number written into countText; anything above it swaps to the
                // overflow view.
                if (count > 99) {
                    countText.setVisibility(GONE);
                    countOverflow.setVisibility(VISIBLE);
                } else {
                    String countStr = String.valueOf(count);
                    countText.setText(countStr);
                    countText.setVisibility(VISIBLE);
                    countOverflow.setVisibility(GONE);
                }
            } else {
                // A count of zero or less hides both badges.
                countOverflow.setVisibility(GONE);
                countText.setVisibility(GONE);
            }
        }
    }

    /**
     * Maps a slot index to its title view through a chain of comparisons. Any index outside 0 to
     * 11 returns null, which the caller tests for.
     */
    private TextView getTitleView(int index) {
        TextView tv = null;
        if (index == 0) {
            tv = this.title0;
        } else if (index == 1) {
            tv = this.title1;
        } else if (index == 2) {
            tv = this.title2;
        } else if (index == 3) {
            tv = this.title3;
        } else if (index == 4) {
            tv = this.title4;
        } else if (index == 5) {
            tv = this.title5;
        } else if (index == 6) {
            tv = this.title6;
        } else if (index == 7) {
            tv = this.title7;
        } else if (index == 8) {
            tv = this.title8;
        } else if (index == 9) {
            tv = this.title9;
        } else if (index == 10) {
            tv = this.title10;
        } else if (index == 11) {
            tv = this.title11;
        }
        return tv;
    }

    /**
     * Same index mapping for the number badge; an out-of-range index gives null.
     */
    private TextView getCountText(int index) {
        TextView count = null;
        if (index == 0) {
            count = this.countText0;
        } else if (index == 1) {
            count = this.countText1;
        } else if (index == 2) {
            count = this.countText2;
        } else if (index == 3) {
            count = this.countText3;
        } else if (index == 4) {
            count = this.countText4;
        } else if (index == 5) {
            count = this.countText5;
        } else if (index == 6) {
            count = this.countText6;
        } else if (index == 7) {
            count = this.countText7;
        } else if (index == 8) {
            count = this.countText8;
        } else if (index == 9) {
            count = this.countText9;
        } else if (index == 10) {
            count = this.countText10;
        } else if (index == 11) {
            count = this.countText11;
        }
        return count;
    }

    /**
     * Same index mapping for the overflow badge; an out-of-range index gives null.
     */
    private TextView getCountOverflowView(int index) {
        TextView count = null;
        if (index == 0) {
            count = this.countOverflow0;
        } else if (index == 1) {
            count = this.countOverflow1;
        } else if (index == 2) {
            count = this.countOverflow2;
        } else if (index == 3) {
            count = this.countOverflow3;
        } else if (index == 4) {
            count = this.countOverflow4;
        } else if (index == 5) {
            count = this.countOverflow5;
        } else if (index == 6) {
            count = this.countOverflow6;
        } else if (index == 7) {
            count = this.countOverflow7;
        } else if (index == 8) {
            count = this.countOverflow8;
        } else if (index == 9) {
            count = this.countOverflow9;
        } else if (index == 10) {
            count = this.countOverflow10;
        } else if (index == 11) {
            count = this.countOverflow11;
        }
        return count;
    }

    /**
     * Same index mapping for the thumbnail; an out-of-range index gives null, so setThumb does
     * nothing.
     */
    private ImageView getThumbView(int index) {
        ImageView tv = null;
        if (index == 0) {
            tv = this.thumb0;
        } else if (index == 1) {
            tv = this.thumb1;
        } else if (index == 2) {
            tv = this.thumb2;
        } else if (index == 3) {
            tv = this.thumb3;
        } else if (index == 4) {
            tv = this.thumb4;
        } else if (index == 5) {
            tv = this.thumb5;
        } else if (index == 6) {
            tv = this.thumb6;
        } else if (index == 7) {
            tv = this.thumb7;
        } else if (index == 8) {
            tv = this.thumb8;
        } else if (index == 9) {
            tv = this.thumb9;
        } else if (index == 10) {
            tv = this.thumb10;
        } else if (index == 11) {
            tv = this.thumb11;
        }
        return tv;
    }

    /**
     * Sizes the grid for count items. Rows below the last one needed are GONE and take no space.
     * Unused slots inside a visible row are INVISIBLE, so the shown slots keep their column
     * positions. Example: count 6 shows the first two rows and slots 0 to 5, makes slots 6 and 7
     * INVISIBLE, and removes the third row. Containers inside a GONE row are not touched.
     */
    private void setRowVisibility(int count) {
        if (count == 1) {
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(GONE);
            thirdRow.setVisibility(GONE);

            itemContainer0.setVisibility(View.VISIBLE);
            itemContainer1.setVisibility(View.INVISIBLE);
            itemContainer2.setVisibility(View.INVISIBLE);
            itemContainer3.setVisibility(View.INVISIBLE);
        } else if (count == 2) {
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(GONE);
            thirdRow.setVisibility(GONE);

            itemContainer0.setVisibility(View.VISIBLE);
            itemContainer1.setVisibility(View.VISIBLE);
            itemContainer2.setVisibility(View.INVISIBLE);
            itemContainer3.setVisibility(View.INVISIBLE);
        } else if (count == 3) {
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(GONE);
            thirdRow.setVisibility(GONE);

            itemContainer0.setVisibility(View.VISIBLE);
            itemContainer1.setVisibility(View.VISIBLE);
            itemContainer2.setVisibility(View.VISIBLE);
            itemContainer3.setVisibility(View.INVISIBLE);
        } else if (count == 4) {
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(GONE);
            thirdRow.setVisibility(GONE);

            itemContainer0.setVisibility(View.VISIBLE);
            itemContainer1.setVisibility(View.VISIBLE);
            itemContainer2.setVisibility(View.VISIBLE);
            itemContainer3.setVisibility(View.VISIBLE);
        } else if (count == 5) {
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(VISIBLE);
            thirdRow.setVisibility(GONE);

            itemContainer0.setVisibility(View.VISIBLE);
            itemContainer1.setVisibility(View.VISIBLE);
            itemContainer2.setVisibility(View.VISIBLE);
            itemContainer3.setVisibility(View.VISIBLE);
            itemContainer4.setVisibility(View.VISIBLE);
            itemContainer5.setVisibility(View.INVISIBLE);
            itemContainer6.setVisibility(View.INVISIBLE);
            itemContainer7.setVisibility(View.INVISIBLE);
        } else if (count == 6) {
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(VISIBLE);
            thirdRow.setVisibility(GONE);

            itemContainer0.setVisibility(View.VISIBLE);
            itemContainer1.setVisibility(View.VISIBLE);
            itemContainer2.setVisibility(View.VISIBLE);
            itemContainer3.setVisibility(View.VISIBLE);
            itemContainer4.setVisibility(View.VISIBLE);
            itemContainer5.setVisibility(View.VISIBLE);
            itemContainer6.setVisibility(View.INVISIBLE);
            itemContainer7.setVisibility(View.INVISIBLE);
        } else if (count == 7) {
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(VISIBLE);
            thirdRow.setVisibility(GONE);

            itemContainer0.setVisibility(View.VISIBLE);
            itemContainer1.setVisibility(View.VISIBLE);
            itemContainer2.setVisibility(View.VISIBLE);
            itemContainer3.setVisibility(View.VISIBLE);
            itemContainer4.setVisibility(View.VISIBLE);
            itemContainer5.setVisibility(View.VISIBLE);
            itemContainer6.setVisibility(View.VISIBLE);
            itemContainer7.setVisibility(View.INVISIBLE);
        } else if (count == 8) {
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(VISIBLE);
            thirdRow.setVisibility(GONE);

            itemContainer0.setVisibility(View.VISIBLE);
            itemContainer1.setVisibility(View.VISIBLE);
            itemContainer2.setVisibility(View.VISIBLE);
            itemContainer3.setVisibility(View.VISIBLE);
            itemContainer4.setVisibility(View.VISIBLE);
            itemContainer5.setVisibility(View.VISIBLE);
            itemContainer6.setVisibility(View.VISIBLE);
            itemContainer7.setVisibility(View.VISIBLE);
        } else if (count == 9) {
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(VISIBLE);
            thirdRow.setVisibility(VISIBLE);

            itemContainer0.setVisibility(View.VISIBLE);
            itemContainer1.setVisibility(View.VISIBLE);
            itemContainer2.setVisibility(View.VISIBLE);
            itemContainer3.setVisibility(View.VISIBLE);
            itemContainer4.setVisibility(View.VISIBLE);
            itemContainer5.setVisibility(View.VISIBLE);
            itemContainer6.setVisibility(View.VISIBLE);
            itemContainer7.setVisibility(View.VISIBLE);
            itemContainer8.setVisibility(View.VISIBLE);
            itemContainer9.setVisibility(View.INVISIBLE);
            itemContainer10.setVisibility(View.INVISIBLE);
            itemContainer11.setVisibility(View.INVISIBLE);
        } else if (count == 10) {
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(VISIBLE);
            thirdRow.setVisibility(VISIBLE);

            itemContainer0.setVisibility(View.VISIBLE);
            itemContainer1.setVisibility(View.VISIBLE);
            itemContainer2.setVisibility(View.VISIBLE);
            itemContainer3.setVisibility(View.VISIBLE);
            itemContainer4.setVisibility(View.VISIBLE);
            itemContainer5.setVisibility(View.VISIBLE);
            itemContainer6.setVisibility(View.VISIBLE);
            itemContainer7.setVisibility(View.VISIBLE);
            itemContainer8.setVisibility(View.VISIBLE);
            itemContainer9.setVisibility(View.VISIBLE);
            itemContainer10.setVisibility(View.INVISIBLE);
            itemContainer11.setVisibility(View.INVISIBLE);
        } else if (count == 11) {
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(VISIBLE);
            thirdRow.setVisibility(VISIBLE);

            itemContainer0.setVisibility(View.VISIBLE);
            itemContainer1.setVisibility(View.VISIBLE);
            itemContainer2.setVisibility(View.VISIBLE);
            itemContainer3.setVisibility(View.VISIBLE);
            itemContainer4.setVisibility(View.VISIBLE);
            itemContainer5.setVisibility(View.VISIBLE);
            itemContainer6.setVisibility(View.VISIBLE);
            itemContainer7.setVisibility(View.VISIBLE);
            itemContainer8.setVisibility(View.VISIBLE);
            itemContainer9.setVisibility(View.VISIBLE);
            itemContainer10.setVisibility(View.VISIBLE);
            itemContainer11.setVisibility(View.INVISIBLE);
        } else if (count ==12) {
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(VISIBLE);
            thirdRow.setVisibility(VISIBLE);

            itemContainer0.setVisibility(View.VISIBLE);
            itemContainer1.setVisibility(View.VISIBLE);
            itemContainer2.setVisibility(View.VISIBLE);
            itemContainer3.setVisibility(View.VISIBLE);
            itemContainer4.setVisibility(View.VISIBLE);
            itemContainer5.setVisibility(View.VISIBLE);
            itemContainer6.setVisibility(View.VISIBLE);
            itemContainer7.setVisibility(View.VISIBLE);
            itemContainer8.setVisibility(View.VISIBLE);
            itemContainer9.setVisibility(View.VISIBLE);
            itemContainer10.setVisibility(View.VISIBLE);
            itemContainer11.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the thumbnail for slot index. A null bitmap puts a plain ColorDrawable in its place, so
     * the slot never keeps a previous image. An index outside 0 to 11 does nothing.
     */
    public void setThumb(Bitmap thumbBmp, int index) {
        ImageView imageView = getThumbView(index);
        if (imageView != null) {
            if (thumbBmp != null) {
                imageView.setImageBitmap(thumbBmp);
            } else {
                ColorDrawable colorDrawable = new ColorDrawable(0xfff0f0f0);
                imageView.setImageDrawable(colorDrawable);
            }
        }
    }

    /**
     * The click listeners read this through getNavItemClickListener when a tap happens, so a
     * replacement takes effect for later taps.
     */
    public void setOnNavItemClickListener(MallNavRecommItemView.OnNavItemClickListener onNavItemClickListener) {
        this.onNavItemClickListener = onNavItemClickListener;
    }

    /**
     * Callback taking a url and a slot position; its arguments are supplied by the click
     * listeners, not by this class.
     */
    public interface OnNavItemClickListener {
        void onNavItemCLick(String url, int position);
    }
}
