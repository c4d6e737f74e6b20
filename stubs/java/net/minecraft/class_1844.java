// Stand-in for Minecraft's PotionContentsComponent (class_1844); not the real game.
package net.minecraft;

public record class_1844(class_6880<class_1842> potion) {
}
