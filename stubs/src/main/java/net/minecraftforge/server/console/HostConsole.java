package net.minecraftforge.server.console;

import com.seibel.distanthorizons.core.dataObjects.fullData.FullDataPointIdMap;
import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.util.FullDataPointUtil;
import com.seibel.distanthorizons.core.world.DhServerWorld;
import com.seibel.distanthorizons.common.wrappers.gui.DhConfigScreen;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.data.worldgen.StandInWorlds;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.gui.ModListScreen;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLLoader;

/**
 * Stand-in host console: plays the Minecraft server (and, unless dedicated, the client), Forge and
 * Distant Horizons around the mods. It builds the world from the seed, loads the mods through their
 * {@code @Mod} classes, fires Forge's events, and reads lines from standard input: commands and the
 * host's own lines (login, tp, lod, dhworldgen, dhconfig, screen, click, close, stop).
 */
public final class HostConsole {
    /**
     * Chunks loaded on each side of the player, a 5 by 5 area, where the game's default view
     * distance is 10.
     */
    private static final int VIEW_DISTANCE = 2;

    private final MinecraftServer server;
    private final boolean dedicated;
    private DhServerWorld dh;
    private ServerPlayer player;

    private HostConsole(MinecraftServer server, boolean dedicated) {
        this.server = server;
        this.dedicated = dedicated;
    }

