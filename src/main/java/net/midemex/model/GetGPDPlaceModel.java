/*
 * Simple XML binding for a data element with a status and an optional list of place children, each
 * holding a display name and a reference code. Unknown elements are skipped.
 */
package net.midemex.model;

import java.util.ArrayList;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/** The repository's getPlaces answer: status and the matching places (absent when none). */
@Root(name = "data", strict = false)
public class GetGPDPlaceModel {
    @Element(required = false)
    public String status;

    /**
     * Stays null, not empty, when the list element is absent.
     */
    @ElementList(required = false)
    public ArrayList<Place> listPlaces;

    @Root(name = "place", strict = false)
    public static class Place {
        @Element(required = false)
        public String dsPlace = "";

        @Element(required = false)
        public String cdReferencia = "";
    }
}
