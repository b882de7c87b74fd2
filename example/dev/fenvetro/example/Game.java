// The example: it plays the game's part for the mod, and no more. It loads the mod as the loader would,
// starts the stand-in server and JEI, logs in "Dev" (a game master) and reads lines from standard input:
//   /command      Dev types a chat command
//   click TEXT    presses the first visible, active button of the open screen whose label contains TEXT
//                 (a button with no label, such as a recipe slot, by its tooltip)
//   type N TEXT   sets the N-th visible edit box of the open screen (1-based) to TEXT
//   join NAME     another player, not a game master, logs in
//   quit          Dev leaves the server, then the game stops (so does the end of input)
// After each line it runs ticks until nothing is pending and prints the new chat lines, the open screen
// and JEI's hidden recipes and items when they changed. Tests drive the mod through this same wiring.
package dev.fenvetro.example;

import dev.fenvetro.FenveTroMod;
import dev.fenvetro.client.ClientPayloads;
import dev.fenvetro.client.JeiIntegration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import mezz.jei.library.runtime.JeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Plays the game's part for the mod in one process, with the server and client run only through
 * their task queues by runUntilIdle.
 */
public final class Game {
    private final PrintStream out;
    private final Minecraft client;
    private final MinecraftServer server;
    private final JeiRuntime jei;
    private final JeiIntegration jeiPlugin = new JeiIntegration();
    private final ServerPlayer dev;
    private final Map<String, ServerPlayer> players = new TreeMap<>();
    /**
     * Counts of chat lines already printed; report prints only the lines past them.
     */
    private int serverChatShown;
    private int clientChatShown;
    /**
     * Starts as text the hidden-lists line can never be, since that always begins with "JEI
     * hides", so the first report prints it.
     */
    private String jeiShown = "";

    /** Loads the mod, starts a server on the folder and logs Dev in. */
    public Game(Path folder, PrintStream out) {
        this.out = out;
        // Each game gets new buses and a new network, as a new game process would.
        NeoForge.EVENT_BUS = new EventBus(false);
        NetworkRegistry.reset();
        IEventBus modBus = new EventBus(true);
        new FenveTroMod(modBus);
        // ClientPayloads is an @EventBusSubscriber for the client: each of its methods goes on the bus of
        // its event.
        modBus.register(ClientPayloads.class);
        NeoForge.EVENT_BUS.register(ClientPayloads.class);
        // Posted only after the mod's constructor and ClientPayloads have subscribed; a handler
        // registered later would miss these events.
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterClientPayloadHandlersEvent());

