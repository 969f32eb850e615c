// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

/**
 * Home: /app/hm/home_info (hot products, the latest moments with their media, likes and comments
 * counted, banners, page images, and whether the user has a free sheep). Tables: products, moments,
 * moment_media, moment_likes, moment_comments, banners, page_imgs, fic_sheep.
 */
final class Home {

    private Home() {
    }

    static void register(ReplacementServer s) {
    }
}
