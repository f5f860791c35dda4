/*
 * Implements Driver for a fingerprint reader by calling the native NBioBSP library through JNA.
 * Each capture call runs a fixed sequence: it initializes a library handle, opens the device with
 * auto-detect, and captures through a window option whose capture callback stores the image
 * buffer. It then converts the captured FIR handle to text. Nested finally blocks undo the steps
 * in reverse order: free the FIR handle, close the device, terminate the library. The two fields
 * are the only state shared with the getters, and they keep their previous values when a capture
 * does not reach the step that sets them.
 */
package wfr.util.biometry.fingerprint.nitgen;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

import wfr.util.biometry.Driver;

public class Hamster extends Driver {
	
	/**
	 * Mirrors the native library's constants, structures and exported functions. JNA binds each
	 * method to the native function with the same name and converts arguments according to the
	 * declared Java types.
	 */
	private interface NBioBSP extends Library {
	
		/**
		 * The library is loaded once, when the interface is first initialized. If JNA cannot find
		 * it, that first use fails with an UnsatisfiedLinkError rather than a
		 * BiometricDriverError.
		 */
		public static final NBioBSP INSTANCE = (NBioBSP) Native.loadLibrary("NBioBSP", NBioBSP.class);
		
		//////////////////////////////////////////////////////////////////////////
		// Macro
		//////////////////////////////////////////////////////////////////////////
		public static final int NBioAPI_FALSE						= 0;
		public static final int NBioAPI_TRUE						= 1;
		public static final int NBioAPI_MAX_DEVICE					= 0xFE;

		//////////////////////////////////////////////////////////////////////////
		// Error
		//////////////////////////////////////////////////////////////////////////
		//for General Error
		public static final int NBioAPIERROR_BASE_GENERAL			= 0x00;
		/**
		 * Each error group is offset from the previous one by 0x100. For example,
		 * NBioAPIERROR_CAPTURE_TIMEOUT is 0x200 + 3 = 515, and NBioAPIERROR_DEVICE_OPEN_FAIL is
		 * 0x100 = 256.
		 */
		public static final int NBioAPIERROR_BASE_DEVICE			= 0x100;
		public static final int NBioAPIERROR_BASE_UI				= 0x200;
		public static final int NBioAPIERROR_BASE_NSEARCH			= 0x300;

		public static final int NBioAPIERROR_NONE					= 0;	
		public static final int NBioAPIERROR_INVALID_HANDLE			= NBioAPIERROR_BASE_GENERAL + 1;
		public static final int NBioAPIERROR_INVALID_POINTER		= NBioAPIERROR_BASE_GENERAL + 2;
		public static final int NBioAPIERROR_INVALID_TYPE			= NBioAPIERROR_BASE_GENERAL + 3;
		public static final int NBioAPIERROR_FUNCTION_FAIL			= NBioAPIERROR_BASE_GENERAL + 4;
		public static final int NBioAPIERROR_STRUCTTYPE_NOT_MATCHED	= NBioAPIERROR_BASE_GENERAL + 5;
		public static final int NBioAPIERROR_ALREADY_PROCESSED		= NBioAPIERROR_BASE_GENERAL + 6;
		
		public static final int NBioAPIERROR_EXTRACTION_OPEN_FAIL	= NBioAPIERROR_BASE_GENERAL + 7;
		public static final int NBioAPIERROR_VERIFICATION_OPEN_FAIL	= NBioAPIERROR_BASE_GENERAL + 8;
		public static final int NBioAPIERROR_DATA_PROCESS_FAIL		= NBioAPIERROR_BASE_GENERAL + 9;
		
		public static final int NBioAPIERROR_MUST_BE_PROCESSED_DATA	= NBioAPIERROR_BASE_GENERAL + 10;

		public static final int NBioAPIERROR_INTERNAL_CHECKSUM_FAIL	= NBioAPIERROR_BASE_GENERAL + 11;
		public static final int NBioAPIERROR_ENCRYPTED_DATA_ERROR	= NBioAPIERROR_BASE_GENERAL + 12;

