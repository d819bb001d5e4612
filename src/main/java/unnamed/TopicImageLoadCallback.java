package unnamed;

import com.dw.btime.engine.ImageLoader;
import com.dw.btime.mall.view.MallCrazyBuySpecilList;

/**
 * Image of a topic banner or sale tip, keyed by the topic tid or tip id. Also the load's cancel
 * tag.
 */
public class TopicImageLoadCallback extends ImageLoader.ImageLoadHandler {
    private final MallCrazyBuySpecilList list;
    private final long id;

    public TopicImageLoadCallback(MallCrazyBuySpecilList list, long id) {
        this.list = list;
        this.id = id;
    }

    @Override
    public void onHandle(ImageLoader.ImageLoadParams params) {
        MallCrazyBuySpecilList.onTopicImageLoaded(list, id, 0, params != null ? params.bitmap : null);
    }
}
