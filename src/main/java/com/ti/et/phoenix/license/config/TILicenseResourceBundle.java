package com.ti.et.phoenix.license.config;

import java.util.ResourceBundle;

/**
 * Texts and links of the licence dialogs.
 */
public final class TILicenseResourceBundle {

	/** The bundle license.properties of this package. */
	public static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ti.et.phoenix.license.config.license");

	/**
	 * Not instantiable: the class only holds BUNDLE.
	 */
	private TILicenseResourceBundle() {}
}
