// Stand-in for the game's LocalPlayer: the client's own player and the chat lines shown to it.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final List<String> chat = new ArrayList<>();

    public LocalPlayer(String name, UUID uuid) {
        super(name, uuid);
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
    }

    public List<String> chat() {
        return chat;
    }
}
