/*
 * Shared payload of every SocketCommand. Each command fills only the fields it needs and leaves
 * the rest null, so mute and updatedAfter are boxed types that can stay unset.
 */
package co.alreza.app.model.socket.message;

/**
 * note that the properties are nullable
 */
public class Content {

    public Content(String channelId) {
        this.channelId = channelId;
    }

    public String channelId;

    public Long updatedAfter;

    public String language;

    public String model;

    public Boolean mute;

    public Message message;
}
