package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft 1.20.1's CommandSourceStack: who runs a command, where, and at what level. */
public final class CommandSourceStack {
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(String name, Vec3 position, ServerLevel level, int permissionLevel,
                              Consumer<Component> output) {
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return position;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // The broadcastToOps flag is ignored here, while Minecraft also sends the message to
        // online operators when it is true.
        output.accept(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        output.accept(Component.m_237113_(message.getString()).m_130940_(net.minecraft.ChatFormatting.RED));
    }
}
