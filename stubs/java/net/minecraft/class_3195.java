// Stand-in for Minecraft's Structure (class_3195); not the real game.
package net.minecraft;

public abstract class class_3195 {
    /** What structure generation runs with. */
    public record class_7149(class_2794 comp_562, class_7138 comp_564, class_5539 comp_569) {
    }

    /** Where a generated structure starts. */
    public record class_7150(class_2338 position) {
    }
}
