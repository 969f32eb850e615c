// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

/**
 * Me and settings: User.GetUser, saving the profile and the avatar, addresses (User.GetAddr,
 * User.AddAddr, User.EditAddr, User.DelAddr) and feedback (/app/feedback/send_msg). Tables: users,
 * addresses, feedback.
 */
final class Me {

    private Me() {
    }

    static void register(ReplacementServer s) {
    }
}
