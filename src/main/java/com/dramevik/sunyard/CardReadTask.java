/*
 * Reads a card in two steps on a worker thread: executeCardCommand starts the read with readMode
 * and timeout, and only a "200" from it leads to readCardResult with resultTimeout. Each step's
 * failure code and message go to notifyCardReadResult, while a null result or an empty first code
 * ends in 600.
 */
package com.dramevik.sunyard;

class CardReadTask implements Runnable {
    final DeviceController owner;
    final int readMode;
    final int timeout;
    final int resultTimeout;

    CardReadTask(DeviceController owner, final int readMode, final int timeout, final int resultTimeout) {
        this.owner = owner;
        this.readMode = readMode;
        this.timeout = timeout;
        this.resultTimeout = resultTimeout;
    }

    @Override
    public void run() {
        if (owner.isConnected()) {
            String[] readResult = owner.executeCardCommand(readMode, timeout);
            if (readResult != null && !readResult[0].isEmpty()) {
                if (!readResult[0].equalsIgnoreCase("200")) {
                    owner.notifyCardReadResult(Integer.parseInt(readResult[0]), readResult[1], "");
                    return;
                }

                // readCardResult appends to the array it is given, so finalResult[2] holds the
                // first step's data followed by the result data.
                String[] finalResult = owner.readCardResult(readResult, resultTimeout);
                if (finalResult != null) {
                    if (finalResult[0].equalsIgnoreCase("200")) {
                        owner.notifyCardReadResult(200, "Success", finalResult[2]);
                        return;
                    }

                    owner.notifyCardReadResult(Integer.parseInt(finalResult[0]), finalResult[1], "");
                    return;
                }
            }

            owner.notifyCardReadResult(600, "Unknown Exception", "");
        } else {
            owner.notifyCardReadResult(2, "Device not connected", "");
        }

    }
}
