package com.ti.et.phoenix.license;

import com.ti.et.phoenix.license.model.EntitlementInformation;

/**
 * Holds the licence state: the entitlement of a user who is not signed in, since nothing in this
 * program signs in.
 */
public final class LicenseManager {

	/**
	 * One shared instance, so every caller gets the same object.
	 */
	private static final EntitlementInformation ENTITLEMENT = new EntitlementInformation();

	/** Returns the current entitlement. */
	public static EntitlementInformation getEntitlementInfo() {
		return ENTITLEMENT;
	}

	private LicenseManager() {}
}
