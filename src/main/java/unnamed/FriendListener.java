/*
 * Callback for friend deletion; deleteFriend receives the number of friends left.
 */
package unnamed;

public interface FriendListener
{
    void deleteFriend(int size);
}
