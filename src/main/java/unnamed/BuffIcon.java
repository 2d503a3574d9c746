/*
 * Reads one buff entry from a packet; for kind 0 it takes an anchor and an enabled flag from
 * StringTable and an icon from EffectList. An enabled buff gets shared resources for ids 6 to 8,
 * or newly built ones for other ids. Its SecondarySprite effect starts once both resources report
 * loaded. update() polls until then and afterwards advances the effect every fourth call, while
 * the paint methods draw the effect and a framed icon.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BuffIcon {
    private byte kind;
    private short buffId;
    private SecondarySprite effect; // 特效播放器。
    private Image icon;
    private boolean active;
    private byte anchor; // 特效播放位置。
    private SpriteResource spriteData;
    private ImageLoader imageData; // 特效资源加载器。
    private byte tickCounter; // 控制播放速度。

    public final void load( Packet packet ) {
        this.kind = packet.readByte();
        this.buffId = packet.readShort();
        // The third field is consumed only to keep the packet position in step; its value is
        // dropped.
        packet.readShort();
        if( this.kind == 0 ) {
            this.anchor = StringTable.getInstance().getLevel( this.buffId );
            this.active = StringTable.getInstance().isEnabled( this.buffId );
            this.icon = ( EffectList.images[this.buffId - 1] );
            if( this.active ) {
                // Ids 6, 7 and 8 use preloaded shared resources at index buffId - 6; for example,
                // id 7 uses index 1.
                if( this.buffId > 5 && this.buffId < 9 ) {
                    this.imageData = EffectList.tiles[this.buffId - 6];
                    this.spriteData = EffectList.frames[this.buffId - 6];
                    if( this.prepareLabels() ) {
                        this.startEffect();
                    }
                } else {
                    this.imageData = new ImageLoader( true, ( byte ) 17, new StringBuffer( String.valueOf( this.buffId ) ).append( UiMessages.values[0] ).toString() );
                    this.spriteData = new SpriteResource( true, ( byte ) 16, String.valueOf( this.buffId ) );
                    if( this.prepareLabels() ) {
                        this.startEffect();
                    }
                }
            }
        }
    }

    private boolean prepareLabels() {
        this.imageData.load( false );
        this.spriteData.load( false );
        if( this.imageData.isLoaded() && this.spriteData.isLoaded() ) {
            return true;
        }

        return false;
    }

    private void startEffect() {
        this.effect = SecondarySprite.create( this.spriteData, this.imageData );
        this.effect.setEnabled( true );
        this.tickCounter = 0;
    }

    public final void update() {
        if( this.active ) {
            if( this.effect == null ) {
                if( this.imageData.isLoaded() && this.spriteData.isLoaded() ) {
                    this.startEffect();
                }

            } else {
                ++this.tickCounter;
                // Counting from 0 after startEffect, the fourth update call advances one frame, so
                // the effect plays at a quarter of the update rate.
                if( this.tickCounter == 4 ) {
                    this.effect.advance();
                    this.tickCounter = 0;
                }

            }
        }
    }

    public final void paintEffect( Graphics g, BattleUnit2 attTeam, int drawX, int drawY ) {
        if( this.active && this.effect != null && this.effect.isRunning() ) {
            // The effect is lifted above drawY by a share of barOffset. With barOffset 40, anchor
            // 0 gives drawY - 20, anchor 1 gives drawY - 48 and anchor 2 gives drawY - 10; any
            // other anchor draws nothing.
            switch( this.anchor ) {
                case 0:
                    this.effect.draw( g, drawX, drawY - ( attTeam.barOffset >> 1 ) );
                    break;
                case 1:
                    this.effect.draw( g, drawX, drawY - attTeam.barOffset - 8 );
                    break;
                case 2:
                    this.effect.draw( g, drawX, drawY - ( attTeam.barOffset >> 2 ) );
            }

        }
    }

    public final void paintIcon( Graphics g, int drawX, int drawY, int indent ) {
        g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
        // The indent argument is used as the frame colour.
        g.setColor( indent );
        g.drawRect( drawX, drawY, 10, 10 );
        if( this.icon == null ) {
            // Loads the icon on first use and stores it in the shared array, so later icons with
            // the same id reuse it.
            EffectList.images[this.buffId - 1] = UiAssets.loadIndexedImage( "buff", this.buffId );
            this.icon = EffectList.images[this.buffId - 1];
        }

        g.drawImage( this.icon, drawX + 1, drawY + 1, 20 );
    }

    public final short getBuffId() {
        return this.buffId;
    }

    public final byte getKind() {
        return this.kind;
    }
}
