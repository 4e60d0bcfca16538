/*
 * Offers a static d(tag, content) method whose empty body discards both arguments.
 */
package org.caldanor.android.util;

public final class LogUtil {
    public static void d(String tag, String content) {
    }

}
