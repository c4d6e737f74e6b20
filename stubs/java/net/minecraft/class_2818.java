// Stand-in for Minecraft's WorldChunk (class_2818); not the real game.
package net.minecraft;

public record class_2818(int chunkX, int chunkZ) {
}
