/*
 * Root of the structures config file, mapping structure keys to their spawn settings.
 */
package com.velrebex.runtime.common;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StructureConfigFile {
    public Map<String, StructureSpawnSettings> structures = new LinkedHashMap<>();
}
