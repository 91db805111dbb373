/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding, using one key set at
 * construction. Each call re-initializes the single shared Cipher in the needed mode before
 * doFinal, so one instance cannot serve overlapping calls from several threads. Failures are
 * swallowed and reported as a null result.
 */
package it.app3.android.ut.crypt;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypto implements ICrypto {

	protected static final String TAG = "AESCrypto";
	private Cipher cipher;
	private final Key key;
	private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
	private IvParameterSpec ivParameter;

	public AESCrypto(byte[] key) {
		try {
			cipher = Cipher.getInstance(TRANSFORMATION);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
		}
		this.key = new SecretKeySpec(key, TRANSFORMATION);
	}

	private void initEncrypt() {
		ivParameter = new IvParameterSpec(new byte[16]);
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key, ivParameter);
		} catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
		}
	}

	private void initDecrypt() {
		ivParameter = new IvParameterSpec(new byte[16]);
		try {
			cipher.init(Cipher.DECRYPT_MODE, key, ivParameter);
		} catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
		}
	}

	@Override
	public byte[] encrypt(byte[] input) {

		// The cipher has to be switched back to encrypt mode here, because a previous decrypt call
		// may have left it in decrypt mode.
		initEncrypt();

		try {
			return cipher.doFinal(input);
		} catch (Exception e) {
		}

		// Returns null when doFinal fails, so callers must check the result before using it.
		return null;
	}

	@Override
	public byte[] decrypt(byte[] encryptedValue) {
		initDecrypt();
		try {
			return cipher.doFinal(encryptedValue);
		} catch (Exception e) {
			return null;
		}
	}

}
