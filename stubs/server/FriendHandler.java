/*
 * Part of the game server stand-in (see GameServer): friends, blacklist, referrer and rebate (job J33; the client's
 * ItemPacket, group 13, and the referral list 0x5832 of GameState). The other characters are the person.<n> rows
 * (Community); what the job changes stays in memory.
 */
package stubserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;

final class FriendHandler implements Handler {
    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        if (type >> 8 != 0x0D && type != 0x5832) {
            return false;
        }
        Community all = Community.of(c.world);
        Community.Social me = all.social(c.role.id);
        switch (type) {
            case 0x0D00: {
                // add to friends (status 0) or to the blacklist (1): [int id, str name] -> 0x0D01 status 0 done,
                // 1/2 oneself, 3 already a friend, 4 already blacklisted (ProgressScreen)
                int id = in.i32();
                String name = in.str();
                int result;
                synchronized (all) {
                    if (id == c.role.id) {
                        result = status == 0 ? 1 : 2;
                    } else if (status == 0) {
                        result = me.friends.containsKey(id) ? 3 : 0;
                        if (result == 0) {
                            me.blacklist.remove(id);
                            me.friends.put(id, name);
                        }
                    } else {
                        result = me.blacklist.containsKey(id) ? 4 : 0;
                        if (result == 0) {
                            unfriend(me, id);
                            me.blacklist.put(id, name);
                        }
                    }
                }
                c.send(0x0D01, result, null);
                return true;
            }
            case 0x0D02:
                // delete a friend (status 0) or a blacklisted one (1): [int id] -> 0x0D03
                synchronized (all) {
                    int id = in.i32();
                    if (status == 0) {
                        unfriend(me, id);
                    } else {
                        me.blacklist.remove(id);
                    }
                }
                c.send(0x0D03, 0, null);
                return true;
            case 0x0D04: {
                // the friends (OptionInfo each: int id, str name, byte referrer, byte online; when online str
                // where, byte rank, int level)
                GameServer.Out o = new GameServer.Out();
                synchronized (all) {
                    o.i16(me.friends.size());
                    for (Map.Entry<Integer, String> e : me.friends.entrySet()) {
                        Community.Person p = all.persons.get(e.getKey());
                        o.i32(e.getKey()).str(e.getValue()).u8(e.getKey() == me.referrer ? 1 : 0);
                        if (p != null && p.online) {
                            o.u8(1).str(p.place).u8(p.rank).i32(p.level);
                        } else {
                            o.u8(0);
                        }
                    }
                }
                c.send(0x0D05, 0, o);
                return true;
            }
            case 0x0D06: {
                // the blacklist (RequirementInfo each: int id, str name, byte online; when online str where,
                // int level, byte rank)
                GameServer.Out o = new GameServer.Out();
                synchronized (all) {
                    o.i16(me.blacklist.size());
                    for (Map.Entry<Integer, String> e : me.blacklist.entrySet()) {
                        Community.Person p = all.persons.get(e.getKey());
                        o.i32(e.getKey()).str(e.getValue());
                        if (p != null && p.online) {
                            o.u8(1).str(p.place).i32(p.level).u8(p.rank);
                        } else {
                            o.u8(0);
                        }
                    }
                }
                c.send(0x0D07, 0, o);
                return true;
            }
            case 0x0D08:
                // empty the blacklist (the client clears its list itself)
                synchronized (all) {
                    me.blacklist.clear();
                }
                return true;
            case 0x0D09: {
                // name a friend referrer (0) or cancel it (1): [byte mode, int id] -> 0x0D10 status 0 done (1
                // refused) and the text to show (ConfirmScreen)
                int mode = in.u8();
                int id = in.i32();
                int result = 0;
                String text;
                synchronized (all) {
                    String name = me.friends.get(id);
                    if (name == null) {
                        result = 1;
                        text = all.text("notFriend");
                    } else if (mode == 0) {
                        me.referrer = id;
                        text = all.text("referrerSet", name);
                    } else {
                        me.referrer = 0;
                        text = all.text("referrerCancelled", name);
                    }
                }
                c.send(0x0D10, result, new GameServer.Out().str(text));
                return true;
            }
            case 0x0D11: {
                // the rebate: what the players this role referred spent in the mall brought it (int Xu, int gift
                // cards in all; then ItemInfo each: int id, str name, str level, int amount, byte 0 Xu / 1 cards).
                // Xu and gift cards are real money: nothing is spent in a run, so every amount is 0.
                List<Community.Person> referred = all.referred(c.role.id);
                GameServer.Out o = new GameServer.Out().i32(0).i32(0).i16(referred.size());
                for (Community.Person p : referred) {
                    o.i32(p.id).str(p.name).str(all.text("level", p.level)).i32(0).u8(0);
                }
                c.send(0x0D12, 0, o);
                return true;
            }
            case 0x5832: {
                // the referral rewards (GameState: byte count; str name, int done, int needed, int claims left):
                // referral.<n> = name|level a referred player reaches|players needed|claims
                List<String[]> rows = c.world.rows("referral");
                List<Community.Person> referred = all.referred(c.role.id);
                GameServer.Out o = new GameServer.Out().u8(rows.size());
                for (String[] f : rows) {
                    int done = 0;
                    for (Community.Person p : referred) {
                        done += p.level >= Integer.parseInt(f[1]) ? 1 : 0;
                    }
                    int needed = Integer.parseInt(f[2]);
                    o.str(f[0]).i32(Math.min(done, needed)).i32(needed).i32(Integer.parseInt(f[3]));
                }
                c.send(0x5833, 0, o);
                return true;
            }
            default:
                return false;
        }
    }

    private static void unfriend(Community.Social me, int id) {
        me.friends.remove(id);
        if (me.referrer == id) {
            me.referrer = 0;
        }
    }
}
