/*
 * Lists app screens as enum constants whose stored string matches each constant's identifier
 * exactly, so toString and name() give the same text. equalsName lets callers test a raw string
 * against a screen without converting it first, which avoids the exception valueOf throws on an
 * unknown string.
 */
package br.com.tortevio.racco.modules.model.enumerator;

public enum Screens {
    LOGIN("LOGIN"),
    VITRINE("VITRINE"),
    MINHA_CONTA("MINHA_CONTA"),
    REVENDEDOR_ABERTOS("REVENDEDOR_ABERTOS"),
    REVENDEDOR_PEDIDOS("REVENDEDOR_PEDIDOS"),
    REVENDEDOR_FINANCEIRO("REVENDEDOR_FINANCEIRO"),
    CLIENTE_PEDIDOS("CLIENTE_PEDIDOS"),
    CC_PRINCIPAL("CC_PRINCIPAL"),
    CC_REVENDEDOR("CC_REVENDEDOR"),
    CC_CARTAO("CC_CARTAO"),
    CC_FINALIZAR("CC_FINALIZAR"),
    CC_ENDERECO("CC_ENDERECO"),
    CC_DATA_HORA("CC_DATA_HORA"),
    TUTORIAL_CLIENTE("TUTORIAL_CLIENTE"),
    TUTORIAL_REVEDEDOR("TUTORIAL_REVEDEDOR"),
    FILTRO("FILTRO"),
    DETALHES_PRODUTO("DETALHES_PRODUTO"),
    PROMOCAO("PROMOCAO"),
    FAVORITOS("FAVORITOS"),
    ESQUCI_MINHA_SENHA("ESQUCI_MINHA_SENHA"),
    CADASTRO_CLIENTE("CADASTRO_CLIENTE"),
    CADASTRO_REVENDEDOR("CADASTRO_REVENDEDOR"),
    CADASTRO_MARCAS("CADASTRO_MARCAS"),
    MINHA_CONTA_ENDERECO("MINHA_CONTA_ENDERECO"),
    REVENDEDOR_PEDIDO_ABERTO("REVENDEDOR_PEDIDO_ABERTO"),
    REVENDEDOR_PEDIDO_PROPOR("REVENDEDOR_PEDIDO_PROPOR"),
    REVENDEDOR_CONFIRMACAO_ENVIO_PROPOSTA("REVENDEDOR_CONFIRMACAO_ENVIO_PROPOSTA"),
    REVENDEDOR_PEDIDO("REVENDEDOR_PEDIDO"),
    CLIENTE_VISUALIZAR_PROPOSTA("CLIENTE_VISUALIZAR_PROPOSTA"),
    FILTRO_CATEGORIA("FILTRO_CATEGORIA"),
    FILTRO_SUBCATEGORIA("FILTRO_SUBCATEGORIA");

    private final String name;

    private Screens(String name){
        this.name = name;
    }

    /**
     * The comparison is case-sensitive and uses String.equals, so a null or differently cased
     * argument returns false; for example, VITRINE.equalsName("vitrine") is false.
     */
    public boolean equalsName(String otherName) {
        return this.name.equals(otherName);
    }

    /**
     * Returns the stored name, identical to the identifier, so spellings such as
     * TUTORIAL_REVEDEDOR must be matched exactly as written.
     */
    public String toString() {
        return this.name;
    }
}
