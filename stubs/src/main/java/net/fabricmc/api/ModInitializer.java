// Stand-in for Fabric Loader's ModInitializer (stubs/): the `main` entrypoint.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
