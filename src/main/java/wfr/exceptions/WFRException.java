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
public class WFRException extends WebrunException {

	/**
     * Para inclusão de parâmetros fixos na mensagem (inseridos de forma literal na mensagem).
     * @param exception - Uma exception esperada, a superclasse genérica (Exception) é usada para aceitar qualquer tipo de
     *                    exception.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     * @param parameters - Parâmetros que comporão a mensagem de erro, inseridos como estão (não são traduzidos).
     */
    public WFRException(Throwable exception, ExceptionMessage message, Object ... parameters) {
        // Taken when some extra argument is not an ExceptionMessage, and the values are
        // substituted untranslated. Exception(Throwable) also makes getMessage() return the
        // cause's toString().
        super(exception, message, parameters);
    }

    /**
     * Para inclusão de parâmetros internacionalizados através de arquivo de labels, cujos códigos se iniciam por "WFR-XXXX", caso
     * onde XXXX é o código do parameto passado. Estes serão substituídos na mensagem original através dos ids "{0}", "{1}", "{2}",
     * etc."
     * @param exception - Uma exception esperada, a superclasse genérica (Exception) é usada para aceitar qualquer tipo de
     *                    exception.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     * @param parameters - Parâmetros que comporão a mensagem de erro. Serão traduzidos através das labels de internacionalização. 
     */
    public WFRException(Throwable exception, ExceptionMessage message, ExceptionMessage ... parameters) {
        // Java prefers this overload over the Object... one when every extra argument is an
        // ExceptionMessage. Each one is then translated before it fills {0}, {1}, and so on.
        super(exception, message, parameters);
    }
    
    /**
     * Para exibir somente uma mensagem de erro através de sua localização apenas (recurso de internacionalização)
     * @param exception - Uma exception esperada, a superclasse genérica (Exception) é usada para aceitar qualquer tipo de
     *                    exception.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     */
    public WFRException(Throwable exception, ExceptionMessage message) {
        // With a key present, the base getShowMessage never shows the cause's text; the cause is
        // reachable only through getCause().
        super(exception, message);
    }
    
	

	/**
	 * Fixed so that previously serialized instances keep deserializing.
	 */
	private static final long serialVersionUID = 633493873649024409L;

	/**
     * Uso para encapsular a exceção passada apenas, e ser um última opção, pois em geral deve-se 
     * criar uma mensagem de erro específica no arquivo de labels (internacionalização) e propagar a exception.
     * @param exception
     */
    public WFRException(Throwable exception) {
        // Without a key, the shown text comes from a wrapped WebrunException's getShowMessage, or
        // else from the cause's getMessage().
        super(exception);
    }
    
    /**
	 * Para permitir que a mensagem passada seja internacionalizada de acordo com o usuário (thread do usuário). Dessa forma
	 * recesessita usar o mesmo arquivo de labels internacionalizados, cujos códigos são no formato "WFR-XXXX", 
	 * onde XXXX é o código único de cada mensagem.
	 * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
	 */
	public WFRException(ExceptionMessage message) {
		super(message);
	}
	
	/**
     * Para inclusão de parâmetros fixos na mensagem (inseridos de forma literal na mensagem).
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     * @param parameters - Parâmetros que comporão a mensagem de erro, inseridos como estão (não são traduzidos).
     */
    public WFRException(ExceptionMessage message, Object ... parameters) {
        // Mixed argument lists land here, so any ExceptionMessage among them is passed
        // untranslated.
        super(message, parameters);
    }
	
    /**
     * Para inclusão de parâmetros internacionalizados através de arquivo de labels, cujos códigos se iniciam por "WFR-XXXX", caso
     * onde XXXX é o código do parameto passado. Estes serão substituídos na mensagem original através dos ids "{0}", "{1}", "{2}",
     * etc."
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     * @param parameters - Parâmetros que comporão a mensagem de erro. Serão traduzidos através das labels de internacionalização. 
     */
    public WFRException(ExceptionMessage message, ExceptionMessage ... parameters) {
        // Sets localizeParameters, so each parameter is looked up in the labels before
        // substitution.
        super(message, parameters);
    }
    
}
