// Stand-in for the game's ResourceKey: the id of a registry entry such as a recipe.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
    @Override
    public String toString() {
        return identifier.toString();
    }
}
