package com.bravero.webser.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings from config.properties on the class path; a system property of the same name wins.
 */
public class Configer {
    private static final Properties PROPERTIES = new Properties();

    static {
        InputStream in = Configer.class.getResourceAsStream("/config.properties");
        if (in != null) {
            try {
                PROPERTIES.load(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String getValueString(String key) {
        return System.getProperty(key, PROPERTIES.getProperty(key));
    }
}
