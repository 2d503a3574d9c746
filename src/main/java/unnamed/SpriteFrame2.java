/*
 * Holds one stat block that only two factories can build, because the constructor is private.
 * parseFromReader copies values from an ItemTemplate, while parseWithSlot decodes them from a
 * Packet in a fixed order and may start resource loads along the way. Many values come as A/B
 * pairs or in two-slot arrays, and slot 0 and slot 1 are reached by separate getters and setters.
 * Some fields keep a parse-time copy next to a mutable value, so the original stays readable after
 * a setter changes it. parseWithSlot also publishes the frame through the static primary or shared
 * field, chosen by its selector.
 */
package unnamed;

public final class SpriteFrame2
{
    private int kind;
    private int tableSize;
    private short minAField;
    private int sizeA;
    private short minBField;
    private short scaleX;
    private short offsetX;
    private short scaleY;
    /**
     * Two-slot arrays: slot 0 is written by parseFromReader and the setFrameX-style setters, slot
     * 1 by the setSelf setters, and parseWithSlot fills both.
     */
    private short[] frameXs = new short[2];
    private short[] frameYs = new short[2];
    private short[] frameWs = new short[2];
    private short[] frameHs = new short[2];
    private short[] frameAs = new short[2];
    private short[] frameBs = new short[2];
    private short pivotA;
    private short pivotB;
    private short boundsLeft;
    private short boundsTop;
    /**
     * cropLeft and cropTop copy boundsLeft and boundsTop in parseWithSlot and have no setters, so
     * getBaseRatingX/Y still return the parsed values after setRatingX/Y change the live ones.
     */
    private short cropLeft;
    private short cropTop;
    private short originX;
    private short originY;
    /**
     * cropRight copies originY at parse time and backs getBaseOriginY; setOriginY leaves it
     * unchanged.
     */
    private short cropRight;
    private byte flagA;
    private short extra;
    private byte flagB;
    private byte flagC;
    private byte flagD;
    private byte flagE;
    private byte flagF;
    private byte flagG;
    private int timeA;
    private int timeB;
    private int delayA;
    private int delayB;
    private int durationA;
    private int durationB;
    private int rangeA;
    private int rangeB;
    private int seqA;
    private int seqB;
    private int stepA;
    private int stepB;
    private int spanA;
    private int spanB;
    private short scaleW;
    private short markerB;
    private short markerC;
    private short markerD;
    private short markerE;
    private short markerF;
    private short markerA;
    private short stateI;
    private short stateA;
    private short stateB;
    private short stateC;
    private short stateD;
    private short stateE;
    private short stateF;
    private short stateG;
    private short stateH;
    private byte flagH;
    private byte flagI;
    private byte flagJ;
    private byte flagK;
    private byte flagL;
    private byte flagM;
    private byte flagN;
    /**
     * Counts of the two short-pair lists parsed near the end of parseWithSlot, where each count
     * sets the length of its First and Second arrays; parseFromReader leaves the counts 0 and the
     * arrays null.
     */
    private byte listACount;
    private short[] listAFirst;
    private short[] listASecond;
    private byte listBCount;
    private short[] listBFirst;
    private short[] listBSecond;
    private int capA;
    private int capB;
    /**
     * The four totals live in IntHolder objects reached only through get and set, and each frame
     * creates its own holders.
     */
    private IntHolder totalA = new IntHolder(0);
    private IntHolder totalB = new IntHolder(0);
    private int sizeB;
    private IntHolder totalC = new IntHolder(0);
    private IntHolder totalD = new IntHolder(0);
    /**
     * id, like the public counter below, is set by neither factory and stays 0 until a caller
     * assigns it.
     */
    public int id;
    private int sizeC;
    private byte flagO;
    private byte flagP;
    private byte flagQ;
    /**
     * flagR and flagT start at 2 and 4; parseWithSlot never reads flagR, so flagS copies the
     * default 2 there.
     */
    private byte flagR = 2;
    private byte flagS;
    private byte flagT = 4;
    private byte flagU;
    /**
     * Parse-time copies of flagF and flagG, set only by parseWithSlot and returned by the two
     * base-rate getters.
     */
    private byte baseFlagF;
    private byte baseFlagG;
    public int counter;
    /**
     * Last frames parsed with selector 0 and 3; each later parse with the same selector replaces
     * the reference.
     */
    public static SpriteFrame2 primary;
    public static SpriteFrame2 shared;

