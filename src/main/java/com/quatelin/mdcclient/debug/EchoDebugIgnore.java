package com.quatelin.mdcclient.debug;

/**
 * Marks a class whose log lines the echo channel must not send to the server.
 */
public interface EchoDebugIgnore {
}
