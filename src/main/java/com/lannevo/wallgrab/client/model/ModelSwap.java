/*
 * Walks every player renderer in the render manager's skin map and, by reflection, gives each a
 * new WallGrabModelPlayer as its main model and gives each biped armor layer new
 * WallGrabModelBiped models. install() walks the map, logs the result and catches failures, while
 * swapPlayer() does the per-renderer work. The call must come after the render manager exists,
 * because a null manager ends the install with only a warning.
 */
package com.lannevo.wallgrab.client.model;

import com.lannevo.wallgrab.WallGrabMod;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.RenderLivingBase;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.client.renderer.entity.layers.LayerArmorBase;
import net.minecraft.client.renderer.entity.layers.LayerBipedArmor;
import net.minecraftforge.fml.common.ObfuscationReflectionHelper;

/**
 * Installs the slide-animation models on every player renderer, replacing
 * the renderer's main model and the armor layer's models, so armor gets the
 * slide too.
 *
 * Reflection goes through ObfuscationReflectionHelper with both the MCP and
 * SRG field names; the try/catch keeps a reflection failure from ever
 * breaking the game (it only drops the slide).
 */
public final class ModelSwap {

    /**
     * Static-only helper, so the private constructor blocks instances.
     */
    private ModelSwap() {
    }

    public static void install() {
        try {
            RenderManager manager = Minecraft.func_71410_x().func_175598_ae();
            if (manager == null) {
                WallGrabMod.logger.warn("Wall Grab: render manager not ready, slide animation unavailable.");
                return;
            }

            Map<String, RenderPlayer> skinMap = manager.getSkinMap();
            int swapped = 0;
            // A "slim" key gets the slim-arm model and any other key the default arms; an
            // exception from one swapPlayer call ends the loop, skipping the remaining renderers
            // and the success log.
            for (Map.Entry<String, RenderPlayer> entry : skinMap.entrySet()) {
                swapPlayer(entry.getValue(), "slim".equals(entry.getKey()));
                swapped++;
            }
            WallGrabMod.logger.info("Wall Grab: slide animation installed on {} player renderer(s).", swapped);
        } catch (Throwable t) {
            WallGrabMod.logger.error("Wall Grab: could not install the slide animation.", t);
        }
    }

    private static void swapPlayer(RenderPlayer renderer, boolean slim) {
        // The helper tries each listed name in turn, so the MCP name covers development runs and
        // the SRG name covers runs that use SRG names.
        ObfuscationReflectionHelper.setPrivateValue(RenderLivingBase.class, renderer,
                new WallGrabModelPlayer(0.0F, slim), "mainModel", "field_77045_g");

        @SuppressWarnings("unchecked")
        List<Object> layers = ObfuscationReflectionHelper.getPrivateValue(RenderLivingBase.class, renderer,
                "layerRenderers", "field_177097_h");
        // With no layer list there is nothing to patch, but the main model has already been
        // replaced.
        if (layers == null) {
            return;
        }

        for (Object layer : layers) {
            if (layer instanceof LayerBipedArmor) {
                LayerBipedArmor armorLayer = (LayerBipedArmor) layer;
                // Each armor layer gets two fresh models, one per field, with size 0.5F for the
                // leggings and 1.0F for the outer armor.
                ObfuscationReflectionHelper.setPrivateValue(LayerArmorBase.class, armorLayer,
                        new WallGrabModelBiped(0.5F), "modelLeggings", "field_177189_c");
                ObfuscationReflectionHelper.setPrivateValue(LayerArmorBase.class, armorLayer,
                        new WallGrabModelBiped(1.0F), "modelArmor", "field_177186_d");
            }
        }

    }

}
