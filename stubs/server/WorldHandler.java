/*
 * Part of the game server stand-in (see GameServer): the requests of the world scene.
 */
package stubserver;

import java.io.IOException;

final class WorldHandler implements Handler {
    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        switch (type) {
            case 0x0020:
                // the player's position once the map is loaded (InputPacket.sendPosition: short x, short y, byte
                // facing, in pixels): 0x0523 the states of the map's NPCs (group 5 sub 35: byte count, per NPC tile
                // x, tile y, state 1 = can be talked to, int value)
                int count = 0;
                GameServer.Out o = new GameServer.Out();
                for (World.Npc n : c.world.npcs) {
                    if (n.map == c.mapId) {
                        o.u8(n.x).u8(n.y).u8(1).i32(0);
                        count++;
                    }
                }
                GameServer.Out states = new GameServer.Out().u8(count);
                states.b.write(o.bytes(), 0, o.bytes().length);
                c.send(0x0523, 0, states);
                return true;
            default:
                return false;
        }
    }
}
