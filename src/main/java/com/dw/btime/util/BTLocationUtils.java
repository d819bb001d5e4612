/*
 * Converts coordinates between WGS-84 GPS, the GCJ-02 offset system and the BD-09 system, and
 * every array it returns holds latitude first, then longitude. The GCJ-02 step is transform:
 * outOfChina lets points outside a bounding box pass through unchanged, and other points get
 * polynomial-and-sine offsets from transformLat and transformLon. BD-09 conversions go through
 * GCJ-02. The class also cleans place-name strings using marker text from app resources and
 * measures great-circle distance. It loads the mall area list from the database, or from a bundled
 * JSON asset, and calls the AMap converter.
 */
package com.dw.btime.util;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.dw.btime.R;
import com.dw.btime.dto.mall.AreaItem;
import com.dw.btime.engine.BTEngine;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BTLocationUtils extends LocationUtils{
    //定义一些常量
    public static double pi = Math.PI;
    /**
     * Equals pi * 3000 / 180 and is the frequency used by the small sine and cosine terms of the
     * BD-09 conversions.
     */
    public static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
    // 长半轴
    public static double a = 6378245.0;
    // 椭球偏心率的平方
    public static double ee = 0.00669342162296594323;
    //判断是否在国内，不在国内则不做偏移
    public static boolean outOfChina(double lat, double lon) {
        // The box is 72.004 to 137.8347 degrees longitude and 0.8293 to 55.8271 degrees latitude,
        // and a point on the edge counts as inside.
        if (lon < 72.004 || lon > 137.8347) {
            return true;
        }
        if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }
    //纬度转换
    public static double transformLat(double x, double y) {
        // transform passes x as longitude minus 105 and y as latitude minus 35. The result is a
        // north offset in meters, which transform turns into degrees using the meridian radius.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }
    //经度转换
    public static double transformLon(double x, double y) {
        // Gives the east offset in meters for the same centered x and y as transformLat; transform
        // turns it into degrees using the radius of the parallel.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    public static double[] transform(double lat, double lon){
        double latlng[] = new double[2];
        if (outOfChina(lat, lon)) {
            latlng[0] = lat;
            latlng[1] = lon;
            return latlng;
        }
        // Both offsets are taken around the point 105E 35N.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        // magic is 1 - e² sin²(lat), the term shared by both radii of curvature on the ellipsoid.
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // a(1-e²)/magic^1.5 is the meridian radius, and multiplying it by pi/180 gives meters per
        // degree of latitude, so the division turns meters into degrees.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        // a/sqrt(magic) * cos(lat) is the radius of the parallel at this latitude, so this turns
        // the east offset in meters into degrees of longitude.
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        latlng[0] = lat + dLat;
        latlng[1] = lon + dLon;
        return latlng;
    }

    //GPS转GCJ02
    public static double[] gps84_To_Gcj02(double lat, double lon) {
        return transform(lat, lon);
    }

    //GCJ02转GPS
    public static double[] gcj02_To_Gps84(double lat, double lon) {
        double gps[] = transform(lat, lon);
        // The forward offset is taken at the GCJ-02 point and subtracted, as gps = 2*gcj -
        // transform(gcj), which is close because the offset changes slowly. Outside the box
        // transform returns its input, so the result equals the input.
        lon = lon * 2 - gps[1];
        lat = lat * 2 - gps[0];
        BTLog.d("BTLocationUtils", "gcj02_To_Gps84: lontitude : " + lon + ", " + "latitude : " + lat);
        double[] GPS = {lat, lon};
        return GPS;
    }

    //GCJ02转百度坐标
    public static double[] gcj02_To_Bd09(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        // Scales the radius and turns the angle a little, then adds the fixed shift of 0.0065
        // longitude and 0.006 latitude.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[] {bd_lat, bd_lon};
    }

    //百度坐标转GCJ02
    public static double[] bd09_To_Gcj02(double bd_lat, double bd_lon) {
        // Takes the shift off first, then subtracts the same kind of scale and turn terms,
        // computed at the shifted point, so this is a close inverse of gcj02_To_Bd09 rather than
        // an exact one.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[] {gg_lat, gg_lon};
    }

    //GPS84转百度坐标
    public static double[] gps84_To_bd09(double lat, double lon) {
        double gcj[] = gps84_To_Gcj02(lat, lon);//首先将GPS的计算成火星坐标
        double[] bd = gcj02_To_Bd09(gcj[0], gcj[1]);//然后再将火星坐标转成百度坐标
        return bd;
    }

    //百度坐标转GPS84
    public static double[] bd09_To_gps84(double bd_lat, double bd_lon) {
        double gcj[] = bd09_To_Gcj02(bd_lat, bd_lon);//首先将百度坐标转化成火星坐标
        double gps[] = gcj02_To_Gps84(gcj[0], gcj[1]);//然后再将火星坐标转化成GPS
        // Rounding to six decimals hides the small error from the two close inverses chained
        // above.
        gps[0] = roundSixDecimals(gps[0]);
        gps[1] = roundSixDecimals(gps[1]);
        return gps;
    }

    private static double roundSixDecimals(double d) {
        // Locale.US makes the decimal separator a dot, which Double.valueOf needs; for example,
        // 39.9087654321 becomes "39.908765" and then 39.908765.
        return Double.valueOf(String.format(Locale.US, "%.6f", d));
    }

    public static String getLocation(Context context, String location) {
        // An empty or null location is replaced by the hidden-location text from resources.
        if(TextUtils.isEmpty(location)) {
            location = context.getResources().getString(R.string.str_hide_location);
        }else {
            // Drops everything up to the last province marker; the +1 below skips one character,
            // so the marker is treated as one character long.
            int provinceindex = location.lastIndexOf(context.getResources().getString(R.string.province));
            if(provinceindex < 0) {//如果没有省
                // With no province marker, the text is cut after the last occurrence of the
                // country marker, using that marker's full length.
                provinceindex = location.lastIndexOf(context.getResources().getString(R.string.chinese));
                if (provinceindex >= 0) {
                    int len = context.getResources().getString(R.string.chinese).length();
                    location = location.substring(provinceindex + len, location.length());
                }
            }else {
                location = location.substring(provinceindex + 1, location.length());
            }
            // Cuts the rest off at the last postal-code marker, so text such as
            // A<province>B<postal>C becomes B.
            int postindex = location.lastIndexOf(context.getResources().getString(R.string.postal_code));
            if(postindex >= 0) {
                location = location.substring(0, postindex);
            }
        }
        return location;
    }

    public static String replaceProvinceOrCityStr(Context context, String location){
        if(TextUtils.isEmpty(location)) return location;
        String province = context.getResources().getString(R.string.province);
        // replaceAll reads the resource text as a regular expression and removes every match. The
        // city step runs only if something is left.
        location= location.replaceAll(province, "");
        if (!TextUtils.isEmpty(location)) {
            String city = context.getResources().getString(R.string.city);
            location = location.replaceAll(city, "");
        }
        return location;
    }

    /**
     * 计算两点之间真实距离
     *
     * @return 米
     */
    public static double getDistance(double curLat, double curLng, double desLat, double desLng) {
        double a, b, R;
        R = 6378137; // 地球半径
        // The names are swapped: the longitude_* variables hold the latitudes in radians, and the
        // latitude_* variables hold the longitudes, which keeps the haversine formula below
        // correct.
        double longitude_1 = Math.toRadians(curLat);
        double latitude_1 = Math.toRadians(curLng);
        double longitude_2 = Math.toRadians(desLat);
        double latitude_2 = Math.toRadians(desLng);
        a = longitude_1 - longitude_2;
        b = latitude_1 - latitude_2;
        double d;
        double sa2, sb2;
        sa2 = Math.sin(a / 2.0);
        sb2 = Math.sin(b / 2.0);
        // Haversine formula on a sphere of radius 6378137 meters.
        d = 2
                * R
                * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(longitude_1)
                * Math.cos(longitude_2) * sb2 * sb2));
        // Rounds to four decimal places of a meter; for example, 1234.567891 becomes 1234.5679.
        d = Math.round(d * 10000) / 10000d;
        return d;
    }

    /**
     * 替换分区：以特殊地区开头的统一为该地区名，去掉无限定等后缀
     */
    public static String transLocation(String province,Context mContext){
        if(TextUtils.isEmpty(province)) return province;
        // The array must have at least seven entries. The order of the checks matters, because the
        // first prefix that matches wins.
        String[] zhixiashi = mContext.getResources().getStringArray(R.array.special_location);
        String rule = mContext.getResources().getString(R.string.special_location_no_limit);
        String outside = mContext.getResources().getString(R.string.special_location_outside);
        String other = mContext.getResources().getString(R.string.special_location_other);

        String sh = zhixiashi[0];
        String bj = zhixiashi[1];
        String hk = zhixiashi[2];
        String tw = zhixiashi[3];
        String tj = zhixiashi[4];
        String xg = zhixiashi[5];
        String ao = zhixiashi[6];
        // Any name that starts with one of the special regions becomes just that region's name.
        if (province.startsWith(sh)) {
            province = sh;
        } else if (province.startsWith(bj)) {
            province = bj;
        } else if (province.startsWith(hk)) {
            province = hk;
        } else if (province.startsWith(tw)) {
            province = tw;
        } else if (province.startsWith(tj)) {
            province = tj;
        } else if (province.startsWith(xg)) {
            province = xg;
        } else if (province.startsWith(ao)) {
            province = ao;
        } else if (province.startsWith(outside)) {
            // An outside-prefixed name that holds the other or no-limit marker is cut down to the
            // outside marker alone; otherwise the outside marker is removed.
            if (!(province.contains(other) || province.contains(rule))) {
                province = province.replace(outside, "");
            }else {
                province = outside;
            }
        } else if (province.endsWith(rule)) {
            // replace removes every occurrence of the no-limit text, not only the ending one.
            province = province.replace(rule, "");
        }
        if (!TextUtils.isEmpty(province)) {
            province = province.trim();
        }
        return province;
    }

    public static List<AreaItem> getMallAreaItems(Context context) {
        boolean isNeedRead = false;
        List<AreaItem> areaItemData = null;
        // The list from the database is used only when its count matches the configured count and
        // it is not empty.
        int clientCount = BTEngine.singleton().getConfig().getMallAreaItemCount();
        int dbCount = BTEngine.singleton().getMallMgr().getMallAreaItemCountInDB();
        if (clientCount != dbCount) {
            isNeedRead = true;
        } else {
            List<AreaItem> dbItems = BTEngine.singleton().getMallMgr().getMallAreaItems();
            if (dbItems == null || dbItems.isEmpty()) {
                // If reading or parsing fails later, the method returns this null or empty
                // database list.
                areaItemData = dbItems;
                isNeedRead = true;
            } else {
                return dbItems;
            }
        }
        if (isNeedRead) {
            StringBuilder areaBuilder = null;
            try {
                // The asset is read only when isNeedRead is set; by then areaItemData holds null
                // or the empty database list.
                InputStream inputStream = context.getResources().getAssets().open("mall_area.txt");
                if(inputStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    areaBuilder = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with no separator, which leaves JSON content unchanged
                        // unless a string value spans lines.
                        areaBuilder.append(line);
                    }
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // TextUtils.isEmpty treats a null builder, which means the asset could not be opened,
            // the same as empty content.
            if (!TextUtils.isEmpty(areaBuilder)) {
                Type type = new TypeToken<ArrayList<AreaItem>>() {
                }.getType();
                try {
                    // Gson needs the TypeToken so it knows the element type. A parse error is
                    // ignored, and the earlier value is kept.
                    areaItemData = GsonUtil.createGson().fromJson(areaBuilder.toString(), type);
                } catch (Exception ignored) {
                }
            }
        }
        // The parsed list is returned without being written to the database.
        return areaItemData;
    }

    public static double[] convertGpsToAMap(Context context, double lat, double lon) {
        // If the converter returns null or throws, the array stays {0.0, 0.0}.
        double[] gpsToAMap = new double[2];
        CoordinateConverter converter = new CoordinateConverter(context);
        // Marks the input as GPS so that AMap converts it into its own coordinate system.
        converter.from(CoordinateConverter.CoordType.GPS);
        DPoint sourceLatLng = new DPoint(lat, lon);
        try {
            converter.coord(sourceLatLng);
            DPoint destinationLatLng = converter.convert();
            if (destinationLatLng != null) {
                gpsToAMap[0] = destinationLatLng.getLatitude();
                gpsToAMap[1] = destinationLatLng.getLongitude();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gpsToAMap;
    }

}
