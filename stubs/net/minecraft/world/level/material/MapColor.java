// Stand-in of Minecraft's MapColor: the map colours the stand-in's blocks use, packed with a brightness as the map stores them.
package net.minecraft.world.level.material;

public final class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor WOOL = new MapColor(3, 0xC7C7C7);
    public static final MapColor FIRE = new MapColor(4, 0xFF0000);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor PLANT = new MapColor(7, 0x007C00);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);
    public static final MapColor GOLD = new MapColor(30, 0xFAEE4D);
    public static final MapColor NETHER = new MapColor(35, 0x700200);
    public static final MapColor DEEPSLATE = new MapColor(59, 0x646464);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
        BY_ID[id] = this;
    }

    public byte getPackedId(Brightness brightness) { return (byte) (id << 2 | brightness.id & 3); }

    /** Opaque ARGB of a packed id: the colour's RGB scaled by the brightness. */
    public static int getColorFromPackedId(int packed) {
        MapColor color = BY_ID[(packed & 0xFF) >> 2];
        // In this stub, a packed id whose colour id has no constant here gives 0, as NONE does;
        // Minecraft defines a colour for each id from 0 to 61.
        if (color == null || color == NONE) return 0;
        int modifier = Brightness.values()[packed & 3].modifier;
        int r = (color.col >> 16 & 0xFF) * modifier / 255, g = (color.col >> 8 & 0xFF) * modifier / 255, b = (color.col & 0xFF) * modifier / 255;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    public enum Brightness {
        LOW(0, 180), NORMAL(1, 220), HIGH(2, 255), LOWEST(3, 135);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }
    }
}
