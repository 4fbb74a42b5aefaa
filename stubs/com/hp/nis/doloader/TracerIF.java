/*
 * Stand-in for the host program's tracer interface given to the CLI sessions.
 */
package com.hp.nis.doloader;

public interface TracerIF {
    void trace(int severity, String content);

    void stackTrace(int severity, String msg, Throwable t);
}
