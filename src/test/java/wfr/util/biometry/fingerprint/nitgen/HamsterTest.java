/*
 * Tests the Hamster driver against the static input that Finger sets up: capturing with modes 1
 * and 2 must each give a FIR text, and a failing device or capture must throw BiometricDriverError
 * with an exact message.
 */
package wfr.util.biometry.fingerprint.nitgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import wfr.util.biometry.Driver;
import wfr.util.biometry.Finger;

public class HamsterTest {

    @Before
    public void nativeLibrary() {
        // Runs before each test, and both tests rely on it.
        Finger.assumeNativeLibrary();
    }

    @Test
    public void enrollAndAuditGiveFirAndImage() throws Exception {
        Finger.put("digital de teste");
        Driver driver = new Hamster();
        assertTrue(driver.capture(1, 0));
        String enroll = driver.getLastFIRText();
        // The image must equal exactly the text given to Finger.put.
        assertEquals("digital de teste", driver.getLastFIRImage());
        assertTrue(driver.capture(2, 0));
        assertFalse(driver.getLastFIRText().isEmpty());
        // The mode 2 capture must give a FIR that differs from the mode 1 one.
        assertFalse(enroll.equals(driver.getLastFIRText()));
    }

    private static void assertCaptureFails(String message) {
        try {
            new Hamster().capture(2, 0);
            // Reached when capture returns, even with false, so only a thrown BiometricDriverError
            // passes.
            fail();
        } catch (Driver.BiometricDriverError e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void deviceOrCaptureFailureThrows() throws Exception {
        Finger.name(null);
        assertCaptureFails("Device open failed");
        // A named path must get past device open and fail at capture instead.
        Finger.name("/nenhum/dedo.txt");
        assertCaptureFails("Capture failed (515)");
    }
}
