/*
 * Copies one TV schedule entry from JSON: date, channel, the channel logo under the key
 * chaine_logo, type, competition and intitule. Each is read with optString, so no field is null.
 * The values are kept as raw strings: nothing here parses the date or checks the type, and with no
 * setters they never change after construction.
 */
package fr.renrora.models;

import android.content.Context;

import org.json.JSONObject;

/**
 * One programme of the TV schedule. date is "yyyy-MM-dd HH:mm:ss"; type "Direct" marks a live one.
 */
public class PIProgrammeTV {

    private String date;
    private String chaine;
    private String chaineLogo;
    private String type;
    private String competition;
    private String intitule;

    public PIProgrammeTV(JSONObject json, Context context) {
        date = json.optString("date");
        chaine = json.optString("chaine");
        chaineLogo = json.optString("chaine_logo");
        type = json.optString("type");
        competition = json.optString("competition");
        intitule = json.optString("intitule");
    }

    public String getDate() {
        return date;
    }

    public String getChaine() {
        return chaine;
    }

    public String getChaineLogo() {
        return chaineLogo;
    }

    public String getType() {
        return type;
    }

    public String getCompetition() {
        return competition;
    }

    public String getIntitule() {
        return intitule;
    }
}
