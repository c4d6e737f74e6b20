// Stand-in for Minecraft's LiquidSettings (class_9822); not the real game.
package net.minecraft;

/** Handed on only. */
public final class class_9822 {
}
