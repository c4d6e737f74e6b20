// Stand-in for Minecraft's NoiseConfig (class_7138); not the real game.
package net.minecraft;

/** Handed on only: the stand-in terrain has no noise. */
public final class class_7138 {
}
