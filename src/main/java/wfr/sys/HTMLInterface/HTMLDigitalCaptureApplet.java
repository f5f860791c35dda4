/*
 * On Windows, fetches a native-library jar from the applet's code base, checks its CRC32 against a
 * fixed value and unpacks DLLs from it into the Windows system directory. It then runs one
 * fingerprint capture through HTMLDigitalCapture and hands the results to the page's JavaScript.
 * init reads the locale and calls jbInit, which runs extractLib once (guarded by extracted),
 * builds the capture object, captures, and calls setFir/setImg/setImgBase64/finalize, or
 * timeout/cancel/error on failure. validNativeFiles, set by download or by finding the jar already
 * on disk, gates both DLL extraction and the skin file. The applet calls destroy after each
 * attempt.
 */
package wfr.sys.HTMLInterface;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;

import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

public class HTMLDigitalCaptureApplet extends Applet {

	private static final long serialVersionUID = -5716181331803817715L;

	/**
	 * When true, getParameter reads JVM system properties instead of applet parameters; only its
	 * initializer sets it here.
	 */
	boolean isStandalone = false;

	BorderLayout borderLayout1 = new BorderLayout();

	private HTMLDigitalCapture digitalCapture = null;

	private boolean extracted = false;

	private String locale = null;

	private String skinfilename = null;

	/**
	 * Expected CRC32 of the downloaded jar, compared with CRC32.getValue, which yields the
	 * unsigned 32-bit sum as a long.
	 */
	private long checksum = 2041468282;

	/**
	 * True only after a fresh download passes the checksum or the jar was already present; DLLs
	 * are extracted only when set.
	 */
	private boolean validNativeFiles = false;

	/**
	 * initParam of getParameter
	 * 
	 * @param key
	 * @param def
	 * @return the string
	 */
	public String getParameter(String key, String def) {
		// Example: applet parameter "timeout" absent and def "5000" gives "5000"; a present
		// parameter wins over def.
		return isStandalone ? System.getProperty(key, def)
				: (getParameter(key) != null ? getParameter(key) : def);
	}

