package com.seibel.distanthorizons.api.interfaces.events;

/** Stand-in for Distant Horizons' IDhApiEvent: an event handler a mod binds. */
public interface IDhApiEvent {
}
