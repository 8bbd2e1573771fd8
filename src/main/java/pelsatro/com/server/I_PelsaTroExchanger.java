package pelsatro.com.server;

import java.util.Vector;

import pelsatro.com.PelsaTro;

/**
 * Es kann unterschiedliche Gruppen von Knoten geben, die sich auf verschiedene
 * Arten austauschen. Sei es ueber einen Server o. IRC.
 */
public abstract class I_PelsaTroExchanger {

    /**
     * Each implementation decides how the list of known nodes is gathered.
     */
    public abstract Vector<PelsaTro> getShareNodes();
}
