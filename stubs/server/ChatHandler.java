/*
 * Part of the game server stand-in (see GameServer): the chat and the support tools (jobs J34 and J35; the
 * client's ChatPacket, group 238). A chat line is 0xEE05 (channel 0 announcements, 1 world, 2 faction, 3 private,
 * 4 team, 5 guild); its text is the client's markup (RichText): a name is a link <ID=99<<24|colour|role id|name>,
 * an item <ID=quality<<24|template id|[name]>, the feedback form <ID=98<<24|colour|1|text>, and <IMG=9|a> /
 * <IMG=10|a> are the GM and admin marks. Nobody else is online to hear the player: what it says comes back to it
 * alone; the lines others said before it came (chat.<n>) are sent as it enters the world.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class ChatHandler implements Handler {
    static final int NAME_COLOUR = 0x00FFFF;
    static final int LINK_COLOUR = 0xFFFF00;

    private final Random random = new Random();

    /** The GM flag of the select reply (GameConfig.inMenu): the roles of the accounts of the gm.<n> rows. */
    static boolean isGm(World w, World.Account a) {
        for (String[] f : w.rows("gm")) {
            if (a != null && f[0].equals(a.user)) {
                return true;
            }
        }
        return false;
    }

    /** The lines said on the channels before the role came in (chat.<n>), sent as it enters the world. */
    static void enter(GameServer.Connection c) throws IOException {
        Community all = Community.of(c.world);
        synchronized (all) {
            all.online.put(c.role.id, c);
        }
        for (String[] f : c.world.rows("chat")) {
            Community.Person p = all.persons.get(Integer.parseInt(f[1]));
            line(c, Integer.parseInt(f[0]), p.id, mark(c.world, p.id) + link(p.id, p.name) + ": " + markup(c.world, f[2]),
                    0xFFFFFF);
        }
    }

    /**
     * The server's announcements (broadcast.<n>), once after a login's first world entry, when the character stands on
     * the map (its position report): 0xEE19 (ChatPacket sub 25) str text, byte kind (0 the ticker, 2 a chat line, 1 a
     * panel or a dialog), byte selection (0: a panel closes with any key), byte the dialog's mode (0 a panel; 1 the item
     * mall, 2 the faction war's record: 0x1616), byte style (0 a text panel or message dialog, 1 a tip panel or option
     * dialog), byte how many times the ticker shows it
     */
    static void announce(GameServer.Connection c) throws IOException {
        if (!c.announce) {
            return;
        }
        c.announce = false;
        for (String[] f : c.world.rows("broadcast")) {
            c.send(0xEE19, 0, new GameServer.Out().str(f[5]).u8(Integer.parseInt(f[0])).u8(Integer.parseInt(f[1]))
                    .u8(Integer.parseInt(f[2])).u8(Integer.parseInt(f[3])).u8(Integer.parseInt(f[4])));
        }
    }

    /** The chat colours of the settings (MenuScreen.itemValues): byte 5, the colour in use, the 4 custom ones. */
    static void colours(GameServer.Connection c, GameServer.Out o) {
        Community all = Community.of(c.world);
        synchronized (all) {
            Community.Social me = all.social(c.role.id);
            o.u8(5).i32(me.colour);
            for (int colour : me.colours) {
                o.i32(colour);
            }
        }
    }

    static String link(int id, String name) {
        return "<ID=" + (99 << 24 | NAME_COLOUR) + "|" + id + "|" + name + ">";
    }

    /** The GM (9) or admin (10) mark of a moderator (moderator.<n> = person id|mark), else nothing. */
    static String mark(World w, int id) {
        for (String[] f : w.rows("moderator")) {
            if (Integer.parseInt(f[0]) == id) {
                return "<IMG=" + f[1] + "|a>";
            }
        }
        return "";
    }

    /** {item:<template id>} becomes a link to an item of that kind, {query} the link to the feedback form. */
    static String markup(World w, String text) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            if (text.startsWith("{item:", i)) {
                int end = text.indexOf('}', i);
                World.ItemTemplate t = w.items.get(Integer.parseInt(text.substring(i + 6, end)));
                b.append("<ID=").append(t.tier << 24).append('|').append(t.templateId).append("|[").append(t.name)
                        .append("]>");
                i = end + 1;
            } else if (text.startsWith("{query}", i)) {
                b.append("<ID=").append(98 << 24 | LINK_COLOUR).append("|1|")
                        .append(Community.of(w).text("query")).append('>');
                i += 7;
            } else {
                b.append(text.charAt(i++));
            }
        }
        return b.toString();
    }

    /** 0xEE05: one line on a channel (byte channel, byte, int sender, str name, str text, int colour). */
    static void line(GameServer.Connection c, int channel, int sender, String text, int colour) throws IOException {
        c.send(0xEE05, 0, new GameServer.Out().u8(channel).u8(0).i32(sender).str("").str(text).i32(colour));
    }

    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        if (type >> 8 != 0xEE) {
            return false;
        }
        Community all = Community.of(c.world);
        Community.Social me = all.social(c.role.id);
        String self = mark(c.world, c.role.id) + link(c.role.id, c.role.name);
        switch (type) {
            case 0xEE02: {
                // say on a channel (status = channel): [byte 0, str text]; whisper (status 3): [byte 0, str text,
                // int role id (-1 when a name was typed), str name]. The client refuses an empty line itself.
                in.u8();
                String text = in.str();
                if (status != 3) {
                    line(c, status, c.role.id, self + ": " + text, me.colour);
                    return true;
                }
                int id = in.i32();
                String name = in.str();
                Community.Person to = id == -1 ? all.person(name) : all.persons.get(id);
                if (to == null) {
                    // 0xEE04 status 1: the ticker shows why nothing was sent
                    c.send(0xEE04, 1, new GameServer.Out().str(all.text("noSuchPlayer", name)));
                } else {
                    synchronized (all) {
                        all.social(to.id).mail.add(new String[] {String.valueOf(c.role.id), c.role.name, text});
                    }
                    line(c, 3, c.role.id, all.text("whisperTo", link(to.id, to.name), text), me.colour);
                }
                return true;
            }
            case 0xEE03: {
                // on a channel (status = channel): [byte 1] throw the dice, the channel hears the points; [byte 0,
                // byte action (its place in the chat table), byte target kind (0 none, 1 another player, 2 oneself),
                // int target id] a player action (ChoiceScreen), the channel hears it done
                if (in.u8() == 1) {
                    line(c, status, c.role.id, all.text("dice", self, 1 + random.nextInt(100)), 0xFFFFFF);
                    return true;
                }
                String[] action = c.world.rows("chatAction").get(in.u8());
                boolean other = in.u8() == 1;
                Community.Person to = all.persons.get(in.i32());
                String text = other ? action[3].replace("{1}", link(to.id, to.name)) : action[2];
                line(c, status, c.role.id, text.replace("{0}", self), 0xFFFFFF);
                return true;
            }
            case 0xEE06: {
                // the private-message inbox, one page: [5 bytes, int first, byte count] -> 0xEE07 int total, byte
                // count, per message byte 0, int sender id, str name, str text
                in.i32();
                in.u8();
                int first = in.i32();
                int count = in.u8();
                List<String[]> mail = new ArrayList<String[]>();
                for (String[] f : c.world.rows("mail")) {
                    if (Integer.parseInt(f[0]) == c.role.id) {
                        Community.Person p = all.persons.get(Integer.parseInt(f[1]));
                        mail.add(new String[] {String.valueOf(p.id), p.name, f[2]});
                    }
                }
                synchronized (all) {
                    mail.addAll(me.mail);
                }
                int n = Math.max(0, Math.min(count, mail.size() - first));
                GameServer.Out o = new GameServer.Out().i32(mail.size()).u8(n);
                for (int i = first; i < first + n; i++) {
                    String[] m = mail.get(i);
                    o.u8(0).i32(Integer.parseInt(m[0])).str(m[1]).str(m[1] + ": " + m[2]);
                }
                c.send(0xEE07, 0, o);
                return true;
            }
            case 0xEE09:
                // the inbox was closed: nothing to answer
                return true;
            case 0xEE16: {
                // an item linked in a chat line: [byte channel, int template id] -> 0xEE17 status 0 and the item
                // (InventoryItem.parse), status 1 when there is none
                in.u8();
                World.ItemTemplate t = c.world.items.get(in.i32());
                if (t == null) {
                    c.send(0xEE17, 1, null);
                } else {
                    c.send(0xEE17, 0, Player.item(new GameServer.Out(), new World.Item(0, t, 1)));
                }
                return true;
            }
            case 0xEE20: {
                // a feedback ticket: [str device, byte problem type, str contact, str text] -> 0xEE21 the answer
                String device = in.str();
                int problem = in.u8();
                String contact = in.str();
                String text = in.str();
                synchronized (all) {
                    all.tickets.add(new String[] {c.role.name, device, String.valueOf(problem), contact, text});
                }
                c.send(0xEE21, 0, new GameServer.Out().str(all.text("ticketSent")));
                return true;
            }
            case 0xEE22: {
                // the problem types of a feedback ticket -> 0xEE23 byte count, per type byte code, str name
                List<String[]> types = c.world.rows("problem");
                GameServer.Out o = new GameServer.Out().u8(types.size());
                for (String[] f : types) {
                    o.u8(Integer.parseInt(f[0])).str(f[1]);
                }
                c.send(0xEE23, 0, o);
                return true;
            }
            case 0xEE24: {
                // report a player: [int id, byte reason, str contact, str text] -> 0xEE25 the answer
                int id = in.i32();
                int reason = in.u8();
                String contact = in.str();
                String text = in.str();
                synchronized (all) {
                    all.tickets.add(new String[] {c.role.name, "report " + id, String.valueOf(reason), contact, text});
                }
                c.send(0xEE25, 0, new GameServer.Out().str(all.text("reportSent")));
                return true;
            }
            case 0xEE26: {
                // the text colour: status 0 [int colour] the one used, status 1 [byte slot, int colour] a custom
                // one kept -> 0xEE27 status 0 and "" (used) or the text to show
                if (status == 0) {
                    me.colour = in.i32();
                    c.send(0xEE27, 0, new GameServer.Out().str(""));
                } else {
                    int slot = in.u8();
                    me.colours[slot & 3] = in.i32();
                    c.send(0xEE27, 0, new GameServer.Out().str(all.text("colourKept")));
                }
                return true;
            }
            case 0xEE28: {
                // a GM mutes a player: [int id, str name, short minutes, str reason]; only a GM's request counts,
                // and the announcements channel tells it
                int id = in.i32();
                String name = in.str();
                int minutes = in.i16();
                String reason = in.str();
                if (isGm(c.world, c.account)) {
                    synchronized (all) {
                        all.muted.put(id, minutes);
                    }
                    line(c, 0, c.role.id, all.text("muted", name, minutes, reason), 0xFFFFFF);
                }
                return true;
            }
            case 0xEE30: {
                // the moderators -> 0xEE31 short count, per moderator str name, byte online, byte rank
                List<String[]> mods = c.world.rows("moderator");
                GameServer.Out o = new GameServer.Out().i16(mods.size());
                for (String[] f : mods) {
                    Community.Person p = all.persons.get(Integer.parseInt(f[0]));
                    o.str(p.name).u8(p.online ? 1 : 0).u8(p.rank);
                }
                c.send(0xEE31, 0, o);
                return true;
            }
            default:
                return false;
        }
    }
}
