package com.solrora.deesha;

import android.location.Location;

import java.util.Locale;

/**
 * Coordinate conversions and texts: degrees, UTM and MGRS on WGS 84 (transverse Mercator), and the
 * Indian grid on Everest 1956 (Lambert conformal conic, one standard parallel).
 */
public class CoordinateUtils {
	// WGS 84, and Everest 1830 in its 1956 definition
	private static final double A = 6378137d, F = 1 / 298.257223563d;
	private static final double A_EVEREST = 6377301.243d, F_EVEREST = 1 / 300.8017d;
	
	private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";
	private static final String MGRS_COLUMNS = "ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final String MGRS_ROWS = "ABCDEFGHJKLMNPQRSTUV";
	// The 5x5 letter grid of the Indian squares, row by row from the north-west
	private static final String SQUARES = "ABCDEFGHJKLMNOPQRSTUVWXYZ";
	
	// Indian grid zones 0, IA, IB, IIA, IIB, IIIA, IIIB, IVA, IVB
	private static final String[] INDIAN_ZONES = {"I0", "I1A", "I1B", "I2A", "I2B", "I3A", "I3B", "I4A", "I4B"};
	private static final double[] INDIAN_LAT0 = {39.5, 32.5, 32.5, 26, 26, 19, 19, 12, 12};
	private static final double[] INDIAN_LON0 = {68, 68, 90, 74, 90, 80, 100, 80, 104};
	
	/** Wraps into [0, 360). */
	public static float normalizeDegrees(float degrees) {
		float result = degrees % 360f;
		return (result < 0) ? result + 360f : result;
	}
	
	/** NaN equals NaN, as GeoPoint.hashCode assumes. */
	public static boolean equalValues(double a, double b) {
		return Double.compare(a, b) == 0;
	}
	
	/** Note the longitude-first order; the distance in metres is in [0]. */
	public static float[] distanceBetween(double lon1, double lat1, double lon2, double lat2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results;
	}
	
	/** Whole degrees, whole minutes and seconds of the absolute value. */
	public static double[] splitParts(double value) {
		double abs = Math.abs(value);
		double degrees = Math.floor(abs);
		double minutes = Math.floor((abs - degrees) * 60);
		return new double[] {degrees, minutes, (abs - degrees) * 3600 - minutes * 60};
	}
	
	/** Whole degrees and decimal minutes of the absolute value. */
	public static double[] splitFractions(double value) {
		double abs = Math.abs(value);
		double degrees = Math.floor(abs);
		return new double[] {degrees, (abs - degrees) * 60};
	}
	
	/**
	 * 0 decimal degrees, 1 degrees and decimal minutes, 2 degrees, minutes and seconds; the
	 * hemisphere is added by GeoPoint. The value is rounded to the last digit shown first, so that
	 * 59.96" carries into the minutes instead of printing 60.0".
	 */
	public static String formatDegrees(double value, int format) {
		double abs = Math.abs(value);
		long units;
		switch (format) {
		case 1:
			units = Math.round(abs * 60000);
			return String.format(Locale.US, "%d°%06.3f'", units / 60000, (units % 60000) / 1000d);
		case 2:
			units = Math.round(abs * 36000);
			return String.format(Locale.US, "%d°%02d'%04.1f\"", units / 36000, (units / 600) % 60, (units % 600) / 10d);
		default:
			return String.format(Locale.US, "%.5f°", abs);
		}
	}
	
