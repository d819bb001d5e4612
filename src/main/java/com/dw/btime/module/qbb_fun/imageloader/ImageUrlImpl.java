/*
 * Adapts ImageUrlUtil's static url lookups to the IImageUrl interface, so the image loader can be
 * given them as an object. getInstance hands out one shared instance, and each method forwards its
 * arguments unchanged and returns the result as it comes.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.util.ImageUrlUtil;

/** The app's url rules (ImageUrlUtil) behind the loader's IImageUrl. */
public class ImageUrlImpl implements IImageUrl {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ImageUrlImpl INSTANCE = new ImageUrlImpl();

    public static ImageUrlImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public String[] getFitinImageUrl(FileData fileData, int width, int height, boolean findCached) {
        return ImageUrlUtil.getFitinImageUrl(fileData, width, height, findCached);
    }

    @Override
    public String[] getFitInImageUrl(FileData fileData, int width, int height, boolean findCached, boolean square) {
        return ImageUrlUtil.getFitInImageUrl(fileData, width, height, findCached, square);
    }
}
