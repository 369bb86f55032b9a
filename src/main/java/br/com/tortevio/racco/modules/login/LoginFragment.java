package br.com.tortevio.racco.modules.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.model.UserDispositive;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.tutorial.PrefManager;
import br.com.tortevio.racco.modules.tutorial.WelcomeClientActivity;
import br.com.tortevio.racco.modules.tutorial.WelcomeDealerActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

import retrofit.RetrofitError;

/**
 * Fragment realização conexão de login
 */

@RequiresPresenter(LoginPresenter.class)
public class LoginFragment extends NucleusSupportFragment<LoginPresenter> {

    /*Elementos da layout*/
    EditText editTextLogin;
    EditText editTextPassword;
    Button buttonLogin;
    RelativeLayout signUpLayout;
    LoginButton loginFacebook;
    TextView textViewForgotPassword;

    /*Variável necessária para utilizar os callbacks do Facebook*/
    CallbackManager callbackManager;

    /*Lembrando usuário*/
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    //Firebase
    String tokenSharedPreferences;
    String refreshedToken;
    private int flag;
    private String tokenFcm;
    private int tipo;

    /*Dados para Fcm*/
    UserDispositive userDispositive = new UserDispositive();

    /*Variavél utilizada para controlar login caso usuário não possuir celular*/
    private boolean isReturnSignUpFacebook;

    /*Preferências que indicam se o tutorial inicial deve ser exibido*/
    private PrefManager prefManager;

    /*Naveção tracking*/
    private APINAvigationLog apinAvigationLog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset on every view creation and set to true only in the Facebook onSuccess.
        // onLoginFacebook opens sign-up completion only after a Facebook login made in this view.
        isReturnSignUpFacebook = false;


        // "user_perfil" defaults to 0, the value onLogin writes for "CLIENTE".
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        tokenSharedPreferences = settings.getString("user_token", null);
        tipo = settings.getInt("user_perfil", 0);
        flag = settings.getInt("user_flag", 0);

        prefManager = new PrefManager(getContext());

        // The screen is tracked only when neither a saved API token nor a Facebook access token
        // exists. Otherwise the stored token is checked, with the same "Token " prefix used for
        // every authenticated call in this file.
        if (tokenSharedPreferences == null && AccessToken.getCurrentAccessToken() == null) {

            /*Enviando tracking de naveção*/
            apinAvigationLog = new APINAvigationLog("", FirebaseInstanceId.getInstance().getToken(), Screens.LOGIN.toString(),
                    getString(R.string.app_name), Build.VERSION.RELEASE);
            apinAvigationLog.sendNavigationLog();

        } else {

            //Checkando se o token é valido através da API
            getPresenter().checkToken("Token " + tokenSharedPreferences);

        }

        /*Instanciando variaveis do facebook*/
        callbackManager = CallbackManager.Factory.create();
        View view = inflater.inflate(R.layout.login_fragment, container, false);

