package unnamed;

/**
 * Only the parameter type that selects ShareItemHolder's public constructor; callers pass null.
 */
public class ShareAdapterAccess {
}
