/*
 * Request body pairing a client id with the specialist to add as a favourite.
 */
package ua.com.calvino.model.json;

public class JsBodyAddToFavorite {
    public long ClientId;
    public long SpecialistId;


    public JsBodyAddToFavorite(long clientId, long specialistId) {
        ClientId = clientId;
        SpecialistId = specialistId;
    }
}
