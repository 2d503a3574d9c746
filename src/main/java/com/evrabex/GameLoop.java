/*
 * Runs one background thread that, whenever more than the current state's interval has passed,
 * takes the next NodeQueue input node and feeds it to the active scene. It then updates and
 * renders that scene into an off-screen image and forces the canvas to repaint. State 0 drives a
 * FlowScreen title scene every 120 ms and state 1 the AudioManager scene every 60 ms. Each frame
 * sits between PacketRouter.startSession and PacketRouter.resetPlayer.
 */
package com.evrabex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AudioManager;
import unnamed.FlowScreen;
import unnamed.GameConfig;
import unnamed.HeroAvatar;
import unnamed.NodeQueue;
import unnamed.PacketRouter;
import unnamed.TimedNode;
import unnamed.Utils;

/**
 * Main game loop thread: updates the current scene and renders it into a
 * back buffer at a fixed interval that depends on the current state.
 */
public final class GameLoop implements Runnable {

    /** Singleton instance */
    private static GameLoop instance;

    /** Game canvas reference */
    private GameCanvas canvas;

    /** Main loop thread */
    private Thread thread;

    /** Back buffer for double buffering */
    private Image backBuffer;

    /** Flag to control game running state */
    public static boolean running = true;

    /** Current scene state */
    private static byte state;

    /** Fixed frame intervals per state (milliseconds) */
    private static final int[] frameIntervals = { 120, 60 };

    /** Time since the last frame */
    public static long frameDelta;

    /** Title scene */
    private FlowScreen titleScene;

    /** Game scene */
    private AudioManager gameScene;

    /**
     * Create or retrieve the singleton instance.
     */
    public static GameLoop create(MainMidlet midlet, GameCanvas canvas) {
        if (instance == null) {
            instance = new GameLoop(midlet, canvas);
        }
        return instance;
    }

    /**
     * Start the loop thread in the title state.
     */
    private GameLoop(MainMidlet midlet, GameCanvas canvas) {
        // Fixed at 240x320 regardless of canvas size; paintBackBuffer clips the copy to the
        // GameConfig screen size.
        backBuffer = Image.createImage(240, 320);
        this.canvas = canvas;
        // Set before initScene, which branches on it; the title scene built here is never cleared,
        // so later returns to state 0 reuse it.
        state = 0;
        this.initScene();
        running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Reset current state to the title state (0).
     */
    public static void resetState(byte ignored) {
        // Skips initScene and relies on the title scene from the constructor; the next tick uses
        // the 120 ms interval.
        state = 0;
    }

    /**
     * Switch to the game state.
     */
    public static void handleAction(byte action, byte arg) {
        // Action: enter a game mode
        state = 1;
        // Requires create to have run. With state just set to 1, the switch always resets the
        // AudioManager scene to state 0; both arguments are ignored.
        instance.initScene();
        switch (state) {
            case 0:
                FlowScreen.getInstance().setState((byte) 0);
                break;
            case 1:
                instance.gameScene.setState((byte) 0);
        }
    }

    /**
     * Initialize scenes for current state.
     */
    private void initScene() {
        switch (state) {
            case 0:
                if (titleScene == null) {
                    titleScene = new FlowScreen();
                }
                break;
            case 1:
                gameScene = AudioManager.getInstance();
        }
    }

    public final void run() {
        // Starting at 0 makes the first delta exceed any interval, so the first frame runs at
        // once.
        long lastTick = 0L;
        do {
            // Once running is cleared, the thread asks the MIDlet to destroy itself, swallowing
            // any exception from that call, and ends.
            if (!running) {
                if (running) {
                    return;
                }

                try {
                    MainMidlet.getInstance().destroyApp(true);
                } catch (Exception e) {
                    ;
                }
                return;
            }

            // E.g. in state 1 a frame runs only after more than 60 ms; otherwise the thread yields
            // and polls again.
            if ((frameDelta = System.currentTimeMillis() - lastTick) > (long) frameIntervals[state]) {
                lastTick = System.currentTimeMillis();
                // Discards the current head, then reads the new head as this frame's input.
                NodeQueue.removeHead();
                TimedNode node = NodeQueue.getHead();

                try {
                    PacketRouter.startSession();
                    switch (state) {
                        case 0:
                            if (titleScene != null) {
                                // posX reaches the title scene once per node; expired is set
                                // either way.
                                if (!node.released) {
                                    titleScene.onKey(node.posX);
                                    node.released = true;
                                }

                                node.expired = true;
                                titleScene.update();
                                titleScene.resumeFromPause();
                            }
                            break;
                        case 1:
                            if (gameScene != null) {
                                // handleKey sees the node while it is not released; once it is
                                // released, not expired and linked by GameCanvas.keyReleased, posY
                                // goes to onKey once and expired stops repeats.
                                if (!node.released) {
                                    gameScene.handleKey(node);
                                }

                                if (node.released && !node.expired && node.linked) {
                                    gameScene.onKey(node.posY);
                                    node.expired = true;
                                }

                                gameScene.update();
                                gameScene.postUpdate();
                            }
                    }

                    GameLoop loop = this;
                    Graphics graphics;
                    (graphics = backBuffer.getGraphics()).setFont(Utils.font);
                    HeroAvatar.imageMissing = false;
                    switch (state) {
                        case 0:
                            if (loop.titleScene != null) {
                                loop.titleScene.render(graphics);
                            }
                            break;
                        case 1:
                            if (loop.gameScene != null) {
                                loop.gameScene.render(graphics);
                            }
                    }
                } catch (Exception e) {
                    // Errors in input, update or render are printed, and the frame is still
                    // repainted.
                    e.printStackTrace();
                }

                canvas.repaint();
                // serviceRepaints blocks until paint has run, so the buffer is copied before this
                // thread draws into it again.
                canvas.serviceRepaints();
                PacketRouter.resetPlayer();
            } else {
                Thread.yield();
            }
        } while (true);
    }

    public final void paintBackBuffer(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Anchor 20 is TOP|LEFT.
        graphics.drawImage(backBuffer, 0, 0, 20);
    }
}
