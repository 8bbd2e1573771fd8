/*
 * Keeps an in-memory index of local files, keyed by the CRC32 of their content, and saves it to a
 * text file in a chosen directory. loadShareItemCash first reads the saved index, keeping only
 * entries whose files still exist. It then walks the given folders recursively and hashes each
 * visible file that was not already loaded. searchShareItems and getShareItem scan the index to
 * answer socket requests, and speichereCash writes it back as one "crc<>size<>path" line per item.
 * The saved-path list and the ID counter are shared by loading and scanning, so loading must run
 * before scanning.
 */
package pelsatro.ShareItemCash.memoryfileystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import pelsatro.ShareItemCash.I_ShareItemCash;
import pelsatro.com.client.I_ShareItem;
import pelsatro.com.client.classic.ShareItem_Classic;

/**
 * Implementierung des ShareItemCashes als File im Speicher.
 *
 */
public class ShareItemCash_MemoryFileSystem implements I_ShareItemCash {

    /**
     * In einem HashMap werden die Items gespeichert.
     * Als Schlüssel wird der CRC genommen
     *
     */
    private HashMap<Long, I_ShareItem> items = new HashMap<Long, I_ShareItem>();
    /**
     * Absolute paths read from the saved index; the folder scan skips them so their content is not
     * hashed again.
     */
    private Vector<String> geladeneDateien = new Vector<String>();
    /**
     * Pre-incremented for each added item, so a fresh instance numbers its items 1, 2, 3 in
     * load-then-scan order.
     */
    private long letzteItemID = 0;
    private static String fileName = "Cash.cdf";
    /**
     * Directory of the index file; set from the first element passed to loadShareItemCash.
     */
    private String speicherPfad = "";

    /**
     * Linear scan over all items; an item matches only when both CRC and size are equal, and null
     * is returned when none does.
     */
    public I_ShareItem getShareItem(Long crc, Long groesse) {
        Iterator<I_ShareItem> iter = items.values().iterator();
        while (iter.hasNext()) {
            I_ShareItem item = iter.next();
            if (item.getCRC() == crc && item.getSize() == groesse) {
                return item;
            }
        }
        return null;
    }

    /**
     * String[] zu indizierende Ordner und Laufwerke
     * @param foldersWithFiles erstes Element ist der Speicherpfad des Cashs
     */
    public void loadShareItemCash(Object foldersWithFiles) {

        // Any argument other than a String array is ignored and leaves the index unchanged.
        if (foldersWithFiles instanceof String[]) {
            String[] str = (String[]) foldersWithFiles;
            speicherPfad = str[0];
            // Must run before the scan: it fills geladeneDateien, which the scan uses to skip
            // paths already indexed.
            ladeGespeichertenCash(); // lädt den Cash
            
            for (int i = 1; i < str.length; i++) {
                File f = new File(str[i]);
                createAndAddShareItems(f.listFiles());
            }
        }
    }

    /**
     * Löscht vom Speicher gelöschte (bzw. gar nicht mehr vorhandene Dateien)
     */
    public void removeGarbage() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void createAndAddShareItems(File[] files) {
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (f.isDirectory()) {
                    // Directories whose name contains $RECYCLE.BIN are not descended into.
                    if (!f.getName().contains("$RECYCLE.BIN")) {
                        createAndAddShareItems(f.listFiles());
                    }
                } else {
                    if (!f.isHidden()) {
                        // Any exception while opening or reading a file just leaves that file out
                        // of the index.
                        try {
                            if (geladeneDateien.contains(f.getAbsolutePath())) {
                                continue;
                            }
                            // Reads the whole file in 1024-byte chunks only to feed the CRC32; the
                            // data itself is discarded.
                            CheckedInputStream cis = new CheckedInputStream(
                                    new FileInputStream(f), new CRC32());
                            byte[] buf = new byte[1024];
                            while (cis.read(buf) >= 0) {
                            }
                            cis.close();
                            // Content whose CRC is already in the map is skipped, so of two
                            // identical files only the first one found is indexed.
                            if (items.containsKey(cis.getChecksum().getValue())) {
                                continue;
                            }
                            items.put(cis.getChecksum().getValue(), new ShareItem_Classic(
                                    f.getName(), ++letzteItemID, f.getAbsolutePath(), cis.getChecksum().getValue(),
                                    f.length()));
                        } catch (Exception ex) {
                            // 'non-importand' => keine Aktion
                        }
                    }
                }
            }
        }
    }

    public void speichereCash() {
        PrintWriter pw = null;
        try {
            // Overwrites the index file in speicherPfad; every item must be a ShareItem_Classic
            // because the path comes from getPfad.
            pw = new PrintWriter(new FileOutputStream(new File(speicherPfad + File.separator + fileName)));
            Iterator<I_ShareItem> iter = items.values().iterator();
            while (iter.hasNext()) {
                ShareItem_Classic item = (ShareItem_Classic) iter.next();
                pw.println(item.getCRC() + "<>" + item.getSize() + "<>" + item.getPfad());
            }

        } catch (FileNotFoundException ex) {
            Logger.getLogger(ShareItemCash_MemoryFileSystem.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    public Vector<I_ShareItem> searchShareItems(Object suchString) {
        Vector<I_ShareItem> foundItems = new Vector<I_ShareItem>();
        // A non-String argument yields an empty vector.
        if (suchString instanceof String) {
            Iterator<I_ShareItem> iter = items.values().iterator();
            while (iter.hasNext()) {
                I_ShareItem item = iter.next();
                // Case-insensitive substring match on the item name; an empty search string
                // matches every item.
                if (item.getBezeichnung().toLowerCase().contains(
                        ((String)suchString).toLowerCase().subSequence(0,
                            suchString.toString().length()))) {
                    foundItems.add(item);
                }
            }
        }
        return foundItems;
    }

    /**
     * Lädt den Cash vom vorherigen Programmlauf
     */
    private void ladeGespeichertenCash() {
        // A missing or unparsable index file ends loading without error, keeping whatever lines
        // were read before.
        try (BufferedReader br = new BufferedReader(new FileReader(new File(speicherPfad + File.separator + fileName)))) {
            String line = "";
            String[] daten = null;
            while ((line = br.readLine()) != null) {
                // Fields are CRC, size and path, in the order speichereCash writes them.
                daten = line.split("<>");

                File f = new File(daten[2]);
                // Entries whose file no longer exists are dropped from the loaded index.
                if (!f.exists()) {
                    continue;
                }

                items.put(Long.parseLong(daten[0]), new ShareItem_Classic(f.getName(), ++letzteItemID,
                        f.getAbsolutePath(), Long.parseLong(daten[0]), Long.parseLong(daten[1])));
                geladeneDateien.add(f.getAbsolutePath());
            }
        } catch (Exception ex) {
        // kein Cash da || Cash defekt
        }
    }
}
