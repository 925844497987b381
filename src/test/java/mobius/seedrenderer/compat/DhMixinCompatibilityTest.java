package mobius.seedrenderer.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seibel.distanthorizons.core.level.AbstractDhServerLevel;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IServerLevelWrapper;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The mixin plugin's build check: the mixins' targets read from bytecode, against the Distant Horizons stand-in. */
class DhMixinCompatibilityTest {
    @Mixin(value = AbstractDhServerLevel.class, remap = false)
    interface Fits {
        /**
         * The accessor names its field, so the method name need not match it.
         */
        @Accessor("worldGenEnabled") boolean seedgen$enabled();
        @Invoker IServerLevelWrapper callGetServerLevelWrapper();
    }

    @Mixin(targets = "com.seibel.distanthorizons.core.level.AbstractDhServerLevel", remap = false)
    interface Twin {
    }

    @Mixin(value = AbstractDhServerLevel.class, remap = false)
    abstract static class MissingMethod {
        /**
         * Given with its descriptor and present in the target, so only the second injection fails.
         */
        @Inject(method = "shouldDoWorldGen()Z", at = @At("RETURN"), remap = false)
        private void fits(CallbackInfoReturnable<Boolean> info) {
        }

        @Inject(method = "shouldDoWorldGenSoon", at = @At("RETURN"), remap = false)
        private void lacks(CallbackInfoReturnable<Boolean> info) {
        }
    }

    @Mixin(targets = "com.seibel.distanthorizons.core.level.DhRemovedLevel", remap = false)
    interface MissingClass {
    }

    @Mixin(value = AbstractDhServerLevel.class, remap = false)
    interface MissingField {
        /**
         * No name is given, so the field comes from the method name without its is prefix, which
         * is the generating the test expects.
         */
        @Accessor boolean isGenerating();
    }

    /**
     * Declares nothing of its own, so it can fail only through its partners.
     */
    @Mixin(value = AbstractDhServerLevel.class, remap = false)
    interface Leans {
    }

    /**
     * Binary names of nested classes join the outer name with $.
     */
    private static final String OWN = DhMixinCompatibilityTest.class.getName() + "$";

    /** Reads class bytes from the class path without loading the classes, as Mixin's provider does. */
    private final DhMixinCompatibility check = new DhMixinCompatibility(name -> {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            // An absent class becomes ClassNotFoundException, which the checker reports as a
            // missing class, as it does for MissingClass.
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new org.objectweb.asm.ClassReader(in).accept(node, 0);
            return node;
        }
    }, "mobius.seedrenderer.compat", Map.of(
            "DhMixinCompatibilityTest$Fits", List.of("DhMixinCompatibilityTest$Twin"),
            "DhMixinCompatibilityTest$Twin", List.of("DhMixinCompatibilityTest$Fits"),
            "DhMixinCompatibilityTest$Leans", List.of("DhMixinCompatibilityTest$Twin", "DhMixinCompatibilityTest$MissingMethod")));

    @Test
    void theModsMixinFitsTheLoadedBuild() {
        assertNull(check.problem("mobius.seedrenderer.mixin.dh.IdleDimensionGenMixin"));
        assertEquals("2.3.4-b", check.distantHorizonsVersion());
        assertFalse(check.hasClass("com.seibel.distanthorizons.api.enums.config.EDhApiDatabaseSyncMode"));
    }

    @Test
    void whatTheBuildLacksIsNamed() {
        String level = "Distant Horizons' com.seibel.distanthorizons.core.level.AbstractDhServerLevel has no ";
        assertEquals(level + "method shouldDoWorldGenSoon", check.problem(OWN + "MissingMethod"));
        assertEquals(level + "field generating", check.problem(OWN + "MissingField"));
        assertEquals("Distant Horizons has no class com.seibel.distanthorizons.core.level.DhRemovedLevel",
                check.problem(OWN + "MissingClass"));
    }

    @Test
    void requiredPartnersAreCheckedThroughCycles() {
        assertNull(check.problem(OWN + "Fits"));
        String problem = check.problem(OWN + "Leans");
        // Leans fails through MissingMethod, while its other partner, Twin, sits on a cycle that
        // the check must still get through.
        assertTrue(problem != null && problem.startsWith("it needs DhMixinCompatibilityTest$MissingMethod, which cannot apply: ")
                && problem.endsWith("shouldDoWorldGenSoon"), problem);
    }
}
