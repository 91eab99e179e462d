/*
 * Tests the bundle Activator inside a real Felix OSGi framework, and checks that its version
 * matches the one declared in pom.xml.
 */
package org.prinevik.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class ActivatorTest {

    @Test
    public void startRegistersNothingOnCommunityEditionAndStopUnregistersTheList() throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        // Gives the framework a fresh temporary storage directory, so no bundle cache carries over
        // between runs.
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        Framework framework = new FrameworkFactory().newFramework(config);
        framework.start();
        BundleContext context = framework.getBundleContext();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures System.out to read the message printed by start; the finally block restores the
        // stream even if start throws.
        System.setOut(new PrintStream(log, true));
        Activator activator = new Activator();
        try {
            activator.start(context);
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("This plugin jar does not support community version"));
        assertNull(context.getServiceReferences(AssignmentFormActions.class.getName(), null));
        assertTrue(activator.registrationList.isEmpty());

        // Adds a registration by hand, so stop has something to unregister; the assertion after
        // stop checks that the service is gone.
        activator.registrationList.add(context.registerService(Status.class.getName(), new Status("", ""), null));
        activator.stop(context);
        assertNull(context.getServiceReferences(Status.class.getName(), null));
        framework.stop();
    }

    @Test
    public void versionIsThePomVersion() throws Exception {
        // Takes the first version element that directly follows an artifactId closing tag. If
        // nothing matches, group(1) throws IllegalStateException.
        Matcher m = Pattern.compile("</artifactId>\\s*<version>([^<]+)</version>").matcher(new String(Files.readAllBytes(Paths.get("pom.xml")), "UTF-8"));
        m.find();
        assertEquals(m.group(1), Activator.getVersion());
    }
}
