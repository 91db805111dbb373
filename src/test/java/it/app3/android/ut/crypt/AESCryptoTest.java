/*
 * Round-trips a short UTF-8 text through AESCrypto with a 16-byte key, checking the length of the
 * ciphertext, that it does not begin with the plaintext, and that a new instance built from the
 * same key decrypts it to the original bytes.
 */
package it.app3.android.ut.crypt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AESCryptoTest {

    @Test
    public void decryptGivesBackWhatEncryptHid() {
        byte[] key = "0123456789abcdef".getBytes(UTF_8);
        byte[] plain = "Piano di emergenza".getBytes(UTF_8);

        byte[] encrypted = new AESCrypto(key).encrypt(plain);

        // The 18-byte plaintext padded to whole 16-byte AES blocks makes 32 bytes.
        assertEquals(32, encrypted.length);
        assertFalse(Arrays.equals(plain, Arrays.copyOf(encrypted, plain.length)));
        // A separate instance decrypts, so no state from encrypt carries over.
        assertArrayEquals(plain, new AESCrypto(key).decrypt(encrypted));
    }
}
