/*
 * Manages the keys behind the app's encryption. An AES key is kept in the Android key store or, as
 * a fallback, wrapped with a key-store RSA key and saved in preferences. A 2048-byte random key
 * serves as FileEncryptor's XOR key. Those random bytes are stored only as AES-encrypted Base64
 * through encryptString, and getRandomKeyBytes decrypts and caches them. The ensure methods must
 * have created the key-store entries before the constructor's loadSecretKey can find a key;
 * without a key, the string methods return empty text and no random key is created.
 */
package unnamed;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.jalvonia.secure.notes.pages.AppCustom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.io.IOUtils;

public class SecretKeyManager {

	private final static String logTag = SecretKeyManager.class.toString();
 	/**
 	 * Null when neither the key-store key nor the wrapped key could be loaded. encryptString,
 	 * decryptString and storeRandomSeed then do nothing useful.
 	 */
 	public Key secretKey;
 	/**
 	 * Filled by the first successful getRandomKeyBytes and returned unchanged afterwards; nothing
 	 * clears it.
 	 */
 	private byte[] cachedKeyBytes;
	/**
	 * Written in front of every encrypted file and matched by FileEncryptor to recognise one. Its
	 * character count is the number of bytes skipped when decrypting.
	 */
	public final static String STORE_FILE_PROLOG_WITH_MARKER = "8CzUVuktibOLExIrl7T40H3AnZ6FMhqP" + "marker:" + "encrypted";
	public final static int STORE_FILE_PROLOG_LENGTH_WITH_MARKER = STORE_FILE_PROLOG_WITH_MARKER.length();

	public SecretKeyManager()
	{
		cachedKeyBytes = null;
		this.secretKey = loadSecretKey();
		// On first run this call creates and stores a seed but returns null, so the seed is only
		// read and cached on a later call.
		getRandomKeyBytes();
	}

	/**
	 * Call to generate seed for byte-key-bank
	 */
	public void storeRandomSeed()
	{
		SecureRandom rnd = new SecureRandom();
		byte[] bufferByte = new byte[2048];
		rnd.nextBytes(bufferByte);

		// The random bytes are dropped when no AES key is loaded, so nothing is stored and
		// getRandomKeyBytes keeps returning null.
		if(secretKey == null)
			return;

		// Sizes for this value: 2048 bytes become 2732 Base64 characters, which AES-CBC pads to
		// 2736 bytes; with the 16-byte IV, the stored text encodes 2752 bytes.
		String randomSeedEncrypted = encryptString(Base64.encodeToString(bufferByte, Base64.NO_WRAP));
		AppCustom.getAppPreferences().edit().putString("randomMedia", randomSeedEncrypted).apply();
	}

