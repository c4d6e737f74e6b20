// Stand-in for Minecraft's EntityHitResult (class_3966); not the real game.
package net.minecraft;

/** Handed on only. */
public final class class_3966 {
}
