/*
 * Turns a JSON model message into a database Model. The MessageId selects the representation, and
 * the key fields build a query that finds or creates the row. The versioning field then decides
 * whether the incoming values are applied. Failures along the way are printed and end in null.
 */
package com.torvirex.taximan.lib.db.modelrepr.json;

import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;
import com.torvirex.taximan.lib.db.modelrepr.ModelRepresentation;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Reader
{
    protected Database mDB;

    public Reader(Database db)
    {
        mDB = db;
    }

    public Model readModel(JSONObject objJSON)
    {
        // Sync is on by default, so stale versions are not applied.
        return readModel(objJSON, true);
    }

    public Model readModel(JSONObject objJSON, boolean sync)
    {
        try {
            ModelRepresentation repr;

            try {
                repr = ModelRepresentation.getRepresentationFor(objJSON.getString("MessageId"));
            } catch (JSONException ex) {
                ex.printStackTrace();

                return null;
            }

            if (repr == null) {
                return null;
            }

            Class modelClass = repr.getModelClass();

            QueryCriteria qc = new QueryCriteria();

            for (String n : repr.getKeyFields()) {
                // Key values are read under serialized names but queried under local names. For
                // example, Order's Id value is matched against remote_id.
                qc.add(repr.getLocalNameFor(n), objJSON.get(n));
            }

            Model m = mDB.findOrInstantiate(modelClass, qc);

            String localVersFName = repr.getLocalNameFor(repr.getVersioningField());

            // The incoming version is parsed from its string form, and a model lacking the local
            // version attribute counts as version 0.
            Long versionJSON = Long.valueOf(objJSON.getString(repr.getVersioningField()));
            long localVersion;

            if (m.has(localVersFName)) {
                localVersion = m.getLong(localVersFName);
            } else {
                localVersion = 0;
            }

            if (sync) {
                //
                // Version-control hack. Don't get same version once again.
                //
                if (versionJSON <= localVersion) {
                    return m;
                }
            }

            for (Map.Entry<String, String> entry : repr.getFieldNames().entrySet()) {
                String localName = entry.getKey();
                String serializedName = entry.getValue();

                try {
                    // Every mapped field is copied, key and version included. A field missing from
                    // the JSON is printed and skipped, and it keeps its previous value.
                    m.set(localName, objJSON.get(serializedName));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            return m;

        } catch (Model.NoSuchAttributeException ex) {
            ex.printStackTrace();

        } catch (Database.Exception ex) {
            ex.printStackTrace();

        } catch (JSONException ex) {
            ex.printStackTrace();

        }

        return null;
    }
}
