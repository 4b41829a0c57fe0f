package com.ti.et.education.commproxy;

/**
 * Stand-in for the device link's description of a connected handheld device.
 */
public interface INodeInfo {

  /**
   * @return the device's serial
   */
  String getElectronicId();

  /**
   * @return the device's type
   */
  byte getNodeTypeCode();
}
