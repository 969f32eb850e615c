// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

/**
 * Sheep circle (moments): /app/sheep_circle/list, /app/sheep_circle/show_user_circle,
 * /web/circle/single, /app/comment, /app/share_circle, User.DigMoment, and publishing a moment.
 * Tables: moments, moment_media, moment_likes, moment_comments, users.
 */
final class Moments {

    private Moments() {
    }

    static void register(ReplacementServer s) {
    }
}
