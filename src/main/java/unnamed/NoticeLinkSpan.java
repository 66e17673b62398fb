/*
 * Clickable text span that, when tapped, starts WebActivity from the notices adapter's context,
 * passing the stored url under the extra "url".
 */
package unnamed;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.taobao.hupan.activity.WebActivity;
import com.taobao.hupan.adapter.HupanNoticesAdapter;

public class NoticeLinkSpan extends ClickableSpan
{
    public NoticeLinkSpan(HupanNoticesAdapter adapter, String url)
    {
        super();
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public void onClick(View view)
    {
        Intent activity = new Intent(adapter.context, WebActivity.class);
        activity.putExtra("url", url);
        adapter.context.startActivity(activity);
    }

    final HupanNoticesAdapter adapter;
    private String url;

}
