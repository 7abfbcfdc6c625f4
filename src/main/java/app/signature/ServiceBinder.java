/*
 * An Android ServiceConnection that keeps the bound service's binder, cast to TBinder. It reports
 * each connect and disconnect to the listener given at construction, as a ChangeEvent carrying a
 * ConnectionState. binder is null before the first connection and after a disconnection, so code
 * using it must check first.
 */
package app.signature;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceBinder<TBinder extends IBinder> implements ServiceConnection {
    public TBinder binder;
    public final ConnectionStateListener listener;

    public enum ConnectionState {
        Disconnected,
        Connected;
    }

    public interface ConnectionStateListener {
        void onStateChanged(ChangeEvent<ConnectionState> changeEvent);
    }

    public ServiceBinder(ConnectionStateListener listener2) {
        this.listener = listener2;
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast is unchecked because of erasure, so a binder of the wrong type fails only
        // later, where it is used as a TBinder.
        this.binder = (TBinder) service;
        this.listener.onStateChanged(new ChangeEvent<>(this, ConnectionState.Connected));
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName className) {
        // The binder is cleared before the listener is told, so a listener reacting to
        // Disconnected already sees null.
        this.binder = null;
        this.listener.onStateChanged(new ChangeEvent<>(this, ConnectionState.Disconnected));
    }
}
