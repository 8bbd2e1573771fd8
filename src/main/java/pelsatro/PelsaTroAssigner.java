/*
 * Background loop that finds which nodes hold the item being downloaded. Each pass walks a copy of
 * globalCash, asks every node not yet excluded through searchItems(item), adds a node with hits to
 * zugewiesene once, and excludes a node with no hits for good. It pauses 100 ms between nodes and
 * 10 s between passes, and stopAssigner is only checked between passes, so the thread can keep
 * going for up to one more pass and pause.
 */
package pelsatro;

import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import pelsatro.com.PelsaTro;
import pelsatro.com.client.I_ShareItem;

public class PelsaTroAssigner implements Runnable{
    /**
     * The node list shared with the controller, which refreshes it in place; run therefore
     * iterates over a copy.
     */
    private Vector<PelsaTro> globalCash = null;
    private Vector<PelsaTro> zugewiesene = null;
    /**
     * Excluded nodes are never asked again; a node whose search throws is not excluded and is
     * tried on the next pass.
     */
    private Vector<PelsaTro> bereitsAusgeschlossene = new Vector<PelsaTro>();
    private I_ShareItem item = null;
    private volatile boolean runAssigner = true;

    public PelsaTroAssigner(Vector<PelsaTro> globalCash, Vector<PelsaTro> zugewiesene, I_ShareItem item){
        this.globalCash = globalCash;
        this.zugewiesene = zugewiesene;
        this.item = item;
    }

    public void stopAssigner(){
        runAssigner = false;
    }

    public void run() {
        while(runAssigner){
            Iterator<PelsaTro> iter = new Vector<PelsaTro>(globalCash).iterator();
            while(iter.hasNext()){
                PelsaTro sn = iter.next();
                try {
                    if (!bereitsAusgeschlossene.contains(sn)){
                        if (sn.searchItems(item).size() > 0) {
                            // zugewiesene is the DownloadItem's node list, and this check keeps
                            // each node in it at most once.
                            if (!zugewiesene.contains(sn)) {
                                zugewiesene.add(sn);
                            }
                        } else {
                            bereitsAusgeschlossene.add(sn);
                        }
                    }
                } catch (Exception ex) {
                    Logger.getLogger(PelsaTroAssigner.class.getName()).log(Level.SEVERE, null, ex);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Logger.getLogger(PelsaTroAssigner.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            try {
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
                Logger.getLogger(PelsaTroAssigner.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

}
