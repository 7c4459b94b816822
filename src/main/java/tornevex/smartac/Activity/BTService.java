/*
 * Bluetooth serial client for the tester. connect() starts a ConnectThread that blocks on the
 * socket connect; on success, connected() replaces it with a ConnectedThread that reads bytes and
 * posts them to the handler. Both threads report back through the synchronized connected() and
 * failed(). These first check that the caller is still the current thread, so a thread cancelled
 * by start, connect or stop cannot change the state later. Each state change is posted as message
 * 1.
 */
package tornevex.smartac.Activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

import tornevex.smartac.util.MyLog;

/**
 * Serial port (SPP) client to the tester. The handler gets: 1 state change (arg1 = state),
 * 2 read (obj = bytes, arg1 = length), 4 device name, 6 connection failed, 7 connection lost.
 */
public class BTService {
    /**
     * The standard Serial Port Profile service UUID.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    static final int STATE_NONE = 0;
    static final int STATE_LISTEN = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private int mState = STATE_NONE;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public BTService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        MyLog.d("BTService.setState " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Ready to connect; the app only connects as a client, so nothing listens.
     */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_LISTEN);
    }

    public synchronized void connect(BluetoothDevice device) {
        // Cancelling first leaves at most one thread alive. This method holds the lock, so the new
        // thread's connected() or failed() must wait for it, and CONNECTING is always posted
        // before the outcome.
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * The bonded device with exactly this name, or null.
     */
    public BluetoothDevice getPairedDeviceByName(String name) {
        // Compared as name.equals(deviceName), so devices with no name are skipped. When several
        // devices share the name, the first in the set's iteration order wins, and an empty set
        // gives null.
        for (BluetoothDevice device : mAdapter.getBondedDevices()) {
            if (name.equals(device.getName())) return device;
        }
        return null;
    }

    /**
     * Not synchronized itself, but every caller is. Closing a socket makes that thread's blocked
     * connect() or read() throw, and the failed() call that follows is ignored because the
     * reference was already cleared here.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void connected(ConnectThread from, BluetoothSocket socket, BluetoothDevice device) {
        // This connect finished after being replaced or cancelled, so its socket is closed and
        // nothing is posted.
        if (mConnectThread != from) {
            close(socket);
            return;
        }
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        // Message 4 carries the name under "device_name" and is sent before the CONNECTED state.
        Message msg = mHandler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    private synchronized void failed(Thread from, int what) {
        // A stale thread's failure is dropped, such as the read error caused by stop() closing the
        // socket. Otherwise the state returns to LISTEN and then what 6 or 7 is posted.
        if (from != mConnectThread && from != mConnectedThread) return;
        mConnectThread = null;
        mConnectedThread = null;
        setState(STATE_LISTEN);
        mHandler.obtainMessage(what).sendToTarget();
    }

    private static void close(BluetoothSocket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            MyLog.e("BTService.close " + e);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            mAdapter.cancelDiscovery();
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
            } catch (IOException | SecurityException e) {
                MyLog.e("BTService.connect " + e);
                close(mSocket);
                failed(this, 6);
                return;
            }
            connected(this, mSocket, mDevice);
        }

        /**
         * If called before the socket was created, there is nothing to close and the thread goes
         * on; connected() then closes that socket on seeing it was replaced.
         */
        void cancel() {
            close(mSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            try {
                InputStream in = mSocket.getInputStream();
                while (true) {
                    int length = in.read(buffer);
                    // End of stream is reported like any read error, as connection lost (7).
                    if (length < 0) throw new IOException("end of stream");
                    // A copy of just the bytes read, so the reused 1024-byte buffer can be
                    // overwritten by the next read before the handler runs.
                    mHandler.obtainMessage(2, length, -1, Arrays.copyOf(buffer, length)).sendToTarget();
                }
            } catch (IOException e) {
                MyLog.e("BTService.read " + e);
                close(mSocket);
                failed(this, 7);
            }
        }

        void cancel() {
            close(mSocket);
        }
    }
}
