/*
 * Checks that BlockCipherInputStream turns ciphertext back into the plain bytes in ECB and CBC
 * modes and throws when the input ends inside a block. The encrypt helper builds input the stream
 * must undo: padding, CBC chaining from the IV, and BlockCipher with the forward keys.
 */
package o;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class BlockCipherInputStreamTest {
    private static final int[] KEY = {0x01234567, 0x89abcdef, 0x0f1e2d3c, 0x4b5a6978};
    private static final byte[] IV = {9, 8, 7, 6, 5, 4, 3, 2};
    private static final int ROUNDS = 16;
    private static final int ECB = 0;
    private static final int CBC = 2;

    @Test
    public void readsThePlainBytesInBothModes() throws IOException {
        byte[] text = "more than one block of text".getBytes();
        for (int mode : new int[] {ECB, CBC}) {
            // Lengths 16 to 23 cover every remainder mod 8, so the padding runs from 8 bytes at
            // length 16 down to 1 byte at length 23.
            for (int length = 16; length < 24; length++) {
                byte[] plain = Arrays.copyOf(text, length);
                byte[] data = encrypt(plain, mode);
                // The first length bytes of ciphertext must differ from the plain text, which
                // proves the bytes were actually transformed.
                assertFalse(Arrays.equals(plain, Arrays.copyOf(data, length)));
                InputStream in = stream(data, mode);
                assertArrayEquals(plain, in.readAllBytes());
                // Once the padding is stripped, the stream must report end of input.
                assertEquals(-1, in.read());
            }
        }
    }

    @Test(expected = IllegalStateException.class)
    public void inputEndingInsideABlockThrows() throws IOException {
        // 12 bytes pad to 16, and cutting 3 leaves 13, ending 5 bytes into the second block.
        byte[] data = encrypt(new byte[12], CBC);
        stream(Arrays.copyOf(data, data.length - 3), CBC).readAllBytes();
    }

    private static InputStream stream(byte[] data, int mode) {
        return new BlockCipherInputStream(new ByteArrayInputStream(data), KEY, IV, ROUNDS, false, mode);
    }

    // Pads with 1 to 8 bytes, the last giving their count, and encrypts block by block
    private static byte[] encrypt(byte[] plain, int mode) {
        // The padding is never 0: a length divisible by 8, such as 16, gets a whole extra block
        // whose last byte is 8.
        int padding = 8 - plain.length % 8;
        ByteBuffer data = ByteBuffer.wrap(Arrays.copyOf(plain, plain.length + padding));
        // Only the final byte holds the count; the other pad bytes stay 0 from copyOf.
        data.put(data.limit() - 1, (byte) padding);
        RoundKeys keys = new RoundKeys(KEY, ROUNDS, true, true);
        byte[] chain = IV.clone();
        int[] out = new int[2];
        for (int i = 0; i < data.limit(); i += 8) {
            // In CBC each plain block is XORed with the previous ciphertext block, and the first
            // block with the IV.
            for (int j = 0; mode == CBC && j < 8; j++) {
                data.put(i + j, (byte) (data.get(i + j) ^ chain[j]));
            }
            // ByteBuffer reads and writes big-endian by default, so bytes 0 to 3 of each block
            // form the left half.
            BlockCipher.crypt(data.getInt(i), data.getInt(i + 4), true, ROUNDS, keys.forwardKeys, keys.reverseKeys, out);
            data.putInt(i, out[0]).putInt(i + 4, out[1]);
            // chain is copied from the ciphertext just written. In ECB it is updated but never
            // read.
            chain = Arrays.copyOfRange(data.array(), i, i + 8);
        }
        return data.array();
    }
}
