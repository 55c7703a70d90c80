/*
 * A PrintStream onto standard output that keeps or removes ANSI escape sequences according to its
 * AnsiMode: Strip removes them, Force keeps them, Default keeps them while MessageUtils has color
 * enabled.
 */
package org.fusesource.jansi;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.maven.jline.MessageUtils;

/**
 * Reduced {@code AnsiPrintStream}; escapes are removed through {@link MessageUtils#stripAnsiCodes}.
 */
@Deprecated
public class AnsiPrintStream extends PrintStream {

    private volatile AnsiMode mode = AnsiMode.Default;

    public AnsiPrintStream() {
        super(System.out);
    }

    public AnsiMode getMode() {
        return mode;
    }

    public void setMode(AnsiMode mode) {
        this.mode = mode;
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        if (mode == AnsiMode.Force || mode == AnsiMode.Default && MessageUtils.isColorEnabled()) {
            super.write(buf, off, len);
        } else {
            // ISO-8859-1 maps each byte to one char and back, so text in any encoding survives.
            byte[] plain = MessageUtils.stripAnsiCodes(new String(buf, off, len, StandardCharsets.ISO_8859_1))
                    .getBytes(StandardCharsets.ISO_8859_1);
            super.write(plain, 0, plain.length);
        }
    }
}
