/*
 * Gson target for a reverse-geocoding reply. Most fields keep the reply's snake_case key names,
 * while the address components and their names are mapped with SerializedName.
 * getAddressNameByType searches one result's components for the long name of a given component
 * type.
 */
package co.alreza.app.model.jsonmodel.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reverse-geocode reply, best match first.
 */
public class GeocodeResponse {

    /**
     * Null when the key is absent. Gson leaves a missing list null, not empty.
     */
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {

        private String formatted_address;
        private String place_id;
        private List<String> types;
        @SerializedName("address_components")
        private List<AddressComponentsBean> addressComponents;

        public String getFormatted_address() {
            return formatted_address;
        }

        public String getPlace_id() {
            return place_id;
        }

        public List<String> getTypes() {
            return types;
        }

        public List<AddressComponentsBean> getAddressComponents() {
            return addressComponents;
        }

        /**
         * The long name of the first address component of the given type, as it is written in
         * formatted_address, or "" when there is none.
         */
        public String getAddressNameByType(String type) {
            // A result without components, or a component without types, is skipped instead of
            // throwing.
            if (addressComponents != null) {
                // Components are scanned in reply order, so the first match wins. For example,
                // asking for "locality" returns the long name of the first component whose types
                // contain that string.
                for (AddressComponentsBean component : addressComponents) {
                    if (component.types != null && component.types.contains(type)) {
                        return component.longName;
                    }
                }
            }
            // No matching component gives an empty string instead of null.
            return "";
        }
    }

    public static class AddressComponentsBean {

        @SerializedName("long_name")
        private String longName;
        @SerializedName("short_name")
        private String shortName;
        /**
         * Read directly by getAddressNameByType; longName has no getter and is read there the same
         * way.
         */
        private List<String> types;

        public String getShortName() {
            return shortName;
        }
    }
}
