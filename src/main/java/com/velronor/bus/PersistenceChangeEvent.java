/*
 * Carries only the new ghost-mode flag; TorchService copies it, then enters or leaves the
 * foreground.
 */
package com.velronor.bus;

/**
 * Tells that the ghost-mode (persistence) setting changed.
 */
public class PersistenceChangeEvent {

    private final boolean persist;

    public PersistenceChangeEvent(boolean persist) {
        this.persist = persist;
    }

    public boolean isPersist() {
        return persist;
    }
}
