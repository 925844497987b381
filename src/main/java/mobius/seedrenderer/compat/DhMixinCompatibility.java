package mobius.seedrenderer.compat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Checks SeedGen's Distant Horizons mixins against the Distant Horizons build that is loaded, reading
 * classes as bytecode only, so nothing is loaded before Mixin can weave it.
 */
public final class DhMixinCompatibility {
	/** Reads a class's node by its binary name. */
	public interface ClassReader { ClassNode read(String className) throws Exception; }

	private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
	private static final String INJECTORS = "Lorg/spongepowered/asm/mixin/injection/";
	private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
	private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";

	private final ClassReader reader;
	private final String mixinPackage;
	private final Map<String, List<String>> requires;

	public DhMixinCompatibility(ClassReader reader, String mixinPackage, Map<String, List<String>> requires) {
		this.reader = reader;
		this.mixinPackage = mixinPackage;
		this.requires = requires;
	}

	/** What keeps this mixin from applying to the loaded Distant Horizons build, or null when it fits. */
	public String problem(String mixinClassName) {
		return problem(mixinClassName, new HashSet<>());
	}

	private String problem(String mixinClassName, Set<String> checking) {
		checking.add(mixinClassName);
		ClassNode mixin = readOrNull(mixinClassName);
		if (mixin == null) {
			return "its class " + mixinClassName + " cannot be read";
		}
		AnnotationNode annotation = annotations(mixin.invisibleAnnotations, mixin.visibleAnnotations).stream()
				.filter(found -> found.desc.equals(MIXIN)).findFirst().orElse(null);
		if (annotation == null) {
			return mixinClassName + " is not a mixin";
		}
		List<String> targets = new ArrayList<>();
		for (Object target : values(annotation, "value")) {
			targets.add(((Type) target).getClassName());
		}
		for (Object target : values(annotation, "targets")) {
			targets.add(((String) target).replace('/', '.'));
		}
		for (String targetName : targets) {
			ClassNode target = readOrNull(targetName);
			if (target == null) {
				return "Distant Horizons has no class " + targetName;
			}
			for (MethodNode method : mixin.methods) {
				String missing = missingMember(target, method);
				if (missing != null) {
					return "Distant Horizons' " + targetName + " has no " + missing;
				}
			}
		}
		String simpleName = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
		for (String partner : requires.getOrDefault(simpleName, List.of())) {
			String partnerClass = mixinPackage + "." + partner;
			// A partner already being checked further up is judged there.
			String partnerProblem = checking.contains(partnerClass) ? null : problem(partnerClass, checking);
			if (partnerProblem != null) {
				return "it needs " + partner + ", which cannot apply: " + partnerProblem;
			}
		}
		return null;
	}

	/** The target member this mixin method's injector, accessor or invoker names that the target lacks, or null. */
	private static String missingMember(ClassNode target, MethodNode method) {
		for (AnnotationNode annotation : annotations(method.invisibleAnnotations, method.visibleAnnotations)) {
			if (annotation.desc.startsWith(INJECTORS)) {
				for (Object reference : values(annotation, "method")) {
					if (!hasMethod(target, (String) reference)) {
						return "method " + reference;
					}
				}
			} else if (annotation.desc.equals(ACCESSOR) || annotation.desc.equals(INVOKER)) {
				boolean accessor = annotation.desc.equals(ACCESSOR);
				List<Object> named = values(annotation, "value");
				// Unnamed, the member follows the method's name: getFoo, isFoo, setFoo, callFoo or invokeFoo is foo.
				String name = named.isEmpty()
						? decapitalise(method.name.replaceFirst("^(get|is|set|call|invoke)(?=[A-Z])", ""))
						: (String) named.get(0);
				if (accessor ? !hasField(target, name) : !hasMethod(target, name)) {
					return (accessor ? "field " : "method ") + name;
				}
			}
		}
		return null;
	}

	/** Whether the target declares a method matching a reference: name, optionally owner-prefixed or with a descriptor. */
	private static boolean hasMethod(ClassNode target, String reference) {
		// An owner prefix is "Lowner;" before the name; a ';' inside the descriptor is no owner.
		int ownerEnd = reference.indexOf(';');
		String name = reference.startsWith("L") && ownerEnd >= 0
				&& (reference.indexOf('(') < 0 || ownerEnd < reference.indexOf('(')) ? reference.substring(ownerEnd + 1) : reference;
		int descAt = name.indexOf('(');
		String desc = descAt < 0 ? null : name.substring(descAt);
		name = descAt < 0 ? name : name.substring(0, descAt);
		if (name.equals("*")) return true;
		for (MethodNode method : target.methods) {
			if (method.name.equals(name) && (desc == null || desc.equals(method.desc))) return true;
		}
		return false;
	}

	private static boolean hasField(ClassNode target, String name) {
		for (FieldNode field : target.fields) {
			if (field.name.equals(name)) return true;
		}
		return false;
	}

	private static String decapitalise(String name) {
		return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/** Whether the loaded Distant Horizons build (or anything on the class path) has this class. */
	public boolean hasClass(String className) {
		return readOrNull(className) != null;
	}

	/** The loaded build's version, read from ModInfo.VERSION's constant without loading the class. */
	public String distantHorizonsVersion() {
		ClassNode modInfo = readOrNull("com.seibel.distanthorizons.coreapi.ModInfo");
		if (modInfo != null) {
			for (FieldNode field : modInfo.fields) {
				if (field.name.equals("VERSION") && field.value instanceof String version) return version;
			}
		}
		return "unknown";
	}

	private ClassNode readOrNull(String className) {
		try {
			return reader.read(className);
		} catch (Exception | LinkageError unreadable) {
			return null;
		}
	}

	private static List<AnnotationNode> annotations(List<AnnotationNode> invisible, List<AnnotationNode> visible) {
		List<AnnotationNode> all = new ArrayList<>();
		if (invisible != null) all.addAll(invisible);
		if (visible != null) all.addAll(visible);
		return all;
	}

	/** An annotation's array (or single) value by name; empty when absent. */
	private static List<Object> values(AnnotationNode annotation, String key) {
		for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
			if (annotation.values.get(i).equals(key)) {
				Object value = annotation.values.get(i + 1);
				return value instanceof List<?> list ? new ArrayList<>(list) : List.of(value);
			}
		}
		return List.of();
	}
}
