// Stand-in for Minecraft's SpawnReason (class_3730); not the real game.
package net.minecraft;

/** Handed on only. */
public final class class_3730 {
}