    /**
     * Builds a frame from template values. Each A/B pair gets the same getter twice, so both
     * halves match; e.g. timeA and timeB both hold getCostA. Only slot 0 of the two-slot arrays is
     * filled, slot 1 stays 0, and getMinA/getMinB compare against that 0. Fields not assigned
     * here, such as the markers, stateI and the parse-time copies, keep their zero defaults.
     */
    public static SpriteFrame2 parseFromReader(ItemTemplate spriteReader)
    {
        SpriteFrame2 frame = new SpriteFrame2();
        // kind takes the template's HUD value here, while parseWithSlot stores its slot argument.
        frame.kind = spriteReader.getHudValue();
        frame.tableSize = spriteReader.getStrength();
        frame.sizeA = spriteReader.getAgility();
        frame.scaleX = spriteReader.getQuality();
        frame.frameXs[0] = spriteReader.getHpBonus();
        frame.frameYs[0] = spriteReader.getMpBonus();
        frame.frameWs[0] = spriteReader.getAtkBonus();
        frame.frameHs[0] = spriteReader.getDefBonus();
        frame.frameAs[0] = spriteReader.getSpeedBonus();
        frame.frameBs[0] = spriteReader.getResistBonus();
        frame.originX = spriteReader.getTargetType();
        frame.originY = spriteReader.getTargetScope();
        frame.cropRight = frame.originY;
        frame.extra = spriteReader.getCooldownMs();
        frame.flagA = spriteReader.getElemType();
        frame.flagB = spriteReader.getSubType();
        frame.flagC = spriteReader.getSchool();
        frame.flagD = spriteReader.getAttrA();
        frame.flagE = spriteReader.getAttrB();
        frame.timeA = spriteReader.getCostA();
        frame.timeB = spriteReader.getCostA();
        frame.delayA = spriteReader.getCostB();
        frame.delayB = spriteReader.getCostB();
        frame.durationA = spriteReader.getCostC();
        frame.durationB = spriteReader.getCostC();
        frame.rangeA = spriteReader.getCostD();
        frame.rangeB = spriteReader.getCostD();
        frame.seqA = spriteReader.getCostE();
        frame.seqB = spriteReader.getCostE();
        frame.stepA = spriteReader.getCostF();
        frame.stepB = spriteReader.getCostF();
        frame.stateA = spriteReader.getRangeMin();
        frame.stateB = spriteReader.getRangeMax();
        frame.stateC = spriteReader.getLevelMin();
        frame.stateD = spriteReader.getLevelMax();
        frame.stateE = spriteReader.getZoneX();
        frame.stateF = spriteReader.getZoneY();
        frame.stateG = spriteReader.getPriceA();
        frame.stateH = spriteReader.getPriceB();
        // totalA, totalB and sizeB all take getMaxValue; totalC, totalD and sizeC take
        // getSecondaryValue.
        frame.setTotalA(spriteReader.getMaxValue());
        frame.setTotalC(spriteReader.getSecondaryValue());
        frame.setTotalB(spriteReader.getMaxValue());
        frame.sizeB = spriteReader.getMaxValue();
        frame.setTotalD(spriteReader.getSecondaryValue());
        frame.sizeC = spriteReader.getSecondaryValue();
        // flagO is 1 here and 0 in parseWithSlot and has no setter, so getSideFlag tells which
        // factory built the frame.
        frame.flagO = 1;
        frame.flagP = spriteReader.getPriceC();
        frame.flagQ = spriteReader.getPriceD();
        // Both caps are fixed at 3000 here rather than taken from the template.
        frame.capA = 3000;
        frame.capB = 3000;
        frame.flagT = spriteReader.getUnlockCode();
        frame.flagU = frame.flagT;
        // Assigned directly, so a zero unlock level stays zero here, whereas setFlagR would turn
        // it into 1.
        frame.flagR = spriteReader.getUnlockLevel();
        frame.flagS = frame.flagR;
        return frame;
    }

