/*
 * Holds a grid zone with an easting and northing, classifies the zone by regular expressions into
 * a GridType, and formats the reference as text. The constructor uppercases the zone, strips
 * whitespace and widens "I0" to "I00". If the zone is empty or unrecognized, or either coordinate
 * is NaN, it stores "" and NaN instead. getType re-parses the zone on every call. digitsFor turns
 * the type into a digit width, which sets both the zero-padding in format and the upper bound in
 * isValid. When the data is invalid or of unknown type, format prints dash placeholders.
 */
package com.solrora.deesha;

public class GridReference {
	String zone;
	double easting;
	double northing;
	
	GridReference() {
		this(null, Double.NaN, Double.NaN);
	}
	
	GridReference(GridReference grid) {
		this(((grid != null) ? grid.zone : null), ((grid != null) ? grid.easting : Double.NaN), ((grid != null) ? grid.northing : Double.NaN));
	}

	GridReference(String zone, double easting, double northing) {
		if (zone != null) {
			// For example, " 43 q" becomes "43Q" before it is classified.
			zone = zone.toUpperCase().replaceAll("(\\s|\t)", "");
			if (parseType(zone) == GridType.INDIAN_GRID && zone.equals("I0"))
				zone = "I00";
		}
		if ((zone == null || zone.length() == 0 || parseType(zone) == null) || (Double.isNaN(easting) || Double.isNaN(northing))) {
			this.zone = "";
			this.northing = Double.NaN;
			this.easting = Double.NaN;
		} else {
			this.zone = zone;
			this.easting = easting;
			this.northing = northing;
		}
	}
	
	public static GridType parseType(String zone) {
		GridType result = null;
		if (zone != null && zone.length() != 0) {
			if (zone.matches("(?i)I([1-4][AB]|0{1,2})")) {
				result = GridType.INDIAN_GRID;
			} else if (zone.matches("(?i)([ABYZ]|(([1-6]\\d|[1-9])[C-HJ-NP-X]))[A-HJ-NP-Z]{2}")) {
				result = GridType.MGRS;
			} else if (zone.matches("(?i)[ABYZ]")) {
				result = GridType.UPS;
			} else if (zone.matches("(?i)([1-6]\\d|[1-9])[C-HJ-NP-X]")) {
				result = GridType.UTM;
			}
		}
		return result;
	}

	public String getZone() {
		return this.zone;
	}
	
	public GridType getType() {
		return parseType(this.zone);
	}

	/**
	 * Gives the digit width of an easting or northing; -1 means the type is unknown.
	 */
	private static int digitsFor(GridType type) {
		int result;
		if (type == null) {
			return -1;
		}
		switch(type) {
		case INDIAN_GRID:
		case UPS:
		case UTM:
			result = 7;
			break;
		case MGRS:
			result = 5;
			break;
		default:
			result = -1;
			break;
		}
		return result;
	}
	
	public String getFormatPattern() {
		int digits = digitsFor(getType());
		// With 7 digits this builds "%07d"; the doubled percent sign yields a literal %.
		return (digits != -1) ? String.format("%%0%dd", digits) : "%d";
	}
	
	public boolean isValid() {
		// Both values must be non-negative and below 10^digits; for example, UTM values must be
		// under 10,000,000.
		return !(Double.isNaN(this.easting) || Double.isNaN(this.northing) 
				|| this.easting < 0 || this.northing < 0 
				|| (this.easting >= Math.pow(10, digitsFor(parseType(this.zone))))
				|| (this.northing >= Math.pow(10, digitsFor(parseType(this.zone))))
				|| getType() == null);
	}

	public double getEasting() {
		return this.easting;
	}

	public double getNorthing() {
		return this.northing;
	}
	
	public String format(CharSequence separator, boolean precise) {
		// In precise mode, the first two of the seven Indian grid digits are dropped, because the
		// square id is printed in their place. MGRS always gets the shorter placeholder.
		int offset = (precise || getType() == GridType.MGRS) ? 2 : 0;
		String zeroes = "-------".substring(offset);
		
		if(getType() != null) {
			switch (getType()) {
			case UPS:
			case UTM:
				if(!isValid()) {
					return "---" + separator + "-------" + separator + "-------";
				}
				final String utmPattern = zone + separator + getFormatPattern() + separator + getFormatPattern();
				return String.format(utmPattern, (int)easting, (int)northing);
			case INDIAN_GRID:
				if(!isValid())
					return zone + separator + (precise ? "--" + separator : "") + zeroes + separator + zeroes;
	
				// For example, an easting of 1234567 prints as "1234567", or as "34567" when
				// offset is 2.
				String sEasting = String.format(getFormatPattern(), (int)easting);
				sEasting = sEasting.substring(offset);
				String sNorthing = String.format(getFormatPattern(), (int)northing);
				sNorthing = sNorthing.substring(offset);
				
				return zone + separator + (precise ? CoordinateUtils.getSquareId(this) + separator.toString() : "") + sEasting + separator + sNorthing;
			case MGRS:
				if(!isValid()) {
					return "--" + separator + "--" + separator + "-------" + separator + "-------";
				}
				final String mgrsPattern = CoordinateUtils.formatMgrsZone(zone, separator) + separator + getFormatPattern() + separator + getFormatPattern();
				return String.format(mgrsPattern, (int)easting, (int)northing);
			default:
				break;
			}
		}
		// Used for a null or unmatched type.
		return "---" + (precise ? separator + "--" : "") + separator + zeroes + separator + zeroes;
	}
	
	@Override
	public String toString() {
		return format(" ", false);
	}
}
