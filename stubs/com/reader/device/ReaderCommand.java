// Stand-in for the card reader's SDK (no registry serves it): only the members that the library calls.
package com.reader.device;

/** A command for the reader; it keeps what it was built with. */
public abstract class ReaderCommand {
    public final Object[] params;

    protected ReaderCommand(Object... params) {
        this.params = params;
    }
}
