// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

/**
 * Sheep: paid sheep (/app/sheep/*, claim orders /app/sheep_order/*), free sheep (/app/fic_sheep/*),
 * trajectories (history_trajectory) and steps (/app/step/sheep, /app/step/fic_sheep). Tables: sheep,
 * fic_sheep, sheep_orders, device_tracks (a day's points [lat, lng, "HH:mm:ss"] per device),
 * step_series (daily steps per sheep from the date "from" on).
 */
final class Sheep {

    private Sheep() {
    }

    static void register(ReplacementServer s) {
    }
}
