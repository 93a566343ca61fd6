package id.welmevio.ulinapi.daos;

import java.io.Serializable;

/**
 * One weather entry: the place name and a main block holding the temperature.
 */
public class WeatherDao implements Serializable {

    private String name;
    private MainDao main;

    public String getName() {
        return name;
    }

    public MainDao getMain() {
        return main;
    }

    /**
     * Static nested class, so it is filled without an enclosing WeatherDao and stays Serializable.
     */
    public static class MainDao implements Serializable {
        /**
         * A number, shown as it comes; the unit is whatever the weather service sends.
         */
        private double temp;

        public double getTemp() {
            return temp;
        }
    }
}
