/*
 * Holds a customer record in private fields: cdCliente, name, email, a referral code, CPF and a
 * RetailAddress. Only the constructor sets them, and only the CPF has a getter.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class Retail implements Serializable {

    private Long cdCliente;

    private String nmCliente;

    private String dsEmail;

    private String cdClienteIndicacao;

    private String cpf;

    private RetailAddress endereco;

    public Retail(Long cdCliente, String nmCliente, String dsEmail, String cdClienteIndicacao, String CPF, RetailAddress endereco) {
        this.cdCliente = cdCliente;
        this.nmCliente = nmCliente;
        this.dsEmail = dsEmail;
        this.cdClienteIndicacao = cdClienteIndicacao;
        this.cpf = CPF;
        this.endereco = endereco;
    }

    public Retail() {}

    /**
     * The only getter here; the other fields have none in this class.
     */
    public String getCPF() {
        return cpf;
    }
}
