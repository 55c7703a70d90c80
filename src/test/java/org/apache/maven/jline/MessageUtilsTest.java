/*
 * Checks MessageUtils and the builders it returns: how style specs become ANSI escapes, how the
 * global color switch decides whether they are written, how terminal widths are parsed and how
 * escapes are stripped. The color switch is static state shared by every test, so each test that
 * depends on it sets it first.
 */
package org.apache.maven.jline;

import static org.apache.maven.jline.JLineMessageBuilderFactory.resolve;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.apache.maven.api.services.MessageBuilder;
import org.junit.jupiter.api.Test;

class MessageUtilsTest {

    @Test
    void styledMessageFromBuilder() {
        MessageUtils.setColorEnabled(true);
        MessageBuilder b = MessageUtils.builder().style("bold,fg:red,underline").append("failed");
        assertEquals("\033[4;31;1mfailed\033[0m", b.build());
        assertEquals("\033[4;31;1mfailed\033[0m", b.toString());
        // The expected string shows build leaves the builder usable: red is closed with a reset
        // before green opens, and resetStyle closes green before " done".
        b.style("fg:green").append('!').append("xyz", 0, 1).resetStyle().append(" done");
        assertEquals("\033[4;31;1mfailed\033[0m\033[32m!x\033[0m done", b.build());
        assertEquals("plain", b.style("bold").setLength(0).append("plain").build());

        MessageUtils.setColorEnabled(false);
        assertEquals("off", MessageUtils.builder().style("bold").append("off").resetStyle().build());
    }

    @Test
    void styleSpecRules() {
        assertEquals("\033[91;104m", resolve("fg:bright-red,bg:!blue"));
        assertEquals("\033[38;2;255;128;0;48;2;0;0;255m", resolve("foreground:#FF8000,b:x0000ff"));
        assertEquals("\033[38;5;208;42m", resolve("f:208,background:green"));
        assertEquals("\033[39;49m", resolve("fg:default,bg:default"));
        // Duplicates count once, the later fg wins, BOLD matches regardless of case, and codes 3
        // to 9 come before the color while 1 and 2 come after it.
        assertEquals("\033[3;4;5;7;8;9;34;1;2m",
                resolve("crossed-out,conceal,inverse,blink,underline,italic,underline,faint,BOLD,fg:red,fg:blue"));
        assertEquals("\033[1m", resolve("nope,, zz:red,fg:purple,bold"));
        assertEquals("", resolve("nope,,zz:red,fg:purple"));
        MessageUtils.setColorEnabled(true);
        assertEquals("x", MessageUtils.builder().style("nope").append("x").build());

        System.setProperty("maven.style.specBoth", "fg:green");
        System.setProperty("style.specBoth", "fg:red");
        System.setProperty("style.specPlain", "fg:red");
        // A leading dot names a system property: the maven.style. one wins over style., and the
        // text after :- is used only when neither is set.
        assertEquals("\033[32m", resolve(".specBoth:-bold"));
        assertEquals("\033[31m", resolve(".specPlain:-bold"));
        assertEquals("\033[1m", resolve(".specNone:-bold"));
        assertEquals("", resolve(".specNone"));
    }

    @Test
    void systemInstallWithoutConsole() {
        MessageUtils.systemInstall();
        assertFalse(MessageUtils.isTty());
        assertFalse(MessageUtils.isColorEnabled());
        MessageBuilder b = MessageUtils.builder().style("bold").append("a");
        MessageUtils.setColorEnabled(true);
        b.style("bold").append("b");
        MessageUtils.setColorEnabled(false);
        // With no console, systemInstall turned color off, so "a" is plain. Color is checked at
        // each style call: the bold opened while color was on stays open, and this fg:red adds
        // nothing, so "c" is still bold.
        b.style("fg:red").append("c");
        assertEquals("a\033[1mbc\033[0m", b.build());
    }

    @Test
    void terminalWidth() {
        MessageUtils.systemInstall();
        assertEquals(123, MessageUtils.getTerminalWidth()); // COLUMNS, set by the build
        assertEquals(123, new JLineMessageBuilderFactory().getTerminalWidth());
        // Null, zero, negative and non-numeric widths all give -1, while surrounding spaces are
        // trimmed.
        for (String rejected : new String[] {null, "0", "-5", "wide"}) {
            assertEquals(-1, MessageUtils.parseWidth(rejected));
        }
        assertEquals(80, MessageUtils.parseWidth(" 80 "));
    }

    @Test
    void stripAnsiCodes() {
        MessageUtils.setColorEnabled(true);
        // The literal "[1m;" has no ESC byte, so stripping must keep it while removing the real
        // sequences.
        String styled = MessageUtils.builder().style("bold,fg:#ff8000,underline").append("a[1m;")
                .style("bg:208,fg:!cyan").append("b").build();
        assertEquals("a[1m;b", MessageUtils.stripAnsiCodes(styled));
    }
}
