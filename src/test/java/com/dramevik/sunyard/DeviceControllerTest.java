/*
 * Drives the controller against the stubbed reader under Robolectric. A test queues replies or
 * exceptions on controller.device, starts a task, then waits in next() for the callback. Each
 * task's callback pushes its arguments as a list into results. Besides the reported code, message
 * and data, tests check the commands the stub recorded, in sending order.
 */
package com.dramevik.sunyard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.reader.core.exception.CommunicationException;
import com.reader.core.exception.DeviceException;
import com.reader.device.CardInfoCommand;
import com.reader.device.LoadKeyCommand;
import com.reader.device.ReadCardCommand;
import com.reader.device.ReadResultCommand;
import com.reader.device.ReaderCommand;
import com.reader.device.exception.CardStatusException;
import com.reader.device.exception.PartialResponseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {
    /**
     * Upper-case hex, as BluetoothAdapter.checkBluetoothAddress, which the stub's connect uses,
     * rejects lower-case digits.
     */
    static final String ADDRESS = "00:11:22:AA:BB:CC";
    /**
     * Two header bytes, then data: the expected hex is "12AB" here and "34" for RESULT_REPLY.
     */
    static final byte[] CARD_REPLY = {0x00, 0x00, 0x12, (byte) 0xAB};
    static final byte[] RESULT_REPLY = {0x00, 0x00, 0x34};

    Activity activity;
    DeviceController controller;
    final LinkedBlockingQueue<List<Object>> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new DeviceController(activity);
    }

    /** Idles the main looper until the next callback has arrived there. */
    List<Object> next() throws InterruptedException {
        // After five seconds poll returns null, so a missing callback fails the caller's assertion
        // instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            // Idling runs the messages posted to the main looper; the sleep gives other threads
            // time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return results.poll();
    }

    void connect() throws InterruptedException {
        controller.connectDevice(ADDRESS, "reader", (code, message) -> results.add(Arrays.asList(code, message)));
        assertEquals(Arrays.asList(1, "Device connected successfully"), next());
    }

    void readCardInfo() {
        controller.readCardInfo((code, message, data) -> results.add(Arrays.asList(code, message, data)));
    }

    void startCardRead(int mode) {
        controller.startCardRead(mode, 30, 30, (code, message, data) -> results.add(Arrays.asList(code, message, data)));
    }

    void loadKey(int keyType) {
        controller.loadKey(keyType, new byte[16], (code, message) -> results.add(Arrays.asList(code, message, "")));
    }

    @Test
    public void connectReportsTheOutcomeAndTheState() throws InterruptedException {
        // The stub fails this address with -1, yet code 2 and the stub's message are expected.
        controller.connectDevice("not an address", "reader", (code, message) -> results.add(Arrays.asList(code, message)));
        assertEquals(Arrays.asList(2, "Invalid Bluetooth address: not an address"), next());
        assertEquals(2, controller.getConnectionState());

        connect();
        assertEquals(1, controller.getConnectionState());
    }

    @Test
    public void disconnectReportsAndResetsTheState() throws InterruptedException {
        connect();
        controller.disconnectDevice((code, message) -> results.add(Arrays.asList(code, message)));
        assertEquals(Arrays.asList(2, "Device disconnect successfully"), next());
        assertEquals(2, controller.getConnectionState());

        controller.disconnectDevice((code, message) -> results.add(Arrays.asList(code, message)));
        assertEquals(Arrays.asList(2, "Device not connected"), next());
    }

    @Test
    public void bluetoothTurnedOffIsReported() throws InterruptedException {
        connect();
        // The receiver registered while connecting is expected to report this broadcast as status
        // 2.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(Arrays.asList(2, "Bluetooth disconnected"), next());
    }

    @Test
    public void readCardInfoGivesTheReplyAfterItsHeader() throws InterruptedException {
        connect();
        controller.device.queue(CARD_REPLY);
        readCardInfo();
        // The reply 00 00 12 AB minus its header; card info gets no trailing line break.
        assertEquals(Arrays.asList(200, "Success", "12AB"), next());
        assertTrue(controller.device.sent().get(0) instanceof CardInfoCommand);
    }

    @Test
    public void cardReadSendsFlagsByModeThenAsksForTheResult() throws InterruptedException {
        connect();
        // Read-card first parameter for modes 0 to 3; kept as bytes so they equal the boxed Byte
        // in params.
        byte[] flags = {(byte) 0x81, 0x01, (byte) 0xC1, 0x41};
        for (int mode = 0; mode < 4; mode++) {
            controller.device.queue(CARD_REPLY);
            controller.device.queue(RESULT_REPLY);
            startCardRead(mode);
            // Each reply's hex after its header plus a line break, card first.
            assertEquals(Arrays.asList(200, "Success", "12AB\n34\n"), next());
            List<ReaderCommand> sent = controller.device.sent();
            // Two commands per mode: mode 2 finds its read at index 4 and its result request at 5.
            ReaderCommand read = sent.get(2 * mode);
            assertTrue(read instanceof ReadCardCommand);
            assertEquals(flags[mode], read.params[0]);
            assertTrue(sent.get(2 * mode + 1) instanceof ReadResultCommand);
        }
    }

    @Test
    public void loadKeySendsTheKeyUnderItsIndex() throws InterruptedException {
        connect();
        for (int keyType = 0; keyType < 4; keyType++) {
            controller.device.queue(new byte[0]);
            loadKey(keyType);
            assertEquals(Arrays.asList(200, "Success", ""), next());
            ReaderCommand command = controller.device.sent().get(keyType);
            assertTrue(command instanceof LoadKeyCommand);
            // Index 5 + keyType, so type 0 gives 5 and type 3 gives 8; the cast is needed because
            // Integer 5 never equals Byte 5.
            assertEquals((byte) (5 + keyType), command.params[0]);
            // Type 1 expects a 16-byte parameter; the others expect 24 bytes ending in eight 0x11
            // bytes.
            byte[] expected = new byte[keyType == 1 ? 16 : 24];
            if (keyType != 1) {
                Arrays.fill(expected, 16, 24, (byte) 0x11);
            }
            assertArrayEquals(expected, (byte[]) command.params[2]);
        }
    }

    /** Each task that talks to the reader, started as the app starts it. */
    final List<Consumer<DeviceControllerTest>> tasks = Arrays.asList(
            DeviceControllerTest::readCardInfo, t -> t.startCardRead(0), t -> t.loadKey(0));

    @Test
    public void tasksRefuseWhenNotConnected() throws InterruptedException {
        for (Consumer<DeviceControllerTest> task : tasks) {
            task.accept(this);
            // When not connected, each task is expected to refuse with code 2 and empty data,
            // sending nothing.
            assertEquals(Arrays.asList(2, "Device not connected", ""), next());
        }
        assertTrue(controller.device.sent().isEmpty());
    }

    @Test
    public void readerErrorsMapTheSameInEveryTask() throws InterruptedException {
        connect();
        // Each row holds the exception, the expected code and the expected message. Device codes
        // -701, -601 and -201 come back positive, 65535 comes back unchanged and other device
        // codes come back as 500. Listed card statuses pass through and others give 400;
        // communication errors give 300.
        Object[][] cases = {
                {new DeviceException(-701, ""), 701, "Bluetooth disconnected"},
                {new DeviceException(-601, ""), 601, "Parsing data timeout"},
                {new DeviceException(-201, ""), 201, "Device busy"},
                {new DeviceException(65535, ""), 65535, "Data parsing failed"},
                {new DeviceException(-301, ""), 500, "Unknown Exception"},
                {new DeviceException(-101, ""), 500, "Unknown Exception"},
                {new DeviceException(-1, ""), 500, "Unknown Exception"},
                {new CardStatusException(37376), 37376, "Read card timeout"},
                {new CardStatusException(37632), 37632, "Read Card fail"},
                {new CardStatusException(25856), 25856, "Read card invalid"},
                {new CardStatusException(1), 400, "Unknown Exception"},
                {new CommunicationException(""), 300, "Unknown Exception"},
        };
        for (Consumer<DeviceControllerTest> task : tasks) {
            for (Object[] c : cases) {
                // Only one answer is queued per case, so card read is expected to stop at the
                // failing read-card command.
                controller.device.queue(c[0]);
                task.accept(this);
                assertEquals(Arrays.asList(c[1], c[2], ""), next());
            }
        }
    }

    @Test
    public void partialResponseSendsTheCommandAgain() throws InterruptedException {
        connect();
        // The normal answers for each task after the retry: the card reply, the card and result
        // replies, and an empty key-load reply.
        Object[][] replies = {{CARD_REPLY}, {CARD_REPLY, RESULT_REPLY}, {new byte[0]}};
        String[] data = {"12AB", "12AB\n34\n", ""};
        for (int i = 0; i < tasks.size(); i++) {
            int before = controller.device.sent().size();
            // Queued first: the first send gets the partial response and the resend gets the
            // normal reply.
            controller.device.queue(new PartialResponseException(new byte[]{1}));
            for (Object reply : replies[i]) {
                controller.device.queue(reply);
            }
            tasks.get(i).accept(this);
            assertEquals(Arrays.asList(200, "Success", data[i]), next());
            List<ReaderCommand> sent = controller.device.sent();
            // One extra send for the retry: card read at i = 1 records read, read again, then
            // result.
            assertEquals(before + 1 + replies[i].length, sent.size());
            assertEquals(sent.get(before).getClass(), sent.get(before + 1).getClass());
        }
    }

    @Test
    public void cardReadReportsAFailedStep() throws InterruptedException {
        connect();
        controller.device.queue(CARD_REPLY);
        // The result request fails after a good read; the expected report is that failure's code
        // with empty data, not the card data.
        controller.device.queue(new DeviceException(-201, ""));
        startCardRead(1);
        assertEquals(Arrays.asList(201, "Device busy", ""), next());

        // An empty read-card reply is expected to end as 600, unlike the 601 mapped from -601.
        controller.device.queue(new byte[0]);
        startCardRead(1);
        assertEquals(Arrays.asList(600, "Unknown Exception", ""), next());
    }

    @Test
    public void cardReadWorksWhereTheLocaleHasOtherDigits() throws InterruptedException {
        connect();
        Locale locale = Locale.getDefault();
        // Arabic-Indic digits by default; the hex must still come out in ASCII.
        Locale.setDefault(Locale.forLanguageTag("ar-EG-u-nu-arab"));
        try {
            controller.device.queue(CARD_REPLY);
            controller.device.queue(RESULT_REPLY);
            startCardRead(1);
            assertEquals(Arrays.asList(200, "Success", "12AB\n34\n"), next());
        } finally {
            // Locale.setDefault is JVM-wide, so it must be restored for other tests.
            Locale.setDefault(locale);
        }
    }
}
