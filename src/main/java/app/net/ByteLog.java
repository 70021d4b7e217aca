/*
 * Scrambles and unscrambles byte buffers with four 256-byte tables built by clear(), and encrypt
 * exactly undoes decrypt when both run at the same stream position. Each direction advances its
 * own 16-bit index once per byte, so both ends must call clear() at the same point and then
 * process the same bytes in the same order. The low byte of an index picks entries of tableA and
 * xorTable, and the high byte picks entries of tableB and andTable.
 */
package app.net;

/**
 * Byte stream scrambler driven by two quadratic sequences; each direction keeps its own running index.
 */
public final class ByteLog {
    /**
     * Coefficients and starting value of the sequence that fills tableA; the B fields below play
     * the same role for tableB.
     */
    private byte quadA = 34;
    private byte linA = 54;
    private byte constA = 123;
    private byte seedA = 111;
    private byte quadB = 65;
    private byte linB = 44;
    private byte constB = 78;
    private byte seedB = 123;
    /**
     * All four tables stay empty until clear() fills them, so clear() must run before the first
     * encrypt or decrypt.
     */
    public byte[] tableA = new byte[256];
    public byte[] tableB = new byte[256];
    public byte[] xorTable = new byte[256];
    public byte[] andTable = new byte[256];
    public short encryptIndex;
    public short decryptIndex;

    private static int readInt(byte[] bArr, int i2) {
        return (bArr[i2 + 3] << 24) | (bArr[i2] & 255) | ((bArr[i2 + 1] & 255) << 8) | ((bArr[i2 + 2] & 255) << 16);
    }

    private static void writeInt(byte[] bArr, int i2, int i3) {
        bArr[i2 + 0] = (byte) (i3 & 255);
        bArr[i2 + 1] = (byte) ((65280 & i3) >> 8);
        bArr[i2 + 2] = (byte) ((16711680 & i3) >> 16);
        bArr[i2 + 3] = (byte) ((i3 & -16777216) >> 24);
    }

    public final void clear() {
        this.encryptIndex = 0;
        this.decryptIndex = 0;
        byte seed = this.seedA;
        // Each entry is the previous one fed through q*s*s + l*s + c. Java's % can give a negative
        // remainder, but the cast to byte keeps the same low eight bits. Example: tableA[0] = 111,
        // and 34*12321 + 54*111 + 123 = 425031, which leaves 71 modulo 256, so tableA[1] = 71.
        for (int i2 = 0; i2 < 256; i2++) {
            this.tableA[i2] = seed;
            seed = (byte) ((this.quadA * (seed * seed) + (this.linA * seed) + this.constA) % 256);
        }
        byte seed2 = this.seedB;
        for (int i3 = 0; i3 < 256; i3++) {
            this.tableB[i3] = seed2;
            seed2 = (byte) ((this.quadB * (seed2 * seed2) + (this.linB * seed2) + this.constB) % 256);
        }
        // Works four bytes at a time, but XOR and AND act bit by bit, so the result is the same as
        // combining byte by byte. Example: entry 0 gives 111 ^ 123 = 20 and 111 & 123 = 107.
        for (int i4 = 0; i4 < 256; i4 += 4) {
            int first = readInt(this.tableA, i4);
            int second = readInt(this.tableB, i4);
            writeInt(this.xorTable, i4, second ^ first);
            writeInt(this.andTable, i4, second & first);
        }
    }

    public final void encrypt(byte[] bArr, int length) {
        for (int i2 = 0; i2 < length; i2++) {
            // Swaps the nibbles first and then undoes decrypt's steps in reverse order; adding 256
            // minus a table byte is the same as subtracting it modulo 256.
            bArr[i2] = (byte) (((bArr[i2] & 15) << 4) | ((bArr[i2] & 240) >> 4));
            bArr[i2] = (byte) (bArr[i2] + (256 - this.andTable[(this.encryptIndex & 65280) >> 8]));
            bArr[i2] = (byte) (this.tableB[(this.encryptIndex & 65280) >> 8] ^ bArr[i2]);
            bArr[i2] = (byte) (bArr[i2] + (256 - this.xorTable[this.encryptIndex & 255]));
            bArr[i2] = (byte) (bArr[i2] ^ this.tableA[this.encryptIndex & 255]);
            this.encryptIndex = (short) (this.encryptIndex + 1);
        }
    }

    public final void decrypt(byte[] bArr, int start, int end) {
        for (int i3 = start; i3 < end; i3++) {
            bArr[i3] = (byte) (this.tableA[this.decryptIndex & 255] ^ bArr[i3]);
            bArr[i3] = (byte) (bArr[i3] + this.xorTable[this.decryptIndex & 255]);
            bArr[i3] = (byte) (this.tableB[(this.decryptIndex & 65280) >> 8] ^ bArr[i3]);
            bArr[i3] = (byte) (bArr[i3] + this.andTable[(this.decryptIndex & 65280) >> 8]);
            bArr[i3] = (byte) (((bArr[i3] & 15) << 4) | ((bArr[i3] & 240) >> 4));
            this.decryptIndex = (short) (this.decryptIndex + 1);
        }
    }
}
