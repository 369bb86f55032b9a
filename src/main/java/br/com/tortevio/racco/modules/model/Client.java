/*
 * Holds a user account as public fields: contact data, senha, CPF, bank account details, perfil
 * and optional social-login data. Three constructors fill nested subsets. The first sets the
 * account and bank fields, and the second adds codigoRacco. The third sets id, dataCadastro and
 * the image, name-part, Facebook and sexo fields, but leaves codigoRacco, recebepush and
 * dataAniversario unset. The no-arg constructor leaves every field at null, zero or false.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class Client implements Serializable {
    public long id;
    public String email;
    public String nome;
    public String celular;
    public String senha;
    public String cpf;
    public String banco;
    public String agencia;
    public String conta;
    public String perfil;
    public String operacao;
    /**
     * The numeric bank id, kept beside the banco text; no code here keeps the two consistent.
     */
    public long id_banco;
    public boolean titularConta;
    public String nomeTitular;
    public String cpfTitular;
    public String imagem;
    public String primeiroNome;
    public String ultimoNome;
    public String idFacebook;
    public String linkFacebook;
    public String sexo;
    public long dataCadastro;
    public boolean recebepush;
    public String dataAniversario;
    public String codigoRacco;

    public Client() {
    }

    /**
     * Leaves id, dataCadastro and recebepush at zero or false, and leaves imagem, the name parts,
     * sexo, the Facebook fields, dataAniversario and codigoRacco null.
     */
    public Client(String email, String nome, String celular, String senha, String cpf, String banco, String agencia, String conta, String perfil, String operacao, long id_banco, boolean titularConta, String nomeTitular, String cpfTitular) {
        this.email = email;
        this.nome = nome;
        this.celular = celular;
        this.senha = senha;
        this.cpf = cpf;
        this.banco = banco;
        this.agencia = agencia;
        this.conta = conta;
        this.perfil = perfil;
        this.operacao = operacao;
        this.id_banco = id_banco;
        this.titularConta = titularConta;
        this.nomeTitular = nomeTitular;
        this.cpfTitular = cpfTitular;
    }

    /**
     * Same as the constructor above, plus codigoRacco; id stays 0.
     */
    public Client(String email, String nome, String celular, String senha, String cpf, String banco, String agencia, String conta, String perfil, String operacao, long id_banco, boolean titularConta, String nomeTitular, String cpfTitular, String codigoRacco) {
        this.email = email;
        this.nome = nome;
        this.celular = celular;
        this.senha = senha;
        this.cpf = cpf;
        this.banco = banco;
        this.agencia = agencia;
        this.conta = conta;
        this.perfil = perfil;
        this.operacao = operacao;
        this.id_banco = id_banco;
        this.titularConta = titularConta;
        this.nomeTitular = nomeTitular;
        this.cpfTitular = cpfTitular;
        this.codigoRacco = codigoRacco;
    }

    /**
     * Fills every field except recebepush, dataAniversario and codigoRacco, which stay false or
     * null.
     */
    public Client(long id, String email, String nome, String celular, String senha, String cpf, String banco, String agencia, String conta, String perfil, String operacao, long id_banco, boolean titularConta, String nomeTitular, String cpfTitular, String imagem, String primeiroNome, String ultimoNome, String idFacebook, String linkFacebook, String sexo, long dataCadastro) {
        this.id = id;
        this.email = email;
        this.nome = nome;
        this.celular = celular;
        this.senha = senha;
        this.cpf = cpf;
        this.banco = banco;
        this.agencia = agencia;
        this.conta = conta;
        this.perfil = perfil;
        this.operacao = operacao;
        this.id_banco = id_banco;
        this.titularConta = titularConta;
        this.nomeTitular = nomeTitular;
        this.cpfTitular = cpfTitular;
        this.imagem = imagem;
        this.primeiroNome = primeiroNome;
        this.ultimoNome = ultimoNome;
        this.idFacebook = idFacebook;
        this.linkFacebook = linkFacebook;
        this.sexo = sexo;
        this.dataCadastro = dataCadastro;
    }
}
