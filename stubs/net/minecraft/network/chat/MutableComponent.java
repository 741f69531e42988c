// Stand-in of Minecraft's MutableComponent: literal, translatable or keybind text with a style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import org.jetbrains.annotations.Nullable;

public final class MutableComponent implements Component {
    public enum Kind { LITERAL, TRANSLATABLE, KEYBIND }

    private final Kind kind;
    private final String text;
    private final @Nullable String fallback;
    private final List<Object> args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Kind kind, String text, @Nullable String fallback, List<Object> args) {
        this.kind = kind;
        this.text = text;
        this.fallback = fallback;
        this.args = args;
    }

    public Kind kind() { return kind; }

    /** The literal text, or the translation / keybind key. */
    public String text() { return text; }

    public @Nullable String fallback() { return fallback; }

    public List<Object> args() { return args; }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    @Override
    public String resolveOwn() {
        if (kind == Kind.LITERAL) return text;
        String format = Language.getInstance().getOrDefault(text, fallback != null ? fallback : text);
        return kind == Kind.KEYBIND ? format : format(format);
    }

    /** Fills %s, %n$s and %% from the arguments; a token without an argument stays as written. */
    private String format(String format) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) { out.append(c); continue; }
            if (format.charAt(i + 1) == '%') { out.append('%'); i++; continue; }
            int end = i + 1;
            while (end < format.length() && Character.isDigit(format.charAt(end))) end++;
            int index;
            int tokenEnd;
            if (end > i + 1 && format.startsWith("$s", end)) {
                index = Integer.parseInt(format.substring(i + 1, end)) - 1;
                tokenEnd = end + 2;
            } else if (format.charAt(i + 1) == 's') {
                index = next++;
                tokenEnd = i + 2;
            } else { out.append(c); continue; }
            if (index >= 0 && index < args.size()) {
                Object arg = args.get(index);
                // A component argument is flattened to plain text, dropping its style, which
                // Minecraft keeps.
                out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            } else out.append(format, i, tokenEnd);
            i = tokenEnd - 1;
        }
        return out.toString();
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) { return append(Component.literal(literal)); }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(kind, text, fallback, args).setStyle(style);
        // Siblings are copied too, where Minecraft's copy puts the same sibling objects in a new
        // list.
        siblings.forEach(s -> copy.append(s.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && c.kind == kind && c.text.equals(text) && Objects.equals(c.fallback, fallback)
                && c.args.equals(args) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override public int hashCode() { return Objects.hash(kind, text, fallback, args, style, siblings); }

    @Override public String toString() { return getString(); }
}
