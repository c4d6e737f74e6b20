// Stand-in for Minecraft's DimensionPadding (class_9778); not the real game.
package net.minecraft;

/** Handed on only. */
public final class class_9778 {
}
