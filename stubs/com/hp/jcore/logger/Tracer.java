/*
 * Stand-in for the host program's tracer: writes each trace line to standard output.
 */
package com.hp.jcore.logger;

public class Tracer {

    public void trace(int severity, String content) {
        System.out.println("[" + severity + "] " + content);
    }

    public void stackTrace(int severity, String msg, Throwable t) {
        trace(severity, msg + " " + t);
        t.printStackTrace(System.out);
    }
}
