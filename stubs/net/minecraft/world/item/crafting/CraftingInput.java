// Stand-in for the game's CraftingInput: the stacks in a crafting grid.
package net.minecraft.world.item.crafting;

public final class CraftingInput {
    public static final CraftingInput EMPTY = new CraftingInput();

    private CraftingInput() {
    }
}
