/*
 * Each representation maps a model's local field names to serialized names and records its key
 * fields, one versioning field and a message id. A static registry maps each model class to its
 * representation. Subclasses fill these values in their constructors and register an instance from
 * their own static block. The registry fills as those classes are loaded by name, either up front
 * for the listed names or lazily on a lookup by class. All registry reads and writes lock on
 * ModelRepresentation.class.
 */
package com.torvirex.taximan.lib.db.modelrepr;

import com.torvirex.taximan.lib.db.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class ModelRepresentation
{
    protected HashMap<String, String>   mFieldsMap;
    protected ArrayList<String>         mKeyFields;
    protected String                    mVersioningField;
    protected String                    mMessageId;
    protected Class<? extends Model>    mModelClass;

    /**
     * This is declared above the static block, so the map already exists when the subclasses'
     * register calls run during that block.
     */
    private static HashMap<Class<? extends Model>, ModelRepresentation> sReprMap = new HashMap<Class<? extends Model>, ModelRepresentation>();


    {
        // The instance initializer runs before any subclass constructor body, so both collections
        // exist when subclasses call addField or put.
        mFieldsMap = new HashMap<String, String>();
        mKeyFields = new ArrayList<String>();
    }

    static {
        String[] reprNames = {
            "Order",
            "Session",
            "LatLng"
        };

        for (int i = 0; i < reprNames.length; ++i) {
            String reprCN = reprNames[i];

            try {
                // Loading, for example, com.torvirex.taximan.lib.db.modelrepr.OrderRepresentation
                // runs its static block, which registers it. A missing class is only printed, and
                // that model stays unregistered.
                Class.forName("com.torvirex.taximan.lib.db.modelrepr." + reprCN + "Representation");
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }


    protected synchronized static void register(
        Class<? extends Model>  modelClass,
        ModelRepresentation     repr)
    {
        sReprMap.put(modelClass, repr);
    }

    public static synchronized <T extends ModelRepresentation> T getRepresentationFor(Class<? extends Model> modelClass)
    {
        // The cast is unchecked, so the caller's T must match the registered subclass.
        T repr = (T) sReprMap.get(modelClass);

        if (repr == null) {
            //
            // Class not found in the map, but perhaps it is just not loaded,
            // because some of the classes that register within static sector
            // are not loaded.
            //
            try {
                // The name comes from the model's simple name, so Order gives OrderRepresentation.
                // If the class loads but registers nothing, null is still returned.
                Class.forName("com.torvirex.taximan.lib.db.modelrepr." + modelClass.getSimpleName() + "Representation");

                repr = (T) sReprMap.get(modelClass);
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        return repr;
    }

    public static ModelRepresentation getRepresentationFor(String messageId)
    {
        synchronized (ModelRepresentation.class) {
            // This is a linear scan comparing message ids and returns null when none matches. For
            // Session the id is DriverSession, not the class name.
            for (Map.Entry<Class<? extends Model>, ModelRepresentation> entry :
                sReprMap.entrySet())
            {
                ModelRepresentation repr = entry.getValue();

                if (repr.getMessageId().equals(messageId)) {
                    return repr;
                }
            }
        }

        return null;
    }

    public HashMap<String, String> getFieldNames()
    {
        // This returns the live map rather than a copy, so caller changes alter the shared
        // registered instance.
        return mFieldsMap;
    }

    public ArrayList<String> getSerializedFieldNames()
    {
        // The order follows HashMap iteration, not the order in which fields were added.
        ArrayList<String> o = new ArrayList<String>();

        for (Map.Entry<String, String> entry : mFieldsMap.entrySet()) {
            o.add(entry.getValue());
        }

        return o;
    }

    public ArrayList<String> getLocalFieldNames()
    {
        ArrayList<String> o = new ArrayList<String>();

        for (Map.Entry<String, String> entry : mFieldsMap.entrySet()) {
            o.add(entry.getKey());
        }

        return o;
    }

    public String getSerializedFieldNameFor(String localName)
    {
        return mFieldsMap.get(localName);
    }

    public boolean hasLocalName(String localName)
    {
        return mFieldsMap.containsKey(localName);
    }

    public String getLocalNameFor(String serializedName)
    {
        // This is a reverse lookup by linear scan, and it returns null for an unmapped serialized
        // name.
        for (Map.Entry<String, String> entry : mFieldsMap.entrySet()) {
            if (entry.getValue().equals(serializedName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public String getMessageId()
    {
        return mMessageId;
    }

    public Class getModelClass()
    {
        return mModelClass;
    }

    protected void addField(
        String fieldName,
        String ident)
    {
        mFieldsMap.put(fieldName, ident);
    }

    protected void addKeyField(
        String fieldName,
        String ident)
    {
        addField(fieldName, ident);

        // Key fields are kept by serialized name, so getKeyFields and isKeyField deal in
        // serialized names.
        mKeyFields.add(ident);
    }

    public ArrayList<String> getKeyFields()
    {
        return mKeyFields;
    }

    public boolean isKeyField(String ident)
    {
        return mKeyFields.contains(ident);
    }

    protected void addVersioningField(
        String fieldName,
        String ident)
    {
        addField(fieldName, ident);

        // Only one versioning field is kept. A later call replaces the name, but the earlier
        // mapping stays in mFieldsMap.
        mVersioningField = ident;
    }

    public String getVersioningField()
    {
        return mVersioningField;
    }

    public boolean isVersioningField(String ident)
    {
        // This throws NullPointerException when no versioning field was set, so check
        // hasVersioningField first.
        return mVersioningField.equals(ident);
    }

    public boolean hasVersioningField()
    {
        return mVersioningField != null;
    }

}
