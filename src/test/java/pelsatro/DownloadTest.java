/*
 * Drives search, key decryption, downloads, the download list, removal, closing and resuming
 * against a real ComModul_SSHSocket server on localhost, with fresh shared, incoming and sn
 * folders for each test. Most tests build a controller in login order, start work on it, then poll
 * with warte until its download statuses are empty. Some tests use a raw socket or an anonymous
 * PelsaTro subclass instead, to force split reads, stalled blocks or a node list that grows during
 * assignment. Resume tests write .sn files by hand to set up a half-finished download without
 * running one.
 */
package pelsatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pelsatro.TestHilfe.datei;
import static pelsatro.TestHilfe.starteServer;
import static pelsatro.TestHilfe.warte;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pelsatro.ShareItemCash.memoryfileystem.ShareItemCash_MemoryFileSystem;
import pelsatro.com.PelsaTro;
import pelsatro.com.client.I_ShareItem;
import pelsatro.com.client.classic.ComModul_SSHSocket;
import pelsatro.com.client.classic.ShareItem_Classic;
import pelsatro.gui.DownloadTableModel;
import pelsatro.gui.FoundShareItemTableModel;
import pelsatro.gui.PelsaTroTableModel;

/**
 * Suche, Schluessel, Download, Download-Liste, Entfernen, Schliessen und Fortsetzen zwischen
 * PelsaTroControler und einem ComModul_SSHSocket-Server auf localhost.
 */
public class DownloadTest {

    /**
     * The rule gives each test its own root folder, so .sn files and downloads from one test never
     * reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File shared;
    private File incoming;
    private File sn;

    @Before
    public void ordner() throws Exception {
        shared = tmp.newFolder("shared");
        incoming = tmp.newFolder("incoming");
        // sn receives the .sn resume files and Cash.cdf, as the assertions below check.
        sn = tmp.newFolder("sn");
    }

    /** Wie LogonToIRC: Exchanger, Download-Manager, Knoten. */
    private PelsaTroControler controler(int port) {
        // The exchanger is registered before refreshShareNodes queries it, and the download
        // manager gets its sn and incoming paths before any download starts.
        PelsaTroControler c = new PelsaTroControler();
        c.addPelsaTroExchanger(TestHilfe.knoten("quelle", port));
        c.initDownloadManager(sn.getPath(), incoming.getPath());
        c.refreshShareNodes();
        return c;
    }

    private void snDatei(String datei, String inhalt) throws Exception {
        // Lets a test plant a resume file with exact line contents instead of producing one
        // through a real download.
        Files.write(new File(sn, datei).toPath(), inhalt.getBytes("UTF-8"));
    }

    private PelsaTroControler ladeSnDateienOhneKnoten() {
        // No exchanger is added, so the resumed entries have no node to load from and stay listed
        // for inspection.
        PelsaTroControler c = new PelsaTroControler();
        c.initDownloadManager(sn.getPath(), incoming.getPath());
        c.ladeBestehndendeDownloads(sn.getPath());
        return c;
    }

    private void warteBisFertig(PelsaTroControler c) throws Exception {
        // A download counts as finished once the controller lists no status at all; after 60 s
        // warte fails the test.
        warte(() -> c.getDownloadStati().isEmpty(), 60000);
    }

    @Test
    public void sucheFindetTeilDesNamensOhneGrossKleinschreibung() throws Exception {
        // Only the first name contains "fil" when case is ignored, so the search for "fIL" must
        // yield exactly one hit.
        datei(shared, "Film.bin", 1000);
        datei(shared, "notiz.txt", 10);
        PelsaTroControler c = controler(starteServer(sn, shared, ""));
        new PelsaTroTableModel().setShareNodes(c.getShareNodes());

        FoundShareItemTableModel treffer = new FoundShareItemTableModel();
        treffer.setItems(c.searchFiles("fIL"));

        assertEquals(1, treffer.getRowCount());
        assertEquals("Film.bin", treffer.getValueAt(0, 0));
        // 1000 bytes is below 1024, so the size stays in bytes.
        assertEquals("1000 Byte", treffer.getValueAt(0, 1));
        assertEquals(1L, treffer.getValueAt(0, 2));
    }

