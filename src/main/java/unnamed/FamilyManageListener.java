/*
 * Callbacks for family deletion; deleteFamily receives the member count left.
 */
package unnamed;

public interface FamilyManageListener
{
    void cancelDelete();

    void deleteFamily(int size);
}
