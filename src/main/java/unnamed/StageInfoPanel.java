/*
 * Decodes a post-battle result panel from a packet and runs it as a two-stage screen. read()
 * consumes fields in an order set by type: type 0 carries a bonus, a packed value, options and
 * items; type 1 carries rewards, two packed values and entries; other types carry only the shared
 * title and rewardD. layout() resets the timer and, for type 1, turns the entries into a
 * scrollable RichText block. tick() moves from the banner to the main panel after 3000 ms and
 * closes it after 10000 more. onKey closes early or scrolls within the visibleLines that paint
 * computes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.evrabex.GameLoop;

/**
 * 战斗结束后展示的信息面板，按 type 区分内容。
 * 状态：0 = 等待  1 = 主面板展示
 */
public final class StageInfoPanel {
    /**
     * Picks which fields read() consumes and which layout paint draws; values other than 0 and 1
     * use only title and rewardD.
     */
    private byte type;
    private int bonusValue;
    /**
     * For type 0, a value of 0 draws dateValue split into three parts; any other value draws it
     * unsplit.
     */
    private byte displayMode;
    /**
     * read() splits it as dateYear * 10000 + dateMonth * 100 + dateDay; for example, 123456 gives
     * dateDay 56, dateMonth 34 and dateYear 12. The parts stay 0 unless the value is positive.
     */
    private int dateValue;
    /**
     * Read as a signed byte; the three option arrays are allocated only when it is positive, and
     * paint checks the same condition before touching them.
     */
    private byte optionCount;
    private byte[] optionLevels;
    private String[] optionNames;
    private byte[] optionColors;
    private byte itemCount;
    private String[] itemNames;
    private byte[] itemColors;
    private String title; // 面板标题文字。
    private int rewardA;
    private int primaryDate;
    private int rewardB;
    /**
     * For type 1, a value of 0 draws secondaryDate as its positive parts; any other value draws it
     * unsplit.
     */
    private byte dateMode;
    private int secondaryDate;
    private byte entryCount;
    private String[] entryNames;
    private byte[] entryCounts;
    private byte[] entryColors;
    /** 面板状态：0 = 等待  1 = 主面板展示。 */
    private byte state;
    /** 状态切换计时器，超过 3000ms 后由 state 0 切到 state 1。 */
    private int elapsed;
    private int primaryDay;
    private int primaryMonth;
    private int primaryYear;
    private int secondaryYear;
    private int secondaryMonth;
    private int secondaryDay;
    private int dateDay;
    private int dateMonth;
    private int dateYear;
    /**
     * Read for every type; for type 2 and above, a value of 0 or less makes tick() close straight
     * after the banner.
     */
    private int rewardD;
    /**
     * Built by layout() only for type 1 with entries and null otherwise; when it is null, paint
     * and onKey skip text drawing and scrolling.
     */
    private RichText textBlock;
    /**
     * Index of the first text line shown; onKey keeps it between 0 and the line count minus
     * visibleLines.
     */
    private int scrollOffset;
    /**
     * Set by paint from the space left under the rewards, with a minimum of 1; it stays 0 until
     * the first such paint.
     */
    private int visibleLines;
    private String header = UiMessages.pressKeyToLeaveBattle; // 底部提示文字。

