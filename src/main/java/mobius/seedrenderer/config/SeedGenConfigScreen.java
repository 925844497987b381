/*
 * Lays out a column of widgets that each write straight into the shared SeedGenConfig as they
 * change, then persists nothing until the screen closes. On close it saves the file, notifies the
 * extended render distance code when Distant Horizons is present, and returns to the parent
 * screen. Which distant terrain modes are offered, and what the Auto label reads, depend on
 * whether Distant Horizons is present and what FastDistantTerrain reports. A nested slider maps
 * its 0..1 position onto the extended distance steps, with off at the bottom.
 */
package mobius.seedrenderer.config;

import java.util.List;

import mobius.seedrenderer.dh.ExtendedRenderDistance;
import mobius.seedrenderer.dh.FastDistantTerrain;
import mobius.seedrenderer.platform.Services;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * SeedGen's settings screen, usable with or without Distant Horizons installed.
 */
public final class SeedGenConfigScreen extends Screen {
	private static final Component TITLE = Component.m_237113_("Distant Horizons SeedGen");
	private static final int BUTTON_WIDTH = 200;
	private static final int BUTTON_HEIGHT = 20;
	private static final int ROW_SPACING = 24;
	private static final int NOTE_OFFSET = 44;

	private final Screen parent;
	/**
	 * This is the same instance SeedGenConfig.get() hands to the rest of the mod, so each toggle
	 * changes the live settings object at once, before anything is saved.
	 */
	private final SeedGenConfig config = SeedGenConfig.get();
	/**
	 * Set at the end of m_7856_ and read on every render to decide whether the footer note fits
	 * below the rows.
	 */
	private int rowsBottom;

	public SeedGenConfigScreen(Screen parent) {
		super(TITLE);
		this.parent = parent;
	}

	@Override
	protected void m_7856_() {
		// This is the left edge that centres a button; with a width of 427 it is 213 - 100 = 113.
		int centreX = f_96543_ / 2 - BUTTON_WIDTH / 2;
		// Starts 96 pixels above the middle but never above 36, so the rows stay below the title
		// drawn at y 16; a height of 240 gives 120 - 96 = 24, raised to 36.
		int y = Math.max(36, f_96544_ / 2 - 96);

		m_142416_(withTooltip(CycleButton.m_168916_(config.enabled)
				.m_168936_(centreX, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237113_("SeedGen"),
						(button, value) -> config.enabled = value),
				"""
					The master switch.
					
					Off hands distant terrain back to Distant Horizons entirely — slower, but it generates real chunks and is always correct.
					
					Takes effect when you next enter a world."""));
		y += 30;

		List<SeedGenConfig.DistantTerrain> terrainChoices = distantTerrainChoices();
		// A saved mode that is not offered, such as SMOOTH when only AUTO and FULL are listed, is
		// shown as AUTO. The config keeps its value until the user cycles the button.
		SeedGenConfig.DistantTerrain shownTerrain = terrainChoices.contains(config.distantTerrain)
				? config.distantTerrain : SeedGenConfig.DistantTerrain.AUTO;
		m_142416_(withTooltip(CycleButton.<SeedGenConfig.DistantTerrain>m_168894_(
						SeedGenConfigScreen::distantTerrainLabel)
				.m_232502_(terrainChoices)
				.m_168948_(shownTerrain)
				.m_168936_(centreX, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237113_("Distant terrain"),
						(button, value) -> config.distantTerrain = value),
				distantTerrainTooltip(terrainChoices)));
		y += ROW_SPACING;

		// The slider starts from extendedDistance() rather than the raw field, so any stored value
		// of 4096 or less shows as Off.
		m_142416_(withTooltip(new ExtendedDistanceSlider(centreX, y, config),
				"""
					Experimental. Lets Distant Horizons draw terrain further than its own limit of 4096 chunks, up to 131072.

					Every doubling of the distance is four times the area, so filling it takes much longer and uses more memory and disk space; at the far end, hours. While on, it replaces Distant Horizons' render distance setting.

					Singleplayer only: servers stop at 4096.

					Takes effect when you close this menu."""));
		y += ROW_SPACING;

		m_142416_(withTooltip(CycleButton.m_168916_(config.structures)
				.m_168936_(centreX, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237113_("Structures"),
						(button, value) -> config.structures = value),
				"""
					Villages, pillager outposts and temples, placed where they really are.

					The most expensive extra — every candidate site costs a surface search and a biome lookup. Turn off for more speed."""));
		y += ROW_SPACING;

		m_142416_(withTooltip(CycleButton.m_168916_(config.trees)
				.m_168936_(centreX, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237113_("Trees"),
						(button, value) -> config.trees = value),
				"""
					Captured tree shapes, rotated and weighted by how often each variant really occurs.

					Off leaves bare terrain, which is roughly what Distant Horizons' own fast generation looks like."""));
		y += ROW_SPACING;

		m_142416_(withTooltip(CycleButton.m_168916_(config.waterFeatures)
				.m_168936_(centreX, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237113_("Water features"),
						(button, value) -> config.waterFeatures = value),
				"""
					Kelp growing from the seabed, sea ice, and the ice sheets around icebergs."""));
		y += ROW_SPACING;

		m_142416_(withTooltip(CycleButton.<SeedGenConfig.Throughput>m_168894_(
						SeedGenConfigScreen::throughputLabel)
				.m_168961_(SeedGenConfig.Throughput.values())
				.m_168948_(config.throughput)
				.m_168936_(centreX, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237113_("Throughput"),
						(button, value) -> config.throughput = value),
				"""
					How hard to push Distant Horizons' internal limits.

					Higher keeps more terrain in flight at once, which costs memory rather than stability. Conservative is close to DH's own behaviour.

					Takes effect after restarting Minecraft."""));
		// The bottom edge of the last row. Only render uses it, to keep the note from overlapping
		// the buttons.
		rowsBottom = y + BUTTON_HEIGHT;

		// Done goes through the same close method as any other way of leaving, so saving and
		// notifying happen on either path.
		m_142416_(Button.m_253074_(Component.m_237113_("Done"), button -> m_7379_())
				.m_252987_(f_96543_ / 2 - BUTTON_WIDTH / 2, f_96544_ - 28, BUTTON_WIDTH, BUTTON_HEIGHT)
				.m_253136_());
	}