        //Elementos login facebook
        loginFacebook = (LoginButton) view.findViewById(R.id.login_facebook);
        loginFacebook.setReadPermissions("email");
        // Ties the Facebook login flow to this fragment, so its result comes back through this
        // fragment's onActivityResult.
        loginFacebook.setFragment(this);
        loginFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                isReturnSignUpFacebook = true;
                //Login via Facebook
                getPresenter().loginFacebook(loginResult.getAccessToken().getToken(),
                        loginResult.getAccessToken().getApplicationId());

            }

            @Override
            public void onCancel() {
                Toast.makeText(getContext(), "Problemas ao conectar com o Facebook",
                        Toast.LENGTH_SHORT).show();
                // A cancelled Facebook login also logs out of Facebook and clears every stored
                // preference, including the saved API token and profile.
                LoginManager.getInstance().logOut();
                //Limpando preferences
                settings.edit().clear().commit();
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                Log.v("FACEBOOKERROR", "OnError" + exception.getMessage());
            }
        });


        return view;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result must be forwarded to callbackManager, or the Facebook onSuccess, onCancel and
        // onError callbacks never run.
        super.onActivityResult(requestCode, resultCode, data);
        //Chamada do callback do Facebook
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Bakcground layout login
        view.findViewById(R.id.background_view_login);


        //Botão de login via formulário
        buttonLogin = (Button) view.findViewById(R.id.button_login);
        //Campo de digitação do email
        editTextLogin = (EditText) view.findViewById(R.id.edittext_login_email);
        //Campo de digitação da senha
        editTextPassword = (EditText) view.findViewById(R.id.edittext_login_password);

        signUpLayout = (RelativeLayout) view.findViewById(R.id.signup_layout);

        textViewForgotPassword = (TextView) view.findViewById(R.id.textview_forget_password);


        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Email and password are joined with "||" and Base64 encoded without line breaks.
                // For example, "a" and "b" give "a||b", which encodes to "YXx8Yg==".
                String login = editTextLogin.getText().toString() + "||" + editTextPassword.getText().toString();
                String hash = Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);
                getPresenter().login(hash);
            }
        });

        /**
         * Redirecionando usuário para tela de cadastro
         */
        signUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                SignUpFragment signUpFragment = new SignUpFragment();
                // Replacing inside login_fragment and adding to the back stack lets Back return to
                // this login screen.
                fragmentTransaction.replace(R.id.login_fragment, signUpFragment).addToBackStack("signup_fragment").commit();

            }
        });

        textViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
                // Same container and back stack handling as sign-up, so Back from recovery returns
                // here.
                fragmentTransaction.replace(R.id.login_fragment, forgotPasswordFragment).addToBackStack("forgot_password_fragment").commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Recebendo dados do usuário que efetuou login com sucesso
     *
     * @param loginResponse
     */
    public void onLogin(ServerAPI.LoginResponse loginResponse, String message) {

        // A null response is ignored: nothing is stored and no screen is opened.
        if (loginResponse != null) {
            String tokenFcm = FirebaseInstanceId.getInstance().getToken();
            userDispositive.token = tokenFcm;
            userDispositive.tipo = "ANDROID";
            //Envio de informações do application
            userDispositive.idApp = 1l;
            // The device token is registered with the API, using the session token just received
            // as authorization.
            getPresenter().tokenFCM(userDispositive, "Token " + loginResponse.token);

            SharedPreferences.Editor editor = settings.edit();
            editor.putString("user_token", loginResponse.token);
            // "CLIENTE" is stored as 0 and any other profile as 1. This is the encoding read back
            // from "user_perfil".
            if (loginResponse.perfil.equals("CLIENTE")) {
                editor.putInt("user_perfil", 0);
            } else {
                editor.putInt("user_perfil", 1);
            }
            editor.commit();

            if (prefManager.isFirstTimeLaunch()) {


                // The profile chooses between the client and dealer welcome screens.
                if (loginResponse.perfil.equals("CLIENTE")) {
                    /**
                     * Indo ao WelcomeActivity de Cliente
                     */
                    Intent intent = new Intent(getContext(), WelcomeClientActivity.class);
                    startActivity(intent);
                } else {
                    /**
                     * Indo ao WelcomeActivity de Revendedor
                     */
                    Intent intent = new Intent(getContext(), WelcomeDealerActivity.class);
                    startActivity(intent);
                }

            } else {

                Intent intent = new Intent(getContext(), MainActivity.class);
                startActivity(intent);

            }
        }
    }

    public void onTokenFCM(UserDispositive user, String message) {

    }

    /**
     * Receives failures from both the Facebook login and the FCM registration, and shows nothing
     * for either.
     */
    public void onNetworkError(Throwable e) {

    }

    public void onLoginError(Throwable e) {
        // This is an exact match on "401 ", trailing space included. Any other message falls
        // through to the network check.
        if ("401 ".equals(e.getMessage())) {
            Toast.makeText(getContext(), "Email ou senha incorreto!", Toast.LENGTH_LONG).show();
        } else {
            // Only a RetrofitError of kind NETWORK shows a toast. Other failures are silent.
            if (e instanceof RetrofitError) {
                RetrofitError retrofitError = (RetrofitError) e;
                if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                    Toast.makeText(getContext(), "Verifique sua conexão com a internet!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void sendRegistrationToServer(String token) {
    }

    /**
     * Recebendo dados do usuário que efetuou login com sucesso
     *
     * @param loginResponse
     */
    public void onLoginFacebook(ServerAPI.LoginResponse loginResponse, String message) {

        /*Dados utilizados no push notification*/
        String tokenFcm = FirebaseInstanceId.getInstance().getToken();
        userDispositive.token = tokenFcm;
        userDispositive.tipo = "ANDROID";

        //Envio de informações do application
        userDispositive.idApp = 1l;

        getPresenter().tokenFCM(userDispositive, "Token " + loginResponse.token);

        SharedPreferences.Editor editor = settings.edit();

        // Unlike form login, Facebook login also sets "user_enter" to 1.
        editor.putString("user_token", loginResponse.token);
        editor.putInt("user_enter", 1);



        /*Adicionando valor do tipo de usuário*/
        if (loginResponse.client != null) {
            // The profile is written only when the response carries a client. Otherwise the
            // previously stored "user_perfil" stays.
            if (loginResponse.client.perfil.equals("CLIENTE")) {
                editor.putInt("user_perfil", 0);
            } else {
                editor.putInt("user_perfil", 1);
            }
        }
        editor.commit();


        /**
         * Redirecionando para tela de completar cadastro
         */
        if (loginResponse != null) {
            /*Verificando usuário preencheu seu celular ou não*/
            if (loginResponse.client != null && loginResponse.client.celular == null) {
                // With no phone number stored, the user is sent to complete sign-up. This happens
                // only right after a Facebook login in this view, and the client and full response
                // are passed along. A response without a client goes on like one with a phone.
                if (isReturnSignUpFacebook) {
                    editor.commit();
                    Fragment fragment = SignUpFragment.newInstance(loginResponse.client, loginResponse);
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.login_fragment, fragment).addToBackStack("SignUpFragment").commit();
                }
            } else {

             /*Redirecionando usuário para tela de rapido tutorial*/
                if (prefManager.isFirstTimeLaunch()) {
                        // The stored profile chooses between the client and dealer welcome
                        // screens, as after a form login.
                        Intent intent = new Intent(getContext(), settings.getInt("user_perfil", 0) == 0
                                ? WelcomeClientActivity.class : WelcomeDealerActivity.class);
                        startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    startActivity(intent);

                }
            }

        }

    }

    /**
     * Retorno do envio do token FCM
     *
     * @param user
     * @param message
     */
    public void onLoginFcmToken(UserDispositive user, String message) {


    }

    /**
     * Realizando checagem do token
     *
     * @param loginResponse
     * @param message
     */
    public void onCheckToken(ServerAPI.LoginResponse loginResponse, String message) {

        // On a valid token, the API token and the current FCM token are saved before the device is
        // registered again.
        if (loginResponse != null) {
            String token_fcm = FirebaseInstanceId.getInstance().getToken();

            SharedPreferences.Editor editor = settings.edit();
            editor.putString("user_token", loginResponse.token);
            editor.putString("user_token_fcm", token_fcm);
            editor.commit();

            //recupera token para qualquer outra ação FCM
            tokenFcm = settings.getString("user_token_fcm", "");

            // The FCM token sent here is the one just read back from preferences, with "" as the
            // default.
            userDispositive.token = tokenFcm;
            userDispositive.tipo = "ANDROID";

            //Envio de informações do application
            userDispositive.idApp = 1l;

            //Envio fcm ao server
            getPresenter().tokenFCM(userDispositive, "Token " + loginResponse.token);


            if (prefManager.isFirstTimeLaunch()) {

                    // The stored profile chooses between the client and dealer welcome screens,
                    // as after a form login.
                    Intent intent = new Intent(getContext(), tipo == 0 ? WelcomeClientActivity.class : WelcomeDealerActivity.class);
                    startActivity(intent);


            } else {

                Intent intent = new Intent(getContext(), MainActivity.class);
                startActivity(intent);

            }


        }
    }

    /*Verificando se token é valido*/
    public void erroToken(Throwable e) {
        // Only an exact "401 " message logs out of Facebook and clears all preferences. Other
        // failures keep the stored token, so the next view creation checks it again.
        if ("401 ".equals(e.getMessage())) {
            // Same preference file and mode as in onCreateView.
            settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
            editor = settings.edit();
            LoginManager.getInstance().logOut();
            editor.clear().commit();
        }
    }
}
