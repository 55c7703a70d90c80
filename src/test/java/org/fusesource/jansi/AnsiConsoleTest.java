/*
 * Exercises AnsiConsole's install counter and its shared AnsiPrintStream. Standard output goes
 * into a buffer, so each mode rule is checked against the bytes actually written.
 */
package org.fusesource.jansi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.maven.jline.MessageUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The only test class that touches AnsiConsole, whose shared stream is bound to System.out at first use. */
class AnsiConsoleTest {

    private static final PrintStream ORIGINAL_OUT = System.out;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        // Runs at class load, before either test reaches AnsiConsole, so its stream writes into
        // OUT.
        System.setOut(new PrintStream(OUT, true));
    }

    @AfterAll
    static void restoreOut() {
        System.setOut(ORIGINAL_OUT);
    }

    @Test
    void installCountNeverDropsBelowZero() {
        // An uninstall with nothing installed must leave the count at zero, so two installs then
        // need two uninstalls.
        AnsiConsole.systemUninstall();
        assertFalse(AnsiConsole.isInstalled());
        AnsiConsole.systemInstall();
        AnsiConsole.systemInstall();
        AnsiConsole.systemUninstall();
        assertTrue(AnsiConsole.isInstalled());
        AnsiConsole.systemUninstall();
        assertFalse(AnsiConsole.isInstalled());
        MessageUtils.systemInstall();
        assertEquals(123, AnsiConsole.getTerminalWidth());
    }

    @Test
    void outPrintsWhatEachModeSays() {
        AnsiPrintStream out = AnsiConsole.out();
        assertEquals(AnsiMode.Default, out.getMode());
        String styled = "\033[1mx\033[0m";
        MessageUtils.setColorEnabled(true);
        out.print(styled);
        MessageUtils.setColorEnabled(false);
        out.print(styled);
        out.setMode(AnsiMode.Force);
        out.print(styled);
        out.setMode(AnsiMode.Strip);
        MessageUtils.setColorEnabled(true);
        out.println(styled);
        // The mode is put back because the stream is shared.
        out.setMode(AnsiMode.Default);
        // Default with color on keeps the escapes, Default with color off leaves x, Force keeps
        // them, and Strip removes them even with color on.
        assertEquals(styled + "x" + styled + "x" + System.lineSeparator(), OUT.toString());
    }
}
