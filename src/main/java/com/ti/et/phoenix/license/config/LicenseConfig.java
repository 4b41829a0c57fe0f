package com.ti.et.phoenix.license.config;

/**
 * Licence settings.
 */
public final class LicenseConfig {

	private static final LicenseConfig INSTANCE = new LicenseConfig();

	public static LicenseConfig getInstance() {
		return INSTANCE;
	}

	/** Returns the web page that lists the user's licences. */
	public String getMyLicenseLink() {
		// Read from license.properties. A missing key throws MissingResourceException.
		return TILicenseResourceBundle.BUNDLE.getString("config.myLicenseLink");
	}

	private LicenseConfig() {}
}
