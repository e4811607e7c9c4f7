/*
 * Checks the rules under the lock screens with Robolectric and an installed device key store:
 * RetryThrottle's blocking, SecretKeyManager's stored password and media seed, and FileEncryptor's
 * round trip. Most tests first make keys as the welcome tour does, then read them back or delete
 * the AES key entry to force failures. State passes between instances only through the
 * application's preferences, under "password" and "randomMedia", and through the key store, so
 * each check builds fresh objects to prove what was persisted.
 */
package com.jalvonia.secure.notes.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jalvonia.secure.notes.pages.AppCustom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import devicekeystore.DeviceKeyStore;
import unnamed.CryptoException;
import unnamed.FileEncryptor;
import unnamed.RetryThrottle;
import unnamed.SecretKeyManager;

/** The rules the lock and the keys rest on: throttling, stored secrets, file encryption. */
@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {

    @Before
    public void setUp() {
        // Runs before each test so that KeyStore.getInstance("AndroidKeyStore") finds a provider.
        DeviceKeyStore.install();
    }

    @Test
    public void throttleBlocksEveryFourthFailureForDoublingMinutes() {
        List<Date> blocks = new ArrayList<>();
        RetryThrottle throttle = new RetryThrottle(RuntimeEnvironment.getApplication());
        throttle.setListener(blocks::add);
        // Three failures leave the throttle open and the listener silent; the fourth reports a
        // block that ends about one minute from now.
        for (int i = 0; i < 3; i++) throttle.recordAttempt();
        assertTrue(throttle.isAllowed());
        assertTrue(blocks.isEmpty());

        throttle.recordAttempt();
        assertEquals(1, minutesFromNow(blocks.get(0)));
        // A fresh RetryThrottle on the same application also refuses, so the block is kept outside
        // the instance that recorded it.
        assertFalse(new RetryThrottle(RuntimeEnvironment.getApplication()).isAllowed()); // kept across screens

        // Four more failures give the second block, two minutes long: each block doubles the last.
        for (int i = 0; i < 4; i++) throttle.recordAttempt();
        assertEquals(2, minutesFromNow(blocks.get(blocks.size() - 1)));

        // After reset a new instance is allowed, so reset clears the kept state as well.
        throttle.reset();
        assertTrue(new RetryThrottle(RuntimeEnvironment.getApplication()).isAllowed());
    }

    @Test
    public void noPasswordIsStoredWithoutAKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Without the key entry storePassword has nothing to encrypt with: it must return false
        // and leave the "password" preference unset.
        keyStore.deleteEntry("TheSecret256BitKeyName");

        assertFalse(new SecretKeyManager().storePassword("2580"));
        assertNull(AppCustom.getAppPreferences().getString("password", null));
    }

    @Test
    public void theMediaSeedKeepsTheBytesItWasMadeOf() throws Exception {
        LockTestSupport.makeKeysAsTheWelcomeTourDoes();
        assertEquals(2048, new SecretKeyManager().getRandomKeyBytes().length); // none lost to text decoding

        // A seed stored as text before still gives the bytes that its files were encrypted with.
        byte[] random = new byte[2048];
        // Random(3) gives the same 2048 bytes every run; decoding them as UTF-8 replaces malformed
        // sequences, so text is a lossy form of random as an older stored seed would be.
        new Random(3).nextBytes(random);
        String text = new String(random, "UTF-8");
        AppCustom.getAppPreferences().edit().putString("randomMedia", new SecretKeyManager().encryptString(text)).apply();
        // The expected bytes are text encoded again as UTF-8, since that is all the stored string
        // still holds.
        assertArrayEquals(text.getBytes("UTF-8"), new SecretKeyManager().getRandomKeyBytes());
    }

    @Test
    public void aSeedThatCannotBeDecryptedGivesNoKeyBytesAndStaysStored() throws Exception {
        LockTestSupport.makeKeysAsTheWelcomeTourDoes();
        String seed = AppCustom.getAppPreferences().getString("randomMedia", null);
        // With the AES key gone the stored "randomMedia" value cannot be decrypted;
        // getRandomKeyBytes must return null and leave the stored string unchanged.
        LockTestSupport.removeTheSecretKey();

        assertNull(new SecretKeyManager().getRandomKeyBytes());
        assertEquals(seed, AppCustom.getAppPreferences().getString("randomMedia", null));
    }

    @Test
    public void anEncryptedFileDecryptsToTheOriginal() throws Exception {
        LockTestSupport.makeKeysAsTheWelcomeTourDoes();
        SecretKeyManager keys = new SecretKeyManager();
        // 700 KiB from Random(7), large enough that encryption runs over many reads.
        byte[] original = new byte[700 * 1024];
        new Random(7).nextBytes(original);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File encrypted = new File(dir, "photo.enc");
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000); // the device's free space

        // A content stream may hand out fewer bytes per read than asked for.
        FilterInputStream shortReads = new FilterInputStream(new ByteArrayInputStream(original)) {
            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                // Each read returns at most 1000 bytes, so 716,800 bytes arrive in 717 reads and
                // processStream must keep reading to the end of the stream.
                return super.read(b, off, Math.min(len, 1000));
            }
        };
        assertTrue(FileEncryptor.processStream(shortReads, encrypted, false, true, keys));
        assertTrue(FileEncryptor.isEncryptedFile(encrypted));
        byte[] stored = Files.readAllBytes(encrypted.toPath());
        // The body after STORE_FILE_PROLOG_LENGTH_WITH_MARKER bytes must differ from the original,
        // so the file is really encrypted, yet readDecryptedBytes must return the original.
        assertFalse(Arrays.equals(original, Arrays.copyOfRange(stored, SecretKeyManager.STORE_FILE_PROLOG_LENGTH_WITH_MARKER, stored.length)));
        assertArrayEquals(original, FileEncryptor.readDecryptedBytes(new SecretKeyManager(), encrypted));

        File extracted = new File(dir, "photo.jpg");
        // With false, processFile decrypts the stored file into a plain copy that must equal the
        // original.
        assertTrue(FileEncryptor.processFile(encrypted, extracted, false, new SecretKeyManager()));
        assertArrayEquals(original, Files.readAllBytes(extracted.toPath()));
    }

    @Test
    public void aFileThatCannotBeProcessedReachesTheCallerAsCryptoException() {
        LockTestSupport.makeKeysAsTheWelcomeTourDoes();
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing");
        // Encrypting a file that does not exist must throw CryptoException whose messageToShow is
        // the encryption error text.
        CryptoException e = assertThrows(CryptoException.class,
                () -> FileEncryptor.processFile(missing, new File(missing.getPath() + ".out"), true, new SecretKeyManager()));
        assertEquals("Error encrypting the file", e.messageToShow);
    }

    private static long minutesFromNow(Date until) {
        // Rounds the time left to whole minutes, e.g. 119,500 ms gives 1.99 and rounds to 2, so
        // the few milliseconds the test takes do not change the result.
        return Math.round((until.getTime() - System.currentTimeMillis()) / 60000.0);
    }
}
