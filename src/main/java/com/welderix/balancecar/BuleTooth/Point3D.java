/*
 * A mutable holder for three double coordinates, first set by the constructor.
 */
package com.welderix.balancecar.BuleTooth;

public class Point3D {
	public double x, y, z;

	public Point3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
