/*
 * Detects whether output goes to an ANSI-capable terminal, whether to color, and how wide the
 * terminal is, and keeps the results in static volatile fields that the message builders read.
 * systemInstall() must run first; until then tty and colorEnabled stay false and no escapes are
 * written. The width is computed on the first getTerminalWidth() call, from $COLUMNS or else by
 * running stty against /dev/tty, and then cached, including a -1 result.
 */
package org.apache.maven.jline;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.apache.maven.api.services.MessageBuilder;
import org.apache.maven.api.services.MessageBuilderFactory;

/**
 * Entry point for TTY, color and terminal-width detection for Maven's console output.
 */
public class MessageUtils {

    /**
     * Non-final and package-visible; builder() always uses whichever factory this field holds.
     */
    static MessageBuilderFactory messageBuilderFactory = new JLineMessageBuilderFactory();

    static volatile boolean tty;
    static volatile boolean colorEnabled;
    /** 0 = not yet detected; detected lazily on first use. */
    static volatile int width;

    /** Detect TTY/color. Terminal width is reset and detected lazily. */
    public static void systemInstall() {
        tty = detectAnsiTerminal();
        // Color starts out matching the TTY result; setColorEnabled can change it afterwards.
        colorEnabled = tty;
        // Resetting to 0 makes the next getTerminalWidth() detect the width again.
        width = 0;
    }

    public static boolean isTty() {
        return tty;
    }

    /** Sets the color flag. */
    public static void setColorEnabled(boolean enabled) {
        colorEnabled = enabled;
    }

    public static boolean isColorEnabled() {
        return colorEnabled;
    }

    /**
     * The current terminal width, detected once, lazily: {@code $COLUMNS} when exported, else
     * {@code stty size} when a TTY.
     *
     * @return the width in columns, or {@code -1} when none is available (not a TTY, or {@code stty}
     *         absent).
     */
    public static int getTerminalWidth() {
        // Reading the field once into a local keeps the check and the return value consistent; -1
        // is cached too, so a failed detection is not repeated until systemInstall().
        int w = width; // single volatile read
        if (w == 0) {
            w = detectWidth();
            width = w;
        }
        return w;
    }

    private static int detectWidth() {
        int columns = parseWidth(System.getenv("COLUMNS"));
        if (columns > 0) {
            return columns; // highest priority
        }
        if (!tty || System.getProperty("os.name", "").startsWith("Windows")) {
            return -1; // not a terminal — no width to report
        }
        // No $COLUMNS: ask the terminal itself via `stty size` on the controlling tty.
        try {
            // stty reports the size of its standard input, hence input from /dev/tty; stderr goes
            // to /dev/null so its errors never reach the console.
            Process p = new ProcessBuilder("stty", "size")
                    .redirectInput(new File("/dev/tty"))
                    .redirectError(new File("/dev/null"))
                    .start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String size = r.readLine(); // "<rows> <cols>"
                p.waitFor();
                // Example: "24 80" yields 80; if the line has no space, indexOf returns -1 and the
                // whole line is parsed.
                return size == null ? -1 : parseWidth(size.substring(size.indexOf(' ') + 1));
            }
        } catch (IOException e) {
            return -1; // stty absent → no detectable width
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /** Parses a terminal-width value; {@code -1} for null, malformed, or non-positive. */
    static int parseWidth(String s) {
        try {
            // Trimming allows surrounding spaces; 0 and negative values map to -1 like any other
            // failure.
            int w = s == null ? -1 : Integer.parseInt(s.trim());
            return w > 0 ? w : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static MessageBuilder builder() {
        return messageBuilderFactory.builder();
    }

    /** Removes ANSI escape sequences from {@code msg}, returning plain text. */
    public static String stripAnsiCodes(String msg) {
        // Matches ESC [ then digits and semicolons, optional bytes from space to slash, and one
        // final byte from @ to ~, so ESC[4;31;1m and ESC[0m are both removed.
        return msg.replaceAll("\033\\[[;\\d]*[ -/]*[@-~]", "");
    }

    /**
     * Whether the environment looks like an ANSI-capable terminal: attached {@link Console}, not
     * {@code TERM=dumb}, and on Windows a capable host (Windows 11, Windows Terminal, ConEmu ANSI,
     * ANSICON, VS Code) or any {@code TERM}.
     */
    static boolean detectAnsiTerminal() {
        if ("dumb".equals(System.getenv("TERM"))) {
            return false;
        }
        Console console = System.console();
        if (console == null) {
            return false;
        }
        try { // where available, a Console that is not a terminal disables ANSI
            // Looked up by reflection so the class still runs on JDKs whose Console has no
            // isTerminal().
            Method isTerminal = Console.class.getMethod("isTerminal");
            if (!((Boolean) isTerminal.invoke(console))) {
                return false;
            }
        } catch (ReflectiveOperationException ignored) {
            // no isTerminal(); a non-null Console is the best signal available
        }
        String osName = System.getProperty("os.name", "");
        if (osName.startsWith("Windows")) {
            return osName.startsWith("Windows 11")
                    || System.getenv("WT_SESSION") != null // Windows Terminal
                    || "ON".equals(System.getenv("ConEmuANSI")) // ConEmu
                    || System.getenv("ANSICON") != null // ANSICON
                    || "vscode".equals(System.getenv("TERM_PROGRAM")) // VS Code integrated terminal
                    || System.getenv("TERM") != null; // any TERM set
        }
        return true;
    }
}