    /**
     * Decodes a frame from a Packet. Every read must keep this exact order and width, because each
     * one consumes the next bytes. slot becomes kind, and selector decides whether the result is
     * also stored in primary (0) or shared (3); any other selector only returns it.
     */
    public static SpriteFrame2 parseWithSlot(Packet packet, int slot, byte selector)
    {
        SpriteFrame2 frame = new SpriteFrame2();
        frame.kind = slot;
        frame.tableSize = packet.readInt();
        frame.minAField = packet.readShort();
        frame.sizeA = packet.readInt();
        frame.minBField = packet.readShort();
        // scaleX is read as a single byte and widened to short; originX and originY below are read
        // the same way.
        frame.scaleX = packet.readByte();
        frame.offsetX = packet.readShort();
        frame.scaleY = packet.readShort();
        // Slot 0 of all six arrays is read first, then slot 1, so the packet carries the two
        // frames one after the other.
        frame.frameXs[0] = packet.readShort();
        frame.frameYs[0] = packet.readShort();
        frame.frameWs[0] = packet.readShort();
        frame.frameHs[0] = packet.readShort();
        frame.frameAs[0] = packet.readShort();
        frame.frameBs[0] = packet.readShort();
        frame.frameXs[1] = packet.readShort();
        frame.frameYs[1] = packet.readShort();
        frame.frameWs[1] = packet.readShort();
        frame.frameHs[1] = packet.readShort();
        frame.frameAs[1] = packet.readShort();
        frame.frameBs[1] = packet.readShort();
        frame.pivotA = packet.readShort();
        frame.pivotB = packet.readShort();
        frame.boundsLeft = packet.readShort();
        frame.boundsTop = packet.readShort();
        // These copies are taken before any setter can run and give the parse-time values behind
        // getBaseRatingX and getBaseRatingY.
        frame.cropLeft = frame.boundsLeft;
        frame.cropTop = frame.boundsTop;
        frame.originX = packet.readByte();
        frame.originY = packet.readByte();
        frame.cropRight = frame.originY;
        frame.flagA = packet.readByte();
        frame.extra = packet.readShort();
        frame.flagB = packet.readByte();
        // A positive flagB starts loading a SpriteResource and an ImageLoader built from the
        // number 6; the check must come after flagB is read.
        if (frame.flagB > 0)
        {
            SpriteResource resource1 = new SpriteResource(true, (byte)16, "6");
            ImageLoader resource2 = new ImageLoader(true, (byte)17, new StringBuffer(String.valueOf(6)).append(UiMessages.values[0]).toString());
            resource1.ensureLoaded();
            resource2.reload();
        }
        frame.flagC = packet.readByte();
        frame.flagD = packet.readByte();
        frame.flagE = packet.readByte();
        frame.flagF = packet.readByte();
        frame.flagG = packet.readByte();
        // These snapshots keep the rates from before setBoostRate or setDrainRate can change them.
        frame.baseFlagF = frame.flagF;
        frame.baseFlagG = frame.flagG;
        // Each of the four blocks is two ints followed by a short marker: time with markerC, delay
        // with markerD, duration with markerE and range with markerF.
        frame.timeA = packet.readInt();
        frame.timeB = packet.readInt();
        frame.markerC = packet.readShort();
        frame.delayA = packet.readInt();
        frame.delayB = packet.readInt();
        frame.markerD = packet.readShort();
        frame.durationA = packet.readInt();
        frame.durationB = packet.readInt();
        frame.markerE = packet.readShort();
        frame.rangeA = packet.readInt();
        frame.rangeB = packet.readInt();
        frame.markerF = packet.readShort();
        // These checks test delayA and rangeA after their blocks are read; positive values load
        // the resource pairs built from 8 and 7, the same way as for flagB.
        if (frame.delayA > 0)
        {
            SpriteResource resource3 = new SpriteResource(true, (byte)16, "8");
            ImageLoader imageLoader = new ImageLoader(true, (byte)17, new StringBuffer(String.valueOf(8)).append(UiMessages.values[0]).toString());
            resource3.ensureLoaded();
            imageLoader.reload();
        }
        if (frame.rangeA > 0)
        {
            SpriteResource resource4 = new SpriteResource(true, (byte)16, "7");
            ImageLoader loader2 = new ImageLoader(true, (byte)17, new StringBuffer(String.valueOf(7)).append(UiMessages.values[0]).toString());
            resource4.ensureLoaded();
            loader2.reload();
        }
        // seqA/seqB and stepA/stepB come without markers; markerB follows the step pair and scaleW
        // follows the span pair.
        frame.seqA = packet.readInt();
        frame.seqB = packet.readInt();
        frame.stepA = packet.readInt();
        frame.stepB = packet.readInt();
        frame.markerB = packet.readShort();
        frame.spanA = packet.readInt();
        frame.spanB = packet.readInt();
        frame.scaleW = packet.readShort();
        // Three values (int, int, short) are read and dropped only to keep later reads aligned;
        // the four shorts after stateH are skipped the same way.
        packet.readInt();
        packet.readInt();
        packet.readShort();
        frame.markerA = packet.readShort();
        frame.stateI = packet.readShort();
        frame.stateA = packet.readShort();
        frame.stateB = packet.readShort();
        frame.stateC = packet.readShort();
        frame.stateD = packet.readShort();
        frame.stateE = packet.readShort();
        frame.stateF = packet.readShort();
        frame.stateG = packet.readShort();
        frame.stateH = packet.readShort();
        packet.readShort();
        packet.readShort();
        packet.readShort();
        packet.readShort();
        // The seven flag bytes arrive with flagN first, then flagH through flagM.
        frame.flagN = packet.readByte();
        frame.flagH = packet.readByte();
        frame.flagI = packet.readByte();
        frame.flagJ = packet.readByte();
        frame.flagK = packet.readByte();
        frame.flagL = packet.readByte();
        frame.flagM = packet.readByte();
        // Each list is a byte count followed by that many pairs of shorts, first then second; a
        // negative count throws NegativeArraySizeException before any pair is read.
        frame.listACount = packet.readByte();
        frame.listAFirst = new short[frame.listACount];
        frame.listASecond = new short[frame.listACount];
        for (int i = 0; i < frame.listACount; i++)
        {
            frame.listAFirst[i] = packet.readShort();
            frame.listASecond[i] = packet.readShort();
        }
        frame.listBCount = packet.readByte();
        frame.listBFirst = new short[frame.listBCount];
        frame.listBSecond = new short[frame.listBCount];
        for (int i = 0; i < frame.listBCount; i++)
        {
            frame.listBFirst[i] = packet.readShort();
            frame.listBSecond[i] = packet.readShort();
        }
        frame.capA = packet.readInt();
        frame.capB = packet.readInt();
        // Unlike the packet values above, flagT and flagU are forced to 4, flagS copies the
        // untouched flagR default 2, and flagO is 0.
        frame.flagT = 4;
        frame.flagU = frame.flagT;
        frame.flagS = frame.flagR;
        frame.flagO = 0;
        if (selector == 0)
            primary = frame;
        else if (selector == 3)
            shared = frame;
        return frame;
    }

