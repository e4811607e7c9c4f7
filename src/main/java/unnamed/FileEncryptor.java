/*
 * Encrypts and decrypts files by XOR-ing each byte with a repeating key from
 * SecretKeyManager.getRandomKeyBytes, and marks encrypted files with a fixed header string.
 * processFile checks whether the file is already in the requested state, then hands a fresh stream
 * to processStream. processStream validates the input, checks free space and calls
 * writeXoredStream, writing through a temporary sibling file when source and destination are the
 * same. readDecryptedBytes applies the same XOR but returns the plain bytes in memory. Because XOR
 * is its own inverse, one loop serves both directions and only the header is written or skipped.
 */
package unnamed;

import com.jalvonia.secure.notes.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class FileEncryptor
{
	/**
	 * Returns null when the file is missing or empty, the key is unavailable, the header is absent
	 * or reading fails. Otherwise it returns the whole plaintext in one array, sized from the
	 * bytes left after the header.
	 */
	@SneakyThrows
	public static byte[] readDecryptedBytes(SecretKeyManager keyManager, File encryptedFile)
	{
		byte[] resultData = null;
		if(encryptedFile == null
		|| !encryptedFile.exists()
		|| FileUtils.sizeOf(encryptedFile) == 0
		|| keyManager == null
		|| keyManager.getRandomKeyBytes() == null
		|| keyManager.getRandomKeyBytes().length == 0){
			return null;
		}
		if(!isEncryptedFile(encryptedFile)){
			return resultData;
		}
		FileInputStream fileStream = null;
		ByteBuffer bbufitem = null;
		try {
			fileStream = new FileInputStream(encryptedFile);
			// First read to skip file header with marker
			fileStream.read(new byte[SecretKeyManager.STORE_FILE_PROLOG_LENGTH_WITH_MARKER]);
			final int bufferSize = 512 * 1024;
			byte[] bufferByte = new byte[bufferSize];
			bbufitem = ByteBuffer.allocate(fileStream.available());
			int read;
			// The key index carries over between chunks, so data byte k after the header always
			// uses key byte k mod key length. With a 2048-byte key, byte 3000 uses key[952];
			// writeXoredStream indexes the same way, so the two agree.
			int byteGovenIndex = 0;
			while ((read = fileStream.read(bufferByte)) != -1) {
				// Iterating all bytes read
				for(int i = 0 ; i < read ; i++){
					//If exceeded the keys - repeate from begin
					if (keyManager.getRandomKeyBytes().length == byteGovenIndex) {
						byteGovenIndex = 0;
					}
					//XOR the byte (as unsigned value) with the next key byte
					bufferByte[i] = (byte) (bufferByte[i] & 0xff ^ keyManager.getRandomKeyBytes()[byteGovenIndex]);
					++byteGovenIndex;
				}
				bbufitem.put(bufferByte, 0, read);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultData = null;
			bbufitem = null;
		} finally{
			try {
				if(fileStream != null)
					fileStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(bbufitem != null)
			resultData = bbufitem.array();
		return resultData;
	}

	/**
	 * Throws CryptoException for a missing, empty or keyless source. It returns true without
	 * writing when the file is already in the requested state, so an encrypted file never gets a
	 * second header and XOR pass.
	 */
	@SneakyThrows
	public static boolean processFile(final File sourceFile, final File resultFile, boolean encryptMode, SecretKeyManager keyManager) throws CryptoException
	{
		boolean result = false;
		if(sourceFile == null
		|| resultFile == null
		|| !sourceFile.exists()
		|| FileUtils.sizeOf(sourceFile) == 0
		|| keyManager.getRandomKeyBytes() == null)
		{
			throw new CryptoException(encryptMode
					? R.string.error_encrypting_file : R.string.error_decrypting_file);
		}
		InputStream is = null;
		try {
			is = new FileInputStream(sourceFile);
			// Nothing to do if the file is already in the requested state
			if ((encryptMode && hasEncryptedHeader(is))
			|| (!encryptMode && !hasEncryptedHeader(is))) {
				return true;
			}

			// If source and destination files are the same - write via temp file
			boolean useBufferResultFile = sourceFile.equals(resultFile);
			is = new FileInputStream(sourceFile);
			result = processStream(is, resultFile, useBufferResultFile, encryptMode, keyManager);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new CryptoException(encryptMode
					? R.string.error_encrypting_file : R.string.error_decrypting_file, e);
		} finally {
			IOUtils.closeQuietly(is);
		}
		return result;
	}

	/**
	 * Never returns false: every failure throws CryptoException after removing partial output, so
	 * a normal return means the destination holds the processed data.
	 */
	@SneakyThrows
	public static boolean processStream(InputStream fileStream, File destinationFile, boolean useBufferResultFile, boolean encryptMode, SecretKeyManager keyManager) throws CryptoException
	{
		boolean isReadyToWrite = isStreamUsable(fileStream, destinationFile, keyManager);
		if(!isReadyToWrite)
		{
			throw new CryptoException(encryptMode
					? R.string.error_encrypting_file : R.string.error_decrypting_file);
		}

		//Check how much free space is remainder
		if(!AttachmentStorage.hasEnoughSpace(destinationFile, fileStream))
		{
			throw new CryptoException(R.string.not_enough_free_space);
		}

		File resultFileBuffer = null;
		boolean result;
		if(useBufferResultFile) {
			// The temporary file sits beside the destination, for example bstmp_note.txt next to
			// note.txt, and replaces it only after writing succeeded.
			resultFileBuffer = new File(destinationFile.getParentFile(), "bstmp_" + destinationFile.getName());
			result = writeXoredStream(fileStream, resultFileBuffer, encryptMode, keyManager.getRandomKeyBytes());
		} else {
			result = writeXoredStream(fileStream, destinationFile, encryptMode, keyManager.getRandomKeyBytes());
		}
		if (result)
		{
			if(resultFileBuffer != null) {
				try {
					// The old destination is removed first because FileUtils.moveFile refuses to
					// overwrite an existing target.
					destinationFile.delete();
					FileUtils.moveFile(resultFileBuffer, destinationFile);
					resultFileBuffer.delete();
				}
				catch (Exception e) {
					throw new CryptoException(encryptMode
							? R.string.error_encrypting_file : R.string.error_decrypting_file, e.getMessage());
				}
			}
		}
		else
		{
			if (destinationFile.exists()) {
				destinationFile.delete();
			}
			if(resultFileBuffer != null) {
				resultFileBuffer.delete();
			}
			throw new CryptoException(encryptMode
					? R.string.error_encrypting_file : R.string.error_decrypting_file);
		}
		return result;
	}

	/**
	 * Replaces destinationFile with the XOR of the stream's bytes. In encrypt mode the header is
	 * written first; in decrypt mode it is read off the input and dropped. The input stream is
	 * always closed here, so callers cannot reuse it.
	 */
	@SneakyThrows
	private static boolean writeXoredStream(InputStream fileStream, File destinationFile, boolean encryptMode, byte[] keyBytes)
	{
		FileOutputStream fos = null;
		try {
			if(destinationFile.exists()){
				destinationFile.delete();
			}
			destinationFile.createNewFile();
			fos = new FileOutputStream(destinationFile);

			if(encryptMode)
				fos.write(SecretKeyManager.STORE_FILE_PROLOG_WITH_MARKER.getBytes("UTF-8"));
			else
				fileStream.read(new byte[SecretKeyManager.STORE_FILE_PROLOG_LENGTH_WITH_MARKER]);

			final int bufferSize = 512 * 1024;
			byte[] bufferByte = new byte[bufferSize];

			int read;
			int byteGovenIndex = 0;

			while ((read = fileStream.read(bufferByte)) != -1) {
				// Iterating all bytes read
				for(int i = 0 ; i < read ; i++){
					//If exceeded the keys - repeat from begin
					if (keyBytes.length == byteGovenIndex) {
						byteGovenIndex = 0;
					}
					//XOR the byte (as unsigned value) with the next key byte
					bufferByte[i] = (byte) (bufferByte[i] & 0xff ^ keyBytes[byteGovenIndex]);
					++byteGovenIndex;
				}
				fos.write(bufferByte, 0, read);
			}
			fileStream.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally{
			try {
				if(fileStream != null)
					fileStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Encrypted output counts as written only when it is longer than the header, meaning at
		// least one data byte was written. Decrypted output only has to exist.
		if (encryptMode && destinationFile.exists() && destinationFile.length() > SecretKeyManager.STORE_FILE_PROLOG_LENGTH_WITH_MARKER)
		{
			return true;
		}
		else if (!encryptMode && destinationFile.exists())
		{
			return true;
		}
		return false;
	}

	private static boolean isStreamUsable(InputStream fileStream, File destinationFile, SecretKeyManager keyManager)
	{
		try {
			if(fileStream == null
					|| destinationFile == null
					|| fileStream.available() == 0
					|| keyManager.getRandomKeyBytes() == null
					|| keyManager.getRandomKeyBytes().length == 0){
				return false;
			}
			else{
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isEncryptedFile(File tempFile)
	{
		if(tempFile == null || !tempFile.exists())
			return false;
		InputStream is = null;
		try {
			is = new FileInputStream(tempFile);
			return hasEncryptedHeader(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads the header bytes and closes the stream whatever the outcome, so the stream is spent
	 * after this call.
	 */
	private static boolean hasEncryptedHeader(InputStream is) {
		try {
			final byte[] prefixBuffer = new byte[SecretKeyManager.STORE_FILE_PROLOG_LENGTH_WITH_MARKER];

            // The input must be strictly longer than the header to count as encrypted, so a file
            // holding only the header returns false.
            if (is.available() <= SecretKeyManager.STORE_FILE_PROLOG_LENGTH_WITH_MARKER) {
                return false;
            }
            is.read(prefixBuffer, 0, SecretKeyManager.STORE_FILE_PROLOG_LENGTH_WITH_MARKER);
            return new String(prefixBuffer).equals(SecretKeyManager.STORE_FILE_PROLOG_WITH_MARKER);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
}
