/*
 * Captures a fingerprint, returns its text-encoded template and leaves the image at the path
 * getLastImg gives, which getLastImgBase64 reads back. The Windows branch drives a COM object
 * through Jacob on an STA thread, registers the DLL from dir on the first creation failure, and
 * maps error codes to the nested exceptions using messages that callers register through addError.
 * so() caches the first word of os.name. The saveBytesToFile helpers write bytes to disk after
 * creating the parent directories.
 */
package wfr.sys.HTMLInterface;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.oreilly.servlet.Base64Encoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import wfr.util.Settings;
import wfr.util.biometry.Driver;
import wfr.util.biometry.fingerprint.nitgen.Hamster;

/**
 * Captures a fingerprint. On Windows it uses the NBioBSP COM component, elsewhere the Hamster
 * driver. The image always goes to "captured.jpg" in java.io.tmpdir.
 */
public class HTMLDigitalCapture {
	/**
	 * Folder that holds regsvr32.exe, the DLL and the skin file, joined with "/".
	 */
	private String dir;
	/**
	 * Messages looked up when an exception is thrown; a key never passed to addError yields a null
	 * message.
	 */
	private Map<DigitalCaptureErrors, String> errors = new HashMap<DigitalCaptureErrors, String>();
	/**
	 * Applied only when non-null and non-empty.
	 */
	private String skinFileName = null;

	public void setSkinFileName(String filename) {
		skinFileName = filename;
	}
	
	public HTMLDigitalCapture(String dir) {
		this.dir = dir;
	}
	
	public void addError(DigitalCaptureErrors key, String value) {
		errors.put(key, value);
	}
    
	public String getLastImg() {
		// A fixed name, so each capture overwrites the previous image, and every instance uses the
		// same file.
		return new File(System.getProperty("java.io.tmpdir"), "captured.jpg").getPath();		
	}
	
	public String getLastImgBase64() throws Exception {		
		return Base64Encoder.encode(getBytesFromFile(getLastImg()));
	}
	
	private static String SO = null;
	
	public static String so() {
		if (SO == null) {
			// Computed once, e.g. "Windows 10" gives "Windows"; isWindows compares ignoring case.
			SO = System.getProperty("os.name");
			if (SO.indexOf(' ') > -1)
				SO = SO.substring(0, SO.indexOf(' '));
		}
		return SO;
	}
	

	public static boolean isWindows() {
		return so().equalsIgnoreCase("Windows");
	}
	
	public static void saveBytesToFile(StringBuffer b, String filename) throws IOException {
		// The text is encoded with Settings.CHARSET before writing.
		saveBytesToFile(b.toString().getBytes(Settings.CHARSET), filename);
	}
	
