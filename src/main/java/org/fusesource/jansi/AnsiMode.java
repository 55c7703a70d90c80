/*
 * Declares three ANSI output modes: Strip, Default and Force.
 */
package org.fusesource.jansi;

@Deprecated
public enum AnsiMode {
    Strip,
    Default,
    Force;
}
