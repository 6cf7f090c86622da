/*
 * Reports connectivity changes to one listener. open registers an inner broadcast receiver for the
 * connectivity-change action, and each broadcast checks the active network and calls the
 * listener's connected or disconnected method; close unregisters it. The listener field is guarded
 * by this object's lock, so setListener can swap it while broadcasts arrive.
 */
package ai.dordevik.nura.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver {

    private ConnectivityManager connMgr;
    private Listener listener;
    private Receiver receiver;
    private Context context;

    public interface Listener {
        void onNetworkConnected();
        void onNetworkDisconnected();
    }


    public NetworkReceiver(Context context) {
        this.context = context;
        connMgr = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
    }


    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    public void open() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new Receiver();
        context.registerReceiver(receiver, filter);
    }

    public void close() {
        try {
            // Before open, or after an earlier close, the receiver is not registered; the
            // resulting exception is caught, so close is harmless then.
            context.unregisterReceiver(receiver);
        }
        catch (NullPointerException | IllegalArgumentException e) {
            e.getMessage();
        }
    }

    public synchronized boolean isOnline() {
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Online only when an active network exists and is both connected and in the CONNECTED
        // state; with no active network the info is null and the result is false.
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is read before the lock is taken, and the listener is called while the
            // lock is held, so setListener waits until the callback returns.
            boolean online = isOnline();
            synchronized (NetworkReceiver.this) {
                if (listener != null) {
                    if (online) {
                        listener.onNetworkConnected();
                    }
                    else {
                        listener.onNetworkDisconnected();
                    }
                }
            }
        }

    }
}
