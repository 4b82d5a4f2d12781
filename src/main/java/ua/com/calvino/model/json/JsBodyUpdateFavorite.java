/*
 * Favourite update body. The boolean flag is sent as integer 1 for true and 0 for false.
 */
package ua.com.calvino.model.json;

public class JsBodyUpdateFavorite {
    public int IsFeatured;
    public long ClientId;
    public long SpecialistId;

    public JsBodyUpdateFavorite(boolean isFeatured, long clientId, long specialistId) {
        this.IsFeatured = isFeatured?1:0;
        this.ClientId = clientId;
        this.SpecialistId = specialistId;
    }
}
