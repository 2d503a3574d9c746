/*
 * Abstract base for records whose subclasses implement readFrom to load from a DataInputStream. It
 * holds a name, the only constructor argument kept, and kind and level bytes set through final
 * setters.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class DataRecord {
    private String name;

    protected byte kind;
    protected byte level;

    public abstract void readFrom(DataInputStream in) throws IOException;

    public DataRecord(String path, String name, byte keyIndex) {
        this.name = name;
    }

    public final void setKind(byte i) {
        this.kind = i;
    }

    public final void setLevel(byte i) {
        this.level = i;
    }

    public final String getName() {
        return name;
    }
}
