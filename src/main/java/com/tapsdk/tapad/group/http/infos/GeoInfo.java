/*
 * Holds the last known coordinates and reverse-geocoded address parts in a single lazily created
 * instance. Construction fills the fields from the shared cache file, then requests a fresh
 * location. A successful callback overwrites the coordinates, looks up the first matching address,
 * and writes everything back to the cache. Until that callback arrives, callers of
 * recordTrackingInitMap or toProto get the cached values from the previous run.
 */
package com.tapsdk.tapad.group.http.infos;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.tapsdk.tapad.group.LocationCallback;
import com.tapsdk.tapad.group.entities.DirichletSdk;
import com.tapsdk.tapad.group.utils.DeviceInfoUtil;
import com.tapsdk.tapad.AppContextHolder;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeoInfo {
    /**
     * Volatile so the double-checked creation in newInstance publishes a fully built instance.
     */
    private static volatile GeoInfo geoInfo;
    /**
     * Shared with ExtraInfo; keys here carry the "geoInfo_" prefix.
     */
    private static final String SP_NAME = "dirichlet_device_http_infos_cache";

    double latitude;     //用户当前所处的纬度
    double longitude;    //用户当前所处的经度
    String country;
    String province;     //省
    String city;         //市
    String district;     //区/县

    private GeoInfo() {
        country = "";
        province = "";
        city = "";
        district = "";

        // 1. 快速读取缓存
        loadFromCache();

        // 2. 请求定位，回调完成后写回缓存
        updateLocation();
    }

    /**
     * 从 SP 缓存文件读取上次的数据，快速填充字段
     */
    private void loadFromCache() {
        try {
            SharedPreferences sp = AppContextHolder.context
                    .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // SharedPreferences has no double type, so coordinates are stored as raw long bits. On
            // a first run the default bits of 0.0 give coordinates 0, 0.
            long lat = sp.getLong("geoInfo_latitude", Double.doubleToLongBits(0));
            this.latitude = Double.longBitsToDouble(lat);
            long lon = sp.getLong("geoInfo_longitude", Double.doubleToLongBits(0));
            this.longitude = Double.longBitsToDouble(lon);
            this.country = sp.getString("geoInfo_country", "");
            this.province = sp.getString("geoInfo_province", "");
            this.city = sp.getString("geoInfo_city", "");
            this.district = sp.getString("geoInfo_district", "");
        } catch (Exception ignored) {
        }
    }

    /**
     * Not a synchronized method; the null check inside the class lock ensures only one constructor
     * runs.
     */
    public static GeoInfo newInstance() {
        if (geoInfo == null) {
            synchronized (GeoInfo.class) {
                if (geoInfo == null) {
                    geoInfo = new GeoInfo();
                }
            }
        }
        return geoInfo;
    }

    /**
     * 将当前字段写入缓存 SP 文件
     */
    private void saveToCache() {
        try {
            SharedPreferences sp
                    = AppContextHolder.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The doubleToLongBits and longBitsToDouble pair round-trips every double exactly.
            editor.putLong("geoInfo_latitude", Double.doubleToLongBits(latitude));
            editor.putLong("geoInfo_longitude", Double.doubleToLongBits(longitude));
            editor.putString("geoInfo_country", country);
            editor.putString("geoInfo_province", province);
            editor.putString("geoInfo_city", city);
            editor.putString("geoInfo_district", district);
            editor.apply();
        } catch (Exception ignored) {
        }
    }

    public void recordTrackingInitMap(Map<String, Object> data) {
        data.put("latitude", latitude);
        data.put("longitude", longitude);
        data.put("country", country);
        data.put("province", province);
        data.put("city", city);
        data.put("district", district);
    }

    /**
     * Latitude and longitude are primitives, so they are never null; the string guards ensure the
     * builder setters receive non-null values.
     */
    public DirichletSdk.GeoObject toProto() {
        return DirichletSdk.GeoObject.newBuilder()
                .setLat(latitude)
                .setLng(longitude)
                .setCountry(country != null ? country : "")
                .setProvince(province != null ? province : "")
                .setCity(city != null ? city : "")
                .setDistrict(district != null ? district : "")
                .build();
    }

    // 获取定位并反查地址
    public void updateLocation() {
        DeviceInfoUtil.getLocation(
                AppContextHolder.context,
                new LocationCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The callback result is assumed to be a Location; any other type would
                        // throw ClassCastException here.
                        Location location = (Location) result;
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        try {
                            // The device's default locale decides the language of the returned
                            // place names; at most one result is requested.
                            Geocoder geocoder = new Geocoder(AppContextHolder.context, Locale.getDefault());
                            List<Address> addresses =
                                    geocoder.getFromLocation(latitude, longitude, 1);

                            // An empty or null result keeps the previous address fields while the
                            // coordinates are already updated.
                            if (addresses != null && !addresses.isEmpty()) {
                                Address address = addresses.get(0);
                                // Any of these address parts can be null, so each is replaced with
                                // "" below. This keeps the cache writes and the proto setters
                                // non-null.
                                country = address.getCountryName();
                                province = address.getAdminArea();
                                city = address.getLocality();
                                district = address.getSubLocality();

                                if (country == null) {
                                    country = "";
                                }
                                if (province == null) {
                                    province = "";
                                }
                                if (city == null) {
                                    city = "";
                                }
                                if (district == null) {
                                    district = "";
                                }
                            }
                        } catch (Exception ignored) {
                            // 忽略异常
                        }
                        // Runs even when geocoding threw, so the new coordinates are persisted
                        // alongside the old address parts.
                        saveToCache();
                    }

                    // On failure nothing changes, and the cached values remain in use.
                    @Override
                    public void onFail(Exception exception) {
                    }
                }

        );
    }
}
