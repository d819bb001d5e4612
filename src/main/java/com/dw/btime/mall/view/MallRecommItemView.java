/*
 * A two-column row of product cards that fills a left and a right half from one of two data shapes
 * and reports taps on either half. The SaleLayoutUIItem overload of setInfo reads the first two
 * SaleLayoutItem entries. The MallDoubleRecommItem overload reads recommItem1 and recommItem2.
 * Both overloads size the thumbnails, format prices given in hundredths, show tags and a sold-out
 * overlay, and store per-side ids that the click listeners read later. Thumbnails arrive later
 * through the ITarget objects from getLeftThumb/getRightThumb, so callers bind data with setInfo
 * and hand those targets to the image loader.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.bravero.webser.mall.api.MallSpecTag;
import com.bravero.webser.mall.api.MallSpecTagList;
import com.dw.btime.dto.mall.sale.SaleExtraInfo;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.IQbb6UrlListener;

import java.util.List;

/**
 * Acts as the root that mall_recomm_list_item is inflated into; every child view reference below
 * is looked up once in the constructor and reused on each rebind.
 */
public class MallRecommItemView extends LinearLayout {
    private View leftContainer;
    private View rightContainer;
    private TextView leftPricePrefix;
    private View leftRmbView;
    private ImageView leftThumb;
    private ImageView leftSaleOutView;
    private ImageView leftFrame;
    private TextView leftTitle;
    private TextView leftPrice;
    private TextView leftProPrice;
    private LinearLayout leftSpecTagLayout;

