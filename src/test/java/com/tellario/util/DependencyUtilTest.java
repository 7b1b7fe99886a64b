/*
 * Checks that the classpath helpers of DependencyUtil and Messaging each make a freshly written
 * jar's resource visible through the system class loader.
 */
package com.tellario.util;

import com.tellario.core.model.Messaging;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertNotNull;

class DependencyUtilTest {

    /**
     * Writes a jar named <resourceName>.jar holding a single entry named resourceName, whose
     * content is that name in UTF-8.
     */
    private static Path jarHolding(Path dir, String resourceName) throws IOException {
        Path jar = dir.resolve(resourceName + ".jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry(resourceName));
            out.write(resourceName.getBytes(StandardCharsets.UTF_8));
        }
        return jar;
    }

    @Test
    void addedJarsAreReadByTheSystemClassLoader(@TempDir Path dir) throws Exception {
        // Each helper gets its own jar and resource name, so each assertion below depends on
        // exactly one of the two calls.
        new DependencyUtil.JarClassLoading().addJarToClasspath(jarHolding(dir, "added-by-dependency-util.txt").toString());
        new Messaging.JarClassLoading().addJarToClasspath(jarHolding(dir, "added-by-messaging.txt").toString());

        // getSystemResource searches only through the system class loader, so a jar added to some
        // other loader would leave this null.
        assertNotNull(ClassLoader.getSystemResource("added-by-dependency-util.txt"));
        assertNotNull(ClassLoader.getSystemResource("added-by-messaging.txt"));
    }
}
