/*
 * Describes one artwork image set for display. It is built either from a service's sample images
 * with a chosen index, or from a filter search result with specialist details. It implements
 * Parcelable so it can be passed between Android components.
 */
package ua.com.calvino.model;

import android.os.Parcel;
import android.os.Parcelable;

import ua.com.calvino.model.json.JsFilter;

public class Artwork implements Parcelable {

    public String[] images;
    public int imageIndex;
    public int serviceId;
    public String serviceName;
    public int creatorId;
    public String creatorName;
    public String creatorAvatar;
    public float creatorRating;
    public String brand;

    /**
     * Only the images and starting index are known here; ids use -1 and texts use null to mean
     * "not set".
     */
    public Artwork(Service service, int imageIndex) {
        images = service.sampleImages;
        this.imageIndex = imageIndex;
        serviceId = -1;
        serviceName = null;
        creatorId = -1;
        creatorName = null;
        creatorAvatar = null;
        creatorRating = -1;
        brand = null;
    }

    /**
     * No image is selected yet, so imageIndex is -1. Brand stays null when the result has no
     * brands.
     */
    public Artwork(JsFilter jsArtwork) {
        images = jsArtwork.ArtWorkImages;
        imageIndex = -1;
        serviceId = jsArtwork.ServiceId;
        serviceName = jsArtwork.ProcedureName;
        creatorId = jsArtwork.SpecialistId;
        creatorName = jsArtwork.SpecialistFirstName;
        // Builds "first last" from the two parts. With only a last name the result is that name
        // alone; with only a first name it is left as is.
        if (null != jsArtwork.SpecialistLastName) {
            if ((null != creatorName)) {
                creatorName += " ";
            }
            else {
                creatorName = "";
            }
            creatorName += jsArtwork.SpecialistLastName;
        }
        creatorAvatar = jsArtwork.AvatarPath;
        creatorRating = jsArtwork.SpecialistRate;
        // Only the first brand is kept; any others are ignored.
        if ((null != jsArtwork.Brands) && (jsArtwork.Brands.length > 0)) {
            brand = jsArtwork.Brands[0].BrandName;
        }
    }

    /**
     * Must read the same fields in the same order as writeToParcel, so adding a field means
     * changing both.
     */
    protected Artwork(Parcel in) {
        images = in.createStringArray();
        imageIndex = in.readInt();
        serviceId = in.readInt();
        serviceName = in.readString();
        creatorId = in.readInt();
        creatorName = in.readString();
        creatorAvatar = in.readString();
        creatorRating = in.readFloat();
        brand = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(images);
        dest.writeInt(imageIndex);
        dest.writeInt(serviceId);
        dest.writeString(serviceName);
        dest.writeInt(creatorId);
        dest.writeString(creatorName);
        dest.writeString(creatorAvatar);
        dest.writeFloat(creatorRating);
        dest.writeString(brand);
    }

    public static final Creator<Artwork> CREATOR = new Creator<Artwork>() {
        @Override
        public Artwork createFromParcel(Parcel in) {
            return new Artwork(in);
        }

        @Override
        public Artwork[] newArray(int size) {
            return new Artwork[size];
        }
    };
}
