/*
 * Holds the single map instance: it loads a level in stages through repeated run() calls, makes
 * the camera follow a point, and paints the tile layers, the object scene and the sprites. Loading
 * reads a collision-data file first. The layer files named in that file are then read and sorted
 * into main, back and front tile layers and an object scene. One image is loaded per layer and per
 * object name, the collision grid is built, and the camera is centred on the player. run() writes
 * its results through getInstance(), so the loader and the painted map are the same object.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 地图
 */
public final class GameMap implements Task {

  /**
   * Created on the first getInstance() call; every later call returns the same object.
   */
  private static GameMap instance;

  public static final GameMap getInstance() {
    if (instance == null) {
      instance = new GameMap();
    }
    return instance;
  }

  /**
   * Created and loaded in run() step 1; its grid is allocated and flagged by loadMapData() in step
   * 6.
   */
  private CollisionMap mapData;

  /**
   * Filled from the layer of type 1. That layer's height byte also sets cols.
   */
  private TileMap mainLayer;

  /**
   * Takes the first type-0 layer read. The second goes to frontLayer, and any later type-0 layer
   * overwrites frontLayer.
   */
  private TileMap backLayer;

  private TileMap frontLayer;

  /**
   * Filled from the type-2 layer. It adds one image name per object name in buildNames().
   */
  private Scene objects;

  private Level sprites;

  /**
   * Map size in tiles. The pixel size is the tile count shifted left by 4, so each tile is 16
   * pixels.
   */
  private byte rows;

  private byte cols;

  /**
   * Camera top-left in map pixels. It is negative when the map is smaller than the view, which
   * centres the map.
   */
  private int scrollX;
  private int scrollY;

  /**
   * Last followed point passed to scrollTo(); the next call subtracts it to get the movement
   * delta.
   */
  private int lastX;
  private int lastY;

  private String path;

  /**
   * Current stage of run(). It counts from 0 to 7, and stage 7 has no branch, so further calls do
   * nothing.
   */
  private byte loadStep;
  private DataLoader loader;
  private DataLoader[] loaders;
  private ImageLoader[] entries;
  private Loader loadTask;
  private boolean loaded;
  private ProgressBar listener;

  /**
   * Frames left of the 2-pixel easing drift that follows a dead-zone scroll; reset to 16.
   */
  private int scrollTicks;

  /**
   * Direction of the last scroll. A vertical scroll zeroes it, so at most one of scrollDx and
   * scrollDy is non-zero.
   */
  private int scrollDx;

  private int scrollDy;

  private GameMap() {
    sprites = new Level();
  }

  public final void update() {
    // Only the sprite pickups advance per frame; scrolling is driven separately through
    // scrollTo().
    sprites.tickPickups();
  }

  public final void reset() {
    // Only the loaded layers and size are dropped; sprites and the scroll position are kept.
    mapData = null;
    mainLayer = null;
    backLayer = null;
    frontLayer = null;
    objects = null;
    rows = 0;
    cols = 0;
  }

  private void clampScrollX() {
    // Example: with cols 30 the map is 480 px wide; with a view 240 px wide, scrollX is held in
    // 0..240.
    final int mapPixelWidth = cols << 4;
    if (scrollX < 0) {
      scrollX = 0;
    }
    else if (scrollX + GameConfig.backRect.width > mapPixelWidth) {
      scrollX = mapPixelWidth - GameConfig.backRect.width;
    }
  }

  private void clampScrollY() {
    final int mapPixelHeight = rows << 4;
    if (scrollY < 0) {
      scrollY = 0;
    }
    else if (scrollY + GameConfig.screenHeight > mapPixelHeight) {
      scrollY = mapPixelHeight - GameConfig.screenHeight;
    }
  }

