// Stand-in for the game's PackRepository: the built-in vanilla pack plus each folder of the world's
// datapacks/ that holds a pack.mcmeta (id "file/<name>"), and which of them are selected, in load order.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class PackRepository {
    public static final String VANILLA = "vanilla";
    private final Path datapacks;
    private final Map<String, Path> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(Path datapacks) {
        this.datapacks = datapacks;
    }

    /** Rescans the datapacks folder; the selection keeps only packs that are still there. */
    public void reload() {
        available.clear();
        try {
            available.put(VANILLA, Path.of(PackRepository.class.getResource("/vanilla").toURI()));
            if (Files.isDirectory(datapacks)) {
                try (Stream<Path> folders = Files.list(datapacks)) {
                    // Only folders with a pack.mcmeta count here; the game also lists .zip packs
                    // in datapacks/.
                    folders.filter(folder -> Files.isRegularFile(folder.resolve("pack.mcmeta"))).sorted()
                            .forEach(folder -> available.put("file/" + folder.getFileName(), folder));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        selected.retainAll(available.keySet());
    }

    public boolean isAvailable(String id) {
        return available.containsKey(id);
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(available.keySet());
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    public void setSelected(Collection<String> ids) {
        selected.clear();
        ids.stream().filter(available::containsKey).distinct().forEach(selected::add);
    }

    /** The folders of the selected packs, in load order. */
    public List<Path> selectedRoots() {
        return selected.stream().map(available::get).toList();
    }
}
