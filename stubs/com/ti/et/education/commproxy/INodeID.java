package com.ti.et.education.commproxy;

/**
 * Stand-in for the device link's identity of a connected handheld device.
 */
public interface INodeID {
}
