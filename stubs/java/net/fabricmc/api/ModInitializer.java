// Stand-in for Fabric Loader's ModInitializer; not the real Fabric Loader.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
