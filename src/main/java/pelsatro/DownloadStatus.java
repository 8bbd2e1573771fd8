/*
 * Read-only view of one DownloadItem for display; each getter reads the item's current values, and
 * HelpFunctions formats byte counts with a size unit.
 */
package pelsatro;

import pelsatro.gui.HelpFunctions;

public class DownloadStatus {
    private DownloadItem dItem = null;

    public DownloadStatus(DownloadItem dItem) {
        this.dItem = dItem;
    }

    public long getSize(){
        return dItem.getShareItem().getSize();
    }
    
    public String getBezeichnung(){
        return dItem.getShareItem().getBezeichnung();
    }

    public String getGeladeneDaten() {
        long blockSize = dItem.getBlockSize();
        long geladeneBloecke = dItem.getGeladeneBloeckeCount();
        // Loaded count times block size overstates progress when the last block is short, so it is
        // capped at the file size: 4 blocks of 65536 give 262144, capped to 200000.
        long geladeneBytes = geladeneBloecke * blockSize;
        if (geladeneBytes > dItem.getShareItem().getSize()){
            geladeneBytes = dItem.getShareItem().getSize();
        }
        return HelpFunctions.getSizeMitGroessenEinheit(geladeneBytes);
    }

    public String getSizeMitGroessenEinheit(){
        return HelpFunctions.getSizeMitGroessenEinheit(dItem.getShareItem().getSize());
    }

    public long getDownloadID() {
        return dItem.getDownloadID();
    }
}
