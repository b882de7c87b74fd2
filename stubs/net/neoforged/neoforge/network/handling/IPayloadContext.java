// Stand-in for NeoForge's IPayloadContext: who sent a payload, and queueing work on the receiving side's
// main thread.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    void enqueueWork(Runnable task);

    Player player();
}
