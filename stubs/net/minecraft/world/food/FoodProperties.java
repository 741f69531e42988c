// Stand-in of Minecraft's FoodProperties: what eating a stack gives (saturation is the amount added).
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
    /** Food giving {@code nutrition} with vanilla's saturation modifier. */
    public static FoodProperties of(int nutrition, float saturationModifier) {
        return new FoodProperties(nutrition, nutrition * saturationModifier * 2.0F, false);
    }
}
