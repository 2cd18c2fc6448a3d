// Stand-in for the OctoMob SDK's entry point (not available here).
package octomob.octomobsdk;

/**
 * Holds the one OctoMob.
 */
public class OctoMobHelper {
    private static final OctoMob INSTANCE = new OctoMob();

    public static OctoMob getInstance() {
        return INSTANCE;
    }
}
