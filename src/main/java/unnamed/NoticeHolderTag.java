package unnamed;

/**
 * Only the parameter type that selects NoticeViewHolder's public constructor; callers pass null.
 */
public class NoticeHolderTag {
}
