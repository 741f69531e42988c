// Stand-in of Minecraft's FoodData: a player's hunger and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    /** Eats something giving {@code nutrition} with the given saturation modifier. */
    public void eat(int nutrition, float saturationModifier) { add(nutrition, nutrition * saturationModifier * 2.0F); }

    public void eat(FoodProperties food) { add(food.nutrition(), food.saturation()); }

    private void add(int nutrition, float saturation) {
        foodLevel = Math.clamp(foodLevel + nutrition, 0, 20);
        saturationLevel = Math.clamp(saturationLevel + saturation, 0.0F, foodLevel);
    }

    public boolean needsFood() { return foodLevel < 20; }

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int level) { foodLevel = level; }
}
