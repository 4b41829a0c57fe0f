package com.ti.et.phoenix.app;

/**
 * Product edition and features, from the system properties classroomEdition and networkEnabled:
 * each is on unless set to false.
 */
public final class ProductConfig {

  /**
   * @return true unless the property classroomEdition is false
   */
  public static boolean isClassroomEdition() {
    return isOn("classroomEdition");
  }

  /**
   * @return true unless the property networkEnabled is false
   */
  public static boolean isNetworkEnabled() {
    return isOn("networkEnabled");
  }

  private static boolean isOn(String property) {
    // Only a case-insensitive "false" turns a feature off. An unset, empty or other value leaves
    // it on.
    return !"false".equalsIgnoreCase(System.getProperty(property));
  }

  /**
   * private constructor.
   */
  private ProductConfig() {
  }
}
