/*
 * Maps key events from d-pad or keyboard sources, such as a TV remote, onto a fixed set of named
 * navigation keys. findKey resolves a KeyEvent by key code or a String by constant name. All such
 * devices share one device number, so a single mapping serves every remote.
 */
package com.seltatro.rtvsdk.keys;

import android.content.Context;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.seltatro.rtvsdk.R;

public class RTVKeyDeviceTVCtrler extends RTVKeyDevice {
	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.device_tvcontroller);
	}

	/**
	 * Private and created only by the Keys enum, so each key exists once and can be compared by
	 * reference.
	 */
	private static class Key extends RTVKey {

		String id;
		int keyname;
		int[] keycodes;

		/**
		 * keyname is a string resource id; keycodes lists every Android code that should count as
		 * this key.
		 */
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
			// Only this device class accepts these keys when templates are matched against a
			// device.
			return device instanceof RTVKeyDeviceTVCtrler;
		}

		@Override
		public String getKeyId() {
			return id;
		}
	}

	public enum Keys {
		//@formatter:off
		KEY_CENTER(R.string.dpad_center, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER),
		KEY_UP(R.string.dpad_up, KeyEvent.KEYCODE_DPAD_UP),
		KEY_RIGHT(R.string.dpad_right, KeyEvent.KEYCODE_DPAD_RIGHT),
		KEY_DOWN(R.string.dpad_down, KeyEvent.KEYCODE_DPAD_DOWN),
		KEY_LEFT(R.string.dpad_left, KeyEvent.KEYCODE_DPAD_LEFT),

		KEY_UP_LEFT(R.string.dpad_up_left, KeyEvent.KEYCODE_DPAD_UP_LEFT),
		KEY_UP_RIGHT(R.string.dpad_up_right, KeyEvent.KEYCODE_DPAD_UP_RIGHT),
		KEY_DOWN_LEFT(R.string.dpad_down_left, KeyEvent.KEYCODE_DPAD_DOWN_LEFT),
		KEY_DOWN_RIGHT(R.string.dpad_down_right, KeyEvent.KEYCODE_DPAD_DOWN_RIGHT),

		KEY_MENU(R.string.dpad_menu, KeyEvent.KEYCODE_MENU),
		KEY_BACK(R.string.dpad_back, KeyEvent.KEYCODE_BACK),
		;
		//@formatter:on

		public final Key originKey;

		Keys(int keyname, int... keycodes) {
			originKey = new Key(name(), keyname, keycodes);
		}
	}

	@Override
	public RTVKey findKey(Object refer) {
		if (refer instanceof KeyEvent) {
			KeyEvent event = (KeyEvent) refer;
			if (checkInputEvent(event)) {
				// Scanned in declaration order and the first constant listing the code wins;
				// events from other sources return null without a scan.
				for (Keys key : Keys.values()) {
					for (int keycode : key.originKey.keycodes) {
						if (event.getKeyCode() == keycode) {
							return key.originKey;
						}
					}
				}
			}
		} else if (refer instanceof String) {
			// Matches the enum constant name, the same value getKeyId returns, so saved ids
			// resolve back to these keys.
			for (Keys key : Keys.values()) {
				if (key.name().equals(refer)) {
					return key.originKey;
				}
			}
		}

		return null;
	}

	private boolean checkInputEvent(InputEvent event) {
		// Source is a bit field; each test requires all bits of the class flag, so an event whose
		// source carries either flag passes.
		return (event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD
				|| (event.getSource() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD;
	}

	@Override
	public int getDeviceId(Object refer) {
		// refer must be a KeyEvent, since it is cast without a check. Accepted events always
		// report 0, so a mapping bound to this device has index 0 and its display name carries no
		// number suffix.
		KeyEvent event = (KeyEvent) refer;
		return checkInputEvent(event) ? 0 : -1;
	}
}
