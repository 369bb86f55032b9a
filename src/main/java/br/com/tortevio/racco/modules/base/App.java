/*
 * Process-wide Application that sets the default time zone, builds the shared Retrofit clients and
 * keeps the shopping session in memory. That session covers cart products and amounts, the chosen
 * delivery address, date and time window, coupon, payment type, categories, brand filter and sort
 * state. Both ServerAPI instances are static and set only in onCreate, so getServerAPI and
 * getViaCEP return null until the Application exists. Favourite products are the only state this
 * class writes to disk: they are loaded from SharedPreferences as Gson JSON at start, and the
 * whole list is rewritten on every add or remove.
 */
package br.com.tortevio.racco.modules.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.Category;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProductAmount;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class App extends Application {



    /**
     * Main API client built in onCreate; being public and static, any code can read it directly or
     * through getServerAPI.
     */
    public static ServerAPI serverAPI;
    /**
     * Second client over the same ServerAPI interface, aimed at ServerAPI.VIACEP, so every call
     * made through it goes to that host.
     */
    private static ServerAPI viaCEP;
    /**
     * Cart products, kept in step with productAmount: cleanProductList empties both together.
     */
    private List<Product> myproducts = new ArrayList();

    private String selectedAddress;
    private String selectedCity;
    private String selectedState;
    private String selectedCep;
    private String selectedDistrict;
    private String selectedDeliveryDate;
    private String selectedHourToDelivery;
    private String selectedHourFromDelivery;
    private String selectedAddressId;

    /**
     * Opened once in onCreate and reused by the favourite methods, so changing favourites before
     * onCreate runs would hit a null editor.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    private List<ProductAmount> productAmount = new ArrayList<>();
    private double discountCouponValue = 0;
    private String discountCoupon;
    private int paymentType = 0;
    private List<Category> categories = new ArrayList<>();
    private List<Integer> selectedBrands = new ArrayList<>();

    private int buttonOrdinationStatus = 0;

    /**
     * Public, and replaced wholesale in onCreate when saved JSON exists, so a reference taken
     * before onCreate points at the old empty list.
     */
    public List<Product> myProductFavorite = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the JVM-wide default zone first, so any later date handling in the process that
        // relies on the default zone uses São Paulo time.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        settings = getSharedPreferences(getString(R.string.sharedPrefs), MODE_PRIVATE);
        editor = settings.edit();
        // Null means nothing was ever saved, and the list then stays empty. The TypeToken gives
        // Gson the generic List<Product> type it cannot infer from the class alone.
        String favorites = settings.getString(getString(R.string.txtMyFavoriteProduct), null);
        if (favorites != null) {
            myProductFavorite = new Gson().fromJson(favorites, new TypeToken<List<Product>>() {}.getType());
        }

        //define timeout
        OkHttpClient okHttpClient = new OkHttpClient();
        // Read and connect timeouts are both 30 seconds. This one client is shared by both
        // adapters below, so they share these limits and its connection pool.
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        OkClient okClient = new OkClient(okHttpClient);


        //cria o restAdapter padrão
        serverAPI = new RestAdapter.Builder()
                .setClient(okClient)
                .setEndpoint(ServerAPI.ENDPOINT)
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setLog(new RestAdapter.Log() {
                    // Splits each log message into pieces of at most 1000 characters. A
                    // 2500-character message runs i = 0..2 and logs 0-1000, 1000-2000 and
                    // 2000-2500, with the last end clamped to the length.
                    public void log(String message) {
                        int maxLogStringSize = 1000;
                        for (int i = 0; i <= message.length() / maxLogStringSize; i++) {
                            int start = i * maxLogStringSize;
                            int end = (i + 1) * maxLogStringSize;
                            end = end > message.length() ? message.length() : end;
                            android.util.Log.v("Retrofit", message.substring(start, end));
                        }
                    }
                })
                .build()
                .create(ServerAPI.class);

        // Uses FULL logging with no chunking, so headers and bodies of these calls are logged
        // unsplit.
        viaCEP = new RestAdapter.Builder()
                .setClient(okClient)
                .setEndpoint(ServerAPI.VIACEP)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    public void log(String message) {
                        android.util.Log.v("Retrofit", message);
                    }
                })
                .build()
                .create(ServerAPI.class);
    }

    public static ServerAPI getServerAPI() {
        return App.serverAPI;
    }

    public static ServerAPI getViaCEP() {
        return App.viaCEP;
    }

    public Product getProducts(int pPosition){
        return myproducts.get(pPosition);
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change the cart.
     */
    public List<Product> getProductList(){
        return this.myproducts;
    }

    /**
     * Appends with no duplicate check; searchProduct tells whether a product with the same code is
     * already there.
     */
    public void setProducts(Product product){
        this.myproducts.add(product);
    }

    public int getProductArraylistsize(){
        return this.myproducts.size();
    }

    /**
     * Matches on getCode via equals and stops at the first hit; an empty cart gives false.
     */
    public boolean searchProduct(Product product) {
        if(this.myproducts.size() >0) {
            for (int i = 0; i < this.myproducts.size(); i++) {
                if (this.myproducts.get(i).getCode().equals(product.getCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks each cart product's single subProducts object and returns true when its id equals the
     * given one. Products with no subProducts are skipped.
     */
    public boolean searchSubProduct(int idSubProduct){
        if(this.myproducts.size() > 0){
            for(int i = 0; i < this.myproducts.size(); i++){
                if(this.myproducts.get(i).subProducts != null && this.myproducts.get(i).subProducts.id == idSubProduct){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Clears products and amounts together so the two lists stay aligned.
     */
    public void cleanProductList(){
        this.myproducts.clear();
        this.productAmount.clear();
    }

    /**
     * Empties the cart and the checkout choices kept for it: after an order, and at log out.
     */
    public void cleanShoppingCart(){
        // selectedCep and selectedDistrict are not reset here and keep their last values.
        cleanProductList();
        setSelectedAddress( null );
        setSelectedCity( null );
        setSelectedState( null );
        setSelectedDeliveryDate( null );
        setSelectedHourToDelivery( null );
        setSelectedHourFromDelivery( null );
        setSelectedAddressId( null );
        setDiscountCouponValue( 0 );
        setDiscountCoupon( null );
        setPaymentType( 0 );
    }

    public void setSelectedAddress(String pAddress){
        this.selectedAddress =pAddress;
    }
    public String getSelectedAddress(){
        return this.selectedAddress;
    }

    public void setSelectedCity(String pCity){
        this.selectedCity =pCity;
    }
    public String getSelectedCity(){
        return this.selectedCity;
    }

    public void setSelectedState(String pState){
        this.selectedState =pState;
    }
    public String getSelectedState(){
        return this.selectedState;
    }

    public void setSelectedCep(String pCep){
        this.selectedCep =pCep;
    }
    public String getSelectedCep(){
        return this.selectedCep;
    }

    public void setSelectedDistrict(String pDistrict){
        this.selectedDistrict =pDistrict;
    }
    public String getSelectedDistrict(){
        return this.selectedDistrict;
    }

    public void setSelectedDeliveryDate(String pDate){
        this.selectedDeliveryDate =pDate;
    }
    public String getSelectedDeliveryDate(){
        return this.selectedDeliveryDate;
    }

    public void setSelectedHourToDelivery(String pHourTo){
        this.selectedHourToDelivery =pHourTo;
    }
    public String getSelectedHourToDelivery(){
        return this.selectedHourToDelivery;
    }

    public void setSelectedHourFromDelivery(String pFrom){
        this.selectedHourFromDelivery =pFrom;
    }
    public String getSelectedHourFromDelivery(){
        return this.selectedHourFromDelivery;
    }

    /**
     * There is no setter, so callers fill and read this same list; within this class only
     * cleanProductList empties it.
     */
    public List<ProductAmount> getProductAmount(){
        return this.productAmount;
    }

    public void setSelectedAddressId(String pAddressId){
        this.selectedAddressId =pAddressId;
    }
    public String getSelectedAddressId(){
        return this.selectedAddressId;
    }

    public void setDiscountCouponValue(double pCoupon){
        this.discountCouponValue =pCoupon;
    }
    public double getDiscountCouponValue(){
        return this.discountCouponValue;
    }
    public void setDiscountCoupon(String pCoupon){
        this.discountCoupon =pCoupon;
    }
    public String getDiscountCoupon(){
        return this.discountCoupon;
    }

    public void setPaymentType(int pPaymentType){
        this.paymentType =pPaymentType;
    }
    public int getPaymentType(){
        return this.paymentType;
    }

    public void setCategoryList(List<Category> pList){
        this.categories =pList;
    }
    public List<Category> getCategoryList(){
        return this.categories;
    }

    /**
     * Keeps the caller's list itself, so a later clearSelectedBrands also empties that caller's
     * list.
     */
    public void setSelectedBrands(List<Integer> brands){
        this.selectedBrands = brands;
    }
    public List<Integer> getSelectedBrands(){
        return this.selectedBrands;
    }
    public void clearSelectedBrands(){
        this.selectedBrands.clear();
    }

    public void setButtonOrdinationStatus(int order){
        this.buttonOrdinationStatus = order;
    }
    public int getButtonOrdinationStatus(){
        return this.buttonOrdinationStatus;
    }

    /**
     * Appends with no duplicate check, then serialises the whole list to JSON and saves it with
     * commit, which writes synchronously on the calling thread.
     */
    public void setMyProductFavorite(Product product){
        myProductFavorite.add(product);

        Gson gson = new Gson();
        String jsonCurProduct = gson.toJson(myProductFavorite);

        editor.putString(getString(R.string.txtMyFavoriteProduct), jsonCurProduct);
        editor.commit();
    }

    public List<Product> getMyProductFavorite(){
        return myProductFavorite;
    }

    /**
     * Matches favourites by id with == and rewrites the stored JSON after each removal.
     */
    public void removeMyProductFavorite(Product product){

        for(int i = 0; i < myProductFavorite.size(); i++){

            if(product.id == myProductFavorite.get(i).id){
                myProductFavorite.remove(i);

                Gson gson = new Gson();
                String jsonCurProduct = gson.toJson(myProductFavorite);

                editor.putString(getString(R.string.txtMyFavoriteProduct), jsonCurProduct);
                editor.commit();
            }
        }

    }
}
