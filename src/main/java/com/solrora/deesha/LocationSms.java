package com.solrora.deesha;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A location read from an SMS body, as the share screen sends it.
 */
public class LocationSms extends Coordinate {
	// Format 0 ("12.97160°N 77.59460°E"); the degree sign may arrive as a space or not at all.
	private static final Pattern LATITUDE = Pattern.compile("(\\d+\\.\\d+)[° ]?([NS])\\b");
	private static final Pattern LONGITUDE = Pattern.compile("(\\d+\\.\\d+)[° ]?([EW])\\b");
	// The maps link, "q=LAT,LON"
	private static final Pattern LINK = Pattern.compile("q=(-?\\d+(?:\\.\\d+)?),(-?\\d+(?:\\.\\d+)?)");
	
	LocationSms(double longitude, double latitude, String name) {
		super(longitude, latitude, name);
	}
	
	/**
	 * The first format-0 latitude and longitude, else the maps link's; null when there are none.
	 * The name is the body's first line unless that line holds coordinates or is empty.
	 */
	public static LocationSms parse(String body, String defaultName) {
		Matcher lat = LATITUDE.matcher(body), lon = LONGITUDE.matcher(body), link = LINK.matcher(body);
		double latitude, longitude;
		if (lat.find() && lon.find()) {
			latitude = Double.parseDouble(lat.group(1)) * (lat.group(2).equals("S") ? -1 : 1);
			longitude = Double.parseDouble(lon.group(1)) * (lon.group(2).equals("W") ? -1 : 1);
		} else if (link.find()) {
			latitude = Double.parseDouble(link.group(1));
			longitude = Double.parseDouble(link.group(2));
		} else {
			return null;
		}
		String firstLine = body.split("\n", 2)[0].trim();
		boolean hasCoordinates = LATITUDE.matcher(firstLine).find() || LONGITUDE.matcher(firstLine).find() || LINK.matcher(firstLine).find();
		return new LocationSms(longitude, latitude, (firstLine.length() == 0 || hasCoordinates) ? defaultName : firstLine);
	}
}
