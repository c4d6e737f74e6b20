// Stand-in for Minecraft's ActionResult (class_1269); not the real game.
package net.minecraft;

public enum class_1269 {
    /** PASS */
    field_5811,
    /** SUCCESS */
    field_5812
}
