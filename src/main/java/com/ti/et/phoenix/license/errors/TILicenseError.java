package com.ti.et.phoenix.license.errors;

import com.ti.et.phoenix.license.config.TILicenseResourceBundle;

import java.text.MessageFormat;

/**
 * A licence error as the error prompt shows it: what went wrong, its code and a web page about it.
 */
public class TILicenseError {

	private final int errorCode;
	private final String errorDescription;
	private final String errorWebLink;

	/**
	 * @param errorCode the error's number
	 * @param errorDescription what went wrong
	 * @param errorWebLink web page about the error
	 */
	public TILicenseError(int errorCode, String errorDescription, String errorWebLink) {
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
		this.errorWebLink = errorWebLink;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	/** Returns the error's number as the prompt shows it, such as "Error code: 1002". */
	public String getErrorCodeText() {
		// The code is passed as a String so MessageFormat does not group its digits. 1002 stays
		// "1002" and does not become "1,002".
		return MessageFormat.format(TILicenseResourceBundle.BUNDLE.getString("err.dialog.code"), String.valueOf(errorCode));
	}

	public String getErrorWebLink() {
		return errorWebLink;
	}
}
