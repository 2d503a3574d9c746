package unnamed;

public final class ConfigPacket extends Connection2 {
    public boolean hasTitle;
    public String title;
    public String sourceName;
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

    public ConfigPacket(int var1) {
        super(19);
    }

    private void readData(Packet var1) {
        byte var2 = var1.readByte();
        this.sourceData = new byte[var2];

        for (byte var3 = 0; var3 < var2; ++var3) {
            var1.readByte();
            this.sourceData[var3] = (byte) var1.readInt();
        }
    }

    public final void decode(Packet var1) {
        byte var2 = var1.getStatus();
        switch (var1.getCommand() & 255) {
            case 1:
                this.title = var1.readString();
                this.hasTitle = true;
                return;
            case 3:
                if (var2 == 0) {
                    this.sourceName = var1.readString();
                    this.sourceKind = var1.readByte();
                    this.sourceValue = var1.readString();
                    this.readData(var1);
                }

                if (var2 == 1) {
                    this.closeRequested = this.sourceKind != -1;
                    this.sourceKind = -1;
                }

                return;
            case 5:
                var1.readShort();
                this.groupCount = var1.readByte();
                this.groupIds = new short[this.groupCount];
                this.groups = new QuestInfo[this.groupCount];

                for (byte var4 = 0; var4 < this.groupCount; ++var4) {
                    this.groupIds[var4] = var1.readShort();
                    this.groups[var4] = new QuestInfo(var1);
                }

                return;
            case 7:
                this.counterKind = var2;
                if (var2 == 0) {
                    this.counterValue = var1.readInt();
                    this.counterName = var1.readString();
                }

                this.hasCounter = true;
                return;
            case 17:
                String var5 = var1.readString();
                MessageTicker.getInstance().addLine(var5);
                return;
            case 19: {
                int var15 = var1.readInt();
                String var16 = var1.readString();
                byte var17 = var1.readByte();
                byte var18 = var1.readByte();
                byte var6 = var1.readByte();
                // the fourth byte is read as an argument and passed before the third one
                Dialog var8 = Dialog.createItemDialog((byte) 6, var15, var16, var17, var18, var1.readByte(), var6, var1.readInt(), var1.readString());
                NoticeBar.getInstance().enqueue(var8);
                return;
            }
            case 21:
                String var3 = var1.readString();
                MessageTicker.getInstance().addLine(var3);
                return;
            case 23:
                StringBuffer var9 = new StringBuffer();
                String var11 = var1.readString();
                if (var2 == 0) {
                    var9.append(var11);
                    var9.append(UiMessages.acceptGuildInviteMsg);
                    MessageTicker.getInstance().addLine(var9.toString());
                } else if (var2 == 1) {
                    var9.append(var11);
                    var9.append(UiMessages.declineGuildInviteMsg);
                    MessageTicker.getInstance().addLine(var9.toString());
                }

                return;
            case 25:
                this.linkKind = var2;
                this.linkUrl = var1.readString();
                this.hasLink = true;
                return;
            case 33:
                this.modeKind = var2;
                if (var2 == 1) {
                    this.modeText = var1.readString();
                }

                this.hasMode = true;
                return;
            case 35:
                this.width = var1.readShort();
                this.height = var1.readShort();
                this.tileCount = var1.readByte();
                this.tiles = new EventInfo[this.width];

                for (byte var12 = 0; var12 < this.tileCount; ++var12) {
                    this.tiles[var12] = new EventInfo(var1);
                }

                this.hasSize = true;
                return;
            case 37:
                if (var2 == 0) {
                    this.properties = new MapInfo(var1);
                }

                this.hasProperties = true;
                return;
            case 39:
                this.hintKind = var2;
                this.hint = var1.readString();
                this.hasHint = true;
                return;
            case 41:
                if (var2 == 0) {
                    this.mappingCount = var1.readByte();
                    this.mappingKinds = new byte[this.mappingCount];
                    this.mappingNames = new String[this.mappingCount];
                    this.mappingIds = new short[this.mappingCount];

                    for (byte var13 = 0; var13 < this.mappingCount; ++var13) {
                        this.mappingKinds[var13] = var1.readByte();
                        this.mappingNames[var13] = var1.readString();
                        this.mappingIds[var13] = var1.readShort();
                    }
                }

                this.hasMapping = true;
                return;
            case 49:
                this.captionKind = var2;
                this.caption = var1.readString();
                this.hasCaption = true;
                return;
            case 51:
                if (var2 == 0) {
                    var1.readByte();
                    this.readData(var1);
                }

                this.hasRef = true;
                return;
            case 53:
                this.targetKind = var2;
                this.target = var1.readString();
                this.hasTarget = true;
                return;
            case 55:
                this.aliasKind = var2;
                if (var2 == 1) {
                    this.alias = var1.readString();
                }

                this.hasAlias = true;
                return;
            case 57:
                this.tooltip = var1.readString();
                this.hasTooltip = true;
                return;
            case 65:
                if (var2 == 0) {
                    this.rules = ItemDef.readAll(var1);
                }

                this.hasRules = true;
                return;
            case 81:
                this.icon = var1.readString();
                this.hasIcon = true;
                return;
            case 83:
                if (var2 > 0) {
                    var1.readString();
                } else if (var2 == 0) {
                    this.listCount = var1.readByte();
                    this.listKinds = new byte[this.listCount];
                    this.listNames = new String[this.listCount];

                    for (byte var14 = 0; var14 < this.listCount; ++var14) {
                        this.listKinds[var14] = var1.readByte();
                        this.listNames[var14] = var1.readString();
                    }
                }

                this.hasList = true;
                return;
            case 85:
                this.pairA = var1.readString();
                this.pairB = var1.readString();
                this.hasPair = true;
                return;
            case 87:
                this.extraKindSecond = var2;
                this.extraTextSecond = var1.readString();
                this.hasExtraSecond = true;
                return;
            case 89:
                this.gridX = var1.readShort();
                this.gridY = var1.readInt();
                this.gridW = var1.readShort();
                this.gridCount = var1.readByte();
                this.gridCells = new EventInfo[this.gridW];

                for (byte var10 = 0; var10 < this.gridCount; ++var10) {
                    this.gridCells[var10] = new EventInfo(var1);
                }

                this.hasGrid = true;
                return;
            case 97:
                this.badgeKind = var2;
                if (var2 == 1) {
                    this.badge = var1.readString();
                }

                this.hasBadge = true;
                return;
            case 99:
                if (var2 == 0) {
                    int var8 = var1.readInt();
                    this.tags = new String[var8];

                    for (int var19 = 0; var19 < var8; ++var19) {
                        this.tags[var19] = var1.readString();
                    }
                }

                this.hasTags = true;
                return;
            case 101:
                if (var2 == 0) {
                    this.rankValue = var1.readByte();
                    byte var6 = var1.readByte();
                    this.table = new Object[var6][5];

                    for (byte var7 = 0; var7 < var6; ++var7) {
                        this.table[var7][0] = new Byte(var1.readByte());
                        this.table[var7][1] = var1.readString();
                        this.table[var7][2] = var1.readString();
                        this.table[var7][3] = new Byte(var1.readByte());
                        String var21 = (new StringBuffer(String.valueOf(UiMessages.levelLabel4))).append(this.table[var7][0]).append(":").append(this.table[var7][1]).toString();
                        int var20;
                        if ((var20 = var21.indexOf("/m")) == -1) {
                            this.table[var7][4] = RichText.truncate(var21, GameConfig.screenWidth - 18 - 20 - 4);
                        } else {
                            this.table[var7][4] = RichText.truncate(var21.substring(0, var20), GameConfig.screenWidth - 18 - 20 - 4);
                        }
                    }
                }

                this.hasTable = true;
                return;
            case 103:
                byte var2x = var1.readByte();
                this.matrix = new String[var2x][3];

                for (byte var4 = 0; var4 < var2x; ++var4) {
                    this.matrix[var4][0] = var1.readString();
                    this.matrix[var4][1] = var1.readString();
                    this.matrix[var4][2] = var1.readString();
                }

            default:
        }
    }

    public final void sendRequest() {
        if (!this.hasRules) {
            Packet var1;
            (var1 = new Packet()).setCommand(4928);
            this.send(var1);
        }

    }

    public final void refresh() {
        Packet var1;
        (var1 = new Packet()).setCommand(4866);
        this.send(var1);
    }

    public final void sendFlag(byte var1) {
        Packet var2;
        (var2 = new Packet()).setCommand(4914);
        var2.writeByte(var1);
        this.send(var2);
    }

    public final void sendClose() {
        Packet var1;
        (var1 = new Packet()).setCommand(4904);
        this.send(var1);
    }

    public final void sendReset() {
        Packet var1;
        (var1 = new Packet()).setCommand(4900);
        this.send(var1);
    }

    public final void sendCoords(short var1, byte var2) {
        Packet var3;
        (var3 = new Packet()).setCommand(4898);
        var3.writeShort(var1);
        var3.writeByte(var2);
        this.send(var3);
    }

    public final void sendCode(byte var1) {
        Packet var2;
        (var2 = new Packet()).setCommand(4962);
        var2.writeByte(var1);
        this.send(var2);
    }
}
