/*
 * Owns the app's single WebSocket connection as a singleton, keeps at most one joined channel, and
 * dispatches incoming messages by type. init must run first: it starts a background HandlerThread,
 * creates the handler cache, connects and subscribes to network events. Reconnection and closing
 * both rely on the handler created there. Each successful open resets the backoff, rejoins the
 * remembered channel, sends a sync command and posts a status event. A close with any reason other
 * than the local marker schedules a reconnect whose delay grows by three seconds per attempt.
 * Incoming text is parsed on the socket's thread, then handled on the background thread by a
 * message-handler class found by name and cached.
 */
package co.alreza.app.model.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import co.alreza.app.Config;
import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.event.NetWorkStatusUpdateEvent;
import co.alreza.app.model.event.WebSocketStatusUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.socket.channel.EventTargetChannel;
import co.alreza.app.model.socket.channel.RouteTargetChannel;
import co.alreza.app.model.socket.channel.TargetChannel;
import co.alreza.app.model.socket.command.LeaveChannelCommand;
import co.alreza.app.model.socket.command.MuteCommand;
import co.alreza.app.model.socket.command.SyncCommand;
import co.alreza.app.model.socket.message.SocketCommand;
import co.alreza.app.model.socket.messagehandler.MessageHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {

    private static final String TAG = WebSocketManager.class.getSimpleName();
    /**
     * Sent as the close reason by closeSocket; onClose compares against it to skip reconnection
     * for closes made here.
     */
    private static final String SOCKET_CLOSED_BY_LOCAL = "SOCKET_CLOSED_BY_LOCAL";
    /**
     * JSON keys that every incoming message must contain; messages missing either are dropped.
     */
    private static final String MESSAGE_TYPE = "messageType";
    private static final String MESSAGE_CONTENT = "content";
    /**
     * Backoff step in milliseconds, multiplied by the attempt count.
     */
    private static final int DELAY_INTERVAL = 3 * 1000;

    private static WebSocketManager sInstance = null;
    /**
     * Volatile because it is replaced on the caller's thread and read from the socket callbacks.
     */
    private volatile VDWebSocketClient mWebSocketClient;
    /**
     * Remembered across reconnects so onOpen can resend the join command.
     */
    private TargetChannel mTargetChannel;

    /**
     * Handle reconnection when socket disconnected
     */
    private int mReconnectionCount = 0;

    /**
     * Handler thread to handle socket message operation
     * A new thread is created to ensure heavy operation won't stick UI thread
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * A single runnable instance lets removeCallbacks cancel a pending reconnect before a new one
     * is posted.
     */
    private final Runnable mReconnectRunnable = () -> connectWebSocket();

    /**
     * Message handlers cached by message type, filled lazily as types arrive.
     */
    private Map<String, MessageHandler> mMessageHandlerMap;

    /**
     * Avoid multi connection at same time
     */
    private volatile boolean isConnecting;

    private WebSocketManager() { }

    /**
     * Monitor network
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkStatusUpdate(NetWorkStatusUpdateEvent event) {
        // Only regained connectivity acts here; losing the network is left to the socket's own
        // onClose.
        if (event.isConnected()) {
            connectWebSocket();
        }
    }

    /**
     * Get the singleton instance of WebSocketManager object
     *
     * @return instance of WebSocketManager
     */
    public static WebSocketManager getWebSocketManager() {
        // Double-checked locking creates the instance once even if several threads ask at the same
        // time.
        if (sInstance == null) {
            synchronized (WebSocketManager.class) {
                if (sInstance == null) {
                    sInstance = new WebSocketManager();
                }
            }
        }

        return sInstance;
    }

    public boolean isOpen() {
        // The null check covers calls made before the first connect or after closeSocket.
        return mWebSocketClient != null && mWebSocketClient.isOpen();
    }

    /**
     * Init handler and threads to handle socket events
     */
    public void init() {
        // Create a background thread for messages processing
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();

        // The reconnect runnable and message dispatch both run on this background looper.
        mHandler = new Handler(mHandlerThread.getLooper());

        // Init message handler map to filter socket messages
        initMessageHandlerMap();

        connectWebSocket();

        // The guard keeps a second init call from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Join a event channel to received payload and chat messages
     *
     * @param channelId
     */
    public void joinEventChannel(String channelId) {
        VDLog.logDebug(TAG, "joinEventChannel : " + channelId);

        // Leave previous channel before join a new channel
        leaveChannelBeforeJoin();

        // The channel is stored before sending, so if the socket is closed the join is sent later
        // by onOpen.
        mTargetChannel = new EventTargetChannel(channelId);
        sendMessage(mTargetChannel.createCommand());
    }

    /**
     * Join a route channel to received comment messages
     * @param channelId
     */
    public void joinRouteChannel(String channelId) {
        VDLog.logDebug(TAG, "joinRouteChannel : " + channelId);

        // Leave previous channel before join a new channel
        leaveChannelBeforeJoin();

        mTargetChannel = new RouteTargetChannel(channelId);
        sendMessage(mTargetChannel.createCommand());
    }

    /**
     * Leave a channel, deregister to event channel
     *
     * @param channelId
     */
    public void leaveChannel(String channelId) {
        VDLog.logDebug(TAG, "leaveChannel : " + channelId);

        // The leave command is sent for any id, but the remembered channel is cleared only when
        // the ids match.
        sendMessage(new LeaveChannelCommand(channelId));

        if (mTargetChannel != null && channelId.equals(mTargetChannel.getChannelId())) {
            mTargetChannel = null;
        }
    }

    /**
     * Convert object to a Socket message and send message
     *
     * @param command Object command
     */
    public void sendMessage(SocketCommand command) {
        try {
            // When the socket is not open, the command is dropped rather than queued, and a
            // connection is started instead.
            if (isOpen()) {
                VDLog.logDebug(TAG, "sendMessage : " + VDApplication.gson.toJson(command));
                mWebSocketClient.send(VDApplication.gson.toJson(command));
            } else {
                connectWebSocket();
            }
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
            VDLog.logError(TAG, e.toString());
        }
    }


    public void connectWebSocket() {
        VDLog.logDebug(TAG, "connectWebSocket isOpen: " + isOpen());
        // The guard prevents a second client from being created while one is open or still
        // connecting.
        if (isOpen() || isConnecting) {
            return;
        }

        isConnecting = true;

        URI uri = null;
        try {
            uri = new URI(Config.getSocketUrl());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();
        // Signed-in non-guest users send their token in X-Auth-Token; guests connect with no auth
        // header.
        if (User.currentUser() != null && !User.currentUser().isGuest()) {
            headers.put("X-Auth-Token", User.currentUser().getToken());
        } else {
            VDLog.logDebug(TAG, "Guest : ");
        }

        // A connect timeout of 0 and a connection-lost timeout of 0 turn off the library's timeout
        // and ping-based dead-link checks.
        mWebSocketClient = new VDWebSocketClient(uri, new Draft_6455(), headers, 0);
        mWebSocketClient.setConnectionLostTimeout(0);
        // connect() returns at once; the outcome arrives through onOpen or onClose on the client's
        // thread.
        mWebSocketClient.connect();
    }

    public void closeSocket() {
        VDLog.logDebug(TAG, "closeSocket : ");

        if (mWebSocketClient != null) {
            // Pending reconnects and queued message tasks are cleared first so they cannot reopen
            // or act after this close.
            mHandler.removeCallbacksAndMessages(null);

            // Code 4000 lies in the application range of RFC 6455, and the reason marks the close
            // as local.
            mWebSocketClient.close(4000, SOCKET_CLOSED_BY_LOCAL);
            mWebSocketClient = null;
        }
    }

    /**
     * Handle socket re-connection
     */
    private void handleReconnection() {
        VDLog.logDebug(TAG, "handleReconnection : ");
        // The delay uses the count before it is incremented. The first retry waits 0 ms, the
        // second 3000 ms and the third 6000 ms. The cap below limits the wait to 30 × 3000 = 90000
        // ms.
        long delayInterval = mReconnectionCount * DELAY_INTERVAL;

        // Increase the number of connection times we tried
        mReconnectionCount++;

        // Cap the count at 30 so the reconnect interval does not keep growing
        // The count is reset to 0 after the socket opens successfully
        if (mReconnectionCount > 30) {
            mReconnectionCount = 30;
        }

        // Remove any pending reconnection before scheduling a new one
        mHandler.removeCallbacks(mReconnectRunnable);
        mHandler.postDelayed(mReconnectRunnable, delayInterval);
    }

    /**
     * Init message handler map
     */
    private void initMessageHandlerMap() {
        mMessageHandlerMap = new HashMap<>();
    }

    /**
     * Leave the current channel, if there is one, before joining another
     */
    private void leaveChannelBeforeJoin() {
        // Nothing is sent when no channel is held or its id is empty.
        if (mTargetChannel != null && !TextUtils.isEmpty(mTargetChannel.getChannelId())) {
            sendMessage(new LeaveChannelCommand(mTargetChannel.getChannelId()));
        }
    }

    /**
     * While received messages, transfer messages to each handler
     */
    private class VDWebSocketClient extends WebSocketClient {

        VDWebSocketClient(URI serverUri, Draft draft, Map<String, String> headers, int connectTimeout) {
            super(serverUri, draft, headers, connectTimeout);
        }

        /**
         * Parses the text, then posts handling to the background thread. Handler lookup and
         * insertion happen only inside those posted tasks, on that one thread.
         */
        void onReceiveMessage(String message) {
            VDLog.logDebug(TAG, "onReceiveMessage : " + message);

            try {
                JSONObject event = new JSONObject(message);
                if (!event.has(MESSAGE_TYPE) || !event.has(MESSAGE_CONTENT)) {
                    return;
                }

                String messageType = event.getString(MESSAGE_TYPE);
                String content = event.getString(MESSAGE_CONTENT);

                mHandler.post(() -> {
                    if (mMessageHandlerMap.get(messageType) == null) {
                        MessageHandler messageHandler;
                        try {
                            // A messageType of "Ping" loads
                            // co.alreza.app.model.socket.messagehandler.PingHandler. A missing
                            // class, or one with no usable no-argument constructor, is logged and
                            // not cached, so the lookup is retried on the next message of that
                            // type.
                            messageHandler = (MessageHandler) Class.forName("co.alreza.app.model.socket.messagehandler." + messageType + "Handler").newInstance();
                            mMessageHandlerMap.put(messageType, messageHandler);
                        } catch (InstantiationException | ClassNotFoundException | IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }

                    if (mMessageHandlerMap.get(messageType) != null) {
                        mMessageHandlerMap.get(messageType).handleMessage(content);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            VDLog.logDebug(TAG, "Opened");
            // Resetting the count makes the next disconnection retry with no delay.
            mReconnectionCount = 0;

            isConnecting = false;

            // After any reconnect the remembered channel is joined again. Event channels are also
            // muted while the app is not in the foreground.
            if (mTargetChannel != null) {
                sendMessage(mTargetChannel.createCommand());

                if (mTargetChannel instanceof EventTargetChannel) {
                    sendMessage(new MuteCommand(mTargetChannel.getChannelId(), !VDApplication.appInForeground));
                }
            }

            sendMessage(new SyncCommand());

            EventBus.getDefault().post(new WebSocketStatusUpdateEvent(true));
        }

        @Override
        public void onMessage(String message) {
            onReceiveMessage(message);
        }

        @Override
        public void onClose(int code, String reason, boolean isRemote) {
            VDLog.logDebug(TAG, "onClose code: " + String.valueOf(code) + " reason: " + reason + " isRemote: " + String.valueOf(isRemote));
            isConnecting = false;

            // Reconnection is skipped only for the local close reason; server closes and failed
            // connects retry with backoff.
            if (!SOCKET_CLOSED_BY_LOCAL.equals(reason)) {
                handleReconnection();
            }

            EventBus.getDefault().post(new WebSocketStatusUpdateEvent(false));
        }

        @Override
        public void onError(Exception ex) {
            // Errors are only logged; reconnection is left to onClose.
            VDLog.logError(TAG, "onError ex: " + ex.toString());
        }
    }
}
