/*
 * Enum singleton exposing a volatile integer list and double for cross-thread reads.
 */
package com.welderix.balancecar.BuleTooth;

import java.util.List;

public enum BarometerCalibrationCoefficients {
    INSTANCE;

    public volatile List<Integer> barometerCalibrationCoefficients;
    public volatile double heightCalibration;
}
