/*
 * Pager adapter for a book. The cover, intro and last pages come from the first three entries of
 * an ImgPageSet, and the content pages come from pageDataList. Position 0 is the cover and
 * position 1 is the intro. The last position is the closing page when one exists, and every other
 * position maps into pageDataList. setBabyName and setStartTimeAndEndTime rewrite the JSON of the
 * intro page's text layers. Content views are pooled between destroyItem and instantiateItem. When
 * pages are not fixed, this adapter is registered as each content view's layer-delete listener.
 */
package com.dw.btime.bbbook;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.bravero.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.bravero.img.ImgPageSet;
import com.dw.btime.dto.img.TextLayerData;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BookPageAdapter extends PagerAdapter implements BookPageView.OnLayerDeleteClickListener{
    /**
     * Counts the special pages found, from 0 to 3. They are taken in order, so an intro exists
     * only after a cover, and a last page only after both.
     */
    private int addCount = 0;
    private Context context;
    private BBBookMakeEngine engine;
    private ImgPage coverPage;
    private ImgPage introPage;
    private ImgPage lastPage;
    private BookSpecialView coverView;
    private BookSpecialView firstPageView;
    private BookSpecialView lastPageView;

    private List<BookPageData> pageDataList;

    private List<BookPageView> recycledViews;
    private boolean fixedPages;
    private boolean deletable;

    BookPageAdapter(Context context, ImgPageSet imgPageSet, BBBookMakeEngine engine, boolean fixedPages){
        this.context = context;
        this.engine = engine;
        recycledViews = new ArrayList<>();
        this.fixedPages = fixedPages;
        // Content pages offer deletion only when the page list is not fixed.
        deletable = !this.fixedPages;

        if (imgPageSet != null){
            ArrayList<ImgPage> pageList = imgPageSet.getImgPageList();
            if (pageList != null && !pageList.isEmpty()){
                coverPage = pageList.get(0);
                addCount ++;
                if (pageList.size() > 1){
                    introPage = pageList.get(1);
                    addCount ++;
                    if (pageList.size() > 2){
                        lastPage = pageList.get(2);
                        addCount ++;
                    }
                }
            }
        }
    }

    public void setBabyName(String name){
        if (introPage != null){
            ArrayList<ImgLayer> list = introPage.getImgLayerList();
            // Layer 1 of the intro page holds the title text. JSON that fails to parse is ignored,
            // and the layer is left unchanged.
            if (list.size() > 1){
                ImgLayer layer = list.get(1);
                String data = layer.getData();
                if (!TextUtils.isEmpty(data)){
                    TextLayerData layerData = null;
                    try {
                        layerData = GsonUtil.createGson().fromJson(data, TextLayerData.class);
                    }catch (Exception e){}
                    if (layerData != null) {
                        layerData.setContent(context.getString(R.string.whos_growth_book, name));
                        layer.setData(GsonUtil.createGson().toJson(layerData));
                    }
                }
            }
        }
    }

    public void setStartTimeAndEndTime(long start, long end){
        if (introPage != null){
            ArrayList<ImgLayer> list = introPage.getImgLayerList();
            // Layer 2 of the intro page holds the period text. Both times are formatted as
            // year.month before being inserted into growth_book_period.
            if (list.size() > 2){
                ImgLayer layer = list.get(2);
                String data = layer.getData();
                if (!TextUtils.isEmpty(data)){
                    TextLayerData layerData = null;
                    try {
                        layerData = GsonUtil.createGson().fromJson(data, TextLayerData.class);
                    }catch (Exception e){}
                    if (layerData != null){
                        String startTime = BTDateUtils.getDateFormat(start, "yyyy.MM");
                        String endTime = BTDateUtils.getDateFormat(end, "yyyy.MM");
                        layerData.setContent(context.getString(R.string.growth_book_period, startTime, endTime));
                        layer.setData(GsonUtil.createGson().toJson(layerData));
                    }
                }
            }
        }
    }

    public int getAddCount() {
        return addCount;
    }

    void setPageDataList(List<BookPageData> pageDataList) {
        this.pageDataList = pageDataList;
    }

    @Override
    public int getCount() {
        // Before a page list is set, the pager shows only the special pages.
        return pageDataList == null ? addCount : pageDataList.size() + addCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each item object is its view, so identity of the view is enough.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        // The cover and intro each keep a single cached view, which is re-rendered every time it
        // is instantiated.
        if (position == 0 && coverPage != null){
            if (coverView == null){
                coverView = new BookSpecialView(context);
            }
            coverView.setTag(0);
            coverView.render(coverPage);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(coverView, lp);
            return coverView;
        }else if (position == 1 && introPage != null){
            if (firstPageView == null){
                firstPageView = new BookSpecialView(context);
            }
            firstPageView.setTag(1);
            firstPageView.render(introPage);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(firstPageView, lp);
            return firstPageView;
        }else if (position == getCount() - 1 && lastPage != null){
            if (lastPageView == null){
                lastPageView = new BookSpecialView(context);
            }
            lastPageView.setTag(position);
            lastPageView.render(lastPage);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(lastPageView, lp);
            return lastPageView;
        }else {
            // Converts a pager position to an index in the list. The last page sits at the end
            // rather than before the content, so it is added back. With all three special pages,
            // position 2 becomes 2 - 3 + 1 = 0. With only a cover and an intro, position 2 becomes
            // 0.
            int dataPosition = position - addCount + (lastPage != null ? 1 : 0);
            BookPageView view;
            // Only new views receive the delete flag and the engine's fonts. Pooled views keep the
            // settings they were created with.
            if (recycledViews == null || recycledViews.isEmpty()){
                view = new BookPageView(context);
                view.enableDelete(deletable);
                view.setDateFontFile(engine.getDateFont());
                view.setAgeFontFile(engine.getAgeFont());
                view.setDesFontFile(engine.getDesFont());
            }else {
                view = recycledViews.remove(0);
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setTag(position);
            view.updateBookPge(pageDataList.get(dataPosition));
            if (!fixedPages) {
                view.setOnLayerDeleteClickListener(this);
            }
            return view;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only views still attached are removed. BookPageView instances return to the pool, while
        // special views stay in their fields.
        if (object instanceof View) {
            View view = (View)object;
            if (view.getParent() != null) {
                container.removeView(view);
                if (recycledViews != null && object instanceof BookPageView) {
                    recycledViews.add((BookPageView) object);
                }
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so changes to
        // the intro text or the page list appear.
        return POSITION_NONE;
    }
}
