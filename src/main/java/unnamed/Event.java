package unnamed;

/** An event handed to a Listener's handler (AutoFightScene.handleEvent). */
public interface Event {
}