    private SpriteFrame2()
    {
    }

    public final int getSizeA() { return sizeA; }

    public final int getTableSize() { return tableSize; }

    public final short getScaleX() { return scaleX; }

    public final short getScaleY() { return scaleY; }

    /**
     * Returns the array itself, not a copy, so writes through it change this frame; the other
     * array getters behave the same.
     */
    public final short[] getFrameAs() { return frameAs; }

    /**
     * Returns the smaller of the two slots, with slot 0 on a tie; e.g. {7,3} gives 3.
     */
    public final short getMinA()
    {
        if (frameAs[0] <= frameAs[1]) return frameAs[0];
        return frameAs[1];
    }

    public final short[] getFrameXs() { return frameXs; }

    public final short[] getFrameYs() { return frameYs; }

    public final short[] getFrameWs() { return frameWs; }

    public final short[] getFrameBs() { return frameBs; }

    /**
     * Same rule as getMinA, applied to frameBs.
     */
    public final short getMinB()
    {
        if (frameBs[0] <= frameBs[1]) return frameBs[0];
        return frameBs[1];
    }

    public final short[] getFrameHs() { return frameHs; }

    public final short getOffsetX() { return offsetX; }

    public final short getOriginX() { return originX; }

    public final short getOriginY() { return originY; }

    public final int getDelayB() { return delayB; }

    public final void setDelayB(int value) { delayB = value; }

