/*
 * Reads the filter controls into fields and builds a product search request from them. When the
 * view appears it logs the visit and asks the presenter for genres. The genre callback then asks
 * for linhas, so the two spinners fill in that order. Price bounds, sort direction and the
 * promotion flag are fields kept current by their listeners. The sort direction is also stored on
 * the App object, so it carries over to the next visit. The filter button reads those fields and
 * the spinners, nests a Filter inside a Pagination, and swaps the content container to the result
 * screen on the back stack.
 */
package br.com.tortevio.racco.modules.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.Brand;
import br.com.tortevio.racco.modules.model.Category;
import br.com.tortevio.racco.modules.model.Filter;
import br.com.tortevio.racco.modules.model.FilterPrice;
import br.com.tortevio.racco.modules.model.Linha;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.util.Ordination;
import br.com.tortevio.racco.modules.util.Pagination;

import com.appyvet.rangebar.RangeBar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

/**
 * Filter screen for one category or subcategory. It turns the price range, sort direction, genre,
 * linha and promotion switch into a Pagination and opens FilterResultFragment with it.
 */
@RequiresPresenter(FiltersPresenter.class)
public class FiltersFragment extends NucleusSupportFragment<FiltersPresenter> {

    private App application;

    private Switch switchPromotionalProductsFilter;
    private TextView textViewPriceMin;
    private TextView textViewPriceMax;
    private Button buttonLowestPrice;
    private Button buttonHighestPrice;
    private Button buttonFilter;
    private RangeBar rangebar;

    private SharedPreferences settings;
    /**
     * Sort direction sent as the Ordination type, "ASC" or "DESC"; onViewCreated overwrites this
     * initial value from the App's stored button status.
     */
    private String ordination = "DESC";
    /**
     * Current price bounds sent in the FilterPrice; the range bar listener replaces them with the
     * pin values.
     */
    private double priceMin = 0.0;
    private double priceMax = 600;
    private ArrayAdapter<String> adapterGenre;
    private Spinner spinnerGenre;
    private Spinner spinnerLinha;
    private ArrayAdapter<String> adapterLinha;
    private List<String> genreList;
    private List<Ordination> listOrder;
    private Pagination page;
    private Ordination order;
    private Filter filter;
    private FilterPrice filterPrice;
    /**
     * Brands delivered by onBrands; the filter click works on a copy of this list.
     */
    private List<Brand> brandsList;
    private List<String> genres;

    /**
     * Linha entries in spinner order with "Todas" last; it starts empty, so a lookup before
     * onLinha finds nothing.
     */
    private List<Linha> linhaList = new ArrayList<Linha>();
    /**
     * Set as a side effect of verifyLinhaIdByName and read by the filter click right after that
     * call.
     */
    private Linha linha;
    /**
     * Mirrors the promotion switch and is passed as the last Filter argument.
     */
    private boolean isPromotinalProducts = false;

    private APINAvigationLog apinAvigationLog;

