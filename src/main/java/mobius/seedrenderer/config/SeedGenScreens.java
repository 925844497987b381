package mobius.seedrenderer.config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Helpers for placing a SeedGen button on other screens.
 */
public final class SeedGenScreens {
	/**
	 * Prefix of the simple class name of Distant Horizons' config screens.
	 */
	private static final String DH_CONFIG_SCREEN = "DhConfigScreen";

	private static final int BUTTON_WIDTH = 100;
	private static final int BUTTON_HEIGHT = 20;

	private SeedGenScreens() {}

	/**
	 * Whether {@code screen} is one of Distant Horizons' config screens.
	 */
	public static boolean isDistantHorizonsConfig(Screen screen) {
		// Matching by simple-name prefix needs no compile-time reference to Distant Horizons. Any
		// screen whose simple name has this prefix matches.
		return screen.getClass().getSimpleName().startsWith(DH_CONFIG_SCREEN);
	}

	/**
	 * A button in the top-right corner that opens the SeedGen screen over {@code parent}.
	 */
	public static Button createButton(Minecraft client, Screen parent, int scaledWidth) {
		// Each click opens a fresh SeedGen screen that returns to parent on close. The x position
		// leaves a 6 px margin on the right, matching the top. For example, width 427 gives x 321.
		return Button.m_253074_(Component.m_237113_("SeedGen"),
						button -> client.m_91152_(new SeedGenConfigScreen(parent)))
				.m_252987_(scaledWidth - BUTTON_WIDTH - 6, 6, BUTTON_WIDTH, BUTTON_HEIGHT)
				.m_253136_();
	}
}
