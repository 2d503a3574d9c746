package unnamed;

import java.util.Hashtable;

/**
 * Loads and keeps the .bin sprites of the hero parts (the sprite counterpart of HeroImageCache).
 * start() preloads the default part sprites on a background thread.
 */
public final class AnimationLoader implements Runnable {
    /** Hair sprite of the male and female hero. */
    public static final String[] manBinPaths = { "/herobin/manhair" };
    public static final String[] girlBinPaths = { "/herobin/girlhair" };
    /** Default parts (gloves, boots, belt, clothes), two entries (male, female) per part. */
    private static final String[] partNames = {
            "tgl", "tglf", "tbt", "tbtf", "tbl", "tblf", "chn", "chnf",
            "lgl", "lglf", "lbt", "lbtf", "lbl", "lblf", "qui", "quif",
            "hgl", "hglf", "hbt", "hbtf", "hbl", "hblf", "rng", "rngf",
            "mgl", "mglf", "mbt", "mbtf", "mbl", "mblf", "scl", "sclf",
            "vgl", "vglf", "vbt", "vbtf", "vbl", "vblf", "hla", "hlaf" };
    /** Sprite of each default part: index part * 2 + sex. */
    public static final String[] partBinPaths = new String[8];
    /** Image of each default part: index (heroType - 1) * 8 + part * 2 + sex. */
    public static final String[] partImagePaths = new String[partNames.length];

    static {
        for (int i = 0; i < partBinPaths.length; i++) {
            partBinPaths[i] = "/herobin/" + partNames[i];
        }
        for (int i = 0; i < partImagePaths.length; i++) {
            partImagePaths[i] = "heropng/" + partNames[i];
        }
    }

    private static AnimationLoader instance;
    private Hashtable sprites = new Hashtable();
    private boolean busy;

    public static AnimationLoader getInstance() {
        if (instance == null) {
            instance = new AnimationLoader();
        }
        return instance;
    }

    private AnimationLoader() {
    }

    /** The sprite of a .bin path prefix, loaded on first use; null when it cannot be read. */
    public final Sprite loadSprite(String path) {
        if (path == null) {
            return null;
        }
        Sprite sprite = (Sprite) this.sprites.get(path);
        if (sprite == null) {
            try {
                sprite = new Sprite(null, path);
            } catch (Exception e) {
                return null;
            }
            this.sprites.put(path, sprite);
        }
        return sprite;
    }

    public final boolean isBusy() {
        return this.busy;
    }

    public final void start() {
        this.busy = true;
        new Thread(this).start();
    }

    public final void run() {
        this.loadSprite("/herobin/man");
        this.loadSprite("/herobin/girl");
        this.loadSprite(manBinPaths[0]);
        this.loadSprite(girlBinPaths[0]);
        for (int i = 0; i < partBinPaths.length; i++) {
            this.loadSprite(partBinPaths[i]);
        }
        this.busy = false;
    }
}
