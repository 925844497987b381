package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.interfaces.events.IDhApiEvent;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

/** Stand-in for Distant Horizons' DhApiLevelLoadEvent: fired when DH loads a level. */
public abstract class DhApiLevelLoadEvent implements IDhApiEvent {
    public abstract void onLevelLoad(DhApiEventParam<EventParam> input);

    public static final class EventParam {
        public final IDhApiLevelWrapper levelWrapper;

        public EventParam(IDhApiLevelWrapper levelWrapper) {
            this.levelWrapper = levelWrapper;
        }
    }
}
