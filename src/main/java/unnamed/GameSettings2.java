/*
 * Keeps one shared set of settings and persists each group of them as its own named record in
 * resource store 120, through ResourceStore, with ByteStream laying out the fields. Record "0"
 * holds a group number, four strings and a count; "1" holds two int limits; "2" a short level; "3"
 * two byte flags; "4" one byte flag. The account fields come in pending and saved pairs: setters
 * fill the pending or current side, load copies the record into the saved side, and save writes
 * only when the sides differ. Read failures are printed and leave the earlier values.
 */
package unnamed;

public final class GameSettings2 {

    /**
     * Created on the first getInstance call, which also reads the single flag record.
     */
    private static GameSettings2 instance;

    /**
     * Store type for every record here; ResourceStore.saveResource accepts 120 even when
     * GameConfig.runningA is false.
     */
    private byte storeId = 120;
    private String timingsKey = "0";
    private int appliedGroup = 0x00;
    private String savedName = "";
    private String savedTitle = "";
    private String savedHost = "";
    private String savedPath = "";
    private int savedCount = 0x00;
    private int pendingGroup;
    private String pendingName;
    private String pendingTitle;
    private String host;
    private String path;
    private int pendingCount;
    private String limitsKey = "1";
    private int limitA = 60;
    private int limitB = 60;
    private String levelKey = "2";
    private String flagsKey = "3";
    private byte flagA = 60;
    private byte flagB = 60;
    private String flagKey = "4";
    private byte flag = 0;
    public short level = 6;