    public final int getDelayA() { return delayA; }

    public final void setDelayA(int value) { delayA = value; }

    public final int getSeqB() { return seqB; }

    public final void setSeqB(int value) { seqB = value; }

    public final int getSeqA() { return seqA; }

    public final void setSeqA(int value) { seqA = value; }

    public final int getTimeB() { return timeB; }

    public final void setTimeB(int value) { timeB = value; }

    public final int getTimeA() { return timeA; }

    public final void setTimeA(int value) { timeA = value; }

    public final int getDurationB() { return durationB; }

    public final void setDurationB(int value) { durationB = value; }

    public final int getDurationA() { return durationA; }

    public final void setDurationA(int value) { durationA = value; }

    public final int getStepB() { return stepB; }

    public final void setStepB(int value) { stepB = value; }

    public final int getStepA() { return stepA; }

    public final void setStepA(int value) { stepA = value; }

    public final int getRangeB() { return rangeB; }

    public final void setRangeB(int value) { rangeB = value; }

    public final int getRangeA() { return rangeA; }

    public final void setRangeA(int value) { rangeA = value; }

    /**
     * The totals go through their IntHolder; getHpCap and getSpCap below read totalB and totalD
     * the same way.
     */
    public final int getTotalA() { return totalA.get(); }

    public final void setTotalA(int value) { totalA.set(value); }

    public final int getTotalC() { return totalC.get(); }

    public final void setTotalC(int value) { totalC.set(value); }

    public final int getTotalB() { return totalB.get(); }

    public final void setTotalB(int value) { totalB.set(value); }

    public final int getTotalD() { return totalD.get(); }

    public final void setTotalD(int value) { totalD.set(value); }

    public final byte getFlagE() { return flagE; }

    public final int getKind() { return kind; }

    public final short getExtra() { return extra; }

    public final byte getFlagB() { return flagB; }

    public final short getMarkerA() { return markerA; }

    public final byte getFlagH() { return flagH; }

    public final byte getFlagI() { return flagI; }

    public final byte getFlagJ() { return flagJ; }

    public final byte getFlagK() { return flagK; }

    public final byte getFlagC() { return flagC; }

    public final byte getFlagD() { return flagD; }

    public final short getStateI() { return stateI; }

    public final byte getFlagF() { return flagF; }

    public final byte getFlagG() { return flagG; }

    public final byte getFlagA() { return flagA; }

    public final short getStateA() { return stateA; }

    public final short getStateB() { return stateB; }

    public final short getStateC() { return stateC; }

    public final short getStateD() { return stateD; }

    public final short getStateE() { return stateE; }

    public final short getStateF() { return stateF; }

    public final short getStateG() { return stateG; }

    public final short getStateH() { return stateH; }

    public final short getPivotA() { return pivotA; }

    public final short getPivotB() { return pivotB; }

    public final void setFlagF(byte value) { flagF = value; }

    public final void setScaleX(short value) { scaleX = value; }

    public final void setExtra(short value) { extra = value; }

    public final void setFlagG(byte value) { flagG = value; }

    public final void setFlagA(byte value) { flagA = value; }

    public final void setOriginY(short value) { originY = value; }

    public final void setFlagI(byte value) { flagI = value; }

    public final void setOriginX(short value) { originX = value; }

    public final void setFlagB(byte value) { flagB = value; }

    public final void setStateB(short value) { stateB = value; }

    public final void setStateE(short value) { stateE = value; }

    public final void setStateA(short value) { stateA = value; }

    public final void setStateC(short value) { stateC = value; }

    public final void setStateF(short value) { stateF = value; }

    public final void setStateD(short value) { stateD = value; }

    public final void setFrameA(short value) { frameAs[0] = value; }

    public final void setFrameX(short value) { frameXs[0] = value; }

    public final void setFrameY(short value) { frameYs[0] = value; }

    public final void setFrameW(short value) { frameWs[0] = value; }

    public final void setFrameB(short value) { frameBs[0] = value; }

    public final void setFrameH(short value) { frameHs[0] = value; }

    /**
     * The Self accessors reach slot 1 of the two-slot arrays, while the setFrame setters above
     * write slot 0.
     */
    public final short getSelfX() { return frameXs[1]; }

