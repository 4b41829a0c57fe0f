package com.ti.et.phoenix.utils;

/**
 * Facts about the platform the program runs on.
 */
public final class PlatformManagement {

  /**
   * @return true on Windows
   */
  public static boolean isWindows() {
    // The prefix match covers every Windows name, such as Windows 10 or Windows Server.
    return System.getProperty("os.name").startsWith("Windows");
  }

  /**
   * private constructor.
   */
  private PlatformManagement() {
  }
}
