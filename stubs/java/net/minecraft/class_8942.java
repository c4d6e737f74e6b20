// Stand-in for Minecraft's ErrorReporter (class_8942); not the real game.
package net.minecraft;

/** Handed on only. */
public interface class_8942 {
}
