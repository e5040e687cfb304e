/*
 * Maps the LatLng model's lat and lng fields to serialized names, and registers one instance when
 * the class loads.
 */
package com.torvirex.taximan.lib.db.modelrepr;

import com.torvirex.taximan.db.data.models.LatLng;

public class LatLngRepresentation extends ModelRepresentation
{
    static {
        register(LatLng.class, new LatLngRepresentation());
    }

    public LatLngRepresentation(){
        mFieldsMap.put("lat", "Lat");
        mFieldsMap.put("lng", "Lng");

        mMessageId = "LatLng";
        mModelClass = LatLng.class;
    }
}
