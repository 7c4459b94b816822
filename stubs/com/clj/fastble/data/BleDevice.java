package com.clj.fastble.data;

/**
 * Stand-in for FastBle's BleDevice, which no package registry serves: ScannedBleDevice only holds
 * one, and nothing is called on it.
 */
public class BleDevice {
}