        client = new Minecraft();
        server = new MinecraftServer(folder);
        // Needs the server's dispatcher, so it comes after the server is built and before it is
        // reported started.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        // Level 4 makes Dev a game master; join uses 0 for players who are not.
        dev = new ServerPlayer(server, "Dev", 4);
        players.put("Dev", dev);
        // Connected before Dev is placed and with the client's player and level already set, so
        // what the login sends has a client to reach.
        NetworkRegistry.connect(dev);
        client.player = new LocalPlayer("Dev", dev.getUUID());
        client.level = new ClientLevel(server.registryAccess());
        server.getPlayerList().placeNewPlayer(dev);
        jei = new JeiRuntime(() -> server.getRecipeManager().getRecipes());
        jeiPlugin.onRuntimeAvailable(jei);
        // Lets the login's queued work finish before the constructor returns.
        runUntilIdle();
    }

    public MinecraftServer server() {
        return server;
    }

    public Minecraft client() {
        return client;
    }

    public JeiRuntime jei() {
        return jei;
    }

    public ServerPlayer player(String name) {
        return players.get(name);
    }

    /** Runs one line of input; false once the game has stopped. */
    public boolean handle(String line) {
        // At most three parts, so the TEXT of "type N TEXT" keeps its spaces: "type 2 a b" gives
        // "type", "2", "a b".
        String[] words = line.trim().split(" ", 3);
        // Tested on the untrimmed line, so " /x" is not a command and gets the usage line.
        if (line.startsWith("/")) {
            command(line.trim());
        } else if (words[0].equals("click") && words.length > 1) {
            // Takes everything after "click ", not just the second word, so labels with spaces
            // match.
            click(line.trim().substring("click ".length()));
        } else if (words[0].equals("type") && words.length > 1 && words[1].matches("\\d+")) {
            // "type N" with no text clears the box.
            type(Integer.parseInt(words[1]), words.length > 2 ? words[2] : "");
        } else if (words[0].equals("join") && words.length == 2) {
            join(words[1]);
        } else if (words[0].equals("quit")) {
            quit();
            return false;
        } else if (!line.isBlank()) {
            out.println("Commands: /command, click TEXT, type N TEXT, join NAME, quit");
        }
        report();
        return true;
    }

    /** Dev types a chat command; the server runs it. */
    public void command(String command) {
        // Runs as a server task, as a typed command would, then drains both queues.
        server.execute(() -> server.getCommands().performPrefixedCommand(dev.createCommandSourceStack(), command));
        runUntilIdle();
    }

    /** Presses the first visible, active button of the open screen whose label contains the text. */
    public boolean click(String text) {
        // The first match in the screen's children order wins; hidden or inactive buttons are
        // skipped.
        Button button = client.screen == null ? null : client.screen.children().stream()
                .filter(widget -> widget instanceof Button && widget.visible && widget.active && label(widget).contains(text))
                .map(Button.class::cast).findFirst().orElse(null);
        if (button == null) {
            out.println("No visible, active button labelled \"" + text + "\" on this screen.");
            return false;
        }
        button.onPress();
        runUntilIdle();
        return true;
    }

    /** A button's label; one with none, such as a recipe slot or an item of the picker, goes by its tooltip. */
    private static String label(AbstractWidget widget) {
        String label = widget.getMessage().getString();
        // The tooltip is used only when the label is blank and a tooltip exists; otherwise the
        // blank label stands.
        return label.isBlank() && widget.getTooltip() != null ? widget.getTooltip().message().getString() : label;
    }

    /** Sets the value of the N-th visible edit box (1-based) of the open screen. */
    public boolean type(int number, String text) {
        // Only visible boxes count, so N refers to the Nth visible one and shifts when others are
        // shown or hidden.
        List<AbstractWidget> boxes = client.screen == null ? List.of() : client.screen.children().stream()
                .filter(widget -> widget.visible && (widget instanceof EditBox || widget instanceof MultiLineEditBox))
                .toList();
        if (number < 1 || number > boxes.size()) {
            out.println("This screen has no edit box " + number + ".");
            return false;
        }
        // The two box types share no setValue, hence the branch.
        if (boxes.get(number - 1) instanceof EditBox box) {
            box.setValue(text);
        } else {
            ((MultiLineEditBox) boxes.get(number - 1)).setValue(text);
        }
        runUntilIdle();
        return true;
    }

    /** Another player, not a game master, logs in. */
    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(server, name, 0);
        players.put(name, player);
        server.getPlayerList().placeNewPlayer(player);
        runUntilIdle();
        return player;
    }

    /** Dev leaves the server, then JEI's runtime goes away. */
    public void quit() {
        // The logout event comes first, while the connection still exists, so the client clears
        // its state; then nothing more is sent to it.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NetworkRegistry.connect(null);
        server.getPlayerList().remove(dev);
        client.setScreen(null);
        runUntilIdle();
        // Printed before JEI's runtime goes away, so the last output shows the lists as they stand
        // after logout.
        report();
        jeiPlugin.onRuntimeUnavailable();
    }

    /** Runs the server's and the client's queued tasks until neither has any left. */
    public void runUntilIdle() {
        // Both queues run every round, since the server's result is stored before the client is
        // asked. Tasks that keep queueing tasks hit the 10,000-round cap and throw.
        for (int tick = 0; tick < 10_000; tick++) {
            boolean serverRan = server.runPendingTasks();
            if (!client.runPendingTasks() && !serverRan) {
                return;
            }
        }
        throw new IllegalStateException("The game never became idle");
    }

    /** The open screen as printed: its title, then the text drawn, top to bottom and left to right. */
    public String screenText() {
        if (client.screen == null) {
            return "(no screen open)";
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        client.screen.extractRenderState(graphics, 0, 0, 0);
        // Rows keyed by y in a TreeMap come out top to bottom; each row is ordered by x and joined
        // by two spaces. Drawn (10,5,"a"), (0,5,"b"), (0,20,"c") gives "b  a" then "c".
        Map<Integer, List<GuiGraphicsExtractor.Drawn>> rows = graphics.drawn().stream()
                .collect(Collectors.groupingBy(GuiGraphicsExtractor.Drawn::y, TreeMap::new, Collectors.toList()));
        StringBuilder text = new StringBuilder("== " + client.screen.getTitle().getString() + " ==");
        rows.values().forEach(row -> text.append('\n').append(row.stream()
                .sorted(Comparator.comparingInt(GuiGraphicsExtractor.Drawn::x))
                .map(GuiGraphicsExtractor.Drawn::text).collect(Collectors.joining("  "))));
        return text.toString();
    }

    /** Prints the new chat lines, the open screen, and JEI's hidden lists when they changed. */
    public void report() {
        List<String> serverChat = dev.chat();
        serverChat.subList(serverChatShown, serverChat.size()).forEach(line -> out.println("[chat] " + line));
        serverChatShown = serverChat.size();
        if (client.player != null) {
            List<String> clientChat = client.player.chat();
            clientChat.subList(clientChatShown, clientChat.size()).forEach(line -> out.println("[chat] " + line));
            clientChatShown = clientChat.size();
        }
        out.println(screenText());
        // Sorted sets make the text independent of JEI's set order, so only a real change is
        // printed.
        String hidden = "JEI hides recipes " + new TreeSet<>(jei.hiddenRecipes()) + "\nJEI hides items " + new TreeSet<>(jei.removedItems());
        if (!hidden.equals(jeiShown)) {
            out.println(hidden);
            jeiShown = hidden;
        }
    }

    public static void main(String[] args) throws IOException {
        // The server folder defaults to "run".
        Game game = new Game(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        game.report();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!game.handle(line)) {
                return;
            }
        }
        // End of input quits as "quit" would; the quit command returns above, so quit never runs
        // twice.
        game.quit();
    }
}
