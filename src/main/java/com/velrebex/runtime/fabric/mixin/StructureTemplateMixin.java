/*
 * Hooks both ends of the same class_3499 method, acting only on entity NBT whose id is
 * "minecraft:villager" and that carries a lone-villager marker. At the head it draws a seeded
 * chance roll and, on a miss, returns an empty Optional so no entity is created. At the return it
 * passes the created villager, the marker and the NBT to the entity's access interface to set it
 * up as a server-side structure spawn. The seed mixes a value from the world with the marker's ids
 * and the saved position, so loading the same NBT in the same world always gives the same roll.
 */
package com.velrebex.runtime.fabric.mixin;

import com.velrebex.runtime.fabric.villager.RadziLoneVillagerEntityAccess;
import com.velrebex.runtime.fabric.villager.RadziLoneVillagerMarker;

import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3499;
import net.minecraft.class_5425;
import net.minecraft.class_5819;
import net.minecraft.class_8942;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3499.class)
public abstract class StructureTemplateMixin {

    @Unique
    private static final Logger LOGGER = LoggerFactory.getLogger("radzi_lone_villagers/villager");

    @Inject(method = "method_17916(Lnet/minecraft/class_8942;Lnet/minecraft/class_5425;Lnet/minecraft/class_2487;)Ljava/util/Optional;", at = @At("HEAD"), cancellable = true)
    private static void mcsg$rollStructureVillagerSpawn(class_8942 errorReporter, class_5425 world, class_2487 entityNbt, CallbackInfoReturnable<Optional<class_1297>> cir) {
        // A missing id becomes "", which never equals the villager id, so such entries are left
        // alone.
        if (!"minecraft:villager".equals(entityNbt.method_10558("id").orElse(""))) {
            return;
        }
        Optional<RadziLoneVillagerMarker> marker = RadziLoneVillagerMarker.fromNbt(entityNbt);
        if (marker.isEmpty()) {
            return;
        }
        RadziLoneVillagerMarker markerValue = marker.get();
        // The random is built fresh from a derived seed rather than taken from the world, which
        // makes the keep or skip outcome repeatable.
        class_5819 random = class_5819.method_43049(mcsg$spawnRollSeed(world, markerValue, entityNbt));
        float roll = random.method_43057();
        // Strict comparison, so with a spawnChance of 0.25, a roll of 0.1 keeps the villager and a
        // roll of 0.25 or 0.6 skips it.
        boolean keep = roll < markerValue.spawnChance;
        if (!keep) {
            LOGGER.debug(
                "Spawn roll {} structure={} chance={} roll={} -> skip",
                markerValue.spawnId,
                markerValue.structureId,
                markerValue.spawnChance,
                roll
            );
            cir.setReturnValue(Optional.empty());
            return;
        }
        LOGGER.debug(
            "Spawn roll {} structure={} chance={} roll={} -> keep",
            markerValue.spawnId,
            markerValue.structureId,
            markerValue.spawnChance,
            roll
        );
    }

    @Unique
    private static long mcsg$spawnRollSeed(class_5425 world, RadziLoneVillagerMarker marker, class_2487 entityNbt) {
        // Starts from method_8412 of the world's method_8410 result and folds in each further part
        // with the usual multiply-by-31 hash, so changing any part changes the seed.
        long seed = world.method_8410().method_8412();
        seed = seed * 31L + marker.structureId.hashCode();
        seed = seed * 31L + marker.spawnId.hashCode();
        class_2499 pos = entityNbt.method_68569("Pos");
        // With fewer than three Pos entries, position is not mixed in, so all such entries with
        // the same structure and spawn ids share one seed. doubleToLongBits keeps 0.0 and -0.0
        // apart.
        if (pos.size() >= 3) {
            seed = seed * 31L + Double.doubleToLongBits(pos.method_68574(0, 0.0));
            seed = seed * 31L + Double.doubleToLongBits(pos.method_68574(1, 0.0));
            seed = seed * 31L + Double.doubleToLongBits(pos.method_68574(2, 0.0));
        }
        return seed;
    }

    @Inject(method = "method_17916(Lnet/minecraft/class_8942;Lnet/minecraft/class_5425;Lnet/minecraft/class_2487;)Ljava/util/Optional;", at = @At("RETURN"))
    private static void mcsg$onStructureVillagerCreated(class_8942 errorReporter, class_5425 world, class_2487 entityNbt, CallbackInfoReturnable<Optional<class_1297>> cir) {
        if (!"minecraft:villager".equals(entityNbt.method_10558("id").orElse(""))) {
            return;
        }
        Optional<RadziLoneVillagerMarker> markerOpt = RadziLoneVillagerMarker.fromNbt(entityNbt);
        if (markerOpt.isEmpty()) {
            return;
        }
        // An empty result here means the entity could not be built from this NBT, so it is logged
        // with the spawn_id from the marker compound, or "?" when that is missing.
        if (cir.getReturnValue().isEmpty()) {
            LOGGER.warn(
                "Failed to create lone villager from structure NBT (spawn_id={}): missing fields?",
                entityNbt.method_68568(RadziLoneVillagerMarker.KEY).method_10558("spawn_id").orElse("?")
            );
            return;
        }
        class_1297 entity = cir.getReturnValue().get();
        // An entity that is not a class_1646 is returned unchanged, even though the id named a
        // villager.
        if (!(entity instanceof class_1646 villager)) {
            return;
        }
        if (villager instanceof RadziLoneVillagerEntityAccess access) {
            access.mcsg$initFromStructureSpawn(markerOpt.get(), entityNbt, true);
        }
    }
}
