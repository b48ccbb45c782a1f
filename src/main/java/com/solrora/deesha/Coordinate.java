package com.solrora.deesha;

/**
 * A GeoPoint with an optional name, such as a waypoint.
 */
public class Coordinate extends GeoPoint {
	private String name;
	
	Coordinate(double longitude, double latitude) {
		this(longitude, latitude, null);
	}
	
	Coordinate(double longitude, double latitude, String name) {
		super(longitude, latitude);
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	@Override
	public String toString() {
		// Lists show waypoint names.
		return (this.name != null && this.name.length() > 0) ? this.name : super.toString();
	}
}
