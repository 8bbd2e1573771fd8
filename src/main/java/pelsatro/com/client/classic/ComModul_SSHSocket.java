/*
 * Speaks a line-based text protocol over TCP sockets, both as client and as server. In server mode
 * run opens a ServerSocket on the port. For each accepted connection it starts a new instance on
 * its own thread, which reads exactly one command (list:, item: or request:), answers it from the
 * shared static shareItemCash and closes the socket. On the client side searchShareItems and
 * receiveFile each open a fresh socket to hostname and port, send one command and read the reply.
 * Item lines have the form id:crc:size:name and lists end with a single "-" line, while block
 * replies are raw bytes, AES-encrypted whenever the key is non-empty.
 */
package pelsatro.com.client.classic;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import pelsatro.com.client.I_ComModul;
import pelsatro.com.client.I_ShareItem;

public class ComModul_SSHSocket extends I_ComModul {

    /**
     * Peer address for client calls; set by initComModul(String, int, String).
     */
    private String hostname = "";
    /**
     * Port to connect to as client or to listen on as server; run does nothing for a server while
     * it is not positive.
     */
    private int port = -1;
    /**
     * Listening socket in server mode; closing it ends the accept loop in run.
     */
    private ServerSocket ss = null;

    /**
     * The server matches these prefixes with startsWith and takes everything after the first colon
     * as arguments.
     */
    private static String commandList = "list:";
    private static String commandRequest = "request:";
    private static String commandGetItem = "item:";

    /**
     * Connection accepted by a listener; set only by the socket constructor and handled once by
     * run.
     */
    private Socket socketToPeer = null;

    /**
     * Client instance; hostname, port and key still have to be set via initComModul before any
     * call.
     */
    public ComModul_SSHSocket() {
        initComModul();
    }

    /**
     * Per-connection handler created by the accept loop; it carries the listener's key so
     * encrypted replies use the same key.
     */
    public ComModul_SSHSocket(Socket s, String key) {
        initComModul();
        this.socketToPeer = s;
        super.key = key;
    }

    /**
     * Listener instance; the port must still be set through initComModul before run is started.
     */
    public ComModul_SSHSocket(boolean isServer) {
        initComModul();
        this.isServer = isServer;
    }

    private void initComModul() {
        super.comModulID = 1;
        super.comModulBezeichnung = "SSHSocket";
    }

    public void initComModul(String hostname, int port, String key) {
        this.hostname = hostname;
        this.port = port;
        super.key = key;
    }

