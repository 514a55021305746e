/*
 * Feeds key events, motion events and device notifications to MainActivity, using fake pads 7 and
 * 8 that report every axis in AXES. It checks the button, stick and connection messages the game
 * receives. Devices are added through the shadow InputManager. Device events are injected through
 * InputManagerGlobal's listener dispatch, with the main looper idled so the listeners run. The
 * tests pin that keys are handled only after registerGamepad, that only one pad is tracked at a
 * time, and how batched history, small axis values and missing axes are reported.
 */
package com.galnetra.gundambattle.kr;

import static android.view.MotionEvent.AXIS_BRAKE;
import static android.view.MotionEvent.AXIS_GAS;
import static android.view.MotionEvent.AXIS_HAT_X;
import static android.view.MotionEvent.AXIS_HAT_Y;
import static android.view.MotionEvent.AXIS_RZ;
import static android.view.MotionEvent.AXIS_X;
import static android.view.MotionEvent.AXIS_Y;
import static android.view.MotionEvent.AXIS_Z;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Back key, gamepad buttons and sticks. */
public class GamepadTest extends AppTestBase {
    /**
     * The order matters: sample and move read their values by index in this order.
     */
    private static final int[] AXES = {AXIS_X, AXIS_Y, AXIS_Z, AXIS_RZ, AXIS_HAT_X, AXIS_HAT_Y, AXIS_BRAKE, AXIS_GAS};

    @Before
    public void plugInPads() {
        // A second pad lets tests show what happens when another device sends input.
        plugIn(7, AXES);
        plugIn(8, AXES);
    }

