/*
 * Turns device key presses into compact codes queued on NodeQueue and flags the newest queued node
 * when a key is released. The lazily created singleton loads saved settings from /gs.ini into
 * GameConfig on construction. Painting just sets the shared font and hands the graphics to the
 * game loop's back buffer copy.
 */
package com.evrabex;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.DebugLog;
import unnamed.GameConfig;
import unnamed.NodeQueue;
import unnamed.ResourceLoader;
import unnamed.Utils;

public final class GameCanvas
extends Canvas {
    private static GameCanvas instance;

    /**
     * Marks the newest queued node as linked; GameLoop in state 1 passes a node's posY to the
     * scene only once linked is set.
     */
    protected final void keyReleased(int keyCode) {
        NodeQueue.getTail().linked = true;
    }

    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    private GameCanvas() {
        try {
            // Read in this order: short stage index, byte game mode, byte paused flag (1 means
            // paused), byte difficulty, UTF player name.
            InputStream inputStream = ResourceLoader.getInstance().getResource("/gs.ini");
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            short stageIndex = dataInputStream.readShort();
            byte gameMode = dataInputStream.readByte();
            byte pausedFlag = dataInputStream.readByte();
            byte difficulty = dataInputStream.readByte();
            String playerName = dataInputStream.readUTF();
            // Nothing is assigned until every read succeeds, so a short or missing file changes
            // only stageIndex, via the catch.
            GameConfig.paused = pausedFlag == 1;
            GameConfig.stageIndex = stageIndex;
            GameConfig.gameMode = gameMode;
            GameConfig.difficulty = difficulty;
            GameConfig.playerName = playerName;
            dataInputStream.close();
        }
        catch (Exception exception) {
            // Any failure falls back to stage 0; updateFlags runs either way.
            GameConfig.stageIndex = 0;
        }
        GameConfig.updateFlags();
    }

    protected final void paint(Graphics graphics) {
        graphics.setFont(Utils.font);
        MainMidlet.getInstance().getLoop().paintBackBuffer(graphics);
    }

    public final void keyPressed(int keyCode) {
        // Pound (35) also calls DebugLog.nextLevel, then maps normally to 12.
        if (keyCode == 35) {
            DebugLog.nextLevel();
        }
        int gameKey;
        GameCanvas gameCanvas = this;
        // Soft keys map to 21/22, digits and a few actions pass through, the rest go through getGameAction
        switch (keyCode) {
            case -22: 
            case -7: 
            case 22: {
                gameKey = 22;
                break;
            }
            case -21: 
            case -6: 
            case 21: {
                gameKey = 21;
                break;
            }
            case 1: 
            case 2: 
            case 5: 
            case 6: 
            case 35: 
            case 42: 
            case 48: 
            case 49: 
            case 50: 
            case 51: 
            case 52: 
            case 53: 
            case 54: 
            case 55: 
            case 56: 
            case 57: {
                gameKey = keyCode;
                break;
            }
            default: {
                gameKey = gameCanvas.getGameAction(keyCode);
                break;
            }
        }
        // Folds digit keys and the matching MIDP game actions together: UP (1) and '2' give 3,
        // DOWN (6) and '8' give 1, LEFT (2) and '4' give 0, RIGHT (5) and '6' give 2, FIRE (8) and
        // '5' give 5; unlisted values such as 21 and 22 pass through unchanged.
        byte key = (byte)gameKey;
        switch (key) {
            case 35: {
                key = 12;
                break;
            }
            case 42: {
                key = 11;
                break;
            }
            case 48: {
                key = 10;
                break;
            }
            case 49: {
                key = 6;
                break;
            }
            case 51: {
                key = 8;
                break;
            }
            case 57: {
                key = 9;
                break;
            }
            case 55: {
                key = 7;
                break;
            }
            case 53: {
                key = 5;
                break;
            }
            case 5: 
            case 54: {
                key = 2;
                break;
            }
            case 1: 
            case 50: {
                key = 3;
                break;
            }
            case 2: 
            case 52: {
                key = 0;
                break;
            }
            case 6: 
            case 56: {
                key = 1;
                break;
            }
            case 8: {
                key = 5;
            }
        }
        // Queues the folded code together with the code before folding.
        NodeQueue.add(key, (byte)gameKey);
    }

    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
    }
}