    /**
     * Stores both categories as serializable arguments; subcategory may be null, in which case
     * category is the one the screen filters on.
     */
    static FiltersFragment newInstance(Category category, Category subcategory) {
        FiltersFragment f = new FiltersFragment();

        Bundle args = new Bundle();
        args.putSerializable("category", category);
        args.putSerializable("subcategory", subcategory);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The navigation log goes out each time the view is created. It sends the stored
        // user_token, or the literal "token" when none is saved, after a "token " prefix. It also
        // sends the Firebase instance token, the FILTRO screen name, the app name and the OS
        // release.
        settings = this.getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        apinAvigationLog = new APINAvigationLog("token " + settings.getString("user_token", "token"),
                FirebaseInstanceId.getInstance().getToken(), Screens.FILTRO.toString(), getString(R.string.app_name), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();

        return inflater.inflate(R.layout.filters_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Needed for onCreateOptionsMenu to be called on this fragment.
        this.setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);

        final Category subcategory = (Category) getArguments().getSerializable("subcategory");
        Category category = (Category) getArguments().getSerializable("category");

        // The title is the subcategory name when one was passed, otherwise the category name; the
        // cast requires the host to be an AppCompatActivity with a support action bar.
        if (subcategory == null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(category.nome);
        } else {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(subcategory.nome);
        }

        application = (App)getActivity().getApplicationContext();

        // Only the first creation asks for genres. After recreation, the presenter's latest-cache
        // restartable delivers its stored result to the new view, which runs onGenres and then the
        // linha request again.
        if (savedInstanceState == null) {
            getPresenter().genreRequest(FiltersPresenter.DEFAULT_NAME);
        }

        textViewPriceMin = (TextView) view.findViewById(R.id.textview_price_min);
        textViewPriceMax = (TextView) view.findViewById(R.id.textview_price_max);
        buttonLowestPrice = (Button) view.findViewById(R.id.button_lowest_price);
        buttonHighestPrice = (Button) view.findViewById(R.id.button_highest_price);
        buttonFilter = (Button) view.findViewById(R.id.button_filter);
        spinnerGenre = (Spinner) view.findViewById(R.id.spinner_genre);
        spinnerLinha = (Spinner) view.findViewById(R.id.spinner_linha);
        switchPromotionalProductsFilter = (Switch) view.findViewById(R.id.switch_promotional_products_filter);

        // The bar starts again at 0 to 600 when the view comes back, so the range it sends does too.
        textViewPriceMin.setText("R$ " + "0,00");
        textViewPriceMax.setText("R$ " + "600,00");
        priceMin = 0.0;
        priceMax = 600;

        brandsList = new ArrayList<>();
        genreList = new ArrayList<>();

        rangebar = (RangeBar)view.findViewById(R.id.rangebar);

        rangebar.setPinRadius(0);
        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

                // Pin values are shown with a fixed ",00" suffix. For example, pins "50" and "200"
                // display R$ 50,00 and R$ 200,00 and set the bounds to 50.0 and 200.0.
                textViewPriceMin.setText("R$ " + leftPinValue + ",00");
                textViewPriceMax.setText("R$ " + rightPinValue + ",00");
                priceMin = Double.parseDouble(leftPinValue);
                priceMax = Double.parseDouble(rightPinValue);
            }
        });

        // Status 0 means lowest price first and any other value means highest first. The stored
        // status sets both the sort field and which button is drawn filled.
        if (application.getButtonOrdinationStatus() == 0) {
            ordination = "ASC";
            buttonLowestPrice.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_ordination_price_left_filled));
            buttonLowestPrice.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            buttonHighestPrice.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_ordination_price_right_empty));
            buttonHighestPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            ordination = "DESC";
            buttonHighestPrice.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_ordination_price_right_filled));
            buttonLowestPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            buttonLowestPrice.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_ordination_price_left_empty));
            buttonHighestPrice.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }

        // Each button sets the direction and saves it on the App, then swaps the filled and empty
        // drawables so only one button looks selected.
        buttonLowestPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ordination = "ASC";
                application.setButtonOrdinationStatus(0);

                buttonLowestPrice.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_ordination_price_left_filled));
                buttonLowestPrice.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                buttonHighestPrice.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_ordination_price_right_empty));
                buttonHighestPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            }
        });

        buttonHighestPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ordination = "DESC";
                application.setButtonOrdinationStatus(1);

                buttonHighestPrice.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_ordination_price_right_filled));
                buttonLowestPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                buttonLowestPrice.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_ordination_price_left_empty));
                buttonHighestPrice.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            }
        });

        // The flag follows the switch state, also when the switch restores it after a rotation.
        switchPromotionalProductsFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {

                if (switchPromotionalProductsFilter.isChecked()) {
                    isPromotinalProducts = true;
                } else {
                    isPromotinalProducts = false;
                }
            }
        });

        // Each tap builds its lists anew from what is on screen now (and the brands onBrands put in).
        buttonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fresh objects on each tap, so a Pagination already handed to a result fragment
                // is not altered by a later tap.
                listOrder = new ArrayList<>();
                page = new Pagination();
                order = new Ordination();
                // A brand with id 50719 is always added to the brands sent, on top of whatever
                // onBrands delivered.
                Brand racco = new Brand();
                racco.id = 50719;
                // Copying keeps the added brand out of brandsList, so repeated taps send it once
                // and not once per tap.
                List<Brand> brands = new ArrayList<>(brandsList);
                brands.add(racco);
                List<FilterPrice> values = new ArrayList<>();
                List<Category> categories = new ArrayList<>();
                List<Category> subcategories = new ArrayList<>();

                    // The single price range goes in as a one-element list.
                    filterPrice = new FilterPrice(priceMin, priceMax);
                    values.add(filterPrice);

                    // With a subcategory, the parent goes in categories and the subcategory in
                    // subcategories. Without one, the category itself is sent in subcategories and
                    // categories stays empty; for example newInstance(cat, null) sends categories
                    // [] and subcategories [cat].
                    if (getArguments().getSerializable("subcategory") != null) {
                        categories.add((Category) getArguments().getSerializable("category"));
                        subcategories.add((Category) getArguments().getSerializable("subcategory"));
                    } else {
                        subcategories.add((Category) getArguments().getSerializable("category"));
                    }

                // The placeholder appended by onGenres contains "Selecione", so choosing it sends
                // an empty genre list; any other choice sends just that name.
                if (spinnerGenre.getSelectedItem().toString().contains("Selecione")) {
                    genres = new ArrayList<>();
                } else {
                    genres = new ArrayList<>();
                    genres.add(spinnerGenre.getSelectedItem().toString());
                }

                // "Todas" has a null id and sends no linha.
                List<String> linhas = new ArrayList<>();
                // verifyLinhaIdByName also sets the linha field, which this condition then reads
                // for the id.
                if (verifyLinhaIdByName(spinnerLinha.getSelectedItem().toString()) != null && linha.id != null) {
                    linhas.add(String.valueOf(linha.id));
                }

                filter = new Filter(values, categories, subcategories, genres, brands, linhas, false, isPromotinalProducts);

                // Requests page 0 with quantity 100, sorted on the "ordenador" field in the chosen
                // direction.
                page.setQuantidade(100);
                page.setPagina(0);
                order.setCampo("ordenador");
                order.setTipo(ordination);
                page.setFilter(filter);
                listOrder.add(order);
                page.setOrdenacao(listOrder);

                Fragment newFragment = FilterResultFragment.newInstance(page);
                // The cast requires the host context to be a FragmentActivity; adding to the back
                // stack lets Back return to this filter screen.
                FragmentManager fragmentManager = ((FragmentActivity)getContext()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.flContent, newFragment).addToBackStack("filters_result_fragment");
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Clearing removes any items the activity placed in the menu while this screen is shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    /**
     * Replaces the brands that later filter taps send, swapping the contents in place.
     */
    public void onBrands(List<Brand> brands, String name) {
        brandsList.clear();
        brandsList.addAll(brands);
    }

    /**
     * Appends the placeholder to a copy of the delivered list and selects it. For example, 3 genres
     * put the placeholder at index 3, giving a count of 4 with selection 3. The copy keeps a list
     * delivered again from the presenter's cache free of earlier placeholders. The "Selecione"
     * check in the filter click depends on this wording.
     */
    public void onGenres(List<String> genres, String name) {
        genres = new ArrayList<>(genres);
        genres.add("Selecione um gênero");
        adapterGenre = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, genres);
        adapterGenre.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGenre.setAdapter(adapterGenre);
        spinnerGenre.setSelection(adapterGenre.getCount()-1);

        // Linhas are requested only after genres arrive. If the genre request fails, the error
        // goes to onNetworkError and no linha request follows.
        getPresenter().genreLinha(FiltersPresenter.DEFAULT_NAME);
    }

    /**
     * "Todas" with a null id is appended last, to a copy of the delivered list, and preselected.
     * linhaList keeps the same order as the spinner names, so their indices match.
     */
    public void onLinha(List<Linha> response) {
        response = new ArrayList<>(response);
        Linha all = new Linha();

        all.id = null;
        all.nome = "Todas";
        response.add(all);

        // Kept in the same order as the names, so verifyLinhaIdByName can find the entry behind
        // the selected name.
        linhaList = response;

        List<String> nomeLinha = new ArrayList<>();

        for (Linha linha : response) {
            nomeLinha.add(linha.nome);
        }

        adapterLinha = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, nomeLinha);
        adapterLinha.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLinha.setAdapter(adapterLinha);
        spinnerLinha.setSelection(adapterLinha.getCount()-1);
    }

    /**
     * Shows the error message in a long toast; the presenter routes failures of each of its three
     * requests here.
     */
    public void onNetworkError(Throwable throwable) {
        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Scans the whole list and keeps the last entry whose nome contains the given text. It returns
     * null, leaving linha null, when nothing matches or onLinha has not run.
     */
    private Linha verifyLinhaIdByName(String linhaName) {
        // Reset first, so a match from an earlier call never survives this one.
        linha = null;

        for (int i = 0; i < linhaList.size(); i++) {
            if (linhaList.get(i).nome.contains(linhaName)) {
                linha = linhaList.get(i);
            }
        }

        return linha;
    }
}
