/*
 * Static helpers for an editing module that turn theme and sticker data into engine frame and
 * rectangle objects in normalized coordinates. They also pick an error text from a network reply
 * message, measure a two-finger gesture, ask the media scanner to index a file, compute fit-inside
 * and cover sizes, force a color opaque and remap position codes to alignment codes. The methods
 * share no state and can be called in any order. Only getStickerLocationRectF writes back to its
 * argument, storing an image size on the sticker.
 */
package com.dw.btime.module.baopai.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dw.bcap.photoengine.TImageInfo;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.bcap.videoengine.TAnimatedImage;
import com.dw.bcap.videoengine.TFrameData;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btve.common.TPoint;
import com.dw.btve.common.TRectF;

import java.io.File;

public class Utils {

    /**
     * Builds a frame holding a single overlay image, named by the theme's svg field, with
     * alignment, margins and window copied from the theme and zoom mode 0; a null theme gives
     * null.
     */
    @Nullable
    public static TFrameData transUIParamsToTFrameData(ThemeDataNew themeDataNew){
        if(themeDataNew == null){
            return null;
        }

        TFrameData frameData = new TFrameData();
        frameData.setTietuCount(1);
        frameData.setAlignment(themeDataNew.alignment);
        frameData.setZoomMode(0);
        frameData.setMargin(new TPoint(themeDataNew.marginX, themeDataNew.marginY));
        frameData.setWindow(themeDataNew.locationRectF);
        TAnimatedImage tAnimatedImage = new TAnimatedImage();
        tAnimatedImage.setFileName(themeDataNew.svg);
        frameData.setParyImages(tAnimatedImage);
        return frameData;
    }


    /**
     * Returns a rectangle whose right and bottom hold the sticker's normalized width and height.
     * The longer image side gets the default scale and the other side follows the aspect ratio,
     * capped at 1. A null sticker or sid gives null.
     */
    @Nullable
    public static TRectF getStickerLocationRectF(AuthoringSticker authoringSticker, String filePath){
        if(authoringSticker == null || authoringSticker.getSid() == null){
            return null;
        }

        float defaultLength = 0.33f;
        TRectF positionRect ;
        TRectF imageRectNormalized = new TRectF();
        // The sticker's own scale, when present, replaces the 0.33 default both as the side length
        // and in the fallback square returned when the image size stays unknown.
        if(authoringSticker.getDefaultScale() != null){
            defaultLength = authoringSticker.getDefaultScale().floatValue();
            positionRect = new TRectF(0, 0, authoringSticker.getDefaultScale().floatValue(), authoringSticker.getDefaultScale().floatValue());
        } else {
            positionRect = new TRectF(0, 0, defaultLength, defaultLength);
        }

        // Missing width or height is read from the image file and stored on the sticker, so later
        // calls skip the read; a failed or null read leaves the fallback square in place.
        if(!TextUtils.isEmpty(filePath)){
            if(authoringSticker.getWidth() == null || authoringSticker.getHeight() == null){
                try {
                    TImageInfo imageInfo = TImageUtils.getImageInfo(filePath);
                    if(imageInfo != null){
                        int originWidth = imageInfo.getImageWidth();
                        int originHeight = imageInfo.getImageHeight();
                        authoringSticker.setWidth(originWidth);
                        authoringSticker.setHeight(originHeight);
                    }
                } catch (Exception e){
                }
            }
        }

        if(authoringSticker.getWidth() != null && authoringSticker.getHeight() != null){
            int originWidth = authoringSticker.getWidth();
            int originHeight = authoringSticker.getHeight();


            // Zero or negative sizes keep the fallback square. Example: a 200x100 image with
            // length 0.33 gives ratio 2, right 0.33 and bottom 0.165.
            if(originWidth > 0 && originHeight > 0){
                float ratio = originWidth / (originHeight * 1.0f);
                // At a length of 0.01 or less the normalized rectangle is not sized from the
                // length here.
                if(defaultLength > 0.01f){
                    if(originWidth >= originHeight){
                        imageRectNormalized.setRight(defaultLength);
                        imageRectNormalized.setBottom(imageRectNormalized.getRight() / ratio);
                    } else {
                        imageRectNormalized.setBottom(defaultLength);
                        imageRectNormalized.setRight(imageRectNormalized.getBottom() * ratio);
                    }
                }

                // Clamps the longer side to the full frame. Example: scale 1.5 on a 200x100 image
                // gives right 1.5, clamped to 1, so bottom becomes 0.5; a square image (ratio 1)
                // is never clamped.
                if(ratio > 1.0f && imageRectNormalized.getRight() > 1.0f){
                    imageRectNormalized.setRight(1.0f);
                    imageRectNormalized.setBottom(imageRectNormalized.getRight() / ratio);
                } else if(ratio < 1.0f && imageRectNormalized.getBottom() > 1.0f) {
                    imageRectNormalized.setBottom(1.0f);
                    imageRectNormalized.setRight(imageRectNormalized.getBottom() * ratio);
                }

                // Right and bottom become extents measured from left and top rather than edges.
                positionRect.setLeft(imageRectNormalized.getLeft());
                positionRect.setTop(imageRectNormalized.getTop());
                positionRect.setRight(imageRectNormalized.getRight() - imageRectNormalized.getLeft());
                positionRect.setBottom(imageRectNormalized.getBottom() - imageRectNormalized.getTop());
            }
        }

        return positionRect;
    }

