/*
 * Declares an empty public class that holds no fields or methods.
 */
package net.ku.ku.util;

public class MxApiSpeedTestUtil {
}
