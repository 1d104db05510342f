// Stand-in for jdeferred2's Android module (the org.jdeferred2.android aar, which no registry serves).
package org.jdeferred2.android;

/**
 * Stand-in for jdeferred2's Android module: the thread a callback asks to run on.
 */
public enum AndroidExecutionScope {
    UI,
    BACKGROUND
}
