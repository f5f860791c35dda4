package wfr.sys.HTMLInterface;

/**
 * Nomes das propriedades dos componentes (WFR_COMPONENTE_PROPRIEDADE.CPR_NOME).
 */
public enum ComponentProperty {
    /** Pares campoDoDetalhe=campoDoMestre, separados por ";" */
    PARAMETROS,
    /** Código do formulário referenciado */
    CODIGO_FORM,
    /** Exclui o detalhe quando o painel é postado invisível */
    EXCLUIR_SE_INVISIVEL,
    /** Componente visível ("S" quando não definida) */
    VISIVEL
}
