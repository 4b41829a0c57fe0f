package com.ti.et.phoenix.app;

import com.ti.et.phoenix.license.LicenseManager;
import com.ti.et.phoenix.license.model.EntitlementInformation;

/**
 * The program's access to the licence state.
 */
public final class TILicenseWrapper {

  /**
   * Holds no state. Every call goes straight to LicenseManager, so no entitlement is kept here.
   */
  private static final TILicenseWrapper INSTANCE = new TILicenseWrapper();

  /**
   * @return the wrapper
   */
  public static TILicenseWrapper getInstance() {
    return INSTANCE;
  }

  /**
   * @return the current entitlement, that of {@link LicenseManager}
   */
  public EntitlementInformation getEntitlementInfo() {
    return LicenseManager.getEntitlementInfo();
  }

  /**
   * private constructor.
   */
  private TILicenseWrapper() {
  }
}