    @Test
    public void schluesselDesKnotensEntschluesseltDieBloecke() throws Exception {
        // 100000 bytes spans two blocks of 65536, and the server is started with the key "geheim".
        byte[] daten = datei(shared, "geheim.bin", 100000);
        PelsaTroControler c = controler(starteServer(sn, shared, "geheim"));
        I_ShareItem item = c.searchFiles("geheim").get(0);
        PelsaTro node = c.getShareNodes().get(0);
        // Block numbering starts at 1, so block 1 is bytes 0 to 65535.
        byte[] klartext = Arrays.copyOf(daten, 65536);

        // Before the node has the key, block 1 arrives but does not equal the plaintext.
        assertFalse(Arrays.equals(klartext, node.receiveData(item, 1, 65536)));
        PelsaTroTableModel knotenTabelle = new PelsaTroTableModel();
        knotenTabelle.setShareNodes(c.getShareNodes());
        // Column 5 of the node table is the key; setting it makes the same request return the
        // plaintext.
        knotenTabelle.setValueAt("geheim", 0, 5);
        assertArrayEquals(klartext, node.receiveData(item, 1, 65536));
    }

    @Test
    public void downloadLandetGleichImEingangsordner() throws Exception {
        // 3000000 bytes take 46 blocks: 45 full ones of 65536 plus a last one of 50880.
        byte[] daten = datei(shared, "film.bin", 3000000);
        PelsaTroControler c = controler(starteServer(sn, shared, ""));

        c.startDownload(c.searchFiles("film").get(0));
        warteBisFertig(c);

        assertArrayEquals(daten, Files.readAllBytes(new File(incoming, "film.bin").toPath()));
    }

    /** Ein Server, der auf eine Anfrage den Block in zwei Teilen sendet; gibt seinen Knoten zurueck. */
    private static PelsaTro sendetInZweiTeilen(byte[] block) throws Exception {
        // Port 0 lets the system pick a free port; the socket is bound before the thread starts,
        // so the returned node can connect at once.
        final ServerSocket ss = new ServerSocket(0);
        new Thread(() -> {
            try (ServerSocket server = ss; Socket s = ss.accept()) {
                // One byte of the request is enough to know that it arrived.
                s.getInputStream().read();
                OutputStream out = s.getOutputStream();
                out.write(block, 0, 1000);
                out.flush();
                // The pause splits the block across two reads on the client side, so receiveData
                // has to keep reading until the whole block is there.
                Thread.sleep(300);
                out.write(block, 1000, block.length - 1000);
            } catch (Exception ex) {
            }
        }).start();
        return TestHilfe.knoten("teile", ss.getLocalPort()).getShareNodes().get(0);
    }

    @Test
    public void blockInTeilenWirdGanzGelesenAuchDerLetzteUeber2GiB() throws Exception {
        byte[] block = new byte[65536];
        new Random(1).nextBytes(block);
        // Block 1 of a 200000-byte item is a full block of 65536 bytes.
        assertArrayEquals(block, sendetInZweiTeilen(block).receiveData(new ShareItem_Classic("x", 1, 7, 200000), 1, 65536));

        // For 3000000005 bytes, 3000000005 / 65536 = 45776 full blocks, so the last block is
        // number 45777 with 3000000005 - 2999975936 = 24069 bytes, well past the int range.
        long groesse = 3000000005L;
        byte[] letzter = Arrays.copyOf(block, (int) (groesse % 65536));
        int nummer = (int) (groesse / 65536) + 1;
        assertArrayEquals(letzter, sendetInZweiTeilen(letzter).receiveData(new ShareItem_Classic("x", 1, 7, groesse), nummer, 65536));
    }

    @Test
    public void serverModulEndetNachStopReplayingToRequests() throws Exception {
        ComModul_SSHSocket server = new ComModul_SSHSocket(true);
        // The host is null; the same constructor flag is used as in starteServer.
        server.initComModul(null, TestHilfe.freierPort(), "");
        Thread t = new Thread(server);
        t.start();
        // Gives the thread time to begin serving before it is told to stop.
        Thread.sleep(1000);

        server.stopReplayingToRequests();
        // The thread gets at most 2 s to end after stopReplayingToRequests.
        t.join(2000);
        assertFalse(t.isAlive());
    }

