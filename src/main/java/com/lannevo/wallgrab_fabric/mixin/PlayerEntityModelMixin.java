/*
 * Blends a wall-cling and push-off pose onto the player model after the model's own animation step
 * has run. The hook reads two per-entity factors from WallGrabClientState and uses the larger as
 * the overall blend weight. Each part's rotation then moves toward a target that is itself mixed
 * between the cling pose and the push pose. Cling targets sway with the animation age and tilt
 * with a lean value in −1..1. Last, six parts copy the pose of a matching part, so that step must
 * follow every rotation change.
 */
package com.lannevo.wallgrab_fabric.mixin;

import com.lannevo.wallgrab_fabric.client.WallGrabClientState;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3532;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Поза цепляния за стену и отталкивания от неё для модели игрока: поверх
 * ванильной анимации подмешиваются повороты рук, ног, тела и головы,
 * затем внешние слои копируют позы своих частей.
 */
@Mixin(class_591.class)
public abstract class PlayerEntityModelMixin {

    /**
     * These five shadowed parts are copy targets at the end of applyPose, each paired there with
     * one public model part.
     */
    @Shadow private class_630 field_3483;
    @Shadow private class_630 field_3482;
    @Shadow private class_630 field_3479;
    @Shadow private class_630 field_3484;
    @Shadow private class_630 field_3486;

    /**
     * Runs at TAIL so the blend starts from the rotations the model's own method set this frame;
     * earlier, that method would overwrite them.
     */
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("TAIL"))
    private void wallgrab$grabPose(class_1309 entity, float limbAngle, float limbDistance,
                                   float animationProgress, float headYaw, float headPitch,
                                   CallbackInfo ci) {
        // Any Throwable from the pose is swallowed, so the model still renders with the rotations
        // it had before the pose.
        try {
            wallgrab$applyPose(entity, animationProgress);
        } catch (Throwable ignored) {
            // Поза — украшение; сбой в ней не должен ломать рендер модели.
        }
    }

    private void wallgrab$applyPose(class_1309 entity, float age) {
        if (entity == null) return;
        // Both factors are keyed by entity id; when both are at most 0.001, nothing is changed.
        float cling = WallGrabClientState.poseFactor(entity.method_5628());
        float leap = WallGrabClientState.jumpFactor(entity.method_5628());
        if (cling <= 0.001f && leap <= 0.001f) return;
        // одна поза — два фактора: прилипание и отталкивание
        float blend = Math.max(cling, leap);
        // наклон тела к стене, −1..1
        float lean = (entity instanceof class_1657 p) ? WallGrabClientState.leanFactor(p) : 0f;
        var m = (class_591<?>) (Object) this;

        // Поза цепляния: руки вверх, лёгкое покачивание.
        float wobble = class_3532.method_15374(age * 0.45f) * 0.07f;
        // Wobble is added on the right arm and subtracted on the left, so the arms sway in
        // opposition; lean 1 moves the right value from -2.45 to -2.80 and the left from -2.55 to
        // -2.20.
        float cRX = -2.45f + wobble - lean * 0.35f, cRY = 0.22f + lean * 0.25f;
        float cLX = -2.55f - wobble + lean * 0.35f, cLY = -0.22f + lean * 0.25f;
        float cArmZ = -lean * 0.1f;
        float cRL = 0.30f + wobble * 0.6f + lean * 0.15f;
        float cLL = -0.18f - wobble * 0.6f + lean * 0.15f;

        // доля позы отталкивания
        float push = Math.min(1f, leap * 1.6f);

        // The inner mixTo picks between cling and push targets by push, the outer moves the
        // current value toward that by blend; leap 0.5 gives push 0.8, so with lean and wobble 0
        // the right arm target is -2.45 + 3.3 * 0.8 = 0.19.
        m.field_3401.field_3654 = mixTo(m.field_3401.field_3654, mixTo(cRX, 0.85f, push), blend);
        m.field_3401.field_3675 = mixTo(m.field_3401.field_3675, mixTo(cRY, -0.2f, push), blend);
        m.field_3401.field_3674 = mixTo(m.field_3401.field_3674, mixTo(cArmZ, 0.45f, push), blend);
        m.field_27433.field_3654 = mixTo(m.field_27433.field_3654, mixTo(cLX, 0.7f, push), blend);
        m.field_27433.field_3675 = mixTo(m.field_27433.field_3675, mixTo(cLY, 0.2f, push), blend);
        m.field_27433.field_3674 = mixTo(m.field_27433.field_3674, mixTo(cArmZ, -0.45f, push), blend);
        m.field_3392.field_3654 = mixTo(m.field_3392.field_3654, mixTo(cRL, -1.05f, push), blend);
        m.field_3397.field_3654 = mixTo(m.field_3397.field_3654, mixTo(cLL, 0.6f, push), blend);
        // These leg values ignore push, so they keep their cling target during the push-off.
        m.field_3392.field_3675 = mixTo(m.field_3392.field_3675, 0.08f + lean * 0.12f, blend);
        m.field_3397.field_3675 = mixTo(m.field_3397.field_3675, -0.08f + lean * 0.12f, blend);
        m.field_3392.field_3674 = mixTo(m.field_3392.field_3674, lean * 0.1f, blend);
        m.field_3397.field_3674 = mixTo(m.field_3397.field_3674, lean * 0.1f, blend);
        m.field_3391.field_3675 = mixTo(m.field_3391.field_3675, mixTo(0.06f + lean * 0.3f, 0.0f, push), blend);
        m.field_3391.field_3654 = mixTo(m.field_3391.field_3654, mixTo(0.1f, -0.2f, push), blend);
        m.field_3391.field_3674 = mixTo(m.field_3391.field_3674, mixTo(-lean * 0.22f, 0.0f, push), blend);
        m.field_3398.field_3654 = mixTo(m.field_3398.field_3654, mixTo(-0.2f + wobble, 0.12f, push), blend);
        // Added rather than mixed and scaled by cling alone, so this head turn fades out as cling
        // drops.
        m.field_3398.field_3675 += lean * 0.3f * cling;

        // внешние слои повторяют позы своих частей
        m.field_3394.method_17138(m.field_3398);
        // Copies run after all rotations are final; done earlier, these parts would show the pose
        // from before the blend.
        field_3483.method_17138(m.field_3391);
        field_3484.method_17138(m.field_27433);
        field_3486.method_17138(m.field_3401);
        field_3482.method_17138(m.field_3397);
        field_3479.method_17138(m.field_3392);
    }

    /**
     * Linear interpolation: f 0 gives cur, f 1 gives target; f is not clamped.
     */
    private static float mixTo(float cur, float target, float f) {
        return cur + (target - cur) * f;
    }
}
