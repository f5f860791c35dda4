/*
 * Tests HTMLDigitalCapture against the NBioBSP library, whose finger is the text file that Finger
 * writes and names in the environment before each test. One test captures directly and checks the
 * FIR, the saved image and its Base64; the other runs the applet host and checks the JavaScript
 * calls it prints for the page.
 */
package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;


import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import browser.AppletHost;
import wfr.util.biometry.Finger;
import wfr.util.biometry.fingerprint.nitgen.Hamster;

public class HTMLDigitalCaptureTest {

    @Before
    public void finger() throws Exception {
        // Skips the tests on aarch64, where JNA cannot load the native library.
        Finger.assumeNativeLibrary();
        // Every capture reads these bytes as the finger image.
        Finger.put("digital capturada");
    }

    @Test
    public void captureReturnsFirAndSavesImage() throws Exception {
        // java.io.tmpdir sem a barra final, como no Linux: a imagem fica dentro da pasta
        Path image = Paths.get(System.getProperty("java.io.tmpdir"), "captured.jpg");
        // Deleting first makes the check read the image written by this capture.
        Files.deleteIfExists(image);
        HTMLDigitalCapture capture = new HTMLDigitalCapture("/tmp");
        String fir = capture.capture(1, 10);
        // tipo 1 cadastra: o FIR é o do cadastro no driver
        Hamster enroll = new Hamster();
        enroll.capture(1, 0);
        assertEquals(enroll.getLastFIRText(), fir);
        // The saved image holds exactly the finger bytes, and getLastImgBase64 is their Base64.
        assertEquals("digital capturada", new String(Files.readAllBytes(image), "UTF-8"));
        assertEquals(java.util.Base64.getEncoder().encodeToString("digital capturada".getBytes("UTF-8")),
                capture.getLastImgBase64());
    }

    @Test
    public void appletHandsTheCaptureToThePage() throws Exception {
        // The applet needs a display, so the test is skipped when headless.
        Assume.assumeFalse("sem display: o applet precisa de um (xvfb-run)", java.awt.GraphicsEnvironment.isHeadless());
        PrintStream console = System.out;
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        // The applet prints its JavaScript calls to System.out, which is captured and restored in
        // the finally.
        System.setOut(new PrintStream(page, true, "UTF-8"));
        try {
            AppletHost.main(new String[] {"type=2"});
        } finally {
            System.setOut(console);
        }
        // The FIR the applet printed must equal a fresh type 2 capture of the same finger.
        String fir = new HTMLDigitalCapture("/tmp").capture(2, 10);
        assertEquals("setFir('" + fir + "');\nsetImg('/tmp/captured.jpg');\nsetImgBase64('"
                + java.util.Base64.getEncoder().encodeToString("digital capturada".getBytes("UTF-8")) + "');\nfinalize();\n",
                page.toString("UTF-8"));
    }
}
