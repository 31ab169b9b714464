package com.velronor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.velronor.bus.BusProvider;
import com.velronor.bus.ToggleRequestEvent2;
import com.squareup.otto.Bus;

public class AutoOffAlarmReceiver extends WakefulBroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // Send request to switch off flashlight
        Bus bus=BusProvider.getBus();
        bus.register(this);
        // Registers only for the duration of this single post, then asks the bus to switch the
        // flashlight off.
        bus.post(new ToggleRequestEvent2(false,false,1));
        bus.unregister(this);
        // The switch of a resumed main screen goes off, and an open screen light closes.
        context.sendBroadcast(new Intent("com.velronor.updatebroadcast"));
        context.sendBroadcast(new Intent("com.velronor.closescreen"));
        // The fired alarm's PendingIntent is dropped, so the next switch-on sets a new alarm.
        PendingIntent.getBroadcast(context, 0, new Intent(context, AutoOffAlarmReceiver.class), 0).cancel();
    }
}
