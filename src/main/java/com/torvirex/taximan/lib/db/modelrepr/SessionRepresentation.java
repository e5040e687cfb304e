/*
 * Declares the Session model's serialized form, with key field Id and versioning field Version,
 * and registers an instance on class load.
 */
package com.torvirex.taximan.lib.db.modelrepr;

import com.torvirex.taximan.db.data.models.Session;

public class SessionRepresentation extends ModelRepresentation
{
    static {
        register(Session.class, new SessionRepresentation());
    }

    public SessionRepresentation(){
        addKeyField("remote_id", "Id");
        addVersioningField("version", "Version");
        mFieldsMap.put("login_status", "LoginStatus");
        mFieldsMap.put("in_order", "InOrder");
        mFieldsMap.put("order_id", "OrderId");
        mFieldsMap.put("user_id", "User");
        mFieldsMap.put("vehicle_id", "Vehicle");

        // The message id differs from the class name, so lookups by id must use DriverSession.
        mMessageId = "DriverSession";
        mModelClass = Session.class;
    }
}
