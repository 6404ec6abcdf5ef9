// Stand-in for the card reader's SDK and for the reader itself: it answers each command with what a caller
// queued on it beforehand, a reply's bytes or an exception, and keeps the commands that it was sent.
package com.reader.device;

import android.content.Context;

import com.reader.core.ConnectionManager;
import com.reader.core.exception.CommunicationException;
import com.reader.core.exception.DeviceException;
import com.reader.device.exception.CardStatusException;
import com.reader.device.exception.PartialResponseException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class ReaderDevice {
    private final Context context;
    private final Deque<Object> replies = new ArrayDeque<>();
    private final List<ReaderCommand> sent = new ArrayList<>();

    public ReaderDevice(Context context) {
        this.context = context;
    }

    /** Queues the answer to the next command: a reply's bytes, or one of the reader's exceptions to throw. */
    public synchronized void queue(Object reply) {
        replies.add(reply);
    }

    public synchronized List<ReaderCommand> sent() {
        return new ArrayList<>(sent);
    }

    public synchronized byte[] execute(ReaderCommand command, int timeout)
            throws CommunicationException, DeviceException, CardStatusException, PartialResponseException {
        if (!ConnectionManager.getInstance(context).isConnected()) {
            throw new DeviceException(-701, "Reader not connected");
        }
        sent.add(command);
        Object reply = replies.poll();
        if (reply == null) {
            throw new DeviceException(-601, "No reply within " + timeout);
        }
        if (reply instanceof byte[] bytes) {
            return bytes;
        }
        if (reply instanceof CommunicationException e) {
            throw e;
        }
        if (reply instanceof DeviceException e) {
            throw e;
        }
        if (reply instanceof CardStatusException e) {
            throw e;
        }
        throw (PartialResponseException) reply;
    }
}
