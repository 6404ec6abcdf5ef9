/*
 * Loads a key into the reader on a worker thread that DeviceController.loadKey starts. keyType
 * chooses the command's slot byte and whether keyData is sent whole or placed into the first 16
 * bytes of a 24-byte buffer. One LoadKeyCommand is then sent with 500 as the timeout argument and
 * sent again after partial responses. Success means execute returned without throwing, since the
 * response is not read. Each failure maps to the same code and message scheme the card tasks use
 * before notifyKeyLoadResult posts it on the UI thread.
 */
package com.dramevik.sunyard;

import com.dramevik.sunyard.util.DesUtil;
import com.reader.core.exception.CommunicationException;
import com.reader.core.exception.DeviceException;
import com.reader.core.util.HexConverter;
import com.reader.crypto.util.CryptoUtil;
import com.reader.device.LoadKeyCommand;
import com.reader.device.exception.CardStatusException;
import com.reader.device.exception.PartialResponseException;

class KeyLoadTask implements Runnable {

    final DeviceController owner;
    final int keyType;
    /**
     * Held by reference as passed, so changes the caller makes before the copy below affect the
     * loaded key.
     */
    final byte[] keyData;

    KeyLoadTask(DeviceController owner, int keyType, byte[] keyData) {
        this.owner = owner;
        this.keyType = keyType;
        this.keyData = keyData;
    }

    @Override
    public void run() {
        if (owner.isConnected()) {
            byte[] baseKey = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
            byte[] masterKey = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
            byte[] keyTail = new byte[]{17, 17, 17, 17, 17, 17, 17, 17};
            byte[] reserveKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            byte[] alternateKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            // Starts as masterKey's 16 bytes followed by keyTail's 8; positions 16 to 23 are never
            // overwritten, so every buffered key ends with keyTail's bytes.
            byte[] keyBuffer = new byte[24];
            System.arraycopy(masterKey, 0, keyBuffer, 0, 16);
            System.arraycopy(keyTail, 0, keyBuffer, 16, 8);
            byte[] keyBlock = new byte[28];
            byte[] encryptedKey = DesUtil.encrypt(baseKey, masterKey);
            byte[] checkValue = DesUtil.encrypt(masterKey, new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
            System.arraycopy(encryptedKey, 0, keyBlock, 0, 16);
            System.arraycopy(keyTail, 0, keyBlock, 16, 8);
            System.arraycopy(checkValue, 0, keyBlock, 24, 4);
            byte[] keyWithCheck = new byte[20];
            System.arraycopy(encryptedKey, 0, keyWithCheck, 0, 16);
            System.arraycopy(checkValue, 0, keyWithCheck, 16, 4);
            LoadKeyCommand command = null;
            String partialData = null;
            // the first 16 bytes of the 24-byte key are replaced by the given key data
            switch(keyType) {
                // keyType 0 to 3 select slot bytes 5 to 8 in order; types 0, 2 and 3 send the
                // 24-byte buffer.
                case 0:
                    // Throws IndexOutOfBoundsException when keyData is shorter than 16 bytes;
                    // bytes past the sixteenth are ignored.
                    System.arraycopy(keyData, 0, keyBuffer, 0, 16);
                    command = new LoadKeyCommand((byte)5, CryptoUtil.Mode.ECB, keyBuffer);
                    break;
                case 1:
                    // Type 1 sends keyData as given, so its length is not fixed to 16 or 24 here.
                    command = new LoadKeyCommand((byte)6, CryptoUtil.Mode.ECB, keyData);
                    break;
                case 2:
                    System.arraycopy(keyData, 0, keyBuffer, 0, 16);
                    command = new LoadKeyCommand((byte)7, CryptoUtil.Mode.ECB, keyBuffer);
                    break;
                case 3:
                    System.arraycopy(keyData, 0, keyBuffer, 0, 16);
                    command = new LoadKeyCommand((byte)8, CryptoUtil.Mode.ECB, keyBuffer);
            }

            // Repeats only after a partial response; every other branch posts and returns.
            while(true) {
                try {
                    // The returned response is discarded; finishing without an exception is what
                    // counts as success.
                    owner.device.execute(command, 500);
                } catch (CommunicationException e) {
                    owner.notifyKeyLoadResult(300, "Unknown Exception");
                    return;
                } catch (DeviceException e) {
                    int errorCode = e.getCode();
                    String message;
                    int code;
                    // -701, -601 and -201 become 701, 601 and 201; -301, -101 and any unlisted
                    // code become 500; 65535 is kept.
                    switch(errorCode) {
                        case -701:
                            code = 701;
                            message = "Bluetooth disconnected";
                            break;
                        case -601:
                            code = 601;
                            message = "Parsing data timeout";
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
                            code = 500;
                            message = "Unknown Exception";
                            break;
                        case 65535:
                            code = 65535;
                            message = "Data parsing failed";
                            break;
                        default:
                            code = 500;
                            message = "Unknown Exception";
                    }

                    owner.notifyKeyLoadResult(code, message);
                    return;
                } catch (PartialResponseException e) {
                    // partial responses are collected and the command is retried
                    partialData = partialData + HexConverter.convert(e.getData()) + "\n";
                    continue;
                } catch (CardStatusException e) {
                    int status = e.getStatus();
                    String message;
                    int code;
                    // Card status values are reported with the same read-card messages the card
                    // tasks use; any other status becomes 400.
                    switch(status) {
                        case 25856:
                            code = 25856;
                            message = "Read card invalid";
                            break;
                        case 37376:
                            code = 37376;
                            message = "Read card timeout";
                            break;
                        case 37632:
                            code = 37632;
                            message = "Read Card fail";
                            break;
                        default:
                            message = "Unknown Exception";
                            code = 400;
                    }

                    owner.notifyKeyLoadResult(code, message);
                    return;
                }

                owner.notifyKeyLoadResult(200, "Success");
                return;
            }
        } else {
            // Code 2 is also the value getConnectionState uses for a missing connection.
            owner.notifyKeyLoadResult(2, "Device not connected");
        }

    }
}
