package com.solmera.sdk.gamepad;

import android.content.Context;
import android.os.Handler;

/**
 * Reports input devices being added, changed and removed.
 */
public interface InputManagerCompat {

    interface InputDeviceListener {
        void onInputDeviceAdded(int deviceId);

        void onInputDeviceChanged(int deviceId);

        void onInputDeviceRemoved(int deviceId);
    }

    /**
     * A null handler delivers the calls on the main looper.
     */
    void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

    void unregisterInputDeviceListener(InputDeviceListener listener);

    class Factory {
        public static InputManagerCompat getInputManager(Context context) {
            return new InputManagerV16(context);
        }
    }
}
