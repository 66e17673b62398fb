/*
 * Keeps a notice row's title and time views private behind static getters and setters that take
 * the holder as their first argument. The public constructor ignores its tag.
 */
package unnamed;

import android.widget.TextView;

import com.taobao.hupan.adapter.HupanNoticesAdapter;

public class NoticeViewHolder
{
    private TextView titleView;
    private TextView timeView;
    final HupanNoticesAdapter adapter;

    private NoticeViewHolder(HupanNoticesAdapter adapter)
    {
        this.adapter = adapter;
    }

    public NoticeViewHolder(HupanNoticesAdapter adapter, NoticeHolderTag tag)
    {
        this(adapter);
    }

    public static TextView getTitleView(NoticeViewHolder viewHolder)
    {
        return viewHolder.titleView;
    }

    /**
     * Returns the view it just stored, so storing the view and using it can happen in one
     * expression; setTimeView does the same.
     */
    public static TextView setTitleView(NoticeViewHolder viewHolder, TextView titleView)
    {
        viewHolder.titleView = titleView;
        return viewHolder.titleView;
    }


    public static TextView getTimeView(NoticeViewHolder viewHolder)
    {
        return viewHolder.timeView;
    }

    public static TextView setTimeView(NoticeViewHolder viewHolder, TextView timeView)
    {
        viewHolder.timeView = timeView;
        return viewHolder.timeView;
    }
}
