/*
 * At the head of method_39650 on class_6796, returns false and cancels the method when
 * StructureVegetationExclusion.shouldCancelFeatureAt reports that pos should be excluded.
 * Otherwise it leaves the call untouched.
 */
package com.velrebex.runtime.fabric.mixin;

import com.velrebex.runtime.fabric.StructureVegetationExclusion;

import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6796;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cancel any placed feature whose root position falls inside an accepted structure footprint.
 */
@Mixin(class_6796.class)
public abstract class PlacedFeatureVegetationExclusionMixin {
    /**
     * The hook cancels at HEAD, so none of the method's own placement logic runs for an excluded
     * position. Only the single position passed in is tested, not any positions the feature would
     * later reach.
     */
    @Inject(
            method = "method_39650(Lnet/minecraft/class_5281;Lnet/minecraft/class_2794;Lnet/minecraft/class_5819;Lnet/minecraft/class_2338;)Z",
            at = @At("HEAD"),
            cancellable = true
    )
    private void mcsg$skipPlacedFeaturesOverAcceptedStructures(
            class_5281 world,
            class_2794 generator,
            class_5819 random,
            class_2338 pos,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // When this test is false, no return value is set and the original method proceeds.
        if (StructureVegetationExclusion.shouldCancelFeatureAt(pos)) {
            cir.setReturnValue(false);
        }
    }
}
