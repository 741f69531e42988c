// The stand-in host's start: finds and constructs the mods, fires the loading events, loads configs and data, makes the world.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInLauncher {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInLauncher");
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static Game game;

    private StandInLauncher() {}

    /** The event bus logs through log4j-api, which has no implementation here: use its quiet built-in logger. */
    public static void quietBusLogging() {
        if (System.getProperty("log4j2.loggerContextFactory") == null)
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    /** What a run holds after loading: the server world with its player, and each mod's container (bus, configs). */
    public record Game(Dist dist, Path gameDir, MinecraftServer server, ServerLevel overworld, ServerPlayer player,
            Map<String, ModContainer> mods, List<Object> recipes) {
        public IEventBus modBus(String modId) { return mods.get(modId).getEventBus(); }

        /** n server ticks; on a CLIENT run the client ticks after each. */
        public void tick(int n) {
            for (int i = 0; i < n; i++) {
                server.tickServer();
                if (dist == Dist.CLIENT) Minecraft.getInstance().tick();
            }
        }
    }

    public static void main(String[] args) {
        Dist dist = args.length > 0 && args[0].equalsIgnoreCase("server") ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        Game g = launch(dist);
        g.tick(20);
        LOGGER.info("Ran 20 ticks on {} (game time {}); mods: {}", dist, g.overworld().getGameTime(), g.mods().keySet());
        for (ResourceKey<? extends Registry<?>> key : DeferredRegister.registryKeys()) {
            @SuppressWarnings({"unchecked", "rawtypes"}) Registry<?> registry = BuiltInRegistries.registry((ResourceKey) key);
            Map<String, Integer> perNamespace = new TreeMap<>();
            registry.keySet().forEach(id -> perNamespace.merge(id.getNamespace(), 1, Integer::sum));
            LOGGER.info("  {}: {}", key.identifier(), perNamespace);
        }
        g.mods().values().forEach(c -> c.getConfigs().forEach(cfg ->
                LOGGER.info("  config {} -> {}", cfg.type(), configFile(g.gameDir(), cfg))));
        LOGGER.info("  recipes: {}, payload types: {}", g.recipes().size(), NetworkRegistry.registeredCount());
    }

    /** Loads once per JVM; later calls return the same game (and must ask for the same side). */
    public static synchronized Game launch(Dist dist) {
        if (game != null) {
            if (game.dist() != dist) throw new IllegalStateException("Already launched as " + game.dist());
            return game;
        }
        try {
            game = load(dist);
        } catch (IOException e) {
            throw new RuntimeException("Loading failed", e);
        }
        return game;
    }

    private static Game load(Dist dist) throws IOException {
        quietBusLogging();
        Path gameDir = Path.of(System.getProperty("bibliomania.gameDir", "run")).toAbsolutePath();
        Files.createDirectories(gameDir);
        Bootstrap.bootStrap();

        List<Path> roots = classPathRoots();
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscriberClasses = new ArrayList<>();
        findAnnotatedClasses(roots, modClasses, subscriberClasses);

        // Construct the mods: common classes before side-only ones of the same mod id.
        modClasses.removeIf(c -> !Arrays.asList(c.getAnnotation(Mod.class).dist()).contains(dist));
        // Mods are constructed in order of their id, with common classes before side-only ones. No
        // dependency sorting is done, unlike FML, which orders mods by their declared dependencies
        // before constructing them.
        modClasses.sort(Comparator.comparing((Class<?> c) -> c.getAnnotation(Mod.class).value())
                .thenComparing(c -> c.getAnnotation(Mod.class).dist().length, Comparator.reverseOrder()));
        Map<String, ModContainer> mods = new LinkedHashMap<>();
        for (Class<?> modClass : modClasses) {
            String modId = modClass.getAnnotation(Mod.class).value();
            ModContainer container = mods.computeIfAbsent(modId, id -> new ModContainer(id, BusBuilder.builder().build()));
            construct(modClass, container, dist);
            LOGGER.info("Constructed {} ({})", modClass.getName(), modId);
        }
        for (Class<?> subscriber : subscriberClasses) registerSubscriber(subscriber, mods, dist);

        // Registration, one registry at a time: data components, sounds, fluids, blocks, entities, items, then the rest.
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>(List.of(Registries.DATA_COMPONENT_TYPE,
                Registries.SOUND_EVENT, Registries.FLUID, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM));
        order.retainAll(DeferredRegister.registryKeys());
        DeferredRegister.registryKeys().stream().filter(k -> !order.contains(k)).forEach(order::add);
        // RegisterEvent is posted here only for registries that some DeferredRegister has named:
        // the listed ones first, then the rest in their own order. NeoForge itself posts one for
        // every registry, so a listener that only waits on a registry no DeferredRegister uses
        // never runs here.
        for (ResourceKey<? extends Registry<?>> key : order) postModBus(mods, new RegisterEvent(key));

        postModBus(mods, new FMLCommonSetupEvent());
        postModBus(mods, new RegisterCapabilitiesEvent());
        Map<net.minecraft.resources.Identifier, DataMapType<?, ?>> dataMapTypes = new LinkedHashMap<>();
        postModBus(mods, new RegisterDataMapTypesEvent(dataMapTypes));
        postModBus(mods, new RegisterPayloadHandlersEvent());

        for (ModContainer container : mods.values()) {
            for (ModConfig config : container.getConfigs()) {
                // Every config is read from gameDir/config, whatever its type. NeoForge instead
                // loads SERVER configs per world, from that world's serverconfig folder, once the
                // server starts.
                config.spec().load(configFile(gameDir, config));
                container.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }

        List<Object> recipes = new ArrayList<>();
        Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();
        StandInData.load(roots, dataMapTypes.values(), recipes, lootTables);

        // The world, then (on a CLIENT run) the client that views it, logged in as the server's player.
        MinecraftServer server = new MinecraftServer();
        lootTables.forEach(server.reloadableRegistries()::register);
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(overworld, "Dev");
        overworld.addFreshEntity(player);
        if (dist == Dist.CLIENT) {
            ClientLevel clientLevel = new ClientLevel(overworld);
            Minecraft.create("Dev", clientLevel, new LocalPlayer(clientLevel, player));
            NetworkRegistry.connect(player);
            postModBus(mods, new FMLClientSetupEvent());
            postModBus(mods, new EntityRenderersEvent.RegisterRenderers());
            postModBus(mods, new RegisterClientTooltipComponentFactoriesEvent());
            postModBus(mods, new RegisterGuiLayersEvent());
            postModBus(mods, new RegisterKeyMappingsEvent());
        }
        LOGGER.info("Loaded {} mod(s) on {}: {}", mods.size(), dist, mods.keySet());
        return new Game(dist, gameDir, server, overworld, player, Collections.unmodifiableMap(mods),
                Collections.unmodifiableList(recipes));
    }

    static Path configFile(Path gameDir, ModConfig config) { return gameDir.resolve("config").resolve(config.fileName()); }

    private static void postModBus(Map<String, ModContainer> mods, Event event) {
        for (ModContainer container : mods.values()) container.getEventBus().post(event);
    }

    /** Builds the mod with whatever subset of (IEventBus, ModContainer, Dist) its widest usable constructor takes. */
    private static void construct(Class<?> modClass, ModContainer container, Dist dist) {
        Constructor<?> best = null;
        for (Constructor<?> ctor : modClass.getDeclaredConstructors()) {
            boolean usable = Arrays.stream(ctor.getParameterTypes())
                    .allMatch(t -> t == IEventBus.class || t == ModContainer.class || t == Dist.class);
            if (usable && (best == null || ctor.getParameterCount() > best.getParameterCount())) best = ctor;
        }
        if (best == null) throw new IllegalStateException("No usable constructor on mod class " + modClass.getName());
        Object[] args = Arrays.stream(best.getParameterTypes())
                .map(t -> t == IEventBus.class ? container.getEventBus() : t == ModContainer.class ? container : dist)
                .toArray();
        try {
            best.setAccessible(true);
            best.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Each static @SubscribeEvent method goes to its mod's bus (IModBusEvent) or to NeoForge.EVENT_BUS. */
    @SuppressWarnings("unchecked")
    private static void registerSubscriber(Class<?> type, Map<String, ModContainer> mods, Dist dist) {
        EventBusSubscriber info = type.getAnnotation(EventBusSubscriber.class);
        if (!Arrays.asList(info.value()).contains(dist)) return;
        ModContainer container = mods.get(info.modid());
        if (container == null) {
            LOGGER.warn("Skipping subscriber {}: mod '{}' is not loaded", type.getName(), info.modid());
            return;
        }
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                throw new IllegalStateException("@SubscribeEvent method must be static with one event parameter: " + method);
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? container.getEventBus() : NeoForge.EVENT_BUS;
            MethodHandle handle;
            try {
                method.setAccessible(true);
                handle = MethodHandles.lookup().unreflect(method);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            bus.addListener(sub.priority(), sub.receiveCanceled(), eventType, event -> invoke(handle, event));
        }
    }

    private static void invoke(MethodHandle handle, Event event) {
        try {
            handle.invoke(event);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    // ---- the class path ----

    /** Directories and jars of the class path, following jar manifests' Class-Path (surefire's booter jar). */
    static List<Path> classPathRoots() {
        LinkedHashSet<Path> roots = new LinkedHashSet<>();
        Deque<Path> todo = new ArrayDeque<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator))
            if (!entry.isBlank()) todo.add(Path.of(entry).toAbsolutePath().normalize());
        while (!todo.isEmpty()) {
            Path path = todo.poll();
            if (!Files.exists(path) || !roots.add(path) || Files.isDirectory(path)) continue;
            try (JarFile jar = new JarFile(path.toFile())) {
                Manifest manifest = jar.getManifest();
                String classPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                if (classPath == null) continue;
                for (String ref : classPath.trim().split("\\s+")) {
                    try {
                        todo.add(Path.of(path.getParent().toUri().resolve(ref)).normalize());
                    } catch (RuntimeException ignored) {
                        // not a local file reference
                    }
                }
            } catch (IOException e) {
                LOGGER.warn("Cannot read class path jar {}: {}", path, e.toString());
            }
        }
        return List.copyOf(roots);
    }

    /** Visits the files under {@code prefix} of every root (a directory, or a jar opened as a file system), with names relative to it. */
    static void visit(List<Path> roots, String prefix, BiConsumer<String, Path> visitor) throws IOException {
        for (Path root : roots) {
            if (Files.isDirectory(root)) {
                Path start = root.resolve(prefix);
                walk(start, file -> visitor.accept(start.relativize(file).toString().replace('\\', '/'), file));
            } else if (root.toString().endsWith(".jar")) {
                try (FileSystem fs = FileSystems.newFileSystem(root)) {
                    Path start = fs.getPath("/" + prefix);
                    walk(start, file -> visitor.accept(start.relativize(file).toString(), file));
                }
            }
        }
    }

    private static void walk(Path start, Consumer<Path> visitor) throws IOException {
        if (!Files.isDirectory(start)) return;
        try (Stream<Path> files = Files.walk(start)) {
            files.filter(Files::isRegularFile).sorted().forEach(visitor);
        }
    }

    /** Finds classes that carry @Mod or @EventBusSubscriber; jars only when they are mods (neoforge.mods.toml). */
    private static void findAnnotatedClasses(List<Path> roots, List<Class<?>> mods, List<Class<?>> subscribers) throws IOException {
        ClassLoader loader = StandInLauncher.class.getClassLoader();
        for (Path root : roots) {
            boolean directory = Files.isDirectory(root);
            FileSystem fs = directory ? null : FileSystems.newFileSystem(root);
            try {
                Path base = directory ? root : fs.getPath("/");
                if (!directory && !Files.exists(base.resolve("META-INF/neoforge.mods.toml"))) continue;
                List<Path> classes = new ArrayList<>();
                walk(base, p -> { if (p.toString().endsWith(".class")) classes.add(p); });
                for (Path file : classes) {
                    String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                    boolean mod = bytes.contains(MOD_DESC), subscriber = bytes.contains(SUBSCRIBER_DESC);
                    if (!mod && !subscriber) continue;
                    String rel = base.relativize(file).toString().replace('\\', '/');
                    String name = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
                    Class<?> type;
                    try {
                        type = Class.forName(name, false, loader);
                    } catch (ClassNotFoundException | LinkageError e) {
                        continue;
                    }
                    if (mod && type.isAnnotationPresent(Mod.class)) mods.add(type);
                    if (subscriber && type.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(type);
                }
            } finally {
                if (fs != null) fs.close();
            }
        }
    }
}