		/**
		 * These codes are plain decimals (100 to 105), so they fall inside the general range below
		 * NBioAPIERROR_BASE_DEVICE.
		 */
		public static final int NBioAPIERROR_INIT_MAXFINGER			= 100;
		public static final int NBioAPIERROR_INIT_SAMPLESPERFINGER	= 101;
		public static final int NBioAPIERROR_INIT_ENROLLQUALITY		= 102;
		public static final int NBioAPIERROR_INIT_VERIFYQUALITY		= 103;
		public static final int NBioAPIERROR_INIT_IDENTIFYQUALITY	= 104;
		public static final int NBioAPIERROR_INIT_SECURITYLEVEL		= 105;


		//for DEVICE Error
		public static final int NBioAPIERROR_DEVICE_OPEN_FAIL	= NBioAPIERROR_BASE_DEVICE + 0x00;
		public static final int NBioAPIERROR_INVALID_DEVICE_ID	= NBioAPIERROR_BASE_DEVICE + 0x01;
		public static final int NBioAPIERROR_WRONG_DEVICE_ID	= NBioAPIERROR_BASE_DEVICE + 0x02;
		public static final int NBioAPIERROR_DEVICE_ALREADY_OPENED	= NBioAPIERROR_BASE_DEVICE + 0x03;
		public static final int NBioAPIERROR_DEVICE_NOT_OPENED	= NBioAPIERROR_BASE_DEVICE + 0x04;
		public static final int NBioAPIERROR_DEVICE_BRIGHTNESS	= NBioAPIERROR_BASE_DEVICE + 0x05;
		public static final int NBioAPIERROR_DEVICE_CONTRAST	= NBioAPIERROR_BASE_DEVICE + 0x06;
		public static final int NBioAPIERROR_DEVICE_GAIN		= NBioAPIERROR_BASE_DEVICE + 0x07;

		//for UI Error
		public static final int NBioAPIERROR_USER_CANCEL		= NBioAPIERROR_BASE_UI + 0x01;
		public static final int NBioAPIERROR_USER_BACK			= NBioAPIERROR_BASE_UI + 0x02;
		public static final int NBioAPIERROR_CAPTURE_TIMEOUT	= NBioAPIERROR_BASE_UI + 0x03;

		//for NSearch Error
		public static final int NBioAPIERROR_INIT_MAXCANDIDATE		= NBioAPIERROR_BASE_NSEARCH + 0x01;
		public static final int NBioAPIERROR_NSEARCH_OPEN_FAIL		= NBioAPIERROR_BASE_NSEARCH + 0x02;
		public static final int NBioAPIERROR_NSEARCH_INIT_FAIL		= NBioAPIERROR_BASE_NSEARCH + 0x03;
		public static final int NBioAPIERROR_NSEARCH_MEM_OVERFLOW	= NBioAPIERROR_BASE_NSEARCH + 0x04;
		public static final int NBioAPIERROR_NSEARCH_SAVE_DB		= NBioAPIERROR_BASE_NSEARCH + 0x05;
		public static final int NBioAPIERROR_NSEARCH_LOAD_DB		= NBioAPIERROR_BASE_NSEARCH + 0x06;
		public static final int NBioAPIERROR_NSEARCH_INVALD_TEMPLATE= NBioAPIERROR_BASE_NSEARCH + 0x07;
		public static final int NBioAPIERROR_NSEARCH_OVER_LIMIT		= NBioAPIERROR_BASE_NSEARCH + 0x08;
		public static final int NBioAPIERROR_NSEARCH_IDENTIFY_FAIL	= NBioAPIERROR_BASE_NSEARCH + 0x09;
		public static final int NBioAPIERROR_NSEARCH_LICENSE_LOAD	= NBioAPIERROR_BASE_NSEARCH + 0x0A;
		public static final int NBioAPIERROR_NSEARCH_LICENSE_KEY	= NBioAPIERROR_BASE_NSEARCH + 0x0B;
		public static final int NBioAPIERROR_NSEARCH_LICENSE_EXPIRED= NBioAPIERROR_BASE_NSEARCH + 0x0C;
		public static final int NBioAPIERROR_NSEARCH_DUPLICATED_ID	= NBioAPIERROR_BASE_NSEARCH + 0x0D;

