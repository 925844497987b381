package mobius.seedrenderer.dh;

import net.minecraft.server.level.ServerLevel;

public final class EndSpikes {
    public static EndSpikes forLevel(ServerLevel level) { throw new UnsupportedOperationException("not yet"); }
}
