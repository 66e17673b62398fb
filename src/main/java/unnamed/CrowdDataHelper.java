/*
 * Reads and writes crowd relations, topics and users through DatabaseManager. A relation row is
 * identified by its crowd id and uid. Leaving a crowd keeps the row and sets its relation id to
 * -1004. findRelation hides such rows unless withQuit is true, and that flag decides whether
 * saveRelation and saveRelations update a quit row or insert a new one. cacheUsers merges fresh
 * user data into the objects UserCache holds before writing them. copyNonFinalFields copies fields
 * between two model objects by reflection.
 */
package unnamed;

import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.IContentValues;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class CrowdDataHelper {

    /**
     * Matches on crowd id and uid only. With withQuit false, a row carrying the value -1004
     * written by quitCrowdRelation is not found.
     */
    public static CrowdRelation findRelation(CrowdRelation crowdRelation, boolean withQuit) {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        String whereClause = "crowd_id="
                + crowdRelation.getCrowdId();
        whereClause += " and uid="
                + crowdRelation.getUid();

        if (!withQuit) {
            whereClause += " and relation_id<>-1004";
        }

        return databaseManager.selectSingle(CrowdRelation.class, null, whereClause,
                null, null, null, null, null);
    }

    /**
     * Picks the newest topic with life type 0 and crowd type 0, ordered by time descending with a
     * limit of one.
     */
    public static Topic findLatestPublicTopic() {
        Topic topic = DatabaseManager
                .getInstance()
                .selectSingle(
                        Topic.class,
                        null,
                        "life_type = 0 AND crowd_type = 0",
                        null, null, null, "time DESC",
                        String.valueOf(1));
        return topic;
    }

    /**
     * Changes the caller's object: its relation id becomes -1004, and all of its content values,
     * not just that column, overwrite the matching row.
     */
    public static void quitCrowdRelation(CrowdRelation relation) {
        String whereClause = "crowd_id="
                + relation.getCrowdId();
        whereClause += " and uid="
                + relation.getUid();

        relation.setRelationId(-1004);
        DatabaseManager.getInstance().update(CrowdRelation.class,
                relation.getContentValues(), whereClause, null);
    }

    /**
     * Merges each user into the instance UserCache already holds, so the cache sees the new values
     * at once. A user not in the cache gets a fresh object, which is inserted but not added to the
     * cache here.
     */
    public static void cacheUsers(List<User> users) {
        List<User> insertUsers = new ArrayList<User>();
        List<User> updateUsers = new ArrayList<User>();

        for (User user : users) {
            User cacheUser = UserCache.getInstance().getUser(user.getUserId());
            boolean isUpdate = true;

            if (cacheUser == null) {
                cacheUser = new User();
                // Added before its fields are filled. The list holds the reference, so the copies
                // below still reach the inserted object.
                insertUsers.add(cacheUser);
                isUpdate = false;
            }

            // Only these fields are copied. Any other field of a cached user keeps its old value.
            cacheUser.setAvatar(user.getAvatar());
            cacheUser.setCoverUrl(user.getCoverUrl());
            cacheUser.setCreateNum(user.getCreateNum());
            cacheUser.setCreateTime(user.getCreateTime());
            cacheUser.setEmail(user.getEmail());
            cacheUser.setFriend(user.getFriend());
            cacheUser.setFriendReason(user.getFriendReason());
            cacheUser.setFullName(user.getFullName());
            cacheUser.setGender(user.getGender());
            cacheUser.setIsSeeFriend(user.getIsSeeFriend());
            cacheUser.setLikeNum(user.getLikeNum());
            cacheUser.setMailCheck(user.isMailCheck());
            cacheUser.setOutName(user.getOutName());
            cacheUser.setOutSite(user.getOutSite());
            cacheUser.setRelationStatus(user.getRelationStatus());
            cacheUser.setShortname(user.getShortname());
            cacheUser.setType(user.getType());
            cacheUser.setUserId(user.getUserId());
            cacheUser.setUserName(user.getUserName());

            if (isUpdate) {
                updateUsers.add(cacheUser);
            }
        }

        // One batch insert and one batch update cover the whole list, and nothing is written for
        // an empty input.
        if (insertUsers.size() > 0) {
            DatabaseManager.getInstance().insert(User.class, insertUsers);
        }

        if (updateUsers.size() > 0) {
            DatabaseManager.getInstance().update(User.class, updateUsers);
        }
    }

    /**
     * Existing rows are updated one at a time inside the loop. New relations are collected and
     * inserted in one batch at the end. With withQuit false, a quit row is not matched, so that
     * relation is inserted as a new row.
     */
    public static void saveRelations(List<CrowdRelation> relations, boolean withQuit) {
        List<CrowdRelation> newRelations = new ArrayList<CrowdRelation>();
        for (CrowdRelation relation : relations) {
            CrowdRelation dbRelation = findRelation(relation, withQuit);
            if (dbRelation == null) {
                newRelations.add(relation);
            } else {
                // The found row has the same crowd id and uid that were searched for, so this
                // clause targets that row and any other row sharing the pair.
                String whereClause = "crowd_id="
                        + String.valueOf(dbRelation.getCrowdId());
                whereClause += " and uid="
                        + String.valueOf(dbRelation.getUid());

                DatabaseManager.getInstance().update(CrowdRelation.class,
                                                     relation.getContentValues(),
                                                     whereClause, null);
            }
        }

        if (newRelations.size() > 0) {
            DatabaseManager.getInstance().insert(CrowdRelation.class, newRelations);
        }
    }

    // 将 srcObj 中非 final 且非空的字段按声明顺序复制到 destObj
    public static <T> boolean copyNonFinalFields(IContentValues<T> srcObj,
            IContentValues<T> destObj) {
        // Fields are paired by index, so destObj's class must declare at least as many fields as
        // srcObj's, in the same order. Fields inherited from superclasses are not visited. A value
        // counts as changed when it is a different reference, so an equal but distinct String
        // still sets the field and makes the result true.
        boolean copy = false;
        Class<? extends IContentValues> srcClass = srcObj.getClass();
        Class<? extends IContentValues> destClass = destObj.getClass();
        Field[] srcFields = srcClass.getDeclaredFields();
        Field[] destFields = destClass.getDeclaredFields();

        if (srcFields == null || destFields == null)
            return false;

        try {
            for (int i = 0; i < srcFields.length; i++) {
                srcFields[i].setAccessible(true);
                destFields[i].setAccessible(true);

                Object value = srcFields[i].get(srcObj);
                Object oldValue = destFields[i].get(destObj);
                // A null source value never overwrites, so this copy can set a field but never
                // clear one.
                if (!Modifier.isFinal(srcFields[i].getModifiers()) && value != null) {
                    if (oldValue != value) {
                        destFields[i].set(destObj, value);
                        copy = true;
                    }
                }
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return copy;
    }

    /**
     * Makes the same insert-or-update choice as saveRelations, but a missing relation is inserted
     * at once from its content values.
     */
    public static void saveRelation(final CrowdRelation relation, boolean withQuit) {
        CrowdRelation dbRelation = findRelation(relation, withQuit);
        if (dbRelation == null) {
            DatabaseManager.getInstance().insert(CrowdRelation.class,
                                                 relation.getContentValues());
        } else {
            String whereClause = "crowd_id="
                    + String.valueOf(dbRelation.getCrowdId());
            whereClause += " and uid="
                    + String.valueOf(dbRelation.getUid());
            DatabaseManager.getInstance().update(CrowdRelation.class,
                                                 relation.getContentValues(),
                                                 whereClause, null);
        }
    }
}
