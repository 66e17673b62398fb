package unnamed;

/**
 * Only the parameter type that selects CommentViewHolder2's public constructor; callers pass null.
 */
public class CommentHolderTag {
}
