package com.daltato.util.stats;

/**
 * Tools for Rayleigh (amplitude) <-> Power conversions.
 */
public class DecibelConversions {

    public static double wattsToDbm(double watts) {
        // 1 W gives 30 dBm and 1 mW gives 0. Zero watts gives negative infinity.
        return 10 * Math.log10(watts) + 30;
    }

    /**
     * e^(ln 10 / 10) = 10^(1/10)
     */
    private static final double nepersPerDb = Math.log(10)/10;

    public static double dbToRatio(double dB) {
        // 10 dB gives 10, and 3 dB gives about 2.
        return Math.exp(nepersPerDb * dB);
    }

    /**
     * Converts dBm to an amplitude: the square root of the power in watts.
     */
    public static double dbmToAmplitude(double dBm) {
        // The factor 0.5 takes the square root. -70 dBm is 1e-10 W, which is amplitude 1e-5.
        return Math.pow(10, (dBm - 30.0) / 10.0 * 0.5);
    }
}
