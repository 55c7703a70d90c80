/*
 * Turns comma-separated style specs into ANSI SGR escape sequences and builds messages that wrap
 * text in them. builder() hands out an AnsiMessageBuilder. Its style() calls resolve(), which
 * caches each spec and passes it to doResolve(). doResolve() maps every token through code(), and
 * through color() for foreground and background tokens, then orders the codes into one sequence.
 * style() reads from MessageUtils on every call whether colors are enabled, so nothing is written
 * until they are.
 */
package org.apache.maven.jline;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.maven.api.services.MessageBuilder;
import org.apache.maven.api.services.MessageBuilderFactory;
import org.eclipse.sisu.Priority;

@Named
@Singleton
@Priority(10)
public class JLineMessageBuilderFactory implements MessageBuilderFactory {

    static final String RESET = "\033[0m";

    /**
     * The index in this list is added to base 30 (foreground) or 40 (background), so red gives 31
     * or 41.
     */
    private static final List<String> COLORS = Arrays.asList("black", "red", "green", "yellow", "blue", "magenta", "cyan",
            "white");

    /**
     * Keyed by the raw spec string; a property-based spec is stored with the property values read
     * on first use, so later property changes do not affect it.
     */
    private static final Map<String, String> STYLES = new ConcurrentHashMap<>();

    public boolean isColorEnabled() {
        return MessageUtils.isColorEnabled();
    }

    public int getTerminalWidth() {
        return MessageUtils.getTerminalWidth();
    }

    @Override
    public MessageBuilder builder() {
        return builder(64);
    }

    public MessageBuilder builder(int size) {
        return new AnsiMessageBuilder(size);
    }

    /**
     * Resolves a style specification to an ANSI SGR escape string, caching the result.
     * Returns "" when no style applies.
     */
    static String resolve(String style) {
        // computeIfAbsent also stores the empty result, so a spec that resolves to no style is not
        // parsed again.
        return STYLES.computeIfAbsent(style, JLineMessageBuilderFactory::doResolve);
    }

    private static String doResolve(String s) {
        // ".name[:-default]" refers to a maven.style.* (or style.*) system property, with an optional default.
        if (s.startsWith(".")) {
            // Example: ".info:-bold" gives name info and default bold, looks up maven.style.info,
            // then style.info, then bold, and parses the result as an ordinary spec.
            int i = s.indexOf(":-");
            String name = i < 0 ? s.substring(1) : s.substring(1, i);
            String def = i < 0 ? "" : s.substring(i + 2);
            s = System.getProperty("maven.style." + name, System.getProperty("style." + name, def));
        }
        // Slots in output order: 0 = other attributes (sorted), 1 = foreground, 2 = background, 3 = bold, 4 = faint.
        String[] slots = new String[5];
        TreeSet<String> attributes = new TreeSet<>();
        // Example: "bold,fg:red,underline" puts 1 in slot 3, 31 in slot 1 and 4 among the
        // attributes, giving ESC[4;31;1m. A later token for the same slot overwrites an earlier
        // one, and unknown or empty tokens are skipped.
        for (String token : s.split(",")) {
            String code = code(token.trim().toLowerCase(Locale.ROOT));
            if (code == null) {
                continue;
            }
            // No attribute name contains a colon, so a non-null code with a colon comes from a
            // fg/bg token; the key's first letter picks the foreground or background slot.
            int c = token.trim().indexOf(':');
            if (c > 0) {
                String k = token.trim().substring(0, c).toLowerCase(Locale.ROOT);
                slots[k.startsWith("f") ? 1 : 2] = code;
            } else if (code.equals("1")) {
                slots[3] = code;
            } else if (code.equals("2")) {
                slots[4] = code;
            } else {
                // The TreeSet sorts the codes as strings and drops duplicates, so underline given
                // twice yields a single 4.
                attributes.add(code);
            }
        }
        slots[0] = attributes.isEmpty() ? null : String.join(";", attributes);
        StringBuilder codes = new StringBuilder();
        for (String slot : slots) {
            if (slot != null) {
                codes.append(codes.length() > 0 ? ";" : "").append(slot);
            }
        }
        return codes.length() > 0 ? "\033[" + codes + "m" : "";
    }

