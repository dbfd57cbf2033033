/*
 * Immutable pair of a country's display name and id, both kept exactly as the constructor receives
 * them.
 */
package fr.renrora.models;

public class PIPays {

    private String nom;
    private String idPays;

    public PIPays(String nom, String idPays) {
        this.nom = nom;
        this.idPays = idPays;
    }

    public String getNom() {
        return nom;
    }

    public String getIdPays() {
        return idPays;
    }
}
