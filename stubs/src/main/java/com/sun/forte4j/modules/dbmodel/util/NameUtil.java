// A small replacement for the IDE's database-schema model.
package com.sun.forte4j.modules.dbmodel.util;

/** Builds absolute names of tables and columns from a schema's full name. */
public class NameUtil {
    private NameUtil() {
    }

    /** "db/orders" and "EMP" give "db/orders.EMP"; a null or empty schema gives the table name. */
    public static String getAbsoluteTableName(String schemaName, String tableName) {
        return getAbsoluteMemberName(schemaName, tableName);
    }

    /** "db/orders" and "EMP.ENAME" give "db/orders.EMP.ENAME"; a name already qualified passes unchanged. */
    public static String getAbsoluteMemberName(String schemaName, String memberName) {
        if (schemaName == null || schemaName.length() == 0
                || (memberName != null && memberName.startsWith(schemaName + "."))) {
            return memberName;
        }
        return schemaName + "." + memberName;
    }
}
