/*
 * Tests the key-event receiver's binder plumbing by putting a Stub behind a plain Binder whose
 * onTransact forwards to it, so asInterface sees no local interface and every call crosses parcels
 * through a proxy. The tests cover event and result delivery, the thrown error coming back, the
 * same-process shortcut, the static default implementation, and descriptor and token checks. Each
 * test reads the shared received list, which is fresh per test instance.
 */
package io.github.galrevan.keymapper.api;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.KeyEvent.KEYCODE_A;
import static android.view.KeyEvent.KEYCODE_B;
import static android.view.KeyEvent.KEYCODE_Z;
import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IKeyEventReceiverTest {
    /**
     * Keeps call order and nulls, so tests can index it directly.
     */
    private final List<KeyEvent> received = new ArrayList<>();

    /** Records each event; handles A, throws on Z. */
    private final IKeyEventReceiver.Stub receiver = new IKeyEventReceiver.Stub() {
        @Override
        public boolean onKeyEvent(KeyEvent event) {
            // Z throws before recording, so a Z event never reaches the list.
            if (event != null && event.getKeyCode() == KEYCODE_Z) throw new IllegalStateException();
            received.add(event);
            return event != null && event.getKeyCode() == KEYCODE_A;
        }
    };

    /** The other process's binder: no interface attached, so asInterface makes a Proxy. */
    private final Binder remote = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Forwarding keeps the stub out of this binder's local lookup, which forces the proxy
            // path.
            return receiver.transact(code, data, reply, flags);
        }
    };

    @Test
    public void proxyCarriesEventsAndResults() throws RemoteException {
        IKeyEventReceiver proxy = IKeyEventReceiver.Stub.asInterface(remote);
        // The proxy wraps the forwarding binder, not the receiver.
        assertSame(remote, proxy.asBinder());
        assertTrue(proxy.onKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_A)));
        assertFalse(proxy.onKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_B)));
        assertFalse(proxy.onKeyEvent(null));
        assertEquals(KEYCODE_A, received.get(0).getKeyCode());
        assertEquals(ACTION_UP, received.get(1).getAction());
        assertEquals(KEYCODE_B, received.get(1).getKeyCode());
        assertNull(received.get(2));
        // The stub's exception is written into the reply and rethrown by the proxy.
        assertThrows(IllegalStateException.class, () -> proxy.onKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_Z)));
    }

    @Test
    public void sameProcessGivesTheReceiverItself() throws RemoteException {
        assertNull(IKeyEventReceiver.Stub.asInterface(null));
        // A local binder returns the stub itself, with no proxy.
        assertSame(receiver, IKeyEventReceiver.Stub.asInterface(receiver));
        IKeyEventReceiver none = new IKeyEventReceiver.Default();
        assertFalse(none.onKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_A)));
        assertNull(none.asBinder());
    }

    /** Set once per class loader, so all its rules run here. */
    @Test
    public void defaultImplServesUnhandledCallsOnce() throws RemoteException {
        // Null is refused without locking the slot; the first non-null value locks it, so these
        // steps must stay in this order.
        assertFalse(IKeyEventReceiver.Stub.setDefaultImpl(null));
        assertTrue(IKeyEventReceiver.Stub.setDefaultImpl(receiver));
        assertSame(receiver, IKeyEventReceiver.Stub.getDefaultImpl());
        KeyEvent event = new KeyEvent(ACTION_DOWN, KEYCODE_A);
        // a plain Binder leaves the call unhandled
        assertTrue(IKeyEventReceiver.Stub.asInterface(new Binder()).onKeyEvent(event));
        // Same instance, since the proxy calls the default directly after the binder returns
        // false.
        assertSame(event, received.get(0));
        assertThrows(IllegalStateException.class, () -> IKeyEventReceiver.Stub.setDefaultImpl(null));
    }

    @Test
    public void binderAnswersDescriptorAndRefusesAnotherToken() throws RemoteException {
        Parcel reply = Parcel.obtain();
        assertTrue(receiver.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        assertEquals("io.github.galrevan.keymapper.api.IKeyEventReceiver", reply.readString());
        // Unknown code 2 is not handled.
        assertFalse(receiver.transact(2, Parcel.obtain(), Parcel.obtain(), 0));
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("other");
        data.writeInt(0);
        Parcel refused = Parcel.obtain();
        receiver.transact(1, data, refused, 0);
        // The token check fails before the receiver runs, so nothing is recorded.
        assertThrows(SecurityException.class, refused::readException);
        assertTrue(received.isEmpty());
    }
}
