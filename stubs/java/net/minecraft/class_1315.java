// Stand-in for Minecraft's EntityData (class_1315); not the real game.
package net.minecraft;

/** Handed on only. */
public interface class_1315 {
}
