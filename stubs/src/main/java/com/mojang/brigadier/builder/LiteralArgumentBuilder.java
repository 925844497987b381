package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.function.Predicate;

/** Small replacement for Brigadier's LiteralArgumentBuilder (not served): a fixed word. */
public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    protected CommandNode<S> createNode(Predicate<S> requirement, Command<S> command) {
        // Brigadier builds a LiteralCommandNode; this stub gives a plain CommandNode with a null
        // type.
        return new CommandNode<>(literal, null, requirement, command);
    }
}
