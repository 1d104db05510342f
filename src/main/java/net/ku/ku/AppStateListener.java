/*
 * Declares no members and is marked deprecated; it defines no callbacks.
 */
package net.ku.ku;

@Deprecated
public interface AppStateListener {
}
