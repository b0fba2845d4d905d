package com.seltatro.rtvsdk.keys;

import android.content.Context;

/**
 * A kind of input device. There is one instance per kind; an input event, or a stored device
 * name, leads to it.
 */
public abstract class RTVKeyDevice {
	/**
	 * Gamepads come first: their events may also carry the keyboard source.
	 */
	private static final RTVKeyDevice[] DEVICES = { new RTVKeyDeviceJoystick(), new RTVKeyDeviceTVCtrler() };

	public abstract String getName(Context ctx);

	/**
	 * @param refer an input event, or a key id
	 * @return the device's key, or null when the device does not know it
	 */
	public abstract RTVKey findKey(Object refer);

	/**
	 * @return the number of the physical device that sent the event, or -1
	 */
	public abstract int getDeviceId(Object refer);

	/**
	 * @param refer a device, or an input event
	 * @return the device itself, the first device that knows the event's key, or null
	 */
	public static RTVKeyDevice mapKey2Device(Object refer) {
		if (refer instanceof RTVKeyDevice) {
			return (RTVKeyDevice) refer;
		}
		for (RTVKeyDevice device : DEVICES) {
			if (device.findKey(refer) != null) {
				return device;
			}
		}
		return null;
	}

	/**
	 * @param name the device's simple class name, as a key map file stores it
	 */
	public static RTVKeyDevice deserializeDevice(String name) {
		for (RTVKeyDevice device : DEVICES) {
			if (device.getClass().getSimpleName().equals(name)) {
				return device;
			}
		}
		return null;
	}
}
