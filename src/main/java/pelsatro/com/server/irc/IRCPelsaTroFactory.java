package pelsatro.com.server.irc;

import java.util.Vector;

import pelsatro.com.PelsaTro;
import pelsatro.com.client.I_ComModul;
import pelsatro.com.server.I_PelsaTroExchanger;

public class IRCPelsaTroFactory extends I_PelsaTroExchanger {

    private IRCCommunicator ircCom = null;

    public IRCPelsaTroFactory(String ircServer, String ircChannel, String nickname, I_ComModul comModul, int port) {
        ircCom = new IRCCommunicator();
        // setClientCommunication comes before connecting, so every "..identify" answered after the
        // connect announces this port and ComModul.
        ircCom.setClientCommunication(comModul, port);
        ircCom.connectToChannel(ircServer, ircChannel, nickname);
    }


    @Override
    public Vector<PelsaTro> getShareNodes() {
       return ircCom.getShareNodes();
    }

}
