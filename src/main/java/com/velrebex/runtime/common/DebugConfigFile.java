/*
 * Debug override file shape; debugging stays off unless the JSON sets enabled.
 */
package com.velrebex.runtime.common;

public final class DebugConfigFile {
    public boolean enabled = false;
}
