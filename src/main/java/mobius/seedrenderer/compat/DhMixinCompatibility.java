package mobius.seedrenderer.compat;

import java.util.List;
import java.util.Map;

import org.objectweb.asm.tree.ClassNode;

public final class DhMixinCompatibility {
    public interface ClassReader { ClassNode read(String className) throws Exception; }
    public DhMixinCompatibility(ClassReader reader, String mixinPackage, Map<String, List<String>> requires) { }
    public String problem(String mixinClassName) { throw new UnsupportedOperationException("not yet"); }
    public boolean hasClass(String className) { throw new UnsupportedOperationException("not yet"); }
    public String distantHorizonsVersion() { throw new UnsupportedOperationException("not yet"); }
}
