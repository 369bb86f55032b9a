/*
 * Declares the Retrofit 1 REST contract: base URLs, small Gson response holders, and one annotated
 * method per backend call. Each method maps to an HTTP verb and path. @Path fills URL segments,
 * @Query adds parameters, @Body is serialised to JSON by Gson, and @Header values go out exactly
 * as given, so callers pass the full Authorization value. Every method except sendLogNavigation
 * returns an RxJava Observable, which sends the request only when subscribed. App builds two
 * implementations from this interface, one on ENDPOINT and one on VIACEP.
 */
package br.com.tortevio.racco.modules.base;

import android.text.Html;

import br.com.tortevio.racco.modules.model.Address;
import br.com.tortevio.racco.modules.model.AppInfo;
import br.com.tortevio.racco.modules.model.Bank;
import br.com.tortevio.racco.modules.model.Brand;
import br.com.tortevio.racco.modules.model.BrandPerfil;
import br.com.tortevio.racco.modules.model.CalculateShippingRequest;
import br.com.tortevio.racco.modules.model.Category;
import br.com.tortevio.racco.modules.model.Cep;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.Content;
import br.com.tortevio.racco.modules.model.CreditCardTransactionResponse;
import br.com.tortevio.racco.modules.model.DiscountCoupon;
import br.com.tortevio.racco.modules.model.Linha;
import br.com.tortevio.racco.modules.model.LogNavigation;
import br.com.tortevio.racco.modules.model.Open;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.OrderAccept;
import br.com.tortevio.racco.modules.model.OrderPin;
import br.com.tortevio.racco.modules.model.Payment;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProposeFutureDelivery;
import br.com.tortevio.racco.modules.model.Retail;
import br.com.tortevio.racco.modules.model.Sale;
import br.com.tortevio.racco.modules.model.SalerAccept;
import br.com.tortevio.racco.modules.model.ShippingInformations;
import br.com.tortevio.racco.modules.model.UserDispositive;
import br.com.tortevio.racco.modules.model.request.BrandPerfilRequest;
import br.com.tortevio.racco.modules.model.request.ClientOnOfRequest;
import br.com.tortevio.racco.modules.model.request.FacebookLoginRequest;
import br.com.tortevio.racco.modules.model.request.ForgotPasswordRequest;
import br.com.tortevio.racco.modules.model.request.LoginRequest;
import br.com.tortevio.racco.modules.model.request.SignUpRequest;
import br.com.tortevio.racco.modules.model.superpay.TransactionRequest;
import br.com.tortevio.racco.modules.model.superpay.TransactionResponse;
import br.com.tortevio.racco.modules.util.Pagination;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;

public interface ServerAPI {

    /**
     * The system properties racco.endpoint and racco.viacep point the app at another host.
     */
    String ENDPOINT = System.getProperty("racco.endpoint", "https://api.shop.example:8443");
    /**
     * Like ENDPOINT, this is read once when the interface is initialised, so changing the system
     * property later has no effect.
     */
    String VIACEP = System.getProperty("racco.viacep", "https://viacep.com.br");
    /**
     * A fixed host with no property override, unlike the two above; no adapter in App is built on
     * it.
     */
    String SUPERPAYENDPOINT = "https://homologacao.superpay.com.br";

    /**
     * Holds only the status flag from the password-reset reply.
     */
    class ForgotPasswordResponse {
        @SerializedName("status")
        public boolean status;
    }

    /**
     * Serializable, so it can be passed whole, for instance in an Intent or Bundle. erro has no
     * SerializedName, so Gson reads it from a JSON key spelled erro.
     */
    class LoginResponse implements Serializable {
        @SerializedName("usuario")
        public Client client;
        @SerializedName("token")
        public String token;
        public String erro;
        @SerializedName("perfil")
        public String perfil;
    }

    class Item {
        @SerializedName("nome")
        public String text;

        /**
         * Html.fromHtml turns the HTML-formatted nome into plain text, so anything showing an Item
         * through toString sees text without tags or entities.
         */
        @Override
        public String toString() {
            return Html.fromHtml(text).toString();
        }
    }

    /**
     * Here retorno is read as the uploaded photo's link, the reply of postFile.
     */
    class returnImage {
        @SerializedName("retorno")
        public String linkImage;
    }

    /**
     * Only wraps the retorno string that makeOrder returns.
     */
    class returnError {
        @SerializedName("retorno")
        public String retorno;
    }

    class returnDeleteAddress {
        @SerializedName("retorno")
        public String retorno;
    }

    /**
     * Same path as getBrandsList, but this one decodes each brand into an Item holding only nome.
     */
    @GET("/marcas")
    Observable<List<Item>> getItems();

    @GET("/categorias")
    Observable<List<Category>> getItemsCategories();

