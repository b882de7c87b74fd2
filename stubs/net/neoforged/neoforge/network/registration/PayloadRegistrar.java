// Stand-in for NeoForge's PayloadRegistrar: registers each payload type with its codec, and the server's
// handler for payloads sent to it. Client and server share one registration here, so the protocol version
// has nothing to be compared with.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<ByteBuf, T> codec) {
        NetworkRegistry.registerCodec(type, codec);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<ByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.registerCodec(type, codec);
        NetworkRegistry.registerServerHandler(type, handler);
        return this;
    }
}
