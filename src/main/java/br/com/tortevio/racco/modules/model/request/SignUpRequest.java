/*
 * Sign-up payload that groups a Client, an Address and a list of integers into one Serializable
 * object. The long constructor spreads its flat arguments across the two nested objects, so
 * callers can build one request from form fields without creating Client or Address themselves.
 */
package br.com.tortevio.racco.modules.model.request;

import br.com.tortevio.racco.modules.model.Address;
import br.com.tortevio.racco.modules.model.Client;

import java.io.Serializable;
import java.util.List;

public class SignUpRequest implements Serializable {
    public Client usuario;
    public Address endereco;
    public List<Integer> marcas;

    public SignUpRequest(){}

    /**
     * The argument order differs from the field order: number comes before
     * additionalAddressDetail, and district follows marcas, so positional arguments must follow
     * this signature rather than the address layout.
     */
    public SignUpRequest(String email, String phone,String userName, String password, String perfil,
                         String cep, String address, String number, String additionalAddressDetail,
                         String city, String uf, List<Integer> marcas, String district, String cpf,
                         String bank, String ag, String account,
                         String operation, long id_banco, boolean accountOwner,
                         String nameOwner, String cpfOwner) {
        // Both nested objects are created only here, so the no-argument constructor leaves usuario
        // and endereco null until they are assigned.
        this.usuario = new Client();
        this.endereco = new Address();
        this.usuario.email = email;
        this.usuario.celular = phone;
        this.usuario.nome = userName;
        this.usuario.senha = password;
        this.usuario.perfil = perfil;
        this.usuario.cpf = cpf;
        this.usuario.banco = bank;
        this.usuario.agencia = ag;
        this.usuario.conta = account;
        this.endereco.cep = cep;
        this.endereco.rua = address;
        this.endereco.complemento = additionalAddressDetail;
        this.endereco.cidade = city;
        this.endereco.estado = uf;
        this.endereco.numero = number;
        this.endereco.bairro = district;
        // The list is stored by reference and not copied, so later changes the caller makes to it
        // show up in the request.
        this.marcas = marcas;
        this.usuario.operacao = operation;
        this.usuario.id_banco = id_banco;
        this.usuario.titularConta = accountOwner;
        this.usuario.nomeTitular = nameOwner;
        this.usuario.cpfTitular = cpfOwner;
    }
}
