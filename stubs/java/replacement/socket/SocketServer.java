// Replacement for the app's web socket server (WebSocketManager connects to Config.getSocketUrl(), overridden by
// alreza.socket.url). Text frames {messageType, content} both ways; the user comes from the X-Auth-Token
// handshake header (guests send none). SyncCommand of a signed-in connection → the backend's *Update batches newer
// than updatedAfter, then SyncResponse {syncAt}; one without a user has nothing to sync and gets no answer.
// JoinEventChannelCommand / JoinRouteChannelCommand → the trip's data newer than
// updatedAfter and the members' last ride infos, then JoinChannelResponse / JoinRouteChannelResponse
// {channelId, syncAt}; LeaveChannelCommand → LeaveChannelResponse; MuteCommand mutes or unmutes the member;
// BroadcastCommand is relayed to the channel's other unmuted members as ChannelBroadcast {channelId, message}.
// The backend replacement pushes through push(...) after its REST writes. No lock of this class is held
// while it calls the backend, so the two never wait on each other.
package replacement.socket;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import replacement.backend.BackendServer;

public class SocketServer extends WebSocketServer {

    /** What the server knows of one connection. */
    private static class Member {
        volatile String userId;
        volatile String channelId;
        volatile boolean muted;
    }

    private final BackendServer backend;
    private final Map<WebSocket, Member> members = new ConcurrentHashMap<>();
    /** channelId → userId → the last rideInfo that member broadcast. */
    private final Map<String, Map<String, JsonObject>> rideInfos = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public SocketServer(BackendServer backend) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.backend = backend;
        setReuseAddr(true);
    }

    /** Starts and waits until the port is bound. */
    public void startAndWait() throws InterruptedException {
        start();
        started.await();
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/socket";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Member member = new Member();
        member.userId = backend.userOfToken(handshake.getFieldValue("X-Auth-Token"));
        members.put(conn, member);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        members.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
        JsonElement raw = frame.get("content");
        JsonObject content = raw == null || raw.isJsonNull() ? new JsonObject()
                : raw.isJsonPrimitive() ? new JsonParser().parse(raw.getAsString()).getAsJsonObject() : raw.getAsJsonObject();
        Member me = members.get(conn);
        String type = frame.get("messageType").getAsString();
        String channelId = content.has("channelId") ? content.get("channelId").getAsString() : null;
        long after = content.has("updatedAfter") && !content.get("updatedAfter").isJsonNull() ? content.get("updatedAfter").getAsLong() : 0;
        JsonObject answer = new JsonObject();
        switch (type) {
            case "SyncCommand":
                if (me.userId == null) {
                    break;
                }
                for (JsonObject batch : backend.syncBatches(me.userId, after)) {
                    conn.send(batch.toString());
                }
                answer.addProperty("syncAt", System.currentTimeMillis());
                send(conn, "SyncResponse", answer);
                break;
            case "JoinEventChannelCommand":
            case "JoinRouteChannelCommand":
                boolean event = type.equals("JoinEventChannelCommand");
                me.channelId = channelId;
                me.muted = false;
                long syncAt = System.currentTimeMillis();
                for (JsonObject batch : backend.channelData(event, channelId, after)) {
                    conn.send(batch.toString());
                }
                JsonArray last = new JsonArray();
                for (Map.Entry<String, JsonObject> info : rideInfos.getOrDefault(channelId, new HashMap<>()).entrySet()) {
                    if (!info.getKey().equals(me.userId)) {
                        last.add(info.getValue());
                    }
                }
                if (last.size() > 0) {
                    JsonObject message = new JsonObject();
                    message.add("rideInfos", last);
                    send(conn, "ChannelBroadcast", broadcast(channelId, message));
                }
                answer.addProperty("channelId", channelId);
                answer.addProperty("syncAt", syncAt);
                send(conn, event ? "JoinChannelResponse" : "JoinRouteChannelResponse", answer);
                break;
            case "LeaveChannelCommand":
                if (channelId == null || channelId.equals(me.channelId)) {
                    me.channelId = null;
                }
                answer.addProperty("channelId", channelId);
                send(conn, "LeaveChannelResponse", answer);
                break;
            case "MuteCommand":
                if (channelId != null && channelId.equals(me.channelId)) {
                    me.muted = content.has("mute") && content.get("mute").getAsBoolean();
                }
                break;
            case "BroadcastCommand":
                JsonObject message = content.getAsJsonObject("message");
                if (channelId == null || !channelId.equals(me.channelId) || message == null) {
                    break;
                }
                JsonObject rideInfo = message.getAsJsonObject("rideInfo");
                if (rideInfo != null && me.userId != null) {
                    rideInfo.addProperty("userId", me.userId);
                    rideInfos.computeIfAbsent(channelId, k -> new ConcurrentHashMap<>()).put(me.userId, rideInfo);
                }
                for (Map.Entry<WebSocket, Member> other : members.entrySet()) {
                    if (other.getKey() != conn && channelId.equals(other.getValue().channelId) && !other.getValue().muted) {
                        send(other.getKey(), "ChannelBroadcast", broadcast(channelId, message));
                    }
                }
                break;
            default:
                break;
        }
    }

    /** The user of each open connection, in no order; a guest's connection gives null. */
    public List<String> connectedUsers() {
        List<String> users = new ArrayList<>();
        for (Map.Entry<WebSocket, Member> m : members.entrySet()) {
            if (m.getKey().isOpen()) {
                users.add(m.getValue().userId);
            }
        }
        return users;
    }

    /** Whether an open connection of the user is muted in its channel (MuteCommand). */
    public boolean muted(String userId) {
        for (Map.Entry<WebSocket, Member> m : members.entrySet()) {
            if (m.getKey().isOpen() && userId.equals(m.getValue().userId) && m.getValue().muted) {
                return true;
            }
        }
        return false;
    }

    /** Sends {messageType: type, content} to every open connection of the given users. */
    public void push(Collection<String> userIds, String type, JsonObject content) {
        for (Map.Entry<WebSocket, Member> m : members.entrySet()) {
            if (m.getValue().userId != null && userIds.contains(m.getValue().userId) && m.getKey().isOpen()) {
                send(m.getKey(), type, content);
            }
        }
    }

    /** The users whose open connections are in the given channel (joined and not left). */
    public List<String> channelUsers(String channelId) {
        List<String> users = new ArrayList<>();
        for (Map.Entry<WebSocket, Member> m : members.entrySet()) {
            if (channelId.equals(m.getValue().channelId) && m.getKey().isOpen()) {
                users.add(m.getValue().userId);
            }
        }
        return users;
    }

    private static JsonObject broadcast(String channelId, JsonObject message) {
        JsonObject content = new JsonObject();
        content.addProperty("channelId", channelId);
        content.add("message", message);
        return content;
    }

    private static void send(WebSocket conn, String type, JsonObject content) {
        JsonObject frame = new JsonObject();
        frame.addProperty("messageType", type);
        frame.add("content", content);
        conn.send(frame.toString());
    }
}
