package co.alreza.app.model.jsonmodel.response;

/**
 * Current-weather reply. Only main.temp is read; the request asks for metric units, so it is in
 * degrees Celsius.
 */
public class WeatherResponse {

    private Main main;

    public Main getMain() {
        return main;
    }

    public static class Main {

        private double temp;

        public double getTemp() {
            return temp;
        }
    }
}
