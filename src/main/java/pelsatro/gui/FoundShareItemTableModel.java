/*
 * Backs the search hit list with one row per share item and three columns: name, size formatted
 * with a unit, and the ID of the node that holds the item. setItems replaces the whole list and
 * fires a full data change, after which Swing reads cells through getValueAt. getSelectedItem maps
 * a row index back to its item.
 */
package pelsatro.gui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pelsatro.com.client.I_ShareItem;

/**
 * Trefferliste der Suche: Bezeichnung, Größe und die ID des Knotens, der das Item hat.
 */
public class FoundShareItemTableModel extends AbstractTableModel {

    /**
     * setItems stores the caller's vector itself, so later changes to that vector reach the table
     * without an event.
     */
    private Vector<I_ShareItem> items = new Vector<I_ShareItem>();
    private static String[] columnNames = {"Bezeichnung", "Größe", "ID"};

    @Override
    public int getRowCount()
    {
        return items.size();
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        I_ShareItem item = items.get(rowIndex);

        switch(columnIndex)
        {
            case 0:
                return item.getBezeichnung();
            case 1:
                // Shown as text with a unit; for example 1000 becomes "1000 Byte".
                return HelpFunctions.getSizeMitGroessenEinheit(item.getSize());
            case 2:
                return item.getPelsaTroID();
            default:
                // Any column other than 0 to 2 yields null.
                return null;
        }
    }

    public void setItems(Vector<I_ShareItem> items)
    {
        this.items = items;
        fireTableDataChanged();
    }

    public I_ShareItem getSelectedItem(int rowIndex)
    {
        return items.get(rowIndex);
    }
}
