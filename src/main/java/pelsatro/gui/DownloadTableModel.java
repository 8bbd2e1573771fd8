package pelsatro.gui;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import pelsatro.DownloadStatus;

public class DownloadTableModel extends AbstractTableModel implements Runnable {

    /**
     * setDownloadStati replaces this with the caller's Vector itself, so the table shows that
     * Vector's contents.
     */
    private Vector<DownloadStatus> stati = new Vector<DownloadStatus>();
    private static String[] columnNames = {"Bezeichnung", "geladen", "Größe"};
    /**
     * Starts true so run loops at once. One stopStartRefresh call ends the loop after its current
     * sleep.
     */
    private volatile boolean refresh = true;

    @Override
    public int getRowCount()
    {
        return stati.size();
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // rowIndex must be below getRowCount; any column beyond 2 yields null.
        DownloadStatus status = stati.get(rowIndex);

        switch(columnIndex)
        {
            case 0:
                return status.getBezeichnung();
            case 1:
                return status.getGeladeneDaten();
            case 2:
                return status.getSizeMitGroessenEinheit();
            default:
                return null;
        }
    }

    public void setDownloadStati(Vector<DownloadStatus> stati)
    {
        this.stati = stati;
        fireTableDataChanged();
    }

    public DownloadStatus getSelectedDownloadStatus(int rowIndex)
    {
        return stati.get(rowIndex);
    }


    /**
     * Startet oder stopt den Updatethread
     */
    public void stopStartRefresh()
    {
        // Only flips the flag. Once run has returned, setting it true again does not restart the
        // loop; run must be started anew.
        refresh = !refresh;
    }

    public void run() {
        // Aktualisiert die Tabelle alle 500 ms, solange refresh gesetzt ist
        while(refresh)
        {
            try {
                // An interrupt is logged and the loop carries on.
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Logger.getLogger(DownloadTableModel.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Redraws every row each 500 ms, so progress shows without new data being set. Unlike
            // fireTableDataChanged, the rows-updated event keeps the table's selection. It is fired
            // on the event dispatch thread, where the table reads the model.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireTableRowsUpdated(0, getRowCount() - 1);
                }
            });
        }
    }

}