	/**
	 * @return Array of bytes generated in seed
	 */
 	public byte[] getRandomKeyBytes()
	{
		if(cachedKeyBytes != null)
			return cachedKeyBytes;

		String randomSeedEncrypted =
				AppCustom.getAppPreferences().getString("randomMedia", "");
		if (randomSeedEncrypted.isEmpty())
		{
			this.storeRandomSeed();
			return null;
		}
		else
		{
			String randomMediaSeedDecrypted = this.decryptString(randomSeedEncrypted);
			// An empty result, from a missing key or failed decryption, returns null and leaves
			// the cache empty, so the next call tries again.
			if (randomMediaSeedDecrypted.isEmpty())
				return null;
			try {
				// A seed stored before it was kept as Base64 reads as the UTF-8 bytes of its text
				cachedKeyBytes = randomMediaSeedDecrypted.matches("[A-Za-z0-9+/=]+")
						? Base64.decode(randomMediaSeedDecrypted, Base64.NO_WRAP) : randomMediaSeedDecrypted.getBytes("UTF-8");
				return cachedKeyBytes;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Returns true when the alias already exists or was just created, and false on any key-store
	 * error. The AES-256 key for CBC with PKCS7 padding stays inside the key store and is what
	 * loadSecretKey tries first.
	 */
	public static boolean ensureAesKeyExists() {
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);

			if(keyStore.containsAlias("TheSecret256BitKeyName")) {
				return true;
			} else {
				final KeyGenParameterSpec aesSpec = new KeyGenParameterSpec.Builder("TheSecret256BitKeyName",
						KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
						.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
						.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
						.setRandomizedEncryptionRequired(false)
						.setKeySize(256)
						.build();
				final KeyGenerator aesKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
				aesKeyGenerator.init(aesSpec);
				aesKeyGenerator.generateKey();
				return true;
            }
		} catch (KeyStoreException | NoSuchProviderException | InvalidAlgorithmParameterException |
				NoSuchAlgorithmException | CertificateException | IOException e) {
            e.printStackTrace();
            return false;
		}
	}

	/**
	 * Generates the RSA key pair and an RSA-wrapped AES key
	 * if the RSA key doesn't exist yet.
	 */
	public boolean ensureRsaKeyAndWrapKey(Context appContext)
	{
		try {
			final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			// Returns at once when the RSA alias exists, without checking that the wrapped key is
			// in preferences. That value is only written together with a new key pair.
			if (keyStore.containsAlias("RSA_Private_Key_KeyStore_ALIAS")) {
				return true;
			}
			// Create new key if needed
			Calendar notBefore = Calendar.getInstance();
			Calendar notAfter = Calendar.getInstance();
			// The pair's certificate is valid for 30 years from now, and its serial comes from the
			// alias text's hash, so it is the same on every device.
			notAfter.add(Calendar.YEAR, 30);
			KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(appContext)
					.setAlias("RSA_Private_Key_KeyStore_ALIAS")
					.setKeyType("RSA")
					.setSubject(new X500Principal("CN=RSA_Private_Key_KeyStore_ALIAS"))
					.setSerialNumber(BigInteger.valueOf(Math.abs("RSA_Private_Key_KeyStore_ALIAS".hashCode())))
					.setStartDate(notBefore.getTime())
					.setEndDate(notAfter.getTime())
					.build();
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
			generator.initialize(spec);
			generator.generateKeyPair();

			// This AES key is made in software rather than in the key store, so its raw 32 bytes
			// are available to wrap; only the RSA-encrypted copy is kept.
			final KeyGenerator aesKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
			aesKeyGenerator.init(256);
			Key aesKey = aesKeyGenerator.generateKey();
			byte[] key = aesKey.getEncoded();

			// Save the DEK by wrapping it
			// Using RSA public key without password protection
			KeyStore keyStore2 = KeyStore.getInstance("AndroidKeyStore");
			keyStore2.load(null);

			KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore2.getEntry("RSA_Private_Key_KeyStore_ALIAS", null);
			if (privateKeyEntry == null) {
				throw new MissingKeyEntryException("No entry found for alias: RSA_Private_Key_KeyStore_ALIAS. Seems that it hasn't been generated");
			}
			RSAPublicKey publicKey = (RSAPublicKey)privateKeyEntry.getCertificate().getPublicKey();

			// Encrypt the text
			Cipher cipher = getRsaCipher();
			if (cipher == null) {
				throw new NoSuchProviderException("Can't get Cipher for RSA encryption!");
			}
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CipherOutputStream cos = new CipherOutputStream(baos, cipher);
			cos.write(key);
			cos.close();
			byte[] bytes = baos.toByteArray();
			String encryptedKeyB64 = Base64.encodeToString(bytes, Base64.DEFAULT);

			// Store the wrapped key in preferences
			AppCustom.getAppPreferences().edit().putString("random", encryptedKeyB64).apply();
			return true;
		} catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException |
				NoSuchProviderException | InvalidAlgorithmParameterException |
				NoSuchPaddingException | UnrecoverableEntryException | InvalidKeyException |
				MissingKeyEntryException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null when every source fails; exceptions are logged and not thrown.
	 */
	public Key loadSecretKey()
	{
		Key secretKey = null;

		try 
		{
			// With key-store support, the key-store AES key is preferred and the wrapped key is
			// used only if that alias is absent. Without support, only the wrapped key is used.
			if (DeviceCapabilities.supportsKeyStore())
			{
				//Check existing of key
				KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
				keyStore.load(null);
                secretKey = keyStore.getKey("TheSecret256BitKeyName", null);

                //If the key isn't in the key store - fall back to the wrapped key
                if (secretKey == null)
                    secretKey = unwrapStoredKey();
            }
            else
            {
                secretKey = unwrapStoredKey();
			}
		}
		catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException |
				InvalidKeyException | NoSuchPaddingException |
				MissingKeyEntryException | UnrecoverableEntryException | NoSuchProviderException e)
		{
			e.printStackTrace();
		}
		return secretKey;
	}
	
	private Key unwrapStoredKey() throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
			UnrecoverableEntryException, CertificateException, NoSuchPaddingException, MissingKeyEntryException
	{
		String aesKeyEncryptedBase64 = AppCustom.getAppPreferences().getString("random", "");
		byte[] wrapppedBytes = Base64.decode(aesKeyEncryptedBase64, Base64.DEFAULT);
		byte[] aesKey = rsaDecrypt(wrapppedBytes);

		return new SecretKeySpec(aesKey, "AES");
	}
	
	private byte[] rsaDecrypt(byte[] encrypted) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException, MissingKeyEntryException {
		KeyStore keyStore1 = KeyStore.getInstance("AndroidKeyStore");
		keyStore1.load(null);
		KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore1.getEntry("RSA_Private_Key_KeyStore_ALIAS", null);
		if (privateKeyEntry == null) {
			throw new MissingKeyEntryException("No entry found for alias: RSA_Private_Key_KeyStore_ALIAS. Seems that it hasn't been generated");
		}
		Cipher cipher = getRsaCipher();
		if (cipher == null) {
			throw new NoSuchProviderException("Can't get Cipher for RSA encryption!");
		}
		cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

		ByteArrayInputStream bais = new ByteArrayInputStream(encrypted);
		CipherInputStream cis = new CipherInputStream(bais, cipher);
		byte[] decryptedBytes = IOUtils.toByteArray(cis);
		cis.close();
		return decryptedBytes;
	}

	/**
	 * Returns the RSA cipher from the provider suited to the device.
	 *
	 * @return {@link Cipher}
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 */
	private static Cipher getRsaCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
		// The same DeviceCapabilities check drives loadSecretKey, so wrapping and unwrapping pick
		// the same provider on a given device.
		final String PROVIDER;

		if (DeviceCapabilities.supportsKeyStore()) {
			PROVIDER = "AndroidKeyStoreBCWorkaround";
		} else {
			PROVIDER = "AndroidOpenSSL";
		}
		// Get the RSA Cipher Instance
		return Cipher.getInstance("RSA/ECB/PKCS1Padding", PROVIDER);
	}
	
	/**
	 * Returns Base64 of the IV followed by the ciphertext, with a fresh random IV per call, so
	 * equal inputs give different outputs. An empty string signals null or empty input, a missing
	 * key or any cipher error.
	 */
	public String encryptString(String sourceText)
	{
		String encryptedText = "";
		if (sourceText == null || sourceText.isEmpty() || this.secretKey == null) 
		{
			return encryptedText;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, new SecureRandom());
			byte[] encryptedBytes = cipher.doFinal(sourceText.getBytes("UTF-8"));
			byte[] iv = cipher.getIV();
			int mergedByteLength = iv.length + encryptedBytes.length;
			byte[] mergedIvEncBytes = new byte[mergedByteLength];
			System.arraycopy(iv, 0, mergedIvEncBytes, 0, iv.length);
			System.arraycopy(encryptedBytes, 0, mergedIvEncBytes, iv.length, encryptedBytes.length);
			encryptedText = Base64.encodeToString(mergedIvEncBytes, Base64.DEFAULT);
		} catch (NoSuchAlgorithmException | BadPaddingException | NoSuchPaddingException
				| IllegalBlockSizeException | UnsupportedEncodingException | InvalidKeyException e) 
		{
			e.printStackTrace();
			encryptedText = "";
		}
		return encryptedText;
	}

