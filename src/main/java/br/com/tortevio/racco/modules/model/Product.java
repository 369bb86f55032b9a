/*
 * Models a catalog product for Gson. The private fields carry @SerializedName with Portuguese
 * keys, such as codigo for code and valor for price. The public fields map by their own names.
 * Getters and setters expose the private fields, except lancamento, disponivel and destaque. The
 * constructors fill subsets: a full product, a code and description pair, or thumbnail-based
 * items.
 */
package br.com.tortevio.racco.modules.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {
    public int id;
    @Expose
    @SerializedName("codigo")
    private String code;
    @Expose
    @SerializedName("nome")
    private String name;
    @Expose
    @SerializedName("valor")
    private Double price;
    @Expose
    @SerializedName("idCategoria")
    private String idCategory;
    @Expose
    @SerializedName("idMarca")
    private String idBrand;
    @Expose
    @SerializedName("caminhoImagem")
    private String wayImage;
    @Expose
    @SerializedName("descricao")
    private String description;
    @Expose
    @SerializedName("conteudo")
    private String content;
    @Expose
    @SerializedName("dadosUteis")
    private String usefulData;
    @Expose
    @SerializedName("sexoIndicado")
    private String sexIndicate;
    public double valorAnterior;
    public double desconto;
    @Expose
    @SerializedName("ingredientes")
    private String ingrediente;
    public Long idLinha;
    public boolean ativo;
    @Expose
    @SerializedName("subprodutos")
    private List<SubProducts> subProductsList;
    private boolean lancamento;
    private boolean disponivel;
    private boolean destaque;
    private int thumbnail;
    /**
     * A single SubProducts kept beside subProductsList; the full constructor sets both, with no
     * check that one belongs to the other.
     */
    public SubProducts subProducts;

    public Product() {
    }

    /**
     * Sets every field except valorAnterior, desconto, idLinha, ativo and the lancamento,
     * disponivel and destaque flags.
     */
    public Product(int id, String name, String description, String idBrand, int thumbnail, String code, String idCategory, String wayImage, String content, String ingrediente, String usefulData, String sexIndicate, Double price, List<SubProducts> subProductsList, SubProducts subProducts) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.idBrand = idBrand;
        this.thumbnail = thumbnail;
        this.code = code;
        this.idCategory = idCategory;
        this.wayImage = wayImage;
        this.content = content;
        this.ingrediente = ingrediente;
        this.usefulData = usefulData;
        this.sexIndicate = sexIndicate;
        this.price = price;
        this.subProductsList = subProductsList;
        this.subProducts = subProducts;
    }

    /**
     * Leaves price null, so unboxing getPrice() into a double throws NullPointerException.
     */
    public Product(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public Product(int thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * price is a Double, so a null argument is stored as null rather than zero.
     */
    public Product(int thumbnail, String name, Double price) {
        this.thumbnail = thumbnail;
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * getBrand and setBrand read and write idBrand, the idMarca JSON value, not a brand object.
     */
    public String getBrand() {
        return idBrand;
    }

    public void setBrand(String brand) {
        this.idBrand = brand;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSexIndicate() {
        return sexIndicate;
    }

    public void setSexIndicate(String sexIndicate) {
        this.sexIndicate = sexIndicate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(String idCategory) {
        this.idCategory = idCategory;
    }

    public String getWayImage() {
        return wayImage;
    }

    public void setWayImage(String wayImage) {
        this.wayImage = wayImage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIngrediente() {
        return ingrediente;
    }

    /**
     * The parameter is named ingredientes, after the JSON key, while the field is ingrediente.
     */
    public void setIngrediente(String ingredientes) {
        this.ingrediente = ingredientes;
    }

    public String getUsefulData() {
        return usefulData;
    }

    public void setUsefulData(String usefulData) {
        this.usefulData = usefulData;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this product.
     */
    public List<SubProducts> getSubProductsList() {
        return subProductsList;
    }

    public void setSubProductsList(List<SubProducts> subProductsList) {
        this.subProductsList = subProductsList;
    }
}
