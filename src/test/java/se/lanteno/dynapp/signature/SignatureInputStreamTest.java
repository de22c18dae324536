/*
 * Checks that DataProvider streams of bootstrapped data files are checked against a signature. The
 * unchanged bytes of page.html pass through as they are. After one bit of the file is flipped,
 * reading to the end throws SignatureVerificationException, and so does a read that follows a skip
 * over the whole file.
 */
package se.lanteno.dynapp.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.lanteno.dynapp.Bootstrap;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.IO;

@RunWith(RobolectricTestRunner.class)
public class SignatureInputStreamTest {

    @Test
    public void passesSignedBytesAndRefusesTamperedOnesReadOrSkipped() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bootstrap.bootstrap(app);
        DataProvider provider = new DataProvider(app);
        File file = new File(Bootstrap.getDataDir(app), "page.html");
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The first read, before any change, must return the file's exact content.
        assertEquals(new String(bytes, "UTF-8"), new String(IO.toByteArray(provider.getInputStream("page.html")), "UTF-8"));

        // Flips the lowest bit of the second-to-last byte, which puts the change near the end of
        // the stream.
        bytes[bytes.length - 2] ^= 1;
        Files.write(file.toPath(), bytes);
        try {
            IO.toByteArray(provider.getInputStream("page.html"));
            fail("tampered bytes were passed");
        } catch (SignatureVerificationException expected) {
        }
        InputStream in = provider.getInputStream("page.html");
        // Skipping every byte must still feed those bytes to the check, so the read that follows
        // fails instead of returning end of stream.
        in.skip(bytes.length);
        try {
            in.read();
            fail("tampered bytes were skipped unchecked");
        } catch (SignatureVerificationException expected) {
        }
    }
}
