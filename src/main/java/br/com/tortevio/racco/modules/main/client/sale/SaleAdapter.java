package br.com.tortevio.racco.modules.main.client.sale;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.client.product.productDetail.ProductDetailFragment;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import java.text.DecimalFormat;
import java.util.List;

// Adapter responsável em controlar os cardViews de promoção
public class SaleAdapter extends RecyclerView.Adapter<SaleAdapter.MyViewHolder> {

    // Atributo para obtir lista de produto
    private List<Product> saleList;

    // Referência do context
    private Context mContext;

    // Utilizaçao de classe utilitaria
    BasicFunctions basicFunctions;

    // Referência para classes que extendem de application
    App application;

    /**
     * This stays null until setOnEventListener is called. Both click handlers check for null
     * before using it.
     */
    private OnEventListener mOnEventListener;

    // Interface para retornar uma função ao ser clicado no produto
    public interface OnEventListener {
        void onEvent();
    }

    // Função para esculta da função
    public void setOnEventListener(OnEventListener eventListener) {
        mOnEventListener = eventListener;
    }

    // Construtor recebendo o contexto e a lista de produtos
    public SaleAdapter(Context context, List<Product> productList) {
        // The list is kept by reference. The caller changes it in place and must notify this
        // adapter afterwards.
        this.mContext = context;
        this.saleList = productList;
    }

    // Função para criar viewholder referente aos objeto da tela
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, price, oldPrice, discount;
        public ImageView overflow, imageProduct;
        public RelativeLayout relativeProgressBarSale;


        public MyViewHolder(View view) {
            super(view);
            // Obtendo objetos do xml
            name = (TextView) view.findViewById(R.id.textview_sale_product_name);
            price = (TextView) view.findViewById(R.id.textview_sale_product_price);
            oldPrice = (TextView) view.findViewById(R.id.textview_sale_product_price_old);
            imageProduct = (ImageView) view.findViewById(R.id.sale_product);
            overflow = (ImageView) view.findViewById(R.id.sale_overflow);
            discount = (TextView) view.findViewById(R.id.textview_sale_product_discount);
            relativeProgressBarSale = (RelativeLayout) view.findViewById(R.id.relative_progress_bar_sale);
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches item views itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Pegando referência ao elemento do recycleView
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sale_card, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Every bind reassigns application and basicFunctions. addProductToCart reads application, so
     * it can only run after at least one row has been bound.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Obtendo obtecto product
        final Product sale = saleList.get(position);

        // Obtendo referencia a application
        application = ((App) mContext.getApplicationContext());

        // Instanciando a classe
        basicFunctions = new BasicFunctions();

        // Função para obter a resoluçao e densidade de cada dispositivo
        String lastPartUrlClean = basicFunctions.displayMetrics(mContext);

        // chamando classe utilitaria
        BasicFunctions basicFunctions = new BasicFunctions();

        // Objeto para formatar
        DecimalFormat df = new DecimalFormat("###.#");

        // Adicionado valores aos objetos
        holder.name.setText(sale.getName());
        holder.price.setText("Por: R$" + basicFunctions.formatValueNumer(sale.getPrice().doubleValue()));
        holder.oldPrice.setText("De: R$" + basicFunctions.formatValueNumer(sale.valorAnterior));


        // Aplicando a regra para adicionar o risco no valor velho
        holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The "###.#" pattern keeps at most one decimal digit and drops a trailing zero. So 33.333
        // shows "33.3% OFF" and 20.0 shows "20% OFF".
        holder.discount.setText(df.format(sale.desconto) + "% OFF");

        // Obtendo objeto de imagem do produto
        basicFunctions.loadingImageWithProgress(mContext,
                sale.getWayImage() + "/" + lastPartUrlClean + ".png",
                holder.imageProduct,
                holder.relativeProgressBarSale);

        // The overflow icon adds the product to the cart rather than opening a menu.
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               addProductToCart(sale);
            }
        });

        holder.imageProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redirecionando para uma outra tela com mais detalhes ao clicar na imagem ou
                //  no nome do produto
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ProductDetailFragment productDetailFragment = new ProductDetailFragment();

                // Fazendo a ocnversão de object para serializable
                Bundle bundle = new Bundle();
                // Any screen reading these arguments has to use this exact key, spelling included.
                bundle.putSerializable("ojbProduct", sale);
                productDetailFragment.setArguments(bundle);
                // Adding to the back stack lets Back return to this list instead of leaving the
                // screen.
                fragmentTransaction.replace(R.id.flContent, productDetailFragment)
                        .addToBackStack("fragment_details_product");
                fragmentTransaction.commit();

                // The listener runs right after commit, which only schedules the transaction. The
                // detail screen is not shown yet when onEvent fires.
                if (mOnEventListener != null) {
                    // OnEventListener link como call

                    // Executing callback
                    mOnEventListener.onEvent();
                }
            }
        });

        // This is the same navigation as the image click, so a change to one handler usually
        // belongs in both.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redirecionando para uma outra tela com mais detalhes ao clicar na imagem ou
                //  no nome do produto
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ProductDetailFragment productDetailFragment = new ProductDetailFragment();

                // Fazendo a ocnversão de object para serializable
                Bundle bundle = new Bundle();
                bundle.putSerializable("ojbProduct", sale);
                productDetailFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.flContent, productDetailFragment)
                        .addToBackStack("fragment_details_product");
                fragmentTransaction.commit();

                if (mOnEventListener != null) {
                    // OnEventListener link como call

                    // Executing callback
                    mOnEventListener.onEvent();
                }
            }
        });
    }

    /**
     * A product already in the cart is not added again, and the user is told to change the
     * quantity instead. The cart size is logged after either branch.
     */
    public void addProductToCart(Product product) {
        // Verificando o product
        if (application.searchProduct(product)) {
            Toast.makeText(mContext, "Produto já adionado ao carrinho. Para comprar mais de uma" +
                    " unidade basta alterar a quantidade.", Toast.LENGTH_LONG).show();
        } else {
            application.setProducts(product);
            Toast.makeText(mContext, "Produto adicionado ao carrinho.", Toast.LENGTH_LONG).show();
        }

        //Logando para saber a quantidade de produtos adicionados
        Log.v("SHOPPINGCART", String.valueOf(application.getProductArraylistsize()));
    }

    // Função para retornar a quantidade de produtos
    @Override
    public int getItemCount() {
        // The count follows the shared list, so it changes whenever the fragment adds to or clears
        // that list.
        return saleList.size();
    }
}
