package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import oblafen.buddylist.Buddy;
import oblafen.vcard.VCard;

/**
 * A card view of a contact: its layout, and the buddy and vCard it shows. Subclasses fill the
 * layout in bindBuddy and may offer to save changes.
 */
public class ContactCard {

    /**
     * The screen that holds a card.
     */
    public interface ContactCardListener {
    }

    protected final Activity activity;
    protected final Context context;
    protected final ContactCardListener listener;
    /** the card's view, set by inflateLayout */
    protected View contentView;
    protected Buddy buddy;
    protected VCard vcard;

    public ContactCard(Activity activity, Context context, ContactCardListener listener) {
        this.activity = activity;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Starts the card empty: no buddy and no vCard shown until bindBuddy.
     */
    public void initialize() {
        buddy = null;
        vcard = null;
    }

    protected void inflateLayout(int layoutId) {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
    }

    public View getView() {
        return contentView;
    }

    /**
     * Shows the buddy with its vCard; either may be null.
     */
    public void bindBuddy(Buddy buddy, VCard vcard) {
        this.buddy = buddy;
        this.vcard = vcard;
    }

    /**
     * @return whether the shown card was changed since it was bound
     */
    public boolean isModified() {
        return false;
    }

    /**
     * Saves the changes (asking first when save is false); a card without changes has nothing
     * to save.
     */
    public void confirmSave(boolean save) {
    }
}
