/*
 * Keeps a lazily created singleton of scene settings, stored in record store "121" and refreshed
 * from server packets. getInstance builds the object and loads the saved record. read parses
 * monster and zone lists plus scene and server names, then either saves them when the packet's
 * state byte differs from the stored one or reloads the saved record when it matches. The
 * acknowledge methods set a flag to 1 and persist it at once. Static helpers send a command 4610
 * packet, send an SMS with the Wireless Messaging API and build an SMS tag from the current stage
 * and scene.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameSettings {
    private byte state;
    private NpcInfo[] monsters;
    private ZoneInfo[] zones;
    private String hostA;
    private String hostB;
    private String hostC;
    private String serverName;
    private String sceneName;
    private byte flagA;
    private byte flagB;
    private static GameSettings instance;
    // Result of the last sendSms call: 0 before sending, 1 sent, 2 failed.
    public static int sendCount = 0;

    public GameSettings() {
        // state stays -1 until a saved record or a packet sets it, so the first packet carrying
        // any other state forces a save.
        this.state = -1;
        this.hostC = "";
        this.hostB = "";
        this.hostA = "";
    }

    public static GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
            // load runs once per instance; after reset, the next getInstance builds a new object
            // and reads storage again.
            instance.load();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public final void load() {
        // Any failure while opening or reading is swallowed, leaving the fields as they were.
        try {
            // Passing true creates the store when it is missing. An empty store returns early with
            // every field at its constructor value.
            RecordStore rs = RecordStore.openRecordStore("121", true);
            if (rs.getNumRecords() == 0) {
                return;
            }
            // Only record 1 is used; save writes that same record.
            byte[] buf = rs.getRecord(1);
            ByteStream input = new ByteStream();
            input.setBuffer(buf);
            if (buf != null && buf.length > 0) {
                // The read order must match save exactly: flagB, sceneName, flagA, serverName,
                // state.
                this.flagB = input.readByte();
                this.sceneName = input.readString();
                this.flagA = input.readByte();
                this.serverName = input.readString();
                this.state = input.readByte();
            }
            rs.closeRecordStore();

        } catch (Exception e) {
        }
    }

    public static void sendNetworkMessage(int mode, String target, String content) {
        Connection2 conn = PacketRouter.getSettingsState();
        Packet pkt = new Packet();
        // The body after command 4610 is the mode int, then target, then content, in that order.
        pkt.setCommand(4610);
        pkt.writeInt(mode);
        pkt.writeString(target);
        pkt.writeString(content);
        conn.send(pkt);
    }

    public static void sendSms(String phoneNumber, String message) {
        MessageConnection messageConnection = null;
        sendCount = 0;
        try {
            String address = "sms://" + phoneNumber;
            messageConnection = (MessageConnection)Connector.open(address);

            TextMessage textMessage =
                    (TextMessage)messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            textMessage.setAddress(address);
            textMessage.setPayloadText(message);
            messageConnection.send(textMessage);
            // sendCount becomes 1 only after send returns. An exception in open, newMessage or
            // send leaves it at 2 instead.
            sendCount = 1;
        } catch (Exception e) {
            sendCount = 2;
        } finally {
            // The close runs on both paths; a failure to close only prints its stack trace and
            // does not change sendCount.
            if (messageConnection != null) {
                try {
                    messageConnection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void save() {
        // Writes the fields in the same order load reads them. Monsters, zones and the three host
        // strings are not persisted.
        ByteStream output = new ByteStream();
        output.writeByte(this.flagB);
        output.writeString(this.sceneName);
        output.writeByte(this.flagA);
        output.writeString(this.serverName);
        output.writeByte(this.state);
        byte[] buf = output.toArray();
        try {
            RecordStore rs = RecordStore.openRecordStore("121", true);
            // The first save adds record 1; later saves overwrite it with setRecord.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(buf, 0, buf.length);
            } else {
                rs.setRecord(1, buf, 0, buf.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public final void read(Packet pkt) {
        byte state = pkt.readByte();
        byte numMonsters = pkt.readByte();
        this.monsters = new NpcInfo[numMonsters];
        for (int i = 0; i < numMonsters; i++) {
            this.monsters[i] = new NpcInfo();
            this.monsters[i].read(pkt);
        }
        this.sceneName = pkt.readString();
        byte numZones = pkt.readByte();
        this.zones = new ZoneInfo[numZones];
        for (int i = 0; i < numZones; i++) {
            this.zones[i] = new ZoneInfo();
            this.zones[i].read(pkt);
        }
        this.serverName = pkt.readString();
        // A changed state saves the sceneName and serverName just read from the packet. An
        // unchanged state calls load, which, when a record exists, replaces them with the saved
        // copies and also reloads flagA and flagB.
        if (state != this.state) {
            this.state = state;
            save();
        } else {
            load();
        }
    }

    public final byte getState() {
        return this.state;
    }

    public final byte getFlagA() {
        return this.flagA;
    }

    public final void acknowledgeFlagA(byte value) {
        // The value argument is not used; the flag always becomes 1 and is saved right away.
        this.flagA = 1;
        save();
    }

    public final byte getFlagB() {
        return this.flagB;
    }

    public final void acknowledgeFlagB(byte value) {
        this.flagB = 1;
        save();
    }

    /**
     * Returns serverName, which comes from a packet or the saved record, not from the host
     * strings.
     */
    public final String getHostA() {
        return this.serverName;
    }

    public final String getSceneName() {
        return this.sceneName;
    }

    public final NpcInfo getMonster(int index) {
        return this.monsters[index];
    }

    public final ZoneInfo getZone(int index) {
        return this.zones[index];
    }

    public final int getMonsterCount() {
        return this.monsters.length;
    }

    public final int getZoneCount() {
        return this.zones.length;
    }

    /**
     * getHostB returns hostA, the first string readHosts reads. getSecondHost returns hostB, the
     * second. getHostC returns the third.
     */
    public final String getHostB() {
        return this.hostA;
    }

    public final String getHostC() {
        return this.hostC;
    }

    public final String getSecondHost() {
        return this.hostB;
    }

    public final void readHosts(Packet pkt) {
        // The three strings are read in order into hostA, hostB and hostC; none of them is saved.
        this.hostA = pkt.readString();
        this.hostB = pkt.readString();
        this.hostC = pkt.readString();
    }

    /**
     * Builds the tag from the absolute stage index zero-padded to five digits, then "04", the
     * suffix, the first character of the page title and the scene index. For example, stage -42
     * with suffix "X", title "Map" and scene 3 gives "00042" + "04" + "X" + "M" + "3" =
     * "0004204XM3".
     */
    public static String formatSmsTag(String suffix) {
        StringBuffer sb = new StringBuffer();
        short level = GameConfig.stageIndex;
        short absLevel = (short)(level < 0 ? -level : level);
        String levelStr = "";
        if (absLevel < 10) {
            levelStr = "0000" + absLevel;
        } else if (absLevel < 100) {
            levelStr = "000" + absLevel;
        } else if (absLevel < 1000) {
            levelStr = "00" + absLevel;
        } else if (absLevel < 10000) {
            levelStr = "0" + absLevel;
        } else if (absLevel > 99999) {
            levelStr = "00000";
        }
        sb.append(levelStr);
        sb.append("04");
        sb.append(suffix);
        sb.append(FlowScreen.pageTitle.charAt(0));
        sb.append(FlowScreen.sceneIndex);
        return sb.toString();
    }
}
