/*
 * An empty class with no members or behavior.
 */
package net.ku.ku.util;

public class UpdateUtil {
}
