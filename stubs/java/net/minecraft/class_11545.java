// Stand-in for Minecraft's ChunkLoadProgress (class_11545); not the real game.
package net.minecraft;

/** Handed on only. */
public interface class_11545 {
}
