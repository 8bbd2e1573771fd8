/*
 * Describes one shareable file by name, item ID, CRC32, size and, for local files, its path, and
 * reads any fixed-size block of that file on demand. Locally indexed files get the constructor
 * with a path, while items parsed from a peer's reply get the one without it.
 */
package pelsatro.com.client.classic;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import pelsatro.com.client.I_ShareItem;

/**
 * ShareItem das sich im Classic Modul befindet
 *
 * !!!!!!!!!!!!!!!!!!!!!
 * !!!!!!!!!!!!!!!!!!!!!
 * !!!!!!!!!!!!!!!!!!!!!
 * !!!!!!!!!!!KONKRETE IMPLEMENTIERUNG
 * !!!!!!!!!!!!!!!!!!!!!
 * !!!!!!!!!!!!!!!!!!!!!
 * !!!!!!!!!!!!!!!!!!!!!
 *
 */
public class ShareItem_Classic extends I_ShareItem {

    /**
     * Pfad zum ShareItem
     */
    private String pfad = "";

    /**
     * Used for files indexed on this machine; pfad is what getByteArrayFromFile reads.
     */
    public ShareItem_Classic(String bezeichnung, long pelsaTroItemID, String pfad, long crc, long size) {
        super.bezeichnung = bezeichnung;
        super.pelsaTroItemID = pelsaTroItemID;
        super.crc = crc;
        super.size = size;
        this.pfad = pfad;
    }

    /**
     * Used for items described by a peer; pfad keeps its default.
     */
    public ShareItem_Classic(String bezeichnung, long pelsaTroItemID, long crc, long size) {
        super.bezeichnung = bezeichnung;
        super.pelsaTroItemID = pelsaTroItemID;
        super.crc = crc;
        super.size = size;
    }

    /**
     * Liest nur den angeforderten Block der Datei, so dass nur so viele bytes
     * wie die blockgroesse im arbeitsspeicher gehalten werden
     * @param nummer Blocknummer, beginnend bei 1
     * @param groesse Blockgröße
     */
    public byte[] getByteArrayFromFile(int nummer, int groesse) {
        byte[] array = null;
        File f = new File(this.pfad);
        // A missing file, or a block number or size that is not positive, returns null.
        if (f.exists() && nummer > 0 && groesse > 0) {
            // Block 1 starts at offset 0; the long cast keeps large block numbers from overflowing
            // int.
            long start = (long) (nummer - 1) * groesse;
            // Handles the last, shorter block: for a 2500-byte file and block size 1024, block 3
            // starts at 2048 and gets 2500 % 1024 = 452 bytes.
            if (start + groesse > f.length()) {
                array = new byte[(int) (f.length() % groesse)];
                try {
                    RandomAccessFile ra = new RandomAccessFile(f, "r");
                    ra.seek(start);
                    ra.read(array, 0, array.length);
                    ra.close();
                } catch (Exception ex) {
                    Logger.getLogger(ShareItem_Classic.class.getName()).log(Level.SEVERE, null, ex);
                    // Read errors are logged and reported as null, so the server then sends no
                    // bytes.
                    array = null;
                }
            } else {
                //Mit Array Chunkweise arbeiten => Performance
                array = new byte[groesse];
                try {
                    RandomAccessFile ra = new RandomAccessFile(f, "r");
                    ra.seek(start);
                    ra.read(array, 0, groesse);
                    ra.close();
                } catch (Exception ex) {
                    Logger.getLogger(ShareItem_Classic.class.getName()).log(Level.SEVERE, null, ex);
                    array = null;
                }
            }
        }

        return array;
    }

    public String getPfad() {
        return pfad;
    }
}
