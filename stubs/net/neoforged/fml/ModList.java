// Stand-in for NeoForge's ModList: the mods loaded here, this mod and JEI.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    /**
     * These ids are fixed here; the game's ModList holds the mods actually loaded.
     */
    private static final ModList INSTANCE = new ModList(Set.of("fenvetro", "jei"));
    private final Set<String> loaded;

    private ModList(Set<String> loaded) {
        this.loaded = loaded;
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
