// Stand-in for Minecraft's Enchantment (class_1887); not the real game.
package net.minecraft;

/** Known by its registry entry only. */
public final class class_1887 {
}