    /**
     * Only the one-byte flag from record "4" is read here; the other records need explicit calls
     * to load, loadTimings, loadFlags or loadLevel. A missing record keeps flag at 0.
     */
    private GameSettings2() {
        this.host = "";
        this.path = "";

        try {
            ResourceEntry entry = ResourceStore.loadResource(this.storeId, this.flagKey);
            if (entry == null) {
                return;
            }
            ByteStream stream = new ByteStream();
            stream.setBuffer(entry.getData());

            byte f = stream.readByte();
            this.flag = f;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static GameSettings2 getInstance() {
        if (instance == null) {
            instance = new GameSettings2();
        }
        return instance;
    }

    /**
     * Reads two ints from record "1" in the order limitA then limitB, the same order saveTimings
     * writes them. If the record is missing, both keep their current values.
     */
    public final void loadTimings() {
        try {
            ResourceEntry entry = ResourceStore.loadResource(this.storeId, this.limitsKey);
            if (entry == null) {
                return;
            }
            ByteStream stream = new ByteStream();
            stream.setBuffer(entry.getData());

            int limA = stream.readInt();
            this.limitA = limA;

            int limB = stream.readInt();
            this.limitB = limB;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads flagA then flagB as single bytes from record "3"; a missing record keeps the defaults
     * of 60 or values already set.
     */
    public final void loadFlags() {
        try {
            ResourceEntry entry = ResourceStore.loadResource(this.storeId, this.flagsKey);
            if (entry == null) {
                return;
            }
            ByteStream stream = new ByteStream();
            stream.setBuffer(entry.getData());

            byte fA = stream.readByte();
            this.flagA = fA;

            byte fB = stream.readByte();
            this.flagB = fB;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the saved side to -1 and empty strings before reading, so a missing or unreadable
     * record leaves those values in place. The read order must match the write order in save.
     * pendingCount is then synced to savedCount so save sees no count change, while pendingGroup,
     * host and path stay as set.
     */
    public final void load() {
        this.appliedGroup = -1;
        this.savedName = "";
        this.savedTitle = "";
        this.savedHost = "";
        this.savedPath = "";
        this.savedCount = -1;

        try {
            ResourceEntry entry = ResourceStore.loadResource(this.storeId, this.timingsKey);
            if (entry != null) {
                ByteStream stream = new ByteStream();
                stream.setBuffer(entry.getData());

                this.appliedGroup = stream.readInt();
                this.savedName = stream.readString();
                this.savedTitle = stream.readString();
                this.savedHost = stream.readString();
                this.savedPath = stream.readString();
                this.savedCount = stream.readInt();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        this.pendingCount = this.savedCount;
    }

    /**
     * True when the host and path given to setUserName and setPassword match the pair last loaded
     * or saved.
     */
    public final boolean isSameServer() {
        return this.savedHost.equals(this.host) && this.savedPath.equals(this.path);
    }

    /**
     * Compares only the group numbers.
     */
    public final boolean isGroupApplied() {
        return this.appliedGroup != this.pendingGroup ? false : true;
    }

    /**
     * Skips the write unless group, host, path or count changed, so a change in name or title
     * alone is not written. On a write the pending values become the saved ones first, so the
     * record and the fields agree afterwards.
     */
    public final void save() {
        if (this.appliedGroup != this.pendingGroup
                || !this.savedHost.equals(this.host)
                || !this.savedPath.equals(this.path)
                || this.savedCount != this.pendingCount) {

            this.appliedGroup = this.pendingGroup;
            this.savedName = this.pendingName;
            this.savedTitle = this.pendingTitle;
            this.savedHost = this.host;
            this.savedPath = this.path;
            this.savedCount = this.pendingCount;

            ResourceEntry entry = new ResourceEntry(this.storeId);
            entry.setName(this.timingsKey);

            ByteStream stream = new ByteStream();
            // The 100-byte array is scratch space: writeBytes grows it when the strings need more
            // room, and toArray returns only the bytes actually written.
            stream.setBuffer(new byte[100]);

            stream.writeInt(this.appliedGroup);
            stream.writeBytes(TimedNode.encodeLengthPrefixed(this.savedName));
            stream.writeBytes(TimedNode.encodeLengthPrefixed(this.savedTitle));
            stream.writeBytes(TimedNode.encodeLengthPrefixed(this.savedHost));
            stream.writeBytes(TimedNode.encodeLengthPrefixed(this.savedPath));
            stream.writeInt(this.savedCount);

            entry.setData(stream.toArray());
            ResourceStore.saveResource(this.storeId, entry);
        }
    }

    public final void loadLevel() {
        try {
            ResourceEntry entry = ResourceStore.loadResource(this.storeId, this.levelKey);
            if (entry == null) {
                return;
            }
            ByteStream stream = new ByteStream();
            stream.setBuffer(entry.getData());

            short lvl = stream.readShort();
            this.level = lvl;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the level as one short into record "2"; toArray trims the 40-byte scratch array to
     * the bytes written.
     */
    public final void saveLevel() {
        ResourceEntry entry = new ResourceEntry(this.storeId);
        entry.setName(this.levelKey);

        ByteStream stream = new ByteStream();
        stream.setBuffer(new byte[40]);
        stream.writeShort(this.level);

        entry.setData(stream.toArray());
        ResourceStore.saveResource(this.storeId, entry);
    }

    /**
     * Writes limitA then limitB, the order loadTimings reads them back.
     */
    public final void saveTimings() {
        ResourceEntry entry = new ResourceEntry(this.storeId);
        entry.setName(this.limitsKey);

        ByteStream stream = new ByteStream();
        stream.setBuffer(new byte[8]);
        stream.writeInt(this.limitA);
        stream.writeInt(this.limitB);

        entry.setData(stream.toArray());
        ResourceStore.saveResource(this.storeId, entry);
    }

    public final byte getFlag() {
        return this.flag;
    }

    /**
     * Flips between 0 and 1, and any nonzero value becomes 0. Only the in-memory value changes;
     * saveFlag persists it.
     */
    public final void toggleFlag() {
        this.flag = (byte) (this.flag == 0 ? 1 : 0);
    }

    public final void setFlag(byte value) {
        this.flag = value;
    }

    public final void saveFlag() {
        ResourceEntry entry = new ResourceEntry(this.storeId);
        entry.setName(this.flagKey);

        ByteStream stream = new ByteStream();
        stream.setBuffer(new byte[4]);
        stream.writeByte(this.flag);

        entry.setData(stream.toArray());
        ResourceStore.saveResource(this.storeId, entry);
    }

    /**
     * Returns the saved host from record "0", not the value passed to setUserName;
     * getAccountUserName returns that one.
     */
    public final String getUserName() {
        return this.savedHost;
    }

    /**
     * Returns the saved path from record "0"; the value passed to setPassword comes back from
     * getAccountPassword.
     */
    public final String getPassword() {
        return this.savedPath;
    }

    public final int getLimitA() {
        return this.limitA;
    }

    public final void setLimitA(int value) {
        this.limitA = value;
    }

    public final int getLimitB() {
        return this.limitB;
    }

    public final void setLimitB(int value) {
        this.limitB = value;
    }

    /**
     * Returns savedCount, which changes only through load or save, not the value passed to
     * setPendingCount.
     */
    public final int getPendingCount() {
        return this.savedCount;
    }

    public final void setPendingCount(int count) {
        this.pendingCount = count;
    }

    /**
     * Returns the applied group; setSavedServerId changes only the pending group until save runs.
     */
    public final int getSavedServerId() {
        return this.appliedGroup;
    }

    public final void setUserName(String host) {
        this.host = host;
    }

    public final String getAccountUserName() {
        return this.host;
    }

    public final String getAccountPassword() {
        return this.path;
    }

    public final void setPassword(String path) {
        this.path = path;
    }

    public final void setSavedServerId(int group) {
        this.pendingGroup = group;
    }

    /**
     * Saved name from record "0"; a value from setAreaName reaches it only when save is triggered
     * by a change in group, host, path or count.
     */
    public final String getAreaName() {
        return this.savedName;
    }

    public final String getServerName() {
        return this.savedTitle;
    }

    public final void setAreaName(String value) {
        this.pendingName = value;
    }

    public final void setServerName(String value) {
        this.pendingTitle = value;
    }

    public final byte getFlagA() {
        return this.flagA;
    }

    public final void setFlagA(byte value) {
        this.flagA = value;
    }

    public final byte getFlagB() {
        return this.flagB;
    }

    public final void setFlagB(byte value) {
        this.flagB = value;
    }
}
