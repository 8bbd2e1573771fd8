package pelsatro.com.client;

import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import pelsatro.ShareItemCash.I_ShareItemCash;

/**
 *
 * Beliebige Implementation
 */
public abstract class I_ComModul implements Runnable {

    /**
     * ist eine ID zu jeder Implementation damit diese besser identifizierbar
     * sind (ohne instanceof)
     */
    protected int comModulID = -1;
    /**
     * Diese Bezeichnung kann vom Benutzer zur Auswahl für die Kommunikationsverbindung
     * angezeigt werden
     */
    protected String comModulBezeichnung = "";
    /**
     * Ist hier dieses Module eines Server-Moduls?
     * Es wird unterschieden, da im Client Modus keine Verbindung gehalten wird/
     * Wenn wieder eine Verbidnung zum Partner benötigt wird, muss sie neu
     * etabliert werden.
     */
    protected boolean isServer = false;
    /**
     * Cash-Komponente auf die das ComModul zugreift
     */
    protected static I_ShareItemCash shareItemCash = null;
    /**
     * Wird dieser String übermittelt wird mitgesendet, weiterhin wird jedes übertragene file verschlüsselt
     * es sei denn es wurde ein String übergeben
     * wenner verschlüsselt wird
     */
    protected String key = ""; 

    public int getID() {
        return this.comModulID;
    }

    private static byte[] header = new byte[] { (byte) 0x01, (byte) 0x02, (byte) 0x02 };
    private static int headerlen = 3;

    private static String cipherTyp = "AES/CFB/NoPadding";
    private static byte[] iv = new byte[] { (byte) 0x00, (byte) 0x01, (byte) 0x02,
            (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
            (byte) 0x08, (byte) 0x09, (byte) 0x0A, (byte) 0x0B, (byte) 0x0C,
            (byte) 0x0D, (byte) 0x0E, (byte) 0x0F };

    private IvParameterSpec ivParameterSpec = new IvParameterSpec(I_ComModul.iv);

    private static int shalen = 32;

    public Cipher getCipher() {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(this.generatKey(), "AES");
            Cipher cipher = Cipher.getInstance(cipherTyp);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            return cipher;
        } catch (Exception ex) {
            return null;
        }
    }

    public byte[] encrypt(byte[] klartext) {
        try {
            Cipher cipher = this.getCipher();
            return cipher.doFinal(klartext);
        } catch (Exception ex) {
            return null;
        }
    }

    public byte[] decrypt(byte[] verschlBinaer) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(this.generatKey(), "AES");

            Cipher cipher = Cipher.getInstance(cipherTyp);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return cipher.doFinal(verschlBinaer);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Bildet aus dem Schlüssel einen 16 Byte langen AES-Schlüssel; kürzere
     * Schlüssel werden aufgefüllt
     */
    private byte[] generatKey() {
        byte[] key = null;

        if(this.key.length()>16) {
            key = this.key.substring(0, 16).getBytes();
        } else {
            key = (this.key + "KEY_PADDING_PLACEHOLDER").substring(0, 16).getBytes();
        }

        return key;
    }

    /**
     * Jedem ComModul wird ein Zeiger auf die Cashklasse übergeben.
     * @param shareItemCash
     */
    public void setShareItemCash(I_ShareItemCash shareItemCash) {
        I_ComModul.shareItemCash = shareItemCash;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public String getBezeichnung() {
        return this.comModulBezeichnung;    
    }

    @Override
    public String toString() {
        return this.comModulBezeichnung;
    }

    /**
     * Stoppt das Antwortverhalten auf Daten/Suchanfragen eines Partners
     */
    public abstract void stopReplayingToRequests();

    /**
     * Serverthread
     */
    public abstract void run();

    /**
     * Die Ergebnise der Suche sind in Form von ShareItems in einem Vektor
     * zurück. Durchsucht wird die gesamte Shareitem-Cash-Datenbank
     * @param suchString
     */
    public abstract Vector<I_ShareItem> searchShareItems(Object suchString);

    /**
     * Holt eine Datei vom Partner. Dabei ist es Möglich Teilstücke mittels
     * Blockgröße bzw. Blocknummer zu übertragen. Es ist es egal ob es sich um eine Datei
     * aus dem ShareItemCash handelt
     * @param item
     * @param blockNummer
     * @param blockgroesse
     */
    public abstract byte[] receiveFile(I_ShareItem item, int blockNummer, int blockgroesse);

    /**
     * Methode gibt an ob der User mit diesem Partner (PelsaTro) 'verhandelbar' ist?
     * Die Klasse für den PelsaTro ruft diese Methode auf.
     * @param publicKey
     * @param passphrase
     */
    public abstract boolean isAllowedToNegotiate(String publicKey, String passphrase);
}
