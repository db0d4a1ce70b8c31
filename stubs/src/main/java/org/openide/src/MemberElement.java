// Plain stand-in for the IDE's API (org.openide.src), only what the module uses.
package org.openide.src;

import java.lang.reflect.Modifier;

/** A named element with modifiers (java.lang.reflect.Modifier bits). */
public abstract class MemberElement extends Element {
    Identifier name;
    int modifiers;
    /** Text bounds of the modifier keywords (equal when there are none) and of the name. */
    int modStart = -1, modEnd = -1, nameStart = -1, nameEnd = -1;

    MemberElement(Identifier name) {
        this.name = name;
    }

    public Identifier getName() {
        return name;
    }

    /** Renames the element and its declaration in the text; fires "name". */
    public void setName(Identifier newName) throws SourceException {
        sync();
        Identifier old = name;
        if (old.equals(newName)) {
            return;
        }
        name = newName;
        editText(nameStart, nameEnd, newName.getName());
        firePropertyChange("name", old, newName); // NOI18N
    }

    public int getModifiers() {
        return modifiers;
    }

    /** Sets the modifiers and their keywords in the text; fires "modifiers". */
    public void setModifiers(int mods) throws SourceException {
        sync();
        int old = modifiers;
        if (old == mods) {
            return;
        }
        modifiers = mods;
        String text = Modifier.toString(mods);
        int end = modEnd;
        if (modStart == modEnd && text.length() > 0) {
            text += " "; // NOI18N
        } else if (text.length() == 0 && end >= 0) {
            String all = findSource().lastText;
            while (end < all.length() && Character.isWhitespace(all.charAt(end))) {
                end++;
            }
        }
        editText(modStart, end, text);
        firePropertyChange("modifiers", Integer.valueOf(old), Integer.valueOf(mods)); // NOI18N
    }
}
