/*
 * Stand-in for the host build tool's MessageBuilderFactory, which the host supplies at run time.
 * Compiled with this library only so that it builds; it is left out of the jar.
 */
package org.apache.maven.api.services;

public interface MessageBuilderFactory {

    MessageBuilder builder();
}
