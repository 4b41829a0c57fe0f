package com.ti.et.education.commproxy.exceptions;

/**
 * Stand-in for the device link's error of a device that no longer answers.
 */
public class NodeNotResponsiveException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * @param message which device
   */
  public NodeNotResponsiveException(String message) {
    super(message);
  }
}
