/*
 * Told each time the channel manager adds, removes or clears its channels.
 */
package com.lanvetor.channel;

public interface ECKChannelManagerListener {

    void onChannelListDidUpdate();
}
