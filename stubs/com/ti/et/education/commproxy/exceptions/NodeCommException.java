package com.ti.et.education.commproxy.exceptions;

/**
 * Stand-in for the device link's error of a failed request to a device.
 */
public class NodeCommException extends Exception {

  private static final long serialVersionUID = 1L;
  private final int result;

  /**
   * @param result result code of the failed request
   * @param message what failed
   */
  public NodeCommException(int result, String message) {
    super(message);
    this.result = result;
  }

  public int getResult() {
    return result;
  }
}
