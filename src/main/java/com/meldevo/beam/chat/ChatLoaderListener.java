/*
 * Declares no methods; ChatLoader only passes it on to MmsObserver.
 */
package com.meldevo.beam.chat;

public interface ChatLoaderListener {

}
