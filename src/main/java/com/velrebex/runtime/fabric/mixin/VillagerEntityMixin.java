/*
 * Adds a lone-villager marker to each class_1646 and keeps marked villagers in line with it. The
 * marker comes from a structure spawn through mcsg$initFromStructureSpawn or from saved data in
 * the read hook, and is written back on save. A "vanilla" marker applies a profession and locks
 * it; the lock is re-checked every tick and enforced by blocking incoming data whose profession is
 * "none". A "custom" marker applies a custom name and level-based trades, again after each
 * method_7195 call. Brain reinitialisation through method_19179 is allowed once per marker and
 * then cancelled until a requested sync clears the flag and reruns it on the server executor.
 */
package com.velrebex.runtime.fabric.mixin;

import com.velrebex.runtime.common.NpcTypeConfig;
import com.velrebex.runtime.fabric.villager.NpcTypeRegistry;
import com.velrebex.runtime.fabric.villager.RadziLoneVillagerEntityAccess;
import com.velrebex.runtime.fabric.villager.RadziLoneVillagerMarker;
import com.velrebex.runtime.fabric.villager.VillagerProfessionApplier;
import com.velrebex.runtime.fabric.villager.VillagerTradeApplier;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1266;
import net.minecraft.class_1315;
import net.minecraft.class_1646;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import net.minecraft.class_5321;
import net.minecraft.class_5425;
import net.minecraft.class_7924;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1646.class)
public abstract class VillagerEntityMixin implements RadziLoneVillagerEntityAccess {

    /**
     * Key for the id "none" in the field_41234 registry; incoming data whose profession matches it
     * counts as a clear and is blocked while the lock holds.
     */
    @Unique
    private static final class_5321<class_3852> NONE_KEY = class_5321.method_29179(
        class_7924.field_41234,
        class_2960.method_60656("none")
    );

    /**
     * Null means an unmarked villager, and every hook returns early in that case.
     */
    @Unique
    private RadziLoneVillagerMarker mcsg$marker;

    /**
     * Set only when a vanilla profession could be applied or was already locked, and cleared in
     * the tick hook once neither holds.
     */
    @Unique
    private boolean mcsg$lockVanillaProfession;

    /**
     * True after method_19179 has finished on a marked villager; later calls are cancelled at
     * their head until this is cleared.
     */
    @Unique
    private boolean mcsg$brainSynced;

    /**
     * Stops repeated sync requests from queuing more than one task before the first one runs.
     */
    @Unique
    private boolean mcsg$brainSyncScheduled;

    @Override
    public void mcsg$initFromStructureSpawn(RadziLoneVillagerMarker marker, class_2487 entityNbt, boolean serverSide) {
        // The marker is stored even when serverSide is false so that save and read still see it;
        // professions and trades are only applied on the server.
        mcsg$marker = marker;
        if (!serverSide) {
            return;
        }
        class_1646 self = (class_1646) (Object) this;
        if ("vanilla".equals(marker.kind)) {
            // Only this path passes the structure NBT, so the NBT fallback in
            // mcsg$applyVanillaProfession is available just at structure spawn.
            mcsg$lockVanillaProfession = mcsg$applyVanillaProfession(self, entityNbt);
            if (mcsg$lockVanillaProfession) {
                VillagerProfessionApplier.requestBrainSync(self);
            }
            return;
        }
        if ("custom".equals(marker.kind)) {
            mcsg$applyCustomTrades(self);
            VillagerProfessionApplier.requestBrainSync(self);
        }
    }

    @Inject(method = "method_5943(Lnet/minecraft/class_5425;Lnet/minecraft/class_1266;Lnet/minecraft/class_3730;Lnet/minecraft/class_1315;)Lnet/minecraft/class_1315;", at = @At("TAIL"))
    private void mcsg$afterInitialize(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData, CallbackInfoReturnable<class_1315> cir) {
        if (mcsg$marker == null) {
            return;
        }
        // Skips when the world returns no method_8410 result, since the appliers below are not run
        // without it.
        if (world.method_8410() == null) {
            return;
        }
        class_1646 self = (class_1646) (Object) this;
        if ("vanilla".equals(mcsg$marker.kind)) {
            // Unlike the other paths, this one only sets the lock and never clears it when
            // applying fails.
            if (mcsg$applyVanillaProfession(self, null)) {
                mcsg$lockVanillaProfession = true;
                VillagerProfessionApplier.requestBrainSync(self);
            }
            return;
        }
        if ("custom".equals(mcsg$marker.kind)) {
            mcsg$applyCustomTrades(self);
            VillagerProfessionApplier.requestBrainSync(self);
        }
    }

    @Inject(method = "method_5749(Lnet/minecraft/class_11368;)V", at = @At("RETURN"))
    private void mcsg$readLoneMarker(class_11368 view, CallbackInfo ci) {
        // Reading always replaces the marker, so saved data without one turns the villager back
        // into an unmarked one.
        mcsg$marker = RadziLoneVillagerMarker.fromReadView(view).orElse(null);
        if (mcsg$marker == null) {
            return;
        }
        class_1646 self = (class_1646) (Object) this;
        // Returns early when method_8608 on the villager's world is true, so no profession or
        // trades are applied in that case.
        if (self.method_73183().method_8608()) {
            return;
        }
        if ("vanilla".equals(mcsg$marker.kind)) {
            mcsg$lockVanillaProfession = mcsg$applyVanillaProfession(self, null);
            if (mcsg$lockVanillaProfession) {
                VillagerProfessionApplier.requestBrainSync(self);
            }
            return;
        }
        if ("custom".equals(mcsg$marker.kind)) {
            mcsg$applyCustomTrades(self);
            VillagerProfessionApplier.requestBrainSync(self);
        }
    }

