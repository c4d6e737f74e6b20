// Stand-in for Minecraft's StructurePoolAliasLookup (class_8891); not the real game.
package net.minecraft;

/** Handed on only. */
public interface class_8891 {
}
