// Stand-in for Minecraft's TreeFeatureConfig (class_4643); not the real game.
package net.minecraft;

/** The trunk's height. */
public record class_4643(int height) {
}
