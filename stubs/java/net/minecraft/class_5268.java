// Stand-in for Minecraft's ServerWorldProperties (class_5268); not the real game.
package net.minecraft;

/** Handed on only. */
public interface class_5268 {
}
