/*
 * Loads the captured tree templates from the mod's resources into a lookup by species. load reads
 * index.txt line by line and loads each listed file with TreeTemplate.load. It then turns each
 * species' weights into cumulative shares and a widest radius, and publishes the finished map in
 * one volatile write. of needs no lock and sees either null or the complete map, so it returns
 * null until load has run.
 */
package mobius.seedrenderer.dh;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import mobius.seedrenderer.SeedRenderer;

/**
 * The captured trees shipped with the mod: structure files under {@value #FOLDER}, listed in its
 * index.txt as lines of "SPECIES file weight".
 */
public final class TreeTemplates {
    private static final String FOLDER = "/data/seedrenderer/trees/";
    private static volatile Map<TreeSpecies, Set> loaded;

    private TreeTemplates() {}

    /** A species' variants, with their cumulative weights (ending at 1) and the widest of them. */
    public record Set(TreeTemplate[] variants, double[] cumulative, int maxRadius) { }

    /** Reads the index and its templates, once; an entry that cannot be read is skipped. */
    public static synchronized void load() {
        // Once set, even to an empty map when the index is missing, the field makes later calls
        // return at once, so a failed load is not retried.
        if (loaded != null) {
            return;
        }
        Map<TreeSpecies, List<TreeTemplate>> variants = new EnumMap<>(TreeSpecies.class);
        Map<TreeSpecies, List<Double>> weights = new EnumMap<>(TreeSpecies.class);
        InputStream index = TreeTemplates.class.getResourceAsStream(FOLDER + "index.txt");
        if (index == null) {
            SeedRenderer.LOGGER.warn("Seed Renderer found no tree templates; trees are drawn from their outlines");
        } else {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(index, StandardCharsets.UTF_8))) {
                for (String line; (line = lines.readLine()) != null; ) {
                    // A blank line splits into one empty token and fails the length check, as does
                    // a lone word; lines starting with # are skipped too, and a missing third
                    // token means weight 1.
                    String[] entry = line.trim().split("\\s+");
                    if (entry.length < 2 || entry[0].startsWith("#")) {
                        continue;
                    }
                    // An unknown species name or an unparsable weight throws before the template
                    // is read; this catch turns any such failure into a skipped line.
                    try (InputStream in = TreeTemplates.class.getResourceAsStream(FOLDER + entry[1])) {
                        TreeSpecies species = TreeSpecies.valueOf(entry[0]);
                        double weight = entry.length > 2 ? Double.parseDouble(entry[2]) : 1.0;
                        TreeTemplate template = TreeTemplate.load(entry[1], in);
                        // Template and weight are added only after every step has succeeded, so
                        // each species' two lists keep the same length and order.
                        variants.computeIfAbsent(species, s -> new ArrayList<>()).add(template);
                        weights.computeIfAbsent(species, s -> new ArrayList<>()).add(weight);
                    } catch (Exception unreadable) {
                        SeedRenderer.LOGGER.warn("Seed Renderer skipped tree template {}: {}", line.trim(), unreadable.toString());
                    }
                }
            } catch (Exception unreadable) {
                SeedRenderer.LOGGER.warn("Seed Renderer could not read the tree template index: {}", unreadable.toString());
            }
        }
        Map<TreeSpecies, Set> sets = new EnumMap<>(TreeSpecies.class);
        variants.forEach((species, list) -> {
            List<Double> w = weights.get(species);
            double total = w.stream().mapToDouble(Double::doubleValue).sum();
            double[] cumulative = new double[list.size()];
            double sum = 0;
            int maxRadius = 0;
            for (int i = 0; i < cumulative.length; i++) {
                sum += w.get(i);
                // Dividing by the total makes the last bound 1: weights 1 and 3 give the bounds
                // 0.25 and 1.0, so a roll below 0.25 picks the first variant.
                cumulative[i] = sum / total;
                maxRadius = Math.max(maxRadius, list.get(i).maxRadius());
            }
            sets.put(species, new Set(list.toArray(new TreeTemplate[0]), cumulative, maxRadius));
        });
        loaded = sets;
        SeedRenderer.LOGGER.info("Seed Renderer loaded {} tree templates for {}",
            variants.values().stream().mapToInt(List::size).sum(), sets.keySet());
    }

    /** The species' captured variants, or null when it has none (or none were loaded). */
    public static Set of(TreeSpecies species) {
        // The volatile field is read once, so the null check and the lookup use the same map.
        Map<TreeSpecies, Set> sets = loaded;
        return sets == null ? null : sets.get(species);
    }
}
