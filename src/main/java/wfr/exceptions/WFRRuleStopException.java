package wfr.exceptions;

import wfr.util.Resources;

public class WFRRuleStopException extends WebrunException {

	private static final long serialVersionUID = -7239048541562004504L;
	
    /**
     * Para mensagens já internacionalizadas ou especializadas. Pode-se usar o mesmo arquivo de labels 
     * internacionalizados, e passa-se uma mensagem com o código internacionalizado.
     * @param message - Código internacionalizado da mensagem (que será exibida ao usuário).
     * @param messageStr - Mensagem per se, vinda do usuário, já contendo em geral parâmetros específicos da cláusula
     * de erro encontrado.
     */
    public WFRRuleStopException(ExceptionMessage message, String messageStr) {
        super(message, messageStr);
    }

    
    /**
     * Shows only messageStr; the key, any parameters and putCause are ignored. A null or empty
     * messageStr yields "", and (key, "Stop") shows just "Stop".
     */
    @Override
    public String getShowMessage(Resources resources, boolean putCause) {
        String value = "";
        if (messageStr == null || messageStr.length() == 0) {
           value = "";
        }else{
    	   value = messageStr;
        }
        return value;
    }

}
