// Stand-in for Minecraft's StructurePool (class_3785); not the real game.
package net.minecraft;

/** Handed on only. */
public final class class_3785 {
}
