/*
 * Fixed identity and feature-flag values compiled into the mod; the private constructor blocks
 * instantiation, so members are read statically.
 */
package com.velrebex.generated;

/** Build-time identity of the mod. */
public final class ModConstants {
    public static final String MOD_ID = "sample_lone_villagers";
    public static final String MOD_NAME = "Sample Lone Villagers";
    public static final String MOD_VERSION = "0.1.0";
    public static final String BUILD_ID = "lv-7c1dba37";
    public static final boolean FOOTPRINT_VALIDATOR = true;

    private ModConstants() {}
}
