// Stand-in for NeoForge's NeoForge class: the game event bus. The host gives each game it starts a new bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.EventBus;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static IEventBus EVENT_BUS = new EventBus(false);

    private NeoForge() {
    }
}