		public static final int NBioAPI_FIR_SECURITY_LEVEL_LOWEST			= 1;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_LOWER			= 2;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_LOW				= 3;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_BELOW_NORMAL		= 4;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_NORMAL			= 5;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_ABOVE_NORMAL		= 6;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_HIGH				= 7;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_HIGHER			= 8;
		public static final int NBioAPI_FIR_SECURITY_LEVEL_HIGHEST			= 9;

		public static final int NBioAPI_DEVICE_NAME_FDP02		= 1;
		public static final int NBioAPI_DEVICE_NAME_FDU01		= 2;

		public static final short NBioAPI_DEVICE_ID_NONE        = 0x0;
		public static final short NBioAPI_DEVICE_ID_FDP02_0     = 0x1;
		public static final short NBioAPI_DEVICE_ID_FDU01_0     = 0x2;
		public static final short NBioAPI_DEVICE_ID_OSU02_0     = 0x3;
		public static final short NBioAPI_DEVICE_ID_FDU11_0     = 0x4;
		public static final short NBioAPI_DEVICE_ID_FSC01_0     = 0x5;

		/**
		 * This value fits in a short as 255; capture uses it both to open and to close the device.
		 */
		public static final short NBioAPI_DEVICE_ID_AUTO_DETECT = 0xFF;

		public static final byte NBioAPI_FIR_FORM_HANDLE     = 2;
		public static final byte NBioAPI_FIR_FORM_FULLFIR    = 3;
		public static final byte NBioAPI_FIR_FORM_TEXTENCODE = 4;

		/**
		 * capture passes either NBioAPI_FIR_PURPOSE_ENROLL (3) or NBioAPI_FIR_PURPOSE_AUDIT (6)
		 * from this set.
		 */
		public static final short NBioAPI_FIR_PURPOSE_VERIFY                              = 1;
		public static final short NBioAPI_FIR_PURPOSE_IDENTIFY                            = 2;
		public static final short NBioAPI_FIR_PURPOSE_ENROLL                              = 3;
		public static final short NBioAPI_FIR_PURPOSE_ENROLL_FOR_VERIFICATION_ONLY        = 4;
		public static final short NBioAPI_FIR_PURPOSE_ENROLL_FOR_IDENTIFICATION_ONLY      = 5;
		public static final short NBioAPI_FIR_PURPOSE_AUDIT                               = 6;
		public static final short NBioAPI_FIR_PURPOSE_UPDATE                              = 7;

		//for NBioAPI_Window
		public static final short NBioAPI_WINDOW_STYLE_POPUP			= 0;
		public static final short NBioAPI_WINDOW_STYLE_INVISIBLE		= 1;
		public static final short NBioAPI_WINDOW_STYLE_CONTINUOUS		= 2;

		/**
		 * Each of these flags is a single bit above 0xFFFF, so none overlaps the base style values
		 * 0 to 2 declared above.
		 */
		public static final int NBioAPI_WINDOW_STYLE_NO_FPIMG			= 0x00010000;
		public static final int NBioAPI_WINDOW_STYLE_TOPMOST 			= 0x00020000;
		public static final int NBioAPI_WINDOW_STYLE_NO_WELCOME			= 0x00040000;
		public static final int NBioAPI_WINDOW_STYLE_NO_TOPMOST			= 0x00080000;
		
		/**
		 * JNA maps these public fields onto the native struct's memory, so their order, types and
		 * array lengths must match the native layout.
		 */
		public class NBioAPI_WINDOW_OPTION_2 extends Structure {

			public char[] FPForeColor = new char[3];
			public char[] FPBackColor = new char[3];
			public char[] DisableFingerForEnroll = new char[10];
			public int[] Reserved1 = new int[4];
			public Pointer Reserved2;

		}
		
