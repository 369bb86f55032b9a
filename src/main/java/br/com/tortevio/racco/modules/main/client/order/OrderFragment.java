/*
 * Screen listing the signed-in client's orders. It sends the stored user token to OrderPresenter
 * while its view is being created, logs the visit, and fills the RecyclerView when the presenter
 * delivers the list. The layout starts with a progress view. onItems and onNetworkError both hide
 * it and show the recycler, the first with data and the second with a toast. settings is read in
 * onCreateView and reused in onViewCreated, so that call order must hold.
 */
package br.com.tortevio.racco.modules.main.client.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.enumerator.Screens;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

@RequiresPresenter(OrderPresenter.class)
public class OrderFragment extends NucleusSupportFragment<OrderPresenter> {

    private RecyclerView mRecycler;
    private OrderAdapter adapter;
    private List<Order> orderList;
    private RelativeLayout relativeProgress;
    private SharedPreferences settings;
    private APINAvigationLog apinAvigationLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu run, where the menu is cleared so no activity items show on
        // this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // The stored token falls back to the literal "token" when none is saved. The presenter
        // sends this whole string as the auth header and restarts its request each time the view
        // is built.
        getPresenter().request("Token " + settings.getString("user_token", "token"));
        return inflater.inflate(R.layout.actionbar_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Nucleus hands results to the fragment only while it is attached as the view, which is
        // after this method has found mRecycler and relativeProgress.
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Meus Pedidos");

        mRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_order);
        relativeProgress = (RelativeLayout) view.findViewById(R.id.relative_progress_bar_order_fragment);

        // The navigation log uses a lower-case "token " prefix, unlike the request header built in
        // onCreateView.
        apinAvigationLog = new APINAvigationLog(
                "token " + settings.getString("user_token", "token"),
                FirebaseInstanceId.getInstance().getToken(),
                Screens.CLIENTE_PEDIDOS.toString(),
                getString(R.string.app_name),
                Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();
    }

    public void onItems(List<Order> wsOrderList, String name) {
        // A fresh copy of the delivered list and a new adapter are made on each delivery, so a
        // repeated delivery replaces the rows rather than adding to them.
        orderList = new ArrayList<>();
        orderList.addAll(wsOrderList);

        adapter = new OrderAdapter(getContext(), orderList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(adapter);

        relativeProgress.setVisibility(View.GONE);
        mRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * A failed load hides the spinner, shows the (empty) list and says so, as the order detail
     * does for its own failed load.
     */
    public void onNetworkError(Throwable throwable) {
        relativeProgress.setVisibility(View.GONE);
        mRecycler.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), getString(R.string.msgErrorConnection), Toast.LENGTH_LONG).show();
    }
}
