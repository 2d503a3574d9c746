package unnamed;

// Callback of a GameScreen (GameScreen.setListener): told when the screen changed data its owner shows.
public interface ScreenListener {
    void refresh();
}
