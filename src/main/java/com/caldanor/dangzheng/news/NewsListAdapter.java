package com.caldanor.dangzheng.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.view.NetImageFinishLoad;
import com.caldanor.dangzheng.view.NetImageView;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.util.LogUtil;

/**
 * Adapter for the news list. Every row inflates one layout that holds all display variants, and
 * the binders pick the variant by display type.
 */
public class NewsListAdapter extends BaseAdapter {
	private List<News> newsList;
	private Context context;
	private int width;
	private float onePixelWidth;
	private final String TAG = "NewsListAdapter";
	private boolean isDownLoadImage;

	/**
	 * width is the available row width in pixels; onePixelWidth comes from a dimension resource
	 * and scales the fixed margins subtracted in the image size formulas.
	 */
	public NewsListAdapter(Context context, int width) {
		this.context = context;
		this.newsList = new ArrayList<News>();
		this.width = width;
		onePixelWidth = context.getResources().getDimension(
				R.dimen.one_pixel_width);
	}

	public void clearData() {
		newsList.clear();
	}

	/**
	 * Replaces the backing list by reference, so later addNewsList and clearData calls change the
	 * caller's list. A null list would make getCount throw.
	 */
	public void setNewsList(List<News> newsList) {
		this.newsList = newsList;
	}

