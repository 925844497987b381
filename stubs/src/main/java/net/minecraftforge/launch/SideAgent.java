package net.minecraftforge.launch;

import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformManager;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.util.IConsumer;

/** Stand-in for Forge's Mixin platform agent: it only tells Mixin the side (CLIENT or SERVER). */
public final class SideAgent implements IMixinPlatformServiceAgent {
    @Override
    public String getSideName() {
        return Launcher.side;
    }

    @Override
    public void init() {
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> setter) {
    }

    @Override
    public void unwire() {
    }

    /**
     * Rejects every container, so Mixin finds no configs through this agent; the launcher adds
     * them itself with Mixins.addConfiguration.
     */
    @Override
    public AcceptResult accept(MixinPlatformManager manager, IContainerHandle handle) {
        return AcceptResult.REJECTED;
    }

    @Override
    public String getPhaseProvider() {
        return null;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void initPrimaryContainer() {
    }

    @Override
    public void inject() {
    }
}