	private static Component distantTerrainLabel(SeedGenConfig.DistantTerrain distantTerrain) {
		// Auto shows what it would resolve to right now, for example "Auto (Smooth)". The label is
		// computed each time the button draws its text.
		return Component.m_237113_(distantTerrain == SeedGenConfig.DistantTerrain.AUTO
				? "Auto (" + distantTerrainName(autoResolvesTo()) + ")"
				: distantTerrainName(distantTerrain));
	}

	private static String distantTerrainName(SeedGenConfig.DistantTerrain distantTerrain) {
		return switch (distantTerrain) {
			case AUTO   -> "Auto";
			case SMOOTH -> "Smooth";
			case FULL   -> "Full detail";
		};
	}

	private static String distantTerrainTooltip(List<SeedGenConfig.DistantTerrain> choices) {
		StringBuilder tooltip = new StringBuilder();
		for (SeedGenConfig.DistantTerrain choice : choices) {
			tooltip.append(distantTerrainName(choice)).append(": ").append(switch (choice) {
				case AUTO   -> "best mode for your DH";
				case SMOOTH -> "fills, then pre-builds around you, no dips";
				case FULL   -> "every block everywhere, slowest";
			}).append('\n');
		}
		// One line per offered choice in list order, then a blank line before the note about when
		// it applies.
		return tooltip.append("\nApplies on next world load").toString();
	}

	private static List<SeedGenConfig.DistantTerrain> distantTerrainChoices() {
		// Without Distant Horizons, only AUTO and FULL are offered.
		return Services.distantHorizonsPresent()
				? FastDistantTerrain.availableChoices()
				: List.of(SeedGenConfig.DistantTerrain.AUTO, SeedGenConfig.DistantTerrain.FULL);
	}

