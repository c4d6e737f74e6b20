/*
 * Per-structure spawn values; salt 0 keeps the entry out of the salt index.
 */
package com.velrebex.runtime.common;

public final class StructureSpawnSettings {
    public boolean enabled = true;
    public int spacing = 28;
    public int separation = 20;
    public int salt = 0;
    public String biomes = "";
}
