/*
 * Registers a /recipeaccess command for gamemaster permission level that hands the executing
 * player to Networking.openEditor; getPlayerOrException fails the command when it is run from a
 * non-player source.
 */
package dev.fenvetro;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class RecipeAccessCommand {
	private RecipeAccessCommand() {
	}

	public static void register(final RegisterCommandsEvent event) {
		event.getDispatcher().register(
				Commands.literal("recipeaccess")
						.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.executes(context -> {
							final ServerPlayer player = context.getSource().getPlayerOrException();
							Networking.openEditor(player);
							return 1;
						}));
	}
}
