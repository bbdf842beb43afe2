/*
 * Enum singleton holding one package-visible Point3D value, constructed with all-zero coordinates.
 */
package com.welderix.balancecar.BuleTooth;

public enum MagnetometerCalibrationCoefficients {
    INSTANCE;
    Point3D val = new Point3D(0, 0, 0);
}
