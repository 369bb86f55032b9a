/*
 * Shows one product passed in the fragment arguments, lets the user mark it as a favorite, pick a
 * color variant and add it to the cart held by the App object. onCreateView asks the presenter for
 * the categories, using the stored user token. When they arrive, onItems reveals the content if
 * the product's category matches and then asks for the product's line, whose name onLinhaResponse
 * fills in; an error from either request also reveals the content. onPrepareOptionsMenu reads the
 * favorites from SharedPreferences JSON and sets the cart badge, so it relies on settings and
 * application being set first. Picking a color in ColorPaletteAdapter builds productAux, which
 * addProductToCart puts in the cart instead of the base product.
 */
package br.com.tortevio.racco.modules.main.client.product.productDetail;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.model.Category;
import br.com.tortevio.racco.modules.model.Linha;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.SubProducts;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.shopping_cart.ShoppingCartFragment;
import br.com.tortevio.racco.modules.util.BadgeDrawable;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

/**
 * Nucleus creates a ProductDetailPresenter for this fragment, and getPresenter returns it. Its
 * results come back through onItems, onLinhaResponse and onNetworkError.
 */
@RequiresPresenter (ProductDetailPresenter.class)
public class ProductDetailFragment extends NucleusSupportFragment<ProductDetailPresenter> implements ColorPaletteAdapter.OnEventListener {
    private LinearLayout linear_content, linear_description, linearPalette, linearDisplayModoUse, linearDisplayDescription, linearDisplayIngredient;
    private ProgressBar progress_bar;
    private TextView txtProductName, txtDetailProduct, txtProductPrice, btnAddCart, textViewProductCode, textViewLinha, txtProductCategorie, txtProductModoUse, txtProductDescription, txtProductDisplayModoUse,
    txtProductDisplayDescription, textViewPrice, textViewBrand, textViewCode, textViewCategorie, textViewDescription, textViewHowToUse, txtCod, textViewIngredients, txtProductIngredient, txtProductDisplayIngredient;
    private ImageView imgBackGroundDetailProduct, imageViewZoom;
    private ScrollView scrollViewProducts;

    private MenuItem menuItemFavoriteOn, menuItemFavoriteOff;
    private Menu mOptionMenu;
    private CircleImageView circleDetailProduct;

    private BasicFunctions basicFunctions = new BasicFunctions();
    // Size key from displayMetrics. It is appended to every image path as "/<display>.png", so the
    // image fits the screen.
    private String display;
    private SharedPreferences settings;
    // Starts as a blank Product and is replaced by the argument in onCreate. Every view and cart
    // action reads this object.
    Product product = new Product();
    // The mode-of-use and description sections start collapsed. Each click on a header flips its
    // flag.
    private boolean isShowModoUse = false;
    private boolean isShowDescription = false;
    App application;

    private GridLayoutManager mLayoutManager;
    private ColorPaletteAdapter adapter;
    private RecyclerView recyclerViewColor;
    // Becomes true once the palette reports a selection through onChangePhotoAndCod. onPause
    // resets it, so the user must pick a color again after leaving.
    private boolean clicked = false;
    private int idProductSelected = 0;
    // Copy of product carrying the chosen sub product. This copy, not product, goes into the cart
    // when the product has sub products.
    private Product productAux;
    private APINAvigationLog apinAvigationLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // invoked.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();

