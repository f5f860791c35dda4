package wfr.exceptions;

/**
 * Sistema não encontrado.
 *
 */
public class SystemNotFoundException extends WebrunException {

    private static final long serialVersionUID = -8627726930600699820L;
    
    /**
     * Para permitir que a mensagem passada seja internacionalizada de acordo com o usuário (thread do usuário). Dessa forma
     * recesessita usar o mesmo arquivo de labels internacionalizados, cujos códigos são no formato "WFR-XXXX", 
     * onde XXXX é o código único de cada mensagem.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     */
    public SystemNotFoundException(ExceptionMessage message) {
        super(message);
    }

    /**
     * Para mensagens já internacionalizadas ou especializadas. Pode-se usar o mesmo arquivo de labels 
     * internacionalizados, e passa-se uma mensagem com o código internacionalizado.
     * @param message - Código internacionalizado da mensagem (que será exibida ao usuário).
     * @param messageStr - Mensagem per se, vinda do usuário, já contendo em geral parâmetros específicos da cláusula
     * de erro encontrado.
     */
    public SystemNotFoundException(ExceptionMessage message, String messageStr) {
        // A lone String after the key resolves to this overload, not the varargs one. It is shown
        // on its own line below the translated key.
        super(message, messageStr);
    }

    /**
     * Used for two or more extra values, or for any value that is not a String. They are
     * substituted as given and never translated.
     */
    public SystemNotFoundException(ExceptionMessage message, Object ... parameters) {
        super(message, parameters);
    }

}
