/*
 * Holds one Otto Bus created when the class loads, so every caller of getBus posts and subscribes
 * on it.
 */
package com.velronor.bus;

import com.squareup.otto.Bus;

/**
 * The one event bus of the app, shared by the activities, the receiver and the torch service.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getBus() {
        return BUS;
    }
}
