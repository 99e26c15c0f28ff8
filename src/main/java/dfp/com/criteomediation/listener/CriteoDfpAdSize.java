package dfp.com.criteomediation.listener;

/**
 * The size of a Criteo ad slot in dp, as the mediation request gives it.
 */
public class CriteoDfpAdSize {
    private final int width;
    private final int height;

    public CriteoDfpAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