    /**
     * A String argument runs a name search on the peer, and an I_ShareItem argument asks the peer
     * for the item with that CRC and size. Any other type, and any connection error, gives an
     * empty vector.
     */
    public Vector<I_ShareItem> searchShareItems(Object suchText) {
        Vector<I_ShareItem> foundItems = new Vector<I_ShareItem>();
        if(suchText instanceof String) {
            try {
                Socket s = new Socket(this.hostname, this.port);

                BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream()));
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));

                // Sends for example list:report, which the server answers with every cached item
                // whose name contains report.
                writer.println("" + this.commandList + suchText);
                writer.flush();
                String itemString = "";
                // Reads until the "-" terminator or until the server closes the stream.
                while ((itemString = reader.readLine()) != null) {
                    if (itemString.equals("-")) {
                        break;
                    }

                    try {
                        // Fields are item ID, CRC, size and name, and the resulting item has no
                        // local path. A line that does not parse is printed and skipped.
                        String[] teile = itemString.split(":");
                        // 0 sni; 1 crc; 2 size; 3 bezeichnung

                        I_ShareItem item = new ShareItem_Classic(teile[3], Long.parseLong(teile[0]),
                                Long.parseLong(teile[1]), Long.parseLong(teile[2]));
                        foundItems.add(item);
                    } catch (Exception ex) {
                        System.out.println(ex);
                    }

                    System.out.println(itemString);
                }

                reader.close();
                writer.close();
                s.close();
            } catch (UnknownHostException ex) {
                Logger.getLogger(ComModul_SSHSocket.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(ComModul_SSHSocket.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Exception ex) {
                Logger.getLogger(ComModul_SSHSocket.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (suchText instanceof I_ShareItem) {
            I_ShareItem item = (I_ShareItem)suchText;
            try {
                Socket s = new Socket(this.hostname, this.port);

                BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream()));
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));

                // Sends for example item:305419896:2500; the server answers with at most one item
                // line before "-".
                writer.println("" + this.commandGetItem + item.getCRC() + ":" + item.getSize());
                writer.flush();
                String itemString = "";
                while ((itemString = reader.readLine()) != null) {
                    if (itemString.equals("-")) {
                        break;
                    }

                    try {
                        String[] teile = itemString.split(":");
                        // 0 sni; 1 crc; 2 size; 3 bezeichnung

                        I_ShareItem fundItem = new ShareItem_Classic(teile[3], Long.parseLong(teile[0]),
                                Long.parseLong(teile[1]), Long.parseLong(teile[2]));
                        foundItems.add(fundItem);
                    } catch (Exception ex) {
                        System.out.println(ex);
                    }

                    System.out.println(itemString);
                }

                reader.close();
                writer.close();
                s.close();
                return foundItems;
            } catch (UnknownHostException ex) {
                Logger.getLogger(ComModul_SSHSocket.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(ComModul_SSHSocket.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return foundItems;
    }

    public boolean isAllowedToNegotiate(String publicKey, String passphrase) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void run() {
        // A listener needs a positive port; a handler (isServer false) always proceeds and serves
        // socketToPeer.
        if (this.port > 0 || !this.isServer) {
            if (this.isServer) {
                try {
                    this.ss = new ServerSocket(this.port);
                } catch (IOException ex) {
                    Logger.getLogger(ComModul_SSHSocket.class.getName()).log(Level.SEVERE, null, ex);
                }
                Socket s = null;
                ComModul_SSHSocket sender = null;
                // Blocks in accept until stopReplayingToRequests closes ss; the resulting
                // IOException is logged and the loop condition then ends the loop. If the
                // ServerSocket could not be opened, ss stays null and the loop never runs.
                while (ss != null && !ss.isClosed()) {
                    try {
                        System.out.println("waiting for conn");
                        s = ss.accept();
                        System.out.println("new conn");
                        sender = new ComModul_SSHSocket(s, this.key);
                        // Each connection is served on its own thread, so the listener can accept
                        // the next one at once.
                        new Thread(sender).start();
                    } catch (IOException ex) {
                        Logger.getLogger(ComModul_SSHSocket.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }

            if (this.socketToPeer != null) {
                try {
                    InputStream in = this.socketToPeer.getInputStream();
                    OutputStream out = this.socketToPeer.getOutputStream();
                    PrintWriter writer = new PrintWriter(new OutputStreamWriter(out));
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    // wir kriegen ein command:
                    // list (:) suchstring -> liste der items, deren bezeichnung den
                    //                        suchstring enthaelt, abgeschlossen mit "-"
                    // item (:) crc : size -> das passende item, abgeschlossen mit "-"
                    // request (:) crc : size : blocknummer : blockgroesse -> bytes des blocks

                    String command = null;
                    command = reader.readLine();
                    System.out.println(command);
                    // Only the first colon separates the command, so the search text may itself
                    // contain colons.
                    if (command.startsWith(this.commandList)) {
                        Iterator<I_ShareItem> iter = shareItemCash.searchShareItems(command.substring(
                                command.indexOf(':') + 1, command.length())).iterator();
                        while (iter.hasNext()) {
                            I_ShareItem item = iter.next();

                            writer.println("" + item.getPelsaTroItemID() + ":" + item.getCRC() + ":" + item.getSize()
                                    + ":" + item.getBezeichnung());
                            writer.flush();
                        }

                        // The terminator is flushed when writer is closed below.
                        writer.println("-");
                    } else if (command.startsWith(this.commandGetItem)) {                        
                        // Expects crc:size after the prefix, as sent by searchShareItems for an
                        // I_ShareItem argument.
                        String[] CRCSize = command.substring(command.indexOf(':') + 1, command.length()).split(":");
                        Long CRC = Long.parseLong(CRCSize[0]);
                        Long Size = Long.parseLong(CRCSize[1]);
                        I_ShareItem item = shareItemCash.getShareItem(CRC, Size);
                        // An unknown CRC/size pair still gets the "-" line, so the client receives
                        // an empty list.
                        if (item != null) {
                            writer.println("" + item.getPelsaTroItemID() + ":"
                                    + item.getCRC() + ":" + item.getSize()
                                    + ":" + item.getBezeichnung());
                            writer.flush();
                        }

                        writer.println("-");
                    } else if (command.startsWith(this.commandRequest)) {
                        // request : crc : size : blocknummer : blockgroesse

                        String[] spl = command.substring(command.indexOf(':') + 1, command.length()).split(":");
                        // Anything other than exactly crc, size, block number and block size
                        // produces no reply bytes.
                        if (spl.length == 4) {

                            Long CRC = Long.parseLong(spl[0]);
                            Long Size = Long.parseLong(spl[1]);
                            int nummer = Integer.parseInt(spl[2]);
                            int groesse = Integer.parseInt(spl[3]);

                            I_ShareItem item = shareItemCash.getShareItem(CRC, Size);

                            // Block numbers start at 1, as in getByteArrayFromFile.
                            if (item != null && nummer > 0 && groesse > 0) {
                                byte[] array = item.getByteArrayFromFile(nummer, groesse);

                                // Encryption depends only on whether the key is non-empty, and
                                // receiveFile decrypts under the same test, so both sides must
                                // agree on having a key. AES/CFB without padding keeps the length,
                                // so the client's expected byte count still holds.
                                if (array != null && super.key != null && super.key.length() > 0) {
                                    array = super.encrypt(array);
                                }
                                if (array != null) {
                                    // Block bytes go straight to the raw stream, with no length
                                    // prefix or terminator; the client works out the length from
                                    // the item size.
                                    out.write(array);
                                }
                            }
                        }
                    }

                    writer.close();
                    reader.close();
                    this.socketToPeer.close();
                } catch (IOException ex) {
                    Logger.getLogger(ComModul_SSHSocket.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Ends the listener loop in run; handler threads already started still finish their single
     * command.
     */
    public void stopReplayingToRequests() {
        try {
            this.ss.close();
        } catch (IOException ex) {
            Logger.getLogger(ComModul_SSHSocket.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public byte[] receiveFile(I_ShareItem item, int blockNummer, int blockgroesse) {
        try {
            Socket s = new Socket(this.hostname, this.port);
            // request : crc : size : blocknummer : blockgroesse
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
            writer.println("" + this.commandRequest + item.getCRC() + ":" + item.getSize() + ":" + blockNummer + ":"
                    + blockgroesse);
            writer.flush();
            InputStream iS = s.getInputStream();
            byte[] array = null;

            // The expected length is computed locally because the reply carries no length.
            // Example: size 2500, block size 1024, block 3 gives 2048 + 1024 = 3072 > 2500, so
            // 2500 % 1024 = 452 bytes are read. The long cast keeps the offset from overflowing
            // int.
            if ((long) (blockNummer - 1) * blockgroesse + blockgroesse > item.getSize()) {
                array = new byte[(int) (item.getSize() % blockgroesse)];
            } else {
                array = new byte[blockgroesse];
            }

            if (super.key != null && super.key.length() != 0) {
                // readFully blocks until the whole block has arrived and throws on an early end of
                // stream, which lands in the IOException handler and yields null.
                new DataInputStream(iS).readFully(array);
                array = super.decrypt(array);
            } else {
                new DataInputStream(iS).readFully(array);
            }

            iS.close();
            writer.close();
            s.close();
            return array;
        } catch (UnknownHostException ex) {
            Logger.getLogger(ComModul_SSHSocket.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ComModul_SSHSocket.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
