// Stand-in for the game's ServerPlayer: a logged-in player with an offline UUID, a permission level and
// the chat lines the server sent it.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final PermissionSet permissions;
    private final List<String> chat = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        // The UUID here is always the offline one made from the name, while the game's player
        // takes it from its login profile.
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
        this.permissions = new PermissionSet(permissionLevel);
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
    }

    public List<String> chat() {
        return chat;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissions.level());
    }
}
