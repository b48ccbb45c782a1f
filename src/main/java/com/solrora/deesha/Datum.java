package com.solrora.deesha;

/** Supported datums. */
enum Datum {
	/**
	 * Declaration order fixes each constant's ordinal.
	 */
	WGS_1984, EVEREST_1956
};
