package com.meldevo.beam;

/**
 * The activity that holds a ContactCardFragment.
 */
public interface ContactCardFragmentListener {
    /**
     * @return whether the host is still loading (the card waits before reloading its avatar)
     */
    boolean isLoading();

    /**
     * @return whether the host is ready for the card's work
     */
    boolean isReady();

    /**
     * The card's contact has to be loaded again.
     */
    void reload();

    /**
     * The card has nothing to show; the host lets it go.
     */
    void release();
}
