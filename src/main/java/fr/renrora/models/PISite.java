/*
 * Copies one site entry from JSON (id, nom and logo) through optString and exposes the three
 * values read-only.
 */
package fr.renrora.models;

import android.content.Context;

import org.json.JSONObject;

public class PISite {

    private String siteId;
    private String nom;
    private String logo;

    public PISite(JSONObject json, Context context) {
        siteId = json.optString("id");
        nom = json.optString("nom");
        logo = json.optString("logo");
    }

    public String getSiteId() {
        return siteId;
    }

    public String getNom() {
        return nom;
    }

    public String getLogo() {
        return logo;
    }
}
