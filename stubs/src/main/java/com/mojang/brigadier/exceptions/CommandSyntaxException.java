package com.mojang.brigadier.exceptions;

/** Small replacement for Brigadier's CommandSyntaxException (not served): a refused command line. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
