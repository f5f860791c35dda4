package wfr.util;

/**
 * Configurações do Webrun.
 */
public class Settings {

    /**
     * Codificação usada ao gravar texto em arquivos.
     */
    public static final String CHARSET = "UTF-8";

    /**
     * URL JDBC do banco do Webrun: propriedade de sistema "wfr.database.url", H2 por padrão.
     */
    public static String getDatabaseUrl() {
        return System.getProperty("wfr.database.url", "jdbc:h2:~/wfr;AUTO_SERVER=TRUE");
    }
}
