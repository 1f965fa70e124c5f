// Stand-in for ProtectionStones' dev.espi.protectionstones.PSProtectBlock: the options of a kind of
// protection block; only the vertical reach is kept (-1 = the whole world height).
package dev.espi.protectionstones;

public class PSProtectBlock {

    public int yRadius;

    public PSProtectBlock(int yRadius) {
        this.yRadius = yRadius;
    }
}
