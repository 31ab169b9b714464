/*
 * Stand-in for the LinearTimer library, which no registry here serves: a real countdown that
 * fills its LinearTimerView and reports the time left to its listener.
 */
package io.github.krtkush.lineartimer;

import android.os.CountDownTimer;

public class LinearTimer {

    public interface TimerListener {
        void animationComplete();

        void timerTick(long tickUpdateInMillis);

        void onTimerReset();
    }

    private final LinearTimerView view;
    private final long duration;
    private final float preFillAngle;
    private final TimerListener listener;
    private final long updateInterval;
    private LinearTimerStates state = LinearTimerStates.INITIALIZED;
    private CountDownTimer countDown;

    private LinearTimer(Builder builder) {
        view = builder.view;
        duration = builder.duration;
        preFillAngle = builder.preFillAngle;
        listener = builder.listener;
        updateInterval = builder.updateInterval;
        view.setAngle(preFillAngle);
    }

    public LinearTimerStates getState() {
        return state;
    }

    public void startTimer() {
        if (state != LinearTimerStates.INITIALIZED) {
            throw new IllegalStateException("The timer runs or ran already: " + state);
        }
        countDown = new CountDownTimer(duration, updateInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setAngle(preFillAngle + (360 - preFillAngle) * (duration - millisUntilFinished) / duration);
                listener.timerTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                state = LinearTimerStates.FINISHED;
                view.setAngle(360);
                listener.animationComplete();
            }
        }.start();
        state = LinearTimerStates.ACTIVE;
    }

    public void pauseTimer() {
        if (state != LinearTimerStates.ACTIVE) {
            throw new IllegalStateException("The timer doesn't run: " + state);
        }
        countDown.cancel();
        state = LinearTimerStates.PAUSED;
    }

    public void resetTimer() {
        if (state == LinearTimerStates.INITIALIZED) {
            throw new IllegalStateException("The timer hasn't started");
        }
        countDown.cancel();
        view.setAngle(preFillAngle);
        state = LinearTimerStates.INITIALIZED;
        listener.onTimerReset();
    }

    public static class Builder {
        private LinearTimerView view;
        private long duration;
        private float preFillAngle;
        private TimerListener listener;
        private long updateInterval = 1000L;

        public Builder linearTimerView(LinearTimerView view) {
            this.view = view;
            return this;
        }

        public Builder duration(long durationMillis) {
            this.duration = durationMillis;
            return this;
        }

        public Builder preFillAngle(float angle) {
            this.preFillAngle = angle;
            return this;
        }

        public Builder timerListener(TimerListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The first argument names the kind of count; this stand-in has one kind, which reports the
         * time left every updateInterval milliseconds.
         */
        public Builder getCountUpdate(int countType, long updateInterval) {
            this.updateInterval = updateInterval;
            return this;
        }

        public LinearTimer build() {
            return new LinearTimer(this);
        }
    }
}
