/*
 * Test helpers: reproducible random files, free ports, a ComModul_SSHSocket server on localhost
 * that is ready before its port is returned, an exchanger for one node on that port, reflective
 * access to private fields, and polling. starteServer indexes the shared folder into a cache,
 * serves that cache on a free port and polls until the server answers. warte is the polling step
 * the asynchronous tests wait with.
 */
package pelsatro;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Assert;

import pelsatro.ShareItemCash.memoryfileystem.ShareItemCash_MemoryFileSystem;
import pelsatro.com.PelsaTro;
import pelsatro.com.client.classic.ComModul_SSHSocket;
import pelsatro.com.server.I_PelsaTroExchanger;

/**
 * Gemeinsame Hilfen der Tests: Zufallsdateien, freie Ports, ein Server-Modul auf localhost und
 * ein Knoten, wie IRCCommunicator ihn aus den Antworten Port: und ComModul: baut.
 */
public class TestHilfe {

    public static byte[] datei(File ordner, String name, int groesse) throws IOException {
        byte[] daten = new byte[groesse];
        // Seeding with the size makes the content reproducible: the same size always gives the
        // same bytes.
        new Random(groesse).nextBytes(daten);
        Files.write(new File(ordner, name).toPath(), daten);
        return daten;
    }

    public static int freierPort() throws IOException {
        // Binding to port 0 lets the system pick a free port, which is released again for the
        // caller to bind.
        ServerSocket ss = new ServerSocket(0);
        int port = ss.getLocalPort();
        ss.close();
        return port;
    }

    /** Indiziert shared wie der Login und startet das Server-Modul; gibt seinen Port zurueck. */
    public static int starteServer(File sn, File shared, String key) throws Exception {
        ShareItemCash_MemoryFileSystem cash = new ShareItemCash_MemoryFileSystem();
        // sn first, then shared, in the same order as the login.
        cash.loadShareItemCash(new String[]{sn.getPath(), shared.getPath()});
        int port = freierPort();
        ComModul_SSHSocket server = new ComModul_SSHSocket(true);
        server.setShareItemCash(cash);
        server.initComModul(null, port, key);
        new Thread(server).start();
        // Polls by sending "item:0:0" and waiting for any byte back; a refused connection counts
        // as not ready, and warte retries for up to 5 s.
        warte(() -> {
            try (Socket s = new Socket("localhost", port); PrintWriter w = new PrintWriter(s.getOutputStream(), true)) {
                w.println("item:0:0");
                return s.getInputStream().read() >= 0;
            } catch (IOException ex) {
                return false;
            }
        }, 5000);
        return port;
    }

    public static I_PelsaTroExchanger knoten(final String name, final int port) {
        return new I_PelsaTroExchanger() {
            @Override
            public Vector<PelsaTro> getShareNodes() {
                // Each call builds a new node object for the given name, localhost, the port and
                // ComModul 1.
                PelsaTro node = new PelsaTro();
                node.setPelsaTroName(name);
                node.setHostName("localhost");
                node.setPort(port);
                node.setComModul(1);
                Vector<PelsaTro> nodes = new Vector<PelsaTro>();
                nodes.add(node);
                return nodes;
            }
        };
    }

    /** Liest ein privates Feld, etwa eine Komponente eines Fensters. */
    @SuppressWarnings("unchecked")
    public static <T> T feld(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared by the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        // Lifts the private access check so that fields of windows can be read.
        f.setAccessible(true);
        return (T) f.get(o);
    }

    public static void warte(BooleanSupplier bedingung, long millis) throws InterruptedException {
        long ende = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < ende) {
            try {
                // An exception from the condition counts as not yet true.
                if (bedingung.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException ex) {
                // Listen, die andere Threads gerade aendern: im naechsten Durchlauf erneut
            }
            Thread.sleep(100);
        }
        // Once the deadline passes, the test fails with the waiting time in the message.
        Assert.fail("Bedingung nach " + millis + " ms nicht erfuellt");
    }
}
