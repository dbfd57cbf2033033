/*
 * Models one feed item read from a single JSON object. The constructor copies six keys with
 * optString, so each of those getters returns a string and never null. html and imageDetail are
 * not read from that JSON: they stay null until their setters run, so a caller must check getHtml
 * and getImageDetail before using them.
 */
package fr.renrora.models;

import android.content.Context;

import org.json.JSONObject;

/**
 * An article or a video of a feed. A missing key leaves its field empty. html and imageDetail are
 * filled later from the article's detail.
 */
public class PIArticle {

    private String idArticle;
    private String titre;
    private String date;
    private String lien;
    private String fournisseur;
    private String image;
    private String html;
    private String imageDetail;

    public PIArticle(JSONObject json, Context context) {
        // optString turns a non-string value such as a number into its text, so a numeric id still
        // gives a string id.
        idArticle = json.optString("id");
        titre = json.optString("titre");
        date = json.optString("date");
        lien = json.optString("lien");
        fournisseur = json.optString("fournisseur");
        image = json.optString("image");
    }

    public String getIdArticle() {
        return idArticle;
    }

    public String getTitre() {
        return titre;
    }

    public String getDate() {
        return date;
    }

    public String getLien() {
        return lien;
    }

    public String getFournisseur() {
        return fournisseur;
    }

    public String getImage() {
        return image;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getImageDetail() {
        return imageDetail;
    }

    public void setImageDetail(String imageDetail) {
        this.imageDetail = imageDetail;
    }
}
