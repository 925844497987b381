package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for Forge 1.20.1's IEventBus: listeners are an object's (or a class's static) public methods
 * marked @SubscribeEvent, called with each posted event of their parameter's type.
 */
public final class IEventBus {
    private record Listener(Class<?> type, Consumer<Event> call) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** Registers the @SubscribeEvent methods: static ones of a Class, instance ones of an object. */
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)
                    || Modifier.isStatic(method.getModifiers()) != statics || method.getParameterCount() != 1) {
                continue;
            }
            Object receiver = statics ? null : target;
            listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                try {
                    method.invoke(receiver, event);
                } catch (InvocationTargetException thrown) {
                    throw thrown.getCause() instanceof RuntimeException runtime ? runtime
                            : new RuntimeException(thrown.getCause());
                } catch (IllegalAccessException unreachable) {
                    throw new IllegalStateException(unreachable);
                }
            }));
        }
    }

    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, event -> listener.accept(type.cast(event))));
    }

    /** Calls every listener whose type the event is. */
    public void post(Event event) {
        for (Listener listener : listeners) {
            if (listener.type().isInstance(event)) {
                listener.call().accept(event);
            }
        }
    }
}
