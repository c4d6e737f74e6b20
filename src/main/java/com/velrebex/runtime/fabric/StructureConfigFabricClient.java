package com.velrebex.runtime.fabric;

import net.fabricmc.api.ClientModInitializer;

/** Client-side entry point; nothing to initialize. */
public class StructureConfigFabricClient implements ClientModInitializer {

    /**
     * Does nothing; the client side registers nothing here.
     */
    @Override
    public void onInitializeClient() {
    }
}
