package unnamed;

/**
 * Decodes replies for message group 19 into public fields. Most cases raise a has-flag after
 * filling their fields, and callers read the fields once the flag is set. Cases 17, 19, 21 and 23
 * instead push text or a dialog straight to the UI and set no flag.
 */
public final class ConfigPacket extends Connection2 {
    public boolean hasTitle;
    public String title;
    public String sourceName;
    /**
     * -1 means no source is loaded; status 1 of command 3 relies on this to decide whether a close
     * is reported.
     */
    public byte sourceKind = (byte) -1;
    public boolean closeRequested;
    public String sourceValue;
    public byte[] sourceData;
    public boolean hasRules;
    private byte groupCount;
    private short[] groupIds;
    private QuestInfo[] groups;
    public boolean hasCounter;
    public byte counterKind;
    public int counterValue;
    public String counterName;
    public boolean hasLink;
    public byte linkKind;
    public String linkUrl;
    public boolean hasMode;
    public byte modeKind;
    public String modeText;
    public boolean hasSize;
    public short width;
    public short height;
    public byte tileCount;
    public EventInfo[] tiles;
    public boolean hasProperties;
    public MapInfo properties;
    public boolean hasHint;
    public byte hintKind;
    public String hint;
    public boolean hasMapping;
    public byte mappingCount;
    public byte[] mappingKinds;
    public String[] mappingNames;
    public short[] mappingIds;
    public boolean hasCaption;
    public byte captionKind;
    public String caption;
    public ItemDef[] rules;
    public boolean hasRef;
    public boolean hasTarget;
    public byte targetKind;
    public String target;
    public boolean hasAlias;
    public byte aliasKind;
    public String alias;
    public boolean hasTooltip;
    public String tooltip;
    public boolean hasIcon;
    public String icon;
    public boolean hasBadge;
    public String badge;
    public byte badgeKind;
    public String[] tags;
    public boolean hasTags;
    public String[][] matrix;
    public boolean hasTable;
    public byte rankValue;
    public Object[][] table;
    public boolean hasGrid;
    public short gridX;
    public int gridY;
    public short gridW;
    public byte gridCount;
    public EventInfo[] gridCells;
    public byte listCount;
    private byte[] listKinds;
    public String[] listNames;
    public boolean hasList;
    public String pairA;
    public String pairB;
    public boolean hasPair;
    public byte extraKindSecond;
    public String extraTextSecond;
    public boolean hasExtraSecond;

    /**
     * The argument is not used; this decoder is always registered for group 19.
     */
    public ConfigPacket(int group) {
        super(19);
    }

    /**
     * Reads a byte-counted list in which each entry is a discarded byte followed by an int. The
     * count is a signed byte, so a count byte of 0x80 or more reads negative and the allocation
     * throws NegativeArraySizeException.
     */
    private void readData(Packet packet) {
        byte count = packet.readByte();
        this.sourceData = new byte[count];

        for (byte i = 0; i < count; ++i) {
            packet.readByte();
            // Only the low byte of the int is kept; for example, 300 is stored as 44.
            this.sourceData[i] = (byte) packet.readInt();
        }
    }

