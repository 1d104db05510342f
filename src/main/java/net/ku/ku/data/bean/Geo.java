/*
 * Holds one country's ID, name and code with a list of provinces. Each Provinces holds cities and
 * each City holds districts, forming a three-level location tree under the country. The nested
 * types are non-static inner classes, so every instance keeps a reference to an enclosing Geo and
 * must be created through one, as in geo.new City(...). Every level below Geo carries a Checked
 * flag that starts false and changes only through its setter; nothing here keeps a parent's flag
 * in step with its children.
 */
package net.ku.ku.data.bean;

import java.util.List;

public class Geo {
    //CountryID	Number	是	國家編號
    //CountryName	string	是	國家名稱
    //CountryCode	string	是	國家代碼
    //ProvincesInfo	array[ProvincesInfo]	是	省份群組
    private int CountryID;
    private String CountryName;
    private String CountryCode;
    /**
     * Null until it is assigned, since Geo declares no constructor that sets it.
     */
    private List<Provinces> ProvincesInfo;

    public int getCountryID() {
        return CountryID;
    }

    public void setCountryID(int countryID) {
        CountryID = countryID;
    }

    public String getCountryName() {
        return CountryName;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public List<Provinces> getProvincesInfo() {
        return ProvincesInfo;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes show
     * through getProvincesInfo; setCityInfo and setDistrictInfo behave the same way.
     */
    public void setProvincesInfo(List<Provinces> provincesInfo) {
        ProvincesInfo = provincesInfo;
    }

    public class Provinces {
        //ProvincesID	Number	是	省份編號
        private int ProvincesID;
        private String ProvincesName;
        private List<City> CityInfo;
        /**
         * Not a constructor argument, so every new Provinces starts unchecked.
         */
        private boolean Checked = false;

        /**
         * cityInfo is kept by reference, like the lists passed to the setters.
         */
        public Provinces(int provincesID, String provincesName, List<City> cityInfo) {
            this.ProvincesID = provincesID;
            this.ProvincesName = provincesName;
            this.CityInfo = cityInfo;
        }


        public int getProvincesID() {
            return ProvincesID;
        }

        public void setProvincesID(int provincesID) {
            ProvincesID = provincesID;
        }

        public String getProvincesName() {
            return ProvincesName;
        }

        public void setProvincesName(String provincesName) {
            ProvincesName = provincesName;
        }

        public List<City> getCityInfo() {
            return CityInfo;
        }

        public void setCityInfo(List<City> cityInfo) {
            CityInfo = cityInfo;
        }

        public boolean isChecked() {
            return Checked;
        }

        public void setChecked(boolean checked) {
            Checked = checked;
        }
    }

    public class City {
        private int CityID;
        private String CityName;
        private String PostCode;
        private List<District> DistrictInfo;
        private boolean Checked = false;

        /**
         * postCode here belongs to the city; District has its own PostCode field, which is set
         * separately.
         */
        public City(int cityID, String cityName, String postCode, List<District> districtInfo) {
            CityID = cityID;
            CityName = cityName;
            PostCode = postCode;
            DistrictInfo = districtInfo;
        }

        public int getCityID() {
            return CityID;
        }

        public void setCityID(int cityID) {
            CityID = cityID;
        }

        public String getCityName() {
            return CityName;
        }

        public void setCityName(String cityName) {
            CityName = cityName;
        }

        public String getPostCode() {
            return PostCode;
        }

        public void setPostCode(String poatCode) {
            PostCode = poatCode;
        }

        public List<District> getDistrictInfo() {
            return DistrictInfo;
        }

        public void setDistrictInfo(List<District> districtInfo) {
            DistrictInfo = districtInfo;
        }

        public boolean isChecked() {
            return Checked;
        }

        public void setChecked(boolean checked) {
            Checked = checked;
        }
    }

    public class District {
        private int DistrictID;
        private String DistrictName;
        /**
         * The constructor leaves this null, and only setPostCode assigns it.
         */
        private String PostCode;
        private boolean Checked = false;

        /**
         * Takes only an ID and a name, so PostCode and Checked keep their defaults.
         */
        public District(int distinctID, String districtName) {
            DistrictID = distinctID;
            DistrictName = districtName;
        }

        public int getDistrictID() {
            return DistrictID;
        }

        public void setDistrictID(int distinctID) {
            DistrictID = distinctID;
        }

        public String getDistrictName() {
            return DistrictName;
        }

        public void setDistrictName(String districtName) {
            DistrictName = districtName;
        }

        public String getPostCode() {
            return PostCode;
        }

        public void setPostCode(String postCode) {
            PostCode = postCode;
        }

        public boolean isChecked() {
            return Checked;
        }

        public void setChecked(boolean checked) {
            Checked = checked;
        }
    }
}
