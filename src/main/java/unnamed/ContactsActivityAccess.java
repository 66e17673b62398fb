package unnamed;

/**
 * Access token of the contacts screen's helpers (AddFriendContactsAdapter, AlphaIndexTouchListener,
 * HideOverlayRunnable): their public constructors take it and keep nothing of it; callers pass null.
 */
public class ContactsActivityAccess {
}
