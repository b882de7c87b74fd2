// Stand-in for the game's server: a server folder with world/ inside, the selected data packs and the
// recipes read from them, the players, the commands, and a queue of tasks that the host runs on its tick.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer extends BlockableEventLoop {
    private final Path serverDirectory;
    private final PackRepository packRepository;
    private final RecipeManager recipeManager = new RecipeManager();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel(this);
    private final Commands commands = new Commands();

    /** Starts on the folder, made if missing, with every pack found selected, as a new world has them. */
    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        try {
            Files.createDirectories(getWorldPath(LevelResource.ROOT));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        this.packRepository = new PackRepository(getWorldPath(LevelResource.ROOT).resolve("datapacks"));
        packRepository.reload();
        reloadResources(packRepository.getAvailableIds()).join();
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public Path getWorldPath(LevelResource resource) {
        return serverDirectory.resolve("world").resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null, 4);
    }

    /** Selects those packs and reads the recipes again; fails when a selected pack cannot be read. */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        // This runs at once on the calling thread, but the game reloads asynchronously and
        // completes the future later.
        try {
            packRepository.setSelected(selectedIds);
            recipeManager.load(packRepository.selectedRoots(), registryAccess());
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException exception) {
            return CompletableFuture.failedFuture(exception);
        }
    }
}