    private void plugIn(int id, int... axes) {
        InputDeviceBuilder pad = InputDeviceBuilder.newBuilder().setId(id).setName("Pad" + id)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        for (int axis : axes) {
            // Each axis ranges from -1 to 1 with a flat of 0.1, reported for the joystick source.
            pad.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0);
        }
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(pad.build());
    }

    private boolean press(int device, int code, boolean down) {
        // The arguments give zero times, no repeat or meta state, the pad's id as device id, and
        // the gamepad source. The return value is whether the activity handled the key.
        KeyEvent event = new KeyEvent(0, 0, down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code, 0, 0, device, 0, 0, InputDevice.SOURCE_GAMEPAD);
        return down ? activity.onKeyDown(code, event) : activity.onKeyUp(code, event);
    }

    /** The input manager reports a device event: 1 added, 2 removed, 3 changed. */
    private static void deviceEvent(int what, int device) {
        // The dispatch method is private, so it is called by reflection. Idling the main looper
        // then delivers the message to the registered listeners before the test checks anything.
        ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "sendMessageToInputDeviceListenersLocked",
                ClassParameter.from(int.class, what), ClassParameter.from(int.class, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String states() throws Exception {
        StringBuilder states = new StringBuilder();
        // Joins the sorted fields of every connection message, so a test can compare the whole
        // history in one string.
        for (String state : got("OnGamepadStateChange")) {
            states.append(fields(state));
        }
        return states.toString();
    }

    @Test
    public void backKeyReleaseTellsGame() {
        // Releasing back is handled even without registerGamepad and sends exactly one
        // OnBackPressed.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, got("OnBackPressed").size());
    }

    @Test
    public void registeredPadButtonsReachGameAndUnregisterDisconnects() throws Exception {
        unity("registerGamepad");
        assertTrue(press(7, KeyEvent.KEYCODE_BUTTON_A, true));
        assertTrue(press(7, KeyEvent.KEYCODE_BUTTON_A, false));
        unity("unregisterGamepad");
        assertEquals("[{\"state\":1,\"key\":\"KEY_A\"}, {\"state\":0,\"key\":\"KEY_A\"}]", got("OnGamepadButtonOperation").toString());
        // Registering reports Pad7 connecting, and unregistering reports it disconnecting, both
        // with type BT.
        assertEquals("{connecting=true, name=Pad7, type=BT}{connecting=false, name=Pad7, type=BT}", states());
    }

    @Test
    public void keysBeforeRegisterOrUnmappedAreNotHandledAndOneDeviceIsTracked() throws Exception {
        // Before registerGamepad, a pad key is not handled. After it, an unmapped key like Q is
        // still refused.
        assertFalse(press(7, KeyEvent.KEYCODE_BUTTON_B, true));
        unity("registerGamepad");
        assertFalse(press(7, KeyEvent.KEYCODE_Q, true));
        assertTrue(press(7, KeyEvent.KEYCODE_BUTTON_L2, true));
        // The key from pad 8 announces Pad8, after which removing pad 7 reports nothing. This
        // shows that only the last active device is tracked.
        assertTrue(press(8, KeyEvent.KEYCODE_DPAD_UP, true));
        deviceEvent(2, 7);
        assertEquals("{connecting=true, name=Pad7, type=BT}{connecting=true, name=Pad8, type=BT}", states());
        // Only L2 and DPAD_UP produce button messages.
        assertEquals(2, got("OnGamepadButtonOperation").size());
    }

    @Test
    public void inputManagerDeviceEventsConnectAndDisconnect() throws Exception {
        unity("registerGamepad");
        // The four events give exactly two connect and disconnect pairs, Pad7 first and then Pad8.
        deviceEvent(1, 7);
        deviceEvent(3, 7);
        deviceEvent(1, 8);
        deviceEvent(2, 8);
        assertEquals("{connecting=true, name=Pad7, type=BT}{connecting=false, name=Pad7, type=BT}"
                + "{connecting=true, name=Pad8, type=BT}{connecting=false, name=Pad8, type=BT}", states());
    }

    private static MotionEvent.PointerCoords sample(float... values) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        for (int i = 0; i < AXES.length; i++) {
            // values must have one entry per axis in AXES; fewer entries throw.
            coords.setAxisValue(AXES[i], values[i]);
        }
        return coords;
    }

    /** A stick move from a device, its axes in AXES' order. */
    private static MotionEvent move(int device, float... values) {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[]{sample(values)}, 0, 0, 1, 1, device, 0, InputDevice.SOURCE_JOYSTICK, 0);
        // The shadow is given the plugged-in pad, so the event's device carries the motion ranges
        // set in plugIn.
        shadowOf(event).setDevice(InputDevice.getDevice(device));
        return event;
    }

    @Test
    public void sticksHatAndTriggersReplayHistoryWithFlatAndDeadZones() throws Exception {
        unity("registerGamepad");
        // First sample: X 0.8 passes but Y 0.3 comes out as 0. Z and RZ are 0, HAT_X -1 presses
        // LEFT, and BRAKE 0.7 presses LT. HAT_Y and GAS at 0.05 press nothing.
        MotionEvent event = move(7, 0.8f, 0.3f, 0, 0, -1, 0.05f, 0.7f, 0.05f);
        // addBatch moves the first sample into history, which is replayed oldest first. The second
        // sample gives left {0, -0.9} and right {0.9, -0.6}, while HAT_Y 1 presses DOWN and GAS
        // 0.6 presses RT.
        event.addBatch(1, new MotionEvent.PointerCoords[]{sample(0, -0.9f, 0.9f, -0.6f, 0, 1, 0, 0.6f)}, 0);
        assertTrue(activity.dispatchGenericMotionEvent(event));

        List<String> left = got("OnGamepadLeftRockerOperation");
        List<String> right = got("OnGamepadRightRockerOperation");
        assertEquals("{x=0.8, y=0}{x=0, y=-0.9}", fields(left.get(0)) + fields(left.get(1)));
        assertEquals("{x=0, y=0}{x=0.9, y=-0.6}", fields(right.get(0)) + fields(right.get(1)));
        StringBuilder pressed = new StringBuilder();
        for (String button : got("OnGamepadButtonOperation")) {
            // Keeps only press messages (state 1) and extracts their key names in order.
            pressed.append(button.contains("\"state\":1") ? button.replaceAll(".*(KEY_\\w+).*", "$1 ") : "");
        }
        assertEquals("KEY_LEFT KEY_LT KEY_DOWN KEY_RT ", pressed.toString());
    }

    @Test
    public void stickMovesKeepHeldDpadAndTriggerKeysOfPadWithoutTheirAxes() throws Exception {
        // Pad 9 has no hat or trigger axes, so a stick move must not release its held DPAD_UP and
        // L2. The button count stays at the two presses.
        plugIn(9, AXIS_X, AXIS_Y, AXIS_Z, AXIS_RZ);
        unity("registerGamepad");
        press(9, KeyEvent.KEYCODE_DPAD_UP, true);
        press(9, KeyEvent.KEYCODE_BUTTON_L2, true);
        assertTrue(activity.dispatchGenericMotionEvent(move(9, 0.5f, 0, 0, 0, 0, 0, 0, 0)));
        assertEquals(1, got("OnGamepadLeftRockerOperation").size());
        assertEquals(2, got("OnGamepadButtonOperation").size());
    }
}
