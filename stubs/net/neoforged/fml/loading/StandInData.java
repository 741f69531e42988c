// The stand-in host's data loading: tags, data maps, recipes and loot tables read from data/ on the class path through the codecs.
package net.neoforged.fml.loading;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class StandInData {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInData");

    /** One registry's tag files, merged over the class path: tag id -> entries ("ns:id", "#ns:tag", "?" prefix = optional). */
    private final Map<ResourceKey<? extends Registry<?>>, Map<Identifier, List<String>>> tagFiles = new LinkedHashMap<>();
    /** Resolved tags, for data map keys that name a tag. */
    private final Map<TagKey<?>, List<Holder<?>>> resolved = new HashMap<>();
    private final Map<String, ResourceKey<? extends Registry<?>>> registriesByPath = new HashMap<>();

    private StandInData() {
        for (Field field : Registries.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != ResourceKey.class) continue;
            try {
                @SuppressWarnings("unchecked") ResourceKey<? extends Registry<?>> key = (ResourceKey<? extends Registry<?>>) field.get(null);
                if (key.identifier().getNamespace().equals("minecraft")) registriesByPath.put(key.identifier().getPath(), key);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void load(List<Path> roots, Collection<DataMapType<?, ?>> dataMapTypes, List<Object> recipes,
            Map<ResourceKey<LootTable>, LootTable> lootTables) throws IOException {
        StandInData data = new StandInData();
        Map<String, List<Path>> tagFiles = new TreeMap<>(), dataMapFiles = new TreeMap<>(), recipeFiles = new TreeMap<>(), lootFiles = new TreeMap<>();
        StandInLauncher.visit(roots, "data", (name, file) -> {
            if (!name.endsWith(".json")) return;
            String[] parts = name.split("/", 3);
            if (parts.length < 3) return;
            Map<String, List<Path>> target = switch (parts[1]) {
                case "tags" -> tagFiles;
                case "data_maps" -> dataMapFiles;
                case "recipe" -> recipeFiles;
                case "loot_table" -> lootFiles;
                default -> null;
            };
            if (target != null) target.computeIfAbsent(name, n -> new ArrayList<>()).add(file);
        });
        tagFiles.forEach((name, files) -> files.forEach(f -> data.readTag(name, f)));
        data.bindTags();
        Map<DataMapType<?, ?>, Map<ResourceKey<?>, Object>> maps = new LinkedHashMap<>();
        dataMapFiles.forEach((name, files) -> files.forEach(f -> data.readDataMap(name, f, dataMapTypes, maps)));
        maps.forEach(StandInData::bindDataMap);
        recipeFiles.forEach((name, files) -> files.forEach(f -> readRecipe(name, f, recipes)));
        lootFiles.forEach((name, files) -> files.forEach(f -> readLootTable(name, f, lootTables)));
        LOGGER.info("Data: {} tag(s), {} data map(s), {} recipe(s), {} loot table(s)", data.resolved.size(), maps.size(), recipes.size(), lootTables.size());
    }

    private static JsonObject json(Path file) {
        try {
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "ns/kind/registry path/name.json" -> the registry and "ns:name", or null when no known registry matches. */
    private Map.Entry<ResourceKey<? extends Registry<?>>, Identifier> split(String name) {
        String[] parts = name.split("/", 3);
        String rest = parts[2].substring(0, parts[2].length() - ".json".length());
        String best = null;
        for (String path : registriesByPath.keySet())
            if (rest.startsWith(path + "/") && (best == null || path.length() > best.length())) best = path;
        if (best == null) {
            LOGGER.warn("Skipping data/{}: no registry matches", name);
            return null;
        }
        return Map.entry(registriesByPath.get(best), Identifier.fromNamespaceAndPath(parts[0], rest.substring(best.length() + 1)));
    }

    // ---- tags ----

    private void readTag(String name, Path file) {
        var target = split(name);
        if (target == null) return;
        JsonObject json = json(file);
        Map<Identifier, List<String>> tags = tagFiles.computeIfAbsent(target.getKey(), k -> new LinkedHashMap<>());
        List<String> entries = tags.computeIfAbsent(target.getValue(), k -> new ArrayList<>());
        if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
        for (JsonElement value : json.getAsJsonArray("values")) {
            if (value.isJsonObject()) {
                JsonObject entry = value.getAsJsonObject();
                boolean required = !entry.has("required") || entry.get("required").getAsBoolean();
                entries.add((required ? "" : "?") + entry.get("id").getAsString());
            } else {
                entries.add(value.getAsString());
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindTags() {
        tagFiles.forEach((registryKey, tags) -> {
            Registry registry = BuiltInRegistries.registry((ResourceKey) registryKey);
            for (Identifier tag : tags.keySet()) {
                List<Holder<?>> holders = resolve(registry, registryKey, tag, new HashSet<>());
                registry.bindTag(TagKey.create((ResourceKey) registryKey, tag), (List) holders);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<Holder<?>> resolve(Registry<?> registry, ResourceKey<? extends Registry<?>> registryKey, Identifier tag, Set<Identifier> seen) {
        TagKey<?> key = TagKey.create((ResourceKey) registryKey, tag);
        List<Holder<?>> done = resolved.get(key);
        if (done != null) return done;
        if (!seen.add(tag)) throw new IllegalStateException("Tag " + tag + " of " + registryKey.identifier() + " contains itself");
        LinkedHashSet<Holder<?>> holders = new LinkedHashSet<>();
        for (String entry : tagFiles.get(registryKey).getOrDefault(tag, List.of())) {
            boolean optional = entry.startsWith("?");
            String ref = optional ? entry.substring(1) : entry;
            if (ref.startsWith("#")) {
                Identifier inner = Identifier.parse(ref.substring(1));
                if (tagFiles.get(registryKey).containsKey(inner)) holders.addAll(resolve(registry, registryKey, inner, seen));
                else if (!optional) LOGGER.warn("Tag {} refers to unknown tag #{}", tag, inner);
            } else {
                // An unknown required entry is only logged and skipped, and the tag still binds;
                // Minecraft fails to load a tag with a missing required reference.
                Optional<? extends Holder<?>> holder = registry.get(Identifier.parse(ref));
                if (holder.isPresent()) holders.add(holder.get());
                else if (!optional) LOGGER.warn("Tag {} of {} names unknown entry {}", tag, registryKey.identifier(), ref);
            }
        }
        List<Holder<?>> list = List.copyOf(holders);
        resolved.put(key, list);
        return list;
    }

    // ---- data maps ----

    private void readDataMap(String name, Path file, Collection<DataMapType<?, ?>> types, Map<DataMapType<?, ?>, Map<ResourceKey<?>, Object>> maps) {
        var target = split(name);
        if (target == null) return;
        DataMapType<?, ?> type = types.stream()
                .filter(t -> t.id().equals(target.getValue()) && t.registryKey().equals(target.getKey())).findFirst().orElse(null);
        if (type == null) {
            LOGGER.warn("Skipping data/{}: no data map type {} is registered", name, target.getValue());
            return;
        }
        JsonObject json = json(file);
        Map<ResourceKey<?>, Object> values = maps.computeIfAbsent(type, t -> new LinkedHashMap<>());
        if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
        Registry<?> registry = BuiltInRegistries.registry(type.registryKey());
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("values").entrySet()) {
            Object value = parseValue(type.codec(), entry.getValue(), name + " " + entry.getKey());
            if (value == null) continue;
            for (Holder<?> holder : holdersOf(registry, type.registryKey(), entry.getKey()))
                values.put(holder.unwrapKey().orElseThrow(), value);
        }
    }

    /** The value as the codec reads it, or as the "value" of a {"value": ..., "replace": ...} wrapper. */
    private static Object parseValue(Codec<?> codec, JsonElement json, String where) {
        DataResult<?> result = codec.parse(JsonOps.INSTANCE, json);
        if (result.result().isEmpty() && json.isJsonObject() && json.getAsJsonObject().has("value"))
            result = codec.parse(JsonOps.INSTANCE, json.getAsJsonObject().get("value"));
        if (result.result().isPresent()) return result.result().get();
        LOGGER.warn("Skipping data map entry {}: {}", where, result.errorMessage().orElse("unreadable"));
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<Holder<?>> holdersOf(Registry<?> registry, ResourceKey<? extends Registry<?>> registryKey, String key) {
        if (key.startsWith("#")) {
            List<Holder<?>> tag = resolved.get(TagKey.create((ResourceKey) registryKey, Identifier.parse(key.substring(1))));
            if (tag == null) LOGGER.warn("Data map key {} names an unknown tag", key);
            return tag == null ? List.of() : tag;
        }
        Optional<? extends Holder<?>> holder = registry.get(Identifier.parse(key));
        if (holder.isEmpty()) LOGGER.warn("Data map key {} is not in {}", key, registryKey.identifier());
        return holder.<List<Holder<?>>>map(List::of).orElse(List.of());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bindDataMap(DataMapType<?, ?> type, Map<ResourceKey<?>, Object> values) {
        Registry registry = BuiltInRegistries.registry(type.registryKey());
        registry.bindDataMap((DataMapType) type, (Map) values);
    }

    // ---- recipes ----

    private static void readRecipe(String name, Path file, List<Object> recipes) {
        JsonObject json = json(file);
        Identifier typeId = Identifier.parse(json.get("type").getAsString());
        RecipeSerializer<?> serializer = BuiltInRegistries.registry(Registries.RECIPE_SERIALIZER).getValue(typeId);
        if (serializer == null) {
            LOGGER.warn("Skipping recipe data/{}: unknown type {}", name, typeId);
            return;
        }
        DataResult<?> result = serializer.codec().codec().parse(JsonOps.INSTANCE, json);
        if (result.result().isPresent()) recipes.add(result.result().get());
        else LOGGER.warn("Skipping recipe data/{}: {}", name, result.errorMessage().orElse("unreadable"));
    }

    // ---- loot tables ----

    /** Pools of item entries (one of each, weight 1); the one function read is copy_components from the block entity. */
    private static void readLootTable(String name, Path file, Map<ResourceKey<LootTable>, LootTable> lootTables) {
        String[] parts = name.split("/", 3);
        Identifier id = Identifier.fromNamespaceAndPath(parts[0], parts[2].substring(0, parts[2].length() - ".json".length()));
        List<LootTable.Pool> pools = new ArrayList<>();
        for (JsonElement pool : json(file).getAsJsonArray("pools")) {
            List<LootTable.Entry> entries = new ArrayList<>();
            for (JsonElement element : pool.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                List<DataComponentType<?>> copied = new ArrayList<>();
                for (JsonElement function : entry.has("functions") ? entry.getAsJsonArray("functions") : new JsonArray()) {
                    JsonObject f = function.getAsJsonObject();
                    // Any function other than copy_components from the block entity is skipped
                    // with a warning; Minecraft applies it.
                    if (!f.get("function").getAsString().equals("minecraft:copy_components") || !f.get("source").getAsString().equals("block_entity"))
                        LOGGER.warn("Skipping loot function {} in data/{}", f.get("function"), name);
                    else for (JsonElement type : f.getAsJsonArray("include"))
                        copied.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(type.getAsString())));
                }
                // Every entry gets weight 1, a count of exactly 1 and no condition, whatever
                // weights, count functions or conditions the file gives, unlike Minecraft's loot
                // tables.
                entries.add(new LootTable.Entry(Identifier.parse(entry.get("name").getAsString()), 1, 1, 1, params -> true, (stack, params) -> {
                    BlockEntity blockEntity = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
                    if (blockEntity == null) return;
                    DataComponentMap components = blockEntity.collectComponents();
                    for (DataComponentType<?> type : copied) copy(type, components, stack);
                }));
            }
            // Rolls must be a plain integer here; Minecraft also accepts a number provider object.
            pools.add(new LootTable.Pool(pool.getAsJsonObject().get("rolls").getAsInt(), entries));
        }
        lootTables.put(ResourceKey.create(Registries.LOOT_TABLE, id), new LootTable(pools));
    }

    private static <T> void copy(DataComponentType<T> type, DataComponentMap from, ItemStack to) {
        T value = from.get(type);
        if (value != null) to.set(type, value);
    }
}
