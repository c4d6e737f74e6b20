// Stand-in for Minecraft's StructureTemplate (class_3499); not the real game.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public class class_3499 {
    /** A villager for {@code minecraft:villager}, having read its NBT; no entity for any other id. */
    public static Optional<class_1297> method_17916(class_8942 errorReporter, class_5425 world, class_2487 nbt) {
        if (!"minecraft:villager".equals(nbt.method_10558("id").orElse(""))) {
            return Optional.empty();
        }
        class_1646 villager = new class_1646(world.method_8410());
        villager.method_5749(new class_11368(nbt));
        return Optional.of(villager);
    }

    /** Places the template's entities: each one made from its NBT, put at its {@code Pos}, initialised and added to the world. */
    public void spawnEntities(class_5425 world, List<class_2487> entities) {
        for (class_2487 nbt : entities) {
            method_17916(null, world, nbt).ifPresent(entity -> {
                class_2499 pos = nbt.method_68569("Pos");
                entity.method_5814(pos.method_68574(0, 0.0), pos.method_68574(1, 0.0), pos.method_68574(2, 0.0));
                if (entity instanceof class_1646 villager) {
                    villager.method_5943(world, null, null, null);
                }
                world.method_8410().method_8649(entity);
            });
        }
    }
}
