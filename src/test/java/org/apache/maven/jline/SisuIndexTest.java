/*
 * Starts a Guice injector whose Sisu module scans only the class-space index. It then checks that
 * the MessageBuilderFactory found there is a JLineMessageBuilderFactory of rank 10, that a second
 * lookup returns the same instance, and that its builder styles text.
 */
package org.apache.maven.jline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.annotation.Annotation;
import java.util.Iterator;

import com.google.inject.Guice;
import com.google.inject.Key;
import org.apache.maven.api.services.MessageBuilderFactory;
import org.eclipse.sisu.BeanEntry;
import org.eclipse.sisu.inject.BeanLocator;
import org.eclipse.sisu.space.BeanScanning;
import org.eclipse.sisu.space.SpaceModule;
import org.eclipse.sisu.space.URLClassSpace;
import org.eclipse.sisu.wire.WireModule;
import org.junit.jupiter.api.Test;

class SisuIndexTest {

    @Test
    void containerFindsFactoryThroughIndex() {
        ClassLoader loader = getClass().getClassLoader();
        BeanLocator locator = Guice.createInjector(
                        new WireModule(new SpaceModule(new URLClassSpace(loader), BeanScanning.INDEX)))
                .getInstance(BeanLocator.class);
        Iterator<? extends BeanEntry<Annotation, MessageBuilderFactory>> beans =
                locator.locate(Key.get(MessageBuilderFactory.class)).iterator();
        BeanEntry<Annotation, MessageBuilderFactory> entry = beans.next();
        assertEquals(10, entry.getRank());
        assertInstanceOf(JLineMessageBuilderFactory.class, entry.getValue());
        // A fresh locate returning the identical object means the container keeps a single factory
        // instance.
        assertSame(entry.getValue(),
                locator.locate(Key.get(MessageBuilderFactory.class)).iterator().next().getValue());
        // Color is global, so it is enabled here for the bold escape to appear.
        MessageUtils.setColorEnabled(true);
        assertEquals("\033[1mok\033[0m", entry.getValue().builder().style("bold").append("ok").build());
    }
}
