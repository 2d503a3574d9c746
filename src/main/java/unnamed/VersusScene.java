/*
 * Prepares and draws the versus screen shown before a battle. initScene() loads the map named by
 * unitManager's title, resets the animation values and the progress bar, loads the backdrop and VS
 * images, and passes unitManager's actions to BattleScreen.assignUnits. paint() clears the screen
 * to black and lists front-slot units of kind 0 upwards on the left and back-slot units downwards
 * on the right. The right column is grouped by leftStats id when there are more than four back
 * slots and the first is kind 1. paint then adds the VS slide-in and flash, the progress bar and
 * the fade overlay, reading but never changing leftX, rightX, versusShown, flashing and fadeAlpha.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * VS 对战场景：绘制双方阵容与 VS 动画。
 */
public final class VersusScene {
    /**
     * Supplies the map title and the action array that frontSlots and backSlots index into; it
     * must be set before initScene.
     */
    SceneData unitManager;
    int fadeAlpha; // 淡入蒙版的 alpha 值。
    boolean versusShown; // 是否绘制 VS 动画。
    boolean ready;
    boolean flashing = false; // 屏幕是否正在闪烁。
    byte phase;
    Image leftBackdrop; // 对战背景。
    Image vsImage; // 表示 VS 对抗的图片。
    Image rightBackdrop; // 左侧背景的镜像。
    int leftX; // 左侧 VS 图的绘制横坐标。
    int rightX; // 右侧 VS 图的绘制横坐标。
    byte[] slideWidths = { 48, 32 }; // 左右两侧 VS 图的裁剪宽度。
    private boolean duplicateFound;
    /**
     * Holds the distinct back-slot ids, at most 8, each added at the slot where it last occurs;
     * for example, ids 5, 7, 5 give 7, 5.
     */
    private int[] uniqueIds = new int[8];
    private int uniqueCount;
    /**
     * For each distinct id, stores the slot index of its last match and the number of back slots
     * that share it.
     */
    private int[] firstIndex;
    private int[] countPerId;
    /**
     * Stays 0 until the grouping below has been computed, then becomes 1 so later frames reuse the
     * arrays.
     */
    private int grouped;

    /** 初始化动画。 */
    final void initScene() {
        GameMap.getInstance().setPath( this.unitManager.getTitle() );
        GameMap.getInstance().reset();
        GameMap.getInstance().getSprites().reset();
        GameMap.getInstance().start( ( byte ) 0, null );
        Battlefield.getInstance();
        // 初始化 VS 数据。
        fadeAlpha = 0;
        versusShown = false;
        ready = true;
        flashing = false;
        // 两侧 VS 图从屏幕外开始。
        leftX = -60-slideWidths[ 0 ];
        rightX = GameConfig.screenWidth+60;
        ProgressBar.getInstance().reset( 50, GameConfig.screenWidth-16 );
        ProgressBar.getInstance().setTarget( 2 );
        // 加载 VS 动画所需图片，右侧背景为左侧的镜像。
        VersusScene self = this;
        self.leftBackdrop = UiAssets.loadUiImage( "beijing" );
        self.vsImage = UiAssets.loadUiImage( "VS" );
        self.rightBackdrop = Image.createImage( self.leftBackdrop, 0, 0, self.leftBackdrop.getWidth(), self.leftBackdrop.getHeight(), 2 );
        BattleScreen.getInstance().assignUnits( this.unitManager.getActions() );
    }

