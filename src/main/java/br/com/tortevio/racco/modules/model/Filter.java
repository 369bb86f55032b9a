/*
 * Collects product search criteria. These are either a single category, sexoIndicado and linha, or
 * lists of brands, price ranges, categories, subcategories, genders and lines, plus promotion and
 * best-seller flags. Each constructor fills one subset and leaves the rest null or false.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Filter implements Serializable {
    public Category categoria;
    public String sexoIndicado;
    public Linha linha;
    public List<Brand> marcas;
    public List<FilterPrice> valores;
    public List<Category> categorias;
    public List<Category> subcategorias;
    public List<String> generos;
    public List<String> linhas;
    /**
     * Unlike the other fields, promocao and maisVendidos are package-private, so code outside this
     * package cannot read them directly.
     */
    boolean promocao;
    boolean maisVendidos;

    public Filter() {
    }

    /**
     * Builds a fresh Category holding only id and idPai; its nome and caminhoLogo stay null. The
     * price bounds go into valores as one range.
     */
    public Filter(int category_id, String idPai, List<Brand> marcas, double valorMin, double valorMax, String sexoIndicado, Linha linha) {
        this.categoria = new Category();
        categoria.id = category_id;
        categoria.idPai = idPai;
        this.marcas = marcas;
        // Arrays.asList returns a fixed-size list, so adding to valores later throws
        // UnsupportedOperationException.
        this.valores = Arrays.asList(new FilterPrice(valorMin, valorMax));
        this.sexoIndicado = sexoIndicado;
        this.linha = linha;
    }

    /**
     * Sets only promocao; every list and object field stays null.
     */
    public Filter(boolean promocao) {
        this.promocao = promocao;
    }

    public Filter(List<Brand> marcas) {
        this.marcas = marcas;
    }

    /**
     * Keeps the given lists without copying them; categoria, sexoIndicado and linha stay null.
     */
    public Filter(List<FilterPrice> valores, List<Category> categorias, List<Category> subcategorias, List<String> generos, List<Brand> marcas, List<String> linhas, boolean maisVendidos, boolean promocao) {
        this.valores = valores;
        this.categorias = categorias;
        this.subcategorias = subcategorias;
        this.generos = generos;
        this.marcas = marcas;
        this.linhas = linhas;
        this.maisVendidos = maisVendidos;
        this.promocao = promocao;
    }


}