    private TextView rightPricePrefix;
    private View rightRmbView;
    private ImageView rightThumb;
    private ImageView rightSaleOutView;
    private ImageView rightFrame;
    private TextView rightTitle;
    private TextView rightPrice;
    private TextView rightProPrice;
    private LinearLayout rightSpecTagLayout;
    private LayoutInflater layoutInflater;
    private int screenWidth;
    private OnItemClickListener itemClickListener;
    private IQbb6UrlListener qbb6UrlListener;
    /**
     * Set only by the MallDoubleRecommItem overload and sent to OnItemClickListener when the left
     * half is tapped.
     */
    private long leftNumIid;
    private long rightNumIid;
    private int leftCustom;
    private int rightCustom;
    /**
     * Set only by the SaleLayoutUIItem overload and sent to IQbb6UrlListener when the left half is
     * tapped.
     */
    private long leftItemId;
    private long rightItemId;
    private String leftUrl;
    private String rightUrl;
    private int leftDataSource;
    private int rightDataSource;
    /**
     * Written by both setInfo overloads, so a tap reports the track info of whichever overload ran
     * last for that side.
     */
    private String leftLogTrackInfo;
    private String rightLogTrackInfo;
    /**
     * Cached item padding in pixels; the MallDoubleRecommItem overload uses it to compute the
     * thumbnail size.
     */
    private int tagPadding;
    /**
     * Image-load callback for the left thumbnail; it forwards the bitmap to setLeftThumb, so a
     * null result shows the placeholder colour instead of a stale image.
     */
    private SimpleITarget<Bitmap> leftThumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int loadedForm) {
            applyLeftThumb(bitmap, loadedForm);
        }

        public void applyLeftThumb(Bitmap bitmap, int loadedForm) {
            setLeftThumb(bitmap);
        }
    };

    /**
     * Same as leftThumbTarget but for the right thumbnail.
     */
    private SimpleITarget<Bitmap> rightThumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int loadedForm) {
            applyRightThumb(bitmap, loadedForm);
        }

        public void applyRightThumb(Bitmap bitmap, int loadedForm) {
            setRightThumb(bitmap);
        }
    };

    /**
     * Listener for taps that carry item id, url and data source; it is invoked in addition to
     * OnItemClickListener, not instead of it.
     */
    public void setQbb6UrlListener(IQbb6UrlListener qbb6UrlListener) {
        this.qbb6UrlListener = qbb6UrlListener;
    }

    public MallRecommItemView(Context context) {
        super(context);

        // Captured once at construction; the SaleLayoutUIItem overload derives thumbnail size from
        // it, so a later width change is not picked up.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the layout's children become children of this view
        // and contentView refers to this view itself.
        View contentView = layoutInflater.inflate(R.layout.mall_recomm_list_item,
                this, true);
        leftContainer = contentView.findViewById(R.id.view_left);
        rightContainer = contentView.findViewById(R.id.view_right);

        leftPricePrefix = contentView.findViewById(R.id.tv_price_left_prefix);
        leftRmbView = contentView.findViewById(R.id.tv_left_rmb);
        // Per-side views are looked up inside their own container, so the left and right ids only
        // need to be unique within each half.
        leftThumb = leftContainer.findViewById(R.id.iv_thumb_left);
        leftSaleOutView = leftContainer.findViewById(R.id.tv_sale_out_left);
        leftFrame = leftContainer.findViewById(R.id.iv_left_frame);
        leftTitle = leftContainer.findViewById(R.id.tv_title_left);
        leftPrice = leftContainer.findViewById(R.id.tv_price_left);
        leftProPrice = leftContainer.findViewById(R.id.tv_price_pro_left);
        leftSpecTagLayout = leftContainer.findViewById(R.id.view_spec_tag_left);

        rightPricePrefix = contentView.findViewById(R.id.tv_price_right_prefix);
        rightRmbView = contentView.findViewById(R.id.tv_right_rmb);
        rightThumb = rightContainer.findViewById(R.id.iv_thumb_right);
        rightSaleOutView = rightContainer.findViewById(R.id.tv_sale_out_right);
        rightFrame = rightContainer.findViewById(R.id.iv_right_frame);
        rightTitle = rightContainer.findViewById(R.id.tv_title_right);
        rightPrice = rightContainer.findViewById(R.id.tv_price_right);
        rightProPrice = rightContainer.findViewById(R.id.tv_price_pro_right);
        rightSpecTagLayout = rightContainer.findViewById(R.id.view_spec_tag_right);

        // Same dimension that both setInfo overloads use for column spacing.
        tagPadding = context.getResources().getDimensionPixelSize(R.dimen.mall_recomm_item_padding);

        // A tap fires both listeners when both are set, each with the fields its own setInfo
        // overload filled; fields from the other overload keep their previous or default values.
        leftContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(leftNumIid, leftCustom, leftLogTrackInfo);
                }
                if (qbb6UrlListener != null) {
                    qbb6UrlListener.onQbb6Click(leftItemId, leftUrl, leftDataSource, leftLogTrackInfo);
                }
            }
        });

        rightContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(rightNumIid, rightCustom, rightLogTrackInfo);
                }

                if (qbb6UrlListener != null) {
                    qbb6UrlListener.onQbb6Click(rightItemId, rightUrl, rightDataSource, rightLogTrackInfo);
                }
            }
        });

        // Returning false leaves the event unconsumed, so the click listener above still receives
        // the tap.
        leftContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Makes the view square, width by width, reusing existing layout params when present so other
     * attributes set in XML are kept.
     */
    private void setViewSize(View v, int width) {
        if (v == null) {
            return;
        }
        // The cast requires the thumbnail's parent layout to produce FrameLayout.LayoutParams; any
        // other type throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(width, width);
        } else {
            layoutParams.width = width;
            layoutParams.height = width;
        }
        v.setLayoutParams(layoutParams);
    }

    /**
     * Binds a SaleLayoutUIItem: index 0 of layoutItems fills the left half and index 1 the right;
     * a missing or null entry hides that half with INVISIBLE so the other half keeps its column
     * position. A null item leaves every view as it was except the background.
     */
    public void setInfo(SaleLayoutUIItem item) {
        setBackground(new ColorDrawable(0xfff8f8f8));
        if (item != null) {

            if (item.fileItemList != null) {

                // Each thumbnail gets half of what remains after three paddings (left, middle,
                // right); with a 1080-pixel screen and a 30-pixel padding this is (1080 - 90) / 2
                // = 495 pixels.
                int photoWidth = (screenWidth - 3 * getResources().getDimensionPixelSize(R.dimen.mall_recomm_item_padding)) / 2;
                setViewSize(leftThumb, photoWidth);
                setViewSize(rightThumb, photoWidth);

                // Display size is written into every file item so the image load can request
                // bitmaps at the square size the thumbnails now have.
                for (int i = 0; i < item.fileItemList.size(); i++) {
                    FileItem fileItem = item.fileItemList.get(i);
                    if (fileItem != null) {
                        fileItem.displayWidth = photoWidth;
                        fileItem.displayHeight = photoWidth;
                    }
                }
            }

            if (item.layoutItems != null) {
                // The frame overlays are hidden for every layout item, before either half is
                // filled.
                leftFrame.setVisibility(GONE);
                rightFrame.setVisibility(GONE);

                if (!item.layoutItems.isEmpty()) {
                    SaleLayoutItem saleLayoutItem = item.layoutItems.get(0);
                    if (saleLayoutItem != null) {

                        leftUrl = saleLayoutItem.getUrl();
                        // Id and data source are overwritten only when non-null, so a null value
                        // here leaves whatever the previously bound item set.
                        if (saleLayoutItem.getId() != null) {
                            leftItemId = saleLayoutItem.getId();
                        }

                        if (saleLayoutItem.getDataSource() != null) {
                            leftDataSource = saleLayoutItem.getDataSource();
                        }

                        leftLogTrackInfo = saleLayoutItem.getLogTrackInfo();

                        SaleExtraInfo extraInfo = saleLayoutItem.getExtraInfo();
                        if (extraInfo != null) {
                            // Title is set to an empty string rather than left alone, because the
                            // view may be recycled and still hold an older title.
                            if (!TextUtils.isEmpty(extraInfo.getTitle())) {
                                leftTitle.setText(extraInfo.getTitle());
                            } else {
                                leftTitle.setText("");
                            }

                            // Absent prices become -1, which the branches below treat as "no
                            // price"; real prices are in hundredths, so 1990 is shown as 19.90
                            // through the chosen format.
                            long price_pro = extraInfo.getPricePro() != null ? extraInfo.getPricePro() : -1;
                            long price = extraInfo.getPrice() != null ? extraInfo.getPrice() : -1;

                            // The member price title, when present, is shown as a prefix before
                            // the current price.
                            if (!TextUtils.isEmpty(extraInfo.getMemberPriceTitle())) {
                                BTViewUtils.setViewVisible(leftPricePrefix);
                                leftPricePrefix.setText(extraInfo.getMemberPriceTitle());
                            } else {
                                BTViewUtils.setViewGone(leftPricePrefix);
                            }

                            // With no current price, the currency symbol view is hidden and the
                            // price text emptied.
                            if (-1 == price_pro) {
                                BTViewUtils.setViewGone(leftRmbView);
                                leftPrice.setText("");
                            } else {
                                BTViewUtils.setViewVisible(leftRmbView);
                                // The format resource is chosen from the value by MallUtils, then
                                // filled with the amount divided by 100.0f, for example 1990
                                // becomes 19.9f.
                                leftPrice.setText(getResources().getString(MallUtils.getPriceFormatNoChar(price_pro), price_pro / 100.0f));
                            }

                            if (-1 == price) {
                                leftProPrice.setText("");
                            } else {
                                leftProPrice.setVisibility(VISIBLE);
                                leftProPrice.setText(getResources().getString(MallUtils.getPriceFormat(price), price / 100.0f));
                                // setFlags replaces every paint flag, leaving only strike-through
                                // and anti-aliasing on the original price text.
                                leftProPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                            }

                            // When both prices are equal, including when both are absent (-1), the
                            // struck-out price is hidden because it would repeat the current
                            // price.
                            if (price_pro == price) {
                                leftProPrice.setVisibility(GONE);
                            }

                            // A missing status counts as 0; only status 3 shows the ic_mall_empty1
                            // overlay.
                            int status = extraInfo.getStatus() != null ? extraInfo.getStatus() : 0;
                            if (status == 3) {
                                leftSaleOutView.setVisibility(VISIBLE);
                                leftSaleOutView.setImageResource(R.drawable.ic_mall_empty1);
                            } else {
                                leftSaleOutView.setVisibility(GONE);
                            }
                            // Shows at most one tag built from the extra info's tag string; an
                            // empty string hides the tag row.
                            setSingleTag(leftSpecTagLayout, extraInfo.getTag());
                        } else {
                            // Without extra info only the texts are cleared; the price prefix,
                            // currency symbol and tag row keep their previous visibility.
                            leftSaleOutView.setVisibility(GONE);
                            clearLeft();
                        }

                        // The half stays visible whenever the layout item exists, even without
                        // extra info.
                        leftContainer.setVisibility(VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the empty half's width so the right
                        // half does not move left.
                        leftContainer.setVisibility(INVISIBLE);
                        clearLeft();
                    }
                } else {
                    leftContainer.setVisibility(INVISIBLE);
                    clearLeft();
                }

                // Right half follows the same rules as the left, using index 1; fewer than two
                // layout items hides it.
                if (item.layoutItems.size() >= 2) {
                    SaleLayoutItem saleLayoutItem = item.layoutItems.get(1);
                    if (saleLayoutItem != null) {

                        rightUrl = saleLayoutItem.getUrl();
                        if (saleLayoutItem.getId() != null) {
                            rightItemId = saleLayoutItem.getId();
                        }

                        if (saleLayoutItem.getDataSource() != null) {
                            rightDataSource = saleLayoutItem.getDataSource();
                        }
                        rightLogTrackInfo = saleLayoutItem.getLogTrackInfo();

                        SaleExtraInfo extraInfo = saleLayoutItem.getExtraInfo();
                        if (extraInfo != null) {
                            if (!TextUtils.isEmpty(extraInfo.getTitle())) {
                                rightTitle.setText(extraInfo.getTitle());
                            } else {
                                rightTitle.setText("");
                            }

                            long price_pro = extraInfo.getPricePro() != null ? extraInfo.getPricePro() : -1;
                            long price = extraInfo.getPrice() != null ? extraInfo.getPrice() : -1;

                            if (!TextUtils.isEmpty(extraInfo.getMemberPriceTitle())) {
                                BTViewUtils.setViewVisible(rightPricePrefix);
                                rightPricePrefix.setText(extraInfo.getMemberPriceTitle());
                            } else {
                                BTViewUtils.setViewGone(rightPricePrefix);
                            }

                            if (-1 == price_pro) {
                                BTViewUtils.setViewGone(rightRmbView);
                                rightPrice.setText("");
                            } else {
                                BTViewUtils.setViewVisible(rightRmbView);
                                rightPrice.setText(getResources().getString(MallUtils.getPriceFormatNoChar(price_pro), price_pro / 100.0f));
                            }

                            if (-1 == price) {
                                rightProPrice.setText("");
                            } else {
                                rightProPrice.setVisibility(VISIBLE);
                                rightProPrice.setText(getResources().getString(MallUtils.getPriceFormat(price), price / 100.0f));
                                rightProPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                            }

                            if (price_pro == price) {
                                rightProPrice.setVisibility(GONE);
                            }

                            int status = extraInfo.getStatus() != null ? extraInfo.getStatus() : 0;
                            if (status == 3) {
                                rightSaleOutView.setImageResource(R.drawable.ic_mall_empty1);
                                rightSaleOutView.setVisibility(VISIBLE);
                            } else {
                                rightSaleOutView.setVisibility(GONE);
                            }

                            setSingleTag(rightSpecTagLayout, extraInfo.getTag());
                        } else {
                            clearRight();
                            rightSaleOutView.setVisibility(GONE);
                        }

                        rightContainer.setVisibility(VISIBLE);
                    } else {
                        rightContainer.setVisibility(INVISIBLE);
                        clearRight();
                    }
                } else {
                    rightContainer.setVisibility(INVISIBLE);
                    clearRight();
                }
            } else {
                // A null layoutItems list hides both halves and clears their texts but does not
                // touch the frames.
                leftContainer.setVisibility(INVISIBLE);
                rightContainer.setVisibility(INVISIBLE);
                clearAll();
            }
        }
    }

    /**
     * Clears texts only; visibility of the price prefix, currency symbol, sold-out overlay and
     * tags is left unchanged.
     */
    private void clearLeft() {
        leftTitle.setText("");
        leftPrice.setText("");
        leftProPrice.setText("");
    }

    private void clearRight() {
        rightTitle.setText("");
        rightPrice.setText("");
        rightProPrice.setText("");
    }

    private void clearAll() {
        clearLeft();
        clearRight();
    }

    /**
     * Rebuilds the container with a single mall_tag_bg tag; a null container or empty name hides
     * it through BTViewUtils.
     */
    private void setSingleTag(LinearLayout container, String tagName) {
        if (container == null || TextUtils.isEmpty(tagName)) {
            BTViewUtils.setViewGone(container);
            return;
        }
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.mall_tag_padding_left);
        // Removing old views first keeps repeated binds from stacking tags.
        container.removeAllViews();

        TextView textView = createTagView(tagName);
        textView.setPadding(paddingLeft, 0, paddingLeft, 0);
        textView.setBackgroundResource(R.drawable.mall_tag_bg);
        container.addView(textView);
        container.setVisibility(VISIBLE);
    }

    /**
     * Binds a MallDoubleRecommItem pair: photo size is computed from the given width, the bottom
     * padding depends on hasBottom, and each half reads its recommend item directly, with no null
     * checks on its price fields because they are primitives.
     */
    public void setInfo(MallDoubleRecommItem doubleRecommItem, int width, boolean hasBottom, boolean is4x) {
        if (doubleRecommItem != null) {
            // Writes photoWidth and photoHeight into both items before they are read for the
            // thumbnail layout params below.
            setItemPhotoSize(doubleRecommItem.recommItem1, width, tagPadding, is4x);
            setItemPhotoSize(doubleRecommItem.recommItem2, width, tagPadding, is4x);

            // Adds one item padding below the row when hasBottom is true, otherwise removes any
            // padding left from an earlier bind.
            if (hasBottom) {
                setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.mall_recomm_item_padding));
            } else {
                setPadding(0, 0, 0, 0);
            }

            if (doubleRecommItem.recommItem1 != null) {
                leftCustom = doubleRecommItem.recommItem1.custom;
                leftNumIid = doubleRecommItem.recommItem1.num_iid;
                leftLogTrackInfo = doubleRecommItem.recommItem1.logTrackInfo;
                leftContainer.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(doubleRecommItem.recommItem1.title)) {
                    leftTitle.setText(doubleRecommItem.recommItem1.title);
                } else {
                    leftTitle.setText("");
                }
                long price_pro = doubleRecommItem.recommItem1.price_pro;
                long price = doubleRecommItem.recommItem1.price;

                if (!TextUtils.isEmpty(doubleRecommItem.recommItem1.priceProTitle)) {
                    BTViewUtils.setViewVisible(leftPricePrefix);
                    leftPricePrefix.setText(doubleRecommItem.recommItem1.priceProTitle);
                } else {
                    BTViewUtils.setViewGone(leftPricePrefix);
                }

                // Unlike the SaleLayoutUIItem overload, a -1 current price hides the price view
                // instead of emptying it, so it must be shown again when a price is present.
                if (-1 == price_pro) {
                    BTViewUtils.setViewGone(leftRmbView);
                    leftPrice.setVisibility(GONE);
                } else {
                    BTViewUtils.setViewVisible(leftRmbView);
                    leftPrice.setVisibility(VISIBLE);
                    leftPrice.setText(getResources().getString(MallUtils.getPriceFormatNoChar(price_pro), price_pro / 100.0f));
                }

                if (-1 == price) {
                    leftProPrice.setVisibility(View.GONE);
                } else {
                    leftProPrice.setVisibility(VISIBLE);
                    leftProPrice.setText(getResources().getString(MallUtils.getPriceFormat(price),
                            price / 100.0f));
                    leftProPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }

                // Equal prices hide the struck-out price, which also covers both being -1.
                if (price_pro == price) {
                    leftProPrice.setVisibility(GONE);
                }

                // Uses the size setItemPhotoSize just stored on the item; like setViewSize, this
                // needs FrameLayout.LayoutParams.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) leftThumb.getLayoutParams();
                if (lp == null) {
                    lp = new FrameLayout.LayoutParams(doubleRecommItem.recommItem1.photoWidth, doubleRecommItem.recommItem1.photoHeight);
                } else {
                    lp.width = doubleRecommItem.recommItem1.photoWidth;
                    lp.height = doubleRecommItem.recommItem1.photoHeight;
                }
                leftThumb.setLayoutParams(lp);

                // Builds one tag per spec tag, coloured by its code, unlike the single-tag path of
                // the other overload.
                setSpecTags(leftSpecTagLayout, doubleRecommItem.recommItem1.specTagList);

                // Zero or negative stock shows the ic_mall_empty2 overlay instead of the one used
                // for status 3.
                int quantity = doubleRecommItem.recommItem1.quantity;
                if (quantity <= 0) {
                    leftSaleOutView.setImageResource(R.drawable.ic_mall_empty2);
                    leftSaleOutView.setVisibility(VISIBLE);
                } else {
                    leftSaleOutView.setVisibility(GONE);
                }
            } else {
                // A null item hides the half but keeps its stored ids, so those stay as the last
                // values set.
                leftContainer.setVisibility(INVISIBLE);
            }

            // right
            if (doubleRecommItem.recommItem2 != null) {
                // Right half mirrors the left, reading recommItem2.
                rightCustom = doubleRecommItem.recommItem2.custom;
                rightNumIid = doubleRecommItem.recommItem2.num_iid;
                rightLogTrackInfo = doubleRecommItem.recommItem2.logTrackInfo;
                rightContainer.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(doubleRecommItem.recommItem2.title)) {
                    rightTitle.setText(doubleRecommItem.recommItem2.title);

                    // Both titles get the larger of the two line counts so the two columns line
                    // up; for example, a 1-line left title beside a 2-line right title sets both
                    // to 2. This only runs when the right title is non-empty.
                    int maxLines = measureTitleLines(leftTitle.getPaint(), doubleRecommItem.recommItem1 != null ? doubleRecommItem.recommItem1.title : null);
                    int maxLines2 = measureTitleLines(rightTitle.getPaint(), doubleRecommItem.recommItem2.title);
                    int indeedLines = Math.max(maxLines, maxLines2);

                    leftTitle.setLines(indeedLines);
                    rightTitle.setLines(indeedLines);
                } else {
                    rightTitle.setText("");
                }
                long price_pro = doubleRecommItem.recommItem2.price_pro;
                long price = doubleRecommItem.recommItem2.price;

                if (!TextUtils.isEmpty(doubleRecommItem.recommItem2.priceProTitle)) {
                    BTViewUtils.setViewVisible(rightPricePrefix);
                    rightPricePrefix.setText(doubleRecommItem.recommItem2.priceProTitle);
                } else {
                    BTViewUtils.setViewGone(rightPricePrefix);
                }

                if (-1 == price_pro) {
                    BTViewUtils.setViewGone(rightRmbView);
                    rightPrice.setVisibility(GONE);
                } else {
                    BTViewUtils.setViewVisible(rightRmbView);
                    rightPrice.setVisibility(VISIBLE);
                    rightPrice.setText(getResources().getString(MallUtils.getPriceFormatNoChar(price_pro), price_pro / 100.0f));
                }

                if (-1 == price) {
                    rightProPrice.setVisibility(View.GONE);
                } else {
                    rightProPrice.setVisibility(VISIBLE);
                    rightProPrice.setText(getResources().getString(MallUtils.getPriceFormat(price), price / 100.0f));
                    rightProPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }

                if (price_pro == price) {
                    rightProPrice.setVisibility(GONE);
                }

                // Same sizing as the left thumbnail, using recommItem2's computed photo size.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rightThumb.getLayoutParams();
                if (lp == null) {
                    lp = new FrameLayout.LayoutParams(doubleRecommItem.recommItem2.photoWidth, doubleRecommItem.recommItem2.photoHeight);
                } else {
                    lp.width = doubleRecommItem.recommItem2.photoWidth;
                    lp.height = doubleRecommItem.recommItem2.photoHeight;
                }
                rightThumb.setLayoutParams(lp);
                setSpecTags(rightSpecTagLayout, doubleRecommItem.recommItem2.specTagList);
                int quantity = doubleRecommItem.recommItem2.quantity;
                if (quantity <= 0) {
                    rightSaleOutView.setImageResource(R.drawable.ic_mall_empty2);
                    rightSaleOutView.setVisibility(VISIBLE);
                } else {
                    rightSaleOutView.setVisibility(GONE);
                }
            } else {
                rightContainer.setVisibility(INVISIBLE);
            }

            // The frame overlays are always hidden at the end of this overload, whatever the items
            // contain.
            leftFrame.setVisibility(GONE);
            rightFrame.setVisibility(GONE);
        }
    }

    /**
     * Fills the container with one tag view per named spec tag; a null list, a null inner list or
     * an empty inner list hides the container.
     */
    private void setSpecTags(LinearLayout linearLayout, MallSpecTagList specTagList) {
        if (linearLayout != null) {
            if (specTagList != null) {
                List<MallSpecTag> specTags = specTagList.getList();
                if (specTags != null && !specTags.isEmpty()) {
                    // Old tags are removed only when there is a non-empty list to replace them;
                    // tags with no name are skipped, yet the container is still shown.
                    linearLayout.removeAllViews();
                    for (int i = 0; i < specTags.size(); i ++) {
                        MallSpecTag specTag = specTags.get(i);
                        if (specTag != null && !TextUtils.isEmpty(specTag.getName())) {
                            TextView textView = createTagView(specTag.getName());

                            // A null code uses the same background as code 0.
                            if (specTag.getCode() == null) {
                                textView.setBackgroundResource(R.drawable.ic_event_topic_tag_0);
                            } else {
                                switch (specTag.getCode()) {
                                    case 0: {
                                        textView.setBackgroundResource(R.drawable.ic_event_topic_tag_0);
                                    }
                                    break;
                                    case 1: {
                                        textView.setBackgroundResource(R.drawable.ic_event_topic_tag_1);
                                    }
                                    break;
                                    case 2: {
                                        textView.setBackgroundResource(R.drawable.ic_event_topic_tag_2);
                                    }
                                    break;
                                    case 3: {
                                        textView.setBackgroundResource(R.drawable.mall_tag_bg);
                                    }
                                    break;
                                    case 4: {
                                        textView.setBackgroundResource(R.drawable.ic_event_topic_tag_4);
                                    }
                                    break;
                                    case 5: {
                                        textView.setBackgroundResource(R.drawable.ic_event_topic_tag_5);
                                    }
                                    break;
                                    case 6: {
                                        textView.setBackgroundResource(R.drawable.ic_event_topic_tag_6);
                                    }
                                    break;
                                    case 7: {
                                        textView.setBackgroundResource(R.drawable.ic_event_topic_tag_7);
                                    }
                                    break;
                                    case 8: {
                                        textView.setBackgroundResource(R.drawable.ic_event_topic_tag_8);
                                    }
                                    break;
                                    // Codes outside 0 to 8 keep whatever background the inflated
                                    // tag layout defines.
                                    default:
                                        break;
                                }
                            }

                            // Horizontal padding is set after the background because
                            // setBackgroundResource can reset padding from the drawable.
                            int paddingLeft = getResources().getDimensionPixelSize(R.dimen.mall_tag_padding_left);
                            textView.setPadding(paddingLeft, 0, paddingLeft, 0);

                            linearLayout.addView(textView);
                        }
                    }

                    linearLayout.setVisibility(VISIBLE);
                } else {
                    linearLayout.setVisibility(GONE);
                }
            } else {
                linearLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Inflates a fresh tag view without a parent each time; the caller adds it to a container.
     */
    private TextView createTagView(String text) {
        TextView textView = (TextView) layoutInflater.inflate(R.layout.mall_recomm_item_spec_tag, null);
        textView.setText(text);
        return textView;
    }

    /**
     * A null bitmap shows a solid placeholder colour so a failed or cleared load does not leave
     * the previous item's image.
     */
    public void setLeftThumb(Bitmap thumb) {
        if (thumb != null) {
            leftThumb.setImageBitmap(thumb);
        } else {
            leftThumb.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    /**
     * Exposes the left thumbnail view itself, for example for callers that load into it directly.
     */
    public ImageView getLeftThumbIv() {
        return leftThumb;
    }

    /**
     * Returns the load target that routes bitmaps into setLeftThumb; the same instance is returned
     * on every call.
     */
    public ITarget<Bitmap> getLeftThumb() {
        return leftThumbTarget;
    }

    public ITarget<Bitmap> getRightThumb() {
        return rightThumbTarget;
    }


    /**
     * Same placeholder rule as setLeftThumb, for the right thumbnail.
     */
    public void setRightThumb(Bitmap thumb) {
        if (thumb != null) {
            rightThumb.setImageBitmap(thumb);
        } else {
            rightThumb.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    public ImageView getRightThumbIv() {
        return rightThumb;
    }


    /**
     * Receives num_iid, custom and track info; it is called before IQbb6UrlListener on each tap.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Square side is half the total width after three paddings; with 1080 and 30 this gives (1080
     * - 90) / 2 = 495. A null item is skipped.
     */
    private void setItemPhotoSize(MallRecommItem item, int totalWidth, int padding, boolean is4x) {
        int itemWidth = (totalWidth - 3 * padding) / 2;
        if (item != null) {
            item.photoWidth = itemWidth;
            item.photoHeight = itemWidth;
        }
    }

    /**
     * Estimates one or two lines by comparing the single-line text width with half of the display
     * width minus seven paddings; with a 1080 display and 30 padding the limit is (1080 - 210) / 2
     * = 435, so a 500-pixel title returns 2. Empty text or a null paint counts as one line.
     */
    private int measureTitleLines(TextPaint textPaint, String title) {
        if (TextUtils.isEmpty(title) || textPaint == null) {
            return 1;
        } else {
            Point point = ScreenUtils.getDisplaySize(getContext());
            if (textPaint.measureText(title) > (point.x - 7 * getResources().getDimensionPixelSize(R.dimen.mall_recomm_item_padding)) / 2) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * Tap callback for the MallDoubleRecommItem path; values come from the most recent bind of the
     * tapped half.
     */
    public interface OnItemClickListener {
        void onItemClick(long numIid, int custom, String logTrackInfo);
    }
}
