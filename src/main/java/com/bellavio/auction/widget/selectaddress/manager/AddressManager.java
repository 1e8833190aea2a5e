/*
 * Loads the province, city and district tree from region.json with fastjson into nested classes
 * with public fields, and keeps one shared instance made on first request. Lookups walk the tree
 * from the top: a city is found within a province and a district within a city, each by a linear
 * scan on code. getAddress chains these lookups and stops at the first level that is not found.
 */
package com.bellavio.auction.widget.selectaddress.manager;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The regions an address can lie in (province, city, district, each with its code), read once from
 * region.json on the class path.
 */
public class AddressManager {

    /**
     * Public fields, which fastjson fills from the matching JSON keys.
     */
    public static class District {
        public String code;
        public String name;
    }

    public static class City {
        public String code;
        public String name;
        public List<District> districts;
    }

    public static class Province {
        public String code;
        public String name;
        public List<City> cities;
    }

    private static AddressManager instance;
    private final List<Province> provinces;

    private AddressManager() {
        // The whole resource is read into memory before parsing. An IOException becomes an
        // unchecked IllegalStateException, so callers of newInstance do not have to handle it.
        try (InputStream in = AddressManager.class.getClassLoader().getResourceAsStream("region.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 so that the region names are read correctly.
            provinces = JSON.parseArray(new String(out.toByteArray(), StandardCharsets.UTF_8), Province.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; every later call
     * returns that same instance.
     */
    public static synchronized AddressManager newInstance() {
        if (instance == null) {
            instance = new AddressManager();
        }
        return instance;
    }

    public List<Province> getProvinces() {
        return provinces;
    }

    public Province getProvince(String code) {
        // Returns the first province with this code, or null if none has it.
        for (Province province : provinces) {
            if (province.code.equals(code)) {
                return province;
            }
        }
        return null;
    }

    public City getCity(Province province, String code) {
        // Searches only this province's cities, so a valid code from another province gives null.
        for (City city : province.cities) {
            if (city.code.equals(code)) {
                return city;
            }
        }
        return null;
    }

    public District getDistrict(City city, String code) {
        for (District district : city.districts) {
            if (district.code.equals(code)) {
                return district;
            }
        }
        return null;
    }

    /** The names of the three regions joined by spaces, such as "广东省 深圳市 南山区". */
    public String getAddress(String provinceCode, String cityCode, String areaCode) {
        // Each level is appended only when the level above was found. A known province with an
        // unknown city code gives just the province name, and an unknown province gives an empty
        // string.
        StringBuilder address = new StringBuilder();
        Province province = getProvince(provinceCode);
        if (province != null) {
            address.append(province.name);
            City city = getCity(province, cityCode);
            if (city != null) {
                address.append(' ').append(city.name);
                District district = getDistrict(city, areaCode);
                if (district != null) {
                    address.append(' ').append(district.name);
                }
            }
        }
        return address.toString();
    }
}
