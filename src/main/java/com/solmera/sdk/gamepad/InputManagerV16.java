/*
 * Adapts the compat listener interface to the platform InputManager. Registering wraps the
 * caller's listener in a platform listener that forwards all three device callbacks. The wrapper
 * is kept in a map keyed by the caller's listener, so unregistering can hand the platform the
 * exact object it was given.
 */
package com.solmera.sdk.gamepad;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * InputManagerCompat over android.hardware.input.InputManager.
 */
public class InputManagerV16 implements InputManagerCompat {
    private final InputManager mInputManager;
    private final Map<InputDeviceListener, InputManager.InputDeviceListener> mListeners = new HashMap<>();

    public InputManagerV16(Context context) {
        // The system input service is looked up once and then used for every register and
        // unregister call.
        mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
    }

    @Override
    public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
        InputManager.InputDeviceListener wrapper = new InputManager.InputDeviceListener() {
            @Override
            public void onInputDeviceAdded(int deviceId) {
                listener.onInputDeviceAdded(deviceId);
            }

            @Override
            public void onInputDeviceChanged(int deviceId) {
                listener.onInputDeviceChanged(deviceId);
            }

            @Override
            public void onInputDeviceRemoved(int deviceId) {
                listener.onInputDeviceRemoved(deviceId);
            }
        };
        // The wrapper is stored under the caller's listener, because the platform only knows the
        // wrapper.
        mListeners.put(listener, wrapper);
        mInputManager.registerInputDeviceListener(wrapper, handler);
    }

    @Override
    public void unregisterInputDeviceListener(InputDeviceListener listener) {
        InputManager.InputDeviceListener wrapper = mListeners.remove(listener);
        // The result is null when the listener was never registered or was already removed; in
        // that case the platform is not called.
        if (wrapper != null) {
            mInputManager.unregisterInputDeviceListener(wrapper);
        }
    }
}
