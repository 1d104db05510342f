/*
 * Missing-key signal from the adapters; no message, catchable as FileNotFoundException.
 */
package net.ku.ku.module.common.crypto;

import java.io.FileNotFoundException;

public class KeyNotFoundException extends FileNotFoundException{
}
