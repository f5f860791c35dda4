package wfr.exceptions;

/**
 * Only a key can be given. The shown text is its translation, or the not-specified label when that
 * is empty.
 */
public class WFRMustChangePassword extends WebrunException {

	private static final long serialVersionUID = 2905324743473057108L;
	
	/**
     * Para permitir que a mensagem passada seja internacionalizada de acordo com o usuário (thread do usuário). Dessa forma
     * recesessita usar o mesmo arquivo de labels internacionalizados, cujos códigos são no formato "WFR-XXXX", 
     * onde XXXX é o código único de cada mensagem.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     */
    public WFRMustChangePassword(ExceptionMessage message) {
        super(message);
    }

}
