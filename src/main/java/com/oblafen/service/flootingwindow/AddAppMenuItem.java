package com.oblafen.service.flootingwindow;

/**
 * One entry of the drop down menu of a floating window: an icon, a text and the action run when
 * the entry is picked.
 */
public class AddAppMenuItem {

    final StandOutWindow window;
    public final int icon;
    public final String description;
    public final Runnable action;

    public AddAppMenuItem(StandOutWindow window, int icon, String description, Runnable action) {
        this.window = window;
        this.icon = icon;
        this.description = description;
        this.action = action;
    }

    @Override
    public String toString() {
        return description;
    }
}
