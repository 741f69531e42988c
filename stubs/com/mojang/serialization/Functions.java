// Replacement of DFU's FunctionN interfaces, at the arities the codec builders are called with.
package com.mojang.serialization;

public final class Functions {
    private Functions() {}

    public interface F3<A, B, C, R> { R apply(A a, B b, C c); }

    public interface F5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }

    public interface F6<A, B, C, D, E, F, R> { R apply(A a, B b, C c, D d, E e, F f); }

    public interface F8<A, B, C, D, E, F, G, H, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h); }

    public interface F9<A, B, C, D, E, F, G, H, I, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i); }

    public interface F10<A, B, C, D, E, F, G, H, I, J, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j); }
}
