package wfr.exceptions;

/**
 * Chaves das mensagens de erro e labels, cada uma com o seu código internacionalizado no
 * arquivo de labels, no formato "WFR-XXXX".
 */
public enum ExceptionMessage {

    LABEL_EMPTY_STRING("WFR-0000"),
    ERROR_ERROR_NOT_SPECIFIED("WFR-0001"),
    LABEL_RULE("WFR-0002"),
    LABEL_COMPONENT_CODE("WFR-0003"),
    LABEL_COMPONENT_DESCRIPTION("WFR-0004"),
    LABEL_MESSAGE("WFR-0005"),
    ERROR_ASSOCIATE_COMPONENT_TO_FORM("WFR-0006"),
    ERROR_SYSTEM_NOT_FOUND("WFR-0007"),
    ERROR_FORM_NOT_FOUND("WFR-0008");

    private final String code;

    ExceptionMessage(String code) {
        this.code = code;
    }

    /**
     * Código da label, no formato "WFR-XXXX".
     */
    public String getCode() {
        return code;
    }
}