	public String decryptString(String sourceText)
	{
		String decryptedText = "";
		if (sourceText == null || sourceText.isEmpty() || this.secretKey == null)
		{
			return decryptedText;
		}
		try 
		{
			byte[] mergedWithIvBytes = Base64.decode(sourceText, Base64.DEFAULT);
			// The first 16 bytes are the IV, matching the AES block-sized IV that encryptString
			// puts in front; the rest is ciphertext.
			int ivSize = 16;
			byte[] ivFromStorage = new byte[ivSize];
			byte[] encryptedAsBytes = new byte[mergedWithIvBytes.length - ivSize];
			System.arraycopy(mergedWithIvBytes, 0, ivFromStorage, 0, ivSize);
			System.arraycopy(mergedWithIvBytes, ivSize, encryptedAsBytes, 0, encryptedAsBytes.length);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, this.secretKey, new IvParameterSpec(ivFromStorage));
			byte[] decryptedBytes = cipher.doFinal(encryptedAsBytes);
			decryptedText = new String(decryptedBytes);
		}
		catch (NoSuchAlgorithmException | BadPaddingException | NoSuchPaddingException
				| IllegalBlockSizeException | InvalidAlgorithmParameterException | InvalidKeyException e)
		{
			e.printStackTrace();
			decryptedText = "";
		}
		return decryptedText;
	}

	/**
	 * Stores the encrypted MD5 hex under "password" and hands the plain hash to LockScreenManager.
	 * If encryption yields nothing, neither happens and false is returned.
	 */
	public boolean storePassword(String password)
	{
		boolean passwordStored = false;

		String passwordHash = SecretKeyManager.md5Hex(password);
		String encryptedPassword = this.encryptString(passwordHash);
		if (encryptedPassword == null || encryptedPassword.isEmpty())
		{
			return passwordStored;
		}
		else
		{
			LockScreenManager.setPasswordHash(passwordHash);
			AppCustom.getAppPreferences().edit().putString("password", encryptedPassword).apply();
			passwordStored = true;
		}
		return passwordStored;
	}

	/**
	 * Each byte is written without a leading zero, so 0x0a adds "a" while 0xff adds "ff", and the
	 * result can be shorter than 32 characters. Any comparison must use this same function. The
	 * result is empty when MD5 is unavailable.
	 */
	public static String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte[] digest = md.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; ++i) {
				sb.append(Integer.toHexString((digest[i] & 0xFF)));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	}

	/**
	 * Reads the first-start flag that markKeysGenerated sets; it is false until then.
	 */
	public static boolean areKeysGenerated() {
		return AppCustom.getAppPreferences().getBoolean("isSecretKeysAreGeneratedOnTheFirstStartApp", false);
	}

	public static void markKeysGenerated() {
		AppCustom.getAppPreferences().edit().putBoolean("isSecretKeysAreGeneratedOnTheFirstStartApp", true).apply();
	}

	/**
	 * Non-static inner class extending Throwable. It is thrown when the RSA alias has no entry and
	 * is named explicitly in the callers' catch lists.
	 */
	final class MissingKeyEntryException extends Throwable{
		public MissingKeyEntryException(String message){
			super(message);
		}
	}
}
