package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft 1.20.1's ServerPlayer: a logged-in player, with an operator level. */
public final class ServerPlayer extends Player {
    private final int permissionLevel;

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.permissionLevel = permissionLevel;
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        // Hands the message to the server's callback by player name, rather than sending
        // Minecraft's system chat packet.
        m_9236_().m_7654_().sendMessage(name(), message);
    }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(name(), m_20182_(), (ServerLevel) m_9236_(), permissionLevel, this::m_213846_);
    }
}
