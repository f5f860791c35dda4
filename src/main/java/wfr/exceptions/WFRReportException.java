package wfr.exceptions;

public class WFRReportException extends WebrunException {

	private static final long serialVersionUID = -8619623284983010893L;
	
	/**
     * Para permitir que a mensagem passada seja internacionalizada de acordo com o usuário (thread do usuário). Dessa forma
     * recesessita usar o mesmo arquivo de labels internacionalizados, cujos códigos são no formato "WFR-XXXX", 
     * onde XXXX é o código único de cada mensagem.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     */
    public WFRReportException(ExceptionMessage message) {
        super(message);
    }

    /**
     * Para mensagens já internacionalizadas ou especializadas. Pode-se usar o mesmo arquivo de labels 
     * internacionalizados, e passa-se uma mensagem com o código internacionalizado.
     * @param message - Código internacionalizado da mensagem (que será exibida ao usuário).
     * @param messageStr - Mensagem per se, vinda do usuário, já contendo em geral parâmetros específicos da cláusula
     * de erro encontrado.
     */
    public WFRReportException(ExceptionMessage message, String messageStr) {
        // A lone String after the key resolves to this overload and appears below the translated
        // key.
        super(message, messageStr);
    }

    /**
     * Two or more extra values, or any non-String value, land here and are substituted
     * untranslated.
     */
    public WFRReportException(ExceptionMessage message, Object ... parameters) {
        super(message, parameters);
    }

    /**
     * The shown text is a wrapped WebrunException's own, or else the cause's message.
     */
    public WFRReportException(Throwable exception) {
        super(exception);
    }

}
