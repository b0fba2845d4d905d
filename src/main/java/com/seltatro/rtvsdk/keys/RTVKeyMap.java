/*
 * Keeps per-player key mappings that translate device keys into function keys, plus templates used
 * to build them. Templates are registered first; when a key event arrives from a device no mapping
 * is bound to, handleKeyImpl builds a mapping from the first template whose keys the device
 * supports and appends it to the static list of mappings. Each later key event is matched against
 * those mappings by device and device number, and the function key found is passed to every
 * registered listener. serialize and deserialize save and rebuild the list as JSON, resolving keys
 * through their ids.
 */
package com.seltatro.rtvsdk.keys;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RTVKeyMap {
	private static final String TAG = RTVKeyMap.class.getSimpleName();

	/**
	 * Kept in registration order; findTemplateByDevice returns the first that fits, so earlier
	 * templates take priority.
	 */
	private static List<Template> TEMPLATES = new ArrayList<>();
	/**
	 * The mapping at position i belongs to player i + 1; setKeyMap and getKeyMap convert between
	 * the 1-based player number and the position.
	 */
	private static List<RTVKeyMap> CONFIGS = new ArrayList<>();

	private static final String VERSION = "v1.0.0";

	public static interface KeyListener {
		public void handleKey(int index, String funckey, boolean press);
	}

	/**
	 * Shared by all mappings; each handled key is sent to every listener in registration order.
	 */
	private static List<KeyListener> listeners = new ArrayList<>();

	private int index;
	private List<Key> keys;

	private RTVKeyDevice bindedDevice;
	/**
	 * The number the bound device reported via getDeviceId: 0 for remotes or when bound to the
	 * device object itself, 1 and up for joystick controllers.
	 */
	private int bindedDeviceIndex;

	public RTVKeyMap() {
		this(0);
	}

	/**
	 * The list is new but its Key objects are shared, so setKey or clearKey on either map changes
	 * both.
	 */
	public RTVKeyMap(RTVKeyMap map) {
		this.index = map.index;
		this.keys = new ArrayList<>(map.keys);
		this.bindedDevice = map.bindedDevice;
		this.bindedDeviceIndex = map.bindedDeviceIndex;
	}

	private RTVKeyMap(int idx) {
		keys = new ArrayList<>();
		index = idx;
	}

	public int getIndex() {
		return index;
	}

	public RTVKeyDevice getBindedDevice() {
		return bindedDevice;
	}

	public String getName(Context ctx) {
		// For index 2 on the second joystick this gives "P2 - " plus the device name plus "#2";
		// index 0 drops the suffix.
		return bindedDeviceIndex > 0 ? String.format("P%d - %s#%d", index, bindedDevice.getName(ctx), bindedDeviceIndex)
				: String.format("P%d - %s", index, bindedDevice.getName(ctx));
	}

	/**
	 * Entries come out in template order, so positions used by setKey line up with the template's
	 * list.
	 */
	public void fromTemplate(Template template) {
		// Entries are copied from the template, so a change to one map's entry stays in that map.
		this.keys = new ArrayList<>();
		for (Key key : template.keyMap.keys) {
			addKey(key.funckey, key.funcname, key.mapkey);
		}
	}

	/**
	 * Uses the function key itself as its display label.
	 */
	public void addKey(String funckey, RTVKey mapkey) {
		addKey(funckey, funckey, mapkey);
	}

	public void addKey(String funckey, String funcname, RTVKey mapkey) {
		Key key = new Key();
		key.funckey = funckey;
		key.funcname = funcname;
		key.mapkey = mapkey;
		this.keys.add(key);
	}

	/**
	 * Positions outside the list are ignored without error.
	 */
	public void setKey(int position, RTVKey mapkey) {
		if (position >= 0 && position < keys.size()) {
			Key key = this.keys.get(position);
			key.mapkey = mapkey;
		}
	}

	public int getKeyCount() {
		return keys.size();
	}

	public String getKeyFuncLabel(Context ctx, int idx) {
		return keys.get(idx).funcname;
	}

	public String getKeyKeyLabel(Context ctx, int idx) {
		Key key = keys.get(idx);
		// Unmapped entries show a fixed placeholder label instead of a key name.
		return key.mapkey != null ? key.mapkey.getName(ctx) : "无";
	}

	public boolean sameKey(RTVKey mapkey, int position) {
		// Compares by reference, which works because each device key is a single enum-owned
		// instance.
		return keys.get(position).mapkey == mapkey;
	}

	/**
	 * True if any entry already uses this key; entries with no key are skipped.
	 */
	public boolean checkKey(RTVKey mapkey) {
		for (Key key : keys) {
			if (key.mapkey != null) {
				if (mapkey == key.mapkey) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 
	 * @param mapkey
	 * @return -1 表示没有清除到，其他表示清除的位置
	 */
	public int clearKey(RTVKey mapkey) {
		// Only the first entry holding the key is cleared; if the key was mapped twice, later
		// entries keep it.
		for (int i = 0; i < keys.size(); i++) {
			Key key = keys.get(i);
			if (mapkey == key.mapkey) {
				key.mapkey = null;
				return i;
			}
		}

		return -1;
	}

	public boolean sameDevice(Object refer) {
		// The device class must be the same instance and the device number equal; an event from a
		// second joystick reports 2 and so matches only a map whose bound index is 2.
		RTVKeyDevice device = RTVKeyDevice.mapKey2Device(refer);
		if (device == this.bindedDevice) {
			int index = this.bindedDevice.getDeviceId(refer);
			if (index == this.bindedDeviceIndex) {
				return true;
			}
		}

		return false;
	}

	public String getFunckey(Object refer) {
		RTVKeyDevice device = RTVKeyDevice.mapKey2Device(refer);
		if (device == this.bindedDevice && this.bindedDeviceIndex == this.bindedDevice.getDeviceId(refer)) {
			RTVKey key = device.findKey(refer);
			// If several entries hold the same key, the first in list order gives the function
			// key.
			for (Key k : this.keys) {
				if (key != null && k.mapkey == key) {
					return k.funckey;
				}
			}
		}

		return null;
	}

	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			// The device is saved by class simple name and keys by id; unmapped entries are left
			// out. A JSON error is swallowed, leaving a partly filled object.
			obj.put("device", bindedDevice.getClass().getSimpleName());
			obj.put("deviceIndex", bindedDeviceIndex);

			JSONArray keys = new JSONArray();
			for (Key key : this.keys) {
				if (key.mapkey != null) {
					JSONObject keymap = new JSONObject();
					keymap.put("funckey", key.funckey);
					keymap.put("devicekey", key.mapkey.getKeyId());
					keys.put(keymap);
				}
			}
			obj.put("keys", keys);
		} catch (Exception ex) {
		}

		return obj;
	}

	/**
	 * player 0 marks a template usable for every player number.
	 */
	static class Template {
		int player;
		RTVKeyMap keyMap;

		public Template(int player, RTVKeyMap map) {
			this.player = player;
			this.keyMap = map;
		}
	}

	static class Key {
		String funckey;
		String funcname;
		RTVKey mapkey;
	}

	public static void setKeyMapTemplateAll(RTVKeyMap map) {
		setKeyMapTemplate(0, map);
	}

	/**
	 * Templates are only appended, so registering the same player twice keeps both and the first
	 * matching one wins.
	 */
	public static void setKeyMapTemplate(int player, RTVKeyMap map) {
		TEMPLATES.add(new Template(player, map));
	}

	public static RTVKeyMap createKeyMapByTemplate(Object refer) {
		return createKeyMapByTemplate(0, refer);
	}

	/**
	 * Index 0 means the next free player number, CONFIGS.size() + 1; with two mappings that is 3.
	 * Returns null when no device fits the reference or no template fits the device.
	 */
	public static RTVKeyMap createKeyMapByTemplate(int index, Object refer) {
		RTVKeyMap map = null;
		RTVKeyDevice device = RTVKeyDevice.mapKey2Device(refer);
		if (device != null) {
			Template tpl = findTemplateByDevice(index, device);
			map = new RTVKeyMap(index == 0 ? CONFIGS.size() + 1 : index);
			if (tpl == null) {
				map = null;
			} else {
				map.fromTemplate(tpl);
				map.bindedDevice = device;
				// When refer is the device object itself there is no event to number, so the index
				// is 0.
				if (refer != device) {
					map.bindedDeviceIndex = device.getDeviceId(refer);
				} else {
					map.bindedDeviceIndex = 0;
				}
			}
		}

		return map;
	}

	private static Template findTemplateByDevice(int index, RTVKeyDevice device) {
		for (Template template : TEMPLATES) {
			if (template.player != index && template.player != 0) {
				continue;
			}

			boolean match = true;
			for (Key key : template.keyMap.keys) {
				// Entries with no key place no demand on the device, so a template with no mapped
				// keys fits any device.
				if (key.mapkey != null) {
					if (!key.mapkey.supportDevice(device)) {
						match = false;
						break;
					}
				}
			}
			
			if (match) {
				return template;
			}
		}

		return null;
	}

	public static void setKeyMap(int index, RTVKeyMap keymap) {
		// index is 1-based and must lie from 1 to size + 1: up to size replaces the slot, size + 1
		// appends, and larger values make add throw.
		if (index <= CONFIGS.size()) {
			CONFIGS.set(index - 1, keymap);
		} else {
			CONFIGS.add(index - 1, keymap);
		}
	}

	public static RTVKeyMap getKeyMap(int index) {
		return index > 0 && index <= CONFIGS.size() ? CONFIGS.get(index - 1) : null;
	}

	public static List<RTVKeyMap> getKeyMapByDevice(RTVKeyDevice device) {
		List<RTVKeyMap> ret = new ArrayList<>();
		for (RTVKeyMap keyMap : CONFIGS) {
			if (keyMap.getBindedDevice() == device) {
				ret.add(keyMap);
			}
		}
		return ret;
	}

	public static boolean serialize(Context context) {
		// Lives under the app's private files directory, created on first save.
		File keydir = new File(context.getFilesDir(), "ruulai/keymaps");
		if (!keydir.exists()) {
			keydir.mkdirs();
		}

		File keymapfile = new File(keydir, "keymap.config");
		try {
			JSONObject config = new JSONObject();
			config.put("version", VERSION);

			JSONArray configs = new JSONArray();
			for (RTVKeyMap map : CONFIGS) {
				configs.put(map.toJSONObject());
			}

			config.put("mappings", configs);

			Log.d(TAG, "RTVKeyMap: " + config);
			// Rewrites the whole file with the current list, so the saved state replaces any
			// earlier file.
			FileWriter fileWriter = new FileWriter(keymapfile);
			fileWriter.write(config.toString());
			fileWriter.flush();
			fileWriter.close();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "serialize failed", e);
		}

		return false;
	}

	public static boolean deserialize(Context context) {
		File keymapfile = new File(context.getFilesDir(), "ruulai/keymaps/keymap.config");
		if (keymapfile.exists()) {
			try {
				Scanner scanner = new Scanner(keymapfile);
				// The end-of-input delimiter makes next() return the whole file as one token; an
				// empty file throws and ends in false.
				String content = scanner.useDelimiter("\\Z").next();
				scanner.close();
				JSONObject config = new JSONObject(content);
				// Versions compare as strings; a file whose version sorts after this one is
				// skipped and the method returns false.
				if (config.optString("version").compareTo(VERSION) <= 0) {
					JSONArray configs = config.optJSONArray("mappings");
					for (int i = 0; i < configs.length(); i++) {
						JSONObject json = configs.optJSONObject(i);
						String device = json.getString("device");
						int deviceIndex = json.optInt("deviceIndex");
						JSONArray keys = json.optJSONArray("keys");

						RTVKeyDevice keyDevice = RTVKeyDevice.deserializeDevice(device);
						// The map is rebuilt from the template for player i + 1 using the device
						// object, so its index starts at 0 and is then set from the stored value.
						RTVKeyMap keymap = createKeyMapByTemplate(i + 1, keyDevice);
						keymap.bindedDeviceIndex = deviceIndex;

						for (int j = 0; j < keys.length(); j++) {
							JSONObject map = keys.optJSONObject(j);
							String funckey = map.optString("funckey");
							String devicekey = map.optString("devicekey");

							// Every entry with the saved function key gets the key resolved by id;
							// saved function keys no template entry has are ignored.
							for (Key key : keymap.keys) {
								if (key.funckey.equals(funckey)) {
									key.mapkey = keyDevice.findKey(devicekey);
								}
							}
						}

						// Mappings go to slots in file order, replacing any already there.
						setKeyMap(i + 1, keymap);
					}

					return true;
				}
			} catch (Exception e) {
				Log.e(TAG, "unserialize failed", e);
			}
		}

		return false;
	}

	public static void registerListener(KeyListener listener) {
		listeners.add(listener);
	}

	public static boolean handleKeyUp(int keyCode, KeyEvent event) {
		return handleKeyImpl(keyCode, event, false);
	}

	public static boolean handleKeyDown(int keyCode, KeyEvent event) {
		return handleKeyImpl(keyCode, event, true);
	}

	private static boolean handleKeyImpl(int keyCode, KeyEvent event, boolean press) {
		String func = null;
		int index = -1;
		boolean existDevice = false;
		// Maps are checked in player order; existDevice collects matches from every map checked,
		// and the loop stops at the first map that yields a function key.
		for (int i = 0; i < CONFIGS.size(); i++) {
			RTVKeyMap map = CONFIGS.get(i);
			existDevice |= map.sameDevice(event);
			func = map.getFunckey(event);
			if (func != null) {
				index = i;
				break;
			}
		}

		// unknown device: bind a new mapping from a matching template
		if (!existDevice) {
			RTVKeyMap keyMap = RTVKeyMap.createKeyMapByTemplate(event);
			if (keyMap != null) {
				// The new mapping is appended, so its 0-based position equals the old size; with
				// two mappings it gets position 2 and player number 3.
				index = CONFIGS.size();
				RTVKeyMap.setKeyMap(index + 1, keyMap);
				func = keyMap.getFunckey(event);
			}
		}

		// Listeners get the 0-based position, not the 1-based player number. Returns false when no
		// function matched, including keys from a bound device that are not mapped.
		if (func != null) {
			for (KeyListener listener : listeners) {
				listener.handleKey(index, func, press);
			}

			return true;
		}

		return false;
	}
}
