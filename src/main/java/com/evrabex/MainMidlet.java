/*
 * MIDlet entry point that builds the canvas and game loop singletons and tracks the last shown
 * Displayable so startApp can restore it.
 */
package com.evrabex;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameConfig;
import unnamed.GameSettings2;
import unnamed.PacketRouter;

public class MainMidlet
extends MIDlet {
    private GameCanvas canvas;
    private GameLoop loop;
    private static Display display;
    private static Displayable currentScreen;
    private static MainMidlet instance;
    public static String[] languageNames;

    public static String getServerHost() {
        // Indexes languageNames with GameSettings2's flag; languageNames must be assigned first or
        // this throws.
        return languageNames[GameSettings2.getInstance().getFlag()];
    }

    protected void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
        PacketRouter.stopSession();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        MainMidlet.show(currentScreen);
    }

    public static void show(Displayable displayable) {
        display.setCurrent(displayable);
        currentScreen = displayable;
    }

    public static void showAlert(Alert alert, Displayable displayable) {
        // -2 is Alert.FOREVER: the alert stays until dismissed, then displayable is shown, and
        // that is what startApp restores.
        alert.setTimeout(-2);
        display.setCurrent(alert, displayable);
        currentScreen = displayable;
    }

    public static MainMidlet getInstance() {
        return instance;
    }

    public MainMidlet() {
        instance = this;
        display = Display.getDisplay(this);
        this.canvas = GameCanvas.getInstance();
        // Full-screen mode is set before reading the size so GameConfig gets the full-screen
        // dimensions.
        this.canvas.setFullScreenMode(true);
        GameConfig.setScreenSize((short)this.canvas.getWidth(), (short)this.canvas.getHeight());
        currentScreen = this.canvas;
        // Created last; its constructor starts the loop thread.
        this.loop = GameLoop.create(this, this.canvas);
    }

    public final GameLoop getLoop() {
        return this.loop;
    }
}
