package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

/**
 * caminhoLogo is the image base; the app appends "/<density>.png".
 */
public class Brand implements Serializable {
    public int id;
    public String nome;
    public String caminhoLogo;

    public Brand() {
    }

    public Brand(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }
}
