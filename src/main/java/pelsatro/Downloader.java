/*
 * Fetches one block from one node on its own thread; data that is not null is stored in the
 * DownloadItem, and null puts the block and the node back for another try.
 */
package pelsatro;

import pelsatro.com.PelsaTro;

public class Downloader implements Runnable {

    private PelsaTro node = null;
    private DownloadItem dItem = null;
    private int block = -1;
    private int blockSize = -1;

    public Downloader(PelsaTro node, DownloadItem dItem, int block, int blockSize) {
        this.dItem = dItem;
        this.block = block;
        this.blockSize = blockSize;
        this.node = node;
    }

    public void run() {
        byte[] daten = node.receiveData(dItem.getShareItem(), block, blockSize);
        if (daten != null) {
            dItem.fuegeNeuenGeladenenBlockHinzu(node, block, daten);
        } else {
            dItem.blockZumLadenFreigeben(node, block);
        }
    }
}
