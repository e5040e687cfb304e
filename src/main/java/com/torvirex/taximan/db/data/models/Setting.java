/*
 * Name/value setting model stored in the setting table. Its schema is registered with Model in a
 * static initializer when the class loads.
 */
package com.torvirex.taximan.db.data.models;

import com.torvirex.taximan.lib.db.Column;
import com.torvirex.taximan.lib.db.EntitySchema;
import com.torvirex.taximan.lib.db.Model;

public class Setting extends Model<Setting.Schema> {
    public Setting() {
        super();
    }

    /**
     * Forwards the given properties to Model and may throw NoSuchAttributeException.
     */
    public Setting(Object... properties) throws Model.NoSuchAttributeException {
        super(properties);
    }

    public static class Schema extends EntitySchema<Setting> {
        public Schema() {
            super(Setting.class);
            this.addPrimaryKeyColumn(new Column<Long>("rowid", Long.class));
            // name is added as a second primary-key column alongside rowid.
            this.addPrimaryKeyColumn(new Column<String>("name", String.class));
            this.addColumn(new Column<String>("value", String.class));
            this.setTableName("setting");
        }
    }

    static {
        Model.registerSchema(Setting.class, new Setting.Schema());
    }
}