    /**
     * The order of reads here must match the packet layout, because each read advances the packet;
     * title and rewardD come before the type-specific part.
     */
    public static StageInfoPanel read( Packet packet ) {
        StageInfoPanel panel = new StageInfoPanel();
        panel.type = packet.readByte();
        panel.title = packet.readString();
        panel.rewardD = packet.readInt();
        if( panel.type == 0 ) {
            panel.bonusValue = packet.readInt();
            panel.displayMode = packet.readByte();
            panel.dateValue = packet.readInt();
            if( panel.dateValue > 0 ) {
                panel.dateDay = panel.dateValue % 100;
                panel.dateMonth = ( panel.dateValue / 100 ) % 100;
                panel.dateYear = panel.dateValue / 10000;
            }

            panel.optionCount = packet.readByte();
            int i;
            // Options are read as level, name and colour triples into parallel arrays indexed by
            // option.
            if( panel.optionCount > 0 ) {
                panel.optionLevels = new byte[panel.optionCount];
                panel.optionNames = new String[panel.optionCount];
                panel.optionColors = new byte[panel.optionCount];
                for( i = 0; i < panel.optionCount; ++i ) {
                    panel.optionLevels[i] = packet.readByte();
                    panel.optionNames[i] = packet.readString();
                    panel.optionColors[i] = packet.readByte();
                }
            }

            panel.itemCount = packet.readByte();
            if( panel.itemCount > 0 ) {
                panel.itemNames = new String[panel.itemCount];
                panel.itemColors = new byte[panel.itemCount];
                for( i = 0; i < panel.itemCount; ++i ) {
                    panel.itemNames[i] = packet.readString();
                    panel.itemColors[i] = packet.readByte();
                }
            }
        } else if( panel.type == 1 ) {
            // Two bytes here, and one int below, are read and dropped only to advance past them.
            packet.readByte();
            packet.readByte();
            panel.rewardA = packet.readInt();
            packet.readInt();
            panel.primaryDate = packet.readInt();
            panel.rewardB = packet.readInt();
            panel.dateMode = packet.readByte();
            panel.secondaryDate = packet.readInt();
            if( panel.primaryDate > 0 ) {
                panel.primaryDay = panel.primaryDate % 100;
                panel.primaryMonth = ( panel.primaryDate / 100 ) % 100;
                panel.primaryYear = panel.primaryDate / 10000;
            }

            if( panel.secondaryDate > 0 ) {
                panel.secondaryDay = panel.secondaryDate % 100;
                panel.secondaryMonth = ( panel.secondaryDate / 100 ) % 100;
                panel.secondaryYear = panel.secondaryDate / 10000;
            }

            panel.entryCount = packet.readByte();
            if( panel.entryCount > 0 ) {
                panel.entryNames = new String[panel.entryCount];
                panel.entryCounts = new byte[panel.entryCount];
                panel.entryColors = new byte[panel.entryCount];
                for( int i = 0; i < panel.entryCount; ++i ) {
                    panel.entryNames[i] = packet.readString();
                    panel.entryCounts[i] = packet.readByte();
                    panel.entryColors[i] = packet.readByte();
                }
            }
        }

        return panel;
    }

    /** 重置状态并排版条目文字（仅 type 1）。 */
    final void layout() {
        // Returns the panel to the banner phase, so the same panel can be replayed from the start.
        this.state = 0;
        this.elapsed = 0;
        this.textBlock = null;
        this.scrollOffset = 0;
        if( this.type == 1 ) {
            if( this.entryCount > 0 ) {
                StringBuffer text = new StringBuffer();

                for( int i = 0; i < this.entryCount; ++i ) {
                    // Each entry's colour byte indexes InventoryItem.colorPalette, so it must be a
                    // valid index.
                    int color = InventoryItem.colorPalette[this.entryColors[i]];
                    String itemText = this.entryNames[i];
                    // A positive count is appended as a suffix; for example, entry X with count 3
                    // becomes X*3.
                    if( this.entryCounts[i] > 0 ) {
                        itemText = new StringBuffer( String.valueOf( itemText ) ).append( "*" ).append( this.entryCounts[i] ).toString();
                    }

                    itemText = RichText.colorTag( color, itemText );
                    // Every entry gets a /c prefix and every entry except the first gets /m before
                    // it; RichText.parse interprets these codes and wraps the text to the screen
                    // width.
                    if( i > 0 ) {
                        text.append( "/m" );
                    }

                    text.append( "/c" );
                    text.append( itemText );
                }

                this.textBlock = RichText.parse( text.toString(), Utils.font, GameConfig.screenWidth );
            }
        }
    }

    protected final void tick() {
        if( this.state == 0 ) {
            // elapsed grows by the frame time, and the phase ends on the first call after it
            // reaches 3000; with 40 ms frames that is the 76th call.
            if( this.elapsed < 3000 ) {
                this.elapsed = ( int ) ( this.elapsed + GameLoop.frameDelta );
                return;
            }

            // Types 2 and above without a positive rewardD have nothing to show in the main panel,
            // so the trade state is finished and BattleScreen goes to state 7 directly.
            if( this.type >= 2 && this.rewardD <= 0 ) {
                PacketRouter.getTradeState().finish();
                BattleScreen.getInstance().setState( ( byte ) 7 );
                return;
            }

            // Zeroing elapsed starts the 10000 ms auto-close count for state 1, which paint also
            // shows as a countdown.
            this.state = 1;
            this.elapsed = 0;
        } else {
            if( this.state == 1 ) {
                // State 1 lasts until 10000 ms pass or until key 22 closes it.
                if( this.elapsed < 10000 ) {

                    this.elapsed = ( int ) ( this.elapsed + GameLoop.frameDelta );
                    return;
                }
                PacketRouter.getTradeState().finish();
                BattleScreen.getInstance().setState( ( byte ) 7 );
                // Resetting elapsed after closing keeps the old count from carrying over while the
                // panel object is still in state 1.
                this.elapsed = 0;
            }
        }
    }

