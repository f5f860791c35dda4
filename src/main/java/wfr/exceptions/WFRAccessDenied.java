package wfr.exceptions;

/**
 * Only a key can be given, so the shown text is that key translated, or the not-specified label.
 */
public class WFRAccessDenied extends WebrunException {

	private static final long serialVersionUID = 2968489140977805638L;
	
	/**
     * Para permitir que a mensagem passada seja internacionalizada de acordo com o usuário (thread do usuário). Dessa forma
     * recesessita usar o mesmo arquivo de labels internacionalizados, cujos códigos são no formato "WFR-XXXX", 
     * onde XXXX é o código único de cada mensagem.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     */
    public WFRAccessDenied(ExceptionMessage message) {
        super(message);
    }

}
