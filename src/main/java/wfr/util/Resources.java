package wfr.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import wfr.exceptions.ExceptionMessage;

/**
 * Labels internacionalizadas do locale de um usuário (arquivo de labels "labels").
 */
public class Resources {

    private final Locale locale;
    private final ResourceBundle labels;

    public Resources(Locale locale) {
        this.locale = locale;
        this.labels = ResourceBundle.getBundle("labels", locale);
    }

    public String getString(ExceptionMessage message) {
        return getString(message.getCode());
    }

    /**
     * Traduz a chave e substitui os ids "{0}", "{1}", etc. pelos parâmetros.
     */
    public String getString(ExceptionMessage message, Object ... parameters) {
        return new MessageFormat(getString(message), locale).format(parameters);
    }

    /**
     * Traduz um código de label; um código desconhecido volta como está.
     */
    public String getString(String code) {
        return labels.containsKey(code) ? labels.getString(code) : code;
    }
}
