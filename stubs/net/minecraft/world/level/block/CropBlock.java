// Stand-in of Minecraft's CropBlock: a crop with an age property that grows on random ticks.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(getAgeProperty(), 0));
    }

    protected IntegerProperty getAgeProperty() { return AGE; }

    public int getMaxAge() { return getAgeProperty().getPossibleValues().getLast(); }

    public BlockState getStateForAge(int age) { return defaultBlockState().setValue(getAgeProperty(), age); }

    public boolean isMaxAge(BlockState state) { return state.getValue(getAgeProperty()) >= getMaxAge(); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }

    @Override
    protected boolean isRandomlyTicking(BlockState state) { return !isMaxAge(state); }

    /** Grows one age on a third of its random ticks. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Growth here ignores light and farmland and happens at a flat one in three, while
        // Minecraft's crops need enough light and grow at a rate set by nearby farmland.
        if (!isMaxAge(state) && random.nextInt(3) == 0)
            level.setBlock(pos, getStateForAge(state.getValue(getAgeProperty()) + 1), UPDATE_CLIENTS);
    }
}
