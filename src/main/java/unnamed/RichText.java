/*
 * Turns a markup string into styled segments, wraps them to a pixel width and draws them with MIDP
 * Graphics. parse splits the input into paragraphs at "/m". parseMarkup turns each paragraph into
 * segments through matchTags and parseTag, which share the static tagOffsets array, so each
 * successful matchTags must be followed by its parseTag. merge joins the paragraphs, removeMarkers
 * drops '&' escapes, wrap cuts segments into lines and markCentered applies "/c". Segments live in
 * parallel arrays indexed by segment, and lineStarts maps each line to its first segment. Item
 * segments can then be selected and stepped through, and paintParagraph highlights the selection.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RichText
{
	/**
	 * Parts of "<COL=colour|text>", searched in this order by matchTags; the colour is the "0x"
	 * form that toHexColor produces.
	 */
	private static final String[] COLOR_TAGS = {"<COL=", "|", ">"};
	/**
	 * Parts of "<ID=value|extra|text>", where value and extra are decimal integers; at four parts
	 * this is the longest tag, which sets the size of tagOffsets.
	 */
	private static final String[] ID_TAGS = {"<ID=", "|", "|", ">"};
	/**
	 * Parts of "<IMG=index|text>"; the index selects the sprite frame or image drawn, and the text
	 * only supplies width during wrapping.
	 */
	private static final String[] IMAGE_TAGS = {"<IMG=", "|", ">"};
	/**
	 * Parts of "<SPACES=text>"; the text takes up width but is never drawn.
	 */
	private static final String[] SPACE_TAGS = {"<SPACES=", ">"};
    // main attributes
    private byte[] kinds;
    /**
     * Segment text with tags removed; kinds holds the segment type: -1 plain, 0 colour, 1 item, 2
     * image, 3 spaces.
     */
    private String[] texts;
    /**
     * Per segment: RGB for kind 0, the item word for kind 1 (type in the high byte), the image
     * index for kind 2, and -1 otherwise.
     */
    private int[] values;
    /**
     * Second number of an ID tag (kind 1); focusFirst only selects items whose extra is above 0,
     * and -1 elsewhere.
     */
    private int[] extras;
    /**
     * True when the segment begins a new line; paintParagraph and getLineWidth stop at the next
     * true entry.
     */
    private boolean[] breaks;
    /**
     * 1 when markCentered marked the segment; it is then drawn around the middle of width.
     */
    private byte[] centered;
    /**
     * Number of segments in use; the constructor borrows it for the capacity.
     */
    private int count;
    private int lineCount;
    private int[] lineStarts;
    /**
     * X offset in pixels of a segment inside its line; wrap stores the width already used by
     * earlier segments on the same line.
     */
    private int[] indents;
    /**
     * Wrap width passed to parse; 0 for instances that are only intermediate.
     */
    private int width;

    // multiline text attributes
    private int selected = -1;
    /**
     * Highlighting in paintParagraph and getSelectedText needs both this flag and a selected index
     * other than -1.
     */
    private boolean selectionEnabled;

    /**
     * Capacity is fixed here: addLine never grows the arrays, so callers must first count how many
     * segments they will add.
     */
    private RichText( int size )
    {
        count = size;
        texts = new String[ count ];
        kinds = new byte[ count ];
        values = new int[ count ];
        extras = new int[ count ];
        indents = new int[ count ];
        breaks = new boolean[ count ];
        centered = new byte[ count ];
        lineStarts = new int[ count ];

        // Every segment can start at most one line, so lineStarts needs no more slots than the
        // segment arrays.
        count = 0;
        lineCount = 0;
    }

    private void addLine( String text, byte kind, int value, int extra, int indent, boolean newLine )
    {
        if ( ( lineCount < lineStarts.length ) && ( count < texts.length ) )
        {
            texts[ count ] = text;
            kinds[ count ] = kind;
            values[ count ] = value;
            extras[ count ] = extra;
            indents[ count ] = indent;
            breaks[ count ] = newLine;

            if ( ( newLine ) || ( lineCount == 0 ) )
            {
                lineStarts[ lineCount ] = count;
                ++lineCount;
            }

            ++count;
        }
        else
        {
            // Once capacity is reached, the segment is logged and dropped instead of overflowing
            // the arrays.
            DebugLog.logDebug( "MultiText addLine exception : " + text );
        }
    }

    public final int getLineCount()
    {
        return lineCount;
    }

    /**
     * Draws one wrapped line: index is a line number, not a segment number. It walks from that
     * line's first segment until the next segment with breaks set, placing each segment at startx
     * plus its indent, or at the centre.
     */
    public final void paintParagraph( Graphics g, int index, int startx, int y, int defaultcolor )
    {
        int line = lineStarts[ index ];

        // The first segment is always drawn, even though its own breaks flag is true.
        for ( ; ( line < count ) && ( ( line == lineStarts[ index ] ) || ( !breaks[ line ] ) ); ++line )
        {
            int tempx = startx;
            byte kind = kinds[ line ];
            String text = texts[ line ];
            int anchor;

            // A centred segment is anchored at the middle of width, so it does not use its indent.
            if ( centered[ line ] == 1 )
            {
                tempx = startx + ( width >> 1 );
                anchor = Graphics.TOP | Graphics.HCENTER;
            }
            else
            {
                tempx = startx + indents[ line ];
                anchor = Graphics.TOP | Graphics.LEFT;
            }

            if ( kind == 0 ) // Normal text.
            {
                g.setColor( values[ line ] );
                g.drawString( text, tempx, y, anchor );
            }
            else if ( kind == 1 ) // Item.
            {
                int color;
                int item = values[ line ];
                int type = item >> 24; // High byte holds the item type.

                // Item types 99 and 98 carry their own RGB in the low 24 bits; any other type
                // indexes the palette. Because >> keeps the sign, a high byte of 0x80 or more
                // gives a negative type.
                if ( ( type == 99 ) || ( type == 98 ) )
                {
                    color = item & 0xffffff;
                }
                else
                {
                    color = InventoryItem.colorPalette[ type ];
                }

                // Items next to the selected one are highlighted.
                if ( ( selected != -1 ) && ( selectionEnabled ) )
                {
                    // Compares segment indices, so the selected segment and its two direct
                    // neighbours (for example 4, 5 and 6 when selected is 5) get the highlight.
                    int temp = selected - line;

                    if ( !( ( temp >= -1 ) & ( temp <= 1 ) ) )
                    {
                        g.setColor( color );
                    }
                    else
                    {
                        // Background.
                        g.setColor( 0xd69800 );
                        // Orange box one pixel larger than the text on every side, with the font
                        // height as its height.
                        g.fillRect( tempx - 1, y - 1, Utils.font.stringWidth( text ) + 2, Utils.fontHeight + 2 );
                        // Outline.
                        g.setColor( 0x000000 );
                        // Drawing the text in black at four 1-pixel offsets, then in colour on
                        // top, gives it a black outline.
                        g.drawString( text, tempx - 1, y, anchor );
                        g.drawString( text, tempx + 1, y, anchor );
                        g.drawString( text, tempx, y - 1, anchor );
                        g.drawString( text, tempx, y + 1, anchor );
                        // Text itself.
                        g.setColor( color );
                    }
                }
                else
                {
                    g.setColor( color );
                }

                g.drawString( text, tempx, y, anchor );
            }
            else if ( kind == 2 ) // Image.
            {
                int i = values[ line ];
                // The current clip is saved, passed to drawFrame and put back after drawing, so
                // the drawing cannot narrow the clip for the segments that follow.
                int idk1 = g.getClipX();
                int idk2 = g.getClipY();
                int idk3 = g.getClipWidth();
                int idk4 = g.getClipHeight();
                int idk5 = tempx + 1;
                // Places a 12-pixel-high icon centred on the text line, matching the 12-pixel
                // width getItemWidth uses for images.
                int idk6 = ( y + Utils.fontHeight / 2 ) - 6;

                // Indices 0 to 8 pick a frame of the sprite from UiAssets.getCoinSprite; 9 and 10
                // draw fixed images; any other index draws nothing.
                switch ( i )
                {
                    case 0:
                        ( UiAssets.getCoinSprite() ).drawFrame( g, idk5, idk6, 0, idk1, idk2, idk3, idk4 );
                        break;
                    case 1:
                        ( UiAssets.getCoinSprite() ).drawFrame( g, idk5, idk6, 1, idk1, idk2, idk3, idk4 );
                        break;
                    case 2:
                        ( UiAssets.getCoinSprite() ).drawFrame( g, idk5, idk6, 2, idk1, idk2, idk3, idk4 );
                        break;
                    case 3:
                        ( UiAssets.getCoinSprite() ).drawFrame( g, idk5, idk6, 3, idk1, idk2, idk3, idk4 );
                        break;
                    case 4:
                        ( UiAssets.getCoinSprite() ).drawFrame( g, idk5, idk6, 4, idk1, idk2, idk3, idk4 );
                        break;
                    case 5:
                        ( UiAssets.getCoinSprite() ).drawFrame( g, idk5, idk6, 5, idk1, idk2, idk3, idk4 );
                        break;
                    case 6:
                        ( UiAssets.getCoinSprite() ).drawFrame( g, idk5, idk6, 6, idk1, idk2, idk3, idk4 );
                        break;
                    case 7:
                        ( UiAssets.getCoinSprite() ).drawFrame( g, idk5, idk6, 7, idk1, idk2, idk3, idk4 );
                        break;
                    case 8:
                        ( UiAssets.getCoinSprite() ).drawFrame( g, idk5, idk6, 8, idk1, idk2, idk3, idk4 );
                        break;
                    case 9:
                        g.drawImage( UiAssets.gmImage, tempx, ( ( y + Utils.fontHeight / 2 ) - 6 ), Graphics.TOP | Graphics.LEFT );
                        break;
                    case 10:
                        g.drawImage( UiAssets.adminImage, tempx, ( ( y + Utils.fontHeight / 2 ) - 6 ), Graphics.TOP | Graphics.LEFT );
                        break;
                }

                g.setClip( idk1, idk2, idk3, idk4 );
            }
            else if ( kind == 3 )// Spaces.
            {
                // Do nothing.
            }
            else
            {
                // Plain text (kind -1) has no colour of its own, so it uses the caller's default
                // colour.
                g.setColor( defaultcolor );
                g.drawString( text, tempx, y, anchor );
            }
        }
    }

    /**
     * Paints up to lines lines starting at line index, stopping at lineCount, with each line
     * height pixels below the one before. Returns the y below the last line; for example, starty
     * 10, height 12 and 3 lines gives 46.
     */
    public final int paintRange( Graphics g, int startx, int starty, int index, int lines, int height, int defaultcolor )
    {
        int y = starty;

        for ( int line = index; ( line < ( index + lines ) ) && ( line < lineCount ); ++line )
        {
            paintParagraph( g, line, startx, y, defaultcolor );
            y += height;
        }

        return y;
    }

    public final int paint( Graphics g, int startx, int starty, int height, int defaultcolor )
    {
        return paintRange( g, startx, starty, 0, lineCount, height, defaultcolor );
    }

    /**
     * Builds the drawable text. Each "/m" paragraph is parsed separately so that each one begins
     * on its own line. '&' escapes are removed only after parsing, because matchTags needs them to
     * skip escaped delimiters. Wrapping runs next, and centring runs last, on the wrapped pieces.
     * wordlock true wraps at any character from the start and never looks for spaces.
     */
    public static RichText parse( String text, Font font, int width, boolean wordlock )
    {
        // Splits string into paragraphs at "/m".
        String[] parts = split( text, "/m" );
        RichText textTags = null;

        // split returns no parts only for an empty string, which gives an empty instance with
        // width 0.
        if ( parts.length > 0 )
        {
            for ( int index = 0; index < parts.length; ++index )
            {
                RichText nextTags = parseMarkup( parts[ index ] );
                textTags = merge( textTags, nextTags );
            }

            textTags.removeMarkers();
            RichText wrappedTextTags = textTags.wrap( font, width, wordlock );
            // Runs after wrap, so the "/c" characters still count toward line width during
            // wrapping.
            wrappedTextTags.markCentered();
            wrappedTextTags.width = width;

            return wrappedTextTags;
        }

        textTags = new RichText( 0 );

        return textTags;
    }

    /**
     * Same as the overload above, with wordlock false, so wrapping prefers spaces.
     */
    public static RichText parse( String text, Font font, int width )
    {
        // Splits string into paragraphs at "/m".
        String[] parts = split( text, "/m" );
        RichText textTags = null;

        if ( parts.length > 0 )
        {
            for ( int index = 0; index < parts.length; ++index )
            {
                RichText nextTags = parseMarkup( parts[ index ] );
                textTags = merge( textTags, nextTags );
            }

            textTags.removeMarkers();
            RichText wrappedTextTags = textTags.wrap( font, width, false ); // damit die zeilen nicht zu weit sind
            wrappedTextTags.markCentered();
            wrappedTextTags.width = width;

            return wrappedTextTags;
        }

        textTags = new RichText( 0 );

        return textTags;
    }

    /**
     * A segment that starts with "/c" loses the prefix and is centred, together with every
     * following segment up to the next line break. For example, "/cTitle" becomes a centred
     * "Title".
     */
    private void markCentered()
    {
        for ( int index = 0; index < count; ++index )
        {
            // Text starting with "/c" is centered up to the next line break.
            if ( texts[ index ].length() >= "/c".length() )
            {
                boolean result = true;

                for ( int letter = 0; letter < "/c".length(); ++letter )
                {
                    if ( texts[ index ].charAt( letter ) != "/c".charAt( letter ) )
                    {
                        result = false;

                        break;
                    }
                }

                if ( result )
                {
                    texts[ index ] = texts[ index ].substring( "/c".length() );
                    centered[ index ] = 1;

                    // Later pieces of the same line are centred too, but a wrapped continuation on
                    // a new line is not.
                    for ( int line = index + 1; ( line < count ) && ( !breaks[ line ] ); ++line )
                    {
                        centered[ line ] = 1;
                    }
                }
            }
        }
    }

    /**
     * Turns one paragraph into segments: text before each tag, the tag itself, and any trailing
     * text. Parsing stops at the first '<' that does not begin a complete known tag, so that '<'
     * and everything after it stay plain text.
     */
    private static RichText parseMarkup( String markup )
    {
        int tagcount = 1;
        int start = 0;

        // Counts the amount of '<'s to find how much tags will there be. The +1 is for leftover text, if any.
        for ( int index; ( index = markup.indexOf( '<', start ) ) != -1; start = index + 1 )
        {
            // Each tag adds at most two segments, the text before it and the tag. For example,
            // "a<COL=0xff0000|b>c" has one '<', so the capacity is 3: "a", "b" in red, and "c".
            tagcount += 2;
        }

        start = 0;

        RichText tags = new RichText( tagcount );

        // Gets tags.
        for ( int index; ( index = markup.indexOf( '<', start ) ) != -1; )
        {
            // At least three characters must follow '<' so that the two characters read for
            // dispatch exist.
            if ( ( index + 3 ) < markup.length() )
            {
                boolean match = false;

			/*
            * Gets tag type. Possible tags are COL, ID, IMG and SPACES.
			 */
                switch ( markup.charAt( index + 1 ) )
                {
                    case 'C':
                        // The first letter after '<' only selects which tag to try; matchTags
                        // searches from start, not from the '<' found here.
                        if ( matchTags( markup, start, COLOR_TAGS ) ) // 0: Color
                        {
                            match = true;
                            start = parseTag( markup, start, (byte) 0, COLOR_TAGS, tags );
                        }
                        break;

                    case 'I':
                        switch ( markup.charAt( index + 2 ) )
                        {
                            case 'D':
                                if ( matchTags( markup, start, ID_TAGS ) ) // 1: Item ID.
                                {
                                    match = true;
                                    start = parseTag( markup, start, (byte) 1, ID_TAGS, tags );
                                }
                                break;

                            case 'M':
                                if ( matchTags( markup, start, IMAGE_TAGS ) ) // 2: Image.
                                {
                                    match = true;
                                    start = parseTag( markup, start, (byte) 2, IMAGE_TAGS, tags );
                                }
                                break;
                        }
                        break;

                    case 'S':
                        if ( matchTags( markup, start, SPACE_TAGS ) ) { // 3: Spaces.
                            match = true;
                            start = parseTag( markup, start, (byte) 3, SPACE_TAGS, tags );
                        }
                        break;
                }

			/*
            * Stops when no complete tag was found.
			 */
                if ( !match )
                {
                    break;
                }
            }
            else
            {
                break;
            }
        }

		/*
        * Adds the text after the last tag, or the whole text if no tag was found.
		 */
        if ( ( start == 0 ) || ( start < markup.length() ) )
        {
            tags.addLine( markup.substring( start ), (byte) -1, -1, -1, 0, start == 0 );
        }

        return tags;
    }

	/*
	 * Adds the text before a tag and the tag itself; returns the offset after the tag.
	 */
    private static int parseTag( String txt, int offset, byte id, String[] tags, RichText tagsTxt )
    {
        // Only the first segment of a paragraph (offset 0) starts a line; once pre-tag text takes
        // that role, the tag continues the line.
        boolean newLine = offset == 0;

        if ( offset != tagOffsets[ 0 ] ) // pre-tag text
        {
            tagsTxt.addLine( txt.substring( offset, tagOffsets[ 0 ] ), (byte) -1, -1, -1, 0, newLine );
            newLine = false;
        }

        String text = null;
        int value = -1;
        int extra = -1;

        if ( id == 0 ) // Colors.
        {
            text = txt.substring( tagOffsets[ 1 ] + tags[ 1 ].length(), tagOffsets[ 2 ] );
            // The colour is the text between "<COL=" and "|", read as "0x"-prefixed hex.
            value = parseHexColor( txt.substring( tagOffsets[ 0 ] + tags[ 0 ].length(), tagOffsets[ 1 ] ) );
            offset = tagOffsets[ 2 ] + tags[ 2 ].length();
        }
        else if ( id == 1 ) // Item.
        {
            text = txt.substring( tagOffsets[ 2 ] + tags[ 2 ].length(), tagOffsets[ 3 ] );
            // Both numbers are parsed as decimal; a non-numeric value makes Integer.parseInt throw
            // NumberFormatException, which is not caught here or in parse.
            value = Integer.parseInt( txt.substring( tagOffsets[ 0 ] + tags[ 0 ].length(), tagOffsets[ 1 ] ) );
            extra = Integer.parseInt( txt.substring( tagOffsets[ 1 ] + tags[ 1 ].length(), tagOffsets[ 2 ] ) );
            offset = tagOffsets[ 3 ] + tags[ 3 ].length();
        }
        else if ( id == 2 ) // Image.
        {
            text = txt.substring( tagOffsets[ 1 ] + tags[ 1 ].length(), tagOffsets[ 2 ] );
            value = Integer.parseInt( txt.substring( tagOffsets[ 0 ] + tags[ 0 ].length(), tagOffsets[ 1 ] ) );
            offset = tagOffsets[ 2 ] + tags[ 2 ].length();
        }
        else if ( id == 3 ) // Spaces.
        {
            // For SPACES, the whole tag body is the text, and the value stays -1.
            text = txt.substring( tagOffsets[ 0 ] + tags[ 0 ].length(), tagOffsets[ 1 ] );
            offset = tagOffsets[ 1 ] + tags[ 1 ].length();
        }

        // Returns the offset just past the tag's closing part, where parseMarkup resumes
        // searching.
        tagsTxt.addLine( text, id, value, extra, 0, newLine );

        return offset;
    }

    private static int parseHexColor( String color )
    {
        int result;

        try
        {
            // The first two characters are skipped as the "0x" prefix; for example, "0xff0000"
            // gives 0xff0000.
            result = Integer.parseInt( color.substring( 2 ), 16 );
        }
        catch ( Exception e )
        {
            // Any failure, such as a string shorter than two characters, bad hex digits or more
            // than the int range, falls back to white.
            result = 0xffffff;
        }

        return result;
    }

    /**
     * The color string is expected in "0x" hex form. A '|' or '>' inside text must be written as
     * "&|" or "&>", because matchTags ends the tag at the first unescaped one.
     */
    public static String colorTag( String color, String text )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "<COL=" );
        sb.append( color );
        sb.append( '|' );
        sb.append( text );
        sb.append( '>' );

        return sb.toString();
    }

    /**
     * The number is written in decimal as the tag text.
     */
    public static String colorTag( String color, int value )
    {
        return colorTag( color, ( new StringBuffer() ).append( value ).toString() );
    }

    /**
     * Converts the RGB int into the "0x" six-digit form that parseHexColor reads.
     */
    public static String colorTag( int color, String text )
    {
        return colorTag( toHexColor( color ), text );
    }

    public static String spaceTag( String spaces )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( SPACE_TAGS[ 0 ] ).append( spaces ).append( SPACE_TAGS[ 1 ] );

        return sb.toString();
    }

    /**
     * itemType 0 gives the amount broken into three image pieces, 1 appends the frame-3 image, 2
     * appends the frame-5 image, and any other type gives the plain number.
     */
    public static String tagFor( byte itemType, int quantity )
    {
        if ( itemType == 0 )
        {
            return imageTag( quantity );
        }
        else if ( itemType == 1 )
        {
            return quantity + barTag();
        }
        else if ( itemType == 2 )
        {
            return quantity + arrowTag();
        }
        else
        {
            return new StringBuffer().append( quantity ).toString();
        }
    }

    /**
     * Splits the amount into base-100 pieces, each followed by an image tag for frame 0, 1 or 2.
     * For example, 12345 gives low 45, middle 23 and high 1, so the result is
     * "1<IMG=0|a>23<IMG=1|a>45<IMG=2|a>". The one-letter text gives wrap one character to measure.
     */
    public static String imageTag( int quantity )
    {
        int low = quantity % 100;
        // Everything above the lowest two digits is collected in high; it is not capped, so
        // 1234567 ends with high 123.
        int high = ( quantity - low ) / 100;
        int middle = high % 100;
        high = ( high - middle ) / 100;
        StringBuffer result = new StringBuffer();

        if ( high > 0 )
        {
            result.append( high ).append( "<IMG=" ).append( 0 ).append( '|' ).append( "a" ).append( '>' );
        }

        if ( middle > 0 )
        {
            result.append( middle ).append( "<IMG=" ).append( 1 ).append( '|' ).append( "a" ).append( '>' );
        }

        // Zero still prints "0" with the frame-2 image; a negative amount gives no positive piece
        // and an empty string, for example -5.
        if ( ( low > 0 ) || ( low + middle + high == 0 ) )
        {
            result.append( low ).append( "<IMG=" ).append( 2 ).append( '|' ).append( "a" ).append( '>' );
        }

        return result.toString();
    }

    /**
     * Image tag for frame 5 of the sprite drawn by paintParagraph.
     */
    public static String arrowTag() {
        StringBuffer sb = new StringBuffer();
        sb.append( IMAGE_TAGS[ 0 ] ).append( 5 ).append( IMAGE_TAGS[ 1 ] ).append( "a" ).append( IMAGE_TAGS[ 2 ] );

        return sb.toString();
    }

    /**
     * Image tag for frame 7.
     */
    public static String checkTag() {
        StringBuffer sb = new StringBuffer();
        sb.append( IMAGE_TAGS[ 0 ] ).append( 7 ).append( IMAGE_TAGS[ 1 ] ).append( "a" ).append( IMAGE_TAGS[ 2 ] );

        return sb.toString();
    }

    /**
     * Image tag for frame 3.
     */
    public static String barTag() {
        StringBuffer sb = new StringBuffer();
        sb.append( IMAGE_TAGS[ 0 ] ).append( 3 ).append( IMAGE_TAGS[ 1 ] ).append( "a" ).append( IMAGE_TAGS[ 2 ] );

        return sb.toString();
    }

    /**
     * Image tag for frame 4.
     */
    public static String dotTag() {
        StringBuffer sb = new StringBuffer();
        sb.append( IMAGE_TAGS[ 0 ] ).append( 4 ).append( IMAGE_TAGS[ 1 ] ).append( "a" ).append( IMAGE_TAGS[ 2 ] );

        return sb.toString();
    }

    /**
     * Produces "0x" plus at least six lowercase hex digits; for example, 0xff becomes "0x0000ff".
     * Values that use the top byte produce eight digits.
     */
    public static String toHexColor( int color )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( Integer.toHexString( color ) );

        // Left-pads with zeros up to six digits.
        for ( int length = sb.length(); length < 6; ++length )
        {
            sb.insert( 0, '0' );
        }

        // The two inserts at position 0 run in reverse, which leaves the prefix "0x".
        sb.insert( 0, 'x' );
        sb.insert( 0, '0' );

        return sb.toString();
    }

    /**
     * Two passes over the same delimiter positions: the first counts parts to size the array and
     * the second fills it. A trailing delimiter adds no empty part, so "a/mb/m" gives "a" and "b".
     * A leading one gives an empty first part, and an empty string gives no parts. '\n' is removed
     * from every part.
     */
    private static String[] split( String string, String delimiter )
    {
        int length = string.length();
        int partCount = 0;
        int delimiterIndex;

        // Counting stops as soon as no delimiter remains or the scan reaches the end of the
        // string.
        for ( int newStart = 0; newStart < length; newStart = delimiterIndex + delimiter.length() )
        {
            delimiterIndex = string.indexOf( delimiter, newStart );
            ++partCount;

            if ( delimiterIndex == -1 )
            {
                break;
            }
        }

        String[] parts = new String[ partCount ];
        int part = 0;

        for ( int newStart = 0; newStart < length; newStart = delimiterIndex + delimiter.length() )
        {
            delimiterIndex = string.indexOf( delimiter, newStart );
            ++part;

            if ( delimiterIndex == -1 )
            {
                parts[ part - 1 ] = string.substring( newStart );
                parts[ part - 1 ] = removeNewlines( parts[ part - 1 ] );

                break;
            }

            parts[ part - 1 ] = string.substring( newStart, delimiterIndex );
            parts[ part - 1 ] = removeNewlines( parts[ part - 1 ] );
        }

        return parts;
    }

    /**
     * Removes every '\n' one at a time, each time from the first one left; '\r' is kept.
     */
    private static String removeNewlines( String string )
    {
        String replace = "";

        for ( int index1 = string.indexOf( '\n' ); index1 != -1; index1 = replace.indexOf( '\n' ) )
        {
            replace = string.substring( 0, index1 ) + string.substring( index1 + 1 );
            string = replace;
        }

        return string;
    }

    /**
     * Joins a's segments with b's. A null argument returns the other one unchanged. Line starts
     * are rebuilt by addLine from the breaks flags.
     */
    private static RichText merge( RichText a, RichText b )
    {
        if ( a == null )
        {
            return b;
        }
        else if ( b == null )
        {
            return a;
        }

        // The combined capacity exactly fits both inputs, so addLine never drops a segment here.
        RichText result = new RichText( a.count + b.count );

        for ( int index = 0; index < a.count; ++index )
        {
            result.addLine( a.texts[ index ], a.kinds[ index ], a.values[ index ], a.extras[ index ], a.indents[ index ], a.breaks[ index ] );
        }

        for ( int index = 0; index < b.count; ++index )
        {
            result.addLine( b.texts[ index ], b.kinds[ index ], b.values[ index ], b.extras[ index ], b.indents[ index ], b.breaks[ index ] );
        }

        return result;
    }

    /**
     * Start index of each tag part from the most recent successful matchTags; four slots cover the
     * longest tags array.
     */
    private static int[] tagOffsets = new int[ 4 ];

	/*
     * Checks whether all parts of a tag follow in order from start, skipping parts escaped with '&'. If so, saves their locations to tagOffsets.
	 */
    private static boolean matchTags( String text, int start, String[] tags )
    {
        int markIndex = 0;

        for ( int index = 0; index < tags.length; ++index )
        {
            markIndex = text.indexOf( tags[ index ], start );
            int beforeCharIndex = markIndex - 1;

            // The markIndex > 0 check keeps charAt from reading index -1 when a part sits at the
            // start of the text.
            while ( ( markIndex != -1 ) && ( markIndex > 0 ) && ( text.charAt( beforeCharIndex ) == '&' ) )
            {
                markIndex = text.indexOf( tags[ index ], markIndex + 1 );
                beforeCharIndex = markIndex - 1;
            }

            if ( markIndex == -1 )
            {
                return false;
            }

            tagOffsets[ index ] = markIndex;
            // The next part must begin after this one ends, so the parts cannot overlap.
            start = markIndex + tags[ index ].length();

            if ( index == ( tags.length - 1 ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Deletes '&' escape characters from every segment. After a deletion the next character is
     * skipped, so "&&" leaves a single literal '&', for example "a&&b" becomes "a&b".
     */
    private void removeMarkers()
    {
        StringBuffer markers;

        for ( int line = 0; line < count; ++line )
        {
            markers = new StringBuffer( texts[ line ] );

            for ( int marker = 0; marker < markers.length(); ++marker )
            {
                if ( markers.charAt( marker ) == '&' )
                {
                    // The character that moved into this position is not checked again, because
                    // marker still advances.
                    markers.deleteCharAt( marker );
                }
            }

            texts[ line ] = markers.toString();
        }
    }

    /**
     * Applies the same '&' removal as removeMarkers to a plain string, and "&&" becomes "&" here
     * too.
     */
    public static String stripAmpersands( String text )
    {
        StringBuffer result = new StringBuffer( text );

        for ( int index = 0; index < result.length(); ++index )
        {
            if ( result.charAt( index ) == '&' )
            {
                result.deleteCharAt( index );
            }
        }

        return result.toString();
    }

    /**
     * Two passes must make the same decisions: the first only counts the pieces needed to size the
     * result, and the second emits them, so a change to one must be made in the other, or addLine
     * drops pieces. Width accumulates across segments of one line, and a segment breaks onto a new
     * line once letterx plus the next character reaches width. Image segments cost 12 pixels per
     * character. For example, at 6 pixels per character and width 50, "hello world" wraps at 'r'
     * and becomes "hello" and " world".
     */
    private RichText wrap( Font font, int width, boolean wordlock )
    {
        // Line count.
        int letterx = 0;
        int finalcount = 0;
        int letter;
        boolean nospaces = wordlock;

        // First pass: finalcount starts at one piece per segment and adds one for every wrap.
        for ( int line = 0; line < count; ++line )
        {
            ++finalcount;

            if ( breaks[ line ] )
            {
                letterx = 0;
            }

            int maxlenght = texts[ line ].length() - 1;

            for ( int index = 0; index < ( maxlenght + 1 ); ++index )
            {
                int charwidth;
                if ( kinds[ line ] == 2 ) {
                    charwidth = getItemWidth( line );
                } else {
                    charwidth = font.charWidth( texts[ line ].charAt( index ) );
                }

                char c = texts[ line ].charAt( index );

                // The test is strict, so a character that would end exactly at width wraps too.
                if ( ( ( letterx + charwidth ) < width ) )
                {
                    letterx += charwidth;
                }
                else
                {
                    // In forced mode, or when the overflowing character is whitespace, the break
                    // goes right there, and that character starts the new line.
                    if ( nospaces || ( c == ' ' ) || ( c == '\r' ) || ( c == '\n' ) )
                    {
                        ++finalcount;
                        letterx = 0;
                        letterx += charwidth;
                    }
                    else
                    {
                        letterx = 0;
                        int lastspace = -1;

						/*
                * Finds the last space before this character, or the start of the text.
						 */
                        for ( int index1 = index - 1; index1 >= 0; --index1 )
                        {
                            char act = texts[ line ].charAt( index1 );

                            if ( ( act == ' ' ) || ( c == '\r' ) || ( c == '\n' ) || ( index1 == 0 ) )
                            {
                                lastspace = index1;

                                break;
                            }
                        }

					/*
                     * If the word is wider than half the width, counting starts over with forced wrapping.
					 */
                        int stringwidth = 0;

                        // Measures the word from the last space up to the overflowing character,
                        // using Utils.font.
                        if ( ( lastspace >= 0 ) && ( index > lastspace ) )
                        {
                            stringwidth = Utils.font.stringWidth( texts[ line ].substring( lastspace, index ) );
                        }

                        // A word wider than half the width cannot be wrapped neatly. Counting
                        // restarts from segment 0 with nospaces on, and because the build pass
                        // reads the same flag, it also uses forced wrapping.
                        if ( stringwidth > ( width / 2 ) )
                        {
                            finalcount = 0;
                            letterx = 0;
                            line = -1;
                            nospaces = true;

                            break;
                        }

                        // No earlier space in this segment: the segment is counted again from a
                        // fresh line, since decrementing line makes the loop repeat it.
                        if ( lastspace == 0 )
                        {
                            --line;

                            break;
                        }

                        // Resumes from the space so the word moves to the next line and adds one
                        // piece.
                        if ( lastspace != -1 )
                        {
                            index = lastspace;
                            ++finalcount;
                        }

                        letterx += charwidth;
                    }
                }
            }
        }


        // Builds the wrapped lines.
        RichText wrappedText = new RichText( finalcount );
        // Second pass: letter is where the pending piece starts in the segment, and fid is the x
        // already used on the current output line, which becomes the next piece's indent.
        letterx = 0;
        letter = 0;
        int fid = 0;

        for ( int line = 0; line < count; ++line )
        {
            if ( breaks[ line ] )
            {
                letterx = 0;
                fid = 0;

                // An empty segment at a paragraph start is kept as a blank line, so that empty
                // paragraphs still take up a line.
                if ( texts[ line ].length() == 0 )
                {
                    wrappedText.addLine( "", (byte) -1, -1, -1, 0, true );
                }
            }

            int maxlenght = ( texts[ line ].length() - 1 );

            for ( int index = 0; index < ( maxlenght + 1 ); ++index )
            {
                int charwidth;
                if ( kinds[ line ] == 2 )
                    charwidth = getItemWidth( line );
                else
                    charwidth = font.charWidth( texts[ line ].charAt( index ) );

                char c = texts[ line ].charAt( index );

                //wrap text
                if ( ( ( letterx + charwidth ) < width ) )
                {
                    letterx += charwidth;
                }
                else
                {
                    // Forced break: emits the text before this character, and this character
                    // starts the next piece.
                    if ( ( nospaces ) || ( c == ' ' ) || ( c == '\r' ) || ( c == '\n' ) )
                    {
                        String temptext = texts[ line ].substring( letter, index );
                        // A piece whose indent is 0 starts a new output line in addLine.
                        boolean flag = fid == 0;

                        if ( ( ( temptext.length() == 0 ) && ( charwidth > 0 ) ) )
                        {
                            wrappedText.addLine( "", (byte) -1, -1, -1, fid, flag );
                        }
                        else
                        {
                            wrappedText.addLine( temptext, kinds[ line ], values[ line ], extras[ line ], fid, flag );
                        }

                        fid = 0;
                        letterx = 0;
                        letterx += charwidth;
                        letter = index;
                    }
                    else
                    {
                        int lastspace = -1;

                        for ( int index1 = index - 1; index1 >= 0; --index1 )
                        {
                            char act = texts[ line ].charAt( index1 );

                            if ( ( act == ' ' ) || ( c == '\r' ) || ( c == '\n' ) || ( index1 == 0 ) )
                            {
                                lastspace = index1;

                                break;
                            }
                        }

                        // No space was found, so the character stays on the current line even
                        // though it overflows.
                        if ( lastspace == -1 )
                        {
                            letterx += charwidth;
                        }
                        else
                        {
                            // Emits up to the space; the space itself begins the next piece.
                            String temptext = texts[ line ].substring( letter, lastspace );
                            boolean flag = fid == 0;

                            if ( ( ( temptext.length() == 0 ) && ( charwidth > 0 ) ) )
                            {
                                if ( lastspace != 0 )
                                {
                                    wrappedText.addLine( "", (byte) -1, -1, -1, fid, flag );
                                }
                            }
                            else
                            {
                                wrappedText.addLine( temptext, kinds[ line ], values[ line ], extras[ line ], fid, flag );
                            }

                            fid = 0;
                            letterx = 0;

                            // No usable space: the whole segment is emitted again from the start
                            // on a new line, which mirrors the first pass.
                            if ( lastspace == 0 )
                            {
                                letter = 0;
                                --line;

                                break;
                            }
                            else
                            {
                                letter = lastspace;
                                letterx += charwidth;
                                index = lastspace;
                            }
                        }
                    }
                }

                // At the segment's last character the rest is emitted; fid keeps the used width so
                // that the next segment on the same line is drawn after it.
                if ( index == ( maxlenght + 1 - 1 ) )
                {
                    String temptext = texts[ line ].substring( letter, ( index + 1 ) );
                    boolean flag = fid == 0;
                    wrappedText.addLine( temptext, kinds[ line ], values[ line ], extras[ line ], fid, flag );

                    fid = letterx;
                    letter = 0;
                }
            }
        }

        return wrappedText;
    }

    /**
     * Selects the first item segment whose extra is above 0. Selection is turned on even when no
     * item qualifies, and then selected stays -1.
     */
    public final void focusFirst()
    {
        selected = -1;

        for ( int index = 0; index < count; ++index )
        {
            if ( ( kinds[ index ] == 1 ) && ( extras[ index ] > 0 ) )
            {
                selected = index;

                break;
            }
        }

        selectionEnabled = true;
    }

    /**
     * Returns {value, extra} of the selected item segment, or null when nothing is selected.
     */
    public final int[] getSelectedData()
    {
        if ( selected != -1 )
        {
            int[] data = new int[ 2 ];
            data[ 0 ] = values[ selected ];
            data[ 1 ] = extras[ selected ];

            return data;
        }

        return null;
    }

    /**
     * Moves to the next item segment. On failure the selection stays unchanged and false is
     * returned.
     */
    public final boolean selectNext()
    {
        if ( selected != -1 )
        {
            // The search starts two segments ahead because the direct neighbour is highlighted
            // together with the current item.
            for ( int index = selected + 2; index < count; ++index )
            {
                if ( kinds[ index ] == 1 )
                {
                    selected = index;

                    return true;
                }
            }

            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * Mirror of selectNext, searching backwards and starting two segments before the selection.
     */
    public final boolean selectPrevious()
    {
        if ( selected != -1 )
        {
            for ( int index = selected - 2; index >= 0; --index )
            {
                if ( kinds[ index ] == 1 )
                {
                    selected = index;

                    return true;
                }
            }

            return false;
        }
        else
        {
            return false;
        }
    }

    public final int getSelectedIndex()
    {
        return selected;
    }

    public final void clearSelection()
    {
        selected = -1;
        selectionEnabled = false;
    }

    public final void setSelectionEnabled( boolean enable )
    {
        selectionEnabled = enable;
    }

    /**
     * Joins the texts of the item segments that paintParagraph highlights: the selected segment
     * and its direct neighbours. Returns an empty string when selection is off or nothing is
     * selected.
     */
    public final String getSelectedText()
    {
        StringBuffer selectedText = new StringBuffer();

        if ( ( selected != -1 ) && ( selectionEnabled ) )
        {
            for ( int index = selected - 1; index <= ( selected + 1 ); ++index )
            {
                if ( ( index >= 0 ) && ( index < count ) && ( kinds[ index ] == 1 ) )
                {
                    selectedText.append( texts[ index ] );
                }
            }
        }

        return selectedText.toString();
    }

    /**
     * Sums segment widths without regard to lines; images count 12 pixels each.
     */
    public final int getTotalWidth()
    {
        int width = 0;

        // Sums the widths of all items.
        for ( int index = 0; index < count; ++index )
        {
            width += getItemWidth( index );
        }

        return width;
    }

    /**
     * Gets a line's width.
     *
     * @param i line index
     * @return width of the line
     */
    public final int getLineWidth( int i )
    {
        int width = 0;

        if ( count > 0 )
        {
            for ( int j = lineStarts[ i ]; ( j < count ) && ( ( j == lineStarts[ i ] ) || ( !breaks[ j ] ) ); j++ )
            {
                width += getItemWidth( j );
            }
        }

        return width;
    }

    /**
     * Images take a fixed 12 pixels whatever their text; all other kinds are measured with
     * Utils.font.
     */
    private int getItemWidth( int index )
    {
        int width = 0;

        if ( kinds[ index ] == 2 )
        {
            width += 12;
        }
        else
        {
            width += Utils.textWidth( texts[ index ], Utils.font );
        }

        return width;
    }

    /**
     * Adds up getLineWidth for every line.
     */
    public final int getTextWidth()
    {
        int lineWidths = 0;


        for ( int index = 0; index < lineCount; ++index )
        {
            lineWidths += getLineWidth( index );
        }

        return lineWidths;
    }

    /**
     * Removes characters from the end until the text fits width in Utils.font. If anything was
     * cut, it trims further to leave room for "..." and appends it. Text that already fits is
     * returned unchanged.
     */
    public static String truncate( String text, int width )
    {
        // Shortens string to desired width.
        String truncatedString = text;
        boolean wasTruncated = false;

        while ( Utils.font.stringWidth( truncatedString ) > width )
        {
            truncatedString = truncatedString.substring( 0, truncatedString.length() - 1 );
            wasTruncated = true;
        }

        // Adds trailing periods.
        if ( wasTruncated )
        {
            // Reserves the width of the ellipsis before the second trimming loop.
            width -= Utils.font.stringWidth( "..." );

            while ( Utils.font.stringWidth( truncatedString ) > width )
            {
                truncatedString = truncatedString.substring( 0, truncatedString.length() - 1 );
            }

            return truncatedString + "...";
        }

        return truncatedString;
    }

}
