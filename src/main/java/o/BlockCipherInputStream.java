/*
 * Reads the wrapped stream eight bytes at a time and passes each block through BlockCipher.crypt,
 * using round keys built once in the constructor. In chaining mode, each block is also combined
 * with the previous raw input block. Every read path goes through fillBlock, which reads one byte
 * ahead so it can tell when the current block is the last one and drop its padding. Callers are
 * then served from the block buffer until readPos reaches blockLength.
 */
package o;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlockCipherInputStream extends FilterInputStream {
    private static final int DATA_BLOCK_LENGTH = 8;
    private static final int CIPHER_BLOCK_CHAINING = 2;

    /**
     * Built once from the caller's key array and the clamped round count; forwardKeys and
     * reverseKeys are handed to every crypt call.
     */
    private RoundKeys keys;
    private int mode;
    /**
     * Holds the current block, first as raw input and then, after processBlock, as output bytes
     * served to callers.
     */
    private byte[] block;
    /**
     * In chaining mode, keeps a copy of the raw input block so it can become the next chain value
     * after the output has been XORed.
     */
    private byte[] savedBlock;
    // One byte read ahead, so the last block can be recognized
    private int pendingByte = Integer.MAX_VALUE;
    /**
     * The value XORed into each output block in chaining mode: the IV at first, then the previous
     * raw input block.
     */
    private byte[] chain;
    /**
     * Index of the next byte to return from block; a value of DATA_BLOCK_LENGTH means the block is
     * used up and a new one must be read.
     */
    private int readPos;
    private int blockLength;
    private final int rounds;
    private int[] cipherOutput;

    public BlockCipherInputStream(InputStream in, int[] keys, byte[] iv, int rounds,
                                  boolean encryption, int cipherMode) {
        super(in);
        // Clamps rounds to the range 3..16, so a request for 20 rounds uses 16 and a request for 1
        // uses 3.
        this.rounds = Math.min(Math.max(rounds, 3), 16);
        this.block = new byte[DATA_BLOCK_LENGTH];
        this.chain = new byte[DATA_BLOCK_LENGTH];
        this.savedBlock = new byte[DATA_BLOCK_LENGTH];
        this.cipherOutput = new int[2];
        // Starting readPos at the block length makes the first fillBlock read a full block.
        this.readPos = DATA_BLOCK_LENGTH;
        this.blockLength = DATA_BLOCK_LENGTH;
        this.mode = cipherMode;
        if (mode == CIPHER_BLOCK_CHAINING) {
            // Needs at least eight IV bytes in chaining mode; otherwise arraycopy throws.
            System.arraycopy(iv, 0, this.chain, 0, DATA_BLOCK_LENGTH);
        }
        this.keys = new RoundKeys(keys, this.rounds, true, encryption);
    }

    public int read() throws IOException {
        fillBlock();
        if (readPos < blockLength) {
            return block[readPos++] & 0xff;
        }
        return -1;
    }

    public int read(byte[] data, int start, int len) throws IOException {
        int end = start + len;
        for (int i = start; i < end; i++) {
            fillBlock();
            if (readPos < blockLength) {
                data[i] = block[readPos++];
            } else {
                if (i == start) {
                    return -1;
                }

                // Equals i - start, the number of bytes copied so far; for example, start 0, len
                // 10, stopping at i 6 returns 6.
                return len - (end - i);
            }
        }

        return len;
    }

    /**
     * Skips by reading single bytes, so each skipped byte still goes through block processing.
     */
    public long skip(long amount) throws IOException {
        long count;
        for (count = 0L; count < amount; ++count) {
            if (this.read() == -1) {
                break;
            }
        }

        return count;
    }

    public int available() throws IOException {
        // May block on the wrapped stream, since fillBlock reads ahead; the result counts only the
        // bytes left in the current processed block.
        this.fillBlock();
        return this.blockLength - this.readPos;
    }

    public boolean markSupported() {
        return false;
    }

    private void processBlock() {
        if (mode == CIPHER_BLOCK_CHAINING) {
            System.arraycopy(block, 0, this.savedBlock, 0, block.length);
        }

        // Packs the eight bytes into two big-endian ints; the masks undo sign extension of
        // negative bytes.
        this.cipherOutput[0] = block[0] << 24 & 0xff000000 | block[1] << 16 & 0xff0000
                | block[2] << 8 & 0xff00 | block[3] & 0xff;
        this.cipherOutput[1] = block[4] << 24 & 0xff000000 | block[5] << 16 & 0xff0000
                | block[6] << 8 & 0xff00 | block[7] & 0xff;
        BlockCipher.crypt(this.cipherOutput[0], this.cipherOutput[1], false, this.rounds,
                this.keys.forwardKeys,
                this.keys.reverseKeys, this.cipherOutput);
        this.block[0] = (byte) (this.cipherOutput[0] >> 24);
        this.block[1] = (byte) (this.cipherOutput[0] >> 16);
        this.block[2] = (byte) (this.cipherOutput[0] >> 8);
        this.block[3] = (byte) this.cipherOutput[0];
        this.block[4] = (byte) (this.cipherOutput[1] >> 24);
        this.block[5] = (byte) (this.cipherOutput[1] >> 16);
        this.block[6] = (byte) (this.cipherOutput[1] >> 8);
        this.block[7] = (byte) this.cipherOutput[1];
        // The XOR must happen after crypt, and chain is replaced only afterwards, so each block
        // uses the previous block's raw input.
        if (this.mode == CIPHER_BLOCK_CHAINING) {
            this.xorChain();
            System.arraycopy(this.savedBlock, 0, this.chain, 0, this.savedBlock.length);
        }

    }

    private void xorChain() {
        for (int i = 0; i < DATA_BLOCK_LENGTH; ++i) {
            this.block[i] ^= this.chain[i];
        }
    }

    private int fillBlock() throws IOException {
        // Integer.MAX_VALUE marks that no byte has been read ahead yet; this happens only on the
        // first call.
        if (pendingByte == Integer.MAX_VALUE) {
            pendingByte = in.read();
        }

        if (readPos == DATA_BLOCK_LENGTH) {
            block[0] = (byte) pendingByte;
            // Input that ends exactly where a new block should start makes this throw, including
            // empty input.
            if (pendingByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }

            int read = 1;
            do {
                // Loops because a single read may return fewer bytes than asked for; a partial
                // final block ends in the exception below.
                int count = in.read(block, read, DATA_BLOCK_LENGTH - read);
                if (count <= 0) {
                    break;
                }
                read += count;
            } while (read < DATA_BLOCK_LENGTH);

            if (read < DATA_BLOCK_LENGTH) {
                throw new IllegalStateException("unexpected block size");
            }

            processBlock();
            pendingByte = in.read();
            readPos = 0;
            // The last block's final byte holds the padding length
            blockLength = pendingByte < 0 ? DATA_BLOCK_LENGTH - (block[DATA_BLOCK_LENGTH - 1] & 255) : DATA_BLOCK_LENGTH;
        }

        return blockLength;
    }

}
