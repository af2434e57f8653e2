package co.alreza.app.common.utils;

/**
 * Some static math-related helper functions.
 */
class MathUtil {

    /**
     * Wrap 'num' to be in the range of [min, max)
     */
    static double wrapInRange(double num, double min, double max) {
        // Values already in range are returned unchanged. For example, wrapInRange(190, -180, 180)
        // gives positiveModulo(370, 360) + (−180) = −170.
        return (num >= min && num < max) ? num : (MathUtil.positiveModulo((num - min), (max - min)) + min);
    }

    /**
     * Get the y coordinate in the Mercator projection of the latitude
     */
    static double mercatorY(double latitude) {
        // Latitude is in radians.
        return Math.log(Math.tan(Math.PI / 4 + (latitude / 2)));
    }

    /**
     * Take a Mercator y value and give back a latitude
     */
    static double inverseMercatorLatitude(double mercatorY) {
        return (2 * Math.atan(Math.exp(mercatorY))) - Math.PI / 2;
    }

    /**
     * Haversine function.
     * {@code θ -> 0.5 (1 - cos(θ)) = sin^2(θ/2)}
     */
    static double haversine(double angle) {
        double s = Math.sin(angle / 2);
        return s * s;
    }

    /**
     * Inverse-haversine function.
     * {@code θ = 2 asin(√h)}
     */
    static double inverseHaversine(double h) {
        return 2 * Math.asin(Math.sqrt(h));
    }

    /**
     * Sine of the angle whose haversine is the given value.
     * {@code sin(θ) = 2 √(h * (1 - h))}
     */
    static double haversineToAngle(double s) {
        // Input is a haversine value h in [0, 1].
        return 2 * Math.sqrt(s * (1 - s));
    }

    /**
     * Haversine of the angle whose sine is the given value.
     */
    static double halfAngleFromSineSquared(double s) {
        double s2 = s * s;
        // Algebraically equal to 0.5(1 − √(1 − s²)), but avoids the cancellation that form suffers
        // for small s. Requires |s| ≤ 1.
        return 0.5 * (s2 / (1 + Math.sqrt(1 - s2)));
    }

    /**
     *  { @code 2(√(s1 * (1 - s1)) + √(s2 * (1 - s2)) - 2(s1√(s2 * (1-s2)) + s2 √(s1 * (1-s1))) }
     */
    static double interpolatedSpread(double s1, double s2) {
        return 2 * (Math.sqrt(s1 * (1 - s1)) + Math.sqrt(s2 * (1 - s2)) - 2 * (s1 * Math.sqrt(s2 *(1-s2)) + s2 * Math.sqrt(s1 * (1-s1))));
    }

    /**
     * Haversine formulation of the spherical distance.
     * @param lat1 first latitude, in radians
     * @param lat2 second latitude, in radians
     * @param lonDiff difference in longitudes, in radians
     */
    static double haversineDistance(double lat1, double lat2, double lonDiff) {
        // Returns the haversine of the central angle, not a length. Use inverseHaversine on it and
        // multiply by a radius to get a distance.
        return haversine(lat1 - lat2) + haversine(lonDiff) * Math.cos(lat1) * Math.cos(lat2);
    }

    /**
     * Modulo (positive only).
     */
    static double positiveModulo(double num, double mod) {
        // Java's % keeps the sign of the dividend, so mod is added and the result reduced again.
        // For example, −30 mod 360 → (−30 + 360) % 360 = 330.
        return ((num % mod) + mod) % mod;
    }

    /** Restrict the value to be between minValue and maxValue, inclusive */
    static double clamp(double value, double minValue, double maxValue) {
        // Assumes minValue ≤ maxValue.
        return (value < minValue) ? minValue : (value > maxValue) ? maxValue : value;
    }
}
