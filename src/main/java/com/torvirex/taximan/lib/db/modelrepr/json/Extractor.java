/*
 * Collects JSON objects that carry a MessageId from either a source object or a source array. It
 * recurses into each match so that nested models are gathered too. The result is a flat list in
 * which each parent comes before the models nested inside it.
 */
package com.torvirex.taximan.lib.db.modelrepr.json;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Extractor
{
    protected JSONObject mSrcJSON;
    protected JSONArray  mSrcJSONArr;

    public Extractor(JSONObject src)
    {
        mSrcJSON = src;
    }

    public Extractor(JSONArray src)
    {
        mSrcJSONArr = src;
    }

    /**
     * This needs the object constructor. It returns null when the key is absent or its value is
     * not an object.
     */
    public JSONObject getModelJSONForKey(String key)
    {
        try {
            return mSrcJSON.getJSONObject(key);
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public ArrayList<JSONObject> getModelsJSON()
    {
        ArrayList<JSONObject> models = new ArrayList<JSONObject>();

        // Each constructor sets only one source, so only one of the two branches below runs.
        if (mSrcJSON != null) {
            Iterator<String> it = mSrcJSON.keys();

            while (it.hasNext()) {
                try {
                    // Non-object values throw JSONException and are skipped silently. Objects
                    // without MessageId are skipped too, and their contents are never searched, so
                    // a model under a plain wrapper object is not found.
                    JSONObject model = mSrcJSON.getJSONObject(it.next());

                    if (model.has("MessageId")) {
                        models.add(model);

                        // Here we catching sub-models
                        Extractor child = new Extractor(model);

                        ArrayList<JSONObject> childModels = child.getModelsJSON();

                        models.addAll(childModels);
                    }
                } catch (JSONException ex) {
                }
            }
        }
        if (mSrcJSONArr != null) {
            for (int i = 0; i < mSrcJSONArr.length(); ++i) {
                try {
                    // This applies the same rules as the object branch, reading elements by index.
                    JSONObject model = mSrcJSONArr.getJSONObject(i);

                    if (model.has("MessageId")) {
                        models.add(model);

                        Extractor child = new Extractor(model);

                        ArrayList<JSONObject> childModels = child.getModelsJSON();

                        models.addAll(childModels);
                    }
                } catch (JSONException ex) {
                }
            }
        }

        return models;
    }
}
