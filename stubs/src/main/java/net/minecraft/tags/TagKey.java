// Stand-in for Minecraft's TagKey (stubs/): only what Wall Grab calls.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {
}
