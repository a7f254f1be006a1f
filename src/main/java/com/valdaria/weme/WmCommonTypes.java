/*
 * Holds shared constants for the weme code: an enum of server zones, each carrying the lower-case
 * name returned by getName, such as "kr_beta" for WM_SERVER_ZONE_KR_BETA.
 */
package com.valdaria.weme;

public final class WmCommonTypes {

	/**
	 * The private constructor prevents instances; this class only namespaces the enum.
	 */
	private WmCommonTypes() {
	}

	public enum WmServerZone {
		WM_SERVER_ZONE_KR_BETA("kr_beta"),
		WM_SERVER_ZONE_KR_REAL("kr_real"),
		WM_SERVER_ZONE_JP_BETA("jp_beta"),
		WM_SERVER_ZONE_JP_REAL("jp_real"),
		WM_SERVER_ZONE_CJP_BETA("cjp_beta"),
		WM_SERVER_ZONE_CJP_REAL("cjp_real"),
		WM_SERVER_ZONE_US_BETA("us_beta"),
		WM_SERVER_ZONE_US_REAL("us_real"),
		WM_SERVER_ZONE_CUS_BETA("cus_beta"),
		WM_SERVER_ZONE_CUS_REAL("cus_real");

		private final String name;

		WmServerZone(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