    public final void decode(Packet packet) {
        byte status = packet.getStatus();
        // Only the low byte of the command selects the case. Outgoing commands carry the group in
        // the high byte; for example, 4928 = 19 * 256 + 64.
        switch (packet.getCommand() & 255) {
            case 1:
                this.title = packet.readString();
                this.hasTitle = true;
                return;
            case 3:
                // Status 0 loads a source. Status 1 clears it. Any other status reads nothing.
                if (status == 0) {
                    this.sourceName = packet.readString();
                    this.sourceKind = packet.readByte();
                    this.sourceValue = packet.readString();
                    this.readData(packet);
                }

                if (status == 1) {
                    // This is true only when a source was loaded. Resetting the kind to -1
                    // afterwards makes a repeated close report false.
                    this.closeRequested = this.sourceKind != -1;
                    this.sourceKind = -1;
                }

                return;
            case 5:
                // The leading short is read only to keep the stream position aligned.
                packet.readShort();
                this.groupCount = packet.readByte();
                this.groupIds = new short[this.groupCount];
                this.groups = new QuestInfo[this.groupCount];

                for (byte i = 0; i < this.groupCount; ++i) {
                    this.groupIds[i] = packet.readShort();
                    this.groups[i] = new QuestInfo(packet);
                }

                return;
            case 7:
                // When status is not 0, counterValue and counterName keep their previous values.
                this.counterKind = status;
                if (status == 0) {
                    this.counterValue = packet.readInt();
                    this.counterName = packet.readString();
                }

                this.hasCounter = true;
                return;
            case 17:
                String text = packet.readString();
                MessageTicker.getInstance().addLine(text);
                return;
            case 19: {
                // Java evaluates call arguments left to right, so the reads made inside the
                // createItemDialog call still follow the stream order.
                int itemId = packet.readInt();
                String itemName = packet.readString();
                byte style = packet.readByte();
                byte rank = packet.readByte();
                byte extra1 = packet.readByte();
                // the fourth byte is read as an argument and passed before the third one
                Dialog dialog = Dialog.createItemDialog((byte) 6, itemId, itemName, style, rank, packet.readByte(), extra1, packet.readInt(), packet.readString());
                NoticeBar.getInstance().enqueue(dialog);
                return;
            }
            case 21:
                String message = packet.readString();
                MessageTicker.getInstance().addLine(message);
                return;
            case 23:
                StringBuffer sb = new StringBuffer();
                String name = packet.readString();
                // The name is read for every status, but only status 0 or 1 produces a ticker
                // line.
                if (status == 0) {
                    sb.append(name);
                    sb.append(UiMessages.acceptGuildInviteMsg);
                    MessageTicker.getInstance().addLine(sb.toString());
                } else if (status == 1) {
                    sb.append(name);
                    sb.append(UiMessages.declineGuildInviteMsg);
                    MessageTicker.getInstance().addLine(sb.toString());
                }

                return;
            case 25:
                this.linkKind = status;
                this.linkUrl = packet.readString();
                this.hasLink = true;
                return;
            case 33:
                this.modeKind = status;
                if (status == 1) {
                    this.modeText = packet.readString();
                }

                this.hasMode = true;
                return;
            case 35:
                this.width = packet.readShort();
                this.height = packet.readShort();
                this.tileCount = packet.readByte();
                this.tiles = new EventInfo[this.width];

                for (byte i = 0; i < this.tileCount; ++i) {
                    this.tiles[i] = new EventInfo(packet);
                }

                this.hasSize = true;
                return;
            case 37:
                if (status == 0) {
                    this.properties = new MapInfo(packet);
                }

                this.hasProperties = true;
                return;
            case 39:
                this.hintKind = status;
                this.hint = packet.readString();
                this.hasHint = true;
                return;
            case 41:
                if (status == 0) {
                    this.mappingCount = packet.readByte();
                    this.mappingKinds = new byte[this.mappingCount];
                    this.mappingNames = new String[this.mappingCount];
                    this.mappingIds = new short[this.mappingCount];

                    for (byte i = 0; i < this.mappingCount; ++i) {
                        this.mappingKinds[i] = packet.readByte();
                        this.mappingNames[i] = packet.readString();
                        this.mappingIds[i] = packet.readShort();
                    }
                }

                this.hasMapping = true;
                return;
            case 49:
                this.captionKind = status;
                this.caption = packet.readString();
                this.hasCaption = true;
                return;
            case 51:
                if (status == 0) {
                    packet.readByte();
                    this.readData(packet);
                }

                this.hasRef = true;
                return;
            case 53:
                this.targetKind = status;
                this.target = packet.readString();
                this.hasTarget = true;
                return;
            case 55:
                this.aliasKind = status;
                if (status == 1) {
                    this.alias = packet.readString();
                }

                this.hasAlias = true;
                return;
            case 57:
                this.tooltip = packet.readString();
                this.hasTooltip = true;
                return;
            case 65:
                if (status == 0) {
                    this.rules = ItemDef.readAll(packet);
                }

                this.hasRules = true;
                return;
            case 81:
                this.icon = packet.readString();
                this.hasIcon = true;
                return;
            case 83:
                // A positive status carries one string that is read and discarded, and the list is
                // left as it was. A negative status reads nothing. hasList is set in every case.
                if (status > 0) {
                    packet.readString();
                } else if (status == 0) {
                    this.listCount = packet.readByte();
                    this.listKinds = new byte[this.listCount];
                    this.listNames = new String[this.listCount];

                    for (byte i = 0; i < this.listCount; ++i) {
                        this.listKinds[i] = packet.readByte();
                        this.listNames[i] = packet.readString();
                    }
                }

                this.hasList = true;
                return;
            case 85:
                this.pairA = packet.readString();
                this.pairB = packet.readString();
                this.hasPair = true;
                return;
            case 87:
                this.extraKindSecond = status;
                this.extraTextSecond = packet.readString();
                this.hasExtraSecond = true;
                return;
            case 89:
                this.gridX = packet.readShort();
                this.gridY = packet.readInt();
                this.gridW = packet.readShort();
                this.gridCount = packet.readByte();
                this.gridCells = new EventInfo[this.gridW];

                for (byte i = 0; i < this.gridCount; ++i) {
                    this.gridCells[i] = new EventInfo(packet);
                }

                this.hasGrid = true;
                return;
            case 97:
                this.badgeKind = status;
                if (status == 1) {
                    this.badge = packet.readString();
                }

                this.hasBadge = true;
                return;
            case 99:
                if (status == 0) {
                    int tagCount = packet.readInt();
                    this.tags = new String[tagCount];

                    for (int i = 0; i < tagCount; ++i) {
                        this.tags[i] = packet.readString();
                    }
                }

                this.hasTags = true;
                return;
            case 101:
                if (status == 0) {
                    this.rankValue = packet.readByte();
                    byte entryCount = packet.readByte();
                    // Row layout: [0] a Byte, [1] and [2] strings, [3] a Byte, and [4] the display
                    // label built from [0] and [1].
                    this.table = new Object[entryCount][5];

                    for (byte i = 0; i < entryCount; ++i) {
                        this.table[i][0] = new Byte(packet.readByte());
                        this.table[i][1] = packet.readString();
                        this.table[i][2] = packet.readString();
                        this.table[i][3] = new Byte(packet.readByte());
                        // The label is levelLabel4, then the first Byte, ":" and the name. Only
                        // the text before the first "/m" is kept.
                        String label = (new StringBuffer(String.valueOf(UiMessages.levelLabel4))).append(this.table[i][0]).append(":").append(this.table[i][1]).toString();
                        int markerIndex;
                        if ((markerIndex = label.indexOf("/m")) == -1) {
                            // The width allowed is the screen width minus 42; for example, a
                            // 240-pixel screen leaves 198.
                            this.table[i][4] = RichText.truncate(label, GameConfig.screenWidth - 18 - 20 - 4);
                        } else {
                            this.table[i][4] = RichText.truncate(label.substring(0, markerIndex), GameConfig.screenWidth - 18 - 20 - 4);
                        }
                    }
                }

                this.hasTable = true;
                return;
            case 103:
                byte rowCount = packet.readByte();
                this.matrix = new String[rowCount][3];

                for (byte i = 0; i < rowCount; ++i) {
                    this.matrix[i][0] = packet.readString();
                    this.matrix[i][1] = packet.readString();
                    this.matrix[i][2] = packet.readString();
                }

            // Case 103 falls through to the empty default, so filling the matrix raises no flag.
            default:
        }
    }