  /**
   * Points outside the map's pixel bounds are ignored. Otherwise the camera moves by the point's
   * own delta once the point leaves the middle band, past 40% while moving back or past 60% while
   * moving forward. Example: with a view 240 px wide, a point at relX 150 moving +3 shifts scrollX
   * by 3. An axis is only followed when the map is larger than the view on that axis.
   */
  public final void scrollTo(int x, int y, byte dir) {
    if (x < 0 || x > cols << 4) {
      return;
    }
    if (y < 0 || y > rows << 4) {
      return;
    }

    int dx = 0;
    int dy = 0;
    boolean normal = false;

    int mapPixelWidth = cols << 4;
    if (mapPixelWidth > GameConfig.backRect.width) {
      dx = x - lastX;
      if (dx != 0) {
        lastX = x;
        int relX = lastX - scrollX;
        if (relX < GameConfig.backRect.width * 40 / 100 && dx < 0 || relX > GameConfig.backRect.width * 60 / 100 && dx > 0) {
          scrollX += dx;
          clampScrollX();
          scrollDx = dx;
          scrollDy = 0;
          scrollTicks = 16;
          normal = true;
        }
      }
    }
    int mapPixelHeight = rows << 4;
    if (mapPixelHeight > GameConfig.screenHeight) {
      dy = y - lastY;
      if (dy != 0) {
        lastY = y;
        int relY = lastY - scrollY;
        // The Y axis is checked after X, so a diagonal move that scrolls both axes leaves the
        // drift pointing along Y only.
        if (relY < GameConfig.screenHeight * 40 / 100 && dy < 0 || relY > GameConfig.screenHeight * 60 / 100 && dy > 0) {
          scrollY += dy;
          clampScrollY();
          scrollDx = 0;
          scrollDy = dy;
          scrollTicks = 16;
          normal = true;
        }
      }
    }

    if (normal) {
      refreshLayers();
      return;
    }

    // If dir is 1 while the drift is positive, or 0 while it is negative, the drift is reversed
    // and its 16 frames restart.
    if (dir == 1 && scrollDx > 0 || dir == 0 && scrollDx < 0) {
      scrollDx = -scrollDx;
      scrollTicks = 16;
    }

    // Each frame uses one tick, even when the point lies outside the band and the method returns
    // without moving. The band is 30–60% when drifting back and 40–70% when drifting forward.
    if (scrollTicks > 0) {
      scrollTicks--;

      if (scrollDx != 0) {
        int relX = x - scrollX;
        if (scrollDx < 0) {
          if (relX > GameConfig.backRect.width * 30 / 100 & relX < GameConfig.backRect.width * 60 / 100) {
            scrollX -= 2;
            clampScrollX();
          }
          else {
            return;
          }
        }
        else if (scrollDx > 0) {
          if (relX < GameConfig.backRect.width * 70 / 100 & relX > GameConfig.backRect.width * 40 / 100) {
            scrollX += 2;
            clampScrollX();
          }
          else {
            return;
          }
        }
      }
      else if (scrollDy != 0) {
        int relY = y - scrollY;
        if (scrollDy < 0) {
          if (relY > GameConfig.screenHeight * 30 / 100 & relY < GameConfig.screenHeight * 60 / 100) {
            scrollY -= 2;
            clampScrollY();
          }
          else {
            return;
          }
        }
        else if (scrollDy > 0) {
          if (relY < GameConfig.screenHeight * 70 / 100 & relY > GameConfig.screenHeight * 40 / 100) {
            scrollY += 2;
            clampScrollY();
          }
          else {
            return;
          }
        }
      }
      else {
        return;
      }

      // Reached only when the drift actually moved the camera.
      refreshLayers();
    }
  }

  private void refreshLayers() {
    // Called without a null check, so mainLayer must be loaded before any scroll happens.
    mainLayer.setCenter(scrollX, scrollY);
    if (backLayer != null) {
      backLayer.setTileCenter(scrollX, scrollY);
    }
    if (frontLayer != null) {
      frontLayer.setTileCenter(scrollX, scrollY);
    }
  }