	/**
	 * WGS 84 transverse Mercator (Snyder's series) in the point's UTM zone, with the Norway and
	 * Svalbard exceptions: {zone, easting, northing}, or null outside 80°S..84°N.
	 */
	private static double[] utm(GeoPoint point) {
		double lat = point.latitude, lon = point.longitude;
		if (!point.isValid() || lat < -80 || lat > 84)
			return null;
		int zone = Math.min((int) Math.floor((lon + 180) / 6) + 1, 60);
		if (lat >= 56 && lat < 64 && lon >= 3 && lon < 12)
			zone = 32;
		if (lat >= 72 && lon >= 0 && lon < 42)
			zone = 31 + 2 * (int) Math.floor((lon + 3) / 12);
		
		double phi = Math.toRadians(lat), s = Math.sin(phi), c = Math.cos(phi);
		double e2 = F * (2 - F), e4 = e2 * e2, e6 = e4 * e2, ep2 = e2 / (1 - e2);
		double n = A / Math.sqrt(1 - e2 * s * s), t = s * s / (c * c), cc = ep2 * c * c;
		double a = Math.toRadians(lon - (zone * 6 - 183)) * c;
		double m = A * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
				- (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
				- (35 * e6 / 3072) * Math.sin(6 * phi));
		double easting = 500000 + 0.9996 * n * (a + (1 - t + cc) * Math.pow(a, 3) / 6
				+ (5 - 18 * t + t * t + 72 * cc - 58 * ep2) * Math.pow(a, 5) / 120);
		double northing = 0.9996 * (m + n * Math.tan(phi) * (a * a / 2 + (5 - t + 9 * cc + 4 * cc * cc) * Math.pow(a, 4) / 24
				+ (61 - 58 * t + t * t + 600 * cc - 330 * ep2) * Math.pow(a, 6) / 720));
		return new double[] {zone, easting, (lat < 0) ? northing + 10000000 : northing};
	}
	
	/** Zone number and latitude band, "43P". */
	private static String utmZone(double[] utm, GeoPoint point) {
		return (int) utm[0] + "" + BANDS.charAt(Math.min((int) Math.floor((point.latitude + 80) / 8), 19));
	}
	
	/** Easting and northing rounded to the metre. */
	public static GridReference toUtm(GeoPoint point) {
		double[] utm = utm(point);
		return (utm == null) ? new GridReference()
				: new GridReference(utmZone(utm, point), Math.round(utm[1]), Math.round(utm[2]));
	}
	
	/** Zone and 100 km square ("43PGQ"), easting and northing inside the square. */
	public static GridReference toMgrs(GeoPoint point) {
		double[] utm = utm(point);
		if (utm == null)
			return new GridReference();
		int zone = (int) utm[0];
		// Column letters run on across 3 zones; row letters repeat every 2000 km, 5 on in even zones.
		char column = MGRS_COLUMNS.charAt((zone - 1) % 3 * 8 + (int) (utm[1] / 100000) - 1);
		char row = MGRS_ROWS.charAt(((int) (utm[2] / 100000) + ((zone % 2 == 0) ? 5 : 0)) % 20);
		return new GridReference(utmZone(utm, point) + column + row, Math.floor(utm[1]) % 100000, Math.floor(utm[2]) % 100000);
	}
	
	/** "43RGN" -> "43R" + separator + "GN". */
	public static String formatMgrsZone(String zone, CharSequence separator) {
		return zone.substring(0, zone.length() - 2) + separator + zone.substring(zone.length() - 2);
	}
	
	/**
	 * Zone 0..8: WGS 84 is moved to Everest 1956 by a Molodensky shift (dX -295, dY -736,
	 * dZ -257 m), then projected by the Lambert conformal conic of that zone.
	 */
	public static GridReference toIndianGrid(GeoPoint point, int zone) {
		double phi = Math.toRadians(point.latitude), lambda = Math.toRadians(point.longitude);
		double sp = Math.sin(phi), cp = Math.cos(phi), sl = Math.sin(lambda), cl = Math.cos(lambda);
		double e2 = F * (2 - F), w = Math.sqrt(1 - e2 * sp * sp);
		double rn = A / w, rm = A * (1 - e2) / (w * w * w);
		double da = A_EVEREST - A, df = F_EVEREST - F, dx = -295, dy = -736, dz = -257;
		phi += (-dx * sp * cl - dy * sp * sl + dz * cp + da * rn * e2 * sp * cp / A
				+ df * (rm / (1 - F) + rn * (1 - F)) * sp * cp) / rm;
		lambda += (-dx * sl + dy * cl) / (rn * cp);
		
		double e = Math.sqrt(F_EVEREST * (2 - F_EVEREST));
		double phi0 = Math.toRadians(INDIAN_LAT0[zone]), n = Math.sin(phi0);
		double k0 = (zone == 0) ? 0.99846154 : 0.99878641;
		double r0 = A_EVEREST * k0 * Math.cos(phi0) / Math.sqrt(1 - e * e * n * n) / n;
		double r = r0 * Math.pow(lambertT(phi, e) / lambertT(phi0, e), n);
		double theta = n * (lambda - Math.toRadians(INDIAN_LON0[zone]));
		double fe = (zone == 0) ? 2153866.4 : 2743196.4, fn = (zone == 0) ? 2368292.9 : 914398.8;
		return new GridReference(INDIAN_ZONES[zone], fe + r * Math.sin(theta), fn + r0 - r * Math.cos(theta));
	}
	
