// Stand-in for Minecraft's VegetationPatchFeatureConfig (class_5927); not the real game.
package net.minecraft;

/** The block the patch places. */
public record class_5927(class_2680 state) {
}
