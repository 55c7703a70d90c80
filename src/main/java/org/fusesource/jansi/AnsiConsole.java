/*
 * Provides a jansi-style static facade: a counter of install and uninstall calls, one shared
 * AnsiPrintStream, and the terminal width taken from MessageUtils. The counter only affects what
 * isInstalled() returns.
 */
package org.fusesource.jansi;

import org.apache.maven.jline.MessageUtils;

/**
 * Reduced {@code AnsiConsole} facade; terminal width is delegated to {@link MessageUtils}.
 */
@Deprecated
public class AnsiConsole {

    private static final AnsiPrintStream OUT = new AnsiPrintStream();

    /**
     * Counts systemInstall() calls not yet matched by systemUninstall(); it never drops below
     * zero.
     */
    private static int installed;

    private AnsiConsole() {}

    /** Increments the usage count, see {@link #systemUninstall}. */
    public static synchronized void systemInstall() {
        installed++;
    }

    /** @return true if the console is installed */
    public static synchronized boolean isInstalled() {
        return installed > 0;
    }

    /** Decrements the usage count, if positive. */
    public static synchronized void systemUninstall() {
        if (installed > 0) {
            installed--;
        }
    }

    /** @return the shared output stream */
    public static AnsiPrintStream out() {
        return OUT;
    }

    /** @return the terminal width, or {@code -1} when none is available */
    public static int getTerminalWidth() {
        return MessageUtils.getTerminalWidth();
    }
}
