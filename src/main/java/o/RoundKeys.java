/*
 * Builds BlockCipher's per-round subkeys from a short array of key words.
 */
package o;

/**
 * The round keys of {@link BlockCipher}, one per round, derived from the key words. The reverse keys,
 * which decrypting needs, are always made; the forward keys only for encryption.
 */
public class RoundKeys {
    /** The keys in round order, for encrypting; null unless asked for. */
    final int[] forwardKeys;
    /** The keys in reverse order, which undo the forward rounds. */
    final int[] reverseKeys;

    public RoundKeys(int[] keys, int rounds, boolean decryption, boolean encryption) {
        int[] schedule = new int[rounds];
        reverseKeys = new int[rounds];
        for (int i = 0; i < rounds; i++) {
            // Key words are reused in turn. For example, with 4 words, round 5 takes keys[1]
            // rotated left by 5, XORed with the constant times 6. The multiplication binds before
            // the XOR and wraps on int overflow.
            schedule[i] = Integer.rotateLeft(keys[i % keys.length], i) ^ 0x9E3779B9 * (i + 1);
            // With 16 rounds, round 0's key lands at reverse index 15 and round 15's at index 0.
            reverseKeys[rounds - 1 - i] = schedule[i];
        }
        forwardKeys = encryption ? schedule : null;
    }
}
