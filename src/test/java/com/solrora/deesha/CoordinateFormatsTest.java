/*
 * Pins GeoPoint.format and CoordinateUtils to fixed reference values for one point at 77.5946°E
 * 12.9716°N and a few others. The format number picks the notation: 0 is decimal degrees, 1
 * degrees and minutes, 2 degrees, minutes and seconds, 13 UTM, 12 MGRS and 10 Indian Grid, and the
 * boolean puts longitude first when true. Invalid points and points outside a grid must give
 * dashed placeholders of a fixed shape, and share text falls back to format 0 where a grid refuses
 * the point.
 */
package com.solrora.deesha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Reference values from issue 4 (GeographicLib and PROJ)
@RunWith(RobolectricTestRunner.class)
public class CoordinateFormatsTest {
	/**
	 * Longitude comes first in the constructor: 77.5946 east, 12.9716 north.
	 */
	private final GeoPoint bangalore = new GeoPoint(77.5946, 12.9716);

	@Test
	public void formatsOnePointInEveryFormat() {
		assertEquals("77.59460°E 12.97160°N", bangalore.format(0, true));
		// The minutes come from the fraction: 0.9716 × 60 = 58.296', and 0.5946 × 60 = 35.676'.
		assertEquals("12°58.296'N 77°35.676'E", bangalore.format(1, false));
		// 0.676' × 60 = 40.56", which rounds to 40.6" at one decimal.
		assertEquals("77°35'40.6\"E 12°58'17.8\"N", bangalore.format(2, true));
		assertEquals("43P 0781481 1435426", bangalore.format(13, true));
		assertEquals("43P GQ 81481 35426", bangalore.format(12, true));
		// With the extra false argument, Indian Grid prints full seven-digit eastings and
		// northings; the default prints two letters and five digits each.
		assertEquals("I4A 2482663 1022731", bangalore.format(10, true, " ", false));
		assertEquals("I4A PZ 82663 22731", bangalore.format(10, true));
		// The trailing 3 cuts each five-digit figure to three by truncation: 81481 becomes 814,
		// not 815.
		assertEquals("43P GQ 814 354", bangalore.format(14, true, " ", true, 3));
		assertEquals(0.5828, CoordinateUtils.gridConvergence(bangalore, 13), 0.0001);
	}

	@Test
	public void otherZonesAndHemispheres() {
		GeoPoint delhi = new GeoPoint(77.2090, 28.6139);
		assertEquals("43R GM 15980 67204", delhi.format(12, true));
		GridReference indian = CoordinateUtils.toIndianGrid(delhi, 3);
		assertEquals("I2A", indian.getZone());
		// Eastings and northings must match the reference to within 3 units.
		assertEquals(3057029, indian.getEasting(), 3);
		assertEquals(1207613, indian.getNorthing(), 3);
		GeoPoint sydney = new GeoPoint(151.2093, -33.8688);
		assertEquals("56H 0334369 6250948", sydney.format(13, true));
		assertEquals("56H LH 34368 50948", sydney.format(12, true));
		assertEquals("33°52'07.7\"S 151°12'33.5\"E", sydney.format(2, false));
		// western hemisphere; 59.99996" carries into the minutes
		assertEquals("0°30'00.0\"S 1°00'00.0\"W", new GeoPoint(-0.99999999, -0.5).format(2, false));
	}

	@Test
	public void invalidPointsAndOutsideGridsGivePlaceholders() {
		GeoPoint invalid = new GeoPoint(181, 10);
		// Longitude 181 is out of range, so each format keeps its layout but replaces every digit
		// with a dash.
		assertEquals("---.-----° ---.-----°", invalid.format(0, true));
		assertEquals("---°--'--.-\" ---°--'--.-\"", invalid.format(2, true));
		assertEquals("--- -- ----- -----", invalid.format(13, true));
		assertEquals("------", invalid.format(14, true));
		assertTrue(Float.isNaN(CoordinateUtils.gridConvergence(invalid, 0)));
		assertFalse(CoordinateUtils.isValidInFormat(invalid, 0));
		// valid points outside a grid fall back to format 0 in texts
		GeoPoint arctic = new GeoPoint(0, 85);
		// 85°N lies beyond UTM's northern limit, so the grid text is all dashes even though the
		// point itself is valid.
		assertEquals("--- ------- -------", arctic.format(13, true, " ", false));
		assertEquals("I00 -- ----- -----", bangalore.format(3, true));
		assertFalse(CoordinateUtils.isValidInFormat(bangalore, 3));
		assertTrue(CoordinateUtils.isGeodeticFormat(bangalore, 3));
		assertFalse(CoordinateUtils.isGeodeticFormat(bangalore, 10));
	}

	@Test
	public void gridReferenceTypesAndRanges() {
		assertEquals(GridType.MGRS, GridReference.parseType("43PGQ"));
		assertEquals(GridType.UTM, GridReference.parseType("43P"));
		assertEquals(GridType.INDIAN_GRID, GridReference.parseType("I4A"));
		assertEquals(GridType.UPS, GridReference.parseType("Z"));
		assertNull(GridReference.parseType("43I"));
		assertNull(GridReference.parseType("I5A"));
		assertEquals("I00", new GridReference(" i 0", 1, 2).getZone());
		assertTrue(new GridReference("43P", 9999999, 0).isValid());
		assertFalse(new GridReference("43P", -1, 0).isValid());
		// MGRS figures stay below 100000, while UTM accepts an easting as large as 9999999.
		assertFalse(new GridReference("43PGQ", 100000, 0).isValid());
		assertFalse(new GridReference("43I", 1, 1).isValid());
	}

	@Test
	public void equalityTreatsNaNAsEqual() {
		// Invalid points hold NaN coordinates, and NaN counts as equal here for both equals and
		// hashCode; a Coordinate with the same numbers is still not equal to a GeoPoint.
		assertEquals(new GeoPoint(), new GeoPoint(181, 10));
		assertEquals(new GeoPoint().hashCode(), new GeoPoint(Double.NaN, 5).hashCode());
		assertEquals(new GeoPoint(1, 2), new GeoPoint(1, 2));
		assertNotEquals(new GeoPoint(1, 2), new GeoPoint(2, 1));
		assertNotEquals(new GeoPoint(1, 2), new Coordinate(1, 2));
	}

	@Test
	public void shareTextLines() {
		// With all four flags on, the text holds the grid line, the format 0 line, the maps link
		// with the name encoded as My%20place, and the footer.
		assertEquals("I4A PZ 82663 22731\n77.59460°E 12.97160°N\nhttps://maps.google.com/?q=12.97160,77.59460(My%20place)\nShared from Deesha",
				CoordinateUtils.formatShareText(bangalore, "My place", 10, true, true, true, true));
		// a grid that refuses the point gives format 0, once
		assertEquals("48.85000°N 2.35000°E", CoordinateUtils.formatShareText(new GeoPoint(2.35, 48.85), "x", 10, false, true, false, false));
		// With only the grid flag set, the text is the single MGRS line.
		assertEquals("43P GQ 81481 35426", CoordinateUtils.formatShareText(bangalore, "x", 12, true, false, false, false));
	}
}