    @GET("/pedido/listaabertos")
    Observable<List<Open>> getItemsOpen(@Header("Authorization") String pToken);

    @GET("/pedido/listaabertosAPP/{id}")
    Observable<List<Open>> getOpenOrdersByApplicationId(@Header("Authorization") String pToken, @Path("id") int pId);

    @GET("/pedido/aberto/{id}")
    Observable<Open> getOrderById(@Header("Authorization") String pToken, @Path("id") long id);

    @GET("/marcas")
    Observable<List<Brand>> getBrandsList();

    @GET("/marcas/rand")
    Observable<List<Brand>> getRandomBrandsList();

    @GET("/produtos/promocao")
    Observable<List<Sale>> getSaleList();

    @GET("/produtos/genero")
    Observable<List<String>> getGenreList();

    @GET("/linhas/")
    Observable<List<Linha>> getLinhas();

    @GET("/linhas/{id}")
    Observable<Linha> getLinhasById(@Path("id") Long id);

    @GET("/bancos")
    Observable<ArrayList<Bank>> getBank();

    /**
     * The /ws/{cep}/json path is the public ViaCEP lookup, so this call returns a Cep only when
     * made through App.getViaCEP.
     */
    @GET("/ws/{cep}/json")
    Observable<Cep> getCep(@Path("cep") String cep);

    @POST("/produtos/pagina")
    Observable<Content<Product>> getItemsProducts(@Body Pagination pag);

    /**
     * apllyFilter and getFiltersResult are identical requests, with the same verb, path, body and
     * result type; only the method name differs.
     */
    @POST("/produtos/loja/paginacao")
    Observable<Content<Product>> apllyFilter(@Body Pagination pag);

    @POST("/produtos/loja/paginacao")
    Observable<Content<Product>> getFiltersResult(@Body Pagination pag);

    /**
     * Unlike the two product page calls above, this one also sends Authorization.
     */
    @POST("/busca/loja/produtos")
    Observable<Content<Product>> searchProducts(@Header("Authorization") String pToken, @Body Pagination pag);

    /**
     * The returnError holder carries whatever retorno text the server sends back for the new
     * order.
     */
    @POST("/pedido/novo")
    Observable<returnError> makeOrder(@Header("Authorization") String pToken, @Body Order pOrder);

    @POST("/endereco")
    Observable<Address> addAddres(@Header("Authorization") String pToken, @Body Address pAddress);

    @DELETE("/endereco/{id}")
    Observable<returnDeleteAddress> deleteAddress(@Header("Authorization") String pToken, @Path("id") int pId);

    @GET("/endereco")
    Observable<List<Address>> getAddresList(@Header("Authorization") String pToken);

    @GET("/usuario/perfil")
    Observable<Client> getItemsPerfil(@Header("Authorization") String pToken);

    @POST("/usuario/perfil")
    Observable<Client> savePerfil(@Header("Authorization") String pToken, @Body Client user);

    @GET("/usuario/marca")
    Observable<List<BrandPerfil>> getBrandPerfil(@Header("Authorization") String pToken);

    @POST("/usuario/marca")
    Observable<List<BrandPerfil>> saveBrand(@Header("Authorization") String pToken, @Body BrandPerfilRequest brandPerfil);

    @POST("/pedido/validapin")
    Observable<Order> validatePinNumber(@Header("Authorization") String pToken, @Body OrderPin pOrderPin);

    @POST("/pedido/calcularFrete")
    Observable<ShippingInformations> calculateShipping(@Body CalculateShippingRequest calculateShippingRequest);

    @POST("/pedido/cancelamento")
    Observable<Order> cancelOrder(@Header("Authorization") String pToken, @Body Order pOrder);

    @POST("/pedido/aceite")
    Observable<SalerAccept> acceptSaler(@Header("Authorization") String pToken, @Body SalerAccept pOrder);

    @GET("/pedido/representante")
    Observable<List<Order>> getOrderDealer(@Header("Authorization") String pToken);

    @GET("/pedido/buscarevendedor/{id}")
    Observable<Client> getDealerById(@Path("id") long pUserId);

    @GET("/pedido/{id}")
    Observable<Order> getOrderNotification(@Header("Authorization") String pToken, @Path("id") long pIdOrder);

    /**
     * Despite its name this is a POST that sends the whole Order as the body.
     */
    @POST("/pedido/marcarentregue")
    Observable<Order> getOrderDelivered(@Header("Authorization") String pToken, @Body Order pOrder);

    @GET("/pedido/cliente")
    Observable<List<Order>> getOrders(@Header("Authorization") String pToken);

    @GET("/pedido/cliente/{id}")
    Observable<List<Order>> getOrdersByAppId(@Header("Authorization") String pToken, @Path("id") Integer id);

