package unnamed;

/**
 * Only the parameter type that selects CommentViewHolder's public constructor; callers pass null.
 */
public class CommentAdapterAccess {
}
