package mobius.seedrenderer.mixin.dh;

import com.seibel.distanthorizons.core.level.AbstractDhServerLevel;
import com.seibel.distanthorizons.core.level.DhClientServerLevel;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Stops DH generating LOD for dimensions with no players in them. */
@Mixin(value = AbstractDhServerLevel.class, remap = false)
public abstract class IdleDimensionGenMixin {
    @Inject(method = "shouldDoWorldGen", at = @At("RETURN"), cancellable = true, remap = false)
    private void seedgen$onlyGenerateOccupiedDimensions(CallbackInfoReturnable<Boolean> info) {
        // This can only turn generation off, never on.
        if (!info.getReturnValueZ()) {
            return;
        }
        // Only DhClientServerLevel is gated; other server levels keep DH's answer.
        if (!((Object) this instanceof DhClientServerLevel)) {
            return;
        }
        try {
            Object level = ((AbstractDhServerLevel) (Object) this).getServerLevelWrapper().getWrappedMcObject();
            // Anything other than a ServerLevel keeps DH's answer.
            if (level instanceof ServerLevel serverLevel && serverLevel.m_6907_().isEmpty()) {
                info.setReturnValue(false);
            }
        } catch (Throwable e) {
            // If the level can't be read, DH's answer stands.
        }
    }
}
