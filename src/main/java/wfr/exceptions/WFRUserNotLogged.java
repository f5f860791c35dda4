package wfr.exceptions;

import wfr.util.Functions;
import wfr.util.Resources;

public class WFRUserNotLogged extends WebrunException {

    private static final long serialVersionUID = -139342458314448581L;

    /**
     * Defaults to "" so the getters return "" for the constructors without credentials. The other
     * constructors store whatever is passed, null included.
     */
    private String user = "";

    private String pass = "";

    /**
     * Para permitir que a mensagem passada seja internacionalizada de acordo com o usuário (thread do usuário). Dessa forma
     * recesessita usar o mesmo arquivo de labels internacionalizados, cujos códigos são no formato "WFR-XXXX", 
     * onde XXXX é o código único de cada mensagem.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     * @param user - Usuário interno que deve fazer o logue para acessar o sistema
     * @param pass - Senha do usuário
     */
    public WFRUserNotLogged(ExceptionMessage message, String user, String pass) {
        super(message);
        this.user = user;
        this.pass = pass;
    }

    public WFRUserNotLogged(ExceptionMessage message, String user, String pass, Object ... parameters) {
        super(message, parameters);
        this.user = user;
        this.pass = pass;
    }

    public WFRUserNotLogged(ExceptionMessage message) {
        super(message);
    }

    public WFRUserNotLogged(Throwable exception) {
        super(exception);
    }

    /**
     * Para encapsular outras exceções externas ao sistema que possam surgir (como classes de ldap, baseadas na
     * Exception genérica).
     * @param exception - Uma exception esperada, a superclasse genérica (Exception) é usada para aceitar qualquer tipo de
     *                    exception.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     */
    public WFRUserNotLogged(Throwable exception, ExceptionMessage message) {
        super(exception, message);
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return pass;
    }

    /**
     * Unlike the base, a key equal to LABEL_EMPTY_STRING counts as absent and messageStr is never
     * shown. putCause appends the cause's text, when there is one, on a new line.
     */
    @Override
    public String getShowMessage(Resources resources, boolean putCause) {
        StringBuilder value = new StringBuilder();

        if (message != null && message != ExceptionMessage.LABEL_EMPTY_STRING) {
            // This local shadows the field, so the key is reached as this.message.
            String message;
            if (parameters != null) {
                if (localizeParameters) {
                    // Each parameter is cast to String in this loop, so localized parameters must
                    // be Strings.
                    Object[] translatedParams = new Object[parameters.length];
                    for (int i = 0; i < parameters.length; i++)
                        translatedParams[i] = resources.getString((String) parameters[i]);

                    message = resources.getString(this.message, translatedParams);
                } else
                    message = resources.getString(this.message, parameters);
            } else
                message = resources.getString(this.message);
            value.append(message);

            // For the cause constructors, getMessage() is the cause's toString(). Otherwise it is
            // null and the not-specified label is used.
            if (message.length() == 0)
                value.append("\n").append(getExceptionMessage(getMessage(), resources));

            if (putCause && getCauseMessage() != null)
                value.append("\n").append(getCauseMessage());

        } else if (getCause() != null) {
            Throwable th = getCause();
            if (th instanceof WebrunException)
                value.append(((WebrunException) th).getShowMessage(resources, putCause));
            else if (getCauseMessage() != null)
                value.append(getCauseMessage());

        } else if (getMessage() != null)
            value.append(getMessage());

        return value.toString();
    }
    
    /**
     * Null or whitespace-only text counts as absent and falls back to the not-specified label.
     */
    private String getExceptionMessage(String message, Resources resources) {
       if (message != null && message.trim().length() > 0)
          message = Functions.handleUserErrorMessage(message);
       
       else
          message = resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
             
       return message;
    }

}
