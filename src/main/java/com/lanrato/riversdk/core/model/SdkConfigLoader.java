package com.lanrato.riversdk.core.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Copies the public static String constants of the config class into a DataMap. */
public class SdkConfigLoader {
    static final String CONFIG_CLASS = "com.lanrato.riversdk.core.config.SDKConfig";

    public static void load(DataMap dataMap) {
        try {
            for (Field field : Class.forName(CONFIG_CLASS).getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    dataMap.put(field.getName(), (String) field.get(null));
                }
            }
        } catch (ReflectiveOperationException ignored) {
            // no config class: the map stays as it is
        }
    }
}
