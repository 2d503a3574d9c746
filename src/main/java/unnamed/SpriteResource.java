/*
 * Loads a sprite on demand and shares it across resources through a registry keyed by the resource
 * key. The registry is checked first. Next come a background download while paused, or a local
 * copy for persistent resources. Otherwise a network request for three files is sent. loaded and
 * pending track progress, and onResult finishes the job by parsing the bytes into a Sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteResource extends Resource {
    private Sprite sprite;

    /**
     * Wraps a sprite that is already built, so it starts as loaded and never requests anything.
     */
    public SpriteResource(String key, Sprite sprite) {
        this.name = key;
        this.key = key;
        this.loaded = false;
        this.pending = false;
        this.sprite = sprite;
        this.loaded = true;
    }

    public SpriteResource(boolean persistent, byte storeType, String name) {
        this.loaded = false;
        this.pending = false;
        this.persistent = persistent;
        this.storeType = storeType;
        this.name = name;
        this.key = ResourceStore.recordKey(storeType, name);
    }

    public final void ensureLoaded() {
        this.loadResources(true);
    }

    public final void load() {
        this.loadResources(true);
    }

    public final void load(boolean allowRequest) {
        this.loadResources(allowRequest);
    }

    public final void loadResources(boolean allowRequest) {
        if (!this.loaded) {
            if (!this.pending) {
                boolean handled = false;
                if (SpriteRegistry.getInstance().contains(this.key)) {
                    Sprite cached = SpriteRegistry.getInstance().get(this.key);
                    if (cached != null) {
                        this.sprite = cached;
                        this.loaded = true;
                    }
                    handled = true;
                } else if (GameConfig.paused) {
                    this.entry = ResourceStore.downloadResource(
                            this.storeType, this.name, true);
                } else if (this.persistent) {
                    this.entry = ResourceStore.loadResource(
                            this.storeType, this.name);
                    if (this.entry != null) {
                        this.onResult(null);
                        handled = true;
                    }
                }
                if (handled) {
                    return;
                }
                // Before sending, a null placeholder is registered under the key, so other
                // resources with the same key wait instead of requesting again.
                if (PacketRouter.sendQueueHasRoom() || !allowRequest) {
                    String[] files = getFileNames(this.name);
                    SpriteRegistry.getInstance().put(this.key, null);
                    PacketRouter.getTextState().request(this,
                            (byte) files.length, this.storeType, files);
                    this.pending = true;
                }
            }
        }
    }

    public final void onResult(DataBundle data) {
        if (data != null) {
            this.buildSprite(data.getParts());
        } else {
            this.buildSprite(null);
        }
    }

    /**
     * Null chunks mean entry already holds the bytes from local storage. Otherwise the received
     * parts are joined and stored, and they are saved only for persistent resources when not
     * paused.
     */
    private void buildSprite(byte[][] chunks) {
        if (this.entry == null) {
            this.entry = new ResourceEntry(this.storeType);
            this.entry.setName(this.name);
        }
        if (chunks != null) {
            byte[] data = Utils.joinBuffers(chunks);
            this.entry.setData(data);
            if (this.persistent && !GameConfig.paused) {
                ResourceStore.saveResource(this.storeType, this.entry);
            }
        }
        this.sprite = new Sprite();
        this.sprite.loadData(this.entry.getData());
        SpriteRegistry.getInstance().put(this.key, this.sprite);
        // Clearing entry drops the raw bytes once the sprite has been parsed.
        this.entry = null;
        this.pending = false;
        this.loaded = true;
    }

    /**
     * Can still return null while a request is pending.
     */
    public final Sprite getSprite() {
        if (this.sprite == null) {
            this.loadResources(true);
        }
        return this.sprite;
    }

    public final void drawSprite(Graphics g, Image image, int action,
            int frame, int x, int y) {
        Sprite.drawFrame(g, this.sprite, image, action, frame, x, y);
    }

    /**
     * Always three names, matching the three chunks that Sprite.loadData expects.
     */
    public static String[] getFileNames(String prefix) {
        String[] result = new String[3];
        for (int i = 0; i < 3; i++) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(prefix);
            buffer.append('_');
            buffer.append(UiMessages.fileTypes[i]);
            buffer.append(UiMessages.values[1]);
            result[i] = buffer.toString();
        }
        return result;
    }
}
