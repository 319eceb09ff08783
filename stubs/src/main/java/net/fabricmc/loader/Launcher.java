// Stand-in for the game's start through its mod loader (Fabric): runs the mod's main entrypoint and, given a print's name, shows one frame of its placement options.
package net.fabricmc.loader;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_310;

import shop.dream.blockprintr.screen.PlacementOptionsScreen;

public class Launcher {
    // The first class name in the "main" list of "entrypoints".
    private static final Pattern MAIN_ENTRYPOINT = Pattern.compile("\"entrypoints\"\\s*:\\s*\\{[^}]*?\"main\"\\s*:\\s*\\[\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        String json;
        try (InputStream in = Launcher.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the classpath");
            }
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher matcher = MAIN_ENTRYPOINT.matcher(json);
        if (!matcher.find()) {
            throw new IllegalStateException("fabric.mod.json names no main entrypoint");
        }
        String className = matcher.group(1);
        Object entrypoint = Class.forName(className).getDeclaredConstructor().newInstance();
        if (!(entrypoint instanceof ModInitializer initializer)) {
            throw new IllegalStateException(className + " is not a " + ModInitializer.class.getName());
        }
        initializer.onInitialize();

        if (args.length > 0 && !args[0].isBlank()) {
            class_310 client = new class_310(854, 480);
            client.method_1507(new PlacementOptionsScreen(args[0]));
            client.drawFrame();
        }
    }
}
