package pelsatro.ShareItemCash;

import java.util.Vector;

import pelsatro.com.client.I_ShareItem;

/**
 * Interface zwischen dem System (der Socket Implementierung) und dem Cache auf
 * dem Rechner
 *
 */
public interface I_ShareItemCash {

    public I_ShareItem getShareItem(Long crc, Long groesse);

    /**
     * Durchsucht das Cash nach Dateien, die den Suchstring enthalten Itembezeichnung bzw. Dateiname
     * @param suchString
     */
    public Vector<I_ShareItem> searchShareItems(Object suchString);

    /**
     * 
     * @param ordner Array von zu indizierenden Ordner u. Laufwerkskennungen
     */
    public void loadShareItemCash(Object ordner);

    public void speichereCash();

    public void removeGarbage();
}
