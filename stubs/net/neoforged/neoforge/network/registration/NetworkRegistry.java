// Stand-in for NeoForge's network: the payload types registered, and one connection between the server
// and the local client. A payload sent either way is encoded with its type's codec into a Netty buffer,
// decoded, and queued on the other side's main thread for its handler; nothing runs inside the send.
// Only the connected player has a client: payloads to other players are encoded and dropped.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Context(Player player, Executor mainThread) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            mainThread.execute(task);
        }
    }

    private static final Map<CustomPacketPayload.Type<?>, StreamCodec<ByteBuf, ?>> CODECS = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> SERVER_HANDLERS = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> CLIENT_HANDLERS = new HashMap<>();
    private static ServerPlayer connected;

    private NetworkRegistry() {
    }

    /** Forgets every registration and connection, for a new game. */
    public static void reset() {
        CODECS.clear();
        SERVER_HANDLERS.clear();
        CLIENT_HANDLERS.clear();
        connected = null;
    }

    /** The local client is now playing as this player on the server; null when it has left. */
    public static void connect(ServerPlayer player) {
        connected = player;
    }

    static void registerCodec(CustomPacketPayload.Type<?> type, StreamCodec<ByteBuf, ?> codec) {
        CODECS.put(type, codec);
    }

    static void registerServerHandler(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        SERVER_HANDLERS.put(type, handler);
    }

    public static void registerClientHandler(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        CLIENT_HANDLERS.put(type, handler);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = connected;
        if (sender == null) {
            throw new IllegalStateException("The client is not connected to a server");
        }
        Executor server = sender.level().getServer()::execute;
        deliver(payload, SERVER_HANDLERS, new Context(sender, server), server);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (player != connected || client == null) {
            transfer(payload);
            return;
        }
        deliver(payload, CLIENT_HANDLERS, new Context(client.player, client::execute), client::execute);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> handlers,
            IPayloadContext context, Executor receiver) {
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) handlers.get(payload.type());
        if (handler == null) {
            throw new IllegalStateException("No handler on the receiving side for " + payload.type().id());
        }
        CustomPacketPayload received = transfer(payload);
        receiver.execute(() -> handler.handle(received, context));
    }

    /** Writes the payload with its codec and reads it back, as the other side would. */
    @SuppressWarnings("unchecked")
    private static CustomPacketPayload transfer(CustomPacketPayload payload) {
        StreamCodec<ByteBuf, CustomPacketPayload> codec = (StreamCodec<ByteBuf, CustomPacketPayload>) CODECS.get(payload.type());
        if (codec == null) {
            throw new IllegalStateException("Unregistered payload type " + payload.type().id());
        }
        ByteBuf buffer = Unpooled.buffer();
        try {
            codec.encode(buffer, payload);
            return codec.decode(buffer);
        } finally {
            buffer.release();
        }
    }
}
