// Stand-in for Minecraft's VillagerProfession (class_3852); not the real game.
package net.minecraft;

/** Known by its registry entry only. */
public final class class_3852 {
}
