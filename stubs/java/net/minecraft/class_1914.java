// Stand-in for Minecraft's TradeOffer (class_1914); not the real game.
package net.minecraft;

import java.util.Optional;

public record class_1914(class_9306 firstBuy, Optional<class_9306> secondBuy, class_1799 sell, int maxUses,
        int merchantExperience, float priceMultiplier) {
}
