/*
 * A list item pairing a display text with an icon; CustomListCellRenderer draws both. Equality and
 * hash use only the text, through String.valueOf.
 */
package com.sun.jdo.spi.persistence.utility.ui;

import javax.swing.Icon;

/** A list item showing a text with an icon; equal by text. */
public class IconWrapper {
    private final String text;
    private final Icon icon;

    public IconWrapper(String text, Icon icon) {
        this.text = text;
        this.icon = icon;
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return text;
    }

    /**
     * Two wrappers with the same text but different icons are equal.
     */
    public boolean equals(Object o) {
        return o instanceof IconWrapper && String.valueOf(text).equals(String.valueOf(((IconWrapper) o).text));
    }

    public int hashCode() {
        return String.valueOf(text).hashCode();
    }
}
