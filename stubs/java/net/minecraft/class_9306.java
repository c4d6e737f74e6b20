// Stand-in for Minecraft's TradedItem (class_9306); not the real game.
package net.minecraft;

public record class_9306(class_1792 item, int count) {
}
