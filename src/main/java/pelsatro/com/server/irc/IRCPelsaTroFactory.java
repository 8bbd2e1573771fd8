package pelsatro.com.server.irc;

import java.util.Vector;

import pelsatro.com.PelsaTro;
import pelsatro.com.client.I_ComModul;
import pelsatro.com.server.I_PelsaTroExchanger;

public class IRCPelsaTroFactory extends I_PelsaTroExchanger {

    private IRCCommunicator ircCom = null;

    public IRCPelsaTroFactory(String ircServer, String ircChannel, String nickname, I_ComModul comModul, int port) {
        ircCom = new IRCCommunicator();
        // Connecting comes before setClientCommunication, so an "..identify" answered in between
        // announces port -1 and ComModul -1.
        ircCom.connectToChannel(ircServer, ircChannel, nickname);
        ircCom.setClientCommunication(comModul, port);
    }


    @Override
    public Vector<PelsaTro> getShareNodes() {
       return ircCom.getShareNodes();
    }

}
