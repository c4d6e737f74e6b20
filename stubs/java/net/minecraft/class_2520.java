// Stand-in for Minecraft's NbtElement (class_2520); not the real game.
package net.minecraft;

/** A compound or a list; other values are stored as plain Java values. */
public interface class_2520 {
}
