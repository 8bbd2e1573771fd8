/*
 * Tracks one file download split into numbered blocks starting at 1. The run loop wakes every 100
 * ms, takes the lowest block that is neither loaded nor in flight, pairs it with a node that the
 * assigner thread found holding the file and that is not busy, and starts a Downloader thread for
 * that pair. Downloaders report back through fuegeNeuenGeladenenBlockHinzu or
 * blockZumLadenFreigeben, which update the shared block and node lists. Buffered block data goes
 * to the DownloadManager every 100 blocks and once more when no block is left; stopDownload ends
 * both loops.
 */
package pelsatro;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import pelsatro.com.PelsaTro;
import pelsatro.com.client.I_ShareItem;

public class DownloadItem implements Runnable{
    private long downloadID = -1;
    private I_ShareItem sItem = null;
    /**
     * Block numbers whose data has arrived; this list is what the control file stores for a later
     * resume.
     */
    private Vector<Integer> geladeneBloecke = new Vector<Integer>();
    /**
     * Data received since the last write, keyed by block number; it is cleared after each
     * 100-block write, so it holds only part of the loaded blocks.
     */
    private HashMap<Integer, byte[]> geladeneDaten = new HashMap<Integer, byte[]>();
    /**
     * Blocks handed to a Downloader that has not reported back yet; holeBlockZumLaden skips these.
     */
    private Vector<Integer> ladendeBloecke = new Vector<Integer>();
    private int blockSize = 128;
    private Vector<PelsaTro> nodes= new Vector<PelsaTro>();
    /**
     * Filled by the PelsaTroAssigner thread with nodes that answered a search for the item; run
     * iterates over a copy of it.
     */
    private Vector<PelsaTro> nodesMitZuLadenderDatei = new Vector<PelsaTro>();
    /**
     * Nodes with a block in flight; a node leaves this list when its Downloader reports success or
     * failure.
     */
    private Vector<PelsaTro> ladendeShareNodes = new Vector<PelsaTro>();
    /**
     * Set from other threads through stopDownload and read by run and the Downloader callbacks.
     */
    private volatile boolean stopDownloading = false;
    private DownloadManager dManager = null;
    private PelsaTroAssigner assigner = null;

    public DownloadItem(long downloadID, Vector<PelsaTro> nodes, I_ShareItem item, int blockSize, DownloadManager dManager) {
        this.downloadID = downloadID;
        this.sItem = item;
        this.blockSize = blockSize;
        this.nodes = nodes;
        this.dManager = dManager;
        // The assigner gets this object's own nodesMitZuLadenderDatei list, so the nodes it adds
        // become visible to run; it starts here, so the search begins before run is started.
        assigner = new PelsaTroAssigner(nodes, nodesMitZuLadenderDatei, item);
        new Thread(assigner).start();
    }
    /**
     * Resume variant: geladeneBloecke comes from a control file, so those blocks are never handed
     * out again.
     */
    public DownloadItem(long downloadID, Vector<PelsaTro> nodes, I_ShareItem item, int blockSize, DownloadManager dManager, Vector<Integer> geladeneBloecke) {
        this.downloadID = downloadID;
        this.sItem = item;
        this.blockSize = blockSize;
        this.dManager = dManager;
        this.nodes = nodes;
        this.geladeneBloecke = geladeneBloecke;
        assigner = new PelsaTroAssigner(nodes, nodesMitZuLadenderDatei, item);
        new Thread(assigner).start();        
    }

    public Vector<Integer> getGeladeneBloecke() {
        return geladeneBloecke;
    }

    public long getDownloadID() {
        return downloadID;
    }

    public void stopDownload() {
        stopDownloading = true;
        assigner.stopAssigner();
    }

    /**
     * Sucht einen zuladenden Block aus
     *
     * @return Die Nummer des zuladenden Blocks oder -1, wenn alle Blöcke schon geladen sind oder gerade geladen werden.
     */
    public synchronized int holeBlockZumLaden() {
        // Block count is the size divided by blockSize, rounded up: size 200000 with blockSize
        // 65536 gives 3 plus a remainder of 3392, so 4 blocks numbered 1 to 4.
        int blockAnzahl = (int) (sItem.getSize() / blockSize);

        if (sItem.getSize() % blockSize > 0) {
            blockAnzahl++;
        }
        // A file of size 0 has no blocks and returns -1 at once; -1 is also returned when every
        // remaining block is in flight.
        for (int i = 1; i <= blockAnzahl; i++) {
            if (!(geladeneBloecke.contains(new Integer(i)) || (ladendeBloecke.contains(new Integer(i))))) {
                return i;
            }
        }

        return -1;
    }

    public I_ShareItem getShareItem() {
        return sItem;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public HashMap<Integer, byte[]> getBlockDaten() {
        return geladeneDaten;
    }

    public int getGeladeneBloeckeCount() {
        return geladeneBloecke.size();
    }

    public void run() {
        int block = 0;
        while (true) {
            block = holeBlockZumLaden();
            // Because && binds tighter than ||, the loop ends when it is stopped, or when no block
            // is free and no node is busy; while blocks are still in flight it keeps polling.
            if ((block == -1) && (ladendeShareNodes.size() == 0) || stopDownloading) {
                break;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                Logger.getLogger(DownloadItem.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (block > 0) {
                // A copy is iterated because the assigner thread can add nodes during the loop.
                Iterator<PelsaTro> iter = new Vector<PelsaTro>(nodesMitZuLadenderDatei).iterator();
                while (iter.hasNext()) {
                    PelsaTro node = iter.next();
                    // A node stays in ladendeShareNodes until its block is added or released, so
                    // each node loads only one block at a time.
                    if (!ladendeShareNodes.contains(node)) {
                        ladendeShareNodes.add(node);
                        ladendeBloecke.add(block);
                        if (block == 15){
                            System.out.println("");
                        }
                        new Thread(new Downloader(node, this, block, blockSize)).start();
                        break; //FIXME: die schleife abbrechen oder nicht?
                    }
                }
            }
        }
        // The loop ended with no block left to hand out and was not stopped, so the remaining
        // buffered blocks are written and the download is removed from the manager.
        if (block == -1 && !stopDownloading) {
            stopDownloading = true;
            assigner.stopAssigner();
            // Writes the last buffered blocks; the one-argument call also deletes the control file
            // and drops this item from the manager's list.
            dManager.schreibeDownloadDatei(this);
        }
    }

    /**
     * Calls are ignored after a stop, so no data enters the buffer after the final write.
     */
    public synchronized void fuegeNeuenGeladenenBlockHinzu(PelsaTro node, int block, byte[] daten) {
        if (!stopDownloading) {
            geladeneDaten.put(block, daten);
            ladendeBloecke.remove(new Integer(block));
            ladendeShareNodes.remove(node);
            geladeneBloecke.add(block);
            // With 64 KiB blocks, 100 buffered blocks are 6,553,600 bytes. The write passes false
            // so the download stays listed, and the buffer is cleared so those blocks are not
            // written again.
            if (geladeneDaten.size() == 100){
                dManager.schreibeDownloadDatei(this, false);
                geladeneDaten.clear();
            }
        }
    }

    /**
     * Puts a block whose transfer failed back into the pool and frees its node, so holeBlockZumLaden
     * can hand it out again.
     */
    public synchronized void blockZumLadenFreigeben(PelsaTro node, int block) {
        ladendeBloecke.remove(new Integer(block));
        ladendeShareNodes.remove(node);
    }
}
