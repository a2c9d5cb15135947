package com.obvoTo.androidapp.eventBus;

import com.squareup.otto.Bus;

/** The one Otto bus between the activity and the shown list. */
public class GlobalBus {
    private static Bus sBus;

    public static Bus getBus() {
        if (sBus == null) {
            sBus = new Bus();
        }
        return sBus;
    }
}