    public final void setSelfX(short value) { frameXs[1] = value; }

    public final short getSelfY() { return frameYs[1]; }

    public final void setSelfY(short value) { frameYs[1] = value; }

    public final short getSelfW() { return frameWs[1]; }

    public final void setSelfW(short value) { frameWs[1] = value; }

    public final short getSelfH() { return frameHs[1]; }

    public final void setSelfH(short value) { frameHs[1] = value; }

    public final short getSelfA() { return frameAs[1]; }

    public final void setSelfA(short value) { frameAs[1] = value; }

    public final short getSelfB() { return frameBs[1]; }

    public final void setSelfB(short value) { frameBs[1] = value; }

    public final byte getFlagN() { return flagN; }

    public final void setFlagN(byte value) { flagN = value; }

    public final void setFlagK(byte value) { flagK = value; }

    public final void setFlagJ(byte value) { flagJ = value; }

    public final void setFlagH(byte value) { flagH = value; }

    public final int getSpanB() { return spanB; }

    public final int getSpanA() { return spanA; }

    public final byte getFlagO() { return flagO; }

    public final byte getFlagP() { return flagP; }

    public final byte getFlagQ() { return flagQ; }

    public final short getMinBField() { return minBField; }

    /**
     * Writes minBField only; getMinB reads the frameBs pair instead, so its result does not
     * change, and setMinA likewise leaves getMinA alone.
     */
    public final void setMinB(short value) { minBField = value; }

    public final short getMinAField() { return minAField; }

    public final void setMinA(short value) { minAField = value; }

    public final short getMarkerD() { return markerD; }

    public final int getCapA() { return capA; }

    public final void setCapA(int value) { capA = value; }

    public final short getMarkerC() { return markerC; }

    public final short getMarkerE() { return markerE; }

    public final void setMarkerE(short value) { markerE = value; }

    public final short getMarkerB() { return markerB; }

    public final void setMarkerB(short value) { markerB = value; }

    public final short getMarkerF() { return markerF; }

    public final int getCapB() { return capB; }

    public final void setCapB(int value) { capB = value; }

    public final byte getFlagR() { return flagR; }

    /**
     * Zero is replaced by 1 and every other value is kept; e.g. 0 stores 1 and -3 stores -3.
     * parseFromReader assigns flagR directly and skips this rule.
     */
    public final void setFlagR(byte value)
    {
        if (value == 0) value = 1;
        flagR = value;
    }

    public final byte getFlagT() { return flagT; }

    public final void setFlagT(byte value) { flagT = value; }

    public final int getSizeC() { return sizeC; }

    public final void setSizeC(int value) { sizeC = value; }

    public final int getSizeB() { return sizeB; }

    public final void setSizeB(int value) { sizeB = value; }

    public final short getBaseOriginY() { return cropRight; }

    public final byte getFlagS() { return flagS; }

    public final void setFlagS(byte value) { flagS = value; }

    public final byte getFlagU() { return flagU; }

    public final byte getFlagM() { return flagM; }

    public final void setFlagM(byte value) { flagM = value; }

    public final short getRatingY() { return boundsTop; }

    public final void setRatingY(short value) { boundsTop = value; }

    public final short getRatingX() { return boundsLeft; }

    public final void setRatingX(short value) { boundsLeft = value; }

    public final short getBaseRatingY() { return cropTop; }

    public final short getBaseRatingX() { return cropLeft; }

    public final int getSpanAValue() { return spanA; }

    public final int getSpanBValue() { return spanB; }

    /**
     * Widens the short scaleW to int; getScaleWValue and getBoostValue return the same field as a
     * short.
     */
    public final int getScaleW() { return scaleW; }

    public final void setScaleW(short value) { scaleW = value; }

    public final short getScaleWValue() { return scaleW; }

    public final byte getFlagL() { return flagL; }

    public final void setFlagL(byte value) { flagL = value; }

    /**
     * These are more names for spanA and spanB, and each returns the stored field unchanged.
     */
    public final int getAttackA() { return spanA; }

    public final int getAttackB() { return spanB; }

    public final int getFifthMinBonus() { return spanA; }

    public final int getFifthMaxBonus() { return spanB; }

    public final int getBaseAttack() { return spanA; }

    public final int getBaseDefense() { return spanB; }