    /**
     * Same path as getStatusPush: this POST sends a ClientOnOfRequest, and the GET below decodes
     * that same type back.
     */
    @POST("/usuario/recebepush")
    Observable<Client> clientOnOfRequest(@Header("Authorization") String pToken, @Body ClientOnOfRequest pClientOnOfRequest);

    @GET("/usuario/recebepush")
    Observable<ClientOnOfRequest> getStatusPush(@Header("Authorization") String pToken);

    /**
     * The body is a bare Integer, which Gson serialises as a JSON number rather than an object.
     */
    @POST("/usuario/carregarDadosRevendedor")
    Observable<Retail> validateRetail(@Body Integer pIdRevendedor);

    @GET("/pedido/entregafutura/{id}")
    Observable<ProposeFutureDelivery> getFutureDelivery(@Header("Authorization") String pToken, @Path("id") long pId);

    /**
     * Sends DELETE, not GET, to the same path that getFutureDelivery reads.
     */
    @DELETE("/pedido/entregafutura/{id}")
    Observable<ProposeFutureDelivery> getWaitFutureDelivery(@Header("Authorization") String pToken, @Path("id") long pId);

    /**
     * Also a POST despite the get prefix, sending an OrderAccept body.
     */
    @POST("/pedido/entregafutura/aceite")
    Observable<Order> getAcceptFutureDelivery(@Header("Authorization") String pToken, @Body OrderAccept pOrderAc);

    @POST("/pedido/entregafutura/proposta")
    Observable<ProposeFutureDelivery> proposeFuture(@Header("Authorization") String pToken, @Body ProposeFutureDelivery pPropose);

    @GET("/pedido/transacaocartao")
    Observable<CreditCardTransactionResponse> getIdOrder(@Header("Authorization") String pToken);

    @GET("/conta")
    Observable<List<Payment>> getPaymentDealer(@Header("Authorization") String pToken);

    @POST("/dispositivo")
    Observable<UserDispositive> fcmToken(@Header("Authorization") String pToken, @Body UserDispositive pFcm);

    /**
     * The coupon string goes into the path, followed by a fixed /1 segment.
     */
    @GET("/cupom/{cupom}/1")
    Observable<DiscountCoupon> getDiscountCoupon(@Header("Authorization") String pToken, @Path("cupom") String pCoupon);

    /**
     * Returns the same LoginResponse shape as signup, login and loginFacebook, with the token as
     * the only input.
     */
    @GET("/auth")
    Observable<LoginResponse> checkToken(@Header("Authorization") String token);

    @POST("/auth/signup")
    Observable<LoginResponse> signup(@Body SignUpRequest request);

    @POST("/auth/login")
    Observable<LoginResponse> login(@Body LoginRequest request);

    @POST("/auth/facebook")
    Observable<LoginResponse> loginFacebook(@Body FacebookLoginRequest request);

    /**
     * forgotPassword and getAppInfo send an Application header instead of Authorization.
     */
    @POST("/auth/lost")
    Observable<ForgotPasswordResponse> forgotPassword(@Header("Application") String appId, @Body ForgotPasswordRequest forgotPasswordRequest);

    @GET("/aplicativo")
    Observable<AppInfo> getAppInfo(@Header("Application") String appToken);

    /**
     * Multipart upload: the TypedFile goes as the part named arquivo, carrying its own MIME type
     * and content.
     */
    @Multipart
    @POST("/usuario/foto")
    Observable<returnImage> postFile(@Part("arquivo") TypedFile file, @Header("Authorization") String token);

    /**
     * Runs as soon as it is called; the Callback reports the String result on Retrofit's callback
     * executor.
     */
    @POST("/logNavegacao")
    void sendLogNavigation(@Header("Authorization") String token, @Body LogNavigation logNavigation, Callback<String> callback);

    /**
     * Path order is page, then qta, then brand.
     */
    @GET("/produtos/promocao/pagina/{page}/{qta}/{brand}")
    Observable<Content<Sale>> getListSale(@Header("Authorization") String token, @Path("page") int page,
                                          @Path("qta") int quantity, @Path("brand") int brand);

    /**
     * page and limit go into the path, while the search word goes in as the busca query parameter.
     * Retrofit 1 leaves a null query value out of the URL.
     */
    @GET("/busca/promocao/pagina/{page}/{qta}")
    Observable<List<Sale>> getSearchSale(@Header("Authorization") String pToken, @Path("page") long page, @Path("qta") long limit, @Query("busca") String word);


    /**
     * The Content-Type header is passed per call rather than fixed, and the reply is decoded as a
     * TransactionResponse.
     */
    @POST("/checkout/v1/transacao")
    Observable<TransactionResponse> sendTransactionToSuperPay(@Header("Content-Type")String pTypeHeader,
                                                              @Body TransactionRequest pTransaction);
}
