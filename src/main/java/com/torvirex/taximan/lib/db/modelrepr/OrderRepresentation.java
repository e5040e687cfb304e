/*
 * Declares the Order model's serialized form under message id Order. Its key field is Id, its
 * versioning field is Version, and every other local column maps to one serialized name. The
 * static block registers one shared instance when the class is loaded.
 */
package com.torvirex.taximan.lib.db.modelrepr;

import com.torvirex.taximan.db.data.models.Order;

public class OrderRepresentation extends ModelRepresentation
{
    static {
        register(Order.class, new OrderRepresentation());
    }

    public OrderRepresentation(){
        // Key and versioning fields go through the helpers, so they are recorded in mKeyFields and
        // mVersioningField as well as in the field map.
        addKeyField("remote_id", "Id");
        addVersioningField("version", "Version");
        mFieldsMap.put("status", "Status");
        mFieldsMap.put("driver", "Driver");
        mFieldsMap.put("vehicle", "Vehicle");
        mFieldsMap.put("minutes_arrive", "MinutesArrive");
        mFieldsMap.put("from_lat", "FromLat");
        mFieldsMap.put("from_lon", "FromLon");
        mFieldsMap.put("to_lat", "ToLat");
        mFieldsMap.put("to_lon", "ToLon");
        mFieldsMap.put("from_address", "FromAddress");
        mFieldsMap.put("to_address", "ToAddress");
        mFieldsMap.put("phone", "PhoneNumber");
        mFieldsMap.put("price", "Price");
        mFieldsMap.put("distance", "Distance");
        mFieldsMap.put("has_voucher", "HasVoucher");
        mFieldsMap.put("client_capabilities", "ClientCapabilities");
        mFieldsMap.put("payment_status", "PaymentStatus");
        mFieldsMap.put("flags1", "Flags1");
        mFieldsMap.put("added_on", "AddedOn");

        mMessageId = "Order";
        mModelClass = Order.class;
    }
}
