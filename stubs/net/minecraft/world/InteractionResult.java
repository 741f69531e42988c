// Stand-in of Minecraft's InteractionResult: the outcome of a use or click.
package net.minecraft.world;

public sealed interface InteractionResult {
    /**
     * Unlike Minecraft's successes, these carry no swing source, so SUCCESS, SUCCESS_SERVER and
     * CONSUME differ only by identity.
     */
    Success SUCCESS = new Success();
    Success SUCCESS_SERVER = new Success();
    Success CONSUME = new Success();
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() { return false; }

    final class Success implements InteractionResult {
        @Override public boolean consumesAction() { return true; }
    }

    final class Fail implements InteractionResult {}

    final class Pass implements InteractionResult {}

    final class TryEmptyHandInteraction implements InteractionResult {}
}
