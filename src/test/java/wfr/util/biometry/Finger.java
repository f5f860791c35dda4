package wfr.util.biometry;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Assume;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Dedo lido pelo stand-in da biblioteca NBioBSP: o arquivo nomeado por NBIOBSP_FINGER_FILE,
 * trocado no ambiente do próprio processo.
 */
public class Finger {

    private interface CLibrary extends Library {
        CLibrary C = (CLibrary) Native.loadLibrary("c", CLibrary.class);

        int setenv(String name, String value, int overwrite);

        int unsetenv(String name);
    }

    public static void assumeNativeLibrary() {
        Assume.assumeFalse("JNA 3.4.0 não tem a parte linux-aarch64: testes da biblioteca nativa ignorados",
                "aarch64".equals(System.getProperty("os.arch")));
    }

    /**
     * Nomeia o arquivo do dedo; null tira o nome do ambiente.
     */
    public static void name(String path) {
        if (path == null)
            CLibrary.C.unsetenv("NBIOBSP_FINGER_FILE");
        else
            CLibrary.C.setenv("NBIOBSP_FINGER_FILE", path, 1);
    }

    /**
     * Grava o texto como o dedo e o nomeia.
     */
    public static void put(String text) throws Exception {
        File file = File.createTempFile("dedo", ".txt");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        name(file.getPath());
    }
}
