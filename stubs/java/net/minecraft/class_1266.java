// Stand-in for Minecraft's LocalDifficulty (class_1266); not the real game.
package net.minecraft;

/** Handed on only. */
public final class class_1266 {
}
