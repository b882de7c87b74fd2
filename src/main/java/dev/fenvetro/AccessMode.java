/*
 * Three recipe access modes, parsed case-insensitively from text and written back as lowercase
 * config names.
 */
package dev.fenvetro;

import java.util.Locale;

public enum AccessMode {
    OPEN,
    WHITELIST,
    BLACKLIST;

    public static AccessMode parse(String value) {
        return valueOf(value.toUpperCase(Locale.ROOT));
    }

    public String configName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
