/*
 * Renders each post row from a Forum. The row shows an avatar chosen from a fixed table by
 * headcode, the text fields, the first image as a thumbnail that opens all images full size, and
 * the replies joined into one text block. The list is swapped with setForumList or extended with
 * addForumList. Callers must call notifyDataSetChanged afterwards, because neither method does.
 */
package com.caldanor.dangzheng.forum;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.media.Image;
import com.caldanor.dangzheng.news.ImagesActivity;
import com.caldanor.dangzheng.news.NewsImage;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.view.NetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 社情民意列表：发帖人头像、名字、时间、标题、内容、第一张图和已审核的回复
 */
public class ForumListAdapter extends BaseAdapter {

	/**
	 * Avatars for headcode numbers 1 to 20, in order. Index 0 doubles as the fallback.
	 */
	private static final int[] HEADS = {R.drawable.people1, R.drawable.people2, R.drawable.people3,
			R.drawable.people4, R.drawable.people5, R.drawable.people6, R.drawable.people7,
			R.drawable.people8, R.drawable.people9, R.drawable.people10, R.drawable.people11,
			R.drawable.people12, R.drawable.people13, R.drawable.people14, R.drawable.people15,
			R.drawable.people16, R.drawable.people17, R.drawable.people18, R.drawable.people19,
			R.drawable.people20};

	private Context context;
	private List<Forum> forumList = new ArrayList<Forum>();

	public ForumListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later addForumList calls append into that
	 * same object.
	 */
	public void setForumList(List<Forum> forumList) {
		this.forumList = forumList;
	}

	public void addForumList(List<Forum> forumList) {
		this.forumList.addAll(forumList);
	}

	@Override
	public int getCount() {
		return forumList.size();
	}

	@Override
	public Object getItem(int position) {
		return forumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, not post ids, so they change when the list is swapped or extended
		// in front.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are. Every view in the row, visibility included, is set
		// below so nothing from the previous post remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.forum_listview_item_view, null);
		}
		final Forum forum = forumList.get(position);
		ImageView headIv = (ImageView) convertView.findViewById(R.id.forum_head_iv);
		// Strips "people" and parses the rest, so "people7" gives 7 and HEADS[6]. Null, "people0",
		// "people25" and "abc" all fall back to HEADS[0].
		String headcode = forum.getHeadcode() == null ? "" : forum.getHeadcode().replaceAll("people", "");
		int head = headcode.matches("[0-9]+") ? Integer.parseInt(headcode) : 0;
		headIv.setImageResource(head >= 1 && head <= HEADS.length ? HEADS[head - 1] : HEADS[0]);
		((TextView) convertView.findViewById(R.id.forum_author_tv)).setText(forum.getAuthor());
		((TextView) convertView.findViewById(R.id.forum_datetime_tv)).setText(forum.getDatetime());
		((TextView) convertView.findViewById(R.id.forum_title_tv)).setText(forum.getTitle());
		((TextView) convertView.findViewById(R.id.forum_content_tv)).setText(forum.getContent());

		NetImageView imageView = (NetImageView) convertView.findViewById(R.id.forum_image_niv);
		if (forum.getImages().isEmpty()) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			// The default picture is set first as a placeholder for the small image requested
			// next.
			imageView.setImageResource(Resource.getInstance().getNewsDefaultImageId());
			imageView.setImageUrl(forum.getImages().get(0).getSmallImageUrl(), 150);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer gets every image's large URL, each described by the post title,
					// and opens on the first image.
					ArrayList<NewsImage> newsImages = new ArrayList<NewsImage>();
					for (Image image : forum.getImages()) {
						NewsImage newsImage = new NewsImage();
						newsImage.setDescription(forum.getTitle());
						newsImage.setImageUrl(image.getLargerImageUrl());
						newsImages.add(newsImage);
					}
					Intent intent = new Intent(context, ImagesActivity.class);
					intent.putExtra("images", newsImages);
					intent.putExtra("derault_page", 0);
					context.startActivity(intent);
				}
			});
		}

		TextView repliesTv = (TextView) convertView.findViewById(R.id.forum_replies_tv);
		StringBuilder replies = new StringBuilder();
		// Each reply becomes "author：content", one per line, so two replies give "A：hi\nB：ok". A
		// post with no replies hides the block.
		for (Forum reply : forum.getReplies()) {
			if (replies.length() > 0) {
				replies.append('\n');
			}
			replies.append(reply.getAuthor()).append("：").append(reply.getContent());
		}
		repliesTv.setText(replies);
		repliesTv.setVisibility(replies.length() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
