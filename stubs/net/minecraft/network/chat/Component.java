// Stand-in of Minecraft's Component: styled text; translatable parts resolve through the Language.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    Style getStyle();

    List<Component> getSiblings();

    /** This part's own text, resolved, without siblings. */
    String resolveOwn();

    /** The whole text, resolved, without styles. */
    default String getString() {
        StringBuilder out = new StringBuilder();
        visit(Style.EMPTY, (style, text) -> out.append(text));
        return out.toString();
    }

    /**
     * Every part reaches the sink with no early stop, unlike Minecraft's visit, which ends as soon
     * as its consumer returns a value.
     */
    default void visit(Style parent, java.util.function.BiConsumer<Style, String> sink) {
        Style style = getStyle().applyTo(parent);
        sink.accept(style, resolveOwn());
        for (Component sibling : getSiblings()) sibling.visit(style, sink);
    }

    default FormattedCharSequence getVisualOrderText() {
        return charSink -> {
            int[] index = {0};
            boolean[] going = {true};
            visit(Style.EMPTY, (style, text) -> text.codePoints().forEach(cp -> {
                if (going[0]) going[0] = charSink.accept(index[0]++, style, cp);
            }));
            return going[0];
        };
    }

    MutableComponent copy();

    static MutableComponent empty() { return literal(""); }

    static MutableComponent literal(String text) { return new MutableComponent(MutableComponent.Kind.LITERAL, text, null, List.of()); }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(MutableComponent.Kind.TRANSLATABLE, key, null, java.util.Arrays.asList(args.clone()));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(MutableComponent.Kind.TRANSLATABLE, key, fallback, java.util.Arrays.asList(args.clone()));
    }

    /** The stand-in has no key bindings: the binding's name is shown, translated. */
    static MutableComponent keybind(String name) { return new MutableComponent(MutableComponent.Kind.KEYBIND, name, null, List.of()); }
}
