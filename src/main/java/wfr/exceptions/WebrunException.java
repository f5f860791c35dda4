package wfr.exceptions;

import java.io.Serializable;

import wfr.util.Resources;

/**
 * Classe principal para lançamento de exceções, de forma centralizada. 
 * 
 * Sempre passar o máximo de informações dentro da exceção para facilitar o diagnóstico, e o tratamento posterior em exibição para
 * os usuários.
 * 
 * Deve portanto ser usada em último caso em blocos catch, quando não se conhece o real motivo do erro. Sempre que possível erros devem ser
 * tratados de forma mais específica com a inclusão de mensagens internacionalizadas (arquivo de labels).
 * 
 * Utilizar as classes especialistas:
 * InnerException
 * WFRException
 * WFRRuleException
 * 
 */
public abstract class WebrunException extends Exception implements Serializable {

    /**
     * Fixed so previously serialized instances keep deserializing; each subclass carries its own.
     */
    private static final long serialVersionUID = -3195506377273098927L;

    // Mensagens de erro
    
    /**
     * Chave para o código internacionalizado da mensagem sendo enviada
     * (que pode conter ids de arquivos de labels como "{0}", "{1}", "{2}", etc., que serão substituidos por uma
     * de mensagens parametrizadas, que veem em seguida).
     */
    protected ExceptionMessage message;
    
    /**
     * Mensagem per se, com os dados específicos do erro em questão. 
     * (não é uma chave para labels, seria uma mensagem completa já traduzida).
     * Muito usada em exceções WFRRuleException. Em geral usada para passar mensagens dinâmicas informadas pelos usuários (não se 
     * espara que sejam internacionalizadas).
     */
    protected String messageStr;

    /**
     * Este array comporte as possíveis mensagens que serão substituídas na mensagem principal, através dos ids '{0}', '{1}', '{2}'
     * etc.
     */
    protected Object[] parameters;

    /**
     * Propriedade para indicar se estas mensagens internas do arry parameters (parameters) devem ser localizadas usando o
     * arquivo de labels ou não. Far-se-a uma distinção entre essas labels internas e as labels dos ids de parâmetro no texto das 
     * mensagens.
     */
    protected boolean localizeParameters = false;
    
    
    /**
     * Takes the first source with content, in this order: the translated key plus messageStr,
     * messageStr alone, the cause, then the Throwable detail message. Returns "" when none
     * applies. Here putCause is only forwarded to a wrapped WebrunException.
     */
    public String getShowMessage(Resources resources, boolean putCause) {
        StringBuilder value = new StringBuilder();

        if (this.message != null) {
            String message;
            
            if (parameters != null) {
                if (localizeParameters) {
                    // With localization on, each entry must be an ExceptionMessage or a String; a
                    // String is looked up as a label code. Any other type fails the cast with
                    // ClassCastException.
                    Object[] translatedParams = new Object[parameters.length];
                    for (int i = 0; i < parameters.length; i++)
                        if (parameters[i] instanceof ExceptionMessage)
                        	translatedParams[i] = resources.getString( ExceptionMessage.class.cast(parameters[i]));
                        else
                        	translatedParams[i] = resources.getString( String.class.cast(parameters[i]));
                    
                    message = resources.getString(this.message, translatedParams);
                    
                } else
                    message = resources.getString(this.message, parameters);
                
            } else
                message = resources.getString(this.message);
            
            value.append(message);
            
            // Measured before the fallback below, so it records whether the key itself translated
            // to text.
            boolean messageHasData = value.length() > 0;

            if (!messageHasData)
                value.append(resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED));
            
            // A whitespace-only messageStr is ignored. Otherwise it follows the key's text, on a
            // new line when the key produced text.
            if (messageStr != null && messageStr.trim().length() > 0) {
            	if (messageHasData)
            		value.append("\n");
            	
                value.append(messageStr);
            }
            
        } else if (messageStr != null && messageStr.trim().length() > 0)
            value.append(messageStr);

        else if (getCause() != null) {
            // Recurses down a chain of wrapped WebrunExceptions until one yields text or the chain
            // ends.
            Throwable th = getCause();
            if (th instanceof WebrunException)
                value.append(((WebrunException) th).getShowMessage(resources, putCause));
            
            else if (getCauseMessage() != null && getCauseMessage().trim().length() > 0)
                value.append(getCauseMessage());

        } else if (getMessage() != null && getMessage().trim().length() > 0)
            value.append(getMessage());

