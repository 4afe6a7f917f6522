/*
 * Runs at the end of PlayerModel.setupAnim and overrides the vanilla pose with wall-grab and
 * wall-jump angles. It reads slide and jump weights from WallGrabClient, builds slide angles with
 * a wobble and a lean, mixes them toward fixed jump angles by the jump weight, then blends each
 * part from its vanilla rotation by the larger weight. The overlay parts are copied from the posed
 * base parts last.
 */
package com.lannevo.wallgrab.mixin;

import com.lannevo.wallgrab.client.WallGrabClient;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blends wall-grab/jump arm and leg offsets into the player model pose.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerEntityModelMixin {

    /**
     * The shadowed private overlay parts are needed so they can be synced at the end of the pose.
     */
    @Shadow
    private ModelPart jacket;

    @Shadow
    private ModelPart leftPants;

    @Shadow
    private ModelPart rightPants;

    @Shadow
    private ModelPart leftSleeve;

    @Shadow
    private ModelPart rightSleeve;

    /**
     * The TAIL injection point makes this run after vanilla has set the angles, so these values
     * are written over them.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void wallgrab$grabPose(
            LivingEntity entity,
            float limbAngle,
            float limbDistance,
            float animationProgress,
            float headYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        // Any Throwable is swallowed, which leaves the vanilla pose in place for that frame.
        try {
            wallgrab$applyPose(entity, animationProgress);
        } catch (Throwable ignored) {
            // Fail silently so a pose error never kills model rendering.
        }
    }

    private void wallgrab$applyPose(LivingEntity entity, float age) {
        if (entity == null) return;

        float slide = WallGrabClient.poseFactor(entity.getId());
        float jump = WallGrabClient.jumpFactor(entity.getId());
        // With both weights near zero, nothing is changed.
        if (slide <= 0.001f && jump <= 0.001f) return;

        float factor = Math.max(slide, jump);
        float lean = entity instanceof Player
                ? WallGrabClient.leanFactor((Player) entity)
                : 0f;

        // The cast goes through Object because the mixin class is not declared as a PlayerModel,
        // although at runtime this is one.
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;

        // The wobble swings between -0.07 and 0.07 radians as age advances.
        float wobble = Mth.sin(age * 0.45f) * 0.07f;

        float sRightArmX = -2.45f + wobble - lean * 0.35f;
        float sRightArmY = 0.22f + lean * 0.25f;
        float sLeftArmX = -2.55f - wobble + lean * 0.35f;
        float sLeftArmY = -0.22f + lean * 0.25f;
        float sArmZ = -lean * 0.1f;
        float sRightLegX = 0.3f + wobble * 0.6f + lean * 0.15f;
        float sLeftLegX = -0.18f - wobble * 0.6f + lean * 0.15f;

        // The jump weight is scaled by 1.6 and capped at 1, so a jump of 0.5 gives w = 0.8 and
        // 0.625 or more gives the full jump pose.
        float w = Math.min(1f, jump * 1.6f);
        // With factor 1 and w 0, rightArm.xRot becomes sRightArmX exactly; with factor 0.5 it
        // lands halfway between the vanilla value and that target.
        model.rightArm.xRot = lerp(model.rightArm.xRot, lerp(sRightArmX, 0.85f, w), factor);
        model.rightArm.yRot = lerp(model.rightArm.yRot, lerp(sRightArmY, -0.2f, w), factor);
        model.rightArm.zRot = lerp(model.rightArm.zRot, lerp(sArmZ, 0.45f, w), factor);
        model.leftArm.xRot = lerp(model.leftArm.xRot, lerp(sLeftArmX, 0.7f, w), factor);
        model.leftArm.yRot = lerp(model.leftArm.yRot, lerp(sLeftArmY, 0.2f, w), factor);
        model.leftArm.zRot = lerp(model.leftArm.zRot, lerp(sArmZ, -0.45f, w), factor);

        model.rightLeg.xRot = lerp(model.rightLeg.xRot, lerp(sRightLegX, -1.05f, w), factor);
        model.leftLeg.xRot = lerp(model.leftLeg.xRot, lerp(sLeftLegX, 0.6f, w), factor);
        // The leg yaw and roll have no jump variant, so w does not affect them.
        model.rightLeg.yRot = lerp(model.rightLeg.yRot, 0.08f + lean * 0.12f, factor);
        model.leftLeg.yRot = lerp(model.leftLeg.yRot, -0.08f + lean * 0.12f, factor);
        model.rightLeg.zRot = lerp(model.rightLeg.zRot, lean * 0.1f, factor);
        model.leftLeg.zRot = lerp(model.leftLeg.zRot, lean * 0.1f, factor);

        model.body.yRot = lerp(model.body.yRot, lerp(0.06f + lean * 0.3f, 0f, w), factor);
        model.body.xRot = lerp(model.body.xRot, lerp(0.1f, -0.2f, w), factor);
        model.body.zRot = lerp(model.body.zRot, lerp(-lean * 0.22f, 0f, w), factor);

        model.head.xRot = lerp(model.head.xRot, lerp(-0.2f + wobble, 0.12f, w), factor);
        // This is added rather than blended, and scaled by slide alone, so a jump with no slide
        // leaves the head yaw as vanilla set it.
        model.head.yRot += lean * 0.3f * slide;

        // Copy the posed base parts onto their overlay parts.
        model.hat.copyFrom(model.head);
        // Without these copies, the jacket, sleeves and pants would keep the pose they had before
        // this method changed the base parts.
        this.jacket.copyFrom(model.body);
        this.leftSleeve.copyFrom(model.leftArm);
        this.rightSleeve.copyFrom(model.rightArm);
        this.leftPants.copyFrom(model.leftLeg);
        this.rightPants.copyFrom(model.rightLeg);
    }

    private static float lerp(float current, float target, float factor) {
        // A factor of 0 returns current and 1 returns target.
        return current + (target - current) * factor;
    }
}
