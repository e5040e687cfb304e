/*
 * Declares a coordinate model's schema, with a row ID plus latitude and longitude columns, and
 * registers it with Model.
 */
package com.torvirex.taximan.db.data.models;

import com.torvirex.taximan.lib.db.Column;
import com.torvirex.taximan.lib.db.EntitySchema;
import com.torvirex.taximan.lib.db.Model;

public class LatLng extends Model {
    public static class Schema extends EntitySchema<LatLng> {
        public Schema() {
            super(LatLng.class);
            this.addPrimaryKeyColumn(new Column<Long>("rowid", Long.class));
            this.addColumn(new Column<Double>("lat", Double.class));
            this.addColumn(new Column<Double>("lng", Double.class));
            this.setTableName("session");
        }
    }

    static {
        // Registration runs in a static initializer, so the schema becomes known to Model only
        // once this class has been loaded.
        Model.registerSchema(LatLng.class, new LatLng.Schema());
    }
}
