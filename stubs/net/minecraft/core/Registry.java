// Stand-in for the game's Registry: values by id and ids by value, in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    /**
     * A repeated id silently replaces the entry here, while the game's registry throws.
     */
    public <V extends T> V register(Identifier id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Stream<T> stream() {
        return byId.values().stream();
    }
}
