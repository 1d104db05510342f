/*
 * Empty presenter class marked deprecated, with no fields or methods.
 */
package net.ku.ku.activity.main;

@Deprecated
public class MainActivityPresenter {
}
