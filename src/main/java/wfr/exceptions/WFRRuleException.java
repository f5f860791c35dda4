/*
 * Rule error that can carry a rule name, a component code and a component description, and shows
 * them as bold labelled lines ahead of the text built by WebrunException.getShowMessage. Each
 * constructor sets only the fields it receives and leaves the others null. getShowMessage reads
 * the three fields through their getters.
 */
package wfr.exceptions;

import wfr.util.Resources;

/**
 * Classe para ser instanciada em caso de erros em geral em regras aplicadas ao sistema.
 */
public class WFRRuleException extends WebrunException {

	/**
     * Exceção para ser aberta em erros relacionados a uma regra.
     * @param message - Código internacionalizado da mensagem (que será exibida ao usuário).
     * @param ruleName - Nome da regra onde ocorreu o erro.
     * @param parameters - Parâmetros que comporão a mensagem de erro. Serão traduzidos através das labels de internacionalização.
     */
    public WFRRuleException(ExceptionMessage message, String ruleName, 
    		ExceptionMessage ... parameters) {
        super(message, parameters);
        this.ruleName = ruleName;
        
        // Marks the parameters as label keys, so the base getShowMessage translates each one
        // through resources before putting it into {0}, {1} and so on.
        localizeParameters = true;
    }
    
    /**
     * Same as the previous constructor, but the parameters go into the message literally, without
     * translation.
     */
    public WFRRuleException(ExceptionMessage message, String ruleName, 
    		Object ... parameters) {
    	super(message, parameters);
    	this.ruleName = ruleName;
    }
    
    public WFRRuleException(ExceptionMessage message, Object ... parameters) {
        super(message, parameters);
    }

    public WFRRuleException(ExceptionMessage message, ExceptionMessage ... parameters) {
        super(message, parameters);
    }


	private static final long serialVersionUID = 6636051583787149575L;
	
	private String componentName;
	private String componentDescription;
	private String ruleName;
	
    public WFRRuleException(ExceptionMessage message, String ruleName) {
        super(message);
        this.ruleName = ruleName;
    }

	/**
	 * The text is stored as messageStr, so with no label key the base shows it as it is.
	 */
	public WFRRuleException(String message) {
        super(message);
    }
	
	public WFRRuleException(String message, String ruleName) {
		super(message);
		this.ruleName = ruleName;
	}
	
	public WFRRuleException(ExceptionMessage message) {
		super(message);
	}
	
	public WFRRuleException(Throwable exception) {
		super(exception);
	}

	
	public WFRRuleException(ExceptionMessage message, String ruleName, 
    		String componentName, String componentDescription) {
        super(message);
        this.ruleName = ruleName;
        this.componentName = componentName;
        this.componentDescription = componentDescription;
    }
    
    
    /**
     * Builds labelled header lines, then the base text; for example, ruleName "R1" alone gives
     * "<b>" + rule label + ":</b> R1\n<b>" + message label + ":</b> " followed by the base
     * message.
     */
    @Override
    public String getShowMessage(Resources resources, boolean putCause) {
        StringBuilder value = new StringBuilder();
        
        // A null or whitespace-only value counts as absent and produces no line.
        boolean ruleExists = getRuleName() != null && getRuleName().trim().length() > 0;
        if (ruleExists)
        	value.append("<b>").append(resources.getString(ExceptionMessage.LABEL_RULE)).append(":</b> ").append(getRuleName()).append("\n");
        
        boolean componentNameExists = getComponentName() != null && getComponentName().trim().length() > 0;
        if (componentNameExists)
        	value.append("<b>").append(resources.getString(ExceptionMessage.LABEL_COMPONENT_CODE)).append(":</b> ")
			.append(getComponentName()).append("\n");
        
        boolean componentDescriptionExists = getComponentDescription() != null && getComponentDescription().trim().length() > 0;
        if (componentDescriptionExists)
        	value.append("<b>").append(resources.getString(ExceptionMessage.LABEL_COMPONENT_DESCRIPTION)).append(":</b> ")
        	.append(getComponentDescription()).append("\n");

        // The message label is added only after some header line, so without rule or component
        // data the output equals the base text.
        if (ruleExists || componentNameExists || componentDescriptionExists)
        	value.append("<b>").append(resources.getString(ExceptionMessage.LABEL_MESSAGE)).append(":</b> ");
        
        value.append(super.getShowMessage(resources, putCause));
        
        return value.toString();
    }

	public String getRuleName() {
		return ruleName;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getComponentDescription() {
		return componentDescription;
	}

}
