/*
 * Holds a league's name, league id and season id as mutable fields with no declared constructor,
 * so each value is null until its setter runs.
 */
package fr.renrora.models;

/**
 * The league whose standings PILigueFragment shows.
 */
public class PILigue {

    private String nom;
    private String ligueId;
    private String saisonId;

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getLigueId() {
        return ligueId;
    }

    public void setLigueId(String ligueId) {
        this.ligueId = ligueId;
    }

    public String getSaisonId() {
        return saisonId;
    }

    public void setSaisonId(String saisonId) {
        this.saisonId = saisonId;
    }
}
