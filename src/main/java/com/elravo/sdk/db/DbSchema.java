package com.elravo.sdk.db;

/**
 * The ad database's table of the user's recent ad actions (UserActionCache).
 */
public class DbSchema {

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS ad_local_ac ("
            + "id TEXT PRIMARY KEY, "
            + "placement_id TEXT, "
            + "slotId TEXT, "
            + "time INTEGER, "
            + "action_type TEXT, "
            + "action_hash INTEGER)";
}
