package wfr.exceptions;

/**
 * Sessão do usuário já expirou por inatividade. Login tem que ser solicitado novamente
 */
public class WFRSystemExpired extends WebrunException {

	private static final long serialVersionUID = 338300340250435628L;
	
	/**
     * Para permitir que a mensagem passada seja internacionalizada de acordo com o usuário (thread do usuário). Dessa forma
     * recesessita usar o mesmo arquivo de labels internacionalizados, cujos códigos são no formato "WFR-XXXX", 
     * onde XXXX é o código único de cada mensagem.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     */
    public WFRSystemExpired(ExceptionMessage message) {
        // Only a key is accepted, so the shown text is the translated key, or the not-specified
        // label when the translation is empty.
        super(message);
    }

}
