/*
 * Runs at the head of the injected class_3778 method and checks the footprint at the start
 * position before any other work, for structures the validator selects. The pool holder is
 * resolved to a structure key, and keys that fail to resolve or are not selected pass through
 * untouched. A failed check records the rejection and makes the method return an empty Optional,
 * which cancels the placement. A passed check records the acceptance and registers a vegetation
 * exclusion at that position.
 */
package com.velrebex.runtime.fabric.mixin;

import com.velrebex.runtime.fabric.FootprintPlacementValidator;

import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3778;
import net.minecraft.class_3785;
import net.minecraft.class_5434;
import net.minecraft.class_6880;
import net.minecraft.class_8891;
import net.minecraft.class_9778;
import net.minecraft.class_9822;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3778.class)
public abstract class StructurePoolBasedGeneratorMixin {

    @Inject(method = "method_30419(Lnet/minecraft/class_3195$class_7149;Lnet/minecraft/class_6880;Ljava/util/Optional;ILnet/minecraft/class_2338;ZLjava/util/Optional;Lnet/minecraft/class_5434$class_11600;Lnet/minecraft/class_8891;Lnet/minecraft/class_9778;Lnet/minecraft/class_9822;)Ljava/util/Optional;", at = @At("HEAD"), cancellable = true)
    private static void mcsg$validateFootprintEarly(
            class_3195.class_7149 context,
            class_6880<class_3785> structurePool,
            Optional<class_2960> id,
            int size,
            class_2338 pos,
            boolean useExpansionHack,
            Optional<class_2902.class_2903> heightmap,
            class_5434.class_11600 maxDistanceFromCenter,
            class_8891 structurePoolAliasLookup,
            class_9778 dimensionPadding,
            class_9822 liquidSettings,
            CallbackInfoReturnable<Optional<class_3195.class_7150>> cir) {

        // An empty result means the pool has no key the validator knows, so generation continues
        // normally.
        Optional<String> structureKey = FootprintPlacementValidator.resolveFromPoolEntry(structurePool);
        if (structureKey.isEmpty()) {
            return;
        }

        if (!FootprintPlacementValidator.shouldValidate(structureKey.get())) {
            return;
        }

        // The firing is noted with the key's mode before the check, so it is counted whether the
        // footprint passes or fails.
        FootprintPlacementValidator.noteHookFired(structureKey.get(), FootprintPlacementValidator.getMode(structureKey.get()));
        if (!FootprintPlacementValidator.isValidFootprint(context, pos, structureKey.get())) {
            FootprintPlacementValidator.onRejected(structureKey.get(), pos);
            FootprintPlacementValidator.logSessionStatsIfVerbose(structureKey.get());
            // On a cancellable head injection, setting the return value returns empty at once, so
            // nothing else in the generation method runs.
            cir.setReturnValue(Optional.empty());
            return;
        }

        // The exclusion is registered only after acceptance, never for rejected positions.
        FootprintPlacementValidator.onAccepted(structureKey.get(), pos);
        FootprintPlacementValidator.registerVegetationExclusion(context, pos, structureKey.get());
    }
}
