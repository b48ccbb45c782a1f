/*
 * Grid systems that GridReference.parseType can recognize in a zone string.
 */
package com.solrora.deesha;

public enum GridType {
	INDIAN_GRID,
	MGRS,
	UPS,
	UTM;
}