	public void addNewsList(List<News> newsList) {
		this.newsList.addAll(newsList);
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Re-evaluated on every getView, so a switch between Wi-Fi and mobile data takes effect on
		// the next row bound, not only when the adapter is built.
		isDownLoadImage = isDownloadImage();
		// Rows are recycled: every bind method below must set its own block VISIBLE or GONE each
		// time, otherwise a block from an earlier news item stays on screen.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.news_listview_item_view, null);
		}
		// The divider is hidden only above the first row, so the list has no leading separator.
		if (position == 0) {
			convertView.findViewById(R.id.news_line_view).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.news_line_view).setVisibility(View.VISIBLE);
		}
		// 1.普通新闻
		bindCommonNewsView(convertView, position);
		// 2.普通新闻
		bindCommonNewsViewRight(convertView, position);
		// 3.1图新闻
		bindImagesNewsView1(convertView, position);
		// 4.多图新闻
		bindImagesNewsView2(convertView, position);
		// 多图新闻3
		bindImagesNewsView3(convertView, position);
		// 多图新闻3_left_2
		bindImagesNewsView3Left2(convertView, position);
		// 多图新闻3_left_1
		bindImagesNewsView3Left1(convertView, position);
		return convertView;
	}

	private void bindImagesNewsView3Left1(View convertView, int position) {
		News news = newsList.get(position);
		if ("005".equals(news.getDisplayType())) {
			convertView.findViewById(R.id.image_news_id_3_left_1).setVisibility(
					View.VISIBLE);
			// A row with fewer than three images can't fill the block, so it is hidden rather than
			// left with the title, tag and images of the recycled row.
			if (news.getImages() == null || news.getImages().isEmpty()
					|| news.getImages().size() < 3) {
				convertView.findViewById(R.id.image_news_id_3_left_1).setVisibility(
						View.GONE);
				return;
			}
			TextView tagMark = (TextView) convertView
					.findViewById(R.id.tag_mark_3_left_1);
			if (!TextUtils.isEmpty(news.getTag())) {
				tagMark.setVisibility(View.VISIBLE);
				tagMark.setText(news.getTag());
			} else {
				tagMark.setVisibility(View.GONE);
			}
			// 标题
			TextView titleTextView = (TextView) convertView
					.findViewById(R.id.image_news_tv_3_left_1);
			titleTextView.setText(news.getTitle());

			// 1
			final NetImageView niv1 = (NetImageView) convertView
					.findViewById(R.id.image_news_niv_3_left_1_1);
			niv1.setBackgroundResource(Resource.getInstance()
					.getNewsDefaultImageId());
			if (isDownLoadImage) {
				niv1.setImageUrl(news.getImages().get(1).getImageUrl(), -1,
						new NetImageFinishLoad() {

							@Override
							public void onSuccess(Bitmap bitmap) {
								// Height of a side thumbnail: a third of the row width after a
								// 21-unit margin, scaled by the bitmap's aspect ratio, and width
								// is then made equal, so the thumbnail is square. Example: width
								// 720, onePixelWidth 1, 300x200 bitmap: (720-21)/3 = 233,
								// 233*200/300 = 155, giving 155x155. Integer division truncates at
								// each step.
								niv1.getLayoutParams().height = (width - (int) (21 * onePixelWidth))
										/ 3 * bitmap.getHeight()
										/ bitmap.getWidth();
								niv1.getLayoutParams().width = niv1
										.getLayoutParams().height;
							}

							@Override
							public void onFailure() {

							}
						}, true);
			}
			// 2
			final NetImageView niv2 = (NetImageView) convertView
					.findViewById(R.id.image_news_niv_3_left_1_2);
			niv2.setBackgroundResource(Resource.getInstance()
					.getNewsDefaultImageId());
			if (isDownLoadImage) {
				niv2.setImageUrl(news.getImages().get(2).getImageUrl(), -1,
						new NetImageFinishLoad() {

							@Override
							public void onSuccess(Bitmap bitmap) {
								niv2.getLayoutParams().height = (width - (int) (21 * onePixelWidth))
										/ 3 * bitmap.getHeight()
										/ bitmap.getWidth();
								niv2.getLayoutParams().width = niv2
										.getLayoutParams().height;
							}

							@Override
							public void onFailure() {

							}
						}, true);
			}
			// 3
			final NetImageView niv3 = (NetImageView) convertView
					.findViewById(R.id.image_news_niv_3_left_1_3);
			niv3.setBackgroundResource(Resource.getInstance()
					.getNewsDefaultImageId());
			if (isDownLoadImage) {
				// Type 005 puts image 0 in the large slot and images 1 and 2 in the two small
				// ones; type 004 below uses 0 and 2 for the small ones and 1 for the large one.
				niv3.setImageUrl(news.getImages().get(0).getImageUrl(), -1,
						new NetImageFinishLoad() {

							@Override
							public void onSuccess(Bitmap bitmap) {
								// The large image takes two thirds of the same width. Example:
								// 699*2/3 = 466, then 466*200/300 = 310 high; its width is left to
								// the layout.
								niv3.getLayoutParams().height = (width - (int) (21 * onePixelWidth))
										* 2 / 3 * bitmap.getHeight()
										/ bitmap.getWidth();
							}

							@Override
							public void onFailure() {

							}
						}, true);
			}
		} else {
			convertView.findViewById(R.id.image_news_id_3_left_1).setVisibility(
					View.GONE);
		}
	}

	private void bindImagesNewsView3Left2(View convertView, int position) {
		News news = newsList.get(position);
		if ("004".equals(news.getDisplayType())) {
			convertView.findViewById(R.id.image_news_id_3_left_2).setVisibility(
					View.VISIBLE);
			if (news.getImages() == null || news.getImages().isEmpty()
					|| news.getImages().size() < 3) {
				convertView.findViewById(R.id.image_news_id_3_left_2).setVisibility(
						View.GONE);
				return;
			}
			TextView tagMark = (TextView) convertView
					.findViewById(R.id.tag_mark_3_left_2);
			if (!TextUtils.isEmpty(news.getTag())) {
				tagMark.setVisibility(View.VISIBLE);
				tagMark.setText(news.getTag());
			} else {
				tagMark.setVisibility(View.GONE);
			}
			// 标题
			TextView titleTextView = (TextView) convertView
					.findViewById(R.id.image_news_tv_3_left_2);
			titleTextView.setText(news.getTitle());

			// 1
			final NetImageView niv1 = (NetImageView) convertView
					.findViewById(R.id.image_news_niv_3_left_2_1);
			niv1.setBackgroundResource(Resource.getInstance()
					.getNewsDefaultImageId());
			if (isDownLoadImage) {
				niv1.setImageUrl(news.getImages().get(0).getImageUrl(), -1,
						new NetImageFinishLoad() {

							@Override
							public void onSuccess(Bitmap bitmap) {
								niv1.getLayoutParams().height = (width - (int) (21 * onePixelWidth))
										/ 3 * bitmap.getHeight()
										/ bitmap.getWidth();
								niv1.getLayoutParams().width = niv1
										.getLayoutParams().height;
							}

							@Override
							public void onFailure() {

							}
						}, true);
			}
			// 2
			final NetImageView niv2 = (NetImageView) convertView
					.findViewById(R.id.image_news_niv_3_left_2_2);
			niv2.setBackgroundResource(Resource.getInstance()
					.getNewsDefaultImageId());
			if (isDownLoadImage) {
				niv2.setImageUrl(news.getImages().get(2).getImageUrl(), -1,
						new NetImageFinishLoad() {

							@Override
							public void onSuccess(Bitmap bitmap) {
								niv2.getLayoutParams().height = (width - (int) (21 * onePixelWidth))
										/ 3 * bitmap.getHeight()
										/ bitmap.getWidth();
								niv2.getLayoutParams().width = niv2
										.getLayoutParams().height;
							}

							@Override
							public void onFailure() {

							}
						}, true);
			}
			// 3
			final NetImageView niv3 = (NetImageView) convertView
					.findViewById(R.id.image_news_niv_3_left_2_3);
			niv3.setBackgroundResource(Resource.getInstance()
					.getNewsDefaultImageId());
			if (isDownLoadImage) {
				niv3.setImageUrl(news.getImages().get(1).getImageUrl(), -1,
						new NetImageFinishLoad() {

							@Override
							public void onSuccess(Bitmap bitmap) {
								niv3.getLayoutParams().height = (width - (int) (21 * onePixelWidth))
										* 2 / 3 * bitmap.getHeight()
										/ bitmap.getWidth();
							}

							@Override
							public void onFailure() {

							}
						}, true);
			}
			LogUtil.d(TAG, news.getImages().get(0).getImageUrl());
			LogUtil.d(TAG, news.getImages().get(1).getImageUrl());
			LogUtil.d(TAG, news.getImages().get(2).getImageUrl());
		} else {
			convertView.findViewById(R.id.image_news_id_3_left_2).setVisibility(
					View.GONE);
		}
	}

	private void bindImagesNewsView3(View convertView, int position) {
		News news = newsList.get(position);
		View layoutView = convertView.findViewById(R.id.image_news_id_3);
		if ("003".equals(news.getDisplayType())) {
			layoutView.setVisibility(View.VISIBLE);
			if (news.getImages() == null || news.getImages().isEmpty()
					|| news.getImages().size() < 3) {
				layoutView.setVisibility(View.GONE);
				return;
			}
			TextView tagMark = (TextView) convertView
					.findViewById(R.id.tag_mark_3);
			if (!TextUtils.isEmpty(news.getTag())) {
				tagMark.setVisibility(View.VISIBLE);
				tagMark.setText(news.getTag());
			} else {
				tagMark.setVisibility(View.GONE);
			}
			// 标题
			TextView titleTextView = (TextView) convertView
					.findViewById(R.id.image_news_tv_3);
			titleTextView.setText(news.getTitle());

			// 1
			final NetImageView niv1 = (NetImageView) convertView
					.findViewById(R.id.image_news_niv_3_1);
			niv1.setBackgroundResource(Resource.getInstance()
					.getNewsDefaultImageId());
			if (isDownLoadImage) {
				niv1.setImageUrl(news.getImages().get(0).getImageUrl(), -1,
						new NetImageFinishLoad() {

							@Override
							public void onSuccess(Bitmap bitmap) {
								// Each of the three equal tiles is a third of the full width, with
								// no margin subtracted, scaled by aspect ratio. Example: width
								// 720, 400x300 bitmap: 300*720/400/3 = 180.
								niv1.getLayoutParams().height = bitmap
										.getHeight() * width
										/ bitmap.getWidth() / 3;
							}

							@Override
							public void onFailure() {

							}
						});
			}
			// 2
			final NetImageView niv2 = (NetImageView) convertView
					.findViewById(R.id.image_news_niv_3_2);
			niv2.setBackgroundResource(Resource.getInstance()
					.getNewsDefaultImageId());
			if (isDownLoadImage) {
				niv2.setImageUrl(news.getImages().get(1).getImageUrl(), -1,
						new NetImageFinishLoad() {

							@Override
							public void onSuccess(Bitmap bitmap) {
								niv2.getLayoutParams().height = bitmap
										.getHeight() * width
										/ bitmap.getWidth() / 3;
							}

							@Override
							public void onFailure() {

							}
						});
			}
			// 3
			final NetImageView niv3 = (NetImageView) convertView
					.findViewById(R.id.image_news_niv_3_3);
			niv3.setBackgroundResource(Resource.getInstance()
					.getNewsDefaultImageId());
			if (isDownLoadImage) {
				niv3.setImageUrl(news.getImages().get(2).getImageUrl(), -1,
						new NetImageFinishLoad() {

							@Override
							public void onSuccess(Bitmap bitmap) {
								niv3.getLayoutParams().height = bitmap
										.getHeight() * width
										/ bitmap.getWidth() / 3;
							}

							@Override
							public void onFailure() {

							}
						});
			}
		} else {
			layoutView.findViewById(R.id.image_news_id_3).setVisibility(
					View.GONE);
		}
	}

	private void bindImagesNewsView2(View convertView, int position) {
		News news = newsList.get(position);
		if ("002".equals(news.getDisplayType())) {
			convertView.findViewById(R.id.image_news_id_2).setVisibility(
					View.VISIBLE);
			// Unlike the other image types, the tag is bound before the image count check; with
			// fewer than two images the block is hidden all the same.
			TextView tagMark = (TextView) convertView
					.findViewById(R.id.tag_mark_2);
			if (!TextUtils.isEmpty(news.getTag())) {
				tagMark.setVisibility(View.VISIBLE);
				tagMark.setText(news.getTag());
			} else {
				tagMark.setVisibility(View.GONE);
			}
			if (news.getImages() == null || news.getImages().isEmpty()
					|| news.getImages().size() < 2) {
				convertView.findViewById(R.id.image_news_id_2).setVisibility(
						View.GONE);
				return;
			}
			// 标题
			TextView titleTextView = (TextView) convertView
					.findViewById(R.id.image_news_tv_2);
			titleTextView.setText(news.getTitle());
			// 1
			final NetImageView niv1 = (NetImageView) convertView
					.findViewById(R.id.image_news_niv_2_1);
			niv1.setBackgroundResource(Resource.getInstance()
					.getNewsDefaultImageId());
			if (isDownLoadImage) {
				niv1.setImageUrl(news.getImages().get(0).getImageUrl(), -1,
						new NetImageFinishLoad() {

							@Override
							public void onSuccess(Bitmap bitmap) {
								// Two side-by-side tiles share the width after a 25-unit margin.
								// Example: width 720, onePixelWidth 1, 400x300 bitmap:
								// 300*695/400/2 = 260.
								niv1.getLayoutParams().height = bitmap
										.getHeight()
										* (width - (int) (25 * onePixelWidth))
										/ bitmap.getWidth() / 2;
							}

							@Override
							public void onFailure() {

							}
						});
			}
			// 2
			final NetImageView niv2 = (NetImageView) convertView
					.findViewById(R.id.image_news_niv_2_2);
			niv2.setBackgroundResource(Resource.getInstance()
					.getNewsDefaultImageId());
			if (isDownLoadImage) {
				niv2.setImageUrl(news.getImages().get(1).getImageUrl(), -1,
						new NetImageFinishLoad() {

							@Override
							public void onSuccess(Bitmap bitmap) {
								niv2.getLayoutParams().height = bitmap
										.getHeight()
										* (width - (int) (25 * onePixelWidth))
										/ bitmap.getWidth() / 2;
							}

							@Override
							public void onFailure() {

							}
						});
			}

		} else {
			convertView.findViewById(R.id.image_news_id_2).setVisibility(
					View.GONE);
		}
	}

	private void bindCommonNewsViewRight(View convertView, int position) {
		News news = newsList.get(position);
		// 2.普通新闻
		// 普通新闻新闻的划分：1.type 02 2.displaytype 007
		if ("02".equals(news.getType()) && "007".equals(news.getDisplayType())) {
			convertView.findViewById(R.id.common_news_right_id).setVisibility(
					View.VISIBLE);
			NetImageView iv = (NetImageView) convertView
					.findViewById(R.id.news_right_image_view);
			ImageView playIco = (ImageView) convertView
					.findViewById(R.id.playIco_right);
			TextView titleTv = (TextView) convertView
					.findViewById(R.id.news_title_right);
			TextView descriptionTv = (TextView) convertView
					.findViewById(R.id.news_description_right);
			TextView tagMark = (TextView) convertView
					.findViewById(R.id.tag_mark_right);
			if (!TextUtils.isEmpty(news.getTag())) {
				tagMark.setVisibility(View.VISIBLE);
				tagMark.setText(news.getTag());
			} else {
				tagMark.setVisibility(View.GONE);
			}
			iv.setVisibility(View.VISIBLE);
			iv.setBackgroundResource(Resource.getInstance()
					.getNewsDefaultImageId());
			// getImages is not null-checked in this layout, unlike the image layouts. An empty
			// list hides the thumbnail.
			if (news.getImages().isEmpty()) {
				iv.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(news.getImages().get(0).getImageUrl())) {
				if (isDownLoadImage) {
					iv.setImageUrl(news.getImages().get(0).getImageUrl(), -1);
				}
			}
			titleTv.setText(news.getTitle());
			String description = news.getDescription();
			// Descriptions over 30 characters are cut to 27 plus "...", 30 characters in all, for
			// example a 40-character text becomes its first 27 characters followed by "...". A
			// null description would throw here.
			if (description.length() > 30) {
				description = description.substring(0, 27) + "...";
			}
			descriptionTv.setText(description);
			// When the tag id is null the play icon keeps its previous visibility from the
			// recycled row. Tag id "1001" shows the play icon.
			if (news.getTagId() != null) {
				if (news.getTagId().equals("1001")) {
					playIco.setVisibility(View.VISIBLE);
				} else {
					playIco.setVisibility(View.GONE);
				}
			}
		} else {
			convertView.findViewById(R.id.common_news_right_id).setVisibility(
					View.GONE);
		}
	}

	private void bindImagesNewsView1(View convertView, int position) {
		News news = newsList.get(position);
		// 3.1图新闻
		if ("001".equals(news.getDisplayType())) {
			convertView.findViewById(R.id.image_news_id_1).setVisibility(
					View.VISIBLE);
			final NetImageView niv = (NetImageView) convertView
					.findViewById(R.id.image_news_niv_1);
			ImageView playIco = (ImageView) convertView
					.findViewById(R.id.playIco_mid);
			niv.setBackgroundResource(Resource.getInstance()
					.getNewsDefaultImageId());
			LogUtil.d(TAG, news.getTag());
			TextView tagMark = (TextView) convertView
					.findViewById(R.id.tag_mark_1);
			if (!TextUtils.isEmpty(news.getTag())) {
				tagMark.setVisibility(View.VISIBLE);
				tagMark.setText(news.getTag());
			} else {
				tagMark.setVisibility(View.GONE);
			}
			// Without images the block is hidden, so it never shows the recycled row's title and
			// play icon.
			if (news.getImages() == null || news.getImages().isEmpty()) {
				convertView.findViewById(R.id.image_news_id_1).setVisibility(
						View.GONE);
				return;
			}

			final NewsImage firstImage = news.getImages().get(0);
			// 标题
			TextView titleTextView = (TextView) convertView
					.findViewById(R.id.image_news_tv_1);
			titleTextView.setText(news.getTitle());
			if (news.getTagId() != null) {
				if (news.getTagId().equals("1001")) {
					playIco.setVisibility(View.VISIBLE);
				} else {
					playIco.setVisibility(View.GONE);
				}
			}
			if (isDownLoadImage) {
				niv.setImageUrl(firstImage.getImageUrl(), -1,
						new NetImageFinishLoad() {

							@Override
							public void onSuccess(Bitmap bitmap) {
								// The single image spans the full row width, so its height is just
								// scaled by the aspect ratio. Example: width 720, 600x400 bitmap:
								// 400*720/600 = 480.
								niv.getLayoutParams().height = bitmap
										.getHeight() * width
										/ bitmap.getWidth();
							}

							@Override
							public void onFailure() {

							}
						}, true);
			}

		} else {
			convertView.findViewById(R.id.image_news_id_1).setVisibility(
					View.GONE);
		}
	}

	/**
	 * 绑定普通视图
	 * @param convertView 新闻listview的条目
	 * @param position 新闻的position
	 */
	private void bindCommonNewsView(View convertView, int position) {
		News news = newsList.get(position);
		// 1.普通新闻
		// 普通新闻新闻的划分：1.type 02 2.displaytype 006
		if (("02".equals(news.getType()) || (news.getTagId() != null && (news.getTagId().contains("1001")
				|| news.getTagId().contains("1003"))))
				&& ("006".equals(news.getDisplayType()) || "008"
						.equals(news.getDisplayType()))) {
			convertView.findViewById(R.id.common_news_id).setVisibility(
					View.VISIBLE);
			NetImageView iv = (NetImageView) convertView
					.findViewById(R.id.news_image_view);
			ImageView playIco = (ImageView) convertView
					.findViewById(R.id.playIco);
			TextView titleTv = (TextView) convertView
					.findViewById(R.id.news_title);
			TextView descriptionTv = (TextView) convertView
					.findViewById(R.id.news_description);
			TextView tagMark = (TextView) convertView
					.findViewById(R.id.tag_mark_left);
			if (!TextUtils.isEmpty(news.getTag())) {
				tagMark.setVisibility(View.VISIBLE);
				tagMark.setText(news.getTag());
			} else {
				tagMark.setVisibility(View.GONE);
			}
			// Type 008 is the text-only variant of this layout and hides the thumbnail entirely.
			if ("008".equals(news.getDisplayType())) {
				iv.setVisibility(View.GONE);
			} else {
				iv.setVisibility(View.VISIBLE);
				iv.setBackgroundResource(Resource.getInstance()
						.getNewsDefaultImageId());
				if (news.getImages().isEmpty()) {
					iv.setVisibility(View.GONE);
				} else if (!TextUtils
						.isEmpty(news.getImages().get(0).getImageUrl())) {
					if (isDownLoadImage) {
						iv.setImageUrl(news.getImages().get(0).getImageUrl(), -1);
					}
				}
			}

			titleTv.setText(news.getTitle());
			String description = news.getDescription();
			if (description.length() > 30) {
				description = description.substring(0, 27) + "...";
			}
			descriptionTv.setText(description);
			if (news.getTagId() != null) {
				if (news.getTagId().equals("1001")) {
					playIco.setVisibility(View.VISIBLE);
				} else {
					playIco.setVisibility(View.GONE);
				}
			}
		} else {
			convertView.findViewById(R.id.common_news_id).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Decides whether images are fetched for the row being bound. Only an active network reported
	 * as TYPE_MOBILE counts as mobile data; no active network at all is treated like Wi-Fi, so
	 * loading is allowed.
	 */
	private boolean isDownloadImage() {
		boolean isDownLoad = false;
		boolean treatAsWifi = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			treatAsWifi = false;
		} else {
			treatAsWifi = true;
		}
		if (treatAsWifi) {
			isDownLoad = true;
		} else {
			// on mobile data, the "download_image" setting disables image loading
			isDownLoad = !context.getSharedPreferences("app_config",
					Context.MODE_PRIVATE).getBoolean("download_image", false);
		}
		return isDownLoad;
	}
}
