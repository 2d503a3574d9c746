package unnamed;

/**
 * Marker type of the objects that register for callbacks (ItemGridScreen with ScenePacket,
 * AutoFightScene, ResourceEntry); each receiver is called through its own methods.
 */
public interface Listener {
}
