// Stand-in of Minecraft's KeyMapping: a named key whose presses wait until consumed.
package net.minecraft.client;

public class KeyMapping {
    private final String name, category;
    private int clicks;

    public KeyMapping(String name, String category) {
        this.name = name;
        this.category = category;
    }

    public String getName() { return name; }

    /** Host: the player presses the key once. */
    public void click() { clicks++; }

    /** Takes one waiting press; false when none is left. */
    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }
}
