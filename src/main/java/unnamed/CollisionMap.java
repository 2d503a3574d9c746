/*
 * Parses a byte blob into a list of strings and a list of byte pairs. Separately, it answers
 * blocking queries on a row-major grid of flag bytes supplied by setGrid, where any cell outside
 * the grid counts as blocked. setGrid must run before isBlocked, isBlockedAt or setFlag, because
 * they read the grid's lengths.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class CollisionMap {
    private byte stringCount;
    private String[] strings;
    private short pairCount;
    private byte[] pairA;
    private byte[] pairB;
    private byte[][] grid;

    public CollisionMap() {
    }

    /**
     * Stream layout: a skipped UTF header, a byte count of UTF strings, each stored with
     * UiMessages.values[2] appended, then a short count of byte pairs. On any read error the stack
     * trace is printed and the fields keep whatever was set before it.
     */
    public final void load(byte[] data) {
        DataInputStream stream = null;

        try {
            stream = new DataInputStream(new ByteArrayInputStream(data));
            stream.readUTF();
            this.stringCount = stream.readByte();
            this.strings = new String[this.stringCount];

            int i;
            for(i = 0; i < this.stringCount; ++i) {
                this.strings[i] = (new StringBuffer(String.valueOf(stream.readUTF()))).append(UiMessages.values[2]).toString();
            }

            this.pairCount = stream.readShort();
            this.pairA = new byte[this.pairCount];
            this.pairB = new byte[this.pairCount];

            for(i = 0; i < this.pairCount; ++i) {
                this.pairA[i] = stream.readByte();
                this.pairB[i] = stream.readByte();
            }

            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                ;
            }

        }

    }

    public final String[] getStrings() {
        return this.strings;
    }

    public final boolean isBlocked(int col, int row) {
        if (row >= 0 && row < this.grid.length) {
            // Column bounds come from row 0, so the grid is taken as rectangular.
            return col >= 0 && col < this.grid[0].length ? (this.grid[row][col] != 0 ? true : false) : true;
        } else {
            return true;
        }
    }

    public final boolean isBlockedAt(int x, int y) {
        // Pixels map to 16-pixel cells: (35, 20) checks cell (2, 1).
        return x >= 0 && y >= 0 ? this.isBlocked(x >> 4, y >> 4) : true;
    }

    public final void setFlag(byte flag, int col, int row) {
        if (row >= 0 && row < this.grid.length && col >= 0 && col < this.grid[0].length) {
            // Flags are ORed in, so bits only accumulate; positions off the grid are ignored.
            this.grid[row][col] = (byte)(this.grid[row][col] | flag);
        }
    }

    public final void setGrid(byte[][] grid) {
        this.grid = grid;
    }

    public final short getPairCount() {
        return this.pairCount;
    }

    public final byte[] getPairA() {
        return this.pairA;
    }

    public final byte[] getPairB() {
        return this.pairB;
    }
}
