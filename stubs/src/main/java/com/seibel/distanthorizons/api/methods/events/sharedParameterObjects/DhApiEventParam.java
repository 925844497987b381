package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

/** Stand-in for Distant Horizons' DhApiEventParam: what an event hands its handlers. */
public final class DhApiEventParam<T> {
    public final T value;

    public DhApiEventParam(T value) {
        this.value = value;
    }
}
