/*
 * Records a navigation event as the strings fcmToken, tela, tipoAcesso, origin and androidOS. The
 * only constructor sets all five, so there is no no-arg form.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class LogNavigation implements Serializable {


    public String fcmToken;
    public String tela;
    public String tipoAcesso;
    public String origin;
    public String androidOS;


    public LogNavigation(String fcmToken, String tela, String tipoAcesso, String origin, String androidOS) {
        this.fcmToken = fcmToken;
        this.tela = tela;
        this.tipoAcesso = tipoAcesso;
        this.origin = origin;
        this.androidOS = androidOS;
    }
}
