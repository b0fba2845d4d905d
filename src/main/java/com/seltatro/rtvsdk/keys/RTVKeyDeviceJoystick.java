/*
 * Maps Android key and motion events from joystick or gamepad sources onto a fixed set of named
 * controller keys. findKey resolves a KeyEvent by key code, a MotionEvent to the single rocker
 * key, or a String by constant name. While resolving key events it records each new input device
 * id, and getDeviceId turns that record into a 1-based controller number. The string form of a key
 * is the same constant name that getKeyId returns, so stored ids resolve back to the same key
 * objects.
 */
package com.seltatro.rtvsdk.keys;

import android.content.Context;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.seltatro.rtvsdk.R;

import java.util.ArrayList;
import java.util.List;

public class RTVKeyDeviceJoystick extends RTVKeyDevice {

	/**
	 * Device ids in the order they first sent a recognised key event; a device's position plus one
	 * is its controller number, so the numbers stay fixed while the entries remain.
	 */
	private List<Integer> connections = new ArrayList<>();

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.device_joystick);
	}

	/**
	 * Each constant owns one Key built once at class load, so key lookups always hand back the
	 * same instance and callers can compare keys by reference.
	 */
	public enum Keys {
		//@formatter:off
		KEY_UP(R.string.dpad_up, KeyEvent.KEYCODE_DPAD_UP),
		KEY_RIGHT(R.string.dpad_right, KeyEvent.KEYCODE_DPAD_RIGHT),
		KEY_DOWN(R.string.dpad_down, KeyEvent.KEYCODE_DPAD_DOWN),
		KEY_LEFT(R.string.dpad_left, KeyEvent.KEYCODE_DPAD_LEFT),

		KEY_UP_LEFT(R.string.dpad_up_left, KeyEvent.KEYCODE_DPAD_UP_LEFT),
		KEY_UP_RIGHT(R.string.dpad_up_right, KeyEvent.KEYCODE_DPAD_UP_RIGHT),
		KEY_DOWN_LEFT(R.string.dpad_down_left, KeyEvent.KEYCODE_DPAD_DOWN_LEFT),
		KEY_DOWN_RIGHT(R.string.dpad_down_right, KeyEvent.KEYCODE_DPAD_DOWN_RIGHT),

		KEY_MENU(R.string.dpad_menu, KeyEvent.KEYCODE_MENU),

		KEY_A(R.string.joystick_a, KeyEvent.KEYCODE_BUTTON_A),
		KEY_B(R.string.joystick_b, KeyEvent.KEYCODE_BUTTON_B),
		KEY_C(R.string.joystick_c, KeyEvent.KEYCODE_BUTTON_C),
		KEY_X(R.string.joystick_x, KeyEvent.KEYCODE_BUTTON_X),
		KEY_Y(R.string.joystick_y, KeyEvent.KEYCODE_BUTTON_Y),
		KEY_Z(R.string.joystick_z, KeyEvent.KEYCODE_BUTTON_Z),
		KEY_L1(R.string.joystick_l1, KeyEvent.KEYCODE_BUTTON_L1),
		KEY_L2(R.string.joystick_l2, KeyEvent.KEYCODE_BUTTON_L2),
		KEY_R1(R.string.joystick_r1, KeyEvent.KEYCODE_BUTTON_R1),
		KEY_R2(R.string.joystick_r2, KeyEvent.KEYCODE_BUTTON_R2),
		KEY_MODE(R.string.joystick_mode, KeyEvent.KEYCODE_BUTTON_MODE),
		KEY_SELECT(R.string.joystick_select, KeyEvent.KEYCODE_BUTTON_SELECT),
		KEY_START(R.string.joystick_start, KeyEvent.KEYCODE_BUTTON_START),

		/**
		 * Has no key codes, so KeyEvent lookup never reaches it; it is returned only for joystick
		 * motion events or by name.
		 */
		KEY_ROCKER(R.string.joystick_rocker),
		;
		//@formatter:on

		public final Key originKey;

		/**
		 * name() is the constant's own name, such as KEY_A, and becomes the key's id; keyname is a
		 * string resource id resolved later in getName.
		 */
		Keys(int keyname, int... keycodes) {
			originKey = new Key(name(), keyname, keycodes);
		}
	}

	/**
	 * Key codes are a vararg array, so one logical key can answer to several Android codes.
	 */
	static class Key extends RTVKey {

		private String id;
		private int keyname;
		private int[] keycodes;

		public Key(String id, int keyname, int... keycodes) {
			this.id = id;
			this.keyname = keyname;
			this.keycodes = keycodes;
		}

		@Override
		public String getName(Context ctx) {
			return ctx.getString(keyname);
		}

		@Override
		public boolean supportDevice(RTVKeyDevice device) {
			// Template matching calls this to decide whether a stored mapping can be bound to a
			// device; only this device class is accepted.
			return device instanceof RTVKeyDeviceJoystick;
		}

		@Override
		public String getKeyId() {
			// Returns the enum constant name, which findKey accepts as a String to rebuild the
			// same key from saved data.
			return id;
		}
	}

	@Override
	public RTVKey findKey(Object refer) {
		if (refer instanceof KeyEvent) {
			KeyEvent event = (KeyEvent) refer;
			if (checkInputEvent(event)) {
				// Constants are scanned in declaration order and the first one listing the event's
				// key code wins.
				for (Keys key : Keys.values()) {
					for (int keycode : key.originKey.keycodes) {
						if (keycode == event.getKeyCode()) {
							// Recording happens only when a key code matches, so an unknown button
							// never assigns a controller number. For example, devices 7 then 12
							// pressing buttons yield the list [7, 12].
							int deviceid = event.getDeviceId();
							for (int connection : connections) {
								if (connection == deviceid) {
									return key.originKey;
								}
							}
							// remember each new controller so it gets its own index
							connections.add(deviceid);
							return key.originKey;
						}
					}
				}
			}
		} else if (refer instanceof MotionEvent) {
			// Any joystick motion event, whatever axis moved, collapses to the one rocker key, and
			// it does not record the device id.
			MotionEvent event = (MotionEvent) refer;
			if (checkInputEvent(event)) {
				return Keys.KEY_ROCKER.originKey;
			}
		} else if (refer instanceof String) {
			for (Keys key : Keys.values()) {
				if (key.name().equals(refer)) {
					return key.originKey;
				}
			}
		}

		return null;
	}

	@Override
	public int getDeviceId(Object refer) {
		// findKey runs first so a key event from a new controller is recorded before its position
		// is read. With connections [7, 12], an event from device 12 gives index 1 and returns 2;
		// a motion event from an unrecorded device returns -1.
		RTVKey key = findKey(refer);
		if (key != null && refer instanceof InputEvent) {
			InputEvent event = (InputEvent) refer;
			int deviceid = event.getDeviceId();
			int cid = connections.indexOf(deviceid);
			if (cid >= 0) {
				return cid + 1;
			}
		}
		return -1;
	}

	/**
	 * Source is a bit field, so each test checks that every bit of the class flag is set rather
	 * than comparing for equality.
	 */
	private boolean checkInputEvent(InputEvent event) {
		// accept events coming from either a joystick or a gamepad source
		return (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
				|| (event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
	}
}
