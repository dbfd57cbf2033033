/*
 * Builds a league entry from one JSON object, copying id_ligue, id_saison and nom with optString;
 * with no setters, the three values are fixed once the constructor returns.
 */
package fr.renrora.models;

import android.content.Context;

import org.json.JSONObject;

/**
 * A league as a country's competition list gives it.
 */
public class PILiguePays {

    private String ligueId;
    private String saisonId;
    private String nom;

    public PILiguePays(JSONObject json, Context context) {
        ligueId = json.optString("id_ligue");
        saisonId = json.optString("id_saison");
        nom = json.optString("nom");
    }

    public String getLigueId() {
        return ligueId;
    }

    public String getSaisonId() {
        return saisonId;
    }

    public String getNom() {
        return nom;
    }
}
