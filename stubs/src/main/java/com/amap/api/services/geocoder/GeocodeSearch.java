// Stand-in for the AMap SDK (com.amap.api), which can't be had here: reverse geocoding; it asks Android's Geocoder and answers on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class GeocodeSearch {
    public static final String GPS = "gps";
    public static final String AMAP = "autonavi";

    /** Error code for a search that found nothing or failed. */
    private static final int CODE_FAILURE = 1900;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress address = null;
                LatLonPoint p = query.getPoint();
                try {
                    if (Geocoder.isPresent() && p != null) {
                        // Only the point is used; the query's radius and coordinate type are
                        // ignored, whereas AMap reads the point in that coordinate system and
                        // searches within the radius.
                        List<Address> list = new Geocoder(context).getFromLocation(p.getLatitude(), p.getLongitude(), 1);
                        if (list != null && !list.isEmpty()) {
                            Address a = list.get(0);
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                                sb.append(a.getAddressLine(i));
                            }
                            // Only the address lines, admin area and locality are carried over,
                            // whereas AMap's address also holds district, township, roads and
                            // nearby places.
                            address = new RegeocodeAddress(sb.toString(), a.getAdminArea(), a.getLocality());
                        }
                    }
                } catch (Exception e) {
                    address = null;
                }
                final RegeocodeResult result = new RegeocodeResult(query, address);
                final int code = address != null ? AMapException.CODE_AMAP_SUCCESS : CODE_FAILURE;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, code);
                        }
                    }
                });
            }
        }).start();
    }
}