    @Inject(method = "method_5773()V", at = @At("TAIL"))
    private void mcsg$enforceVanillaProfession(CallbackInfo ci) {
        if (!mcsg$lockVanillaProfession || mcsg$marker == null) {
            return;
        }
        class_1646 self = (class_1646) (Object) this;
        if (self.method_73183().method_8608()) {
            return;
        }
        if (!"vanilla".equals(mcsg$marker.kind)) {
            return;
        }
        // Reapplies the manifest profession every tick; the lock is dropped only when that fails
        // and no locked profession remains.
        if (!VillagerProfessionApplier.applyFromManifest(self, mcsg$marker) && !VillagerProfessionApplier.hasLockedProfession(self)) {
            mcsg$lockVanillaProfession = false;
        }
    }

    @Inject(method = "method_7195(Lnet/minecraft/class_3850;)V", at = @At("HEAD"), cancellable = true)
    private void mcsg$blockProfessionClear(class_3850 data, CallbackInfo ci) {
        if (!mcsg$lockVanillaProfession || mcsg$marker == null) {
            return;
        }
        if (!"vanilla".equals(mcsg$marker.kind)) {
            return;
        }
        // Cancels the incoming clear and, on a class_3218 world, reapplies the vanilla profession
        // right away.
        if (data.comp_3521().method_40225(NONE_KEY)) {
            ci.cancel();
            class_1646 self = (class_1646) (Object) this;
            if (self.method_73183() instanceof class_3218) {
                mcsg$applyVanillaProfession(self, null);
            }
        }
    }

    @Inject(method = "method_19179(Lnet/minecraft/class_3218;)V", at = @At("HEAD"), cancellable = true)
    private void mcsg$guardBrainReinit(class_3218 world, CallbackInfo ci) {
        // Cancels every reinit after the first one for marked villagers; unmarked villagers always
        // run it.
        if (mcsg$marker != null && mcsg$brainSynced) {
            ci.cancel();
        }
    }

    @Inject(method = "method_19179(Lnet/minecraft/class_3218;)V", at = @At("TAIL"))
    private void mcsg$markBrainSynced(class_3218 world, CallbackInfo ci) {
        if (mcsg$marker != null) {
            // Reached only when the head guard let the reinit run, so the flag marks a completed
            // reinit.
            mcsg$brainSynced = true;
        }
    }

    @Override
    public void mcsg$resetBrainSync() {
        mcsg$brainSynced = false;
    }

    @Override
    public void mcsg$requestBrainSync() {
        class_1646 self = (class_1646) (Object) this;
        if (!(self.method_73183() instanceof class_3218 serverWorld)) {
            return;
        }
        if (mcsg$brainSynced || mcsg$brainSyncScheduled) {
            return;
        }
        mcsg$brainSyncScheduled = true;
        // The rerun is deferred to the server executor; clearing the scheduled flag first lets a
        // later request queue again, and dead or removed villagers are skipped.
        serverWorld.method_8503().execute(() -> {
            mcsg$brainSyncScheduled = false;
            if (!self.method_5805() || self.method_31481()) {
                return;
            }
            // Clearing the flag before calling method_19179 keeps the head guard from cancelling
            // this requested run; the tail hook then sets it again.
            mcsg$brainSynced = false;
            class_1937 level = self.method_73183();
            if (level instanceof class_3218 world) {
                self.method_19179(world);
            }
        });
    }

    @Inject(method = "method_5652(Lnet/minecraft/class_11372;)V", at = @At("RETURN"))
    private void mcsg$writeLoneMarker(class_11372 view, CallbackInfo ci) {
        if (mcsg$marker != null) {
            mcsg$marker.write(view);
        }
    }

    @Inject(method = "method_7195(Lnet/minecraft/class_3850;)V", at = @At("RETURN"))
    private void mcsg$onLevelUp(class_3850 data, CallbackInfo ci) {
        class_1646 self = (class_1646) (Object) this;
        // Runs after every method_7195 call, including the ones that set the level, so custom
        // trades follow the current level.
        if (self.method_73183().method_8608() || mcsg$marker == null) {
            return;
        }
        if (!"custom".equals(mcsg$marker.kind)) {
            return;
        }
        mcsg$applyCustomTrades(self);
    }

    @Unique
    private boolean mcsg$applyVanillaProfession(class_1646 self, class_2487 structureEntityNbt) {
        // Tries the manifest first, then the structure NBT when one is given, and finally reports
        // whether a profession is already locked. A true result means a profession is in place,
        // which callers use to set the lock.
        if (VillagerProfessionApplier.applyFromManifest(self, mcsg$marker)) {
            return true;
        }
        if (structureEntityNbt != null && VillagerProfessionApplier.applyFromStructureNbt(self, structureEntityNbt)) {
            return true;
        }
        return VillagerProfessionApplier.hasLockedProfession(self);
    }

    @Unique
    private void mcsg$applyCustomTrades(class_1646 self) {
        // The name is always applied, but trades only when the registry has an entry for this
        // structure id, spawn id and npc type. The entry is read at the level from
        // method_7231().comp_3522() and uses the villager's method_59922 random.
        VillagerTradeApplier.applyCustomName(self, mcsg$marker.npcType);
        NpcTypeConfig.TradeLevels trades = NpcTypeRegistry.tradesFor(mcsg$marker.structureId, mcsg$marker.spawnId, mcsg$marker.npcType);
        if (trades != null) {
            VillagerTradeApplier.applyTradesForLevel(self, trades, self.method_7231().comp_3522(), self.method_59922());
        }
    }
}
