package com.mivario.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: what the TV does around the app under Robolectric. It starts the activities
 * the app asks for, as the system would, lets the clock run, takes remote presses (an arrow that
 * no view takes moves the focus, as the system does) and reads the texts on the screen.
 */
public class Host {
    public final Deque<ActivityController<Activity>> stack = new ArrayDeque<>();
    /** Intents for other apps, such as the APK installer. */
    public final List<Intent> system = new ArrayList<>();
    /** The wall clock (ns) up to which the app's clock has run: it keeps pace, as on a TV. */
    private long wall = System.nanoTime();

    public Host(String device) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // a TV has no touch screen: the remote moves the focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("[host] the system handles " + intent);
            system.add(intent);
            return null;
        }
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        Class<Activity> type = (Class<Activity>) Class.forName(component.getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
        return stack.peek().get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The dialog in front, if one is showing: a dialog of an activity only while that activity is in front. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return dialog != null && dialog.isShowing() && (!(owner instanceof Activity) || owner == top()) ? dialog : null;
    }

    /** Lets the wall clock's time since the last tick pass, 20 ms at least: the app's tasks run, then what it asked the system for. */
    public void tick() throws Exception {
        Thread.sleep(20);
        long millis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - wall);
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        wall += TimeUnit.MILLISECONDS.toNanos(millis);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            open(next);
        }
        boolean top = true;
        for (ActivityController<Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                (top ? c.pause().stop() : c).destroy();
                stack.remove(c);
                if (top && !stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
            }
            top = false;
        }
    }

    public void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return;
            }
            tick();
        }
        throw new AssertionError("timed out waiting for " + what + "; screen: " + screen());
    }

    /** The activity in front, the texts it shows and those of the dialog in front. */
    public String screen() {
        if (top() == null) {
            return "";
        }
        List<String> texts = new ArrayList<>();
        texts(top().getWindow().getDecorView(), texts);
        String screen = top().getClass().getSimpleName() + " " + texts;
        if (dialog() != null) {
            List<String> dialogTexts = new ArrayList<>();
            texts(dialog().getWindow().getDecorView(), dialogTexts);
            screen += " | dialog " + dialog().getClass().getSimpleName() + " " + dialogTexts;
        }
        return screen;
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((view.isFocused() ? "*" : "") + ((TextView) view).getText());
        } else if (view.isFocused()) {
            texts.add("*" + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The view in front (dialog first) that shows this text, or null. */
    public TextView find(String text) {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        return find(root, text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A remote press to the window in front: a key name such as DPAD_CENTER, or "text:..." typed
     * into the focused field.
     */
    public void press(String key) throws Exception {
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        // a window takes keys once it is laid out
        for (int i = 0; i < 100 && !root.isLaidOut(); i++) {
            tick();
        }
        View focused = root.findFocus();
        if (key.startsWith("text:")) {
            ((EditText) focused).setText(key.substring(5));
            return;
        }
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            KeyEvent event = new KeyEvent(0, 0, action, code, 0, 0, 0, 0, 0, InputDevice.SOURCE_DPAD);
            boolean handled = dialog != null ? dialog.dispatchKeyEvent(event) : top().dispatchKeyEvent(event);
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            if (!handled && action == KeyEvent.ACTION_DOWN && direction != 0 && focused != null) {
                View next = focused.focusSearch(direction);
                if (next != null) {
                    next.requestFocus(direction);
                }
            }
        }
        tick();
    }
}
