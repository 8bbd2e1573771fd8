/*
 * Starts the application's main window once for the whole class and runs the tests in name order,
 * because each one builds on the state the previous one left behind: b checks the login input
 * rules, c logs in and starts the server and IRC, d reads the node table, and e closes the window
 * and checks the saved cache. Private components are reached through feld, and changes to them go
 * through the event dispatch thread. kennung gives each run its own channel and nicknames on the
 * shared IRC server.
 */
package pelsatro.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pelsatro.TestHilfe.feld;
import static pelsatro.TestHilfe.warte;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jibble.pircbot.PircBot;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import pelsatro.TestHilfe;
import pelsatro.com.PelsaTro;
import pelsatro.com.client.I_ShareItem;
import pelsatro.com.client.classic.ComModul_SSHSocket;
import pelsatro.com.server.irc.IRCCommunicator;
import pelsatro.com.server.irc.IRCPelsaTroFactory;

/**
 * Das Hauptfenster, wie PelsaTroApp.main es startet, unter Xvfb; Login und Knoten gegen den
 * IRC-Server auf localhost:6667.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PelsaTroViewTest {

    /**
     * A class rule keeps one folder for all tests, since files created in b are used in c and e.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static PelsaTroView view;
    /**
     * A random six-digit number from 100000 to 999999.
     */
    private static final String kennung = Integer.toString(100000 + new Random().nextInt(900000));
    private static final String kanal = "#pt" + kennung;
    private static File sn;
    private static byte[] daten;
    private static int port;

    @BeforeClass
    public static void starte() throws Exception {
        PelsaTroApp.main(new String[0]);
        // getMainView legt vor show eine eigene View an, daher erst auf das sichtbare Fenster warten
        warte(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && "PelsaTro".equals(f.getTitle())), 20000);
        // The view is fetched from the application singleton once the window is visible.
        view = (PelsaTroView) ((PelsaTroApp) Application.getInstance()).getMainView();
        sn = tmp.newFolder("sn");
    }

    private static void setze(String feld, String text) throws Exception {
        JTextField f = feld(view, feld);
        // invokeAndWait makes sure the text is set before the next step reads it.
        SwingUtilities.invokeAndWait(() -> f.setText(text));
    }

    private static void klicke(String knopf) throws Exception {
        JComponent k = feld(view, knopf);
        // invokeLater does not block the test thread if the click opens a modal dialog;
        // loginMeldung then finds and closes that dialog. The event is a single click at (5, 5).
        SwingUtilities.invokeLater(() -> k.dispatchEvent(new MouseEvent(k, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false)));
    }

    /** Klickt Login, wartet auf die Meldung, schliesst sie und gibt ihren Text zurueck. */
    private static String loginMeldung() throws Exception {
        klicke("btn_IRCLogin");
        JDialog[] dialog = new JDialog[1];
        warte(() -> {
            // Keeps the last showing dialog found.
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialog[0] = (JDialog) w;
                }
            }
            return dialog[0] != null;
        }, 5000);
        // The message is read from the JOptionPane, the dialog's first content component.
        String meldung = ((JOptionPane) dialog[0].getContentPane().getComponent(0)).getMessage().toString();
        SwingUtilities.invokeAndWait(dialog[0]::dispose);
        return meldung;
    }

    @Test
    public void a_startZeigtTexteModuleUndLeereTabellen() throws Exception {
        Properties texte = new Properties();
        texte.load(PelsaTroView.class.getResourceAsStream("resources/PelsaTroView.properties"));
        for (String key : texte.stringPropertyNames()) {
            Object komponente = feld(view, key.substring(0, key.indexOf('.')));
            assertEquals(key, texte.getProperty(key), komponente.getClass().getMethod("getText").invoke(komponente));
        }
        JComboBox<?> module = feld(view, "cbx_ComModul");
        assertEquals(2, module.getItemCount());
        assertEquals("SSHSocket", module.getItemAt(0).toString());
        assertEquals("IRC", module.getItemAt(1).toString());
        for (String tabelle : new String[]{"grid_Users", "grid_found", "grid_Downloads"}) {
            assertEquals(tabelle, 0, ((JTable) feld(view, tabelle)).getRowCount());
        }
    }

    @Test
    public void b_loginPrueftEingabenUndStartetNichts() throws Exception {
        File shared = tmp.newFolder("shared");
        setze("txt_SNPfad", new File(tmp.getRoot(), "fehlt").getPath());
        // Each invalid input yields a message naming it; the inputs are fixed one at a time so the
        // next check is reached.
        assertTrue(loginMeldung().contains("SN-Pfad"));
        setze("txt_SNPfad", sn.getPath());
        setze("txt_SharedFolder", new File(tmp.getRoot(), "fehlt").getPath());
        assertTrue(loginMeldung().contains("Ordner"));
        setze("txt_SharedFolder", shared.getPath());
        assertTrue(loginMeldung().contains("Kein ComModul"));
        JComboBox<?> module = feld(view, "cbx_ComModul");
        SwingUtilities.invokeAndWait(() -> module.setSelectedIndex(0));
        // Port 0 is rejected.
        setze("txt_Port", "0");
        assertTrue(loginMeldung().contains("Port"));

        // After the failed attempts, the login button and the module box are still enabled.
        assertTrue(((JComponent) feld(view, "btn_IRCLogin")).isEnabled());
        assertTrue(module.isEnabled());
    }

    @Test
    public void c_loginStartetServerIrcUndCash() throws Exception {
        // Reuses the shared folder created in b, which is why the order matters.
        File shared = new File(tmp.getRoot(), "shared");
        // The file is written before login, so the login indexes it.
        daten = TestHilfe.datei(shared, "film.bin", 5000);
        port = TestHilfe.freierPort();
        setze("txt_Port", Integer.toString(port));
        setze("txt_server", "localhost");
        setze("txt_channel", kanal);
        setze("txt_nickname", "v" + kennung);
        setze("txt_IncomingFolder", tmp.newFolder("incoming").getPath());
        klicke("btn_IRCLogin");
        // An empty invokeAndWait lets the event thread handle the queued click before the checks.
        SwingUtilities.invokeAndWait(() -> { });

        assertFalse(((JComponent) feld(view, "btn_IRCLogin")).isEnabled());
        assertFalse(((JComponent) feld(view, "txt_Port")).isEnabled());
        assertFalse(((JComponent) feld(view, "cbx_ComModul")).isEnabled());
        // A separate client module queries the new server directly; the hit is identified by its
        // CRC32.
        ComModul_SSHSocket anderer = new ComModul_SSHSocket();
        anderer.initComModul("localhost", port, "");
        Vector<I_ShareItem> items = anderer.searchShareItems("film");
        CRC32 crc = new CRC32();
        crc.update(daten);
        assertEquals(1, items.size());
        assertEquals(crc.getValue(), items.get(0).getCRC());

        // A second IRC client with the nickname "w" plus kennung serves on port + 1.
        IRCPelsaTroFactory andererClient = new IRCPelsaTroFactory("localhost", kanal, "w" + kennung,
                new ComModul_SSHSocket(true), port + 1);
        PelsaTro[] knoten = new PelsaTro[1];
        warte(() -> {
            Vector<PelsaTro> nodes = andererClient.getShareNodes();
            knoten[0] = nodes.isEmpty() ? null : nodes.get(0);
            // The node only counts once its ComModul name has arrived.
            return knoten[0] != null && knoten[0].getComModulName() != null;
        }, 20000);
        assertEquals("v" + kennung, knoten[0].getPelsaTroName());
        assertEquals(port, knoten[0].getPort());
        assertEquals("SSHSocket", knoten[0].getComModulName());
    }

    @Test
    public void d_knotenTabelleZeigtAndereClients() throws Exception {
        PelsaTroTableModel users = feld(view, "users");
        warte(() -> {
            try {
                // Keeps clicking until the row shows its ComModul name; an exception is wrapped as
                // unchecked so warte retries.
                klicke("btn_CheckNodes");
                SwingUtilities.invokeAndWait(() -> { });
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            return users.getRowCount() == 1 && users.getValueAt(0, 4) != null;
        }, 20000);

        // Column 0 holds the ID 1L, column 3 the port and column 4 the module name.
        assertEquals(1L, users.getValueAt(0, 0));
        assertEquals("w" + kennung, users.getValueAt(0, 1));
        assertTrue(InetAddress.getByName((String) users.getValueAt(0, 2)).isLoopbackAddress());
        assertEquals(port + 1, users.getValueAt(0, 3));
        assertEquals("SSHSocket", users.getValueAt(0, 4));
        // For a known node, the key column holds an empty string.
        assertEquals("", users.getValueAt(0, 5));

        // ein Knoten, dessen Antwort ComModul: noch aussteht
        PelsaTroTableModel ohneModul = new PelsaTroTableModel();
        ohneModul.setShareNodes(new Vector<PelsaTro>(Arrays.asList(new PelsaTro())));
        // For a node without a module, the key column is null instead.
        assertEquals(null, ohneModul.getValueAt(0, 5));
    }

    @Test
    public void d_zweiterClientMeldetSichUnterSeinemNicknameAn() throws Exception {
        // ein erster Client, der noch unter dem Vorgabenamen von PircBot angemeldet ist
        PircBot erster = new PircBot() { };
        // Connects without setting a name, so PircBot's default name is taken.
        erster.connect("localhost");
        boolean verbunden = new IRCCommunicator().connectToChannel("localhost", kanal, "z" + kennung);
        // Disconnects before the assertion, so a failed check does not leave the connection open.
        erster.disconnect();

        assertTrue(verbunden);
    }

    @Test
    public void e_schliessenSpeichertCashImSnPfad() throws Exception {
        // Calls the close handler directly; it must write the cache into the SN path set at login.
        view.windowClosing(null);

        // Cash.cdf in sn must mention the file indexed in c.
        assertTrue(new String(Files.readAllBytes(new File(sn, "Cash.cdf").toPath())).contains("film.bin"));
    }
}
