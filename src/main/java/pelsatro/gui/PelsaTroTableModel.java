/*
 * Shows a list of PelsaTro nodes as a six-column Swing table. setShareNodes numbers the nodes and
 * swaps in the list, and getValueAt maps each column to a node getter. Only the Key column can be
 * edited, and edits are written straight into the node. Before any list is set, the table reports
 * zero rows.
 */
package pelsatro.gui;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pelsatro.com.PelsaTro;

public class PelsaTroTableModel extends AbstractTableModel {

    /**
     * This is null until setShareNodes is first called. The list is held rather than copied, so
     * edits through setValueAt change the caller's nodes.
     */
    private Vector<PelsaTro> nodes = null;

    private static String[] columnNames = {"ID", "Name", "IP", "Port", "ComModul", "Key"};

    @Override
    public int getRowCount() {
        if(nodes != null)
            return nodes.size();
        return 0;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int index) {
        return columnNames[index];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        if (nodes != null) {
            PelsaTro node = nodes.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return node.getPelsaTroID();
                case 1:
                    return node.getPelsaTroName();
                case 2:
                    return node.getHostName();
                case 3:
                    return node.getPort();
                case 4:
                    return node.getComModulName();
                case 5:
                    return node.getKey();
                default:
                    return null;
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Assumes nodes has been set; values for columns other than Key are ignored.
        PelsaTro node = nodes.get(rowIndex);

        if(columnIndex == 5 && value != null)
        {
            node.setKey(value.toString());
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if(columnIndex == 5)
        {
            return true;
        }
        return false;
    }



    public void setShareNodes(Vector<PelsaTro> nodes)
    {
        // IDs restart on every call and follow list order, so three nodes get 1, 2 and 3, because
        // the pre-increment makes the first ID 1.
        long id = 0;
         // IDs vergeben
        for(Iterator<PelsaTro> iter = nodes.iterator(); iter.hasNext();)
        {
            iter.next().setPelsaTroID(++id);
        }

        this.nodes = nodes;
        fireTableDataChanged();
    }

    public Vector<PelsaTro> getShareNodes()
    {
        return nodes;
    }
}
