/*
 * Serializes a Model into a JSON object keyed by its representation's serialized names, with
 * MessageId added. It also stores that object in the wrapped source object under the message id.
 * Writing two models with the same message id through one Writer leaves only the last one in the
 * source.
 */
package com.torvirex.taximan.lib.db.modelrepr.json;

import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.modelrepr.ModelRepresentation;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Writer
{
    protected JSONObject mSrcJSON;

    public Writer(JSONObject j)
    {
        mSrcJSON = j;
    }

    public JSONObject write(Model m)
    {
        ModelRepresentation mr = ModelRepresentation.getRepresentationFor(m.getClass());

        JSONObject o = new JSONObject();

        try {
            o.put("MessageId", mr.getMessageId());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        for (Map.Entry<String, String> entry : mr.getFieldNames().entrySet()) {
            String localName = entry.getKey();
            String serializedName = entry.getValue();

            try {
                // Every value is written in its getString form, and attributes the model lacks are
                // printed and left out.
                o.put(serializedName, m.getString(localName));
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (Model.NoSuchAttributeException ex) {
                ex.printStackTrace();
            }
        }

        try {
            mSrcJSON.put(mr.getMessageId(), o);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return o;
    }
}
