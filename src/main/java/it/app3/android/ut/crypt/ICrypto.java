/*
 * Defines the contract for encrypting and decrypting byte arrays, which AESCrypto implements.
 */
package it.app3.android.ut.crypt;

public interface ICrypto {

	byte[] encrypt(byte[] data);

	byte[] decrypt(byte[] data);

}
