// Stand-in for com.dragon.reader.lib.util.AbstractReceiver of the Dragon reader engine inside the Pangle
// novel SDK: a broadcast receiver for a set of actions that hands each one to onReceiveAction.
package com.dragon.reader.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class AbstractReceiver {
    private final Context context;
    private BroadcastReceiver receiver;

    public AbstractReceiver(Context context) {
        this.context = context;
    }

    public abstract void onReceiveAction(Context context, Intent intent, String action);

    /** With deliverSticky, a sticky broadcast already sent (such as the battery level) is handed on at once. */
    public void register(boolean deliverSticky, String... actions) {
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    onReceiveAction(c, intent, intent.getAction());
                }
            }
        };
        Intent sticky = context.registerReceiver(receiver, filter);
        if (deliverSticky && sticky != null && sticky.getAction() != null) {
            onReceiveAction(context, sticky, sticky.getAction());
        }
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
