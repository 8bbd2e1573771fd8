/*
 * Keeps the list of active downloads, gives each a number and runs each on its own thread.
 * Buffered block data is written into the target file under downloadPath, with block n placed at
 * offset (n-1) times the block size. A control file named after the item and its CRC, in
 * controlFilePath, records progress for a resume. A finished download deletes its control file and
 * leaves the list; at shutdown every download is stopped, its buffered blocks are written and its
 * control file is rewritten.
 */
package pelsatro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import pelsatro.com.PelsaTro;
import pelsatro.com.client.I_ShareItem;

public class DownloadManager {
    /**
     * IDs are pre-incremented, so the first download gets 2.
     */
    private long lastDownloadID = 1L;
    private String controlFilePath = "";
    private String downloadPath = "";
    private Vector<DownloadItem> downloads = new Vector<DownloadItem>();

    public DownloadManager(String controlFilePath, String downloadPath) {
        this.controlFilePath = controlFilePath;
        this.downloadPath = downloadPath;
    }

    public void resumeDownload(I_ShareItem item, Vector<PelsaTro> nodes, int blockSize, Vector<Integer> geladeneBloecke) {
        DownloadItem dItem = new DownloadItem(++lastDownloadID, nodes, item, blockSize, this, geladeneBloecke);
        downloads.add(dItem);
        new Thread(dItem).start();
    }

    public void schreibeDownloads() {
        Iterator<DownloadItem> iter = downloads.iterator();
        if (iter.hasNext()) {
            DownloadItem item = iter.next();
        }
    }

    public void downloadHinzufuegen(Vector<PelsaTro> nodes, I_ShareItem item) {
        // New downloads use 64 KiB blocks (65536 bytes); resumed ones keep the block size read
        // from their control file.
        DownloadItem dItem = new DownloadItem(++lastDownloadID, nodes, item, 64*1024, this);
        downloads.add(dItem);
        new Thread(dItem).start();
    }

    /**
     * Each DownloadStatus reads live values from its item, so the returned list reflects progress
     * at the time it is read.
     */
    public Vector<DownloadStatus> getDownloadStati() {
        Vector<DownloadStatus> downStati = new Vector<DownloadStatus>();
        Iterator<DownloadItem> iter = downloads.iterator();
        while (iter.hasNext()) {
            downStati.add(new DownloadStatus(iter.next()));
        }
        return downStati;
    }

    /**
     * The loop ends right after the removal, so the iterator is not advanced over the changed
     * list. Buffered data is not written here and the control file is left as it is.
     */
    public void removeDownload(long dID) {
        Iterator<DownloadItem> items = downloads.iterator();
        while (items.hasNext()) {
            DownloadItem item = items.next();
            if (item.getDownloadID() == dID) {
                item.stopDownload();
                downloads.remove(item);
                break;
            }
        }
    }

    public void schreibeDownloadDatei(DownloadItem dItem) {
        schreibeDownloadDatei(dItem, true);
    }

    /**
     * Names that are not a single plain file name are skipped, so nothing is written outside
     * downloadPath.
     */
    public void schreibeDownloadDatei(DownloadItem dItem, boolean removeFromDownloadArray) {
        if (!istDateiname(dItem.getShareItem().getBezeichnung())) {
            return;
        }
        File f = new File(downloadPath + File.separator + dItem.getShareItem().getBezeichnung());
        try {
            int blockSize = dItem.getBlockSize();
            HashMap<Integer, byte[]> daten = dItem.getBlockDaten();
            Iterator<Integer> keys = daten.keySet().iterator();
            RandomAccessFile ra = new RandomAccessFile(f, "rw");
            while (keys.hasNext()) {
                try {
                    Integer key = keys.next();
                    if (key != null) {
                        // The cast to long happens before the multiply, so offsets past 2 GiB do
                        // not overflow; block 3 with blockSize 65536 starts at 131072.
                        ra.seek((long) (key - 1) * blockSize);
                        byte[] blockDatum = daten.get(key);
                        ra.write(blockDatum, 0, blockDatum.length);
                    }
                } catch (Exception ex) {
                    // The file is closed before rethrowing, and the outer catch then handles the
                    // failure.
                    System.out.println(ex.getMessage());
                    ra.close();
                    throw ex;
                }
            }
            ra.close();
            // Only the final write of a download deletes its control file and removes it from the
            // list; the periodic writes pass false.
            if (removeFromDownloadArray) {
                try {
                    File snFile = new File(controlFilePath + File.separator + dItem.getShareItem().getBezeichnung() + "_" + dItem.getShareItem().getCRC() + ".sn");
                    snFile.delete();
                } catch (Exception ex) {
                }  //FIXME: sollte mal ne Info an die GUI schicken
                downloads.remove(dItem);
            }
        } catch (Exception ex) {
            // Blocks that did not reach the file no longer count as loaded, so they are fetched
            // again and are not listed in the control file.
            dItem.getGeladeneBloecke().removeAll(dItem.getBlockDaten().keySet());
        }
    }

    /**
     * Stopping comes first so no more blocks arrive, then the write, then the control file, so a
     * failed write has already removed its blocks from the loaded list that the control file
     * records.
     */
    void stopDownloadsForClosing() {
        Iterator<DownloadItem> downloadItems = downloads.iterator();
        while (downloadItems.hasNext()) {
            DownloadItem item = downloadItems.next();
            item.stopDownload();
            schreibeDownloadDatei(item, false);
            schreibeSNDatei(item);
        }
    }

    /**
     * Accepts only a name that equals its own last path element: "a.txt" passes, while
     * "dir/a.txt", "..", an empty string and null fail.
     */
    private static boolean istDateiname(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }

    /**
     * Control file format, five lines: name, CRC, size, block size, then the loaded block numbers
     * joined by ':' (an empty line if none). PelsaTroControler.ladeBestehndendeDownloads reads it
     * back.
     */
    private void schreibeSNDatei(DownloadItem item) {
        if (!istDateiname(item.getShareItem().getBezeichnung())) {
            return;
        }
        try {
            // Same path that the final write deletes; any existing control file is overwritten.
            PrintWriter pw = new PrintWriter(new FileOutputStream(new File(controlFilePath + File.separator + item.getShareItem().getBezeichnung() + "_" + item.getShareItem().getCRC() + ".sn")));
            pw.println(item.getShareItem().getBezeichnung());
            pw.println(item.getShareItem().getCRC());
            pw.println(item.getShareItem().getSize());
            pw.println(item.getBlockSize());
            StringBuffer bf = new StringBuffer();
            Iterator<Integer> iter = item.getGeladeneBloecke().iterator();
            while (iter.hasNext()) {
                // Loaded blocks 1, 2 and 5 become the line "1:2:5".
                if (bf.length() == 0){
                    bf.append(iter.next());
                }else{
                    bf.append(":" + iter.next());
                }
            }
            pw.println(bf);
            pw.close();
        } catch (Exception ex) {
        }
    }
}
