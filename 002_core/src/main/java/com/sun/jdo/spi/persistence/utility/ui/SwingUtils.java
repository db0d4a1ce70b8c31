package com.sun.jdo.spi.persistence.utility.ui;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** Swing utilities. */
public class SwingUtils {
    private SwingUtils() {
    }

    /** Makes the combo box show its popup as a lightweight component. */
    public static void makeLightWeight(JComboBox comboBox) {
        comboBox.setLightWeightPopupEnabled(true);
    }

    /** Replaces all items of the model by <code>items</code>, in order, through the model's mutators. */
    public static void replaceItems(DefaultComboBoxModel model, List items) {
        model.removeAllElements();
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            model.addElement(i.next());
        }
    }

    /** Scrolls the list so its selected row is visible; nothing without a selection. */
    public static void scrollSelectedToVisible(JList list) {
        int index = list.getSelectedIndex();
        if (index != -1) {
            list.ensureIndexIsVisible(index);
        }
    }

    /** Selects the row at <code>index</code>, or the last row if the list is shorter; nothing if it is empty. */
    public static void selectNearestRow(JList list, int index) {
        int size = list.getModel().getSize();
        if (size > 0) {
            list.setSelectedIndex(Math.max(0, Math.min(index, size - 1)));
        }
    }

    /** Widens the scroll pane so the list's rows fit without horizontal scrolling; the height stays. */
    public static void autosizeList(JList list, JScrollPane scrollPane) {
        Dimension size = scrollPane.getPreferredSize();
        Insets insets = scrollPane.getInsets();
        int width = list.getPreferredSize().width + insets.left + insets.right
            + scrollPane.getVerticalScrollBar().getPreferredSize().width;
        if (width > size.width) {
            scrollPane.setPreferredSize(new Dimension(width, size.height));
            scrollPane.revalidate();
        }
    }
}
