// The start: plays Unity's part for the plugin. mvn -q test -Dtest=UnityHost -Dcalls=FILE
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Reads the file of calls named by the system property calls, one "Class.method arg..." a line
 * (a class of com.obrorio.android.unity; "" is an empty string; "sleep MS" waits), calls each as
 * Unity would and prints what it returned; UnityPlayer prints what reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Test
    public void run() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String line : Files.readAllLines(Path.of(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            List<String> words = new ArrayList<>();
            for (Matcher word = WORD.matcher(line); word.find(); ) {
                words.add(word.group(1) != null ? word.group(1) : word.group(2));
            }
            if (words.get(0).equals("sleep")) {
                Thread.sleep(Long.parseLong(words.get(1)));
            } else {
                call(words.get(0), words.subList(1, words.size()));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void call(String name, List<String> args) throws Exception {
        int dot = name.lastIndexOf('.');
        Class<?> type = Class.forName("com.obrorio.android.unity." + name.substring(0, dot));
        for (Method method : type.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getName().equals(name.substring(dot + 1))
                    && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    Class<?> parameter = method.getParameterTypes()[i];
                    values[i] = parameter == int.class ? Integer.valueOf(args.get(i))
                            : parameter == boolean.class ? Boolean.valueOf(args.get(i)) : args.get(i);
                }
                Object result = method.invoke(null, values);
                System.out.println(name + " " + args + (method.getReturnType() == void.class ? "" : " -> " + result));
                return;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }
}
