/*
 * Checks ConfigManager's lookup order: file value, then system property override, then caller
 * default or zero.
 */
package com.talvofen.core.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigManagerTest {
    @Test
    public void systemPropertyOverFileThenDefaults() {
        // Expects the test application.properties to set spring.redis.port to 6380.
        assertEquals(6380, ConfigManager.getInt("spring.redis.port", 6379));
        System.setProperty("spring.redis.port", "7000");
        try {
            assertEquals(7000, ConfigManager.getInt("spring.redis.port", 6379));
        } finally {
            // Clears the override so later lookups see the file value again.
            System.clearProperty("spring.redis.port");
        }
        assertEquals("dflt", ConfigManager.getStr("no.such.key", "dflt"));
        assertEquals(0, ConfigManager.getInt("no.such.key"));
    }
}
