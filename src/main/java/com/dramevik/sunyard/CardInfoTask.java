/*
 * Fetches card information from the connected reader on a worker thread that
 * DeviceController.readCardInfo starts, and reports the outcome through owner.postCardInfoResult,
 * which hands it to the UI thread. The task sends one card-info command and sends it again
 * whenever the reader answers only partially. Every other kind of failure becomes a numeric code
 * and a message. On success the response bytes are encoded to text and sent as data with code 200.
 */
package com.dramevik.sunyard;

import com.reader.core.exception.CommunicationException;
import com.reader.core.exception.DeviceException;
import com.reader.core.util.HexConverter;
import com.reader.crypto.util.CryptoUtil;
import com.reader.device.CardInfoCommand;
import com.reader.device.exception.CardStatusException;
import com.reader.device.exception.PartialResponseException;

class CardInfoTask implements Runnable {
    /**
     * Supplies the connection check, the shared device that executes the command, and the method
     * that posts the result.
     */
    final DeviceController owner;

    CardInfoTask(DeviceController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Stays empty unless the reader returns bytes, so a null or empty response still reports
        // 200 with empty data.
        String cardInfo = "";
        byte[] response = null;
        String partialData = "";
        if (owner.isConnected()) {
            CardInfoCommand command = null;
            try {
                command = new CardInfoCommand();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Loops only when a PartialResponseException is caught; every other branch posts a
            // result and returns.
            while (true) {
                try {
                    // Waits for the reader's answer on this worker thread, not the UI thread, with
                    // 100 as the timeout argument.
                    response = owner.device.execute(command, 100);
                } catch (CommunicationException e) {
                    // A communication failure always maps to 300, whatever its cause.
                    owner.postCardInfoResult(300, "Unknown Exception", "");
                    return;
                } catch (DeviceException e) {
                    int code = e.getCode();
                    String message;
                    // Negative device codes become positive ones, e.g. -701 gives 701 and -201
                    // gives 201; -301, -101 and any unlisted code collapse to 500, and 65535
                    // passes through unchanged.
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
                            message = "Unknown Exception";
                            code = 500;
                            break;
                        case 65535:
                            code = 65535;
                            message = "Data parsing failed";
                            break;
                        default:
                            message = "Unknown Exception";
                            code = 500;
                    }

                    owner.postCardInfoResult(code, message, "");
                    return;
                } catch (PartialResponseException e) {
                    // partial responses are collected and the command is retried
                    partialData = partialData + HexConverter.convert(e.getData()) + "\n";
                    continue;
                } catch (CardStatusException e) {
                    int status = e.getStatus();
                    String message;
                    int code;
                    // Listed card statuses are reported as their own value; any other status
                    // becomes 400, which keeps unknown card states apart from the 500 used for
                    // unknown device errors.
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

                    owner.postCardInfoResult(code, message, "");
                    return;
                }

                if (response != null && response.length != 0) {
                    try {
                        // Drops the first four characters of the encoded text, so an encoding of
                        // "ABCD1234" reports "1234"; a result shorter than four characters makes
                        // substring throw, which lands in the 700 branch together with any
                        // encoding failure.
                        cardInfo = CryptoUtil.encode(response).substring(4);
                    } catch (Exception e) {
                        owner.postCardInfoResult(700, "Unknown Exception", "");
                        return;
                    }
                }

                owner.postCardInfoResult(200, "Success", cardInfo);
                return;
            }
        } else {
            owner.postCardInfoResult(2, "Device not connected", "");
        }
    }
}
