/*
 * Stand-in for the LinearTimer library, which no registry here serves: where a timer is.
 */
package io.github.krtkush.lineartimer;

public enum LinearTimerStates {
    INITIALIZED, ACTIVE, PAUSED, FINISHED
}
