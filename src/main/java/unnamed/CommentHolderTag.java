package unnamed;

/**
 * Only the parameter type that selects DetailsCommentViewHolder's public constructor; callers pass null.
 */
public class CommentHolderTag {
}
