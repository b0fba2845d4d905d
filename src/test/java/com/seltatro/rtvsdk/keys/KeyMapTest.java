/*
 * Exercises key mapping. Templates for a gamepad and a remote bind device keys to function keys.
 * The first key from each new input device creates a player map from the matching template, and
 * the listener hears the player index and function key. The maps are written to keymap.config,
 * read back over a changed key, then extended by a second gamepad and a joystick motion. RTVKeyMap
 * keeps this state statically across the steps, so their order matters.
 */
package com.seltatro.rtvsdk.keys;

import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeyMapTest {
    private static KeyEvent key(int code, int source, int deviceId) {
        // The KeyEvent constructor arguments are down time, event time, action, key code, repeat,
        // meta state, device id, scan code, flags and source.
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, deviceId, 0, 0, source);
    }

    @Test
    public void gamepadAndRemoteKeysBindToFunctionKeysAndStayInTheFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RTVKeyDevice pad = RTVKeyDevice.deserializeDevice("RTVKeyDeviceJoystick");
        RTVKeyDevice remote = RTVKeyDevice.deserializeDevice("RTVKeyDeviceTVCtrler");
        RTVKeyMap padTemplate = new RTVKeyMap();
        padTemplate.addKey("grab", "抓", pad.findKey("KEY_A"));
        padTemplate.addKey("left", "左移", pad.findKey("KEY_LEFT"));
        RTVKeyMap remoteTemplate = new RTVKeyMap();
        remoteTemplate.addKey("grab", "抓", remote.findKey("KEY_CENTER"));
        remoteTemplate.addKey("left", "左移", remote.findKey("KEY_LEFT"));
        RTVKeyMap.setKeyMapTemplateAll(padTemplate);
        // The second call does not replace the first: the remote later gets the remote template
        // and the gamepad the pad one.
        RTVKeyMap.setKeyMapTemplateAll(remoteTemplate);
        final List<String> heard = new ArrayList<>();
        RTVKeyMap.registerListener(new RTVKeyMap.KeyListener() {
            @Override
            public void handleKey(int index, String funckey, boolean press) {
                heard.add(index + " " + funckey + " " + press);
            }
        });

        assertTrue(RTVKeyMap.handleKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD, 7)));
        assertTrue(RTVKeyMap.handleKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, key(KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_DPAD, 1)));
        // This key comes from device 7 again, so it reuses the first map rather than creating one.
        assertTrue(RTVKeyMap.handleKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_GAMEPAD, 7)));
        // The pad template binds A and LEFT only, so B returns false and the listener hears
        // nothing.
        assertFalse("a key no map binds", RTVKeyMap.handleKeyDown(KeyEvent.KEYCODE_BUTTON_B, key(KeyEvent.KEYCODE_BUTTON_B, InputDevice.SOURCE_GAMEPAD, 7)));
        // The listener index is zero-based, while getKeyMap below is one-based. Gamepad device 7
        // is index 0 and P1, and remote device 1 is index 1 and P2.
        assertEquals("[0 grab true, 1 grab true, 0 left true]", heard.toString());
        assertEquals("P1 - 手柄#1", RTVKeyMap.getKeyMap(1).getName(context));
        assertEquals("P2 - 遥控器", RTVKeyMap.getKeyMap(2).getName(context));

        // the gamepad's grab moves to B
        RTVKeyMap.getKeyMap(1).setKey(0, pad.findKey("KEY_B"));
        // This writes every map to ruulai/keymaps/keymap.config under the files dir, which is read
        // back raw just below.
        assertTrue(RTVKeyMap.serialize(context));
        JSONObject file = new JSONObject(new String(Files.readAllBytes(
                new File(context.getFilesDir(), "ruulai/keymaps/keymap.config").toPath()), "UTF-8"));
        JSONArray mappings = file.getJSONArray("mappings");
        // Mappings keep map order: entry 0 is the gamepad map with deviceIndex 1, and its first
        // key is grab, now KEY_B.
        assertEquals("RTVKeyDeviceJoystick", mappings.getJSONObject(0).getString("device"));
        assertEquals(1, mappings.getJSONObject(0).getInt("deviceIndex"));
        assertEquals("KEY_B", mappings.getJSONObject(0).getJSONArray("keys").getJSONObject(0).getString("devicekey"));
        assertEquals("RTVKeyDeviceTVCtrler", mappings.getJSONObject(1).getString("device"));

        // This changes map 1 in memory only, so the B read back below proves that deserialize
        // overwrites it from the file.
        RTVKeyMap.getKeyMap(1).setKey(0, pad.findKey("KEY_X"));
        assertTrue(RTVKeyMap.deserialize(context));
        assertEquals("B", RTVKeyMap.getKeyMap(1).getKeyKeyLabel(context, 0));
        // The remote's grab is bound to KEY_CENTER, whose label reads 确定.
        assertEquals("确定", RTVKeyMap.getKeyMap(2).getKeyKeyLabel(context, 0));

        // a second gamepad gets the template's keys, not the first gamepad's
        assertTrue(RTVKeyMap.handleKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD, 12)));
        // Device 12 is new, so a third map is created from the pad template and named as the
        // second gamepad.
        assertEquals("P3 - 手柄#2", RTVKeyMap.getKeyMap(3).getName(context));
        // The first gamepad keeps B while the new map starts from the template, so maps do not
        // share key lists.
        assertEquals("B", RTVKeyMap.getKeyMap(1).getKeyKeyLabel(context, 0));

        // the gamepad's stick binds too
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        // A motion from a joystick source is matched to the gamepad device, just as gamepad keys
        // are.
        assertEquals(pad, RTVKeyMap.createKeyMapByTemplate(stick).getBindedDevice());
    }
}
