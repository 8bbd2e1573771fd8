package pelsatro.com.client.irc;

import java.util.Vector;

import pelsatro.com.client.I_ComModul;
import pelsatro.com.client.I_ShareItem;

/**
 * Diese Klasse ist das Kommunikationsmodul zwischen IRC und PelsaTro.
 */
public class ComModul_IRC extends I_ComModul {

    /**
     * Empty unless the channel constructor is used; the no-argument constructor leaves it empty.
     */
    private String channel = "";

    public ComModul_IRC() {
        initComModul();
    }

    public ComModul_IRC(String channel) {
        initComModul();
        this.channel = channel;
    }

    /**
     * Both constructors call this first, so every instance carries the name "IRC" and ID 2 before
     * anything else is set.
     */
    private void initComModul() {
        comModulBezeichnung = "IRC";
        comModulID = 2;
    }

    /**
     * Empfaengt einen Block einer Datei. Noch nicht umgesetzt, liefert immer null.
     * @param item
     * @param blockNumber
     * @param blockSize
     */
    @Override
    public byte[] receiveFile(I_ShareItem item, int blockNumber, int blockSize) {
        // Every block comes back as null, so callers must cope with a null result.
        return null;
    }

    @Override
    public Vector<I_ShareItem> searchShareItems(Object condition) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void stopReplayingToRequests() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Thread, welcher standardmaessig immer laufen sollte. Was er genau tut ist ja nach Implementierung unter-
     * schiedlich.
     */
    @Override
    public void run() {
        // Any call throws at once, including one made by a thread started on this module.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Prueft, ob mit dem Knoten verhandelt werden darf. Noch nicht umgesetzt.
     * @param publicKey
     * @param passphrase
     * @return
     */
    @Override
    public boolean isAllowedToNegotiate(String publicKey, String passphrase) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
