/*
 * Lets a dealer propose a delivery date and time window for an order and sends it through
 * ProposePresenter. When an Open is passed in the arguments, the screen is built at once. When an
 * order id is passed, the fragment first fetches the order, then the stored proposal, and builds
 * the screen only after both arrive. The screen starts with the order's deadline day and time,
 * lets pickers change the times, and checks the chosen window against the order's bounds before
 * sending. The presenter reports back through onGetOrder, onGetProposeFuture, onFutureDelivery and
 * the two error methods, and these share open.pedido, numPedido and proposeFutureDelivery with the
 * screen code.
 */
package br.com.tortevio.racco.modules.main.dealer.open.detailSale;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.main.TabFragment;
import br.com.tortevio.racco.modules.model.ConditionRecive;
import br.com.tortevio.racco.modules.model.Open;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.ProposeFutureDelivery;
import br.com.tortevio.racco.modules.model.SalerAccept;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.util.BasicFunctions;
import br.com.tortevio.racco.modules.util.DatePickerFragment;
import br.com.tortevio.racco.modules.util.TimePickerFragment;

import com.google.firebase.iid.FirebaseInstanceId;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

@RequiresPresenter(ProposePresenter.class)
public class ProposeFragment extends NucleusSupportFragment<ProposePresenter> implements TimePickerDialog.OnTimeSetListener {

    /**
     * In the id path this stays an empty Open until onGetOrder sets its pedido. In both paths,
     * createScreen and the send step read deadlines from open.pedido.
     */
    private Open open;
    private TextView txtData, txtHora, txtHoraFim;
    private View viewScreen;
    private Button btnPropor;
    /**
     * Set only when the dialog's send button is pressed: the start and end of the chosen window,
     * and 21:00 on the deadline's day.
     */
    private Date date, date_ini, date_fim, date_hour_limit_day;
    /**
     * Tells the shared onTimeSet callback which text view to fill. Each show method sets it just
     * before its picker opens.
     */
    private boolean isFirstHour;
    private APINAvigationLog apinAvigationLog;
    private BasicFunctions basicFunctions;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private SimpleDateFormat formatter, formatterMin;
    /**
     * c holds the upper bound the window is checked against and cMin the lower bound. Both are
     * rebuilt on each send press.
     */
    private Calendar c, cMin;
    private Order order;
    final SalerAccept salerAccept = new SalerAccept();
    /**
     * Nonzero only when orderInstance made the fragment. Zero selects the Open path in every
     * branch below.
     */
    private long numPedido;
    private SharedPreferences settings;
    private ProposeFutureDelivery proposeFutureDelivery;

    /**
     * No idPedido is stored here, so onCreate reads getLong as 0 and takes the Open object.
     */
    static ProposeFragment newInstance(Open open) {
        ProposeFragment f = new ProposeFragment();

        Bundle args = new Bundle();
        args.putSerializable("objectOpen", open);
        f.setArguments(args);

        return f;
    }


