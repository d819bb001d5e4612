// Stand-in for the maker's native image library (com.qbb.image, libimage_fundamental), which is not in this repository: tells an image's format from its first bytes; writing an EXIF thumbnail is left undone (returns -1).
package com.qbb.image;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class fundamental {
    public static final int T_UNKNOWN = 0;
    public static final int T_JPEG = 1;
    public static final int T_PNG = 2;
    public static final int T_GIF = 3;
    public static final int T_BMP = 4;

    private fundamental() {}

    public static int getimagefomat(String path) {
        byte[] h = new byte[8];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            n = in.read(h);
        } catch (IOException | RuntimeException e) {
            return T_UNKNOWN;
        }
        if (n >= 3 && (h[0] & 0xff) == 0xFF && (h[1] & 0xff) == 0xD8 && (h[2] & 0xff) == 0xFF) {
            return T_JPEG;
        }
        if (n >= 8 && (h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') {
            return T_PNG;
        }
        if (n >= 6 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8') {
            return T_GIF;
        }
        if (n >= 2 && h[0] == 'B' && h[1] == 'M') {
            return T_BMP;
        }
        return T_UNKNOWN;
    }

    public static int SetExifthumbnail(String path, byte[] thumbnail) {
        return -1;
    }
}
