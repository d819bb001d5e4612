/*
 * Adapts an Android Bitmap to ZXing's LuminanceSource by copying its pixels once, in the
 * constructor, into a width-by-height byte array in row-major order.
 */
package com.dw.btime.qrcode.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public class BitmapLuminanceSource extends LuminanceSource {

    private byte[] matrix;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        matrix = new byte[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

        for (int i = 0; i < data.length; i++) {
            // The (byte) cast keeps the lowest 8 bits of each ARGB int, which is the blue
            // component; for example, 0xFF336699 becomes 0x99.
            matrix[i] = (byte) data[i];
        }
    }

    @Override
    public byte[] getMatrix() {
        return matrix;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        // Row y starts at width*y; with width 640 and y 2, bytes 1280 to 1919 are copied. The row
        // argument must already hold at least width bytes.
        System.arraycopy(matrix, width * y, row, 0, width);
        return row;
    }

}
