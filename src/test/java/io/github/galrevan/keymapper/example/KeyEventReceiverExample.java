package io.github.galrevan.keymapper.example;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import io.github.galrevan.keymapper.api.IKeyEventReceiver;
import io.github.galrevan.keymapper.inputmethod.latin.BuildConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Example, not a test: sends key events to a receiver through a Proxy and prints the results. */
@RunWith(RobolectricTestRunner.class)
public class KeyEventReceiverExample {
    @Test
    public void run() throws RemoteException {
        System.out.println(BuildConfig.APPLICATION_ID + " " + BuildConfig.VERSION_NAME
                + " (" + BuildConfig.VERSION_CODE + ")");
        // The receiver handles the volume keys and nothing else.
        IKeyEventReceiver.Stub receiver = new IKeyEventReceiver.Stub() {
            @Override
            public boolean onKeyEvent(KeyEvent event) {
                System.out.println("receiver got " + event);
                return event != null && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                        || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN);
            }
        };
        // Stands for the other process's binder, so asInterface hands back a Proxy.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return receiver.transact(code, data, reply, flags);
            }
        };
        IKeyEventReceiver proxy = IKeyEventReceiver.Stub.asInterface(remote);
        KeyEvent[] events = {
            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP),
            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A),
            null,
        };
        for (KeyEvent event : events) {
            System.out.println("sent " + (event == null ? "null" : "key " + event.getKeyCode())
                    + " -> handled: " + proxy.onKeyEvent(event));
        }
    }
}
