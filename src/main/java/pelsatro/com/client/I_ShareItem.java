package pelsatro.com.client;

/**
 * Ein ShareItem ist eine im Netzwerk verfügbare Ressource. Beispielhaft ist
 * es eine Datei, kann theoretisch aber ein beliebiges digital
 * darstell- bzw. transportierbares Objekt sein.
 *
 */
public abstract class I_ShareItem {

    /**
     * Bezeichnung: z.B. Dateiname, Titel einer Serie etc.
     */
    protected String bezeichnung = "";
    /**
     * Jeder PelsaTro muss eine eindeutige ID haben. Um die dem Item anhängenden
     * PelsaTro zu identifizieren, wird unter dieser ID die ID gespeichert
     */
    protected long pelsaTroID = -1;
    /**
     * Um jedes ShareItem eindeutig zu identifizieren fortlaufende nummer
     */
    protected long pelsaTroItemID = -1;
    /**
     * CheckSum
     */
    protected long crc = -1;
    /**
     * Größe in Byte
     */
    protected long size = -1;

    public abstract byte[] getByteArrayFromFile(int blockNummer,
            int blockgroesse);

    public String getBezeichnung() {
        return bezeichnung;
    }

    public long getPelsaTroItemID() {
        return this.pelsaTroItemID;
    }

    public void setPelsaTroID(long pelsaTroID) {
        this.pelsaTroID = pelsaTroID;
    }

    public long getPelsaTroID() {
        return this.pelsaTroID;
    }

    public long getCRC() {
        return this.crc;
    }

    public long getSize() {
        return this.size;
    }
}
