/*
 * Mod entry point whose constructor hooks payload registration onto the mod bus, and command
 * registration, a server-start handler and login sync onto the game bus.
 */
package dev.fenvetro;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod(FenveTroMod.MOD_ID)
public final class FenveTroMod {
    public static final String MOD_ID = "fenvetro";

    public FenveTroMod(IEventBus modEventBus) {
        modEventBus.addListener(NetworkMessages::register);
        NeoForge.EVENT_BUS.addListener(RecipeAccessCommand::register);
        NeoForge.EVENT_BUS.addListener(PermissionStore::onServerStarted);
        NeoForge.EVENT_BUS.addListener(Networking::onPlayerLoggedIn);
    }
}
