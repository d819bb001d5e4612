/*
 * Holds one photo's image path, rectangles and rotation for TStory.insertPhoto, which requires
 * imgPath.
 */
package com.dw.babystory;

import com.dw.btve.common.TRectF;

public final class TPhotoInfo
{
    //图片路径
    public String imgPath;
    public TRectF startRect;
    public TRectF endRect;
    //旋转信息
    public int rotation;
}
