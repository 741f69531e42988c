// Stand-in of Minecraft's ComponentSerialization: the codec of text components (plain literals as strings).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.ChatFormatting;

public final class ComponentSerialization {
    private ComponentSerialization() {}

    private static final String[] KIND_KEYS = {"text", "translate", "keybind"};

    /** Whole numbers read back as Integer (or Long), others as Double, so decoded args compare equal. */
    private static Number plainNumber(Number n) {
        double d = n.doubleValue();
        if (d != Math.rint(d)) return d;
        return d == (int) d ? (Number) (int) d : (Number) n.longValue();
    }

    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component value) {
            MutableComponent c = value instanceof MutableComponent m ? m : value.copy();
            if (c.kind() == MutableComponent.Kind.LITERAL && c.getStyle().isEmpty() && c.getSiblings().isEmpty())
                return DataResult.success(ops.createString(c.text()));
            Map<String, T> map = new LinkedHashMap<>();
            map.put(KIND_KEYS[c.kind().ordinal()], ops.createString(c.text()));
            if (c.fallback() != null) map.put("fallback", ops.createString(c.fallback()));
            if (!c.args().isEmpty()) {
                List<T> args = new ArrayList<>();
                for (Object arg : c.args()) {
                    if (arg instanceof Component component) {
                        DataResult<T> encoded = encodeStart(ops, component);
                        if (encoded.isError()) return encoded;
                        args.add(encoded.getOrThrow());
                    } else if (arg instanceof Number n) args.add(ops.createNumeric(n));
                    else if (arg instanceof Boolean b) args.add(ops.createBoolean(b));
                    else args.add(ops.createString(String.valueOf(arg)));
                }
                map.put("with", ops.createList(args));
            }
            // The color is written and read as a number, while Minecraft writes a text color as a
            // name or #RRGGBB string, so colors do not carry between the two formats.
            if (c.getStyle().getColor() != null) map.put("color", ops.createNumeric(c.getStyle().getColor()));
            for (ChatFormatting format : c.getStyle().getFormats()) map.put(format.getName(), ops.createBoolean(true));
            if (!c.getSiblings().isEmpty()) {
                DataResult<T> extra = listOf().encodeStart(ops, c.getSiblings());
                if (extra.isError()) return extra;
                map.put("extra", extra.getOrThrow());
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            DataResult<String> plain = ops.getStringValue(input);
            if (plain.isSuccess()) return DataResult.success(Component.literal(plain.getOrThrow()));
            // Only a string or a map decodes; Minecraft also accepts a non-empty list, reading the
            // first entry with the rest appended as siblings.
            return ops.getMap(input).flatMap(map -> {
                MutableComponent.Kind kind = null;
                String text = null;
                for (int i = 0; i < KIND_KEYS.length && kind == null; i++) {
                    if (map.containsKey(KIND_KEYS[i])) {
                        kind = MutableComponent.Kind.values()[i];
                        text = ops.getStringValue(map.get(KIND_KEYS[i])).result().orElse(null);
                    }
                }
                if (text == null) return DataResult.error(() -> "Not a component: " + input);
                String fallback = map.containsKey("fallback") ? ops.getStringValue(map.get("fallback")).result().orElse(null) : null;
                List<Object> args = new ArrayList<>();
                if (map.containsKey("with")) {
                    for (T arg : ops.getList(map.get("with")).result().orElse(List.of())) {
                        if (ops.getMap(arg).isSuccess()) args.add(parse(ops, arg).result().orElse(Component.empty()));
                        else if (ops.getStringValue(arg).isSuccess()) args.add(ops.getStringValue(arg).getOrThrow());
                        else if (ops.getNumberValue(arg).isSuccess()) args.add(plainNumber(ops.getNumberValue(arg).getOrThrow()));
                        else args.add(ops.getBooleanValue(arg).result().orElse(false));
                    }
                }
                MutableComponent c = new MutableComponent(kind, text, fallback, List.copyOf(args));
                if (map.containsKey("color")) ops.getNumberValue(map.get("color")).result().ifPresent(n -> c.setStyle(c.getStyle().withColor(n.intValue())));
                for (ChatFormatting format : ChatFormatting.values()) {
                    if (format.isFormat() && ops.getBooleanValue(map.getOrDefault(format.getName(), ops.empty())).result().orElse(false))
                        c.withStyle(format);
                }
                if (map.containsKey("extra")) {
                    DataResult<List<Component>> extra = listOf().parse(ops, map.get("extra"));
                    if (extra.isError()) return DataResult.error(() -> extra.errorMessage().orElse(""));
                    extra.getOrThrow().forEach(c::append);
                }
                return DataResult.success(c);
            });
        }
    };
}