    public final int getTotalsD() { return spanA; }

    /**
     * Min returns the first int of a pair and Max the second; frames built by parseFromReader hold
     * the same value in both.
     */
    public final int getDamageMinA() { return timeA; }

    public final int getDamageMaxA() { return timeB; }

    public final int getDamageMinB() { return delayA; }

    public final int getDamageMaxB() { return delayB; }

    public final int getDamageMinC() { return durationA; }

    public final int getDamageMaxC() { return durationB; }

    public final int getDamageMinD() { return rangeA; }

    public final int getDamageMaxD() { return rangeB; }

    public final int getDamageMinF() { return stepA; }

    public final int getDamageMaxF() { return stepB; }

    /**
     * The bonus getters return minAField, minBField, stateI and markerB through markerF under
     * other names; all stay 0 for frames built by parseFromReader.
     */
    public final short getBonusA() { return minAField; }

    public final short getBonusB() { return minBField; }

    public final short getBonusC() { return stateI; }

    public final short getBonusE() { return markerB; }

    public final short getBonusF() { return markerC; }

    public final short getBonusG() { return markerD; }

    public final short getBonusH() { return markerE; }

    public final short getBonusI() { return markerF; }

    /**
     * The resist and reduction getters map to stateA through stateH, which parseFromReader fills
     * from the template's range, level, zone and price getters.
     */
    public final short getResistA() { return stateA; }

    public final short getResistB() { return stateB; }

    public final short getResistC() { return stateC; }

    public final short getResistD() { return stateD; }

    public final short getResistE() { return stateE; }

    public final short getResistF() { return stateF; }

    public final short getReductionA() { return stateG; }

    public final short getReductionB() { return stateH; }

    public final short getShiftA() { return pivotA; }

    public final void setShiftA(short value) { pivotA = value; }

    public final short getShiftB() { return pivotB; }

    public final void setShiftB(short value) { pivotB = value; }

    /**
     * capA is exposed as Minimum and capB as Threshold, MinDelay and DelayC; the setters write the
     * same two fields.
     */
    public final int getMinimum() { return capA; }

    public final void setMinimum(int value) { capA = value; }

    public final int getThreshold() { return capB; }

    public final void setThreshold(int value) { capB = value; }

    public final int getMinDelay() { return capB; }

    public final int getDelayC() { return capB; }

    public final short getBoostValue() { return scaleW; }

    public final void setBoostValue(short value) { scaleW = value; }

    public final byte getSideFlag() { return flagO; }

    /**
     * HitTier and CritTier both return flagQ, so they always agree.
     */
    public final byte getHitTier() { return flagQ; }

    public final byte getCritTier() { return flagQ; }

    /**
     * RecoverRate and BoostRate both return flagF; setBoostRate and setFlagF write it, while
     * getBaseBoostRate keeps the parse-time value.
     */
    public final byte getRecoverRate() { return flagF; }

    public final byte getBoostRate() { return flagF; }

    public final void setBoostRate(byte value) { flagF = value; }

    public final byte getBaseBoostRate() { return baseFlagF; }

    public final byte getDrainRate() { return flagG; }

    public final void setDrainRate(byte value) { flagG = value; }

    public final byte getBaseDrainRate() { return baseFlagG; }

    public final byte getChance() { return flagC; }

    public final byte getSpeed() { return flagD; }

    public final byte getFrameInterval() { return flagD; }

    public final int getHpCap() { return totalB.get(); }

    public final int getSpCap() { return totalD.get(); }

    /**
     * ThirdRate and TotalsC both return flagM, the last of the seven flag bytes that parseWithSlot
     * reads.
     */
    public final byte getThirdRate() { return flagM; }

    public final byte getTotalsC() { return flagM; }

    // HP regenerated every 5 s (x10) and MP regeneration bonus in percent (item attributes 0x506/0x507);
    // the stat block the server sends carries neither, so both keep their default
    private short hpRegen;
    private short mpRegenBonus;

    public final short getHpRegen() { return hpRegen; }

    public final short getMpRegenBonus() { return mpRegenBonus; }

    // poison duration reduction in percent (item attribute 0x310), likewise not in the stat block
    private short durationReduction;

    public final short getDurationReduction() { return durationReduction; }
}
