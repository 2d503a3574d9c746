/*
 * Part of the game server stand-in (see GameServer): the recharge screen (group 18), from the recharge section of
 * world.properties. Billing stays unpaid: the SMS top-up never reaches the server (the JSR-120 stand-in cannot send),
 * every scratch card is refused, and Xu become gift cards only when the account holds Xu, which nothing in a run gives
 * (only a test's own call through TestWorld).
 */
package stubserver;

import java.io.IOException;

final class BillingHandler implements Handler {
    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        if (c.role == null) {
            return false;
        }
        switch (type) {
            case 0x1200:
                info(c);
                return true;
            case 0x1202:
                // [int card type, serial, PIN] -> 0x1203 [the text shown]: no card is ever taken
                GameServer.log("  card " + in.i32() + " refused (billing stays unpaid)");
                c.send(0x1203, 0, new GameServer.Out().str(text(c, "recharge.cardRefused")));
                return true;
            case 0x1206:
                exchange(c, in.i32());
                return true;
            case 0x1208:
                // the exchange closed after a success: the balances as they stand
                Player.sendMoney(c, c.role);
                return true;
            default:
                return false;
        }
    }

    static String text(GameServer.Connection c, String key) {
        return c.world.props.getProperty(key, "").trim();
    }

    // 0x1200 [byte the state the client saved] -> 0x1205 the help texts [first part, second host, second part], then
    // 0x1201 (GameSettings.read): byte state, byte SMS channels, per channel: name, byte count, per option: number,
    // prefix, byte amount (thousand đồng), short Xu, short bonus Xu; the tag, the notice, a line; then the SMS
    // disclaimer, byte card types, per type: int id, name, byte 0; then the greeting of the menu. Then the money.
    void info(GameServer.Connection c) throws IOException {
        c.send(0x1205, 0, new GameServer.Out().str(text(c, "recharge.help")).str(text(c, "recharge.host"))
                .str(text(c, "recharge.help2")));
        GameServer.Out o = new GameServer.Out().u8(Integer.parseInt(c.world.props.getProperty("recharge.state", "1").trim()));
        java.util.List<String[]> channels = c.world.rows("rechargeSms");
        o.u8(channels.size());
        for (int n = 1; n <= channels.size(); n++) {
            String[] f = channels.get(n - 1);
            java.util.List<String[]> options = new java.util.ArrayList<String[]>();
            for (String[] s : c.world.rows("rechargeSmsOption")) {
                if (Integer.parseInt(s[0]) == n) {
                    options.add(s);
                }
            }
            o.str(f[0]).u8(options.size());
            for (String[] s : options) {
                o.str(s[1]).str(s[2]).u8(Integer.parseInt(s[3])).i16(Integer.parseInt(s[4])).i16(Integer.parseInt(s[5]));
            }
            o.str(f[1]).str(f[2]).str(f[3]);
        }
        o.str(text(c, "recharge.disclaimer"));
        java.util.List<String[]> cards = c.world.rows("rechargeCard");
        o.u8(cards.size());
        for (String[] f : cards) {
            o.i32(Integer.parseInt(f[0])).str(f[1]).u8(0);
        }
        c.send(0x1201, 0, o.str(text(c, "recharge.greeting")));
        Player.sendMoney(c, c.role); // the balances the screen shows
    }

    // 0x1206 [int Xu] -> 0x1207 status 0 [int Xu spent, int gift cards gained] or 1 [the refusal]; then the money.
    // At the bank's rate the other way (bank.cardRate: cards|Xu): one Xu gives ten gift cards, as the screen shows.
    void exchange(GameServer.Connection c, int xu) throws IOException {
        String[] f = World.split(c.world.props.getProperty("bank.cardRate", "1|1|100"));
        int cards = xu * Integer.parseInt(f[0]) / Integer.parseInt(f[1]);
        synchronized (c.role) {
            if (xu <= 0 || xu > c.role.money[2]) {
                c.send(0x1207, 1, new GameServer.Out().str("Không đủ Xu."));
                return;
            }
            c.role.money[2] -= xu;
            c.role.money[1] += cards;
        }
        c.send(0x1207, 0, new GameServer.Out().i32(xu).i32(cards));
        Player.sendMoney(c, c.role);
    }
}
