/*
 * Holds a grid of tile indices and per-cell flag bytes read from a stream, and draws the part of
 * that grid under a scroll offset using 16-pixel cells cut from a tileset image. When
 * GameConfig.runningB is set, tiles are prerendered into a wrap-around buffer a little larger than
 * the view, and scroll redraws one tile column or row of it as the offset moves; paint then copies
 * that buffer in four pieces. Otherwise paint draws each visible tile from the tileset on every
 * call. readFrom and setTileset must run before painting. In buffered mode setOrigin or
 * setTileOrigin must run before scroll or paint, since only rebuild creates the buffer and sets
 * its size.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends DataRecord {
    private byte rows;
    private byte cols;
    private byte tileScale;
    /**
     * -1 marks an empty cell; any other value is an index into tileX and tileY.
     */
    private short[][] tiles;
    /**
     * Per-cell value handed to drawImageFrame as its last argument.
     */
    private byte[][] flags;
    private int tileSize;
    private short tileTypeCount;
    /**
     * Pixel position of each tile type inside the tileset, filled by readFrom.
     */
    private short[] tileX;
    private short[] tileY;
    /**
     * Scroll position in map pixels, already reduced by kind or level times tileSize.
     */
    private int offsetX;
    private int offsetY;
    private Image tileset;
    private Image buffer;
    private Graphics bufferGraphics;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Wrap point of the buffer: the buffer slot at (bufferX, bufferY) holds the map pixel at
     * (viewX, viewY).
     */
    private int bufferX;
    private int bufferY;
    /**
     * Map pixel at the buffer's logical top-left; kept a multiple of tileSize in buffered mode.
     */
    private int viewX;
    private int viewY;

    public TileMap(byte kind, String name, String path, byte rows, byte cols, byte tileScale) {
        super(name, path, kind);
        this.rows = rows;
        this.cols = cols;
        this.tiles = new short[this.rows][this.cols];
        this.flags = new byte[this.rows][this.cols];
        this.tileScale = tileScale;
        this.tileSize = 16;
    }

    public final void setTileset(Image tileset) {
        this.tileset = tileset;
    }

    public final void readFrom(DataInputStream stream) throws IOException {
        this.tileTypeCount = stream.readShort();
        this.tileX = new short[this.tileTypeCount];
        this.tileY = new short[this.tileTypeCount];
        byte tilesPerRow = stream.readByte();

        for(short index = 0; index < this.tileTypeCount; ++index) {
            // Tiles are laid out row by row in the tileset; with 4 per row, index 5 sits at (16,
            // 16).
            this.tileX[index] = (short)(index % tilesPerRow << 4);
            this.tileY[index] = (short)(index / tilesPerRow << 4);
        }

        for(int row = 0; row < this.rows; ++row) {
            for(int col = 0; col < this.cols; ++col) {
                byte value = stream.readByte();
                // The byte -1 means an empty cell; other bytes are masked so they read as unsigned
                // values 0 to 254.
                if (value == -1) {
                    this.tiles[row][col] = -1;
                } else {
                    this.tiles[row][col] = (short)(value & 255);
                }

                this.flags[row][col] = stream.readByte();
            }
        }

    }

    public final void paint(Graphics graphics) {
        // Screen position of the buffer's logical top-left corner.
        int screenX = this.viewX - this.offsetX;
        int screenY = this.viewY - this.offsetY;
        if (GameConfig.runningB) {
            // the buffer wraps around, so it is drawn in four parts
            GraphicsUtil.drawImageFrame(graphics, this.buffer, screenX, screenY, this.bufferWidth - this.bufferX, this.bufferHeight - this.bufferY, this.bufferX, this.bufferY, 0);
            // The buffer's first bufferX columns and bufferY rows hold the content that lies
            // logically after the wrap point. With width 208 and bufferX 48, source columns 48 to
            // 207 go to screenX and columns 0 to 47 go 160 pixels to the right.
            GraphicsUtil.drawImageFrame(graphics, this.buffer, screenX + this.bufferWidth - this.bufferX, screenY + this.bufferHeight - this.bufferY, this.bufferX, this.bufferY, 0, 0, 0);
            GraphicsUtil.drawImageFrame(graphics, this.buffer, screenX + this.bufferWidth - this.bufferX, screenY, this.bufferX, this.bufferHeight - this.bufferY, 0, this.bufferY, 0);
            GraphicsUtil.drawImageFrame(graphics, this.buffer, screenX, screenY + this.bufferHeight - this.bufferY, this.bufferWidth - this.bufferX, this.bufferY, this.bufferX, 0, 0);
        } else {
            // Rounds the offset down to a tile edge when it is zero or positive: 37 gives column
            // 2, drawn starting 5 pixels left of viewX.
            int startX = this.offsetX - this.offsetX % 16;
            int startY = this.offsetY - this.offsetY % 16;
            int firstCol = startX >> 4;
            int firstRow = startY >> 4;
            int originX = this.viewX - this.offsetX % 16;
            int originY = this.viewY - this.offsetY % 16;
            int x;

            for(int col = firstCol; col < this.cols && (x = (col - firstCol << 4) + originX) < GameConfig.backRect.width; ++col) {
                int y;
                for(int row = firstRow; row < this.rows && (y = (row - firstRow << 4) + originY) < GameConfig.screenHeight; ++row) {
                    // firstCol or firstRow is negative when the offset is 16 or more pixels below
                    // zero, so those cells are skipped.
                    if (row >= 0 && col >= 0) {
                        this.drawTile(graphics, x, y, this.tiles[row][col], this.flags[row][col]);
                    }
                }
            }
        }

    }

    private void drawTile(Graphics graphics, int x, int y, short tile, byte flag) {
        // Empty cells (-1) draw nothing.
        if (tile < 0) {
            return;
        }
        GraphicsUtil.drawImageFrame(graphics, this.tileset, x, y, 16, 16, this.tileX[tile], this.tileY[tile], flag);
    }

    public final byte getRows() {
        return this.rows;
    }

    public final byte getCols() {
        return this.cols;
    }

    public final short getTile(int row, int col) {
        return this.tiles[row][col];
    }

    public final void setTileCenter(int x, int y) {
        // Scales x by tileScale/16: x 32 with tileScale 8 gives 16. y is not scaled.
        this.scroll(x * this.tileScale >> 4, y);
    }

    public final void setCenter(int x, int y) {
        this.scroll(x, y);
    }

    private void scroll(int x, int y) {
        x -= this.kind * this.tileSize;
        y -= this.level * this.tileSize;
        int dx = x - this.offsetX;
        int dy = y - this.offsetY;
        this.offsetX = x;
        this.offsetY = y;
        // Direct painting reads only the offsets, so there is no buffer to update.
        if (!GameConfig.runningB) {
            return;
        }

        if (dx < 0) {
            // The buffer's left edge has moved right of the screen's left edge. The view steps
            // back one tile and the slot before the wrap point is redrawn with the new left
            // column. At most one column is redrawn per call.
            if (this.viewX - this.offsetX > 0) {
                this.viewX -= this.tileSize;
                this.bufferX = (this.bufferX + this.bufferWidth - this.tileSize) % this.bufferWidth;
                int column = this.bufferX % this.bufferWidth;

                for(int row = 0; row < this.bufferHeight; row += this.tileSize) {
                    this.drawBufferCell(this.bufferGraphics, column, row);
                }
            }
        } else if (dx > 0 && this.bufferWidth + this.viewX - this.offsetX < GameConfig.backRect.width) {
            // The buffer's right edge has moved inside backRect.width, so the view steps one tile
            // right.
            this.viewX += this.tileSize;
            this.bufferX = (this.bufferX + this.tileSize) % this.bufferWidth;
            // The slot that held the old left column now holds the new right one. With width 208,
            // bufferX going from 0 to 16 redraws slot 0, which drawBufferCell maps to logical x
            // 192.
            int column = (this.bufferX - this.tileSize + this.bufferWidth) % this.bufferWidth;

            for(int row = 0; row < this.bufferHeight; row += this.tileSize) {
                this.drawBufferCell(this.bufferGraphics, column, row);
            }
        }

        // With dy 0 neither inner branch runs, so rows are refreshed only when the buffer is at
        // least screen height.
        if (dy == 0 || this.bufferHeight >= GameConfig.screenHeight) {
            if (dy < 0) {
                // The viewY check keeps viewY from going below zero.
                if (this.viewY - this.offsetY > 0 && this.viewY >= this.tileSize) {
                    this.viewY -= this.tileSize;
                    this.bufferY = (this.bufferY + this.bufferHeight - this.tileSize) % this.bufferHeight;
                    int row = this.bufferY % this.bufferHeight;

                    for(int column = 0; column < this.bufferWidth; column += this.tileSize) {
                        this.drawBufferCell(this.bufferGraphics, column, row);
                    }
                }
            } else if (dy > 0 && this.bufferHeight + this.viewY - this.offsetY < GameConfig.screenHeight) {
                this.viewY += this.tileSize;
                this.bufferY = (this.bufferY + this.tileSize) % this.bufferHeight;
                int row = (this.bufferY - this.tileSize + this.bufferHeight) % this.bufferHeight;

                for(int column = 0; column < this.bufferWidth; column += this.tileSize) {
                    this.drawBufferCell(this.bufferGraphics, column, row);
                }
            }

        }
    }

    private void drawBufferCell(Graphics graphics, int x, int y) {
        // Turns a buffer slot into its logical distance from the wrap point: slot 0 with bufferX
        // 16 and width 208 gives 192.
        int mapX = x < this.bufferX ? this.bufferWidth + x - this.bufferX : x - this.bufferX;
        mapX %= this.bufferWidth;
        int mapY = y < this.bufferY ? this.bufferHeight + y - this.bufferY : y - this.bufferY;
        mapY %= this.bufferHeight;
        int col = (mapX + this.viewX) / this.tileSize;
        int row = (mapY + this.viewY) / this.tileSize;
        // Cells that fall outside the map are not drawn.
        if (row >= 0 && row < this.rows) {
            if (col >= 0 && col < this.cols) {
                this.drawTile(graphics, x, y, this.tiles[row][col], this.flags[row][col]);
            }
        }
    }

    public final void setTileOrigin(int x, int y) {
        this.rebuild(x * this.tileScale >> 4, y);
    }

    public final void setOrigin(int x, int y) {
        this.rebuild(x, y);
    }

    private void rebuild(int x, int y) {
        this.offsetX = x - this.kind * this.tileSize;
        this.offsetY = y - this.level * this.tileSize;
        if (!GameConfig.runningB) {
            return;
        }
        // viewX comes from the raw x, clamped at 0 and rounded down to a tile edge; the kind
        // offset is not subtracted from it.
        this.viewX = x < 0 ? 0 : x;
        this.viewY = y < 0 ? 0 : y;
        this.viewX -= this.viewX % this.tileSize;
        this.viewY -= this.viewY % this.tileSize;
        this.bufferX = 0;
        this.bufferY = 0;
        // View size plus two tiles, rounded to the nearest whole tile: width 176 gives (176 + 32 +
        // 8) / 16 * 16 = 208.
        this.bufferWidth = (GameConfig.backRect.width + (this.tileSize << 1) + this.tileSize / 2) / this.tileSize * this.tileSize;
        this.bufferHeight = (GameConfig.screenHeight + (this.tileSize << 1) + this.tileSize / 2) / this.tileSize * this.tileSize;
        // A map narrower than the buffer is buffered whole from column 0.
        if (this.bufferWidth > this.cols * this.tileSize) {
            this.bufferWidth = this.cols * this.tileSize;
            this.viewX = 0;
        }

        if (this.bufferHeight > this.rows * this.tileSize) {
            this.bufferHeight = this.rows * this.tileSize;
            this.viewY = 0;
        }

        this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
        this.bufferGraphics = this.buffer.getGraphics();

        // Fills every slot once; after this, scroll keeps the buffer current one edge at a time.
        for(int column = 0; column < this.bufferWidth; column += this.tileSize) {
            for(int row = 0; row < this.bufferHeight; row += this.tileSize) {
                this.drawBufferCell(this.bufferGraphics, column, row);
            }
        }

    }
}
