/*
 * Contract for fragments that answer a back press with a boolean result.
 */
package net.ku.ku.util;

public interface FragmentOnBack {
    boolean onBackPressed();
}
