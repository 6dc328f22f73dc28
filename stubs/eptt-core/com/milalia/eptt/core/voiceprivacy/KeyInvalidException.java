// Stand-in for the PTT engine's com.milalia.eptt.core.voiceprivacy.KeyInvalidException (unchecked: CoreService throws it undeclared).
package com.milalia.eptt.core.voiceprivacy;

public class KeyInvalidException extends RuntimeException {
    public KeyInvalidException(String msg) {
        super(msg);
    }
}
