// Stand-in for the game's ContextMap: the context a slot display resolves its stacks in.
package net.minecraft.util.context;

public final class ContextMap {
    public static final ContextMap EMPTY = new ContextMap();

    private ContextMap() {
    }
}