		/**
		 * lpImageBuf is declared as a String, so JNA reads the native buffer as a NUL-terminated C
		 * string when this structure arrives in the callback.
		 */
		public class NBioAPI_WINDOW_CALLBACK_PARAM_0 extends Structure {

			public int dwQuality;
			public String lpImageBuf;
			public Pointer lpReserved;

		}
		
		/**
		 * Uses the stdcall convention because it extends StdCallCallback; native code invokes it
		 * during NBioAPI_Capture.
		 */
		public static interface NBioAPI_WINDOW_CALLBACK_0 extends StdCallLibrary.StdCallCallback {
		    
		    int callback(NBioAPI_WINDOW_CALLBACK_PARAM_0 pWinCallbackParam, Pointer lpUserCallbackParam);
		}
		
		/**
		 * capture fills this with type 0, a null user parameter and a callback that copies the
		 * image buffer into lastFIRImage.
		 */
		public class NBioAPI_CALLBACK_INFO_0 extends Structure {
			
		    public int CallBackType;
		    public NBioAPI_WINDOW_CALLBACK_0 CallBackFunction;
		    public Pointer UserCallBackParam;
			
		}
		
		public class NBioAPI_WINDOW_CALLBACK_PARAM_1 extends Structure {

			public int dwResult;
			public Pointer lpReserved;

		}
		
		public static interface NBioAPI_WINDOW_CALLBACK_1 extends StdCallLibrary.StdCallCallback {
		    
		    short callback(NBioAPI_WINDOW_CALLBACK_PARAM_1 pWinCallbackParam, Pointer lpUserCallbackParam);
		}
		
		public class NBioAPI_CALLBACK_INFO_1 extends Structure {
			
		    public int CallBackType;
		    public NBioAPI_WINDOW_CALLBACK_1 CallBackFunction;
		    public Pointer UserCallBackParam;
			
		}
		
		/**
		 * The nested Structure fields are laid out inline in this struct. capture sets only
		 * CaptureCallBackInfo and leaves every other field at its Java default.
		 */
		public class NBioAPI_WINDOW_OPTION extends Structure {

			public int Length;
			public int WindowStyle;
			public int ParentWnd;
			public int FingerWnd; 
			public NBioAPI_CALLBACK_INFO_0 CaptureCallBackInfo;
			public NBioAPI_CALLBACK_INFO_1 FinishCallBackInfo;
			public String CaptionMsg;
			public String CancelMsg;
			public NBioAPI_WINDOW_OPTION_2 Option2;
		}
				
		/**
		 * NBioAPI_GetTextFIRFromHandle fills this, and capture copies TextFIR into lastFIRText.
		 */
		public class NBioAPI_FIR_TEXTENCODE extends Structure {

			public boolean IsWideChar;
			public String  TextFIR;

		}
		
		public class NBioAPI_FIR_PAYLOAD extends Structure {

			public int Length;
			public String  Data;

		}
		
		/**
		 * The union holds one of three representations of a FIR. NBioAPI_INPUT_FIR.Form names
		 * which representation applies.
		 */
		public class InputFirUnion extends Union {

			public Integer FIRinBSP;
			public Pointer FIR;
			public NBioAPI_FIR_TEXTENCODE TextFIR;

		}
		
		public class NBioAPI_INPUT_FIR extends Structure {

			public byte Form;
			public IntByReference InputFir; // = FIRinBSP, = Pointer(FIR), = NBioAPI_FIR_TEXTENCODE(TextFIR) 

		}
		
		public class NBioAPI_IMAGE_DATA extends Structure {

			public int Length;
			public String Data;

		} 
		
		public class NBioAPI_AUDIT_DATA extends Structure {

			public int Length;
			public byte FingerID;
			/**
			 * Fixed one-element arrays keep a constant struct size for JNA's layout.
			 */
			public NBioAPI_IMAGE_DATA[] Image = new NBioAPI_IMAGE_DATA[1];

		}

		public class NBioAPI_EXPORT_AUDIT_DATA extends Structure {

