/*
 * Wraps another Throwable and sends most Throwable methods to it, so the wrapper reports the
 * wrapped message, stack trace, cause and string form as its own. When the wrapped throwable is
 * null, each method falls back to the normal Throwable behaviour. The PrintStream and PrintWriter
 * print methods first let a subclass write extra text through appendEnvInfo, then print the
 * wrapped trace.
 */
package com.norveza.support.global.app;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

public class AppThrowable extends Throwable {

    private final Throwable mOriginCause;

    public AppThrowable(Throwable originCause) {
        // Throwable's constructor calls the overridden fillInStackTrace while mOriginCause is
        // still null, so at this point the wrapper records its own trace.
        super();
        mOriginCause = originCause;
    }

    public Throwable getOriginThrowable() {
        return this.mOriginCause;
    }

    public String getMessage() {
        return this.mOriginCause != null ? this.mOriginCause.getMessage() : super.getMessage();
    }

    public StackTraceElement[] getStackTrace() {
        return this.mOriginCause != null ? this.mOriginCause.getStackTrace() : super.getStackTrace();
    }

    public Throwable fillInStackTrace() {
        return this.mOriginCause != null ? this.mOriginCause.fillInStackTrace() : super.fillInStackTrace();
    }

    public String getLocalizedMessage() {
        return this.mOriginCause != null ? this.mOriginCause.getLocalizedMessage() : super.getLocalizedMessage();
    }

    public void printStackTrace() {
        // Throwable's no-argument form prints to System.err through the PrintStream overload, so
        // it still goes through printEnvAndCause.
        super.printStackTrace();
    }

    public void setStackTrace(StackTraceElement[] st) {
        if (this.mOriginCause != null) {
            this.mOriginCause.setStackTrace(st);
        } else {
            super.setStackTrace(st);
        }

    }

    public String toString() {
        return this.mOriginCause != null ? this.mOriginCause.toString() : super.toString();
    }

    public Throwable initCause(Throwable cause) {
        return this.mOriginCause != null ? this.mOriginCause.initCause(cause) : super.initCause(cause);
    }

    public Throwable getCause() {
        return this.mOriginCause != null ? this.mOriginCause.getCause() : super.getCause();
    }

    @Override
    public void printStackTrace(PrintStream err) {
        printEnvAndCause(err);
    }

    @Override
    public void printStackTrace(PrintWriter err) {
        printEnvAndCause(err);
    }

    private void printEnvAndCause(Appendable appendable) {
        // A failure while writing the extra text is printed and ignored, so the wrapped trace is
        // still printed.
        try {
            appendEnvInfo(appendable);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (mOriginCause == null) {
            return;
        }

        // Any Appendable that is neither a PrintStream nor a PrintWriter receives only the extra
        // text.
        if (PrintStream.class.isInstance(appendable)) {
            mOriginCause.printStackTrace((PrintStream) appendable);
        } else if (PrintWriter.class.isInstance(appendable)) {
            mOriginCause.printStackTrace((PrintWriter) appendable);
        }
    }

    protected void appendEnvInfo(Appendable appendable) throws IOException {

    }

}
