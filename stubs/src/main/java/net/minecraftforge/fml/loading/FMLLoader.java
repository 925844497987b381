package net.minecraftforge.fml.loading;

/** Stand-in for Forge 1.20.1's FMLLoader: the loading mod list, there from the start. */
public final class FMLLoader {
    private static final LoadingModList LOADING_MOD_LIST = new LoadingModList();

    private FMLLoader() {
    }

    public static LoadingModList getLoadingModList() {
        return LOADING_MOD_LIST;
    }
}