			public int Length;
			public byte FingerNum;
			public byte SamplesPerFinger;
			public int ImageWidth;
			public int ImageHeight;
			public NBioAPI_AUDIT_DATA[] AuditData = new NBioAPI_AUDIT_DATA[1];
			public int Reserved2;

		}
				
		/**
		 * Every function returns an int status code, where NBioAPIERROR_NONE (0) means success.
		 * NBioAPI_Init writes the new library handle into phBSP.
		 */
		public int NBioAPI_Init(IntByReference phBSP);
		
		public int NBioAPI_Terminate(int hBSP);
		
		public int NBioAPI_OpenDevice(int hBSP, short DeviceID);
		
		public int NBioAPI_CloseDevice(int hBSP, short DeviceID);
		
		public int NBioAPI_FreeFIRHandle(int hBSP, int InputFIR);
		
		public int NBioAPI_GetTextFIRFromHandle(int hBSP, int InputFIR, NBioAPI_FIR_TEXTENCODE pTextFIR, boolean IsSave);
		
		/**
		 * On success, the captured FIR handle is written into pCapturedFIR. The native side may
		 * call the capture callback in WinOption while this call runs.
		 */
		public int NBioAPI_Capture(int hBSP, short Purpose, IntByReference pCapturedFIR, int Timeout, IntByReference AuditData, NBioAPI_WINDOW_OPTION WinOption);

		public int NBioAPI_Enroll(int hBSP, IntByReference pInputFIR, IntByReference pCapturedFIR, NBioAPI_FIR_PAYLOAD pPayload, int Timeout, IntByReference pAuditData, NBioAPI_WINDOW_OPTION WinOption);

		public int NBioAPI_NBioBSPToImage(int hBSP, NBioAPI_INPUT_FIR pInputFIR, NBioAPI_EXPORT_AUDIT_DATA pExportAudit);

	}

	/**
	 * Starts empty and is replaced only after both the capture and the text conversion succeed.
	 */
	private String lastFIRText = "";
	/**
	 * Written only by the capture callback, so it stays empty, or keeps the previous image, if the
	 * callback never runs.
	 */
	private String lastFIRImage = "";
	
