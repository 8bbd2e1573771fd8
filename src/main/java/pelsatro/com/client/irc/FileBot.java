/*
 * Handles IRC DCC file transfers: each incoming offer is accepted into one fixed local file, and
 * outgoing files are offered to a nick.
 */
package pelsatro.com.client.irc;

import java.io.File;

import org.jibble.pircbot.DccFileTransfer;
import org.jibble.pircbot.PircBot;

public class FileBot extends PircBot {
    public FileBot(String channel) {

    }

    public void onIncomingFileTransfer(DccFileTransfer transfer) {
        // Passing false starts the file from the beginning instead of resuming it.
        transfer.receive(new File("C:test.txt"), false);
    }

    public void sendFile(String to, File file)
    {
       this.dccSendFile(file, to, 5000);
    }

}