	public static void saveBytesToFile(byte[] b, String filename) throws IOException {		
		// Parent directories are created first; FileOutputStream replaces an existing file.
		new File(new File(filename).getParent()).mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {      
			in = new ByteArrayInputStream(b);
			out = new FileOutputStream(filename);
			byte[] buf = new byte[1024];
			int count = 0;
			// read returns -1 at the end; an empty array gives an empty file.
			while ((count = in.read(buf)) >= 0) {        	
				out.write(buf, 0, count);
			}
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}
	
	public static void saveBytesToFile(byte[] b, File file) throws IOException {
		new File(file.getParent()).mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {      
			in = new ByteArrayInputStream(b);
			out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int count = 0;
			while ((count = in.read(buf)) >= 0) {        	
				out.write(buf, 0, count);
			}
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}
	
	/**
	 * 
	 * @param timeout Tempo expresso em SEGUNDOS
	 */
	public String capture(int captureType, int timeout) throws Exception {		
		// captureType 1 enrolls, 2 captures; timeout is in seconds on this branch.
		if (isWindows()) {
			int err = 0;
			String fir = "";
			
			// COM calls need an STA-initialised thread; Release runs on both the success and the
			// exception path.
			ComThread.InitSTA();
	
			ActiveXComponent objNBioBSP = null;			
			Dispatch sobjDevice = null;
			Dispatch sobjExtraction = null;
			Dispatch sobjImage = null;
			
			try {
				try {
					objNBioBSP = new ActiveXComponent("NBioBSPCOM.NBioBSP");
				} catch (Exception e) {
					// Registers the DLL and tries once more; a second failure propagates.
					regsvr();
					
					objNBioBSP = new ActiveXComponent("NBioBSPCOM.NBioBSP");
				}
				
				if (skinFileName != null && skinFileName.length() > 0)
					objNBioBSP.invoke("SetSkinResource", new Variant[] {new Variant(dir + "/" + skinFileName)});
				
				sobjDevice = objNBioBSP.getProperty("Device").toDispatch();
				sobjExtraction = objNBioBSP.getProperty("Extraction").toDispatch();
				sobjImage = objNBioBSP.getProperty("FPImage").toDispatch();
		
				// Open Device
				Dispatch.call(sobjDevice, "Open", new Variant(255));
				
				// define o timeout em SEGUNDOS
				Dispatch.put(sobjExtraction, "DefaultTimeout", new Variant(timeout));
				
				// Checked after the device is opened and the timeout is set; non-zero means the
				// device could not start.
				err = Dispatch.get(sobjDevice, "ErrorCode").getInt();

				if (err != 0) {
					throw new DigitalCaptureException(errors.get(DigitalCaptureErrors.DEVICE_INIT_FAILED));
				}				
				 
				// Capture/Enroll fingerprint
				if (captureType == 1)
					Dispatch.call(sobjExtraction, "Enroll", new Variant(0));
				if (captureType == 2)
					Dispatch.call(sobjExtraction, "Capture");

				err = Dispatch.get(sobjExtraction, "ErrorCode").getInt();

				if (err != 0) {
					// 513 and 515 map to the cancel and timeout exceptions so callers can catch
					// them separately; any other non-zero code gives the generic exception.
					if (err == 513)
						throw new DigitalCaptureCancelException(errors.get(DigitalCaptureErrors.USER_CANCELLED_PROCESS));
					else if (err == 515)
						throw new DigitalCaptureTimeoutException(errors.get(DigitalCaptureErrors.WAIT_TIME_IS_OVER));
					else
						throw new DigitalCaptureException(errors.get(DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED));
				}

				// The image is exported, the ID of finger 0 is read, and the image is saved to
				// getLastImg's path.
				Dispatch.call(sobjImage, "export");
				Variant id = Dispatch.callN(sobjImage, "FingerID", new Object[]{new Variant(0)});

				Dispatch.call(sobjImage, "save", 
						new Variant(getLastImg()),						
						new Variant(3),
						id, new Variant(0));

				err = Dispatch.get(sobjImage, "ErrorCode").getInt();

				if (err != 0) {
					throw new DigitalCaptureException(errors.get(DigitalCaptureErrors.TRYING_SAVE_IMAGE));
				}

				// Close Device
				Dispatch.call(sobjDevice, "Close", new Variant(255));

				// The template text is read after the device is closed and is the method's result.
				fir = Dispatch.get(sobjExtraction, "TextEncodeFIR").getString();
				ComThread.Release();
				
				return fir;
				
			} catch (Exception e) {
				try {
					// Wrapped because sobjDevice may be null if the failure came before it was
					// obtained; ignoring this error lets the original exception be rethrown.
					Dispatch.call(sobjDevice, "Close", new Variant(255));
				} catch (Exception e2) { }
				
				ComThread.Release();
				
				throw e;
			}
		} else {
			// Ignores timeout and always passes -1 (the library's default).
			Driver finger = new Hamster();
			finger.capture(captureType, -1);
			
			// Writing to the same temp path lets getLastImgBase64 work on both branches.
			saveBytesToFile(finger.getLastFIRImage().getBytes(), getLastImg());
			return finger.getLastFIRText();
		}
	}
	
	private byte[] getBytesFromFile(String filename) throws IOException {
		File file = new File(filename);		
		InputStream is = null;
		try {
			byte[] bytes;
			is = new FileInputStream(file);
			
		    long length = file.length();
	
		    bytes = new byte[(int)length];
	
		    int offset = 0;
		    int numRead = 0;
		    // Repeats reads until the whole file length is filled; if the stream ends early, an
		    // IOException names the file.
		    while (offset < bytes.length	&& (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
		        offset += numRead;
		    }
	
		    if (offset < bytes.length) {
		    	throw new IOException(errors.get(DigitalCaptureErrors.READ_FILE_FAILED) + " '" + file.getName() + "'.");
		    }
	
		    return bytes;
		    
		} finally {
	    	if (is != null)
	    		is.close();
	    }
	    
	    
	}

	/**
	 * Thrown by capture with the message registered for the matching key, as are the two
	 * exceptions below.
	 */
	public class DigitalCaptureException extends Exception {		
		private static final long serialVersionUID = 7631071307108147425L;

		public DigitalCaptureException(String m) {
			super(m);
		}
	}
	
	public class DigitalCaptureTimeoutException extends Exception {
		private static final long serialVersionUID = -3472007316220863550L;

		public DigitalCaptureTimeoutException(String m) {
			super(m);
		}
	}
	
	public class DigitalCaptureCancelException extends Exception {
		private static final long serialVersionUID = 7735587990919404268L;

		public DigitalCaptureCancelException(String m) {
			super(m);
		}
	}

	/**
	 * The errors map is keyed by the constants themselves; getValue returns each constant's string
	 * name.
	 */
	public enum DigitalCaptureErrors {
		DEVICE_INIT_FAILED("deviceInitFailed"),
		USER_CANCELLED_PROCESS("userCancelledProcess"),
		WAIT_TIME_IS_OVER("waitTimeIsOver"),		
		FINGERPRINT_CATCH_FAILED("fingerPrinterCatchFailed"),
		TRYING_SAVE_IMAGE("tryingSaveImage"),
		READ_FILE_FAILED("readFileFailed"),
		;
		
		private String value;
		DigitalCaptureErrors(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}
	
	private void regsvr() throws Exception {
		System.out.println("Registrando NBioBSPCOM.dll");
		// Runs regsvr32 silently from dir and waits for it before the retry.
		Process p = Runtime.getRuntime().exec(new String[] {dir + "/regsvr32.exe", "/s", dir + "/NBioBSPCOM.dll"});
		p.waitFor();
	}
}
