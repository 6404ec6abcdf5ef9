/*
 * Public entry point for a Bluetooth card reader used from an Activity. Each public request first
 * stores its callback. It then either asks the ConnectionManager singleton to connect or
 * disconnect, or starts a new thread running a task that calls back into this class to execute
 * device commands and post the outcome. Posting goes through runOnUiThread, so results reach the
 * activity's UI thread whichever thread produced them. executeCardCommand and readCardResult share
 * one array shape: {code, message, data} on success and {code, message} on error, so callers check
 * index 0 before reading index 2.
 */
package com.dramevik.sunyard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.dramevik.sunyard.callback.CardInfoCallback;
import com.dramevik.sunyard.callback.CardReadCallback;
import com.dramevik.sunyard.callback.ConnectionCallback;
import com.dramevik.sunyard.callback.KeyLoadCallback;
import com.dramevik.sunyard.util.CardDataParser;
import com.reader.core.ConnectionManager;
import com.reader.core.exception.CommunicationException;
import com.reader.core.exception.DeviceException;
import com.reader.core.util.HexConverter;
import com.reader.device.ReadCardCommand;
import com.reader.device.ReadResultCommand;
import com.reader.device.ReaderDevice;
import com.reader.device.exception.CardStatusException;
import com.reader.device.exception.PartialResponseException;
import com.reader.engine.ReaderEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceController {

    private Activity activity;
    /**
     * Each callback field is replaced by its matching public request before the work starts, so a
     * newer request of the same kind overwrites the callback of one still running.
     */
    ConnectionCallback connectionCallback;
    CardReadCallback cardReadCallback;
    CardInfoCallback cardInfoCallback;
    KeyLoadCallback keyLoadCallback;
    /**
     * Set by connectDevice and read by connectToDevice, so a connect attempt uses the address and
     * name from the latest connectDevice call.
     */
    private String deviceAddress;
    private String deviceName;
    /**
     * Guards register and unregister so neither runs twice in a row.
     */
    private boolean receiverRegistered = false;
    /**
     * Shared by every task; each one calls execute on it directly from its own thread.
     */
    ReaderDevice device;
    private ReaderEngine connector;

    public DeviceController(Activity activity) {
        this.stateReceiver = new BluetoothStateReceiver(this);
        this.activity = activity;
        this.device = new ReaderDevice(activity);
        this.connector = new ReaderEngine();
        this.connector.bindDevice(this.device);
    }

    /**
     * The outcome arrives later on ConnectListener, which posts status 1 on success or 2 on
     * failure.
     */
    final void connectToDevice() {
        ConnectionManager manager = ConnectionManager.getInstance(this.activity);
        manager.connect(this.deviceAddress, this.deviceName, new ConnectListener(this));
    }

    /**
     * Runs the notifier on the UI thread, so worker threads and library listeners can all report
     * status through here.
     */
    void postStatus(final int code, final String message) {
        activity.runOnUiThread(new ConnectionStatusNotifier(this, code, message));
    }

    void postCardInfoResult(final int code, final String message, final String data) {
        this.activity.runOnUiThread(new CardInfoResultNotifier(this, code, message, data));
    }

    String[] executeCardCommand(int readMode, int timeout) {
        // Slots are code, message and data; they stay empty strings when the reader returns
        // nothing, which CardReadTask reports as 600.
        String[] result = new String[]{"", "", ""};
        // Builds the command text from the decimal timeout, a fixed run of digits, the current
        // time as yyMMddHHmmss once the century is cut off, and a fixed suffix. Timeout 60 gives
        // "60000000000005" followed by 12 time digits and "00000000"; the leading part grows with
        // the number of digits in timeout.
        String commandData = timeout + "000000000005" +
                (new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)).format(new Date()).substring(2) + "00000000";
        // Starts at 1 and ORs in mode bits. Mode 0 gives 1|128, which is 129 and is stored as byte
        // -127; mode 1 and any unlisted mode keep 1; mode 2 gives 1|128|64, stored as -63; mode 3
        // gives 1|64, which is 65.
        byte flags = 1;
        switch (readMode) {
            case 0:
                flags = (byte) (flags | 128);
                break;
            case 1:
                break;
            case 2:
                flags = (byte) (flags | 128);
                // falls through: mode 2 also sets the mode 3 flag
            case 3:
                flags = (byte) (flags | 64);
        }

        ReadCardCommand command = new ReadCardCommand(flags, (byte) 0, HexConverter.convert(commandData));
        byte[] response = null;
        String partialData = null;

        // Repeats only after a partial response; every other outcome returns.
        while (true) {
            try {
                // The same timeout value appears in the command text and is passed here as the
                // wait limit.
                response = this.device.execute(command, timeout);
            } catch (CommunicationException e) {
                return new String[]{"300", "Unknown Exception"};
            } catch (DeviceException e) {
                int code = e.getCode();
                String message;
                switch (code) {
                    case -701:
                        code = 701;
                        message = "Bluetooth disconnected";
                        break;
                    case -601:
                        code = 601;
                        message = "Parsing data timeout";
                        break;
                    case -301:
                        message = "Unknown Exception";
                        code = 500;
                        break;
                    case -201:
                        code = 201;
                        message = "Device busy";
                        break;
                    case -101:
                        code = 500;
                        message = "Unknown Exception";
                        break;
                    case 65535:
                        code = 65535;
                        message = "Data parsing failed";
                        break;
                    default:
                        message = "Unknown Exception";
                        code = 500;
                }

                // Errors return a fresh two-element array, so there is no data slot to read.
                return new String[]{code + "", message};
            } catch (PartialResponseException e) {
                // partial responses are collected and the command is retried
                partialData = partialData + HexConverter.convert(e.getData()) + "\n";
                continue;
            } catch (CardStatusException e) {
                String message;
                int status = e.getStatus();
                int code;
                switch (status) {
                    case 37376:
                        code = 37376;
                        message = "Read card timeout";
                        break;
                    case 37632:
                        code = 37632;
                        message = "Read Card fail";
                        break;
                    case 25856:
                        code = 25856;
                        message = "Read card invalid";
                        break;
                    default:
                        message = "Unknown Exception";
                        code = 400;
                }

                return new String[]{code + "", message};
            }

            if (response == null || response.length == 0) {
                return result;
            }

            // Appends to the empty data slot, so the data is just the parsed card data.
            result[2] = result[2] + CardDataParser.parseCardData(response);
            result[1] = "Success";
            result[0] = "200";
            return result;
        }
    }

    /**
     * Fetches the outcome of the read started by executeCardCommand and extends the array that
     * call produced. On success the same array comes back with parsed result data appended to
     * index 2. An empty response returns it untouched with its earlier code. Errors return a new
     * two-element array in the same code scheme.
     */
    String[] readCardResult(String[] result, int timeout) {
        ReadResultCommand command = new ReadResultCommand((byte) 0);
        byte[] response = null;
        String partialData = null;

        while (true) {
            try {
                response = this.device.execute(command, timeout);
            } catch (CommunicationException e) {
                return new String[]{"300", "Unknown Exception"};
            } catch (DeviceException e) {
                int code = e.getCode();
                String message;
                switch (code) {
                    case -701:
                        message = "Bluetooth disconnected";
                        code = 701;
                        break;
                    case -601:
                        message = "Parsing data timeout";
                        code = 601;
                        break;
                    case -301:
                        code = 500;
                        message = "Unknown Exception";
                        break;
                    case -201:
                        code = 201;
                        message = "Device busy";
                        break;
                    case -101:
                        message = "Unknown Exception";
                        code = 500;
                        break;
                    case 65535:
                        message = "Data parsing failed";
                        code = 65535;
                        break;
                    default:
                        message = "Unknown Exception";
                        code = 500;
                        break;
                }

                return new String[]{code + "", message};
            } catch (PartialResponseException e) {
                // partial responses are collected and the command is retried
                partialData = partialData + HexConverter.convert(e.getData()) + "\n";
                continue;
            } catch (CardStatusException e) {
                String message;
                int code = e.getStatus();
                switch (code) {
                    case 37376:
                        code = 37376;
                        message = "Read card timeout";
                        break;
                    case 37632:
                        code = 37632;
                        message = "Read Card fail";
                        break;
                    case 25856:
                        message = "Read card invalid";
                        code = 25856;
                        break;
                    default:
                        message = "Unknown Exception";
                        code = 400;
                }

                return new String[]{code + "", message};
            }

            if (response == null || response.length == 0) {
                return result;
            }

            result[2] = result[2] + CardDataParser.parseResultData(response);
            result[1] = "Success";
            result[0] = "200";
            return result;
        }
    }

    /**
     * Asks the ConnectionManager singleton on every call instead of caching, so the answer
     * reflects the manager's current state.
     */
    final boolean isConnected() {
        return ConnectionManager.getInstance(this.activity).isConnected();
    }
    private BroadcastReceiver stateReceiver;
    /**
     * Listens for BluetoothAdapter state changes; a second call while registered does nothing.
     */
    final void registerStateReceiver() {
        if (!this.receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.activity.registerReceiver(this.stateReceiver, filter);
            this.receiverRegistered = true;
        }

    }

    /**
     * Skipping when not registered avoids the IllegalArgumentException Android raises for
     * unregistering a receiver it does not know.
     */
    final void unregisterStateReceiver() {
        if (this.receiverRegistered) {
            this.activity.unregisterReceiver(this.stateReceiver);
            this.receiverRegistered = false;
        }

    }

    final void notifyKeyLoadResult(final int code, final String message) {
        activity.runOnUiThread(new KeyLoadResultNotifier(this, code, message));
    }

    final void notifyCardReadResult(final int code, final String message, final String data) {
        this.activity.runOnUiThread(new CardReadResultNotifier(this, code, message, data));
    }

    /**
     * Returns 1 when connected and 2 otherwise, the same values postStatus uses.
     */
    public int getConnectionState() {
        return this.isConnected() ? 1 : 2;
    }

    /**
     * The fields are set before Thread.start, which guarantees the new thread sees them.
     */
    public void connectDevice(final String address, final String name, ConnectionCallback callback) {
        this.deviceAddress = address;
        this.deviceName = name;
        this.connectionCallback = callback;
        (new Thread(new ConnectTask(this))).start();
    }

    /**
     * The receiver is removed even when no connection exists; the result arrives through
     * DisconnectListener or, if not connected, as status 2 straight away.
     */
    public void disconnectDevice(ConnectionCallback callback) {
        this.connectionCallback = callback;
        this.unregisterStateReceiver();
        if (this.isConnected()) {
            ConnectionManager.getInstance(this.activity).disconnect(new DisconnectListener(this));
        } else {
            this.postStatus(2, "Device not connected");
        }

    }

    /**
     * Each call starts its own thread; nothing here waits for or queues behind an earlier request.
     */
    public void readCardInfo(CardInfoCallback callback) {
        this.cardInfoCallback = callback;
        (new Thread(new CardInfoTask(this))).start();
    }

    /**
     * readMode selects the command flags in executeCardCommand; timeout is used for the first step
     * and resultTimeout for the second.
     */
    public void startCardRead(final int readMode, final int timeout, final int resultTimeout, CardReadCallback callback) {
        this.cardReadCallback = callback;
        (new Thread(new CardReadTask(this, readMode, timeout, resultTimeout))).start();
    }

    /**
     * keyData must hold at least 16 bytes for key types 0, 2 and 3, which copy that many bytes.
     */
    public void loadKey(final int keyType, final byte[] keyData, KeyLoadCallback callback) {
        this.keyLoadCallback = callback;
        (new Thread(new KeyLoadTask(this, keyType, keyData))).start();
    }


}
