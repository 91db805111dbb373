package it.app3.android.ut.crypt;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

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
		// A fresh random IV for each message; encrypt puts it in front of the ciphertext.
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		ivParameter = new IvParameterSpec(iv);
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key, ivParameter);
		} catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
		}
	}

	private void initDecrypt(byte[] encryptedValue) {
		// The IV is the first 16 bytes of what encrypt returned.
		ivParameter = new IvParameterSpec(Arrays.copyOf(encryptedValue, 16));
		try {
			cipher.init(Cipher.DECRYPT_MODE, key, ivParameter);
		} catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
		}
	}

	@Override
	public byte[] encrypt(byte[] input) {

		initEncrypt();

		try {
			byte[] output = cipher.doFinal(input);
			byte[] result = Arrays.copyOf(ivParameter.getIV(), 16 + output.length);
			System.arraycopy(output, 0, result, 16, output.length);
			return result;
		} catch (Exception e) {
		}

		return null;
	}

	@Override
	public byte[] decrypt(byte[] encryptedValue) {
		initDecrypt(encryptedValue);
		try {
			return cipher.doFinal(encryptedValue, 16, encryptedValue.length - 16);
		} catch (Exception e) {
			return null;
		}
	}

}
