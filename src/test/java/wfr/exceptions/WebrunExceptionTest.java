/*
 * Checks the text that each exception shows the user, as built by getShowMessage from a Resources
 * in pt-BR. Each assertion pins one rule: labels translated and "{n}" filled by parameters, extra
 * text on its own line, the wrapped exception's text when there is no key, and the rule and login
 * exceptions' own formats.
 */
package wfr.exceptions;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Locale;

import org.junit.Test;

import wfr.util.Resources;

public class WebrunExceptionTest {

    /**
     * The expected strings are Portuguese because this locale picks the pt-BR entries of the
     * "labels" bundle.
     */
    private final Resources resources = new Resources(new Locale("pt", "BR"));

    private String show(WebrunException e) {
        return e.getShowMessage(resources);
    }

    @Test
    public void keyIsTranslatedAndParametersFilled() {
        // The String "7" fills "{0}" of the translated key.
        assertEquals("Formulário 7 não encontrado.", show(new WFRException(ExceptionMessage.ERROR_FORM_NOT_FOUND, (Object) "7")));
        // An ExceptionMessage given as the parameter is itself translated, so "{0}" becomes
        // "Regra".
        assertEquals("Formulário Regra não encontrado.",
                show(new WFRException(ExceptionMessage.ERROR_FORM_NOT_FOUND, ExceptionMessage.LABEL_RULE)));
        // Cast to Object, the same constant is filled in by its name, "LABEL_RULE", without
        // translation.
        assertEquals("Formulário LABEL_RULE não encontrado.",
                show(new WFRException(ExceptionMessage.ERROR_FORM_NOT_FOUND, (Object) ExceptionMessage.LABEL_RULE)));
    }

    @Test
    public void messageStrFollowsOnItsOwnLine() {
        // The extra string follows the translated key after a "\n".
        assertEquals("Sistema não encontrado.\nXY", show(new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND, "XY")));
    }

    @Test
    public void withoutKeyTheWrappedTextIsShown() {
        // With no key, the wrapped exception's message is shown as is; at 490 the inner
        // exception's key is translated instead.
        assertEquals("falhou", show(new InnerException(new IllegalStateException("falhou"))));
        assertEquals("Sistema não encontrado.",
                show(new WFRException(new WFRReportException(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND))));
    }

    @Test
    public void emptyLabelShowsNotSpecified() {
        // The empty-string label is expected to show the generic "not specified" text.
        assertEquals("Erro não especificado.", show(new WFRAccessDenied(ExceptionMessage.LABEL_EMPTY_STRING)));
    }

    @Test
    public void ruleErrorShowsRuleAndComponentLines() {
        // A rule error shows four bold-labelled lines (rule, component code, component
        // description, message), joined by "\n".
        assertEquals("<b>Regra:</b> R1\n<b>Código do componente:</b> 15\n<b>Descrição do componente:</b> Botão\n"
                + "<b>Mensagem:</b> Sistema não encontrado.",
                show(new WFRRuleException(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND, "R1", "15", "Botão")));
        // Built from plain text only, a rule exception shows just that text; the stop exception at
        // 505 shows its text, not its key.
        assertEquals("texto", show(new WFRRuleException("texto")));
        assertEquals("Pare", show(new WFRRuleStopException(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND, "Pare")));
    }

    @Test
    public void userNotLoggedKeepsCredentialsAndShowsCauseText() {
        // User and password are kept as given, apart from the message.
        WFRUserNotLogged e = new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND, "joao", "123");
        assertEquals("joao", e.getUser());
        assertEquals("123", e.getPassword());
        assertEquals("Sistema não encontrado.", show(e));
        // No locale de teste a label da chave é vazia: vale o texto da causa.
        assertEquals("\nsem rede", new WFRUserNotLogged(new IOException("sem rede"), ExceptionMessage.ERROR_SYSTEM_NOT_FOUND)
                .getShowMessage(new Resources(new Locale("xx"))));
    }
}
