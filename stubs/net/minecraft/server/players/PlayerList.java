// Stand-in for the game's PlayerList: the online players. A player who joins is written to the server's
// usercache.json, as the game does, and the login event is posted.
package net.minecraft.server.players;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Only drops the player from the list, while the game's remove also saves the player's data.
 */
public final class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        remember(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    /** Puts the player first in usercache.json, replacing an older row with the same UUID. */
    private void remember(ServerPlayer player) {
        // Rows here hold only name and uuid, while the game's user cache also writes an expiry
        // date into each row.
        Path cache = server.getServerDirectory().resolve("usercache.json");
        JsonArray rows = new JsonArray();
        JsonObject row = new JsonObject();
        row.addProperty("name", player.getName().getString());
        row.addProperty("uuid", player.getUUID().toString());
        rows.add(row);
        try {
            if (Files.exists(cache)) {
                for (JsonElement old : JsonParser.parseString(Files.readString(cache)).getAsJsonArray()) {
                    if (!old.isJsonObject() || !row.get("uuid").equals(old.getAsJsonObject().get("uuid"))) {
                        rows.add(old);
                    }
                }
            }
            Files.writeString(cache, new GsonBuilder().create().toJson(rows));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