  /**
   * Order is main, back, front, then each object name with UiMessages.values[0] appended.
   * applyEntries() relies on this same order. Example: main, back and a scene with 2 names give 4
   * names at indices 0..3.
   */
  private String[] buildNames() {
    int nameCount = 0;
    if (mainLayer != null) {
      nameCount += 1;
    }
    if (backLayer != null) {
      nameCount += 1;
    }
    if (frontLayer != null) {
      nameCount += 1;
    }
    if (objects != null) {
      nameCount += objects.getNameCount();
    }
    String[] names = new String[nameCount];
    int index = 0;
    if (mainLayer != null) {
      names[0] = mainLayer.getName();
      index += 1;
    }
    if (backLayer != null) {
      names[index] = backLayer.getName();
      index += 1;
    }
    if (frontLayer != null) {
      names[index] = frontLayer.getName();
      index += 1;
    }
    if (objects != null) {
      for (int i = 0; i < objects.getNameCount(); i++) {
        names[index] = new StringBuffer(String.valueOf(objects.getNames()[i])).append(UiMessages.values[0]).toString();
        index += 1;
      }
    }
    return names;
  }

  /**
   * Consumes the images by index in the same order that buildNames() produced the names, so the
   * two methods must stay in step.
   */
  private void applyEntries(ImageLoader[] images) {
    int i = 0;
    if (mainLayer != null) {
      mainLayer.setTileset(images[0].getImage());
      i += 1;
    }

    if (backLayer != null) {
      backLayer.setTileset(images[i].getImage());
      i += 1;
    }

    if (frontLayer != null) {
      frontLayer.setTileset(images[i].getImage());
      i += 1;
    }

    if (objects != null) {
      for (int k = 0; k < objects.getNameCount(); i++, k++) {
        objects.setImage(k, images[i].getImage());
      }
    }
  }

  public final void paint(Graphics g, boolean showSprites) {
    // Clips to the view and clears it to black. The tile layers then paint in the order main,
    // back, front, each using the offset pushed by refreshLayers() or setOrigin().
    g.setClip(0, 0, GameConfig.backRect.width, GameConfig.screenHeight);

    g.setColor(0);
    g.fillRect(0, 0, GameConfig.backRect.width, GameConfig.screenHeight);

    final int x = -scrollX;
    final int y = -scrollY;

    if (mainLayer != null) {
      g.setColor(0x111111);
      mainLayer.paint(g);
    }
    if (backLayer != null) {
      g.setColor(0x222222);
      backLayer.paint(g);
    }
    if (frontLayer != null) {
      g.setColor(0x333333);
      frontLayer.paint(g);
    }

    if (objects != null) {
      // Objects and sprites get the negated scroll as an explicit draw offset.
      objects.drawObjects(g, x, y);
    }

    if (showSprites) {
      sprites.drawGroups(g, x, y);
    }
  }

  public final Level getSprites() {
    return sprites;
  }

  /**
   * Allocates a rows by cols grid. Flag 2 is set on each cell where the back or front layer has a
   * tile value of 0 or more; getTile takes (row, column) while setFlag takes (x, y). Flag 1 is
   * then set at each (x, y) pair stored in the collision data.
   */
  private void loadMapData() {
    byte[][] data = new byte[this.rows][this.cols];
    mapData.setGrid(data);
    for (int bcount = 0; bcount < 2; bcount++) {
      TileMap bmap = bcount == 0 ? backLayer : frontLayer;
      if (bmap != null) {
        for (int y = 0; y < bmap.getRows(); y++) {
          for (int x = 0; x < bmap.getCols(); x++) {
            if (bmap.getTile(y, x) >= 0) {
              mapData.setFlag((byte) 2, x, y);
            }
          }
        }
      }
    }
    short blocked = mapData.getPairCount();
    byte[] xs = mapData.getPairA();
    byte[] ys = mapData.getPairB();
    for (int i = 0; i < blocked; i++) {
      byte bx = xs[i];
      byte by = ys[i];
      mapData.setFlag((byte) 1, bx, by);
    }
  }

