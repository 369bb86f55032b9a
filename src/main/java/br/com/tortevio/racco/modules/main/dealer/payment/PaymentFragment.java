/*
 * Shows the dealer's financial screen: a running balance and a list of payments loaded through
 * PaymentPresenter. onCreateView reads the stored user token and asks the presenter for the
 * payments. When they arrive, onItems totals the balance, colours it, fills the RecyclerView with
 * a PaymentAdapter and swaps the progress bar for the content. A navigation log is sent whenever
 * onStart or setUserVisibleHint finds the fragment both started and visible.
 */
package br.com.tortevio.racco.modules.main.dealer.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.model.Payment;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

@RequiresPresenter(PaymentPresenter.class)
public class PaymentFragment extends NucleusSupportFragment<PaymentPresenter> {

    RecyclerView recyclerView;
    PaymentAdapter paymentAdapter;
    List<Payment> paymentList;
    TextView textViewBalance;
    BasicFunctions basicFunctions = new BasicFunctions();
    private RelativeLayout relativeLayoutSaldo;
    SharedPreferences settings;
    private double saldo;
    /**
     * onStart sets isStarted and setUserVisibleHint sets isVisible; viewDidAppear runs only when
     * both flags are true, whichever event comes second.
     */
    private Boolean isStarted = false;
    private Boolean isVisible = false;
    @Override
    public void onStart() {
        super.onStart();

        isStarted = true;
        if (isVisible && isStarted) {
            viewDidAppear();
        }
    }

    /**
     * Relies on settings, which onCreateView assigns. The header is "token " plus the stored
     * user_token, the same form that is sent to the presenter.
     */
    public void viewDidAppear() {
        /**API Navigation Log **/
        apinAvigationLog = new APINAvigationLog("token " + settings.getString("user_token", "token"), FirebaseInstanceId.getInstance().getToken(), Screens.REVENDEDOR_FINANCEIRO.toString(),getString(R.string.app_name), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();
    }

    public PaymentFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isStarted && isVisible) {
            viewDidAppear();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu, so this screen shows no options items.
        menu.clear();
        menu.clear();
    }

    private APINAvigationLog apinAvigationLog;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // The request starts each time the view is created. If no user_token is stored, the
        // literal fallback "token" is sent after the prefix.
        getPresenter().request("token " + settings.getString("user_token","token"));
        return inflater.inflate(R.layout.actiobar_orders_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        relativeLayoutSaldo = (RelativeLayout) view.findViewById(R.id.relative_layout_saldo);
        textViewBalance = (TextView) view.findViewById(R.id.text_view_balance);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_payment);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }

    public void onItems(List<Payment> itemsPayment, String name) {
        // A fresh list is built on each delivery, so rows from an earlier result are not kept.
        paymentList = new ArrayList<>();
        saldo = 0;
        // Example: PAGAR 30 and RECEBER 50 give saldo 20, shown in the reciveValue colour. Other
        // types such as RESUMO are left out of the sum, and an empty list gives 0, shown in
        // primaryText.
        for (Payment p : itemsPayment) {
            if (p.tipo.equals("PAGAR")) {
                saldo = saldo - p.valor;
            } else if (p.tipo.equals("RECEBER")) {
                saldo = saldo + p.valor;
            }
        }
        if (saldo > 0) {
            textViewBalance.setTextColor(ContextCompat.getColor(getContext(), R.color.reciveValue));
        } else if (saldo == 0) {
            textViewBalance.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryText));
        } else {
            textViewBalance.setTextColor(ContextCompat.getColor(getContext(), R.color.taxService));
        }
        textViewBalance.setText("R$" + basicFunctions.formatValueNumer(saldo));


        paymentList.addAll(itemsPayment);
        // A new adapter and layout manager are attached on every delivery, so the list always
        // shows the latest result received.
        paymentAdapter = new PaymentAdapter(getContext(), paymentList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(paymentAdapter);
        paymentAdapter.notifyDataSetChanged();
        // The balance and the list appear only after data arrives; on a network error the progress
        // bar stays and a toast shows the message.
        relativeLayoutSaldo.setVisibility(RelativeLayout.VISIBLE);

        recyclerView.setVisibility(RecyclerView.VISIBLE);
        progressBar.setVisibility(ProgressBar.GONE);
    }

    public void onNetworkError(Throwable throwable) {
        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
    }
}
