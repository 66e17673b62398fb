/*
 * Maps one user's membership in a crowd to and from a database row. getContentValues writes the
 * crowd id, user id and relation code under the column-name constants, and getModels builds a
 * fresh instance from the cursor's current row using the same constants. The relation code starts
 * at RALATION_DELETE until a setter or getModels replaces it.
 */
package com.taobao.hupan.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.database.IContentValues;

public class CrowdRelation implements IContentValues<CrowdRelation> {
    public static final String CROWD_RELATIONID = "crowd_relation_id";
    
    public static final String CROWD_USERID = "uid";
    
    public static final String CROWD_CROWDID = "crowd_id";
    
    public static final String CROWD_USER_RELATIONID = "relation_id";
    
    /**
     * Default relation code, so an object whose relation was never set carries -1004 and writes
     * that value to the relation_id column.
     */
    public static final int RALATION_DELETE = -1004;
    
    /**
     * Both crowd_id and uid are declared non-null and indexed in the mapping, so rows are looked
     * up by either side of the membership.
     */
    @DatabaseField(canBeNull = false, columnName = CROWD_CROWDID, index = true)
    private long crowd_id;

    @DatabaseField(canBeNull = false, columnName = CROWD_USERID, index = true)
    private long uid;

    @DatabaseField(columnName = CROWD_USER_RELATIONID)
    private int relation_id = RALATION_DELETE;

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(CROWD_CROWDID, crowd_id);
        values.put(CROWD_USERID, uid);
        values.put(CROWD_USER_RELATIONID, relation_id);

        return values;
    }

    public long getCrowdId() {
        return crowd_id;
    }
    
    /**
     * Ignores this object's state and returns a new instance, so any instance can act as the row
     * reader; the cursor must already be positioned on a row that has all three columns.
     */
    @Override
    public CrowdRelation getModels(Cursor cursor) {
        CrowdRelation model = new CrowdRelation();
        model.crowd_id = cursor.getLong(cursor.getColumnIndex(CROWD_CROWDID));
        model.uid = cursor.getLong(cursor.getColumnIndex(CROWD_USERID));
        model.relation_id = cursor.getInt(cursor.getColumnIndex(CROWD_USER_RELATIONID));
        return model;
    }

    public int getRelationId() {
        return relation_id;
    }
    
    /**
     * Returns the same field as getRelationId.
     */
    public int getRelation_id() {
        return relation_id;
    }

    public long getUid() {
        return uid;
    }

    public void setCrowdId(long crowd_id) {
        this.crowd_id = crowd_id;
    }

    public void setRelationId(int relation_id) {
        this.relation_id = relation_id;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
