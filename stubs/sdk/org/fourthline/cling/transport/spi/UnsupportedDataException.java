// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
package org.fourthline.cling.transport.spi;

public class UnsupportedDataException extends RuntimeException {

    public UnsupportedDataException(String s) {
        super(s);
    }
}
