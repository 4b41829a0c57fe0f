package com.ti.et.navnetcommproxy;

/**
 * Stand-in for the device link's progress of a transfer; the stand-in's transfers are immediate,
 * so it holds nothing.
 */
public class ProgressStatus {
}
