/*
 * Four on/off pairs whose ordinals 0–3 read as two-bit values, first flag high.
 */
package com.welderix.balancecar.BuleTooth;

public enum SimpleKeysStatus {
    OFF_OFF, OFF_ON, ON_OFF, ON_ON;
}
