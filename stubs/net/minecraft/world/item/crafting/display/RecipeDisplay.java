// Stand-in for the game's RecipeDisplay: how a recipe book shows a recipe; here only its result.
package net.minecraft.world.item.crafting.display;

public record RecipeDisplay(SlotDisplay result) {
}
