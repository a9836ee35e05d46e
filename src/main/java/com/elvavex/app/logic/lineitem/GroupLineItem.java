/*
 * Immutable pair of display text and icon character.
 */
package com.elvavex.app.logic.lineitem;

public class GroupLineItem {
    private final String text;
    private final String iconChar;

    public GroupLineItem(String text, String iconChar) {
        this.text = text;
        this.iconChar = iconChar;
    }

    public String getIconChar() {
        return iconChar;
    }

    public String getText() {
        return text;
    }

    /**
     * The hash comes from the text alone and throws NullPointerException when the text is null.
     */
    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
