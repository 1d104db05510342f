/*
 * Loads region lists from bundled JSON assets, one asset per variant, and can put placeholder
 * entries at the front. Each method reads the asset named by a Key, parses it as an array of Geo
 * and takes the first element's provinces. It then inserts placeholders with id 0 at index 0.
 * Every call parses the asset again, so the placeholders go into fresh lists each time.
 */
package net.ku.ku.util;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.data.bean.Geo;
import net.ku.ku.util.fortify.Fortify;
import net.ku.ku.value.Key;

public class KuGeoUtil {

    public static List<Geo.Provinces> getProvincesList(Context context, String firstProvinceName, String firstCityName) {
        String jsonStr = MxIOKt.INSTANCE.readAssets(Key.JsonGeo.toString());
        // Only the first Geo in the array is used; an empty array throws
        // ArrayIndexOutOfBoundsException.
        Geo geo = new Gson().fromJson(Fortify.validJson(jsonStr), Geo[].class)[0];
        List<Geo.Provinces> provincesList = geo.getProvincesInfo();
        // Both names must be non-null; if either is null, the list is returned as parsed.
        if (firstProvinceName != null & firstCityName != null) {
            Geo emptyGeo = new Geo();
            Geo.Provinces firstProvinces = emptyGeo.new Provinces(0, firstProvinceName, new ArrayList<Geo.City>());
            Geo.City firstCity = emptyGeo.new City(0, firstCityName, "0", new ArrayList<>());
            //direct city
            provincesList.add(0, firstProvinces);
            // The loop runs after the placeholder province is inserted, so that province also gets
            // the placeholder city. A single City object is shared by every province.
            for (Geo.Provinces province : provincesList) {
                province.getCityInfo().add(0, firstCity);
            }
        }
        return provincesList;

    }

    public static List<Geo.Provinces> getProvincesListVi(Context context, String firstProvinceName) {
        String jsonStr = MxIOKt.INSTANCE.readAssets(Key.JsonGeoVi.toString());
        Geo geo = new Gson().fromJson(Fortify.validJson(jsonStr), Geo[].class)[0];
        List<Geo.Provinces> provincesList = geo.getProvincesInfo();
        if (firstProvinceName != null) {
            Geo emptyGeo = new Geo();
            Geo.Provinces firstProvinces = emptyGeo.new Provinces(0, firstProvinceName, new ArrayList<Geo.City>());
            provincesList.add(0, firstProvinces);
        }
        return provincesList;
    }

    public static List<Geo.Provinces> getProvincesListTh(Context context, String firstProvinceName) {
        String jsonStr = MxIOKt.INSTANCE.readAssets(Key.JsonGeoTh.toString());
        Geo geo = new Gson().fromJson(Fortify.validJson(jsonStr), Geo[].class)[0];
        List<Geo.Provinces> provincesList = geo.getProvincesInfo();
        if (firstProvinceName != null) {
            Geo emptyGeo = new Geo();
            Geo.Provinces firstProvinces = emptyGeo.new Provinces(0, firstProvinceName, new ArrayList<Geo.City>());
            provincesList.add(0, firstProvinces);
        }
        return provincesList;
    }

    public static List<Geo.Provinces> getProvincesListId(Context context, String firstProvinceName, String firstCityName, String firstDistrictName) {
        String jsonStr = MxIOKt.INSTANCE.readAssets(Key.JsonGeoId.toString());
        Geo geo = new Gson().fromJson(Fortify.validJson(jsonStr), Geo[].class)[0];
        List<Geo.Provinces> provincesList = geo.getProvincesInfo();
        // Unlike getProvincesList, only the province name is checked; the city and district names
        // are used even if null.
        if (firstProvinceName != null) {
            Geo emptyGeo = new Geo();
            Geo.Provinces firstProvinces = emptyGeo.new Provinces(0, firstProvinceName, new ArrayList<Geo.City>());
            provincesList.add(0, firstProvinces);
            // Each province, the placeholder included, gets its own placeholder city. Each city,
            // including that new one, gets a placeholder district at index 0.
            for (Geo.Provinces province : provincesList) {
                Geo.City firstCity = emptyGeo.new City(0, firstCityName, "0", new ArrayList<>());
                province.getCityInfo().add(0, firstCity);
                for (Geo.City city : province.getCityInfo()) {
                    Geo.District firstDistrict = emptyGeo.new District(0, firstDistrictName);
                    city.getDistrictInfo().add(0, firstDistrict);
                }
            }

        }
        return provincesList;
    }
}
