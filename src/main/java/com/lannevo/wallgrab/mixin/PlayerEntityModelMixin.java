package com.lannevo.wallgrab.mixin;

import com.lannevo.wallgrab.client.WallGrabClientState;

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
 * Blends wall-grab/jump arm and leg offsets into the player model pose.
 */
@Mixin(class_591.class)
public abstract class PlayerEntityModelMixin {

    @Shadow
    private class_630 field_3483;

    @Shadow
    private class_630 field_3482;

    @Shadow
    private class_630 field_3479;

    @Shadow
    private class_630 field_3484;

    @Shadow
    private class_630 field_3486;

    /**
     * Runs at the end of the method, so the blend starts from the pose that method already set.
     */
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("TAIL"))
    private void wallgrab$grabPose(
            class_1309 entity,
            float limbAngle,
            float limbDistance,
            float animationProgress,
            float headYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        try {
            wallgrab$applyPose(entity, animationProgress);
        } catch (Throwable ignored) {
            // Fail silently so a pose error never kills model rendering.
        }
    }

    private void wallgrab$applyPose(class_1309 entity, float age) {
        if (entity == null) return;

        float slide = WallGrabClientState.poseFactor(entity.method_5628());
        float jump = WallGrabClientState.jumpFactor(entity.method_5628());
        // When both factors are negligible, the pose is left exactly as it was set.
        if (slide <= 0.001f && jump <= 0.001f) return;

        // Taking the larger factor lets whichever animation is stronger pull the pose fully.
        float factor = Math.max(slide, jump);
        float lean = (Object) entity instanceof class_1657
                ? WallGrabClientState.leanFactor((class_1657) (Object) entity)
                : 0f;

        class_591<?> model = (class_591<?>) (Object) this;

        // Wobble is added on one side and subtracted on the other, so paired parts move in
        // opposite directions.
        float wobble = class_3532.method_15374(age * 0.45f) * 0.07f;

        float sRightArmX = -2.45f + wobble - lean * 0.35f;
        float sRightArmY = 0.22f + lean * 0.25f;
        float sLeftArmX = -2.55f - wobble + lean * 0.35f;
        float sLeftArmY = -0.22f + lean * 0.25f;
        float sArmZ = -lean * 0.1f;
        float sRightLegX = 0.3f + wobble * 0.6f + lean * 0.15f;
        float sLeftLegX = -0.18f - wobble * 0.6f + lean * 0.15f;

        // The jump targets take over completely once jumpFactor reaches 0.625, because 0.625 × 1.6
        // = 1.
        float w = Math.min(1f, jump * 1.6f);
        // The inner lerp chooses between the slide and jump targets by w. The outer lerp blends
        // the current pose toward that target by factor.
        model.field_3401.field_3654 = lerp(model.field_3401.field_3654, lerp(sRightArmX, 0.85f, w), factor);
        model.field_3401.field_3675 = lerp(model.field_3401.field_3675, lerp(sRightArmY, -0.2f, w), factor);
        model.field_3401.field_3674 = lerp(model.field_3401.field_3674, lerp(sArmZ, 0.45f, w), factor);
        model.field_27433.field_3654 = lerp(model.field_27433.field_3654, lerp(sLeftArmX, 0.7f, w), factor);
        model.field_27433.field_3675 = lerp(model.field_27433.field_3675, lerp(sLeftArmY, 0.2f, w), factor);
        model.field_27433.field_3674 = lerp(model.field_27433.field_3674, lerp(sArmZ, -0.45f, w), factor);

        model.field_3392.field_3654 = lerp(model.field_3392.field_3654, lerp(sRightLegX, -1.05f, w), factor);
        model.field_3397.field_3654 = lerp(model.field_3397.field_3654, lerp(sLeftLegX, 0.6f, w), factor);
        model.field_3392.field_3675 = lerp(model.field_3392.field_3675, 0.08f + lean * 0.12f, factor);
        model.field_3397.field_3675 = lerp(model.field_3397.field_3675, -0.08f + lean * 0.12f, factor);
        model.field_3392.field_3674 = lerp(model.field_3392.field_3674, lean * 0.1f, factor);
        model.field_3397.field_3674 = lerp(model.field_3397.field_3674, lean * 0.1f, factor);

        model.field_3391.field_3675 = lerp(model.field_3391.field_3675, lerp(0.06f + lean * 0.3f, 0f, w), factor);
        model.field_3391.field_3654 = lerp(model.field_3391.field_3654, lerp(0.1f, -0.2f, w), factor);
        model.field_3391.field_3674 = lerp(model.field_3391.field_3674, lerp(-lean * 0.22f, 0f, w), factor);

        model.field_3398.field_3654 = lerp(model.field_3398.field_3654, lerp(-0.2f + wobble, 0.12f, w), factor);
        // This is additive and scaled by slide alone, so a jump without a grab adds no lean here.
        model.field_3398.field_3675 += lean * 0.3f * slide;

        // Copy the posed base parts onto their overlay parts.
        model.field_3394.method_17138(model.field_3398);
        this.field_3483.method_17138(model.field_3391);
        this.field_3484.method_17138(model.field_27433);
        this.field_3486.method_17138(model.field_3401);
        this.field_3482.method_17138(model.field_3397);
        this.field_3479.method_17138(model.field_3392);
    }

    /**
     * A factor of 0 keeps current and 1 gives target.
     */
    private static float lerp(float current, float target, float factor) {
        return current + (target - current) * factor;
    }
}
