/*
 * Console logger with one shared instance: every public method prints a header with the current
 * date and time, then Portuguese-labelled fields, then two newlines, all to System.out. Every
 * public method first checks the static debugMode flag and prints nothing when it is false. debug,
 * error and info differ only in labels and fields, not in any level filtering. Throwables are
 * printed with printStackTrace, which writes to System.err, so their traces can appear apart from
 * the surrounding stdout lines.
 */
package wfr.util;

import java.util.Calendar;

public class Logger {

	/**
	 * Created eagerly when the class loads, so getLogger needs no locking.
	 */
	private final static Logger logger = new Logger();
	/**
	 * Public and mutable: setting it false silences every method at once; default is on.
	 */
	public static boolean debugMode = true;
	
	private Logger() {}
	
	/**
	 * Returns the same shared instance whatever class is passed.
	 */
	public static Logger getLogger(Class<?> clazz) {
		return logger;
	}
	
	public void debug(Object message) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			// %td, %tm and %ty give two-digit day, month and year, and %tT gives
			// hours:minutes:seconds, so the same Calendar is passed once per conversion.
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			// No trailing newline here; blankLines ends this line and adds one empty separator
			// line.
			System.out.printf("Mensagem: %s", message);
			blankLines();
		}
	}
	
	public void debug(String user, String sys, Object message) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			System.out.printf("Usuário: %s\n", user);
			System.out.printf("Sistema: %s\n", sys);
			// A Throwable passed as the message prints its stack trace instead of its toString.
			if (message instanceof Throwable) {
				System.out.println("Exceção:");
				((Throwable) message).printStackTrace();
			} else {
				System.out.printf("Mensagem: %s", message);
			}
			blankLines();
		}
	}
	
	public void debug(String user, String sys, Object message, Throwable t) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			System.out.printf("Usuário: %s\n", user);
			System.out.printf("Sistema: %s\n", sys);			
			System.out.printf("Mensagem: %s\n", message);
			// A null throwable still prints a marker line, so every entry of this form shows an
			// exception section.
			if (t != null) {
				System.out.println("Exceção:");
				t.printStackTrace();				
			} else {
				System.out.println("Exceção Nula!");
			}
			blankLines();
		}
	}
	
	/**
	 * Short and long texts get separate labelled lines; only the long one relies on blankLines for
	 * its line end.
	 */
	public void debug(String user, String sys, String shortMessage, String longMessage) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			System.out.printf("Usuário: %s\n", user);
			System.out.printf("Sistema: %s\n", sys);
			System.out.printf("Mensagem Curta: %s\n", shortMessage);
			System.out.printf("Mensagem Longa: %s", longMessage);
			blankLines();
		}
	}
	
	/**
	 * Same layout as the three-argument debug; only the method name differs.
	 */
	public void error(String user, String sys, Object message) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			System.out.printf("Usuário: %s\n", user);
			System.out.printf("Sistema: %s\n", sys);		
			if (message instanceof Throwable) {
				System.out.println("Exceção:");
				((Throwable) message).printStackTrace();
			} else {
				System.out.printf("Mensagem: %s", message);
			}                   
			blankLines();
		}
	}
	
	/**
	 * The fullest form: both message texts plus the throwable or the null marker.
	 */
	public void error(String user, String sys, String shortMessage, String longMessage, Throwable t) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			System.out.printf("Usuário: %s\n", user);
			System.out.printf("Sistema: %s\n", sys);
			System.out.printf("Mensagem Curta: %s\n", shortMessage);
			System.out.printf("Mensagem Longa: %s\n", longMessage);
			if (t != null) {
				System.out.println("Exceção:");
				t.printStackTrace();
			} else {
				System.out.println("Exceção Nula!");
			}
			blankLines();
		}
	}
	
	public void error(Object message) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			System.out.printf("Mensagem: %s", message);
			blankLines();
		}
	}
	
	public void error(String user, String sys, Object message, Throwable t) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			System.out.printf("Usuário: %s\n", user);
			System.out.printf("Sistema: %s\n", sys);			
			System.out.printf("Mensagem: %s\n", message);
			if (t != null) {
				System.out.println("Exceção:");
				t.printStackTrace();				
			} else {
				System.out.println("Exceção Nula!");
			}
			blankLines();
		}
	}
	
	public void info(Object message) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			System.out.printf("Mensagem: %s", message);
			blankLines();
		}
	}
	
	public void info(String user, String sys, Object message) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			System.out.printf("Usuário: %s\n", user);
			System.out.printf("Sistema: %s\n", sys);		
			System.out.printf("Mensagem: %s", message);
			blankLines();
		}
	}
	
	public void info(String user, String sys, String shortMessage, String longMessage) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			System.out.printf("Usuário: %s\n", user);
			System.out.printf("Sistema: %s\n", sys);
			System.out.printf("Mensagem Curta: %s\n", shortMessage);
			System.out.printf("Mensagem Longa: %s", longMessage);
			blankLines();
		}
	}
	
	public void info(String user, String sys, Object message, Throwable t) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			System.out.printf("Usuário: %s\n", user);
			System.out.printf("Sistema: %s\n", sys);			
			System.out.printf("Mensagem: %s\n", message);
			if (t != null) {
				System.out.println("Exceção:");
				t.printStackTrace();				
			} else {
				System.out.println("Exceção Nula!");
			}
			blankLines();
		}
	}
	
	/**
	 * time is epoch milliseconds shown as time of day in the default time zone; its date is not
	 * printed.
	 */
	public void sql(String user, String sysId, String formId, long time) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			System.out.printf("Usuário: %s\n", user);
			System.out.printf("Sistema: %s\n", sysId);
			System.out.printf("Formulário: %s\n", formId);
			Calendar calSQL = Calendar.getInstance();
			calSQL.setTimeInMillis(time);
			System.out.printf("Hora: %tT", calSQL);			
			blankLines();
		}
	}
	
	/**
	 * The component line is printed before the form line, the reverse of the argument order.
	 */
	public void sql(String user, String sysId, String formId, String compID, long time) {
		if (debugMode) {
			Calendar cal = Calendar.getInstance();
			System.out.printf("### %td/%tm/%ty -- %tT ###\n", cal, cal, cal, cal);
			System.out.printf("Usuário: %s\n", user);
			System.out.printf("Sistema: %s\n", sysId);
			System.out.printf("Componente: %s\n", compID);
			System.out.printf("Formulário: %s\n", formId);
			Calendar calSQL = Calendar.getInstance();
			calSQL.setTimeInMillis(time);
			System.out.printf("Hora: %tT", calSQL);			
			blankLines();
		}
	}
	
	/**
	 * The first newline ends the last unterminated field line and the second leaves one blank line
	 * between entries.
	 */
	private void blankLines() {
		System.out.print("\n\n");
	}
}
