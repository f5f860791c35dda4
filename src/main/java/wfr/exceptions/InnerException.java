package wfr.exceptions;

/**
 * Classe para ser instanciada em caso de erros não conhecidos ou não usuais no processamento do Webrun.
 * Em geral usada para encapsular outras Exceptions que ocorram, principalmente para incluir mensagens
 * para exibição aos usuários.
 * 
 * Deve portanto ser usada em último caso em blocos catch, quando não se conhece o real motivo do erro. Sempre 
 * que possível erros devem ser tratados pela clase,
 * de forma mais específica com a inclusão de mensagens internacionalizadas (arquivo de labels).
 */
public class InnerException extends WebrunException {

    /**
     * Fixed so instances serialized earlier still deserialize; changing it breaks reading them
     * back.
     */
    private static final long serialVersionUID = -2808225918764882257L;

    /**
     * Para permitir que a mensagem passada seja internacionalizada de acordo com o usuário (thread do usuário). Dessa forma
     * recesessita usar o mesmo arquivo de labels internacionalizados, cujos códigos são no formato "WFR-XXXX", 
     * onde XXXX é o código único de cada mensagem.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     */
    public InnerException(ExceptionMessage message) {
        super(message);
    }
    
    /**
     * No message key is set, so getShowMessage shows a wrapped WebrunException's own text, or else
     * the cause's getMessage().
     */
    public InnerException(Throwable cause) {
        super(cause);
    }

}