    /**
     * An id of 0 cannot be told apart from no id, so it selects the Open path in onCreate.
     */
    public static ProposeFragment orderInstance(long idPedido) {
        ProposeFragment f = new ProposeFragment();

        Bundle args = new Bundle();
        args.putLong("idPedido", idPedido);
        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These defaults keep open and order non-null in the id path, where onGetOrder later sets
        // open.pedido.
        open = new Open();
        order = new Order();

        if (getArguments().getLong("idPedido") == 0) {
            open = (Open) getArguments().getSerializable("objectOpen");
        } else {
            numPedido = getArguments().getLong("idPedido");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every request the fragment makes is prefixed with the token read here. A missing entry
        // falls back to the literal default.
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // A fresh proposal object. In the id path, onGetProposeFuture replaces it with the
        // server's copy before the screen is built.
        proposeFutureDelivery = new ProposeFutureDelivery();
        if (numPedido != 0) {
            // Starts the chain getOrder, then onGetOrder, then getProposeFuture, then
            // onGetProposeFuture, which finally calls createScreen.
            getPresenter().getOrder("token " + settings.getString("user_token", "token"), numPedido);
        }


        return inflater.inflate(R.layout.detail_sale_propose_dealer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewScreen = view;
        // In the id path the view is only stored here, because createScreen needs open.pedido and
        // must wait for both fetches.
        if (numPedido == 0) {
            createScreen();
        }
    }

    private void createScreen() {

        // Each build of the screen records a navigation event for it.
        apinAvigationLog = new APINAvigationLog("token " + settings.getString("user_token", "token"), FirebaseInstanceId.getInstance().getToken(), Screens.REVENDEDOR_PEDIDO_PROPOR.toString(), getString(R.string.app_name), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();


        txtData = (TextView) viewScreen.findViewById(R.id.textview_delivery_date);
        txtHora = (TextView) viewScreen.findViewById(R.id.textview_delivery_hour);
        txtHoraFim = (TextView) viewScreen.findViewById(R.id.textview_delivery_hour_to);
        btnPropor = (Button) viewScreen.findViewById(R.id.btn_detail_sale_propor_order);
        basicFunctions = new BasicFunctions();

        Calendar calendar = Calendar.getInstance();
        // The delivery deadline drives the defaults: its day becomes the date text and its hour
        // and minute become the end time.
        calendar.setTimeInMillis(open.pedido.dataPrazoEntrega);
        date = calendar.getTime();

        // Calendar months are zero-based, hence the +1. Day and month are not zero-padded, and the
        // dd/MM/yyyy parse on send still reads single digits.
        txtData.setText(calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));

        // The start time always begins at 09:00, whatever the deadline is.
        txtHora.setText(String.format("%02d:%02d", 9, 0));
        txtHoraFim.setText(String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));

        txtData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDatePickerDialog(viewScreen);

            }
        });

        txtHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(viewScreen);
            }
        });

        txtHoraFim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialogTo(viewScreen);
            }
        });

        btnPropor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Logs the confirmation step before the summary dialog opens.
                apinAvigationLog = new APINAvigationLog("token " + settings.getString("user_token", "token"), FirebaseInstanceId.getInstance().getToken(), Screens.REVENDEDOR_CONFIRMACAO_ENVIO_PROPOSTA.toString(), getString(R.string.app_name), Build.VERSION.RELEASE);
                apinAvigationLog.sendNavigationLog();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater layout = ((FragmentActivity) getContext()).getLayoutInflater();
                View dialogView = layout.inflate(R.layout.dialog_future_delivery, null);
                alertDialogBuilder.setView(dialogView);

                final TextView textViewDate = (TextView) dialogView.findViewById(R.id.textview_propose_date);
                final TextView textViewTimeIni = (TextView) dialogView.findViewById(R.id.textview_propose_time_ini);
                final TextView textViewTimeFim = (TextView) dialogView.findViewById(R.id.textview_propose_time_fim);
                alertDialogBuilder.setTitle(getString(R.string.titleEntrega));

                // The summary only shows the current texts. Nothing is checked until the positive
                // button is pressed.
                textViewDate.setText("Data: " + txtData.getText().toString());
                textViewTimeIni.setText("De: " + txtHora.getText().toString());
                textViewTimeFim.setText("Até: " + txtHoraFim.getText().toString());


                alertDialogBuilder.setPositiveButton(getString(R.string.sendDialog),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // In the id path, the upper bound is the order's minimum delivery
                                // time plus one hour, so a minimum of 10:00 gives 11:00. The
                                // proposal is addressed with the order's id and its
                                // representative.
                                if (numPedido != 0) {
                                    formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                    c = Calendar.getInstance();
                                    c.setTimeInMillis(order.dataPrazoEntregaMin);
                                    c.add(Calendar.HOUR, 1);

                                    formatterMin = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                    cMin = Calendar.getInstance();
                                    cMin.setTimeInMillis(open.pedido.dataPrazoEntregaMin);

                                    proposeFutureDelivery.idPedido = order.id;
                                    proposeFutureDelivery.idRepresentante = order.representante.id;

                                } else {
                                    // Each pass overwrites the same field, so only the last
                                    // condition is kept. An empty list sets no condition.
                                    proposeFutureDelivery.idPedido = open.pedido.id;
                                    for (ConditionRecive condicaoRecebimentoVO : open.listaRecebimento) {

                                        proposeFutureDelivery.condicaoRecebimentoVO = condicaoRecebimentoVO;

                                    }

                                    // In the Open path, the upper bound is the deadline itself and
                                    // the lower bound is its minimum.
                                    formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                    c = Calendar.getInstance();
                                    c.setTimeInMillis(open.pedido.dataPrazoEntrega);

                                    formatterMin = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                    cMin = Calendar.getInstance();
                                    cMin.setTimeInMillis(open.pedido.dataPrazoEntregaMin);
                                }

                                try {
                                    // Each time text is joined to the date text before parsing.
                                    // onTimeSet writes HH:mm, so hour 7 and minute 5 arrive as
                                    // 07:05. The 21:00 limit uses the deadline's day rather than
                                    // the date text.
                                    date_ini = new Date(formatter.parse(txtData.getText().toString() + " " + txtHora.getText().toString()).getTime());
                                    date_fim = new Date(formatter.parse(txtData.getText().toString() + " " + txtHoraFim.getText().toString()).getTime());
                                    date_hour_limit_day = new Date(formatter.parse(calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " 21:00").getTime());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }


                                // Only send the proposal if it falls outside the client's requested delivery window
                                if (cMin.getTime().before(date_ini) && c.getTime().after(date_fim)) {
                                    Toast.makeText(getContext(), "Sua proposta já está dentro entrega solicitada pelo cliente", Toast.LENGTH_LONG).show();

                                } else {
                                    // Worked case in the Open path, with bounds of 08:00 and 18:00
                                    // on the same day. A window of 09:00 to 17:00 was caught
                                    // above. A window of 09:00 to 19:00 passes here because 18:00
                                    // is not after 19:00, and it is sent. A window of 09:00 to
                                    // 21:00 skips this check and is caught by the 21:00 test
                                    // below.
                                    if (!date_fim.equals(date_hour_limit_day) && c.getTime().after(date_fim)) {
                                        // The message combines the deadline's date with the
                                        // bound's hour and minute.
                                        Toast.makeText(getContext(), "A data e hora do pedido não pode ser anterior as " + calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + " Horas " + c.get(Calendar.MINUTE) + " Minutos ", Toast.LENGTH_LONG).show();
                                    } else {

                                        // A start equal to or later than the end is rejected
                                        // here.
                                        if (!date_ini.before(date_fim)) {
                                            Toast.makeText(getContext(), "Datas não podem ser iguais.", Toast.LENGTH_LONG).show();
                                        } else {
                                            // An end of exactly 21:00 on the deadline's day is
                                            // never sent.
                                            if (date_fim.equals(date_hour_limit_day)) {
                                                Toast.makeText(getContext(), "Sua proposta já está dentro entrega solicitada pelo cliente.", Toast.LENGTH_LONG).show();
                                            } else {


                                                // The window times are written into the proposal
                                                // only here, after every check has passed.
                                                proposeFutureDelivery.dataEntregaMin = date_ini.getTime();
                                                proposeFutureDelivery.dataEntrega = date_fim.getTime();

                                                // The presenter stores the token and proposal. On
                                                // success it calls onFutureDelivery, and on failure
                                                // onNetworkError.
                                                getPresenter().sendFutureDelivery("Token " + settings.getString("user_token", "token"), proposeFutureDelivery);

                                            }
                                        }
                                    }
                                }

                            }
                        });

                alertDialogBuilder.setNegativeButton(getString(R.string.cancelDialog),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();

            }
        });

    }

    /**
     * No callback from this fragment is passed to the picker, so any change to the date text is
     * left to DatePickerFragment.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    public void showTimePickerDialog(View v) {
        // Set before showing, because both pickers share onTimeSet and it reads this flag.
        isFirstHour = true;
        Calendar cal = Calendar.getInstance();
        TimePickerFragment timePickerFragment = new TimePickerFragment(getContext(), this, cal.get(Calendar.HOUR_OF_DAY), 12, true);
        timePickerFragment.show();
    }

    public void showTimePickerDialogTo(View v) {
        isFirstHour = false;
        Calendar cal = Calendar.getInstance();
        TimePickerFragment timePickerFragment = new TimePickerFragment(getContext(), this, cal.get(Calendar.HOUR_OF_DAY), 12, true);
        timePickerFragment.show();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // Finds the views through getView rather than the fields, and writes zero-padded HH:mm so
        // the send step can parse it.
        if (isFirstHour) {
            TextView deliveryHour = (TextView) getView().findViewById(R.id.textview_delivery_hour);
            deliveryHour.setText(String.format("%02d:%02d", hour, minute));
        } else {
            TextView deliveryHour = (TextView) getView().findViewById(R.id.textview_delivery_hour_to);
            deliveryHour.setText(String.format("%02d:%02d", hour, minute));
        }
    }

    public void onFutureDelivery(ProposeFutureDelivery response, String name) {
        // Replaces the content container with a new TabFragment placed on the back stack, then
        // shows the success dialog. basicFunctions exists at this point because createScreen ran
        // before the send button could be pressed.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.flContent, new TabFragment()).addToBackStack("ProposeFragmentOrder").commit();

        basicFunctions.dialogSuccessOrError(getContext(), "Aguardando o aceite da proposta de entrega.", "", R.drawable.check, "");
    }

    /**
     * Only messages "500 " and "401 ", each with a trailing space, show a toast. Other failures,
     * and one with no message, show nothing.
     */
    public void onNetworkError(Throwable throwable) {
        // String.valueOf turns a null message into the text "null", so the comparison cannot
        // throw.
        String message = String.valueOf(throwable.getMessage());
        if (message.equals("500 ") || message.equals("401 ")) {
            Toast.makeText(getContext(), "Não foi possivel enviar. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
        }
    }

    public void onGetProposeFuture(ProposeFutureDelivery response, String name) {
        // The server's proposal replaces the one from onCreateView and keeps its fields. The
        // screen is built only now.
        proposeFutureDelivery = response;
        createScreen();
    }

    /**
     * The presenter also calls this when the proposal fetch fails. In either case createScreen
     * never runs, so the screen gets no listeners.
     */
    public void onNetworkErrorGetOrder(Throwable throwable) {
        Toast.makeText(getContext(), getString(R.string.msgErrorConnection), Toast.LENGTH_LONG).show();
    }

    public void onGetOrder(Order response, String name) {
        // Copying the order into open.pedido lets both paths read deadlines the same way. The same
        // order number then fetches the stored proposal.
        order = response;
        open.pedido = order;
        getPresenter().getProposeFuture("token " + settings.getString("user_token", "token"), numPedido);

    }
}
