/*
 * Wraps one of four player actions in an immutable event object for its receivers.
 */
package israel14.mobile.models.events;

public class PlayerEvent {
    public enum PlayerEvents {
        CLOSE_PLAYER,
        MINI_PLAYER,
        OPEN_BIG,
        DESTROY_PLAYER
    }

    public final PlayerEvents message;

    public PlayerEvent(PlayerEvents message) {
        this.message = message;
    }


}
