/*
 * Binds notice messages to rows that show the message text and its formatted time. URL-like
 * substrings in the text become clickable NoticeLinkSpan spans. A null list gives zero rows, and
 * getItem returns null for any out-of-range position. LinkMovementMethod is set on the text view
 * so that taps reach the spans.
 */
package com.taobao.hupan.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilia.android.core.AZusBaseAdapter;
import com.taobao.hupan.R;
import com.taobao.hupan.model.Message;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.NoticeLinkSpan;
import unnamed.NoticeViewHolder;
import unnamed.TimeFormatUtil;

public class HupanNoticesAdapter extends AZusBaseAdapter {
	
	public Context context;
	private List<Message> list;
	
	
	/**
	 * This is rebuilt on every bind, so it only ever holds the text of the row bound last.
	 */
	private SpannableString msp;
	
	public HupanNoticesAdapter(Context context, List<Message> list) {
		this.context=context;
		this.list=list;
	}
	
	public int getCount() {
		return (list!=null)?list.size():0;
	}
	
	public Object getItem(int position) {
		return (list!=null&&position>=0&&position<list.size())?list.get(position):null;
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getMyView(int position, View _v, ViewGroup parent) {
		NoticeViewHolder holder;
		if (_v == null) {
			holder = new NoticeViewHolder(this, null);
			_v = View.inflate(context, R.layout.hupan_notices_item, null);
			NoticeViewHolder.setTitleView(holder,(TextView)_v.findViewById(R.id.notice_content));
			NoticeViewHolder.setTimeView(holder,(TextView)_v.findViewById(R.id.notice_time));
			_v.setTag(holder);
		}else{
			holder = (NoticeViewHolder)_v.getTag();
		}
		 // When the position is past the list end, or the message is null, the recycled view keeps
		 // whatever it showed before.
		 if(position < list.size()){
			//获取信息列表中的信息
			 Message message = list.get(position);
			 if(message != null) {
		        //将文本内容用SpannableString封装一下
		        String text= message.getText();
		        msp=new SpannableString(text);
		        //生成一个pattern，用于匹配url
		        Matcher matcher= Pattern.compile("((http:\\/\\/)|(www\\.))[\\w\\.]+\\.[a-z]{2,3}").matcher(text);
		        //setSpan上去时设置点击事件
		        while(matcher.find()){
		        	msp.setSpan(new NoticeLinkSpan(this,matcher.group()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        }
		        //利用holder显示文本
		        NoticeViewHolder.getTitleView(holder).setText(msp);
		        // Without this movement method, taps on the text would not be delivered to the
		        // link spans.
		        NoticeViewHolder.getTitleView(holder).setMovementMethod(LinkMovementMethod.getInstance());
		        NoticeViewHolder.getTimeView(holder).setText(TimeFormatUtil.formatTime(context, message.getTime()));
			 }
		 } 
		return _v;
	}
}