    /**
     * Divides the word's pixel margins and size by the sticker's pixel size to get normalized
     * edges. Example: a 400x200 sticker with margins 40 and 20 and a 200x100 word gives left 0.1,
     * top 0.1, right 0.6, bottom 0.6. Zero or missing sticker sizes give null.
     */
    @Nullable
    public static TRectF getStickerTextLocationRect(AuthoringSticker authoringSticker){
        if(authoringSticker == null || authoringSticker.getSid() == null || authoringSticker.getWord() == null ||
                authoringSticker.getWord().getWidth() == null || authoringSticker.getWord().getHeight() == null){
            return  null;
        }
        TRectF positionRect = null;


        if(authoringSticker.getWidth() != null && authoringSticker.getHeight() != null){
            int originWidth = authoringSticker.getWidth();
            int originHeight = authoringSticker.getHeight();


            if(originWidth > 0 && originHeight > 0){
                positionRect = new TRectF();
                float rectLeftNormalized = authoringSticker.getWord().getMarginX().floatValue() / (originWidth * 1.0f);
                float rectTopNormalized = authoringSticker.getWord().getMarginY().floatValue() / (originHeight * 1.0f);
                float rectRightNormalized = rectLeftNormalized + (float) (authoringSticker.getWord().getWidth() / (originWidth * 1.0));
                float rectBottomNormalized = rectTopNormalized + (float) (authoringSticker.getWord().getHeight() / (originHeight * 1.0));
                positionRect.setLeft(rectLeftNormalized);
                positionRect.setTop(rectTopNormalized);
                positionRect.setRight(rectRightNormalized);
                positionRect.setBottom(rectBottomNormalized);
            }
        }

        return positionRect;
    }

    /**
     * Prefers the server's error text from a CommonRes in msg.obj, returned as is, even when null.
     * A null msg or obj, or an obj of another type whose cast throws, falls back to the module's
     * network error string. A null context gives null.
     */
    public static String getErrorInfo(Context context, Message msg) {
        if (context == null) return null;
        if (msg != null) {
            try {
                final CommonRes commonRes = (CommonRes) msg.obj;
                if (commonRes != null) {
                    return commonRes.getErrorInfo();
                }
            } catch (Exception e) {
                return  context.getString(R.string.bp_net_error);
            }
        }
        return context.getString(R.string.bp_net_error);
    }


    /** 双指距离 */
    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Only sends the scan request broadcast and returns at once; the file is indexed later by the
     * media scanner.
     */
    public static void scanFileAsync(Context ctx, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanIntent.setData(uri);
        ctx.sendBroadcast(scanIntent);
    }

    /**
     * Scales by the smaller of the two ratios so the whole image fits inside the box, then rounds
     * the scaled side. Example: 400x300 into 200x200 gives wScale 0.5 and hScale 0.667, so the
     * result is 200x150.
     */
    public static int[] getFitInSize(int imgWidth, int imgHeight, int maxWidth, int maxHeight) {
        int[] padding = new int[] {0, 0};

        double wScale = (double) maxWidth / imgWidth;
        double hScale = (double) maxHeight / imgHeight;
        if (wScale > hScale) {
            //忽略小数位，所以需要加上0.5
            padding[0] = (int) (imgWidth * hScale + 0.5);
            padding[1] = maxHeight;
        } else {
            padding[0] = maxWidth;
            padding[1] = (int) (imgHeight * wScale + 0.5);
        }
        return padding;
    }

    /**
     * Scales by the larger ratio so the image covers the whole box, one side overflowing. Example:
     * 400x300 into 200x200 uses hScale 0.667, so the width is 266.67 + 0.5 truncated to 267,
     * giving 267x200.
     */
    public static int[] getFitOutSize(int imgWidth, int imgHeight, int maxWidth, int maxHeight) {
        int[] padding = new int[] {0, 0};

        double wScale = (double) maxWidth / imgWidth;
        double hScale = (double) maxHeight / imgHeight;
        if (wScale > hScale) {
            padding[0] = maxWidth;
            //忽略小数位，所以需要加上0.5
            padding[1] = (int) (imgHeight * wScale + 0.5);
        } else {
            padding[0] = (int) (imgWidth * hScale + 0.5);
            padding[1] = maxHeight;
        }
        return padding;
    }

    /**
     * Keeps the red, green and blue bytes and replaces the alpha with 255, so 0x80112233 becomes
     * 0xFF112233.
     */
    public static int switchTextColor(int color){
        int alpha = 255;
        int red = (0xff0000 & color) >> 16;
        int green = (0xff00 & color) >> 8;
        int blue = (0xff & color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Maps position codes 1 to 9 onto engine alignment codes; position 5 and any unlisted value
     * both map to 0.
     */
    public static int transPositionToAlignment(int position){
        int alignment;
        switch (position){
            case 1:
                alignment = 5;
                break;
            case 2:
                alignment = 4;
                break;
            case 3:
                alignment = 6;
                break;
            case 4:
                alignment = 1;
                break;
            case 5:
                alignment = 0;
                break;
            case 6:
                alignment = 2;
                break;
            case 7:
                alignment = 9;
                break;
            case 8:
                alignment = 8;
                break;
            case 9:
                alignment = 10;
                break;
            default:
                alignment = 0;
                break;
        }
        return alignment;
    }

}