        // Arguments must be present. An empty bundle leaves the blank default product.
        if(!bundle.isEmpty())
            product = (Product) bundle.getSerializable("ojbProduct");

    }
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clears items that are already in the menu before inflating, so the detail menu's entries
        // are not duplicated.
        menu.clear();
        inflater.inflate(R.menu.option_menu_detail_product,menu);
        // Kept so that updateOptionsMenu can run onPrepareOptionsMenu again after the cart
        // changes.
        mOptionMenu = menu;

    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {

        List<Product> myProductfavoriteList = new ArrayList<>();

        final Gson gson = new Gson();
        // Favorites are stored as a JSON list of products. The result is null when nothing was
        // saved yet, and Gson then returns null for the list.
        final String result = settings.getString(getString(R.string.txtMyFavoriteProduct), null);

        menuItemFavoriteOn = menu.findItem(R.id.favorite_on);
        menuItemFavoriteOff = menu.findItem(R.id.favorite_off);

        // The anonymous TypeToken subclass captures the generic type List<Product>, so Gson builds
        // Product objects instead of maps.
        Type type = new TypeToken<List<Product>>() {}.getType();

        myProductfavoriteList = gson.fromJson(result, type);

        if(myProductfavoriteList == null || myProductfavoriteList.size() == 0){
            menuItemFavoriteOff.setVisible(true);
            menuItemFavoriteOn.setVisible(false);

        }else {
            // Matches by id. Each miss shows the "off" state and the first hit shows "on" and
            // breaks, so the result depends only on whether any entry matches. Example: with
            // favorite ids [3, 7] and product 7, entry 3 sets "off", then entry 7 sets "on" and
            // stops.
            for(Product products: myProductfavoriteList){
               if(product.id == products.id) {
                   menuItemFavoriteOff.setVisible(false);
                   menuItemFavoriteOn.setVisible(true);
                   break;
               }else {
                   menuItemFavoriteOff.setVisible(true);
                   menuItemFavoriteOn.setVisible(false);
               }
            }
        }
        // Takes the menu item at index 2 as the cart, whose icon must be a LayerDrawable. Its
        // badge shows how many products are in the cart.
        final LayerDrawable icon = (LayerDrawable) menu.getItem(2).getIcon();
        setBadgeCount(getContext(), icon, String.valueOf(application.getProductArraylistsize()));

    }

    // Reuses the BadgeDrawable already in the ic_badge layer, or creates one, then sets the count
    // text. mutate() keeps the change off other drawables that share the icon's state.
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge;

        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // favorite_on is visible only while the product is a favorite, so clicking it removes
            // the product. The icons swap at once, without waiting for a new menu pass.
            case R.id.favorite_on:
                menuItemFavoriteOn.setVisible(false);
                menuItemFavoriteOff.setVisible(true);
                application.removeMyProductFavorite(product);
                break;
            case R.id.favorite_off:
                menuItemFavoriteOn.setVisible(true);
                menuItemFavoriteOff.setVisible(false);
                application.setMyProductFavorite(product);
                break;
            case R.id.shopping_cart_detail:
                // Uses MainActivity's static fragment manager to replace flContent with the cart.
                // addToBackStack makes Back return to this detail screen.
                FragmentTransaction fragmentTransaction = MainActivity.mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.flContent,
                        new ShoppingCartFragment()).addToBackStack("fragment_shopping").commit();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must be set here because onPrepareOptionsMenu reads the favorites from these
        // preferences.
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);

        // Starts the category request before the layout exists, and the reply lands in onItems.
        // The user token is passed as the presenter's name, with "token" used when none is stored.
        getPresenter().getCategorie(settings.getString("user_token", "token"));

        return inflater.inflate(R.layout.product_detail, container, false);

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports this screen visit with the user token, the Firebase instance token, the screen
        // identifier, the app name and the OS release.
        apinAvigationLog = new APINAvigationLog("token " + settings.getString("user_token", "token"), FirebaseInstanceId.getInstance().getToken(), Screens.DETALHES_PRODUTO.toString(), getString(R.string.app_name), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();

        // Cart, badge and favorite code all read application, so it must be set before any of them
        // runs.
        application = (App) getContext().getApplicationContext();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Detalhes");

        imgBackGroundDetailProduct = view.findViewById(R.id.img_detail_products);
        txtProductName = view.findViewById(R.id.txt_name_product);
        txtDetailProduct = view.findViewById(R.id.txt_detail_product);
        txtProductPrice = view.findViewById(R.id.txt_price_product);
        textViewProductCode = view.findViewById(R.id.text_view_product_cod);
        txtProductCategorie = view.findViewById(R.id.txt_categorie_product);
        btnAddCart =  view.findViewById(R.id.btn_add_cart);
        progress_bar = view.findViewById(R.id.progress_bar_detail_product);
        linear_content = view.findViewById(R.id.linear_layout_content_detail_product);
        linear_description = view.findViewById(R.id.linear_description_product);
        linearPalette = view.findViewById(R.id.linear_detail_products_color_palette);
        textViewLinha = view.findViewById(R.id.text_view_linha);
        txtProductDisplayModoUse = view.findViewById(R.id.txt_display_modo_use_product);
        txtProductModoUse = view.findViewById(R.id.txt_display_modo_use);
        linearDisplayModoUse = view.findViewById(R.id.linear_display_modo_use);
        txtProductDisplayDescription = view.findViewById(R.id.txt_display_description_product);
        txtProductDescription = view.findViewById(R.id.txt_detail_product);
        linearDisplayDescription = view.findViewById(R.id.linear_description_product);
        textViewPrice = view.findViewById(R.id.text_view_price);
        textViewBrand = view.findViewById(R.id.text_view_brand);
        textViewCode = view.findViewById(R.id.text_view_code);
        textViewCategorie = view.findViewById(R.id.text_view_categorie);
        textViewDescription = view.findViewById(R.id.text_view_description);
        textViewHowToUse = view.findViewById(R.id.text_view_how_to_use);
        recyclerViewColor = view.findViewById(R.id.recycler_pallete_color);
        txtCod = view.findViewById(R.id.txt_color_detail_codigo);
        imageViewZoom = view.findViewById(R.id.image_zoom);
        scrollViewProducts = view.findViewById(R.id.scroll_detail_products);

        // The price is formatted by formatValueNumer and prefixed with "R$ ".
        txtProductPrice.setText("R$ " +  basicFunctions.formatValueNumer(product.getPrice().doubleValue()));

        txtProductName.setText(product.getName());
        txtCod.setText(product.getCode());
        textViewProductCode.setText(product.getCode());

        //Pega as medidas do device para pegar mandar a API a imagem correta a partir das medidas
        display = basicFunctions.displayMetrics(getContext());
        //concatena o caminho da imagem com um padrão para que seja mostrada a imagem do mesmo tamanho e instala a imagem no imageview
        basicFunctions.loadingImage(getContext(), product.getWayImage() + "/" + display + ".png", imgBackGroundDetailProduct);

        // Tapping the product image loads the same sized image into imageViewZoom and hides the
        // scroll view. Tapping the zoomed image reverses this.
        imgBackGroundDetailProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Caso usuario precione no imageview ele seta a visibilidade dela como visivel e reprenche com a imagem bases e desabilita o scroll
                Glide.with(getContext()).load(product.getWayImage() + "/" + display + ".png").fitCenter()
                .into(imageViewZoom);
                imageViewZoom.setVisibility(View.VISIBLE);
                scrollViewProducts.setVisibility(View.GONE);
            }
        });
        imageViewZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Só habilita o click quando o usuario clicar na imagem para fechar
                imageViewZoom.setVisibility(View.GONE);
                scrollViewProducts.setVisibility(View.VISIBLE);

            }
        });
        txtProductModoUse.setText(product.getUsefulData());

        // Tints the header's compound drawables with login_button. The toggle repeats this after
        // each arrow swap, because the newly set drawables need the tint again.
        for (Drawable drawable : txtProductDisplayModoUse.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.login_button), PorterDuff.Mode.SRC_IN));
            }
        }
        //Seta a descrição do produto para ser mostrada
        txtDetailProduct.setText(product.getDescription());

        btnAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProductToCart(product);
            }
        });

        // Expands or collapses the mode-of-use section, swapping the right and down arrows and the
        // header text in step with isShowModoUse.
        txtProductDisplayModoUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowModoUse) {

                    isShowModoUse = false;
                    linearDisplayModoUse.setVisibility(View.GONE);
                    txtProductDisplayModoUse.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_24dp, 0);

                    for (Drawable drawable : txtProductDisplayModoUse.getCompoundDrawables()) {
                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.login_button), PorterDuff.Mode.SRC_IN));
                        }
                    }

                    txtProductDisplayModoUse.setText(R.string.subTitleModoUse);

                } else {
                    isShowModoUse = true;
                    linearDisplayModoUse.setVisibility(View.VISIBLE);
                    txtProductDisplayModoUse.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);

                    for (Drawable drawable : txtProductDisplayModoUse.getCompoundDrawables()) {
                        if (drawable != null)
                        {
                            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.login_button), PorterDuff.Mode.SRC_IN));
                        }
                    }

                    txtProductDisplayModoUse.setText(R.string.subTitleClose);

                }
            }
        });

        // Same toggle for the description. linearDisplayDescription is found by the same id as
        // linear_description.
        txtProductDisplayDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowDescription) {
                    isShowDescription = false;

                    linearDisplayDescription.setVisibility(View.GONE);
                    txtProductDisplayDescription.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_24dp, 0);

                    for (Drawable drawable : txtProductDisplayDescription.getCompoundDrawables()) {
                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.login_button), PorterDuff.Mode.SRC_IN));
                        }
                    }
                    txtProductDisplayDescription.setText(R.string.subTitleModoUse);

                } else {
                    isShowDescription = true;

                    linearDisplayDescription.setVisibility(View.VISIBLE);
                    txtProductDisplayDescription.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);

                    for (Drawable drawable : txtProductDisplayDescription.getCompoundDrawables()) {
                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.login_button), PorterDuff.Mode.SRC_IN));
                        }
                    }
                    txtProductDisplayDescription.setText(R.string.subTitleClose);
                }
            }
        });

        // The palette is shown only when sub products exist. The horizontal list's adapter calls
        // onChangePhotoAndCod on this fragment when a color is picked.
        if(product.getSubProductsList().size() != 0){

            linearPalette.setVisibility(View.VISIBLE);

            adapter = new ColorPaletteAdapter(getContext(), product.getSubProductsList());
            adapter.setOnEventListener(this);

            recyclerViewColor.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerViewColor.setItemAnimator(new DefaultItemAnimator());
            recyclerViewColor.setAdapter(adapter);

        }
    }
