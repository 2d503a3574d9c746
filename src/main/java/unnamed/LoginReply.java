package unnamed;

// Module 128: the login (account) server. Requests and the replies they get:
// 0x8000 hello -> 0x8001 (status 0: profile texts, status 1: header with the server announcements),
// 0x8002 register -> 0x8003, 0x8004 login -> 0x8005 (and 0x8007 when a saved server was accepted),
// 0x8006 pick server -> 0x8007, 0x8008 change password -> 0x8009, 0x800A SMS request -> 0x800B,
// 0x8012 bulletin -> 0x8013. A reply's status byte is its result code.
public final class LoginReply extends Connection2 {

    // a text shown before the server list (flag 1 = show it)
    public static final class Notice {
        public byte flag;
        public String text;

        public final String getText() {
            return this.text;
        }
    }

    // profile (reply to the first hello): SMS number, prefixes and the account texts, then the game's and its
    // customer service's names, contact and site
    public boolean hasProfile;
    private String[] texts;

    // header (reply to the second hello): server announcements
    public boolean hasHeader;
    public byte serverCount;
    public String[] serverNames;
    public String[] serverValues;

    public boolean loginReady;
    public byte loginResult;
    public int accountId;
    public String accountName;
    private byte flagByte;
    public Notice notice;
    public NameTable areaTable;

    public boolean registerReady;
    public byte registerResult;
    public String registerMessage;

    public boolean enterReady;
    public byte enterResult;
    public String enterHost;
    public byte enterFlag;
    // the two ints of the reconnect login (PacketSender.sendLogin(true)): account id and session key
    public int childEnabled;
    public int chatEnabled;

    public boolean createReady;
    public byte createResult;
    public String createMessage;

    public String smsToken;

    public boolean bulletinReady;
    public String bulletinText;

    public LoginReply(int group) {
        super(group);
        this.notice = new Notice();
    }

    public final void login(String user, String pass, int serverId) {
        Packet packet = new Packet();
        packet.setCommand(4);
        packet.writeString(user);
        packet.writeString(pass);
        packet.writeInt(serverId);
        this.send(packet);
    }

    // asks for the token that the SMS carries; text is the password the SMS sets
    public final void requestSms(String text) {
        this.smsToken = null;
        Packet packet = new Packet();
        packet.setCommand(10);
        packet.writeString(text);
        this.send(packet);
    }

    public final void clear() {
        this.loginReady = false;
        this.registerReady = false;
        this.enterReady = false;
        this.createReady = false;
        this.bulletinReady = false;
        this.smsToken = null;
    }

    public final void clearCreate() {
        this.createResult = 0;
        this.createMessage = null;
    }

    public final void reset() {
        this.hasHeader = false;
        this.serverCount = 0;
        this.serverNames = null;
        this.serverValues = null;
    }

    public final byte getFlagByte() {
        return this.flagByte;
    }

    public final String getSmsNumber() {
        return this.texts[0];
    }

    public final String getAccountSmsPrefix() {
        return this.texts[1];
    }

    public final String getPasswordSmsPrefix() {
        return this.texts[2];
    }

    public final String getResetSmsPrefix() {
        return this.texts[3];
    }

    public final String getAccountSmsSent() {
        return this.texts[4];
    }

    public final String getPasswordSmsSent() {
        return this.texts[5];
    }

    public final String getResetSmsSent() {
        return this.texts[6];
    }

    public final String getAccountConfirm() {
        return this.texts[7];
    }

    public final String getPasswordConfirm() {
        return this.texts[8];
    }

    public final String getResetConfirm() {
        return this.texts[9];
    }

    public final String getResetNote() {
        return this.texts[10];
    }

    public final String getAccountHelp() {
        return this.texts[11];
    }

    public final String getPasswordHelp() {
        return this.texts[12];
    }

    public final void decode(Packet packet) {
        byte status = packet.getStatus();
        switch (packet.getCommand() & 0xff) {
            case 1:
                if (status == 0) {
                    this.texts = packet.readStrings(packet.readByte());
                    // the texts after the account ones name the game and its customer service (agreement title,
                    // account screen)
                    GameConfig.gameName = this.texts[13];
                    GameConfig.serviceName = this.texts[14];
                    GameConfig.serviceContact = this.texts[15];
                    GameConfig.serviceSite = this.texts[16];
                    this.hasProfile = true;
                } else {
                    this.serverCount = packet.readByte();
                    this.serverNames = packet.readStrings(this.serverCount);
                    this.serverValues = packet.readStrings(this.serverCount);
                    this.hasHeader = true;
                }
                return;
            case 3:
                this.registerResult = status;
                if (status != 0) {
                    this.registerMessage = packet.readString();
                } else {
                    // a new account is logged in: LoginScreen goes on to the server list
                    this.readAccount(packet);
                }
                this.registerReady = true;
                return;
            case 5:
                this.loginResult = status;
                if (status >= 0 && status <= 3) {
                    this.readAccount(packet);
                }
                this.loginReady = true;
                return;
            case 7:
                this.enterResult = status;
                if (status == 0) {
                    this.enterHost = packet.readString();
                    this.enterFlag = packet.readByte();
                    this.childEnabled = packet.readInt();
                    this.chatEnabled = packet.readInt();
                }
                this.enterReady = true;
                return;
            case 9:
                this.createResult = status;
                if (status != 0) {
                    this.createMessage = packet.readString();
                }
                this.createReady = true;
                return;
            case 11:
                this.smsToken = packet.readString();
                return;
            case 19:
                this.bulletinText = packet.readString();
                this.bulletinReady = true;
                return;
        }
    }

    private void readAccount(Packet packet) {
        this.accountId = packet.readInt();
        this.accountName = packet.readString();
        this.flagByte = packet.readByte();
        this.notice.flag = packet.readByte();
        this.notice.text = packet.readString();
        this.areaTable = new NameTable(packet);
    }
}
