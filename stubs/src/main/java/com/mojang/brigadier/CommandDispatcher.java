/*
 * Runs the first usable child that matches each word, whether by literal name or by a successful
 * parse; Brigadier instead weighs every matching child, and its spacing rules are stricter than
 * this split on runs of spaces.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Small replacement for Brigadier's CommandDispatcher (not served): parses a command line word by word
 * down the node tree and runs the command of the node it ends on.
 */
public final class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : input.trim().split(" +")) {
            CommandNode<S> next = null;
            CommandSyntaxException refused = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                if (child.getType() == null) {
                    if (child.getName().equals(word)) {
                        next = child;
                        break;
                    }
                } else {
                    try {
                        arguments.put(child.getName(), child.getType().parse(word));
                        next = child;
                        break;
                    } catch (CommandSyntaxException notThisOne) {
                        refused = notThisOne;
                    }
                }
            }
            if (next == null) {
                throw refused != null ? refused
                        : new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
