package pelsatro.com.server.irc;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jibble.pircbot.IrcException;
import org.jibble.pircbot.NickAlreadyInUseException;
import org.jibble.pircbot.PircBot;

import pelsatro.com.PelsaTro;
import pelsatro.com.client.I_ComModul;

/**
 * Stellt die Verbindung zum IRC her und holt die Liste der anderen
 * PelsaTro Clienten ab.
 */
public class IRCCommunicator extends PircBot{

    // Server des IRC PelsaTro Chats
    private String ircServer = "";
    // Channel der PelsaTro Clienten
    private String ircChannel = "";
    // Das von PelsaTro benutzte ComModul
    private I_ComModul comModul = null;
    // Port an dem das benutzte ComModul Anfragen erhaelt
    private int port = -1;
    // Liste von PelsaTro Clienten im IRC Channel
    private Vector<PelsaTro> shareNodes = null;

    /**
     * Setzt das aktuelle ComModul, ueber die PelsaTro kommunizieren kann
     * @param comModul
     * @param port
     */
    public void setClientCommunication(I_ComModul comModul, int port) {
        // Only read when answering "..identify"; until this is called every reply announces
        // Port:-1 and ComModul:-1.
        this.comModul = comModul;
        this.port = port;
    }

    /**
     * Stellt die IRC Verbindung her
     * @param ircServer
     * @param ircChannel
     * @param nickname
     * @return
     */
    public boolean connectToChannel(String ircServer, String ircChannel, String nickname) {
        this.ircChannel = ircChannel;
        this.ircServer = ircServer;
        // A fresh list per connect. Until this runs, shareNodes is null and onPrivateMessage drops
        // every message.
        shareNodes = new Vector<PelsaTro>();

        // The nick is set before connect, so the client registers under it; the "..identify" sent
        // last makes the other clients in the channel reply privately with their port and ComModul.
        try {
            setVerbose(true);
            setName(nickname);
            connect(ircServer);
            changeNick(nickname);
            setFinger("PelsaTro");
            joinChannel(ircChannel);
            sendIRCMessage("..identify");
            return true;

        } 
        catch (IOException ex) {
            Logger.getLogger(IRCCommunicator.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (NickAlreadyInUseException ex) {
            Logger.getLogger(IRCCommunicator.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IrcException ex) {
            Logger.getLogger(IRCCommunicator.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Any connection or nickname failure is logged and reported as false.
        return false;
    }

    /**
     * Nachricht die von einem PelsaTro Clienten kommt
     * @param sender
     * @param login
     * @param hostname
     * @param message
     */
    public synchronized void onPrivateMessage(String sender, String login, String hostname, String message) {

        // Replies arriving before connectToChannel has built the list are ignored.
        if(shareNodes == null) {
            return;
        }

        // Accepted range is -1 to 65535, so "Port:70000" or "Port:abc" is dropped.
        if(message.startsWith("Port:")) {
            Integer port = parseValue(message);
            // -1 wird von Clienten ohne ComModul gesendet
            if(port == null || port < -1 || port > 65535) {
                return;
            }
            PelsaTro sn = null;
            // contains and indexOf match through PelsaTro.equals against a node that carries only
            // the sender name.
            PelsaTro dummy = new PelsaTro();
            dummy.setPelsaTroName(sender);
            if(shareNodes.contains(dummy)) {
                sn = shareNodes.get(shareNodes.indexOf(dummy));
                sn.setPort(port);
            }
            else {
                // Whichever of the two replies arrives first creates the node; the other one then
                // updates it.
                sn = new PelsaTro();
                sn.setPelsaTroName(sender);
                 sn.setHostName(hostname);
                sn.setPort(port);
                shareNodes.add(sn);
            }
        }
        // Any integer is accepted here, including -1 from clients without a ComModul.
        if(message.startsWith("ComModul:")) {
            Integer comModulId = parseValue(message);
            if(comModulId == null) {
                return;
            }
            PelsaTro sn = null;
            PelsaTro dummy = new PelsaTro();
            dummy.setPelsaTroName(sender);
            
            if(shareNodes.contains(dummy)) {
                sn = shareNodes.get(shareNodes.indexOf(dummy));
                sn.setComModul(comModulId);
            }
            else {
                sn = new PelsaTro();
                sn.setHostName(hostname);
                sn.setPelsaTroName(sender);
                sn.setComModul(comModulId);

                shareNodes.add(sn);
            }
        }


    }

    /**
     * Liest den Zahlenwert nach dem ':' einer Nachricht
     * @param message
     * @return Zahlenwert oder null, falls keine gueltige Zahl
     */
    private Integer parseValue(String message) {
        try {
            // Takes everything after the first ':', so "Port:5000" yields 5000, while "Port: 5000"
            // yields null because of the space.
            return Integer.valueOf(message.substring(message.indexOf(':') + 1, message.length()));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Nachricht die vom IRC Server kommt
     * @param channel
     * @param sender
     * @param login
     * @param hostname
     * @param message
     */
    @Override
    public void onMessage(String channel, String sender,	String login, String hostname, String message) {
        System.out.println(sender + ": " + message);

        // Case is ignored, so "..IDENTIFY" also triggers the two private replies.
        if(message.equalsIgnoreCase("..identify")) {
            if(comModul != null)
                this.sendMessage(sender, "Port:" + this.port);
            else
                this.sendMessage(sender, "Port:-1");

            if(comModul != null)
                this.sendMessage(sender, "ComModul:" + comModul.getID());
            else
                this.sendMessage(sender, "ComModul:-1");
        }
    }

    /**
     * Schreibt eine IRC Nachricht
     * @param message
     */
    public void sendIRCMessage(String message) {
        // The message is dropped without notice when not connected.
        if(isConnected())
            sendMessage(ircChannel, message);
    }

    /**
     * Fragt die aktuellen PelsaTro Knoten ab.
     * Diese werden bei Erhalt angefuegt
     * @return
     */
    public Vector<PelsaTro> getShareNodes()
    {
        // Clearing first lets nodes that no longer answer drop out; the list refills from the
        // private replies.
        synchronized (this) {
            this.shareNodes.clear();
        }
        sendIRCMessage("..identify");
        try {
            // Replies are collected during this 2000 ms wait; an interrupt only shortens it. Later
            // replies still land in the same Vector the caller holds.
            Thread.sleep(2000);
        } catch (Exception ex) {
            
        }
        return shareNodes;
    }
}
