// Stand-in for the AMap SDK (com.amap.api), which can't be had here: a geocode result.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
