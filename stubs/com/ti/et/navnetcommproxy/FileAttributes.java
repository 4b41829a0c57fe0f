package com.ti.et.navnetcommproxy;

/**
 * Stand-in for the device link's attributes of a file on a device.
 */
public class FileAttributes {

  private final long size;

  /**
   * @param size size of the file in bytes
   */
  public FileAttributes(long size) {
    this.size = size;
  }

  public long getSize() {
    return size;
  }
}