	/**
	 * Returns true or throws; it never returns false. A captureType of 1 selects enrollment and
	 * any other value selects audit. A timeout of 0 is passed to the library as -1, and other
	 * values are passed unchanged. The library is initialized and terminated inside every call.
	 */
	@Override
	public boolean capture(int captureType, int timeout) throws Driver.BiometricDriverError {

		// Report faults in native code as Java errors instead of crashing the VM
		Native.setProtected(true);

		NBioBSP lib = NBioBSP.INSTANCE;
		
		// Initialize and get handler
		IntByReference hBSPRef = new IntByReference();				
		// A failed init throws before any handle exists, so NBioAPI_Terminate is not called on
		// this path.
		int initCode = lib.NBioAPI_Init(hBSPRef);
		if (initCode != NBioBSP.NBioAPIERROR_NONE) {
			throw new Driver.BiometricDriverError("Init failed (" + initCode + ")");
		}
		
		int hBSP = hBSPRef.getValue();
		
		// Example: capture(2, 0) sends -1 to NBioAPI_Capture, the same value DriverTest passes
		// directly.
		if ( timeout == 0 ) {
			timeout = -1;
		}
		
		// From here on, every path, including exceptions, ends by terminating the handle obtained
		// from init.
		try {
			
			int returnCode;

			returnCode = lib.NBioAPI_OpenDevice(hBSP, NBioBSP.NBioAPI_DEVICE_ID_AUTO_DETECT); 
			
			// This throw happens before the inner try, so no close is attempted for a device that
			// did not open; terminate still runs.
			if (returnCode != NBioBSP.NBioAPIERROR_NONE) {
				throw new Driver.BiometricDriverError("Device open failed");
			}
			
			// Once the device is open, it is closed on every path, whether capture succeeds or
			// throws. A close failure is reported only after a capture that succeeded, so it
			// never hides the capture's own error.
			boolean captured = false;
			try {
				
				// Starts at 0, so if capture fails before a handle is read, the finally block
				// passes 0 to NBioAPI_FreeFIRHandle.
				int hFIR = 0;
				
				NBioBSP.NBioAPI_WINDOW_OPTION pWindowOption = new NBioBSP.NBioAPI_WINDOW_OPTION();

				try {
					
					IntByReference phCapturedFIR = new IntByReference();
					
					NBioBSP.NBioAPI_CALLBACK_INFO_0 info = new NBioBSP.NBioAPI_CALLBACK_INFO_0();
					info.UserCallBackParam = null;
					info.CallBackType = 0;
					// The anonymous callback is held by info, which is held by pWindowOption for
					// the whole native capture. It returns 0 after storing the image string.
					info.CallBackFunction = new NBioBSP.NBioAPI_WINDOW_CALLBACK_0() {
						public int callback(NBioBSP.NBioAPI_WINDOW_CALLBACK_PARAM_0 pWinCallbackParam, Pointer lpUserCallbackParam) {
							lastFIRImage = pWinCallbackParam.lpImageBuf;
							return 0;
						}
					};
					
					pWindowOption.CaptureCallBackInfo = info;

					short purpose = NBioBSP.NBioAPI_FIR_PURPOSE_AUDIT;
					
					// capture type 1 means enrollment
					if ( captureType == 1 ) {
						purpose  = NBioBSP.NBioAPI_FIR_PURPOSE_ENROLL;
					}
					
					IntByReference auditData = new IntByReference();
					// The audit purpose is used unless captureType is 1.
					returnCode = lib.NBioAPI_Capture(hBSP, purpose, phCapturedFIR, timeout, auditData, pWindowOption);
					
					// For example, a user cancel (0x200 + 1) produces the message "Capture failed
					// (513)".
					if (returnCode != NBioBSP.NBioAPIERROR_NONE) {
						throw new Driver.BiometricDriverError("Capture failed (" + returnCode +")");
					}
					
					hFIR = phCapturedFIR.getValue();
					
					///////////////////////////////////////////////////////////////////////								
					NBioBSP.NBioAPI_FIR_TEXTENCODE text = new NBioBSP.NBioAPI_FIR_TEXTENCODE();
											
					// Passes false for IsSave; the text is written into the text structure's
					// TextFIR field.
					returnCode = lib.NBioAPI_GetTextFIRFromHandle(hBSP, hFIR, text, false);
					if (returnCode != NBioBSP.NBioAPIERROR_NONE) {
						throw new Driver.BiometricDriverError("Text FIR failed (" + returnCode + ")");
					}
					
					// Assigned only after the conversion reports success, so a failed conversion
					// leaves the earlier text in place.
					this.lastFIRText = text.TextFIR;

				} finally {
					// Runs whether the conversion succeeded or threw; its return code is ignored.
					lib.NBioAPI_FreeFIRHandle(hBSP, hFIR);
				}				
				captured = true;
				
			} finally {
				// Closes with the same auto-detect id used to open. On a failed capture, the close
				// status is discarded and the capture's exception propagates.
				returnCode = lib.NBioAPI_CloseDevice(hBSP, NBioBSP.NBioAPI_DEVICE_ID_AUTO_DETECT);
				if (captured && returnCode != NBioBSP.NBioAPIERROR_NONE) {
					throw new Driver.BiometricDriverError("Device close failed");
				}
			}
		} finally {
			// The terminate status is ignored, so it cannot replace an exception already in
			// flight.
			lib.NBioAPI_Terminate(hBSP);
		}			
		
		return true;
	}

	/**
	 * Returns the text from the last fully successful capture, or an empty string before one.
	 */
	@Override
	public String getLastFIRText() {
		return lastFIRText;
	}

	/**
	 * Returns whatever the capture callback last stored, which may come from an earlier capture if
	 * the latest one never invoked the callback.
	 */
	@Override
	public String getLastFIRImage() {
		return lastFIRImage;
	}

}
