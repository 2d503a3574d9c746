/*
 * Part of the game server stand-in (see GameServer): one area of requests (the world, the shops, the
 * guild...). GameServer asks each handler of GameServer.HANDLERS in turn until one answers.
 */
package stubserver;

import java.io.IOException;

interface Handler {
    /** Answers the request if it is of this area (and returns true), else returns false. */
    boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException;
}
