/*
 * Runs one capture on the Hamster driver with type 2 and timeout -1, saves the image string's
 * bytes to a file, then prints the text.
 */
package wfr.util.biometry;

import wfr.util.Functions;
import wfr.util.biometry.fingerprint.nitgen.Hamster;

public class DriverTest {

	public static void main(String[] args) throws Exception {
		Driver finger = new Hamster();
		finger.capture(2, -1);
		Functions.saveBytesToFile(finger.getLastFIRImage().getBytes(), "c:\\captured.jpg");
		System.out.print(finger.getLastFIRText());
	}

}
