/*
 * Stand-in for android.util.Log on the desktop and in headless tests, where android-all's Log is
 * native and Android's own is absent. Compiled apart from the main code; writes to standard error.
 */
package android.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Log {
    private static int print(String level, String tag, String msg) {
        System.err.println(level + "/" + tag + ": " + msg);
        return 0;
    }

    public static int v(String tag, String msg) { return print("V", tag, msg); }

    public static int d(String tag, String msg) { return print("D", tag, msg); }

    public static int i(String tag, String msg) { return print("I", tag, msg); }

    public static int w(String tag, String msg) { return print("W", tag, msg); }

    public static int e(String tag, String msg) { return print("E", tag, msg); }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) return "";
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