  public final CollisionMap getMapData() {
    return mapData;
  }

  public final int getScrollX() {
    return scrollX;
  }

  public final int getScrollY() {
    return scrollY;
  }

  public final byte getRows() {
    return rows;
  }

  public final byte getCols() {
    return cols;
  }

  public final Scene getObjects() {
    return objects;
  }

  public final void setPath(String path) {
    this.path = path;
  }

  public final byte getState() {
    return loadStep;
  }

  public final byte getKind() {
    return 1;
  }

  public final void run() {
    // Needs setPath() and start() to have been called first. Each call advances at most one stage,
    // so loading spreads over many frames.
    if (loadStep == 0) {
      if (listener != null) {
        listener.addTarget(2);
      }
      loader = new DataLoader(false, (byte) 0, path);
      loadStep += 1;
    }
    else if (loadStep == 1) {
      // Loads incrementally; the stage repeats until the block is complete.
      loader.load();
      if (!loader.isDone()) {
        return;
      }
      byte[] data = loader.getBlock().getData();
      loader = null;
      GameMap map = GameMap.getInstance();
      map.mapData = new CollisionMap();
      map.mapData.load(data);

      loadStep += 1;
      if (listener != null) {
        listener.addTarget(2);
      }
    }
    else if (loadStep == 2) {
      GameMap map = GameMap.getInstance();
      String[] strings = map.mapData.getStrings();
      byte stringsCount = (byte) strings.length;
      loaders = new DataLoader[stringsCount];
      for (int i = 0; i < stringsCount; i++) {
        // One data loader per file name listed in the collision data.
        loaders[i] = new DataLoader(true, (byte) 0, strings[i]);
      }
      loadTask = new Loader(loaders);
      loadStep += 1;
      if (listener != null) {
        listener.addTarget(2);
      }
    }
    else if (loadStep == 3) {
      loadTask.update();
      if (loadTask.isDone()) {
        loadTask = null;
        loadStep += 1;
        if (listener != null) {
          listener.addTarget(2);
        }
      }
    }
    else if (loadStep == 4) {
      // Each block holds a type byte, notes unless the type is 2, a name, width, height and depth
      // bytes, a kind and a level, followed by the layer body. A block that fails to parse prints
      // its error and the loop moves on.
      for (int index = 0; index < loaders.length; index++) {
        DataLoader lLoader = loaders[index];
        byte[] data = lLoader.getBlock().getData();
        DataInputStream in = null;
        try {
          in = new DataInputStream(new ByteArrayInputStream(data));
          byte layerType = in.readByte();
          String notes = null;
          if (layerType != 2) {
            notes = in.readUTF();
          }
          String name = in.readUTF();
          byte mapWidth = in.readByte();
          byte mapHeight = in.readByte();
          byte mapDepth = in.readByte();
          byte action = in.readByte();
          byte level = in.readByte();
          DataRecord layer = null;
          // rows takes the largest width byte of all layers, while cols comes only from the main
          // layer's height byte.
          if (mapWidth > rows) {
            rows = mapWidth;
          }
          if (layerType == 1) {
            cols = mapHeight;
          }
          if (layerType == 1) {
            TileMap tileMap = new TileMap(layerType, name, notes, mapWidth, mapHeight, mapDepth);
            tileMap.readFrom(in);
            layer = tileMap;
            mainLayer = tileMap;
          }
          else if (layerType == 0) {
            TileMap tileMap = new TileMap(layerType, name, notes, mapWidth, mapHeight, mapDepth);
            tileMap.readFrom(in);
            layer = tileMap;

            if (backLayer == null) {
              backLayer = tileMap;
            }
            else {
              frontLayer = tileMap;
            }
          }
          else if (layerType == 2) {
            Scene scene = new Scene(name, notes);
            layer = scene;
            objects = scene;
            objects.readFrom(in);
          }
          layer.setKind(action);
          layer.setLevel(level);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
        finally {
          try {
            if (in != null) {
              in.close();
            }
          }
          catch (Exception err) {
          }
        }
      }
      loaders = null;
      // Cleared so that stage 5 allocates a fresh array on its first pass.
      entries = null;
      loadStep++;
      if (listener != null) {
        listener.addTarget(2);
      }
    }
    else if (loadStep == 5) {
      GameMap map = GameMap.getInstance();
      String[] names = map.buildNames();
      byte names_len = (byte) names.length;
      // Stage 5 takes two calls: the first sizes the array and returns, and the second creates the
      // image loaders and starts them.
      if (entries == null) {
        entries = new ImageLoader[names_len];
        return;
      }
      for (int i = 0; i < names_len; i++) {
        entries[i] = new ImageLoader(true, (byte) 1, names[i]);
      }
      loadTask = new Loader(entries);
      if (listener != null) {
        listener.addTarget(15);
      }
      loadStep += 1;
    }
    else if (loadStep == 6) {
      loadTask.update();
      if (!loadTask.isDone()) {
        return;
      }
      // Images are applied before loadMapData(), which reads tiles from the back and front layers.
      GameMap.getInstance().applyEntries(entries);
      entries = null;
      loadTask = null;
      GameMap.getInstance().loadMapData();
      short actorX = Battlefield.getInstance().getPlayer().getX();
      short actorY = Battlefield.getInstance().getPlayer().getY();
      GameMap map = GameMap.getInstance();
      map.lastX = actorX;
      map.lastY = actorY;
      int mapWidth = map.cols << 4;
      if (mapWidth <= GameConfig.backRect.width) {
        // Centres a narrow map. Example: view 240, map 160 gives scrollX = -80 >> 1 = -40.
        map.scrollX = -(GameConfig.backRect.width - mapWidth) >> 1;
      }
      else {
        // Otherwise the view is centred on the player and clamped. Example: player at 300, view
        // 240, map 480 gives 180, which lies inside 0..240.
        map.scrollX = actorX - (GameConfig.backRect.width >> 1);
        if (map.scrollX < 0) {
          map.scrollX = 0;
        }
        else if (map.scrollX + GameConfig.backRect.width > mapWidth) {
          map.scrollX = mapWidth - GameConfig.backRect.width;
        }
      }
      int mapHeight = map.rows << 4;
      if (mapHeight <= GameConfig.screenHeight) {
        map.scrollY = -(GameConfig.screenHeight - mapHeight) >> 1;
      }
      else {
        map.scrollY = actorY - (GameConfig.screenHeight >> 1);
        if (map.scrollY < 0) {
          map.scrollY = 0;
        }
        else if (map.scrollY + GameConfig.screenHeight > mapHeight) {
          map.scrollY = mapHeight - GameConfig.screenHeight;
        }
      }
      if (map.mainLayer != null) {
        map.mainLayer.setOrigin(map.scrollX, map.scrollY);
      }
      if (map.backLayer != null) {
        map.backLayer.setTileOrigin(map.scrollX, map.scrollY);
      }
      if (map.frontLayer != null) {
        map.frontLayer.setTileOrigin(map.scrollX, map.scrollY);
      }
      loadStep += 1;
      if (listener != null) {
        listener.addTarget(5);
      }
      // Makes isDone() true; loadStep is now 7.
      loaded = true;
    }
  }

  public final void start(byte flags, ProgressBar bar) {
    // Restarts loading from stage 0. The progress bar may be null, and every use of it is guarded.
    loadStep = (byte) 0;
    listener = bar;
    loaded = false;
  }

  public final boolean isDone() {
    return loaded;
  }

  public final byte getPriority() {
    return 0;
  }
}
