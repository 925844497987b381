package net.minecraft.client.gui.components;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft 1.20.1's CycleButton: a button stepping through values, shown "Caption: value". */
public final class CycleButton<T> extends AbstractWidget {
    private final Component caption;
    private final List<T> values;
    private final Function<T, Component> stringifier;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component caption, List<T> values, T value,
                        Function<T, Component> stringifier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.m_237119_());
        this.caption = caption;
        this.values = values;
        this.value = value;
        this.stringifier = stringifier;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    /** onOffBuilder */
    public static Builder<Boolean> m_168916_(boolean initial) {
        // Uses the literal texts "ON" and "OFF", where Minecraft uses the translated option on and
        // off components.
        return new Builder<Boolean>(on -> Component.m_237113_(on ? "ON" : "OFF"))
                .m_168961_(Boolean.TRUE, Boolean.FALSE).m_168948_(initial);
    }

    /** builder */
    public static <T> Builder<T> m_168894_(Function<T, Component> stringifier) {
        return new Builder<>(stringifier);
    }

    @Override
    public void onClick(double fraction) {
        int index = values.indexOf(value);
        // This always steps forward and wraps, so the last of three values goes back to the first,
        // while Minecraft's CycleButton steps backward when Shift is held.
        value = values.get((index + 1) % values.size());
        updateMessage();
        onValueChange.onValueChange(this, value);
    }

    private void updateMessage() {
        m_93666_(Component.m_237113_(caption.getString() + ": " + stringifier.apply(value).getString()));
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> stringifier;
        private List<T> values = List.of();
        private T initial;

        private Builder(Function<T, Component> stringifier) {
            this.stringifier = stringifier;
        }

        /** withValues(Collection) */
        public Builder<T> m_232502_(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        /** withValues(T...) */
        @SafeVarargs
        public final Builder<T> m_168961_(T... values) {
            return m_232502_(Arrays.asList(values));
        }

        /** withInitialValue */
        public Builder<T> m_168948_(T initial) {
            this.initial = initial;
            return this;
        }

        /** create */
        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component caption,
                                        OnValueChange<T> onValueChange) {
            T start = initial != null ? initial : values.get(0);
            return new CycleButton<>(x, y, width, height, caption, values, start, stringifier, onValueChange);
        }
    }
}
