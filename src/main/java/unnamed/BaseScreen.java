/*
 * Base for screens, with an empty onCreate hook that subclasses may override.
 */
package unnamed;

public abstract class BaseScreen {
    public void onCreate() {
    }
}
