/*
 * Keeps one controller per channel in a process-wide singleton and tells registered listeners
 * whenever that set changes. getChannelController is the single path for finding or making a
 * controller: it searches the held list, then the database, and inserts a new Channel row before
 * wrapping one it did not find. The special-channel lookup derives the id from the type after
 * checking the current user. Both lists are copy-on-write, so listeners may register, unregister
 * or change controllers while being notified.
 */
package com.lanvetor.channel;

import android.text.TextUtils;

import com.cyvalia.utils.Utils;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.db.DBManager;
import com.lanvetor.user.ECKUserItem;
import com.lanvetor.user.ECKUserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The channels of the current user. The country and alliance channels ("special") follow from
 * the user's server and alliance; the others are made on first use, from the Channel table when
 * it holds them.
 */
public class ECKChannelManager {

    private static final ECKChannelManager instance = new ECKChannelManager();

    private final List<ECKChannelController> controllers = new CopyOnWriteArrayList<>();
    private final List<ECKChannelManagerListener> listeners = new CopyOnWriteArrayList<>();

    public static ECKChannelManager getInstance() {
        return instance;
    }

    public static boolean isSpecialChannel(ECKChannelType channelType) {
        return ECKChannelType.COUNTRY == channelType || ECKChannelType.ALLIANCE == channelType;
    }

    public static boolean isSpecialChannel(ConversationType conversationType) {
        return isSpecialChannel(ECKChannelType.fromConversationType(conversationType));
    }

    /**
     * The current user's country or alliance channel; null without a user, or for the alliance
     * channel of a user in no alliance.
     */
    public ECKChannelController getSpecialChannelController(ECKChannelType channelType) {
        ECKUserItem user = ECKUserManager.getInstance().getCurrentUserItem();
        if (!isSpecialChannel(channelType) || user == null) {
            return null;
        }
        // A user with an empty allianceId has no alliance channel, so none is created or stored.
        if (ECKChannelType.ALLIANCE == channelType && TextUtils.isEmpty(user.getUserInfo().allianceId)) {
            return null;
        }
        return getChannelController(Utils.getChannelId(channelType), channelType);
    }

    /**
     * Synchronized so two threads asking for the same missing channel cannot both create and
     * insert it. An empty id, a null type or DEFAULT yields null.
     */
    public synchronized ECKChannelController getChannelController(String channelId, ECKChannelType channelType) {
        if (TextUtils.isEmpty(channelId) || channelType == null || channelType == ECKChannelType.DEFAULT) {
            return null;
        }
        for (ECKChannelController controller : controllers) {
            // Matches on both type and id, so channels of different types with equal ids stay
            // separate.
            if (controller.channelInfo.getChannelType() == channelType && channelId.equals(controller.channelInfo.getChannelId())) {
                return controller;
            }
        }
        // A stored row keeps its members, unread count and times; only an unknown channel gets a
        // fresh row.
        ECKChannelInfo info = DBManager.getInstance().getChannel(channelId, channelType);
        if (info == null) {
            info = new ECKChannelInfo(channelId, channelType);
            DBManager.getInstance().insertChannel(info);
        }
        ECKChannelController controller = new ECKChannelController(info);
        // Listeners are notified here while this method still holds the lock.
        addChannelController(controller);
        return controller;
    }

    public List<ECKChannelController> getChannelList() {
        // Returns a snapshot; adding to it does not register a channel.
        return new ArrayList<>(controllers);
    }

    public void addChannelController(ECKChannelController controller) {
        controllers.add(controller);
        notifyChannelListDidUpdate();
    }

    /** Forgets one channel (a deleted conversation or a quit group). */
    public boolean removeChannelController(ECKChannelController controller) {
        boolean removed = controllers.remove(controller);
        // Notifies even when the controller was not held.
        notifyChannelListDidUpdate();
        return removed;
    }

    /** Forgets every channel (another user logged in). */
    public void clear() {
        controllers.clear();
        notifyChannelListDidUpdate();
    }

    public void notifyChannelListDidUpdate() {
        for (ECKChannelManagerListener listener : listeners) {
            listener.onChannelListDidUpdate();
        }
    }

    public void addListener(ECKChannelManagerListener listener) {
        // Duplicates are ignored, so a listener is called once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ECKChannelManagerListener listener) {
        listeners.remove(listener);
    }
}