	/**
	 * init
	 */
	@Override
	public void init() {
		locale = getParameter("locale");
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean exists(String dir) {
		File f = new File(dir);
		return f.exists();
	}

	/**
	 * Prefers %SystemRoot%/system32 and falls back to %SystemRoot%/system without checking that it
	 * exists; with SystemRoot unset the concatenation yields a path starting with "null".
	 */
	private String winSystemDir() {
		String dir = "";
		if (exists(System.getenv("SystemRoot") + "/system32")) {
			dir = System.getenv("SystemRoot") + "/system32";
		} else {
			dir = System.getenv("SystemRoot") + "/system";
		}
		return dir;
	}

	/**
	 * Returns whether the target file exists afterwards: an existing file is kept as is and the
	 * jar is not opened; otherwise the entry is copied if the jar has it, else false.
	 */
	private boolean extract(File f, String name, String dest) throws Exception {
		File efile = new File(dest, name);
		boolean hasEntry = efile.exists();
		if (!hasEntry) {
			JarFile jar = new JarFile(f);
			ZipEntry entry = jar.getEntry(name);
			hasEntry = entry != null;
			InputStream in = null;
			OutputStream out = null;
			if (hasEntry) {
				try {
					in = new BufferedInputStream(jar.getInputStream(entry));
					out = new BufferedOutputStream(new FileOutputStream(efile));
					byte[] buffer = new byte[2048];
					for (;;) {
						int nBytes = in.read(buffer);
						// read returns -1 at end of stream, which ends the copy.
						if (nBytes <= 0)
							break;
						out.write(buffer, 0, nBytes);
					}
				} finally {
					if (in != null)
						in.close();
					if (out != null) {
						out.flush();
						out.close();
					}
				}
			}
			jar.close();
		}
		return hasEntry;
	}

	/**
	 * Copies the URL's bytes into dest, then rereads the written file through a CRC32 stream to
	 * set validNativeFiles; a mismatching file is deleted so the next visit downloads it again.
	 */
	private void download(String url, String dest) throws Exception {
		OutputStream out = null;
		InputStream ip = null;
		try { // open byte streams
			out = new FileOutputStream(new File(dest));
			URL u = new URL(url);
			ip = u.openStream();
			/*
			 * copy content from URL to output
			 */
			byte[] b = new byte[32];
			int i = -1;
			while ((i = ip.read(b)) != -1) {
				out.write(b, 0, i);
			}
		} finally { // close byte streams
			if (ip != null)
				ip.close();
			if (out != null) {
				out.flush();
				out.close();
			}
		}
		/*
		 * read the downloaded file through a CRC32 stream
		 * and compare it with the expected checksum
		 */
		CheckedInputStream cis;
		FileInputStream is = null;
		try { // create checked stream
			is = new FileInputStream(dest);
			cis = new CheckedInputStream(is, new CRC32());
			byte[] buffer = new byte[2048];
			while (cis.read(buffer) != -1) {
				// read whole file
			}
			// The checksum is only complete once the loop has consumed every byte of the file.
			validNativeFiles = cis.getChecksum().getValue() == checksum;
		} finally { // close stream
			if (is != null)
				is.close();
		}
		if (!validNativeFiles) {
			new File(dest).delete();
		}
	}

	private static String SO = null;

	/**
	 * Caches the first word of os.name, e.g. "Windows 10" becomes "Windows" and "Linux" stays
	 * "Linux".
	 */
	public static String so() {
		if (SO == null) {
			SO = System.getProperty("os.name");
			if (SO.indexOf(' ') > -1) {
				SO = SO.substring(0, SO.indexOf(' '));
			}
		}
		return SO;
	}

	public static boolean isWindows() {
		return so().equalsIgnoreCase("Windows");
	}

	/**
	 * Does nothing outside Windows, leaving validNativeFiles false and skinfilename null.
	 */
	private void extractLib() throws Exception {
		File dir;
		File nativeLib;
		if (isWindows()) {
			dir = new File(System.getProperty("user.home") + "/NBio");
			dir.mkdirs();
			nativeLib = new File(System.getProperty("user.home")
					+ "/NBio/DigitalCaptureNativeWin.jar");
			System.out.print(nativeLib.getAbsolutePath());
			System.out.println(" : " + nativeLib.exists());
			/*
			 * download lib
			 */
			if (!nativeLib.exists()) {
				URL u = new URL(getCodeBase(), "apps/DigitalCaptureNativeWin.jar");
				download(u.toString(), nativeLib.getPath());
			} else {
				// downloaded on an earlier visit: download deletes a jar that fails the check
				validNativeFiles = true;
			}
			
			/*
			 * extract lib
			 */
			if (validNativeFiles) {
				extract(nativeLib, "jacob.dll", winSystemDir());
				extract(nativeLib, "NBioBSP.dll", winSystemDir());
				extract(nativeLib, "NBioBSPCOM.dll", winSystemDir());
				extract(nativeLib, "NImgConv.dll", winSystemDir());
	
				/*
				 *  skinfilename
				 */
				if (locale != null && locale.trim().length() >= 2) {
					String lang = locale.trim().substring(0, 2);
					
					if (extract(nativeLib, "NBSP2-" + lang + ".dll", winSystemDir())) {
						skinfilename = "NBSP2-" + lang + ".dll";
					}
				}
			}
		}
	}

	/**
	 * Component initialization
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		// extracted keeps a second jbInit call on the same instance from repeating download and
		// extraction.
		if (!extracted) {
			extractLib();
		}
		extracted = true;
		
		// Stays null when the browser offers no JavaScript bridge, so every js.eval below is
		// skipped.
		JSObject js = null;
		try {
			js = JSObject.getWindow(this);
		} catch (Exception e) {
			// browser without javascript
		}

		try {
			// Each error text is looked up as an applet parameter named by the error's getValue(),
			// falling back to the Portuguese default.
			if (digitalCapture == null) {
				// constructor
				digitalCapture = new HTMLDigitalCapture(winSystemDir());
				// Even when set, skinfilename can still be null if no locale-specific DLL was
				// found.
				if (validNativeFiles) {
					digitalCapture.setSkinFileName(skinfilename);
				}
				/*
				 * Errors
				 */
				digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.USER_CANCELLED_PROCESS,
						getParameter(
								HTMLDigitalCapture.DigitalCaptureErrors.USER_CANCELLED_PROCESS.getValue(),
								"Processo cancelado pelo usuário!"));
				digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.WAIT_TIME_IS_OVER,
						getParameter(
								HTMLDigitalCapture.DigitalCaptureErrors.WAIT_TIME_IS_OVER.getValue(),
								"Tempo de espera esgotado!"));
				digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.TRYING_SAVE_IMAGE,
						getParameter(
								HTMLDigitalCapture.DigitalCaptureErrors.TRYING_SAVE_IMAGE.getValue(),
								"Erro ao tentar salvar imagem!"));
				digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.READ_FILE_FAILED,
						getParameter(
								HTMLDigitalCapture.DigitalCaptureErrors.READ_FILE_FAILED.getValue(),
								"Não foi possível ler o arquivo"));
				digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.DEVICE_INIT_FAILED,
						getParameter(
								HTMLDigitalCapture.DigitalCaptureErrors.DEVICE_INIT_FAILED.getValue(),
								"Erro ao tentar iniciar dispositivo de leitura!"));
				digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED,
						getParameter(
								HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED.getValue(),
								"Erro ao tentar capturar impressão digital!"));
			}
			/*
			 * Capture
			 */
			String fir = "";
			// Default wait is 10000 ms; a non-numeric "timeout" parameter throws
			// NumberFormatException, which lands in the generic Exception branch and calls
			// error().
			int timeout = 10000;
			if (getParameter("timeout") != null) { //milisegundos
				timeout = Integer.parseInt(getParameter("timeout"));
			}
			// Only the exact string "2" selects capture mode 2; absent or any other value uses
			// mode 1.
			if (getParameter("type") != null && getParameter("type").equals("2")) {
				fir = digitalCapture.capture(2, timeout);
			} else {
				fir = digitalCapture.capture(1, timeout);
			}
			if (js != null) {
				// Backslashes are doubled before quotes are escaped, so C:\a'b becomes C:\\a\'b;
				// escaping quotes first would double the backslash just added.
				js.eval("setFir('" + fir.replaceAll("\\\\", "\\\\\\\\").replace("'", "\\'") + "');");
				js.eval("setImg('"	+ digitalCapture.getLastImg().replaceAll("\\\\", "\\\\\\\\").replace("'", "\\'")
						+ "');");
				// Raw newlines would break the single-quoted JS literal, so each becomes "_n_" and
				// the page must restore them.
				js.eval("setImgBase64('" + digitalCapture.getLastImgBase64().replaceAll("\n", "_n_") + "');");
				js.eval("finalize();");
			}
		} catch (HTMLDigitalCapture.DigitalCaptureTimeoutException e) {
			e.printStackTrace();
			JOptionPane
					.showMessageDialog(null, e.getMessage(), "Erro",
							JOptionPane.ERROR_MESSAGE);
			if (js != null)
				js.eval("timeout();");
		} catch (HTMLDigitalCapture.DigitalCaptureCancelException e) {
			e.printStackTrace();
			JOptionPane
					.showMessageDialog(null, e.getMessage(), "Erro",
							JOptionPane.ERROR_MESSAGE);
			if (js != null)
				js.eval("cancel();");
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane
					.showMessageDialog(null, e.getMessage(), "Erro",
							JOptionPane.ERROR_MESSAGE);
			if (js != null)
				js.eval("error();");
		} catch (Error e) {
			e.printStackTrace();
			JOptionPane
					.showMessageDialog(null, e.getMessage(), "Erro",
							JOptionPane.ERROR_MESSAGE);
			if (js != null)
				js.eval("error();");
		}

		/*
		 * Close
		 */
		destroy();
	}

	@Override
	public String getAppletInfo() {
		return "Digital Capture";
	}

	@Override
	public String[][] getParameterInfo() {
		return null;
	}
}
