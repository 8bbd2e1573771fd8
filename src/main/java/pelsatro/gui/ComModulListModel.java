/*
 * Backs a Swing combo box with a list of ComModul instances and the one currently chosen. Modules
 * can only be appended, and the selection is kept apart from the list.
 */
package pelsatro.gui;

import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import pelsatro.com.client.I_ComModul;

public class ComModulListModel extends AbstractListModel implements ComboBoxModel {


    private Vector<I_ComModul> comModule = new Vector<I_ComModul>();
    private I_ComModul selectedModul = null;

    @Override
    public int getSize() {
        return comModule.size();
    }

    @Override
    public Object getElementAt(int index) {
        return comModule.get(index);
    }

    public void addComModul(I_ComModul modul) {
        comModule.add(modul);
        // Tells listeners about the single new row, which is the index just appended.
        fireIntervalAdded(this, comModule.size() - 1, comModule.size() - 1);
    }

    @Override
    public void setSelectedItem(Object anItem) {
        // Values that are not a ComModul, null included, are ignored, so the previous selection
        // stays.
        if (anItem instanceof I_ComModul) {
            selectedModul = (I_ComModul) anItem;
        }
    }

    @Override
    public Object getSelectedItem() {
        return selectedModul;
    }

    public I_ComModul getSelectedModul() {
        return selectedModul;
    }

}
