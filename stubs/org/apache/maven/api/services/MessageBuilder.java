/*
 * Stand-in for the host build tool's MessageBuilder, which the host supplies at run time.
 * Compiled with this library only so that it builds; it is left out of the jar.
 */
package org.apache.maven.api.services;

public interface MessageBuilder extends Appendable {

    MessageBuilder style(String style);

    MessageBuilder resetStyle();

    @Override
    MessageBuilder append(CharSequence cs);

    @Override
    MessageBuilder append(CharSequence cs, int start, int end);

    @Override
    MessageBuilder append(char c);

    MessageBuilder setLength(int length);

    String build();
}
