package com.ti.et.phoenix.license.model;

/**
 * The user's entitlement. Nobody signs in to this program and there is no licence server, so it is
 * the entitlement of a user who is not signed in: the account and every other value are empty.
 */
public class EntitlementInformation {

	public String getAccount() {
		// Empty, not null, so callers can show or compare every value without null checks.
		return "";
	}

	public String getSubscriptionExpirationDate() {
		return "";
	}

	public String getSessionRemainingTime() {
		return "";
	}

	public String getServerInformation() {
		return "";
	}

	public String getSubscriptionStartDateTime() {
		return "";
	}

	public String getSessionStartDateTime() {
		return "";
	}

	public String getHardwareID() {
		return "";
	}

	public String getRefreshPeriodInMinutes() {
		return "";
	}

	public String getLastRefreshDateTime() {
		return "";
	}

	public String getAcessTokenExpirationDateTime() {
		return "";
	}
}
