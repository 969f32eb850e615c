// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

/**
 * Food articles: /app/food/list (paged: list and totalPages; only is_show "1" rows are shown).
 * Tables: foods, users.
 */
final class Food {

    private Food() {
    }

    static void register(ReplacementServer s) {
    }
}
