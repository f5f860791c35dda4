/*
 * Checks that Logger.info prints user, system and message to the console while Logger.debugMode is
 * true, and prints nothing when it is false.
 */
package wfr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LoggerTest {

    /**
     * Swaps System.out for a buffer during one info call and returns what was printed.
     */
    private String logInfo() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            Logger.getLogger(LoggerTest.class).info("joao", "EX", "salvo");
        } finally {
            System.setOut(console);
        }
        return captured.toString("UTF-8");
    }

    @Test
    public void logsToConsoleOnlyInDebugMode() throws Exception {
        String log = logInfo();
        assertTrue(log, log.contains("Usuário: joao\nSistema: EX\nMensagem: salvo\n\n"));
        // debugMode is static, so it is restored in the finally to keep other tests logging.
        Logger.debugMode = false;
        try {
            assertEquals("", logInfo());
        } finally {
            Logger.debugMode = true;
        }
    }
}
