/*
 * Encrypts or decrypts one 8-byte block, given as two ints, with round keys from RoundKeys.
 */
package o;

/** A Feistel network over the two 32-bit halves of an 8-byte block. */
public final class BlockCipher {
    private BlockCipher() {
    }

    public static void crypt(int left, int right, boolean encrypt, int rounds,
                             int[] forwardKeys, int[] reverseKeys, int[] out) {
        int[] keys = encrypt ? forwardKeys : reverseKeys;
        // rounds must not exceed the length of the chosen key array, or keys[i] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < rounds; i++) {
            int mixed = right ^ keys[i];
            int next = left ^ (Integer.rotateLeft(mixed, 7) + mixed * 0x9E3779B1);
            left = right;
            right = next;
        }
        // The halves are written swapped, so running the output through the same rounds with the
        // reverse keys gives back the input.
        out[0] = right;
        out[1] = left;
    }
}
