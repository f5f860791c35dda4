/*
 * Defines a biometric capture device: capture may throw BiometricDriverError, and the getters
 * return the text and image from the last capture.
 */
package wfr.util.biometry;

public abstract class Driver {
	
	public abstract boolean capture(int scanType, int timeout) throws BiometricDriverError;
	public abstract String getLastFIRText();
	public abstract String getLastFIRImage();   
    
	public static class BiometricDriverError extends Exception {
		private static final long serialVersionUID = 7608738164363771181L;
		public BiometricDriverError(String arg) {
			super(arg); 
		}
	}
}
