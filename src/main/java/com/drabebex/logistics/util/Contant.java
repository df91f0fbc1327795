/*
 * Holds a default start place and its latitude and longitude as shared, mutable static values.
 */
package com.drabebex.logistics.util;

/** The user's current place: the default start city and its coordinates. */
public class Contant {

	public static String startAddress = "北京市";

	public static double lat = 39.904211;

	public static double lng = 116.407395;
}
