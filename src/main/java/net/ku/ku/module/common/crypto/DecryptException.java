/*
 * Exception with a message, catchable as FileNotFoundException or IOException.
 */
package net.ku.ku.module.common.crypto;

import java.io.FileNotFoundException;

public class DecryptException extends FileNotFoundException {
    public DecryptException(String s) {
        super(s);
    }
}
