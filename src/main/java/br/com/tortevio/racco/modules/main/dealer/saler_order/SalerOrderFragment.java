package br.com.tortevio.racco.modules.main.dealer.saler_order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.main.client.order.OrderAdapter;
import br.com.tortevio.racco.modules.main.dealer.saler_order.saler_order_detail.SalerOrderDetailFragment;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.enumerator.Screens;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

/**
 * The dealer's orders tab: the client order cards, each opening the dealer's order detail.
 */
@RequiresPresenter(SalerOrderPresenter.class)
public class SalerOrderFragment extends NucleusSupportFragment<SalerOrderPresenter> {

    private RecyclerView mRecycler;
    private RelativeLayout relativeProgress;
    private SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.actionbar_orders, container, false);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_order);
        relativeProgress = (RelativeLayout) view.findViewById(R.id.relative_progress_bar_order_fragment);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            viewDidAppear();
        }
    }

    /**
     * Orders come back here after a delivery, so the list is loaded again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            viewDidAppear();
        }
        getPresenter().request("token " + settings.getString("user_token", "token"));
    }

    private void viewDidAppear() {
        new APINAvigationLog("token " + settings.getString("user_token", "token"), FirebaseInstanceId.getInstance().getToken(),
                Screens.REVENDEDOR_PEDIDOS.toString(), getString(R.string.app_name), Build.VERSION.RELEASE).sendNavigationLog();
    }

    public void onItems(final List<Order> orderList, String name) {
        mRecycler.setAdapter(new OrderAdapter(getContext(), orderList) {
            @Override
            public void onBindViewHolder(MyViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                final Order order = orderList.get(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.flContent, SalerOrderDetailFragment.newInstance(order))
                                .addToBackStack("SalerOrderDetailFragment").commit();
                    }
                });
            }
        });
        relativeProgress.setVisibility(View.GONE);
        mRecycler.setVisibility(View.VISIBLE);
    }

    public void onNetworkError(Throwable throwable) {
        relativeProgress.setVisibility(View.GONE);
    }
}
