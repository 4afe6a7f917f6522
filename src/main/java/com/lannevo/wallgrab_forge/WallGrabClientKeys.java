/*
 * Creates the grab key mapping, bound to left control by default, when key mappings are registered
 * on the mod bus. It stores the mapping in WallGrabClient.grabKey. Until this runs, grabKey is
 * null and the client treats the key as not pressed.
 */
package com.lannevo.wallgrab_forge;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = WallGrabMod.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class WallGrabClientKeys {

    private WallGrabClientKeys() { }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        WallGrabClient.grabKey = new KeyMapping(
                "key.wallgrab.grab",
                InputConstants.KEY_LCONTROL,
                "key.categories.wallgrab"
        );
        event.register(WallGrabClient.grabKey);
    }
}