	private static SeedGenConfig.DistantTerrain autoResolvesTo() {
		// Without Distant Horizons, Auto always means FULL. With it, Auto becomes SMOOTH whenever
		// FastDistantTerrain reports it enabled for AUTO.
		if (!Services.distantHorizonsPresent()) return SeedGenConfig.DistantTerrain.FULL;
		return FastDistantTerrain.enabled(SeedGenConfig.DistantTerrain.AUTO)
				? SeedGenConfig.DistantTerrain.SMOOTH
				: SeedGenConfig.DistantTerrain.FULL;
	}

	private static Component throughputLabel(SeedGenConfig.Throughput throughput) {
		return Component.m_237113_(switch (throughput) {
			case CONSERVATIVE -> "Conservative";
			case BALANCED     -> "Balanced";
			case AGGRESSIVE   -> "Aggressive";
		});
	}

	private static <T extends AbstractWidget> T withTooltip(T widget, String tooltip) {
		widget.m_257544_(Tooltip.m_257550_(Component.m_237113_(tooltip)));
		return widget;
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(graphics);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 16, 0xFFFFFF);
		// The note at 44 pixels above the bottom is drawn only if it lies more than 2 pixels below
		// the last row. On short windows it is dropped rather than drawn over the buttons.
		if (f_96544_ - NOTE_OFFSET > rowsBottom + 2) {
			graphics.m_280653_(f_96547_, Component.m_237113_("Changes apply to newly generated terrain only"),
					f_96543_ / 2, f_96544_ - NOTE_OFFSET, 0xA0A0A0);
		}
	}

	@Override
	public void m_7379_() {
		// Saving comes first so the file holds the new values before the notification. The
		// extended distance hook is called only when Distant Horizons is present.
		config.save();
		if (Services.distantHorizonsPresent()) {
			ExtendedRenderDistance.onSettingChanged();
		}
		f_96541_.m_91152_(parent);
	}

	/**
	 * A slider over {@link SeedGenConfig#EXTENDED_DISTANCE_STEPS}, with off at the bottom.
	 */
	private static final class ExtendedDistanceSlider extends AbstractSliderButton {
		/**
		 * Ten steps, so the slider has eleven notches counting off.
		 */
		private static final int STEPS = SeedGenConfig.EXTENDED_DISTANCE_STEPS.length;
		private final SeedGenConfig config;

		ExtendedDistanceSlider(int x, int y, SeedGenConfig config) {
			// Starts with an empty message; the m_5695_ call below fills in the real label for the
			// starting position.
			super(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237119_(), toPosition(config.extendedDistance()));
			this.config = config;
			m_5695_();
		}

		@Override
		protected void m_5695_() {
			int chunks = toChunks(f_93577_);
			m_93666_(Component.m_237113_("Extended distance: " + (chunks == 0 ? "Off" : chunks + " chunks")));
		}

		@Override
		protected void m_5697_() {
			// Stores the raw step in chunks. extendedDistance() still applies the 4096 threshold
			// and the cap when the value is read.
			config.extendedDistanceChunks = toChunks(f_93577_);
		}

		/**
		 * Maps a slider position to chunks: the bottom is off, then one notch per step.
		 */
		private static int toChunks(double position) {
			// Scales the 0..1 position to a notch index. For example, 0.25 gives round(2.5) = 3,
			// so steps[2] = 12288; 0.04 rounds to 0, which is off. The Math.min keeps index 10 at
			// the last step.
			int index = (int) Math.round(position * STEPS);
			return index == 0 ? 0 : SeedGenConfig.EXTENDED_DISTANCE_STEPS[Math.min(index, STEPS) - 1];
		}

		private static double toPosition(int chunks) {
			if (chunks == 0) return 0d;
			int nearest = 0;
			// Picks the nearest step; ties keep the lower index because the comparison is strict.
			// For 10000 chunks, 8192 is closer than 12288, so the position is 2/10 = 0.2, and
			// toChunks maps 0.2 back to 8192.
			for (int i = 1; i < STEPS; i++) {
				if (Math.abs(SeedGenConfig.EXTENDED_DISTANCE_STEPS[i] - chunks)
						< Math.abs(SeedGenConfig.EXTENDED_DISTANCE_STEPS[nearest] - chunks)) {
					nearest = i;
				}
			}
			return (nearest + 1) / (double) STEPS;
		}
	}
}
