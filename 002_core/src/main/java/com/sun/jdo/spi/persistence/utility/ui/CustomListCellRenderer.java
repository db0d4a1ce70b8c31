package com.sun.jdo.spi.persistence.utility.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Draws an IconWrapper with its icon and text, anything else by its text. */
public class CustomListCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, (value != null) ? value.toString() : null, index,
            isSelected, cellHasFocus);
        setIcon((value instanceof IconWrapper) ? ((IconWrapper) value).getIcon() : null);
        return this;
    }
}
