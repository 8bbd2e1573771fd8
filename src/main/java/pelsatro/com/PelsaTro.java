package pelsatro.com;

import java.util.Iterator;
import java.util.Vector;

import pelsatro.com.client.I_ComModul;
import pelsatro.com.client.I_ShareItem;
import pelsatro.com.client.classic.ComModul_SSHSocket;
import pelsatro.com.client.irc.ComModul_IRC;

/**
 * Klasse die stellvertretend für einen Partner (PelsaTro) steht. Die Klasse enthält ein ComModul, über
 * das die Kommunikation mit einem Partner (PelsaTro) erfolgt.
 *
 */
public class PelsaTro {

    protected String hostname = null;
    protected int port = -1;
    protected String pelsaTroName = "";
    /**
     * Gibt an ob vom Partner verhandelbare Daten vorliegen?
     */
    protected boolean negotiable = false;
    /**
     * Das Kommmunikationsmodul über das der Partner angebunden ist bzw. mit dem
     * an ihn Daten/Anfragen versendet werden sollen
     */
    protected I_ComModul comModul = null;
    protected long pelsaTroID = -1;

    public String getHostName() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public void setKey(String key) {
        this.comModul.setKey(key);
    }

    public String getKey() {
        if (comModul != null) {
            return this.comModul.getKey();
        }
        return null;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHostName(String hostname) {
        this.hostname = hostname;
    }

    public void setPelsaTroID(long pelsaTroID) {
        this.pelsaTroID = pelsaTroID;
    }

    public long getPelsaTroID() {
        return this.pelsaTroID;
    }

    public String getComModulName() {
        if (comModul != null) {
            return comModul.getBezeichnung();
        }
        return null;
    }

    /**
     * Methode legt das zur Kommunikation mit dem PelsaTro zu verwendende Modul
     * fest.
     * @param comModul 1 = SSHSocket, 2 = IRC
     */
    public void setComModul(int comModul) {
        switch (comModul) {
            case 1:
                this.comModul = new ComModul_SSHSocket();
                ((ComModul_SSHSocket) this.comModul).initComModul(hostname, port, "");
                break;
            case 2:
                this.comModul = new ComModul_IRC();
                break;
        }
    }

    /**
     * Sendet ein Suchkommando an den Partner (PelsaTro)
     * Sucht wirklich nur nach ShareItems, die im Besitz des jeweiligen
     * Partners (bzw. dessen PelsaTroIDs übermittelten) sind
     *
     * @param suchkriterium
     */
    public Vector<I_ShareItem> searchItems(Object suchkriterium) {        
        Vector<I_ShareItem> foundItems = comModul.searchShareItems(suchkriterium);
        Iterator<I_ShareItem> iter = foundItems.iterator();
        while(iter.hasNext()) {
            iter.next().setPelsaTroID(pelsaTroID);
        }
        return foundItems;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PelsaTro
                && this.pelsaTroName.equals(((PelsaTro) o).pelsaTroName)) {
            return true;
        }
        return false;
    }

    public String getPelsaTroName() {
        return pelsaTroName;
    }

    public void setPelsaTroName(String pelsaTroName) {
        this.pelsaTroName = pelsaTroName;
    }

    /**
     * Eine Verhandlung bedeutet Datentausch zwischen zwei ShareServices o.ä.
     * Dabei übermitteln eines oder beide Partner RSA-Schlüssel oder andere
     * Passphrasen (Ein soziales Netzwerk über das Partner übermittelt werden
     * dürfen). Diese Prüfung wird fall der ComModul des Knotens (ShareNodes)
     * auf den aktuellen Stand gebracht
     */
    public void checkNegotiable(String publicKey, String passphrase) {
        negotiable = comModul.isAllowedToNegotiate(publicKey, passphrase);
    }

    /**
     * Die Empfangenen Bytes werden zurückgegeben können später ev. auch über die Cash-Klasse
     * im Cache gespeichert werden
     * @param item
     * @param blockNummer
     * @param blockgroesse
     */
    public byte[] receiveData(I_ShareItem item, int blockNummer, int blockgroesse) {
        byte[] b = null;
        try {
            b = comModul.receiveFile(item, blockNummer, blockgroesse);
        } catch (Exception ex) {
        }
        return b;
    }
}
