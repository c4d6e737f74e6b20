// Stand-in for Minecraft's Potion (class_1842); not the real game.
package net.minecraft;

/** Known by its registry entry only. */
public final class class_1842 {
}
