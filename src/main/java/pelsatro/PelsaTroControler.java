/*
 * Connects node discovery, file search and downloads. refreshShareNodes rebuilds the node list
 * from every registered exchanger, and the same Vector is passed to each download and its
 * assigner, so later refreshes reach downloads that are already running. Download operations go
 * through dManager, which initDownloadManager creates; stopDownloadsForClosing is the only one
 * that checks for a missing manager.
 */
package pelsatro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.Vector;

import pelsatro.com.PelsaTro;
import pelsatro.com.client.I_ShareItem;
import pelsatro.com.client.classic.ShareItem_Classic;
import pelsatro.com.server.I_PelsaTroExchanger;

public class PelsaTroControler {
    private Vector <PelsaTro> nodes = new Vector<PelsaTro>();
    private DownloadManager dManager;
    private Vector<I_PelsaTroExchanger> nodeExchangers = new Vector<I_PelsaTroExchanger>();
    private String pelsaTroPfad = null;

    public PelsaTroControler(){
    }

    /**
     * Every file in the directory is treated as a control file and resumed; a missing directory
     * resumes nothing. A file that fails to parse, or a missing download manager, only prints an
     * error for that file.
     */
    public void ladeBestehndendeDownloads(String controlFilePfad){
        this.pelsaTroPfad = controlFilePfad;
        File f = new File(controlFilePfad);
        File [] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File downl = files[i];
            try (BufferedReader br = new BufferedReader(new FileReader(downl))) {
                String daten = "";
                String bezeichnung = "";
                long CRC = 0L;
                long size = 0L;
                int blocksize = 0;
                String [] bloecke = null;
                Vector<Integer> geladeneBloecke = new Vector<Integer>();
                // Reads the five lines in the order schreibeSNDatei writes them; a short file
                // gives a null line, which makes parsing throw, so the file is skipped.
                for (int j = 0; j < 5; j++) {
                    daten = br.readLine();
                    switch(j){
                        case 0:
                            bezeichnung = daten;
                            break;
                        case 1:
                            CRC = Long.parseLong(daten);
                            break;
                        case 2:
                            size = Long.parseLong(daten);
                            break;
                        case 3:
                            blocksize = Integer.parseInt(daten);
                            break;
                        case 4:
                            // an empty line means no block has been loaded yet
                            if (!daten.isEmpty()) {
                                // The line "1:2:5" gives the loaded blocks 1, 2 and 5.
                                bloecke = daten.split(":");
                                for (int k = 0; k < bloecke.length; k++) {
                                    geladeneBloecke.add(Integer.parseInt(bloecke[k]));
                                }
                            }
                    }
                }
                // The item is rebuilt from the stored name, CRC and size, and the download
                // continues with the current node list.
                I_ShareItem item = new ShareItem_Classic(bezeichnung, -1L, CRC, size);
                dManager.resumeDownload(item, nodes, blocksize, geladeneBloecke);
            } catch (Exception ex) {
                System.out.println("Fehler beim laden der SN-Datei: " + downl.getName());
            }
        }
    }

    public void initDownloadManager(String controlFilePath, String downloadPath){
        dManager = new DownloadManager(controlFilePath, downloadPath);
    }
    
    public void addPelsaTroExchanger(I_PelsaTroExchanger exchanger){
        nodeExchangers.add(exchanger);
    }

    public void refreshShareNodes(){
        // The list is cleared and refilled in place, not replaced, so the references held by
        // downloads and assigners stay current.
        nodes.clear();
        Iterator <I_PelsaTroExchanger> iter = nodeExchangers.iterator();
        while(iter.hasNext()){
            I_PelsaTroExchanger exchanger = iter.next();
            Vector <PelsaTro> foundNodes = exchanger.getShareNodes();
            // An exchanger that returns null adds no nodes.
            if (foundNodes != null){
                nodes.addAll(foundNodes);
            }
        }
    }

    public Vector<PelsaTro> getShareNodes() {
        return nodes;
    }

    public void removeDownload(DownloadStatus selectedDownloadStatus) {
        dManager.removeDownload(selectedDownloadStatus.getDownloadID());
    }

    public void startDownload(I_ShareItem item){
        dManager.downloadHinzufuegen(nodes, item);
    }

    public void stopDownloadsForClosing(){
        if (dManager != null){
            dManager.stopDownloadsForClosing();
        }
    }

    /**
     * Queries every node in turn and joins the results, keeping duplicates that come from
     * different nodes; a node returning null is skipped.
     */
    public Vector<I_ShareItem> searchFiles(String searchString) {
        Vector<I_ShareItem> foundItems = new Vector<I_ShareItem>();
        Iterator <PelsaTro> iter = nodes.iterator();
        while(iter.hasNext()){
            PelsaTro node = iter.next();
            Vector<I_ShareItem> foundElementeVonNode = node.searchItems(searchString);
            if (foundElementeVonNode != null){
                foundItems.addAll(foundElementeVonNode);
            }
        }
        return foundItems;
    }

    public Vector<DownloadStatus> getDownloadStati() {
        return dManager.getDownloadStati();
    }
}
