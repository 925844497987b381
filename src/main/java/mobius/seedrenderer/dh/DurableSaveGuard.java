package mobius.seedrenderer.dh;

/** How Distant Horizons' saves are timed: delayed by SaveDelayMixin (the saveDelayMs switch) or DH's own. */
public final class DurableSaveGuard {
    private DurableSaveGuard() {
    }

    public static String summary() {
        return Boolean.getBoolean("seedrenderer.applied.SaveDelayMixin")
                ? "saves delayed " + System.getProperty("seedrenderer.saveDelayMs", "").trim() + " ms"
                : "saves as DH times them";
    }
}