    /**
     * The request is sent only until the rules have arrived. Case 65 sets hasRules for any status,
     * so after any reply later calls send nothing.
     */
    public final void sendRequest() {
        if (!this.hasRules) {
            Packet packet;
            (packet = new Packet()).setCommand(4928);
            this.send(packet);
        }

    }

    public final void refresh() {
        Packet packet;
        (packet = new Packet()).setCommand(4866);
        this.send(packet);
    }

    public final void sendFlag(byte flag) {
        Packet packet;
        (packet = new Packet()).setCommand(4914);
        packet.writeByte(flag);
        this.send(packet);
    }

    public final void sendClose() {
        Packet packet;
        (packet = new Packet()).setCommand(4904);
        this.send(packet);
    }

    public final void sendReset() {
        Packet packet;
        (packet = new Packet()).setCommand(4900);
        this.send(packet);
    }

    /**
     * The body is the start short followed by the count byte, in that order.
     */
    public final void sendCoords(short start, byte count) {
        Packet packet;
        (packet = new Packet()).setCommand(4898);
        packet.writeShort(start);
        packet.writeByte(count);
        this.send(packet);
    }

    public final void sendCode(byte code) {
        Packet packet;
        (packet = new Packet()).setCommand(4962);
        packet.writeByte(code);
        this.send(packet);
    }
}
