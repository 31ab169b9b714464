/*
 * All fields are final except produced; TorchService reads on, persist and mode and applies all
 * three in one step.
 */
package com.velronor.bus;

/**
 * Asks the torch service to switch on or off in a mode (the index into the mode list), with the
 * ghost-mode (persistence) setting. A produced event carries the current state to a new subscriber.
 */
public class ToggleRequestEvent2 {

    private final boolean on;
    private final boolean persist;
    /**
     * Read by TorchService.pattern: 0 SOS, 1 steady, 2 to 10 strobe, any other value steady.
     */
    private final int mode;
    private boolean produced;

    public ToggleRequestEvent2(boolean on, boolean persist, int mode) {
        this.on = on;
        this.persist = persist;
        this.mode = mode;
    }

    public boolean isOn() {
        return on;
    }

    public boolean isPersist() {
        return persist;
    }

    public int getMode() {
        return mode;
    }

    public void setProduced(boolean produced) {
        this.produced = produced;
    }
}