	private static double lambertT(double phi, double e) {
		double es = e * Math.sin(phi);
		return Math.tan(Math.PI / 4 - phi / 2) / Math.pow((1 - es) / (1 + es), e / 2);
	}
	
	/**
	 * The 500 km square, then the 100 km square in it, each lettered on a 5x5 grid from the
	 * north-west, counted from the zone's false origin and wrapping past the fifth column or row.
	 */
	public static String getSquareId(GridReference grid) {
		int e = (int) (grid.easting / 100000), n = (int) (grid.northing / 100000);
		return "" + SQUARES.charAt((4 - n / 5 % 5) * 5 + e / 5 % 5) + SQUARES.charAt((4 - n % 5) * 5 + e % 5);
	}
	
	/** MGRS with precision digits each, "43R GN 123 456"; precision -1 gives "43R GN". */
	public static String formatEastingNorthing(GeoPoint point, int precision) {
		GridReference grid = toMgrs(point);
		if (!grid.isValid())
			return AppUtils.repeat("-", precision * 2 + 8).toString();
		String zone = formatMgrsZone(grid.zone, " ");
		return (precision < 0) ? zone : zone + " " + String.format(Locale.US, "%05d", (int) grid.easting).substring(0, precision)
				+ " " + String.format(Locale.US, "%05d", (int) grid.northing).substring(0, precision);
	}
	
	/** The grid of a grid format (3-14), null for the geodetic ones. */
	private static GridReference toGrid(GeoPoint point, int format) {
		if (format >= 3 && format <= 11)
			return toIndianGrid(point, format - 3);
		if (format == 12 || format == 14)
			return toMgrs(point);
		if (format == 13)
			return toUtm(point);
		return null;
	}
	
	/** Grid convergence in degrees of the format's grid; 0 for geodetic formats. */
	public static float gridConvergence(GeoPoint point, int format) {
		if (!point.isValid())
			return Float.NaN;
		if (format >= 3 && format <= 11)
			return (float) ((point.longitude - INDIAN_LON0[format - 3]) * Math.sin(Math.toRadians(INDIAN_LAT0[format - 3])));
		if (format >= 12 && format <= 14) {
			double[] utm = utm(point);
			if (utm == null)
				return Float.NaN;
			double lon0 = utm[0] * 6 - 183;
			return (float) Math.toDegrees(Math.atan(Math.tan(Math.toRadians(point.longitude - lon0)) * Math.sin(Math.toRadians(point.latitude))));
		}
		return 0f;
	}
	
	/** True when the format gives a valid reading of this point. */
	public static boolean isValidInFormat(GeoPoint point, int format) {
		GridReference grid = toGrid(point, format);
		return (grid != null) ? grid.isValid() : point.isValid();
	}
	
	/** A geodetic format, or a grid format whose text falls back to format 0 here. */
	public static boolean isGeodeticFormat(GeoPoint point, int format) {
		return toGrid(point, format) == null || !isValidInFormat(point, format);
	}
	
	/** The share screen's text, one item a line. */
	public static String formatShareText(GeoPoint location, String label, int format, boolean lonFirst,
			boolean alwaysShareGeodetic, boolean addGoogleMapsLink, boolean addDeeshaInfo) {
		StringBuilder text = new StringBuilder(location.format(isValidInFormat(location, format) ? format : 0, lonFirst));
		if (alwaysShareGeodetic && !isGeodeticFormat(location, format))
			text.append('\n').append(location.format(0, lonFirst));
		if (addGoogleMapsLink)
			text.append(String.format(Locale.US, "\nhttps://maps.google.com/?q=%.5f,%.5f(%s)",
					location.latitude, location.longitude, AppUtils.encodeLabel(label)));
		if (addDeeshaInfo)
			text.append("\nShared from Deesha");
		return text.toString();
	}
}
