// Stand-in for the card reader's SDK (no registry serves it): only the members that the library calls.
package com.reader.device;

public class CardInfoCommand extends ReaderCommand {
    public CardInfoCommand() {
        super();
    }
}
