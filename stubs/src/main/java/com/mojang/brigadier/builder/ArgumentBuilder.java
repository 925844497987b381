/*
 * Collects children, requirement and command, then builds the nodes depth first; Brigadier's
 * redirect and fork have no counterpart here.
 */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Small replacement for Brigadier's ArgumentBuilder (not served): builds a node and its children. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    protected abstract CommandNode<S> createNode(Predicate<S> requirement, Command<S> command);

    public CommandNode<S> build() {
        CommandNode<S> node = createNode(requirement, command);
        for (ArgumentBuilder<S, ?> child : children) {
            node.addChild(child.build());
        }
        return node;
    }
}
