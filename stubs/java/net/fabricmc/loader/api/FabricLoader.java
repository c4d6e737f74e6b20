// Stand-in for Fabric Loader's FabricLoader; not the real Fabric Loader.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;

/** The side comes from {@code -Dfabric.side=client|server} (server by default); the game directory is the working directory. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public EnvType getEnvironmentType() {
        return "client".equalsIgnoreCase(System.getProperty("fabric.side")) ? EnvType.CLIENT : EnvType.SERVER;
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }
}
