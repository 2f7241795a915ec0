package com.zalvizo.animemusic.interfaces;

/**
 * Lets a child screen ask its host to close it.
 */
public interface FragmentListener {
    void onBack();
}