    /** 按键处理：22 关闭面板，3/1 上下滚动文字。 */
    protected final void onKey( int keyCode ) {
        // Keys are ignored during the banner phase.
        if( this.state == 1 ) {
            // There is no return after closing, so the same key still goes through the scroll
            // check below.
            if( keyCode == 22 ) {
                PacketRouter.getTradeState().finish();
                BattleScreen.getInstance().setState( ( byte ) 7 );
            }

            if( this.textBlock == null ) {
                return;
            }

            int count;
            // Scrolling applies only when the text has more lines than fit; for example, 10 lines
            // with 6 visible allow offsets 0 to 4. Key 3 moves up and key 1 moves down.
            if( ( count = this.textBlock.getLineCount() ) > this.visibleLines ) {
                if( keyCode == 3 ) {
                    if( this.scrollOffset > 0 ) {
                        --this.scrollOffset;
                    }
                } else if( keyCode == 1 && this.scrollOffset < count - this.visibleLines ) {
                    ++this.scrollOffset;
                }

            }
        }
    }

    protected final void paint( Graphics g ) {
        BattleScreen.getInstance();
        // The battle background and units are drawn first, so the panel appears over the battle
        // scene.
        BattleScreen.drawBackground( g );
        BattleScreen.getInstance().drawUnits( g );
        StageInfoPanel self = this;

        switch( this.state ) {
            case 0: {
                // Centres the 180-wide banner at (screenWidth - 180) / 2, which is 30 on a
                // 240-wide screen.
                int bx_ = GameConfig.screenWidth - 180 >> 1;
                UiRenderer.fillTranslucentRect( g, bx_, 110, 180, 45, 3285309, 191 );
                UiRenderer.drawBorderedBox( g, bx_, 110, 180, 45 );
                Image oiImg = UiAssets.pickBoxImage;
                g.setClip( bx_ + 5, 119, 171, 26 );
                g.drawImage( oiImg, GameConfig.screenCenterX, 84, 17 );
                g.setColor( 3285309 );
                g.fillRect( bx_ + 5, 122, 171, 20 );
                // The side images sit four chineseCharWidth units on either side of the centre;
                // type picks their source region and width, and the glyph drawn between them.
                int leftX = GameConfig.screenCenterX - ( Utils.chineseCharWidth << 2 );
                int rightX = GameConfig.screenCenterX + ( Utils.chineseCharWidth << 2 );
                if( self.type == 0 ) {
                    UiAssets.drawImageRegion( g, leftX, 122, 33, 0, 16, 20 );
                    UiAssets.drawImageRegion( g, rightX - 16, 122, 33, 0, 16, 20 );
                    g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
                    UiAssets.drawFontBagGlyph( g, 23, GameConfig.screenCenterX, 127, 0 );
                } else {
                    if( self.type == 1 ) {
                        UiAssets.drawImageRegion( g, leftX, 122, 20, 0, 12, 20 );
                        UiAssets.drawImageRegion( g, rightX - 12, 122, 20, 0, 12, 20 );
                        g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
                        UiAssets.drawFontBagGlyph( g, 22, GameConfig.screenCenterX, 127, 0 );
                    } else {
                        UiAssets.drawImageRegion( g, leftX, 122, 20, 0, 12, 20 );
                        UiAssets.drawImageRegion( g, rightX - 12, 122, 20, 0, 12, 20 );
                        g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
                        UiAssets.drawFontBagGlyph( g, 26, GameConfig.screenCenterX, 127, 0 );
                    }
                }

                break;
            }

            case 1: {
                // The 202-wide main box is centred by starting it 101 pixels left of
                // screenCenterX.
                int boxX = GameConfig.screenCenterX - 101;
                UiRenderer.fillTranslucentRect( g, boxX, 62, 202, 220, 3285309, 191 );
                Image oiImg = UiAssets.pickBoxImage;
                g.setClip( 30, 241, 171, 26 );
                g.drawImage( oiImg, 30, 206, 0 );
                g.setClip( 201, 241, 9, 26 );
                g.drawImage( oiImg, 201, 206, 0 );
                g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
                g.setColor( 3285309 );
                g.fillRect( 30, 246, 180, Utils.fontHeight );
                g.setColor( 16777215 );
                // Seconds left before tick() auto-closes, rounded up: elapsed 0 shows 10, 4000
                // shows 6 and 9500 shows 1.
                int autoHide_ = ( 10999 - self.elapsed ) / 1000;
                g.drawString( self.header, GameConfig.screenCenterX, 247, 17 );
                g.drawString( String.valueOf( autoHide_ ), 200, 247, 24 );
                UiRenderer.drawBorderedBox( g, boxX, 62, 202, 220 );
                g.setClip( 21, 30, 198, 34 );
                Image curImg = UiAssets.pickBoxImage;
                g.drawImage( curImg, 21, 30, 20 );
                UiRenderer.drawBorderedBox( g, boxX, 25, 202, 43 );
                UiAssets.drawRoundOver( g, 38 );
                UiAssets.drawImageRegion( g, GameConfig.screenCenterX - 88, 38, 0, 0, 19, 16 );
                GraphicsUtil.drawImageFrame( g, UiAssets.roundPromptImage, GameConfig.screenCenterX + 68, 38, 19, 16, 0, 0, 2 );
                UiAssets.drawBox( g, 27, 79, 186, 191 );
                UiAssets.drawPanel( g, GameConfig.screenCenterX - 34, 70, 68, 22, 0 );
                g.setColor( 1973789 );
                g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
                g.drawLine( 34, 104, 207, 104 );
                g.setColor( 16446885 );
                g.drawString( self.title, 40, 108, 20 );
                int y;
                if( self.type == 0 ) {
                    UiAssets.drawFontBagGlyph( g, 20, GameConfig.screenCenterX, 76, 0 );
                    UiAssets.drawFontBagGlyph( g, 24, 75, 94, 0 );
                    // Rows stack downward from y 125, and each drawn reward adds 18; bonusValue
                    // itself is drawn at a fixed y of 114.
                    y = 125;
                    if( self.bonusValue > 0 ) {
                        UiAssets.drawRewardNumber( g, 2, self.bonusValue, 202, 114 );
                        y += 18;
                    }

                    if( self.dateValue > 0 ) {
                        int bx;
                        // Mode 0 lays the parts out right to left. Each drawRewardValue returns
                        // the x to continue from, and the next part moves 12 pixels further left
                        // to leave room for its coin frame. Day and month are skipped when 0,
                        // while the year part is always drawn.
                        if( self.displayMode == 0 ) {
                            bx = 202;
                            if( self.dateDay > 0 ) {
                                UiAssets.getCoinSprite().drawRegion( g, 192, y, 2 );
                                bx = UiAssets.drawRewardValue( g, self.dateDay, 191, y, ( byte ) 2 );
                            }

                            if( self.dateMonth > 0 ) {
                                --bx;
                                UiAssets.getCoinSprite().drawRegion( g, bx - 10, y, 1 );
                                bx -= 11;
                                bx = UiAssets.drawRewardValue( g, self.dateMonth, bx, y, ( byte ) 2 );
                            }

                            --bx;
                            UiAssets.getCoinSprite().drawRegion( g, bx - 10, y, 0 );
                            bx -= 11;
                            UiAssets.drawRewardValue( g, self.dateYear, bx, y, ( byte ) 1 );
                        } else {
                            UiAssets.getCoinSprite().drawRegion( g, 192, y, 3 );
                            UiAssets.drawRewardValue( g, self.dateValue, 191, y, ( byte ) 1 );
                        }

                        y += 18;
                    }

                    g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
                    if( self.rewardD > 0 ) {
                        UiAssets.drawRewardNumber( g, 4, self.rewardD, 202, y );
                        y += 18;
                    }

                    int i;
                    if( self.itemCount > 0 ) {
                        for( i = 0; i < self.itemCount; ++i ) {
                            g.setColor( InventoryItem.colorPalette[self.itemColors[i]] );
                            g.drawString( self.itemNames[i], GameConfig.screenCenterX, y, 17 );
                            // Item and option rows advance by the font baseline plus 2 pixels.
                            y += Utils.font.getBaselinePosition() + 2;
                        }
                    }

                    if( self.optionCount > 0 ) {
                        for( i = 0; i < self.optionCount; ++i ) {
                            g.setColor( InventoryItem.colorPalette[self.optionColors[i]] );
                            StringBuffer sb = new StringBuffer();
                            sb.append( self.optionNames[i] );
                            // A positive option level is appended as *level, in the same way as
                            // entry counts in layout().
                            if( self.optionLevels[i] > 0 ) {
                                sb.append( '*' );
                                sb.append( self.optionLevels[i] );
                            }

                            g.drawString( sb.toString(), GameConfig.screenCenterX, y, 17 );
                            y += Utils.font.getBaselinePosition() + 2;
                        }
                    }
                } else if( self.type == 1 ) {
                    UiAssets.drawFontBagGlyph( g, 21, GameConfig.screenCenterX, 76, 0 );
                    UiAssets.drawFontBagGlyph( g, 25, 65, 92, 0 );
                    y = 125;
                    if( self.rewardA > 0 ) {
                        UiAssets.drawRewardNumber( g, 0, self.rewardA, 202, 114 );
                        y += 18;
                    }

                    int month_;
                    // Unlike secondaryDate, all three parts of primaryDate are drawn whenever it
                    // is positive.
                    if( self.primaryDate > 0 ) {
                        UiAssets.getCoinSprite().drawRegion( g, 192, y, 2 );
                        month_ = UiAssets.drawRewardValue( g, self.primaryDay, 191, y, ( byte ) 2 );
                        --month_;
                        UiAssets.getCoinSprite().drawRegion( g, month_ - 10, y, 1 );
                        month_ -= 11;
                        month_ = UiAssets.drawRewardValue( g, self.primaryMonth, month_, y, ( byte ) 2 );
                        --month_;
                        UiAssets.getCoinSprite().drawRegion( g, month_ - 10, y, 0 );
                        month_ -= 11;
                        UiAssets.drawRewardValue( g, self.primaryYear, month_, y, ( byte ) 1 );
                        y += 18;
                    }

                    if( self.secondaryDate > 0 ) {
                        int x;
                        // In mode 0, each part, including the year, is drawn only when it is
                        // positive.
                        if( self.dateMode == 0 ) {
                            x = 202;
                            if( self.secondaryDay > 0 ) {
                                UiAssets.getCoinSprite().drawRegion( g, 192, y, 2 );
                                x = UiAssets.drawRewardValue( g, self.secondaryDay, 191, y, ( byte ) 2 );
                            }

                            if( self.secondaryMonth > 0 ) {
                                --x;
                                UiAssets.getCoinSprite().drawRegion( g, x - 10, y, 1 );
                                x -= 11;
                                x = UiAssets.drawRewardValue( g, self.secondaryMonth, x, y, ( byte ) 2 );
                            }

                            if( self.secondaryYear > 0 ) {
                                --x;
                                UiAssets.getCoinSprite().drawRegion( g, x - 10, y, 0 );
                                x -= 11;
                                UiAssets.drawRewardValue( g, self.secondaryYear, x, y, ( byte ) 1 );
                            }
                        } else {
                            UiAssets.getCoinSprite().drawRegion( g, 192, y, 3 );
                            UiAssets.drawRewardValue( g, self.secondaryDate, 191, y, ( byte ) 1 );
                        }

                        y += 18;
                    }

                    if( self.rewardB > 0 ) {
                        UiAssets.drawRewardNumber( g, 3, self.rewardB, 202, y );
                        y += 18;
                    }

                    if( self.rewardD > 0 ) {
                        UiAssets.drawRewardNumber( g, 4, self.rewardD, 202, y );
                        y += 18;
                    }

                    g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
                    if( self.textBlock != null ) {
                        // Text fills the space down to y 240 in rows of fontHeight + 2, and at
                        // least 1 line is kept. For example, y 166 after this 5-pixel gap with
                        // fontHeight 14 gives 74 / 16 = 4 lines.
                        y += 5;
                        self.visibleLines = ( 240 - y ) / ( Utils.fontHeight + 2 );
                        self.visibleLines = self.visibleLines <= 0 ? 1 : self.visibleLines;
                        self.textBlock.paintRange( g, 0, y, self.scrollOffset, self.visibleLines, Utils.fontHeight + 2, 16711680 );
                        // Arrows appear only when lines are hidden above or below the window.
                        if( self.scrollOffset > 0 ) {
                            ArrowIndicator.getInstance().drawUpArrow( g, GameConfig.screenCenterX, y - 5 );
                        }

                        if( self.scrollOffset < self.textBlock.getLineCount() - self.visibleLines ) {
                            ArrowIndicator.getInstance().drawDownArrow( g, GameConfig.screenCenterX, 235 );
                        }
                    }
                } else {
                    // Other types draw only their glyphs and, when positive, rewardD at y 114.
                    UiAssets.drawFontBagGlyph( g, 26, GameConfig.screenCenterX, 76, 0 );
                    UiAssets.drawFontBagGlyph( g, 27, 60, 89, 0 );
                    y = 0;
                    g.setClip( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
                    if( self.rewardD > 0 ) {
                        UiAssets.drawRewardNumber( g, 5, self.rewardD, 202, 114 );
                    }
                }
            }
        }
    }
}