        return value.toString();
    }
    
    /**
     * Final, so every caller gets putCause false; subclasses override the two-argument form
     * instead.
     */
    public final String getShowMessage(Resources resources) {
       return getShowMessage(resources, false);
    }

    /**
     * Para mensagens já passadas devidamente internacionalizadas.
     * @param messageStr - Mensagem per se, vinda do usuário, já contendo em geral parâmetros específicos da cláusula
     * de erro encontrado.
     */
    public WebrunException(String messageStr) {
        // No key and no cause, so the shown text is messageStr itself and getMessage() stays null.
        this.messageStr = messageStr;

    }
    
    /**
     * Para mensagens já internacionalizadas ou especializadas. Pode-se usar o mesmo arquivo de labels 
     * internacionalizados, e passa-se uma mensagem com o código internacionalizado.
     * @param message - Código internacionalizado da mensagem (que será exibida ao usuário).
     * @param messageStr - Mensagem per se, vinda do usuário, já contendo em geral parâmetros específicos da cláusula
     * de erro encontrado.
     */
    public WebrunException(ExceptionMessage message, String messageStr) {
        // messageStr is shown beneath the translated key, or alone when the key is null.
        this.messageStr = messageStr;
        this.message = message;
    }

    /**
     * Para mensagens já internacionalizadas ou especializadas incluindo inclusão de parâmetros fixos na mensagem (inseridos de
     * forma literal na mensagem). Pode-se usar o mesmo arquivo de labels, caso virias mensagems sejam possíveis.
     * @param message - Código internacionalizado da mensagem (que será exibida ao usuário).
     * @param messageStr - Mensagem per se, vinda do usuário, já contendo em geral parâmetros específicos da cláusula
     * de erro encontrado.
     * @param parameters - Parâmetros que comporão a mensagem de erro, inseridos como estão (não são traduzidos).
     */
    public WebrunException(ExceptionMessage message, String messageStr, Object ... parameters) {
        // With a String after the key, Java prefers this over the (key, Object...) form. So (key,
        // "a", "b") stores "a" as messageStr and only "b" as a parameter.
        this.messageStr = messageStr;
        this.message = message;
        this.parameters = parameters;
    }

    /**
     * Para encapsular outras exceções externas ao sistema que possam surgir (como classes de ldap, baseadas na
     * Exception genérica).
     * @param exception - Uma exception esperada, a superclasse genérica (Exception) é usada para aceitar qualquer tipo de
     *                    exception.
     */
    public WebrunException(Throwable exception) {
        // Exception(Throwable) sets the detail message to the cause's toString(), or null for a
        // null cause. All cause-taking constructors chain here.
        super(exception);
    }
    
    /**
     * Para permitir que a mensagem passada seja internacionalizada de acordo com o usuário (thread do usuário). Dessa forma
     * recesessita usar o mesmo arquivo de labels internacionalizados, cujos códigos são no formato "WFR-XXXX", 
     * onde XXXX é o código único de cada mensagem.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     */
    public WebrunException(ExceptionMessage message) {
        this.message = message;
    }
    
    /**
     * Para inclusão de parâmetros fixos pré traduzidos na mensagem (inseridos de forma literal na mensagem). Parametros
     * passados devem ser pré-traduzidos. Pode-se usar o mesmo arquivo de labels, caso virias mensagems sejam possíveis.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     * @param parameters - Parâmetros que comporão a mensagem de erro, inseridos como estão (não são traduzidos).
     */
    public WebrunException(ExceptionMessage message, Object ... parameters) {
        // Parameters are kept as given and localizeParameters stays false, so ExceptionMessage
        // entries pass untranslated.
        this(message);
        this.parameters = parameters;
    }


    /**
     * Para encapsular outras exceções externas ao sistema que possam surgir (como classes de ldap, baseadas na
     * Exception genérica) incluindo mensagem de erro internalizada.
     * @param exception - Uma exception esperada, a superclasse genérica (Exception) é usada para aceitar qualquer tipo de
     *                    exception.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     */
    public WebrunException(Throwable exception, ExceptionMessage message) {
        // The key takes precedence over the cause in getShowMessage, so the base version then
        // never shows the cause's text.
        this(exception);
        this.message = message;
    }
    
    /**
     * Para inclusão de parâmetros fixos pré traduzidos na mensagem (inseridos de forma literal na mensagem). Parametros
     * passados devem ser pré-traduzidos. Pode-se usar o mesmo arquivo de labels, caso virias mensagems sejam possíveis.
     * @param exception - Uma exception esperada, a superclasse genérica (Exception) é usada para aceitar qualquer tipo de
     *                    exception.
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     * @param parameters - Parâmetros que comporão a mensagem de erro, inseridos como estão (não são traduzidos).
     */
    public WebrunException(Throwable exception, ExceptionMessage message, Object ... parameters) {
        this(exception, message);
        this.parameters = parameters;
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
    public WebrunException(Throwable exception, ExceptionMessage message, ExceptionMessage ... parameters) {
        this(exception, message);
        this.parameters = parameters;
        
        // Only the ExceptionMessage... constructors set this, so values passed as Object... are
        // never translated by the base.
        localizeParameters = true;
    }
    
    /**
     * Para inclusão de parâmetros internacionalizados através de arquivo de labels, cujos códigos se iniciam por "WFR-XXXX", caso
     * onde XXXX é o código do parameto passado. Estes serão substituídos na mensagem original através dos ids "{0}", "{1}", "{2}",
     * etc."
     * @param message - Código internacionalizado da mensagem (que serpa exibida ao usuário).
     * @param parameters - Parâmetros que comporão a mensagem de erro. Serão traduzidos através das labels de internacionalização. 
     */
    public WebrunException(ExceptionMessage message, ExceptionMessage ... parameters) {
        this(message);
        this.parameters = parameters;
        
        // Java picks this over the Object... form only when every extra argument is an
        // ExceptionMessage.
        localizeParameters = true;
    }

    /**
     * Para acrescentar a mensagem da própria exceção que está sendo encapsulada por esta
     */
    protected String getCauseMessage() {
        // Null without a cause; the cause's own getMessage() may also be null.
        if (getCause() != null)
            return getCause().getMessage();
        else
            return null;
    }

    public boolean localizeParameters() {
        return localizeParameters;
    }
    
    /**
     * Null for the String-only and cause-only constructors.
     */
    public ExceptionMessage getLabelMessage() {
        return message;
    }
    
    /**
     * Returns the stored array itself, so changes a caller makes alter later rendering.
     */
    public Object[] getParameters() {
        return parameters;
    }
}
