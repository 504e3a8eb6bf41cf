/*
 * Reads string and int settings from JVM system properties first, then from
 * application.properties, then from the caller's default. The file is loaded once from the
 * classpath when the class initializes.
 */
package com.talvofen.core.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * 配置读取: JVM系统属性优先, 其次classpath中的application.properties
 */
public final class ConfigManager {
    private static final Properties PROPS = new Properties();

    static {
        // If the file is missing, PROPS stays empty and lookups use system properties or defaults.
        // A read error fails class initialization.
        try (InputStream in = ConfigManager.class.getClassLoader().getResourceAsStream("application.properties")) {
            if (in != null) {
                PROPS.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read application.properties", e);
        }
    }

    private ConfigManager() {
    }

    public static String getStr(String key, String defaultValue) {
        // The file value, or the default, is worked out first and passed to System.getProperty as
        // its fallback.
        return System.getProperty(key, PROPS.getProperty(key, defaultValue));
    }

    public static String getStr(String key) {
        return getStr(key, null);
    }

    public static int getInt(String key, int defaultValue) {
        String value = getStr(key);
        // A blank or absent value gives the default. Text that is not an integer throws
        // NumberFormatException.
        return StringUtils.isBlank(value) ? defaultValue : Integer.parseInt(value.trim());
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }
}