    /** Ein Knoten, der item hat: seine Suche ruft vorher beiSuche, ein Block kommt nach 1 s nicht an. */
    private static PelsaTro knotenMit(String name, I_ShareItem item, Runnable beiSuche) {
        PelsaTro node = new PelsaTro() {
            @Override
            public Vector<I_ShareItem> searchItems(Object suchkriterium) {
                // beiSuche runs before the results are returned, so a test can change shared state
                // in the middle of a search.
                beiSuche.run();
                return new Vector<I_ShareItem>(Arrays.asList(item));
            }

            @Override
            public byte[] receiveData(I_ShareItem i, int blockNummer, int blockgroesse) {
                try {
                    // The sleep keeps a block request pending; null stands for a block that never
                    // arrives.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                return null;
            }
        };
        node.setPelsaTroName(name);
        return node;
    }

    @Test
    public void zuweisungUeberstehtKnotenListeDieSichWaehrendDesDurchlaufsAendert() throws Exception {
        I_ShareItem item = new ShareItem_Classic("x", 1, 7, 100);
        Vector<PelsaTro> knoten = new Vector<PelsaTro>();
        // wie refreshShareNodes, waehrend der Durchlauf beim ersten Knoten ist
        knoten.add(knotenMit("a", item, () -> knoten.add(knotenMit("c", item, () -> { }))));
        knoten.add(knotenMit("b", item, () -> { }));
        Vector<PelsaTro> zugewiesene = new Vector<PelsaTro>();
        PelsaTroAssigner assigner = new PelsaTroAssigner(knoten, zugewiesene, item);
        new Thread(assigner).start();

        // Two nodes must be assigned despite the list changing under the loop; warte treats a
        // RuntimeException from reading the vector as not yet true.
        warte(() -> zugewiesene.size() == 2, 5000);
        // Ends the assigner thread so that it does not outlive the test.
        assigner.stopAssigner();
    }

    @Test
    public void schliessenWaehrendDerLetzteBlockLaedtBehaeltDieSnDatei() throws Exception {
        // 100 bytes fit in one block, so the only block is also the last.
        I_ShareItem item = new ShareItem_Classic("letzt.bin", 1, 7, 100);
        DownloadManager manager = new DownloadManager(sn.getPath(), incoming.getPath());
        manager.downloadHinzufuegen(new Vector<PelsaTro>(Arrays.asList(knotenMit("a", item, () -> { }))), item);
        // Gives the download time to request its block from the stalled node before closing
        // begins.
        Thread.sleep(500);
        manager.stopDownloadsForClosing();
        Thread.sleep(500);

        // The resume file is named after the item name, an underscore and the third constructor
        // argument: letzt.bin_7.sn.
        assertTrue(new File(sn, "letzt.bin_7.sn").exists());
    }

    @Test
    public void downloadGehtWeiterWennDerKnotenZurueckkommt() throws Exception {
        byte[] daten = datei(shared, "wackel.bin", 300000);
        PelsaTroControler c = controler(starteServer(sn, shared, ""));
        I_ShareItem item = c.searchFiles("wackel").get(0);
        File quelle = new File(shared, "wackel.bin");
        File weg = new File(shared, "wackel.weg");

        // With the source renamed, the first block requests find no file.
        assertTrue(quelle.renameTo(weg));
        c.startDownload(item);
        Thread.sleep(1000);
        // Once the file is back under its name, the download must complete with the original
        // bytes.
        assertTrue(weg.renameTo(quelle));
        warteBisFertig(c);

        assertArrayEquals(daten, Files.readAllBytes(new File(incoming, "wackel.bin").toPath()));
    }

    @Test
    public void downloadListeZeigtNameGeladenUndGroesse() throws Exception {
        // The lines are read here as name, ID 42, size 200000, block size 65536, and loaded blocks
        // 1 and 2.
        snDatei("teil.bin_42.sn", "teil.bin\n42\n200000\n65536\n1:2\n");
        PelsaTroControler c = ladeSnDateienOhneKnoten();

        DownloadTableModel liste = new DownloadTableModel();
        liste.setDownloadStati(c.getDownloadStati());

        assertEquals(1, liste.getRowCount());
        assertEquals("teil.bin", liste.getValueAt(0, 0));
        // Two loaded blocks are 2 * 65536 = 131072 bytes, which is exactly 128 KB.
        assertEquals("128 KB", liste.getValueAt(0, 1));
        // 200000 / 1024 = 195.31, shown with one truncated decimal.
        assertEquals("195.3 KB", liste.getValueAt(0, 2));
        // Stops the download threads the resumed entries started.
        c.stopDownloadsForClosing();
    }

    @Test
    public void entfernenNimmtDenGewaehltenDownloadAusDerListe() throws Exception {
        snDatei("a.bin_1.sn", "a.bin\n1\n200000\n65536\n1\n");
        snDatei("b.bin_2.sn", "b.bin\n2\n200000\n65536\n1\n");
        PelsaTroControler c = ladeSnDateienOhneKnoten();
        DownloadTableModel liste = new DownloadTableModel();
        JTable tabelle = new JTable(liste);
        liste.setDownloadStati(c.getDownloadStati());
        // The list runs its own refresh thread, which stopStartRefresh ends below.
        new Thread(liste).start();

        // Selection changes go through the event dispatch thread; row 1 is the second download.
        SwingUtilities.invokeAndWait(() -> tabelle.setRowSelectionInterval(1, 1));
        Object gewaehlt = liste.getValueAt(1, 0);
        // The pause lets the list's refresh thread run while row 1 is selected, before the
        // removal.
        Thread.sleep(1200);
        SwingUtilities.invokeAndWait(() -> c.removeDownload(liste.getSelectedDownloadStatus(tabelle.getSelectedRow())));
        liste.setDownloadStati(c.getDownloadStati());

        assertEquals(1, liste.getRowCount());
        // The remaining row must be the download that was not selected.
        assertNotEquals(gewaehlt, liste.getValueAt(0, 0));
        liste.stopStartRefresh();
        c.stopDownloadsForClosing();
    }

    @Test
    public void fehlenderSnOrdnerSetztNichtsFort() {
        PelsaTroControler c = new PelsaTroControler();
        c.initDownloadManager(sn.getPath(), incoming.getPath());
        // A resume folder that does not exist must leave the list empty without an exception.
        c.ladeBestehndendeDownloads(new File(tmp.getRoot(), "fehlt").getPath());

        assertTrue(c.getDownloadStati().isEmpty());
    }

    @Test
    public void fehlenderEingangsordnerZaehltKeinenBlockAlsGeladen() throws Exception {
        datei(shared, "klein.bin", 1000);
        // Without the incoming folder no block can be written.
        assertTrue(incoming.delete());
        PelsaTroControler c = controler(starteServer(sn, shared, ""));
        c.startDownload(c.searchFiles("klein").get(0));
        Thread.sleep(2000);
        c.stopDownloadsForClosing();

        File[] snDateien = sn.listFiles((ordner, name) -> name.endsWith(".sn"));
        // The fifth line of the .sn file, index 4, is the loaded-block list; it must stay empty.
        assertEquals("", Files.readAllLines(snDateien[0].toPath()).get(4));
    }

    @Test
    public void nameMitOrdnerteilWirdNichtAusserhalbGeschrieben() throws Exception {
        // "../boese.bin" points from incoming up to the temporary root, where no file may appear.
        snDatei("boese.sn", "../boese.bin\n1\n100\n65536\n1\n");
        PelsaTroControler c = ladeSnDateienOhneKnoten();
        Thread.sleep(500);

        assertFalse(new File(tmp.getRoot(), "boese.bin").exists());
        c.stopDownloadsForClosing();
    }

    @Test
    public void schliessenSchreibtSnDateiUndNaechsterLoginSetztFort() throws Exception {
        byte[] daten = datei(shared, "gross.bin", 4000000);
        int port = starteServer(sn, shared, "");
        PelsaTroControler c = controler(port);
        c.startDownload(c.searchFiles("gross").get(0));
        // 1.5 s lets part of the 4000000 bytes arrive before closing.
        Thread.sleep(1500);

        c.stopDownloadsForClosing();
        File[] snDateien = sn.listFiles((ordner, name) -> name.endsWith(".sn"));
        assertEquals(1, snDateien.length);
        assertTrue(new File(incoming, "gross.bin").length() > 0);

        // A second controller on the same port plays the next login, and ladeBestehndendeDownloads
        // picks up the .sn file.
        PelsaTroControler naechsterLogin = controler(port);
        naechsterLogin.ladeBestehndendeDownloads(sn.getPath());
        warteBisFertig(naechsterLogin);

        assertArrayEquals(daten, Files.readAllBytes(new File(incoming, "gross.bin").toPath()));
        // A resumed download that finishes deletes its .sn file.
        assertFalse(snDateien[0].exists());
    }

    @Test
    public void cashWirdInSnPfadGespeichertUndWiederGelesen() throws Exception {
        byte[] daten = datei(shared, "film.bin", 1000);
        CRC32 crc = new CRC32();
        crc.update(daten);
        ShareItemCash_MemoryFileSystem cash = new ShareItemCash_MemoryFileSystem();
        // sn comes first, then shared: shared is indexed, and speichereCash writes Cash.cdf into
        // sn.
        cash.loadShareItemCash(new String[]{sn.getPath(), shared.getPath()});
        cash.speichereCash();
        assertTrue(new File(sn, "Cash.cdf").exists());

        ShareItemCash_MemoryFileSystem naechsterLogin = new ShareItemCash_MemoryFileSystem();
        // Only sn is given, so the item can come only from Cash.cdf.
        naechsterLogin.loadShareItemCash(new String[]{sn.getPath()});

        // Items are looked up by CRC32 and size.
        I_ShareItem item = naechsterLogin.getShareItem(crc.getValue(), 1000L);
        assertNotNull(item);
        assertEquals("film.bin", item.getBezeichnung());
    }
}
