// Stand-in of Minecraft's DefaultDispenseItemBehavior: drops one item as an entity in front of the dispenser.
package net.minecraft.core.dispenser;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.phys.Vec3;

public class DefaultDispenseItemBehavior implements DispenseItemBehavior {
    @Override
    public final ItemStack dispense(BlockSource source, ItemStack stack) {
        ItemStack result = execute(source, stack);
        source.level().levelEvent(1000, source.pos(), 0);
        source.level().levelEvent(2000, source.pos(), source.state().getValue(DispenserBlock.FACING).get3DDataValue());
        return result;
    }

    protected ItemStack execute(BlockSource source, ItemStack stack) {
        Direction facing = source.state().getValue(DispenserBlock.FACING);
        Vec3 at = Vec3.atCenterOf(source.pos()).add(facing.getStepX() * 0.7, facing.getStepY() * 0.7, facing.getStepZ() * 0.7);
        spawnItem(source.level(), stack.split(1), 6, facing, at);
        return stack;
    }

    /** Throws the stack out along {@code facing} from {@code at}, faster for a higher speed. */
    public static void spawnItem(Level level, ItemStack stack, int speed, Direction facing, Position at) {
        double y = at.y() - (facing.getAxis() == Direction.Axis.Y ? 0.125 : 0.15625);
        ItemEntity entity = new ItemEntity(level, at.x(), y, at.z(), stack);
        double v = 0.2 + level.getRandom().nextDouble() * 0.1;
        double spread = 0.0172275 * speed;
        // Each axis is jittered by a normal draw times spread, so throws here can stray further
        // than in Minecraft, which draws from a triangle distribution of that width.
        entity.setDeltaMovement(new Vec3(facing.getStepX() * v + level.getRandom().nextGaussian() * spread,
                0.2 + level.getRandom().nextGaussian() * spread,
                facing.getStepZ() * v + level.getRandom().nextGaussian() * spread));
        level.addFreshEntity(entity);
    }
}