    public static void main(String[] args) throws Exception {
        List<String> options = List.of(args);
        int at = options.indexOf("--seed");
        long seed = at >= 0 ? Long.parseLong(options.get(at + 1)) : new Random().nextLong();
        boolean dedicated = FMLEnvironment.dist == Dist.DEDICATED_SERVER;
        at = options.indexOf("--mods");
        Set<String> mods = at >= 0 ? Set.copyOf(Arrays.asList(options.get(at + 1).split(","))) : Set.of();
        boolean dhPresent = FMLLoader.getLoadingModList().getModFileById("distanthorizons") != null;
        System.out.println("Stand-in host: seed " + seed + ", " + (dedicated ? "dedicated server" : "singleplayer")
                + (options.contains("--amplified") ? ", Amplified" : "") + ", Distant Horizons "
                + (dhPresent ? "present" : "absent") + (mods.isEmpty() ? "" : ", mods " + mods));
        ModLoader.constructMods();
        MinecraftServer server = StandInWorlds.create(seed, dedicated, options.contains("--amplified"), mods,
                (name, message) -> System.out.println(name == null ? message.getString() : "[" + name + "] " + message.getString()));
        HostConsole console = new HostConsole(server, dedicated);
        server.executeBlocking(() -> {
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
            if (dhPresent) {
                console.dh = new DhServerWorld(dedicated, 4);
                server.getAllLevels().forEach(console.dh::loadLevel);
            }
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line = "";
        if (server.isRunning()) {
            System.out.println("Done; type a command or a host line (stop ends)");
        }
        while (server.isRunning() && (line = in.readLine()) != null && !line.trim().equals("stop")) {
            String command = line.trim();
            if (!command.isEmpty() && !command.startsWith("#")) {
                try {
                    server.executeBlocking(() -> console.handle(command));
                } catch (java.util.concurrent.CompletionException failed) {
                    System.out.println("Cannot run \"" + command + "\": " + failed.getCause());
                }
            }
        }
        System.out.println("Stopping the server");
        server.m_7570_(true);
        System.exit(0);
    }

    private void handle(String line) {
        String[] word = line.split("\\s+");
        try {
            switch (word[0]) {
                case "login" -> login(word[1], word.length > 2 ? Integer.parseInt(word[2]) : 4,
                        level(word.length > 3 ? word[3] : "overworld"));
                case "tp" -> moveTo(player, (ServerLevel) player.m_9236_(), Integer.parseInt(word[1]),
                        Integer.parseInt(word[2]));
                case "lod" -> lod(level(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]),
                        Byte.parseByte(word[4]));
                case "dhworldgen" -> System.out.println("Distant Horizons generates in " + word[1] + ": "
                        + dh.level(level(word[1])).shouldDoWorldGen());
                case "dhconfig" -> com.seibel.distanthorizons.core.config.Config.ALL.forEach(
                        entry -> System.out.println("Distant Horizons " + entry));
                case "screen" -> {
                    Screen screen = word[1].equals("dh") ? new DhConfigScreen()
                            : ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                            .screenFunction().apply(Minecraft.m_91087_(), new ModListScreen());
                    Minecraft.m_91087_().m_91152_(screen);
                    printScreen();
                }
                case "click" -> {
                    widget(word[1]).onClick(word.length > 2 ? Double.parseDouble(word[2]) : 0.5);
                    printScreen();
                }
                case "close" -> {
                    Minecraft.m_91087_().screen().m_7379_();
                    printScreen();
                }
                default -> {
                    if (!line.startsWith("/")) {
                        throw new IllegalArgumentException("unknown line");
                    }
                    CommandSourceStack source = player != null ? player.m_20203_()
                            : new CommandSourceStack("Server", new Vec3(0, 0, 0), server.m_129783_(), 4,
                            message -> System.out.println(message.getString()));
                    server.getCommands().performPrefixedCommand(source, line);
                }
            }
        } catch (RuntimeException refused) {
            System.out.println("Cannot run \"" + line + "\": " + refused);
        }
    }

    private ServerLevel level(String name) {
        ResourceKey<Level> key = switch (name) {
            case "overworld" -> Level.f_46428_;
            case "nether", "the_nether" -> Level.f_46429_;
            case "end", "the_end" -> Level.f_46430_;
            default -> throw new IllegalArgumentException("no dimension " + name);
        };
        return server.getLevel(key);
    }

    private void login(String name, int opLevel, ServerLevel level) {
        if (player != null) {
            ((ServerLevel) player.m_9236_()).m_6907_().remove(player);
        }
        player = new ServerPlayer(level, name, opLevel);
        level.m_6907_().add(player);
        moveTo(player, level, 0, 0);
        System.out.println(name + " joined the game");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Places the player on the ground there and loads the chunks around, as the game does. */
    private void moveTo(ServerPlayer player, ServerLevel level, int x, int z) {
        int y = level.m_7726_().m_8481_().m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level,
                level.m_7726_().m_214994_());
        player.moveTo(level, new Vec3(x + 0.5, y, z + 0.5));
        for (int cx = (x >> 4) - VIEW_DISTANCE; cx <= (x >> 4) + VIEW_DISTANCE; cx++) {
            for (int cz = (z >> 4) - VIEW_DISTANCE; cz <= (z >> 4) + VIEW_DISTANCE; cz++) {
                level.m_7726_().getChunk(cx, cz, true);
            }
        }
        System.out.println(player.name() + " is at " + x + ", " + y + ", " + z + " in " + level.m_46472_().m_135782_());
    }

    /** Has DH generate the section holding that chunk, and prints what came back. */
    private void lod(ServerLevel level, int chunkX, int chunkZ, byte detail) {
        int width = FullDataSourceV2.WIDTH << detail;
        int sectionX = Math.floorDiv(chunkX * 16, width);
        int sectionZ = Math.floorDiv(chunkZ * 16, width);
        FullDataSourceV2 section = dh.generate(level, sectionX, sectionZ, detail);
        String where = level.m_46472_().m_135782_() + " section (" + sectionX + ", " + sectionZ + ") detail " + detail;
        if (section == null) {
            System.out.println("No generator override in " + where + "; Distant Horizons would use the game's chunks");
            return;
        }
        int written = 0;
        Set<String> steps = new TreeSet<>();
        for (int x = 0; x < FullDataSourceV2.WIDTH; x++) {
            for (int z = 0; z < FullDataSourceV2.WIDTH; z++) {
                if (section.getColumn(x, z) != null) {
                    written++;
                    steps.add(String.valueOf(section.getStep(x, z)));
                }
            }
        }
        System.out.println("LOD " + where + ", blocks from " + sectionX * width + ", " + sectionZ * width + ": "
                + written + " columns written, step " + String.join("/", steps));
        for (int relative : new int[]{0, FullDataSourceV2.WIDTH / 2, FullDataSourceV2.WIDTH - 1}) {
            LongArrayList column = section.getColumn(relative, relative);
            int worldX = sectionX * width + (relative << detail);
            int worldZ = sectionZ * width + (relative << detail);
            System.out.println("  column " + worldX + ", " + worldZ + ":");
            for (int i = 0; column != null && i < column.size(); i++) {
                long span = column.getLong(i);
                FullDataPointIdMap.Entry entry = section.mapping.getEntry(FullDataPointUtil.getId(span));
                int bottom = level.m_141937_() + FullDataPointUtil.getBottomY(span);
                System.out.println("    y " + bottom + ".." + (bottom + FullDataPointUtil.getHeight(span)) + " "
                        + entry.block().getSerialString() + " in " + entry.biome().getSerialString() + ", light "
                        + FullDataPointUtil.getSkyLight(span) + "/" + FullDataPointUtil.getBlockLight(span));
            }
        }
    }

    private AbstractWidget widget(String label) {
        for (AbstractWidget widget : Minecraft.m_91087_().screen().widgets()) {
            if (widget.m_6035_().getString().startsWith(label)) {
                return widget;
            }
        }
        throw new IllegalArgumentException("no widget labelled " + label);
    }

    /** The screen shown: its title and text, then each widget's label and the first line of its tooltip. */
    private void printScreen() {
        Screen screen = dedicated ? null : Minecraft.m_91087_().screen();
        if (screen == null) {
            System.out.println("No screen open");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, 0, 0, 0f);
        System.out.println("Screen \"" + screen.title().getString() + "\" " + graphics.drawn());
        for (AbstractWidget widget : screen.widgets()) {
            String tooltip = widget.tooltip() == null ? "" : widget.tooltip().message().getString().split("\n")[0];
            System.out.println("  [" + widget.m_6035_().getString() + "]" + (tooltip.isEmpty() ? "" : "  " + tooltip));
        }
    }
}
