/*
 * Callback contract for group-ride teammate events: joins, departures, updates, removals, status
 * changes, full roster syncs and text messages, keyed either by TeammateInfo or by teammate id.
 */
package co.alreza.app.model.manager;

import co.alreza.app.model.socket.message.TeammateInfo;

import java.util.ArrayList;

public interface GroupRideManagerListener {

    void onTeammateJoined(TeammateInfo info);
    void onTeammateLeft(String teammateId);
    void onTeammateUpdated(TeammateInfo info);
    void onTeammateRemoved(String teammateId);
    void onTeammatesSynced(ArrayList<TeammateInfo> teammateInfoList);
    void onTeammateStatusChanged(TeammateInfo info);
    void onTeammateMessage(String message);
}
