package wfr.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Funções de uso geral do Webrun.
 */
public class Functions {

    /**
     * Nome de classe qualificado seguido de ": ", como em Throwable.toString().
     */
    private static final Pattern EXCEPTION_PREFIX = Pattern.compile("^[\\w$]+(\\.[\\w$]+)+: (.*)$", Pattern.DOTALL);

    /**
     * Obtém de uma mensagem de erro a parte que o usuário deve ler: o texto de
     * "pacote.AlgumaException: texto" é "texto"; outra mensagem volta como está.
     */
    public static String handleUserErrorMessage(String message) {
        Matcher matcher = EXCEPTION_PREFIX.matcher(message);
        return matcher.matches() ? matcher.group(2) : message;
    }

    /**
     * Grava os bytes no arquivo, substituindo o conteúdo anterior.
     */
    public static void saveBytesToFile(byte[] bytes, String filename) throws IOException {
        OutputStream out = new FileOutputStream(filename);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * Escapa o texto para uma string JavaScript entre aspas simples.
     */
    public static String stringToJs(String value) {
        if (value == null)
            return "";
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n")
                .replace("</", "<\\/");
    }

    /**
     * Escapa o texto para HTML.
     */
    public static String stringToHtml(String value) {
        if (value == null)
            return "";
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * "S", "SIM", "T", "TRUE" e "1" (sem diferenciar maiúsculas) são verdadeiros.
     */
    public static boolean stringToBoolean(String value) {
        if (value == null)
            return false;
        String v = value.trim().toUpperCase();
        return v.equals("S") || v.equals("SIM") || v.equals("T") || v.equals("TRUE") || v.equals("1");
    }
}