    final void paint( Graphics g ) {
        int i;
        BattleUnit2 attunit;
        BattleUnit2 defunit;
        g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
        g.setColor( 0 );
        g.fillRect( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
        // The left column starts just above the vertical centre, and each row is drawn rowH + 2
        // pixels higher than the last.
        int defY = GameConfig.screenCenterY - 10 - Utils.fontHeight;
        // Rows are at least 20 pixels high, matching the 20 used to centre icons below.
        int rowH = Utils.fontHeight > 20 ? Utils.fontHeight : 20;
        int atkDeadCount = 0;
        for( i = BattleScreen.getInstance().frontSlots.length - 1; i >= 0; --i ) {
            defunit = this.unitManager.getActions()[BattleScreen.getInstance().frontSlots[i]];
            if( defunit.kind == 0 ) {
                atkDeadCount++;
            }
        }
        // With more than four such units, the start moves down one row per extra unit; for
        // example, six units with rowH 20 move it 40 pixels lower.
        if( atkDeadCount > 4 ) {
            defY += ( atkDeadCount - 4 ) * rowH;
        }
        for( i = BattleScreen.getInstance().frontSlots.length - 1; i >= 0; --i ) {  // 绘制第一排
            defunit = this.unitManager.getActions()[BattleScreen.getInstance().frontSlots[i]];
            if( defunit.kind == 0 ) {
                g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
                ShopEntry headInfo = defunit.info;
                UiRenderer.drawOutlinedText( g, headInfo.profile.name, 4, 35, defY, Unit.getRankColor( headInfo.profile.rank ), 6311019 );
                // (fontHeight - 20) >> 1 centres the icon vertically on the text row.
                Unit.drawIcon( g, headInfo.profile.kind, headInfo.profile.rangeA, headInfo.flag, 5, defY + ( Utils.fontHeight - 20 >> 1 ) );
                defY -= rowH + 2;
            }
        }

        int atkY;
        BattleUnit2 seconUnit;
        int j;
        // Grouping mode applies when there are more than four back slots and the first slot's unit
        // is kind 1.
        if( BattleScreen.getInstance().backSlots.length > 4 && this.unitManager.getActions()[BattleScreen.getInstance().backSlots[0]].kind == 1 ) {
            if( this.grouped == 0 ) {
                for( i = 0; i < BattleScreen.getInstance().backSlots.length; ++i ) {
                    for( j = i+1; j < BattleScreen.getInstance().backSlots.length; ++j ) {
                        // Pairs are compared forward only, so a slot's id is kept only when no
                        // later slot repeats it.
                        if( this.unitManager.getActions()[BattleScreen.getInstance().backSlots[i]].leftStats.getId() == this.unitManager.getActions()[BattleScreen.getInstance().backSlots[j]].leftStats.getId() ) {
                            this.duplicateFound = true;
                            break;
                        }
                    }
                    if( !this.duplicateFound ) {
                        this.uniqueIds[this.uniqueCount++] = this.unitManager.getActions()[BattleScreen.getInstance().backSlots[i]].leftStats.getId();
                    }

                    this.duplicateFound = false;
                }

                this.firstIndex = new int[this.uniqueCount];
                this.countPerId = new int[this.uniqueCount];

                for( i = 0; i < this.uniqueCount; ++i ) {
                    for( j = 0; j < BattleScreen.getInstance().backSlots.length; ++j ) {
                        if( this.uniqueIds[i] == this.unitManager.getActions()[BattleScreen.getInstance().backSlots[j]].leftStats.getId() ) {
                            this.firstIndex[i] = j;
                            ++this.countPerId[i];
                        }
                    }
                }

                this.grouped = 1;
            }

            // Each group takes 60 pixels, going down from 10 pixels below the centre.
            atkY = GameConfig.screenHeight / 2 + 10;

            for( i = 0; i < this.uniqueCount; ++i ) {
                seconUnit = this.unitManager.getActions()[BattleScreen.getInstance().backSlots[this.firstIndex[i]]];
                g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
                if( seconUnit.countLabel.isReady() ) {
                    g.drawImage( seconUnit.countLabel.getImage(), GameConfig.screenWidth - 73, atkY - 25, 24 );
                } else {
                    // A label that is not ready is requested again and drawn on a later frame.
                    seconUnit.refreshLabels();
                }

                if( seconUnit.controller != null ) {
                    ( ( SecondarySprite ) seconUnit.controller ).paintWith( g, ( byte ) 1, ( short ) 0, GameConfig.screenWidth - 50, atkY );
                    // A *n count marks ids shared by several back slots.
                    if( this.countPerId[i] > 1 ) {
                        g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
                        g.setColor( 16777215 );
                        g.drawString( "*" + this.countPerId[i], GameConfig.screenWidth - 20, atkY - 28, 20 );
                    }

                    atkY += 60;
                } else {
                    seconUnit.refreshLabels();
                    atkY += 60;
                }
            }
        } else {
            atkY = GameConfig.screenHeight / 2 + 10;
            int rowH0 = Utils.fontHeight > 20 ? Utils.fontHeight : 20;

            // Draws one row per back slot: kind 0 advances rowH0 + 3, kind 1 advances 35, and
            // other kinds add nothing.
            for( j = BattleScreen.getInstance().backSlots.length - 1; j >= 0; --j ) { // 第二排
                seconUnit = this.unitManager.getActions()[BattleScreen.getInstance().backSlots[j]];
                g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
                ShopEntry skinData;
                String dmgStats;
                int displayHp;
                if( seconUnit.kind == 0 ) {
                    skinData = seconUnit.info;
                    dmgStats = skinData.profile.name;
                    displayHp = Unit.getRankColor( skinData.profile.rank );
                    UiRenderer.drawOutlinedText( g, dmgStats, 4, GameConfig.screenWidth - 35, atkY, displayHp, 6311019, 24 );
                    Unit.drawIcon( g, skinData.profile.kind, skinData.profile.rangeA, skinData.flag, GameConfig.screenWidth - 31, atkY );
                    atkY += rowH0 + 3;
                } else if( seconUnit.kind == 1 ) {
                    if( seconUnit.countLabel.isReady() ) {
                        g.drawImage( seconUnit.countLabel.getImage(), GameConfig.screenWidth - 73, atkY - 35, 24 );
                    } else {
                        seconUnit.refreshLabels();
                    }

                    if( seconUnit.controller != null ) {
                        ( ( SecondarySprite ) seconUnit.controller ).paintWith( g, ( byte ) 1, ( short ) 0, GameConfig.screenWidth - 50, atkY );
                        atkY += 35;
                    } else {
                        seconUnit.refreshLabels();
                        atkY += 35;
                    }
                }
            }
        }

        int hp;
        if( this.versusShown ) {
            g.setClip( 0, 0, 240, 320 );
            // Anchor 6 is VCENTER|LEFT, and the backdrop's right edge is placed where the left VS
            // slice ends.
            hp = this.leftX + this.slideWidths[0];
            g.drawImage( this.leftBackdrop, hp - this.leftBackdrop.getWidth(), 160, 6 );
            g.setClip( this.leftX, 140, this.slideWidths[0], 40 );
            g.drawImage( this.vsImage, this.leftX, 160, 6 );
            g.setClip( 0, 0, 240, 320 );
            g.drawImage( this.rightBackdrop, this.rightX, 160, 6 );
            // The right clip is 32 pixels wide and the image is shifted left by 48, so it shows
            // columns 48 to 79 of the VS image, while the left clip shows columns 0 to 47.
            g.setClip( this.rightX, 140, this.slideWidths[1], 40 );
            g.drawImage( this.vsImage, this.rightX - this.slideWidths[0], 160, 6 );
            // 红色闪屏覆盖
            if( this.flashing ) {
                g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
                g.setColor( 16711680 );
                g.fillRect( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
            }
        }

        hp = GameConfig.screenHeight - 56;
        ProgressBar.getInstance().draw( g, hp );
        // The fade overlay is drawn last so it covers everything; a value of 0 draws none.
        if( this.fadeAlpha > 0 ) {
            UiRenderer.fillTranslucentRect( g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, this.fadeAlpha );
        }

    }
}
