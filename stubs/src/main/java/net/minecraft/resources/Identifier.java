// Stand-in for Minecraft's Identifier (stubs/): only what Wall Grab calls.
package net.minecraft.resources;

/** A namespaced id such as wallgrab:grab_state. */
public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
