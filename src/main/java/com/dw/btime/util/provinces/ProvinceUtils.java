package com.dw.btime.util.provinces;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Names of a province and city code pair, read from the provinces list:
 * {@code <province id=".." name=".."><city id=".." name=".."/></province>}.
 */
public class ProvinceUtils {

    /** {province name, city name}, either null when its code is not listed; null on a read error. */
    public static String[] getProvinceStringById(InputStream in, int provinceId, int cityId) {
        String[] result = new String[2];
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            boolean inProvince = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String id = parser.getAttributeValue(null, "id");
                    if ("province".equals(parser.getName())) {
                        inProvince = String.valueOf(provinceId).equals(id);
                        if (inProvince) {
                            result[0] = parser.getAttributeValue(null, "name");
                        }
                    } else if (inProvince && "city".equals(parser.getName()) && String.valueOf(cityId).equals(id)) {
                        result[1] = parser.getAttributeValue(null, "name");
                        break;
                    }
                } else if (event == XmlPullParser.END_TAG && inProvince && "province".equals(parser.getName())) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
        return result;
    }
}
