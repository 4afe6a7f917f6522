// Stand-in for Minecraft's CustomPacketPayload (stubs/): only what Wall Grab calls.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel a payload travels on. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
