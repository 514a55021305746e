package com.galnetra.gundambattle.kr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example: Android (Robolectric) hosts MainActivity, and this plays the Unity engine.
 * Each line of standard input names a class, a static method and its arguments, e.g.
 * "com.solmera.sdk.SdkManager init {}"; the method is called as AndroidJavaClass.CallStatic does
 * and each message the game received is printed; an exception that the call throws is printed
 * too, and the next line runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int seen = 0;
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            try {
                Object result = call(line);
                if (result != null) {
                    System.out.println("-> " + result);
                }
            } catch (Exception e) {
                // As Unity logs the exception of a failed CallStatic, then goes on.
                System.out.println(e instanceof InvocationTargetException ? e.getCause() : e);
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
            for (; seen < logs.size(); seen++) {
                System.out.println(logs.get(seen).msg);
            }
        }
    }

    /**
     * Calls "class method args..." by name, private methods too. Context parameters take the
     * current activity; the other arguments are split on white space, the last taking the rest.
     */
    public static Object call(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 3);
        String rest = words.length > 2 ? words[2] : "";
        Method[] methods = Class.forName(words[0]).getDeclaredMethods();
        Arrays.sort(methods, Comparator.comparingInt(Method::getParameterCount).reversed());
        for (Method method : methods) {
            if (!method.getName().equals(words[1]) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            long texts = Arrays.stream(types).filter(t -> !Context.class.isAssignableFrom(t)).count();
            String[] parts = texts == 0 ? new String[0] : rest.split("\\s+", (int) texts);
            if (parts.length != texts || (texts == 0 && !rest.isEmpty())) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0, p = 0; i < types.length; i++) {
                values[i] = Context.class.isAssignableFrom(types[i]) ? UnityPlayer.currentActivity : convert(parts[p++], types[i]);
            }
            method.setAccessible(true);
            Object result = method.invoke(null, values);
            shadowOf(Looper.getMainLooper()).idle();
            return result;
        }
        throw new NoSuchMethodException(line);
    }

    private static Object convert(String text, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        }
        return text;
    }
}
