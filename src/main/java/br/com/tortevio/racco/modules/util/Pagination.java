/*
 * Carries page number, page size, search text, filter and sort list as one serializable request.
 * Only page and size have getters, so callers set every field but can read back only the paging
 * values.
 */
package br.com.tortevio.racco.modules.util;

import br.com.tortevio.racco.modules.model.Filter;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the paged product searches; the field names are the JSON names.
 */
public class Pagination implements Serializable {
    /**
     * Unset ints stay 0 and unset references stay null.
     */
    private int pagina;
    private int quantidade;
    private String pesquisa;
    private Filter filter;
    private List<Ordination> ordenacao;

    public int getPagina() {
        return pagina;
    }

    public void setPagina(int pagina) {
        this.pagina = pagina;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public void setPesquisa(String pesquisa) {
        this.pesquisa = pesquisa;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setOrdenacao(List<Ordination> ordenacao) {
        this.ordenacao = ordenacao;
    }
}