    /** Translates a single style token (attribute name or {@code target:color}) to its SGR code, or null. */
    private static String code(String token) {
        return switch (token) {
            case "bold" -> "1";
            case "faint" -> "2";
            case "italic" -> "3";
            case "underline" -> "4";
            case "blink" -> "5";
            case "inverse" -> "7";
            case "conceal", "hidden" -> "8";
            case "crossed-out" -> "9";
            default -> {
                // Any other token must be key:color with key f, fg or foreground, or b, bg or
                // background; any other key yields null.
                int c = token.indexOf(':');
                if (c < 0) {
                    yield null;
                }
                String k = token.substring(0, c);
                boolean fg = k.equals("f") || k.equals("fg") || k.equals("foreground");
                boolean bg = k.equals("b") || k.equals("bg") || k.equals("background");
                yield !fg && !bg ? null : color(token.substring(c + 1), fg);
            }
        };
    }

    /** Translates a single color token (name | #rrggbb | 0-255) to the matching SGR code, or null. */
    private static String color(String color, boolean fg) {
        if (color.equals("default")) {
            return fg ? "39" : "49";
        }
        boolean bright = false;
        // bright-red and !red both add 60, so bright red in the foreground is 91.
        if (color.startsWith("bright-")) {
            bright = true;
            color = color.substring("bright-".length());
        } else if (color.startsWith("!")) {
            bright = true;
            color = color.substring(1);
        }
        int idx = COLORS.indexOf(color);
        if (idx >= 0) {
            return String.valueOf((fg ? 30 : 40) + (bright ? 60 : 0) + idx);
        }
        try {
            // Hex form: #ff8000 or xff8000 becomes 38;2;255;128;0, a 24-bit color whose red, green
            // and blue are split out of the parsed int by shifting and masking.
            if (color.startsWith("#") || color.startsWith("x")) {
                int rgb = Integer.parseInt(color.substring(1), 16);
                return (fg ? "38" : "48") + ";2;" + (rgb >> 16 & 0xFF) + ";" + (rgb >> 8 & 0xFF) + ";" + (rgb & 0xFF);
            }
            // A plain number is a 256-color palette index, for example 208 gives 38;5;208; masking
            // with 0xFF keeps the index within 0-255.
            return (fg ? "38" : "48") + ";5;" + (Integer.parseInt(color) & 0xFF);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    /**
     * Holds text and escapes in one StringBuilder; styled records whether an escape was written
     * since the last reset, so RESET is appended only when a style is open.
     */
    private static class AnsiMessageBuilder implements MessageBuilder {
        private final StringBuilder builder;
        private boolean styled;

        private AnsiMessageBuilder(int size) {
            this.builder = new StringBuilder(size);
        }

        public MessageBuilder style(String style) {
            // Checked on every call, so later style() calls on an existing builder follow the
            // current setting; a spec that resolves to nothing leaves the current style open.
            if (MessageUtils.isColorEnabled()) {
                String ansi = resolve(style);
                if (!ansi.isEmpty()) {
                    if (styled) {
                        // Close the previous style first so the new one cannot bleed into it.
                        builder.append(RESET);
                    }
                    builder.append(ansi);
                    styled = true;
                }
            }
            return this;
        }

        public MessageBuilder resetStyle() {
            if (styled) {
                builder.append(RESET);
                styled = false;
            }
            return this;
        }

        @Override
        public MessageBuilder append(CharSequence cs) {
            builder.append(cs);
            return this;
        }

        @Override
        public MessageBuilder append(CharSequence cs, int start, int end) {
            builder.append(cs, start, end);
            return this;
        }

        @Override
        public MessageBuilder append(char c) {
            builder.append(c);
            return this;
        }

        public MessageBuilder setLength(int length) {
            builder.setLength(length);
            // Truncating to a non-zero length keeps the flag, since the remaining text may still
            // end inside a style.
            if (length == 0) {
                styled = false; // discarded any open style tail; nothing to close
            }
            return this;
        }

        /**
         * Leaves the buffer unchanged, so build() and toString() can be called again and more text
         * appended afterwards.
         */
        public String build() {
            // Close a trailing open style.
            return styled ? builder + RESET : builder.toString();
        }

        @Override
        public String toString() {
            return build();
        }
    }
}
