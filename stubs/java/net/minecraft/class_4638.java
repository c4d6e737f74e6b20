// Stand-in for Minecraft's RandomPatchFeatureConfig (class_4638); not the real game.
package net.minecraft;

/** The block the patch places. */
public record class_4638(class_2680 state) {
}