//Realiza a acao quando o ususario clicar no adicionar ao carrinho
    public void addProductToCart(Product product){

        // With sub products, a color must be chosen first, and productAux is added. A duplicate is
        // detected by sub product id, so two colors of one product can both be in the cart.
        if(product.getSubProductsList().size() != 0){
            if(clicked){
                if(application.searchSubProduct(productAux.subProducts.id)) {
                    Toast.makeText(getContext(), "Produto j\u00e1 adionado ao carrinho. Para comprar mais de uma unidade basta alterar a quantidade.", Toast.LENGTH_LONG).show();

                } else if(application.getProductArraylistsize() > 0){
                    // When the cart is not empty, its first item is the reference. A mix is
                    // refused when either that first item or the new product has brand "6" and the
                    // two brands differ. Example: cart first "6" and new "2" is refused; cart
                    // first "2" and new "2" is added.
                    if(application.getProducts(0).getBrand().equals("6") && !application.getProducts(0).getBrand().equals(product.getBrand())) {
                        Toast.makeText(getContext(), getString(R.string.brazilian_concept_message), Toast.LENGTH_LONG).show();
                    }

                    else if(product.getBrand().equals("6") && !application.getProducts(0).getBrand().equals(product.getBrand())) {
                        Toast.makeText(getContext(), getString(R.string.brazilian_concept_message), Toast.LENGTH_LONG).show();
                    }

                    else{
                        // Successful adds refresh the menu, so the cart badge shows the new count.
                        application.setProducts(productAux);
                        Toast.makeText(getContext(), "Produto adicionado ao carrinho.", Toast.LENGTH_SHORT).show();

                        updateOptionsMenu();
                    }

                } else{
                    // An empty cart skips the brand check entirely.
                    application.setProducts(productAux);
                    Toast.makeText(getContext(), "Produto adicionado ao carrinho.", Toast.LENGTH_SHORT).show();

                    updateOptionsMenu();
                }
            } else {
                Toast.makeText(getContext(), "Nenhuma cor selecionada.", Toast.LENGTH_LONG).show();
            }
        } else{
            // Without sub products, the whole product is checked for a duplicate and added as is.
            if(application.searchProduct(product)){
                Toast.makeText(getContext(), "Produto j\u00e1 adionado ao carrinho. Para comprar mais de uma unidade basta alterar a quantidade.", Toast.LENGTH_LONG).show();
            } else if(application.getProductArraylistsize() > 0){
                if(application.getProducts(0).getBrand().equals("6") && !application.getProducts(0).getBrand().equals(product.getBrand())) {
                    Toast.makeText(getContext(), getString(R.string.brazilian_concept_message), Toast.LENGTH_LONG).show();
                }
                else if(product.getBrand().equals("6") && !application.getProducts(0).getBrand().equals(product.getBrand())) {
                    Toast.makeText(getContext(), getString(R.string.brazilian_concept_message), Toast.LENGTH_LONG).show();
                }
                else{
                    application.setProducts(product);
                    Toast.makeText(getContext(), "Produto adicionado ao carrinho.", Toast.LENGTH_SHORT).show();
                    updateOptionsMenu();
                }

            } else {
                application.setProducts(product);
                Toast.makeText(getContext(), "Produto adicionado ao carrinho.", Toast.LENGTH_SHORT).show();
                updateOptionsMenu();
            }
        }
    }

    // Category ids are compared as strings with product.getIdCategory(); for example idCategory
    // "12" matches a category with id 12. Only a match reveals the content and hides the spinner,
    // so with no match the spinner stays unless an error arrives.
    public void onItems(List<Category> response, String name){

        for (Category category : response){
            if(product.getIdCategory().equals(String.valueOf(category.id))){
                linear_content.setVisibility(View.VISIBLE);
                progress_bar.setVisibility(View.GONE);
                txtProductCategorie.setText(category.nome);
            }
        }
        // The line request is sent whether or not a category matched.
        getPresenter().getLinhaById(product.idLinha);



    }

    public void onLinhaResponse(Linha response, String name){

        // The line name is shown next to the product. This callback does not touch the spinner.
        textViewLinha.setText(response.nome);

    }

    // Errors from both requests end here. The content is revealed and the spinner hidden, so the
    // product can still be added to the cart.
    public void onNetworkError(Throwable t) {
        linear_content.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // productAux is kept, but clicked goes false, so addProductToCart refuses until a color is
        // picked again.
        clicked = false;
        super.onPause();
    }

    @Override
    public void onChangePhotoAndCod(String url, String cod, String color, boolean clickSubProducts, int idProcuct, SubProducts subProducts) {

        // Loads the sub product's image with the same size suffix as the main image.
        basicFunctions.loadingImage(getContext(), url + "/" + display + ".png", imgBackGroundDetailProduct);
        txtCod.setText(cod);

        // Example: a product named "Batom" with color "Rosa" shows "Batom - Rosa".
        txtProductName.setText(product.getName() + " - " + color);

        // The adapter decides whether this event counts as a selection. addProductToCart only adds
        // when it is true.
        clicked = clickSubProducts;

        idProductSelected = idProcuct;

        // Copies the product with the selected sub product attached. addProductToCart checks
        // duplicates by its sub product id and puts this copy in the cart.
        productAux = new Product(product.id, product.getName(), product.getDescription(), product.getBrand(), product.getThumbnail(), product.getCode(),
                product.getIdCategory(), product.getWayImage(), product.getContent(), product.getIngrediente(), product.getUsefulData(), product.getSexIndicate(),
                product.getPrice(), product.getSubProductsList(), subProducts);


    }

    // Refreshes the favorite icons and the cart badge. It does nothing before the menu has been
    // created.
    private void updateOptionsMenu() {
        if(mOptionMenu != null)
            onPrepareOptionsMenu(mOptionMenu);
    }

}
