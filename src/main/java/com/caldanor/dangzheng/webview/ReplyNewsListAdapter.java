/*
 * Backs the reply list with an in-memory list of Gjpl rows that the activity fills page by page.
 * clearData and addGjplList only change the list, so the caller must call notifyDataSetChanged
 * afterwards for the ListView to redraw. getView binds the commenter name, time, content and an
 * avatar chosen from the row's head code.
 */
package com.caldanor.dangzheng.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;

import java.util.ArrayList;
import java.util.List;

public class ReplyNewsListAdapter extends BaseAdapter{
	
	private String TAG = "GjplListAdapter";
	
	private List<Gjpl> gjplList;
	private Context context;
	
	public ReplyNewsListAdapter(Context context){
		this.context = context;
		// Starts empty, so getCount is 0 until the first response arrives.
		this.gjplList = new ArrayList<Gjpl>();
	}
	
	public void clearData(){
		this.gjplList.clear();
	}
	
	public void addGjplList(List<Gjpl>list){
		// Appends in server order, so later pages follow earlier ones.
		gjplList.addAll(list);
	}
	
	@Override
	public int getCount() {
		return gjplList.size();
	}

	@Override
	public Object getItem(int position) {
		return gjplList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list is cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflates only when no recycled row is given; otherwise the old row's views are bound
			// again.
			convertView = LayoutInflater.from(context).inflate(R.layout.gjpl_listview_item_view, null);
		}
		Gjpl gjpl = gjplList.get(position);
		ImageView headImage = (ImageView) convertView.findViewById(R.id.img_head);
		TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
		TextView dateTv = (TextView) convertView.findViewById(R.id.date_tv);
		TextView contentTv = (TextView) convertView.findViewById(R.id.cotent_tv);	
		nameTv.setText(gjpl.getPlry());
		dateTv.setText(gjpl.getPlysj());
		contentTv.setText(gjpl.getContent());
		
	   // 发表人头像
	  String userhead = gjpl.getHeadcode();
	  // Removes "people" and parses what is left: "people12" gives 12 and shows people12. The code
	  // must reduce to a decimal integer.
	  int headflag = Integer.parseInt(userhead.replaceAll("people", ""));
	  // Values outside 1–20 leave the ImageView as it was.
	  switch (headflag){
	  case 1:headImage.setImageResource(R.drawable.people1);break;
	  case 2:headImage.setImageResource(R.drawable.people2);break;
	  case 3:headImage.setImageResource(R.drawable.people3);break;
	  case 4:headImage.setImageResource(R.drawable.people4);break;
	  case 5:headImage.setImageResource(R.drawable.people5);break;
	  case 6:headImage.setImageResource(R.drawable.people6);break;
	  case 7:headImage.setImageResource(R.drawable.people7);break;
	  case 8:headImage.setImageResource(R.drawable.people8);break;
	  case 9:headImage.setImageResource(R.drawable.people9);break;
	  case 10:headImage.setImageResource(R.drawable.people10);break;
	  case 11:headImage.setImageResource(R.drawable.people11);break;
	  case 12:headImage.setImageResource(R.drawable.people12);break;
	  case 13:headImage.setImageResource(R.drawable.people13);break;
	  case 14:headImage.setImageResource(R.drawable.people14);break;
	  case 15:headImage.setImageResource(R.drawable.people15);break;
	  case 16:headImage.setImageResource(R.drawable.people16);break;
	  case 17:headImage.setImageResource(R.drawable.people17);break;
	  case 18:headImage.setImageResource(R.drawable.people18);break;
	  case 19:headImage.setImageResource(R.drawable.people19);break;
	  case 20:headImage.setImageResource(R.drawable.people20);break;
	  }
		return convertView;
	}

}
