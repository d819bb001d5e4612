// Stand-in for the AMap SDK (com.amap.api), which can't be had here: the coordinate converter; without AMap's datum it hands the point back as given.
package com.amap.api.location;

import android.content.Context;

public class CoordinateConverter {
    public enum CoordType { BAIDU, MAPBAR, MAPABC, SOSOMAP, ALIYUN, GOOGLE, GPS }

    private DPoint point;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(DPoint point) throws Exception {
        if (point == null) {
            throw new IllegalArgumentException("point is null");
        }
        this.point = point;
        return this;
    }

    public DPoint convert() throws Exception {
        return point == null ? null : new DPoint(point.getLatitude(), point.getLongitude());
    }
}
