/*
 * TorchService fills in the torch_unavailable text, a colon, then the exception's message.
 */
package com.velronor.bus;

/**
 * Posted by the torch service when it can't reach the torch; the error is shown to the user.
 */
public class ShutdownEvent {

    private final String error;

    public ShutdownEvent(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
