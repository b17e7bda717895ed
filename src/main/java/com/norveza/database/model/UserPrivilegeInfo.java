/*
 * Maps one row of the user_privilege table for ORMLite: a database-generated id plus a
 * description, integer state and type codes, the owning user id, a has-show flag, an expiry time
 * and an expiry-prompt marker. Each public string constant is the exact column name its field is
 * stored under, so queries can name columns without repeating the literals.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norveza.database.dao.EmptyDao;

@DatabaseTable(tableName = "user_privilege")
public class UserPrivilegeInfo extends EmptyDao {

    /**
     * ORMLite lets the database assign this id on insert and writes it back to the object, so a
     * value set before creating the row is not what gets stored.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    public static final String DESCRIPTION = "description";
    @DatabaseField(columnName = DESCRIPTION)
    private String description;

    public static final String STATE = "state";
    @DatabaseField(columnName = STATE)
    private int state;

    public static final String TYPE = "type";
    @DatabaseField(columnName = TYPE)
    private int type;

    /**
     * The stored column is literally named usre_id; queries should use this constant, because
     * changing the string points the field at a different column than existing tables have.
     */
    public static final String USER_ID = "usre_id";
    @DatabaseField(columnName = USER_ID)
    private String userId;

    public static final String HAS_SHOW = "has_show";
    @DatabaseField(columnName = HAS_SHOW)
    private int hasShow;

    public static final String EXPIRE_TIME = "expire_time";
    @DatabaseField(columnName = EXPIRE_TIME)
    private long expireTime;

    public static final String EXPIRE_DATE_PROMPT = "expire_date_prompt";
    /**
     * ORMLite declares this column with a default of 0 when it creates the table.
     */
    @DatabaseField(columnName = EXPIRE_DATE_PROMPT, defaultValue = "0")
    private int expireDatePrompt;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getHasShow() {
        return hasShow;
    }

    public void setHasShow(int hasShow) {
        this.hasShow = hasShow;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getExpireDatePrompt() {
        return expireDatePrompt;
    }

    public void setExpireDatePrompt(int expireDatePrompt) {
        this.expireDatePrompt = expireDatePrompt;
    }
}
