package com.lannevo.wallgrab.mixin;

import com.lannevo.wallgrab.WallGrabClient;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Poses a grabbing player's model in the hanging-from-wall stance.
 * The skin overlay layers are kept in sync so they don't detach.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {
    /** Runs right after the model poses all body parts for the frame. */
    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void wallgrab$grabPose(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                   float ageInTicks, float netHeadYaw, float headPitch,
                                   CallbackInfo ci) {
        // Throwable, not Exception, so even an Error here leaves the pose the model had already
        // set for this frame.
        try {
            wallgrab$applyPose(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        } catch (Throwable ignored) {
            // Never crash the host game over a cosmetic override.
        }
    }

    private void wallgrab$applyPose(LivingEntity entity, float limbSwing,
                                    float limbSwingAmount, float ageInTicks,
                                    float netHeadYaw, float headPitch) {
        // Only entities currently marked as grabbing get the pose
        if (!WallGrabClient.isGrabbing(entity.m_19879_())) return;

        // The cast goes through Object because this class is not a PlayerModel at compile time. At
        // runtime the code runs inside one.
        PlayerModel<?> m = (PlayerModel<?>) (Object) this;
        // Phase grows by 0.45 per tick. The 0.07 factor keeps the wobble tiny next to base arm
        // angles of about -2.5.
        float t = ageInTicks * 0.45f;
        float twitch = Mth.m_14031_(t) * 0.07f; // tiny natural movement so it's not a frozen pose

        // Arms raised and spread, caveman hanging reach
        m.f_102811_.f_104203_ = -2.45f + twitch;  m.f_102811_.f_104204_ =  0.22f;  m.f_102811_.f_104205_ = 0.0f;
        // This arm gets the opposite twitch sign and a mirrored second angle, so the arms move
        // against each other. The third angle is zeroed on both.
        m.f_102812_.f_104203_ = -2.55f - twitch;  m.f_102812_.f_104204_ = -0.22f;  m.f_102812_.f_104205_ = 0.0f;
        // Legs bend a touch against the wall
        m.f_102813_.f_104203_ =  0.30f + twitch * 0.6f;  m.f_102813_.f_104204_ =  0.08f;
        // Legs use 0.6 of the arm wobble, also with opposite signs.
        m.f_102814_.f_104203_ = -0.18f - twitch * 0.6f;  m.f_102814_.f_104204_ = -0.08f;
        // Torso turns and leans slightly
        m.f_102810_.f_104204_ = 0.06f;  m.f_102810_.f_104203_ = 0.10f;
        // Head tilts up a bit
        m.f_102808_.f_104203_ = -0.20f + twitch;

        // Must run after every base part is set, since the overlays copy their final angles.
        wallgrab$syncSkinLayers(m);
    }

    /** Keeps hat / sleeve overlays locked to the base parts so they never lag behind. */
    private static void wallgrab$syncSkinLayers(PlayerModel<?> m) {
        m.f_102809_.f_104203_ = m.f_102808_.f_104203_;  m.f_102809_.f_104204_ = m.f_102808_.f_104204_;  m.f_102809_.f_104205_ = m.f_102808_.f_104205_;
        m.f_103378_.f_104203_ = m.f_102810_.f_104203_;  m.f_103378_.f_104204_ = m.f_102810_.f_104204_;  m.f_103378_.f_104205_ = m.f_102810_.f_104205_;
        m.f_103374_.f_104203_ = m.f_102812_.f_104203_;  m.f_103374_.f_104204_ = m.f_102812_.f_104204_;  m.f_103374_.f_104205_ = m.f_102812_.f_104205_;
        m.f_103375_.f_104203_ = m.f_102811_.f_104203_;  m.f_103375_.f_104204_ = m.f_102811_.f_104204_;  m.f_103375_.f_104205_ = m.f_102811_.f_104205_;
        m.f_103376_.f_104203_ = m.f_102814_.f_104203_;  m.f_103376_.f_104204_ = m.f_102814_.f_104204_;  m.f_103376_.f_104205_ = m.f_102814_.f_104205_;
        m.f_103377_.f_104203_ = m.f_102813_.f_104203_;  m.f_103377_.f_104204_ = m.f_102813_.f_104204_;  m.f_103377_.f_104205_ = m.f_102813_.f_104205_;
    }
}
