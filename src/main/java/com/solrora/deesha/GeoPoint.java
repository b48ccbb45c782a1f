package com.solrora.deesha;

/**
 * A reference to a point on the map defined by longitude and latitude.
 */
public class GeoPoint {
   /**
    * Either both coordinates are valid or both are NaN.
    */
   double longitude;
   double latitude;

	GeoPoint() {
		this(Double.NaN, Double.NaN);
	}
	
	GeoPoint(double longitude, double latitude) {
		// Any NaN or out-of-range coordinate invalidates the whole point: (181, 10) becomes (NaN,
		// NaN).
		if ((Double.isNaN(longitude) || Double.isNaN(latitude)) || (longitude < -180d) || (longitude > 180d) || (latitude < -90d) || (latitude > 90d)) {
			this.longitude = this.latitude = Double.NaN;
		} else {
			this.longitude = longitude;
			this.latitude = latitude;
		}
	}
	
	/**
	 * The copy goes through the validating constructor; a null argument throws
	 * NullPointerException.
	 */
	GeoPoint(GeoPoint geo) {
		this(geo.longitude, geo.latitude);
	}
	
	/**
	 * Returns the internal longitude value converted
	 * to the degrees based format specified with the parameter.
	 * 
	 * @param format The format to be used.
	 * @return The formatted longitude as string including the hemisphere.
	 */
	private String formatLongitude(int format) {
		// Returns null for NaN; format only calls this when the point is valid.
		return (!Double.isNaN(this.longitude))
				? CoordinateUtils.formatDegrees(this.longitude, format) + longitudeHemisphere().toString()
				: null;
	}
	
	/**
	 * Returns the internal latitude value converted
	 * to the degrees based format specified with the parameter.
	 * 
	 * @param format The format to be used.
	 * @return The formatted latitude as string including the hemisphere.
	 */
	private String formatLatitude(int format) {
		return (!Double.isNaN(this.latitude))
				? CoordinateUtils.formatDegrees(this.latitude, format) + latitudeHemisphere().toString()
				: null;
	}
	
	public double getLongitude() {
		return this.longitude;
	}
	
	public double getLatitude() {
		return this.latitude;
	}
	
	/**
	 * @return this objects geographical longitude split into parts.
	 */
	public double[] getLongitudeParts() {
		return CoordinateUtils.splitParts(this.longitude);
	}

	/**
	 * @return this objects geographical latitude split into parts.
	 */
	public double[] getLatitudeParts() {
		return CoordinateUtils.splitParts(this.latitude);
	}
	
	/**
	 * @return this objects geographical longitude divided into parts.
	 */
	public double[] getLongitudeFractions() {
		return CoordinateUtils.splitFractions(this.longitude);
	}
	
	/**
	 * @return this objects geographical latitude divided into parts.
	 */
	public double[] getLatitudeFractions() {
		return CoordinateUtils.splitFractions(this.latitude);
	}
	
	/**
	 * @return the latitude hemisphere.
	 */
	private CharSequence latitudeHemisphere() {
		// A zero or NaN latitude maps to signum 0 and prints a blank hemisphere.
		switch ((int) Math.signum(this.latitude)) {
			case -1:
				return "S";
				
			case 1:
				return "N";
				
			default:
				return " ";
		}
	}
	
	/**
	 * @return the longitude hemisphere.
	 */
	private CharSequence longitudeHemisphere() {
		switch ((int) Math.signum(this.longitude)) {
			case -1:
				return "W";
				
			case 1:
				return "E";
				
			default:
				return " ";
		}
	}
	
	/**
	 * @return true, if this object is geographically valid.
	 */
	public boolean isValid() {
		return !(Double.isNaN(this.longitude) || Double.isNaN(this.latitude));
	}
	
	/**
	 * Converts the geographical position to a String.
	 * 
	 * @param format The output format.
	 * @param longitudeFirst If true, the longitude is preceding the latitude.
	 * @return A String representation of the curent position.
	 */
	public String format(int format, boolean longitudeFirst) {
		return format(format, longitudeFirst, true);
	}
	
	/**
	 * Converts the geographical position to a String.
	 * 
	 * @param format The output format.
	 * @param longitudeFirst If true, the longitude is preceding the latitude.
	 * @param separator Specifies the separator to use between latitude and longitude.
	 * @return A String representation of the current position.
	 */
	public String format(int format, boolean longitudeFirst, CharSequence separator, boolean precise) {
		return format(format, longitudeFirst, separator, precise, -1);
	}
	
	/**
	 * Converts the geographical position to a String.
	 * 
	 * @param format The output format.
	 * @param longitudeFirst If true, the longitude is preceding the latitude.
	 * @param separator Specifies the separator to use between latitude and longitude.
	 * @param precision Used only by the easting and northing format.
	 * @return A String representation of the current position.
	 */
	public String format(int format, boolean longitudeFirst, CharSequence separator, boolean precise, int precision) {
		// A null separator is treated as empty.
		if (separator == null) separator = "";
		
		String output = null;
		// Formats 3 to 13 are grid references
		if (format > 2 && format < 14) {
			GridReference grid;
			switch(format) {
            case 12:
                grid = CoordinateUtils.toMgrs(this);
                break;
            case 13:
                grid = CoordinateUtils.toUtm(this);
                break;
            default:
                grid = CoordinateUtils.toIndianGrid(this, format - 3);
                break;
			}
			output = grid.format(separator, precise);
		} else if (format == 14) {
			if (isValid()) {
				output = CoordinateUtils.formatEastingNorthing(this, precision).toString();
			} else {
				// With precision -1, as passed by the four-argument overload, this gives 6 dashes.
				output = AppUtils.repeat("-", precision*2 + 8).toString();
			}
		} else {
			if (isValid()) {
				output = longitudeFirst ? formatLongitude(format) + separator + formatLatitude(format)
								: formatLatitude(format) + separator + formatLongitude(format);
			} else {
				// Placeholders keep the layout of the chosen format; format 0 and any unlisted
				// format use the decimal form.
				switch(format) {
					case 1:
						output = "---°--.---'" + separator + "---°--.---'";
						break;
					case 2:
						output = "---°--'--.-\"" + separator + "---°--'--.-\"";
						break;
					default:
						output = "---.-----°" + separator + "---.-----°";
						break;
				}
			}
		}
		return output;
	}
	
	/** @see #format(int, boolean, CharSequence, boolean) */
	public String format(int format, boolean longitudeFirst, boolean precise) {
		return format(format, longitudeFirst, " ", precise);
	}
	
	/**
	 * @param obj The object to compare with.
	 * @return true, if the given object is a GeoPoint that is logically equal
	 *         to this one.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result;
		if (this == obj) {
			result = true;
		} else if (obj == null || obj.getClass() != this.getClass()) {
			result = false;
		} else {
			GeoPoint rhs = (GeoPoint) obj;
			result = CoordinateUtils.equalValues(this.longitude, rhs.longitude) && CoordinateUtils.equalValues(this.latitude, rhs.latitude);  
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// Mixes the bit patterns as Double.hashCode does; 217 is 7 * 31.
		long tmp = Double.doubleToLongBits(this.longitude);
		int result = 217 + (int) (tmp ^ (tmp >>> 32));
		tmp = Double.doubleToLongBits(this.latitude);
		result = 31 * result + (int) (tmp ^ (tmp >>> 32));
		return result;
	}
	
	@Override
	public String toString() {
		// Format 0, longitude first, space separator, precise.
		return format(0, true);
	}
}
