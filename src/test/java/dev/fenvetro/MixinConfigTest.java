/*
 * Confirms, from the resources and compiled classes on the test classpath, that neoforge.mods.toml
 * declares the fenvetro mod and its mixin config, that the config's mixins array names exactly the
 * top-level classes in the mixin package, and that each of them carries @Mixin, read from its
 * bytecode with ASM.
 */
package dev.fenvetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/** J11: the real loader finds the four mixins through neoforge.mods.toml and the mixin config. */
class MixinConfigTest {
    @Test
    void modsTomlNamesTheMixinConfigThatListsEveryMixinClass() throws IOException, URISyntaxException {
        String toml = read("META-INF/neoforge.mods.toml");
        assertTrue(toml.contains("modId = \"fenvetro\""));
        assertTrue(toml.contains("config = \"fenvetro.mixins.json\""));

        JsonObject config = JsonParser.parseString(read("fenvetro.mixins.json")).getAsJsonObject();
        assertEquals("dev.fenvetro.mixin", config.get("package").getAsString());
        Set<String> listed = new TreeSet<>();
        config.getAsJsonArray("mixins").forEach(name -> listed.add(name.getAsString()));

        // Path.of needs a file URI here, so this expects the compiled mixin classes in a folder,
        // not inside a jar.
        Path folder = Path.of(MixinConfigTest.class.getResource("/dev/fenvetro/mixin").toURI());
        Set<String> classes;
        try (Stream<Path> files = Files.list(folder)) {
            // Names containing $ are nested or anonymous classes, which the config does not list;
            // CraftingMenuMixin.class becomes CraftingMenuMixin.
            classes = files.map(file -> file.getFileName().toString())
                    .filter(name -> name.endsWith(".class") && !name.contains("$"))
                    .map(name -> name.substring(0, name.length() - ".class".length()))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
        // Both are sorted sets, so equality fails on a listed name with no class as well as on a
        // class the config leaves out.
        assertEquals(classes, listed);
        for (String name : classes) {
            assertTrue(carriesMixin(folder.resolve(name + ".class")), name + " carries no @Mixin");
        }
    }

    private static boolean carriesMixin(Path classFile) throws IOException {
        // A one-element array lets the anonymous visitor set the result, since it cannot assign a
        // captured local.
        boolean[] found = {false};
        new ClassReader(Files.readAllBytes(classFile)).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                // Called for each class-level annotation, visible at runtime or not, with the
                // descriptor in internal form; returning null skips the annotation's values, and
                // SKIP_CODE skips method bodies.
                found[0] |= descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;");
                return null;
            }
        }, ClassReader.SKIP_CODE);
        return found[0];
    }

    private static String read(String resource) throws IOException {
        try (InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
