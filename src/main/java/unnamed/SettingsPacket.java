package unnamed;

// Module 18: recharge (billing) data, decoded inline by PacketRouter. 0x1200 [state] -> 0x1201 recharge
// configuration (GameSettings.read), 0x1202 scratch card -> 0x1203 text, 0x1205 hosts, 0x1206 [count] Xu
// exchange -> 0x1207.
public final class SettingsPacket extends Connection2 {
    public boolean rechargeInfoReady;

    public boolean errorPending;
    public String errorMessage;

    public boolean hasHosts;

    public boolean exchangeReplied;
    public byte exchangeResult;
    public int exchangeSpent;
    public int exchangeGained;
    public String exchangeError;

    public SettingsPacket(int group) {
        super(group);
    }
}
