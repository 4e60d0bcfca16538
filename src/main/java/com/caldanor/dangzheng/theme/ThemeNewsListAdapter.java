/*
 * Adapts a list of News items to rows of a list view, inflating one shared layout that holds every
 * row style and showing only the block whose display type matches. getView refreshes the
 * image-download flag, toggles the line view, then calls all seven bind methods in turn. Each bind
 * method either hides its block and returns, or fills in the tag, text and images for its style.
 * The rows come from newsList, which setNewsList, addNewsList and clearData change and every bind
 * method reads by position. Image heights are set in download callbacks from the adapter's width
 * and onePixelWidth, so each picture keeps the bitmap's aspect ratio.
 */
package com.caldanor.dangzheng.theme;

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
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsImage;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.view.NetImageFinishLoad;
import com.caldanor.dangzheng.view.NetImageView;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.util.LogUtil;

/**
 * Every row uses the same inflated layout, so a recycled view can turn into any style. Callers
 * must call notifyDataSetChanged after changing the data, because none of the data methods here do
 * so.
 */
public class ThemeNewsListAdapter extends BaseAdapter {

    /**
     * Used only as the log tag when bindImagesNewsView1 logs a row's tag.
     */
    private final String TAG = "NewsListAdapter";
    /**
     * 上下文
     */
    private Context context;

    /**
     * 展示的新闻列表
     */
    private List<News> newsList;

    /**
     * 控件宽度(px)
     */
    private int width;

    /**
     * 一个像素的宽度
     */
    private float onePixelWidth;
    
    /**
     * 是否应该下载图片
     */
    private boolean isDownLoadImage;

    /**
     * width is the pixel width that every image height is computed from. onePixelWidth is read
     * once from a dimension resource, so the 21- and 30-unit margins below scale with screen
     * density.
     */
    public ThemeNewsListAdapter(Context context, int width) {
        super();
        this.context = context;
        // Starts with an empty list, so getCount returns 0 and addNewsList works before any
        // setNewsList call.
        this.newsList = new ArrayList<News>();
        this.width = width;
        onePixelWidth = context.getResources().getDimension(
                R.dimen.one_pixel_width);
    }

    /**
     * Empties the current list in place. If that list came from setNewsList, the caller's own list
     * is emptied as well.
     */
    public void clearData() {
        newsList.clear();
    }

    /**
     * 设置新闻列表
     */
    public void setNewsList(List<News> list) {
        // Keeps the caller's reference as it is, so later addNewsList and clearData calls change
        // that same list. A null argument makes the next getCount throw a NullPointerException.
        this.newsList = list;
    }

    /**
     * 添加新闻列表到原新闻列表
     */
    public void addNewsList(List<News> list) {
        // Appends in order and keeps duplicates, which then show as repeated rows.
        newsList.addAll(list);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return newsList.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Positions outside 0 to getCount() - 1 throw IndexOutOfBoundsException from the list.
        return newsList.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are added before a row or
        // the list is replaced.
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recomputed for every row, so a change of network takes effect on the next row bound. It
        // must run before the bind calls, because they read the field instead of asking again.
        isDownLoadImage = isDownloadImage();
        
        if (convertView == null) {
            // Inflated without a parent. A recycled convertView keeps the visibility, text and
            // layout heights of whatever row it last showed, which is why each bind method sets
            // visibility in both branches.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.news_listview_item_view, null);
        }

        // The first row hides news_line_view and all other rows show it. Both branches are needed
        // because a recycled view may arrive in either state.
        if (position == 0) {
            convertView.findViewById(R.id.news_line_view)
                    .setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.news_line_view).setVisibility(
                    View.VISIBLE);
        }
        // The blocks check distinct display types (006 or 008, 007, 001, 002, 003, 004, 005), so
        // at most one block is visible per row and the rest hide themselves. Each method touches
        // only its own block, so the call order does not change the result.
        bindCommonNewsView(convertView, position);
        bindCommonNewsViewRight(convertView, position);
        bindImagesNewsView1(convertView, position);
        bindImagesNewsView2(convertView, position);
        bindImagesNewsView3(convertView, position);
        bindImagesNewsView3Left2(convertView, position);
        bindImagesNewsView3Left1(convertView, position);
        
        return convertView;
    }

    /**
     * 绑定 005 样式的数据(主题的样式）
     */
    private void bindImagesNewsView3Left1(View convertView, int position) {
        // Display type 005 needs at least two images. It shows the tag, the description and three
        // pictures: the first two are sized as squares a third of the usable width, and the third
        // is two thirds wide in height terms.
        final News news = newsList.get(position);
        if ("005".equals(news.getDisplayType())) {
            convertView.findViewById(R.id.image_news_id_3_left_1).setVisibility(
                    View.VISIBLE);
        } else {
            convertView.findViewById(R.id.image_news_id_3_left_1).setVisibility(
                    View.GONE);
            return;
        }
        // With fewer than two images the block is hidden again, so the recycled view never shows
        // the previous row's tag, text and images.
        if (null == news.getImages() || news.getImages().isEmpty()
                || news.getImages().size() < 2) {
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

        // 设置文本
        TextView descriptionTextView = (TextView) convertView
                .findViewById(R.id.image_news_tv_3_left_1);
        descriptionTextView.setText(news.getDescription());

        // 设置图片
        final NetImageView niv1 = (NetImageView) convertView
                .findViewById(R.id.image_news_niv_3_left_1_1);
        // The default background stays visible until a load succeeds. It also stays when the load
        // fails, since onFailure does nothing, and when downloads are off, since then no load
        // starts.
        niv1.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        if(isDownLoadImage) {
            niv1.setImageUrl(news.getImages().get(0).getImageUrl(), -1,
                    new NetImageFinishLoad() {

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            // Usable width is width minus 21 onePixelWidth units, split into
                            // thirds. Example: width 1080 and onePixelWidth 2 give (1080 - 42) / 3
                            // = 346; a 400x300 bitmap gives 346 * 300 / 400 = 259 in integer
                            // division.
                            niv1.getLayoutParams().height = ((width
                                    - (int) (21 * onePixelWidth)) / 3)
                                    * bitmap.getHeight() / bitmap.getWidth();
                            // Copies the height into the width, so the first two pictures of this
                            // style are square, 259 by 259 in the example above.
                            niv1.getLayoutParams().width = niv1.getLayoutParams().height;
                        }

                        @Override
                        public void onFailure() {
                        }
                    }, true);
        }
        final NetImageView niv2 = (NetImageView) convertView
                .findViewById(R.id.image_news_niv_3_left_1_2);
        niv2.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        if(isDownLoadImage) {
            niv2.setImageUrl(news.getImages().get(1).getImageUrl(), -1,
                    new NetImageFinishLoad() {

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            niv2.getLayoutParams().height = ((width
                                    - (int) (21 * onePixelWidth)) / 3)
                                    * bitmap.getHeight() / bitmap.getWidth();
                            niv2.getLayoutParams().width = niv2.getLayoutParams().height;
                        }

                        @Override
                        public void onFailure() {
                        }
                    }, true);
        }
        final NetImageView niv3 = (NetImageView) convertView
                .findViewById(R.id.image_news_niv_3_left_1_3);
        niv3.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        if(isDownLoadImage) {
            // Uses the third image when one exists. With exactly two images it takes index 1, so
            // the third view repeats the second picture.
            niv3.setImageUrl(news.getImages().get(news.getImages().size() > 2 ? 2 : 1).getImageUrl(), -1,
                    new NetImageFinishLoad() {

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            // Multiplying by two before dividing by three keeps integer precision.
                            // With the same numbers, 1038 * 2 / 3 = 692 and 692 * 300 / 400 = 519.
                            // Only the height changes here; the width stays as the layout sets it.
                            niv3.getLayoutParams().height = (width
                                    - (int) (21 * onePixelWidth)) * 2 / 3
                                    * bitmap.getHeight() / bitmap.getWidth();
                        }

                        @Override
                        public void onFailure() {
                        }
                    }, true);
        }
    }

    /**
     * 绑定 004 样式的数据
     */
    private void bindImagesNewsView3Left2(View convertView, int position) {
        // Display type 004 follows the same rules as 005, including the two-image minimum and the
        // index fallback for the third picture. Here only the heights are set, so picture widths
        // come from the layout.
        final News news = newsList.get(position);
        if ("004".equals(news.getDisplayType())) {
            convertView.findViewById(R.id.image_news_id_3_left_2).setVisibility(
                    View.VISIBLE);
        } else {
            convertView.findViewById(R.id.image_news_id_3_left_2).setVisibility(
                    View.GONE);
            return;
        }
        // The block is hidden here, so it never shows what the recycled view last held.
        if (null == news.getImages() || news.getImages().isEmpty()
                || news.getImages().size() < 2) {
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

        // 设置文本
        TextView descriptionTextView = (TextView) convertView
                .findViewById(R.id.image_news_tv_3_left_2);
        descriptionTextView.setText(news.getDescription());

        // 设置图片
        final NetImageView niv1 = (NetImageView) convertView
                .findViewById(R.id.image_news_niv_3_left_2_1);
        niv1.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        if(isDownLoadImage) {
            niv1.setImageUrl(news.getImages().get(0).getImageUrl(), -1,
                    new NetImageFinishLoad() {

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            // The same third-of-usable-width height as in 005, 259 for a 400x300
                            // bitmap at width 1080, but without the square width.
                            niv1.getLayoutParams().height = ((width
                                    - (int) (21 * onePixelWidth)) / 3)
                                    * bitmap.getHeight() / bitmap.getWidth();
                        }

                        @Override
                        public void onFailure() {
                        }
                    }, true);
        }
        final NetImageView niv2 = (NetImageView) convertView
                .findViewById(R.id.image_news_niv_3_left_2_2);
        niv2.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        if(isDownLoadImage) {
            niv2.setImageUrl(news.getImages().get(1).getImageUrl(), -1,
                    new NetImageFinishLoad() {

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            niv2.getLayoutParams().height = ((width
                                    - (int) (21 * onePixelWidth)) / 3)
                                    * bitmap.getHeight() / bitmap.getWidth();
                        }

                        @Override
                        public void onFailure() {
                        }
                    }, true);
        }
        final NetImageView niv3 = (NetImageView) convertView
                .findViewById(R.id.image_news_niv_3_left_2_3);
        niv3.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        if(isDownLoadImage) {
            niv3.setImageUrl(news.getImages().get(news.getImages().size() > 2 ? 2 : 1).getImageUrl(), -1,
                    new NetImageFinishLoad() {

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            // Same two-thirds height as the third picture of 005: 519 in the
                            // worked example.
                            niv3.getLayoutParams().height = (width - (int) (21 * onePixelWidth))*2/3
                            		* bitmap.getHeight() / bitmap.getWidth();
                        }

                        @Override
                        public void onFailure() {
                        }
                    }, true);
        }
    }

    /**
     * 绑定第三种样式的数据
     */
    private void bindImagesNewsView3(View convertView, int position) {
        // Display type 003 shows three pictures whose heights use a plain third of width, with no
        // margin subtracted.
        final News news = newsList.get(position);
        View layoutView = convertView.findViewById(R.id.image_news_id_3);
        if ("003".equals(news.getDisplayType())) {
            layoutView.setVisibility(View.VISIBLE);
        } else {
            // Looks up the block by its own id on the block itself, which returns the block, so
            // this hides the same view as layoutView.
            layoutView.findViewById(R.id.image_news_id_3).setVisibility(
                    View.GONE);
            return;
        }
        // Fewer than two images hides the block rather than leave it unbound.
        if (null == news.getImages() || news.getImages().isEmpty()
                || news.getImages().size() < 2) {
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

        // 设置文本
        TextView descriptionTextView = (TextView) convertView
                .findViewById(R.id.image_news_tv_3);
        descriptionTextView.setText(news.getDescription());

        // 设置图片
        final NetImageView niv1 = (NetImageView) convertView
                .findViewById(R.id.image_news_niv_3_1);
        niv1.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        if(isDownLoadImage) {
	        niv1.setImageUrl(news.getImages().get(0).getImageUrl(), -1,
	                new NetImageFinishLoad() {
	
	                    @Override
	                    public void onSuccess(Bitmap bitmap) {
	                        // Example: 1080 * 300 / 400 = 810, then / 3 = 270. Dividing by the
	                        // bitmap width before dividing by three keeps the product in integer
	                        // range for typical sizes.
	                        niv1.getLayoutParams().height = width
	                                * bitmap.getHeight() / bitmap.getWidth() / 3;
	                    }
	
	                    @Override
	                    public void onFailure() {
	                    }
	                });
        }
        final NetImageView niv2 = (NetImageView) convertView
                .findViewById(R.id.image_news_niv_3_2);
        niv2.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        if(isDownLoadImage) {
	        niv2.setImageUrl(news.getImages().get(1).getImageUrl(), -1,
	                new NetImageFinishLoad() {
	
	                    @Override
	                    public void onSuccess(Bitmap bitmap) {
	                        niv2.getLayoutParams().height = width
	                                * bitmap.getHeight() / bitmap.getWidth() / 3;
	                    }
	
	                    @Override
	                    public void onFailure() {
	                    }
	                });
        }
        final NetImageView niv3 = (NetImageView) convertView
                .findViewById(R.id.image_news_niv_3_3);
        niv3.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        if(isDownLoadImage) {
	        // As in the other three-picture styles, a list of exactly two images fills the third
	        // view with the second picture.
	        niv3.setImageUrl(news.getImages().get(news.getImages().size() > 2 ? 2 : 1).getImageUrl(), -1,
	                new NetImageFinishLoad() {
	
	                    @Override
	                    public void onSuccess(Bitmap bitmap) {
	                        niv3.getLayoutParams().height = width
	                                * bitmap.getHeight() / bitmap.getWidth() / 3;
	                    }
	
	                    @Override
	                    public void onFailure() {
	                    }
	                });
        }
    }

    /**
     * 绑定第二种样式的数据
     */
    private void bindImagesNewsView2(View convertView, int position) {
        // Display type 002 needs at least two images and shows two pictures side by side, each
        // sized from half of width less 30 onePixelWidth units.
        final News news = newsList.get(position);
        if ("002".equals(news.getDisplayType())) {
            convertView.findViewById(R.id.image_news_id_2).setVisibility(
                    View.VISIBLE);
        } else {
            convertView.findViewById(R.id.image_news_id_2).setVisibility(
                    View.GONE);
            return;
        }

        TextView tagMark = (TextView) convertView.findViewById(R.id.tag_mark_2);
        if (!TextUtils.isEmpty(news.getTag())) {
            tagMark.setVisibility(View.VISIBLE);
            tagMark.setText(news.getTag());
        } else {
            tagMark.setVisibility(View.GONE);
        }

        // In this style the tag is bound before the image check; with fewer than two images the
        // block is hidden all the same.
        if (null == news.getImages() || news.getImages().isEmpty()
                || news.getImages().size() < 2) {
            convertView.findViewById(R.id.image_news_id_2).setVisibility(
                    View.GONE);
            return;
        }
        // 设置文本
        TextView descriptionTextView = (TextView) convertView
                .findViewById(R.id.image_news_tv_2);
        descriptionTextView.setText(news.getDescription());

        // 设置图片
        final NetImageView niv1 = (NetImageView) convertView
                .findViewById(R.id.image_news_niv_2_1);
        niv1.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        if(isDownLoadImage) {
	        niv1.setImageUrl(news.getImages().get(0).getImageUrl(), -1,
	                new NetImageFinishLoad() {
	                    @Override
	                    public void onSuccess(Bitmap bitmap) {
	                        // Example: width 1080 and onePixelWidth 2 give 1080 - 60 = 1020; a
	                        // 400x300 bitmap gives 1020 * 300 / 400 = 765, and / 2 = 382.
	                        niv1.getLayoutParams().height = (width - (int) (30 * onePixelWidth))
	                                * bitmap.getHeight() / bitmap.getWidth() / 2;
	                    }
	
	                    @Override
	                    public void onFailure() {
	                    }
	                });
        }
        final NetImageView niv2 = (NetImageView) convertView
                .findViewById(R.id.image_news_niv_2_2);
        niv2.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        if(isDownLoadImage) {
	        niv2.setImageUrl(news.getImages().get(1).getImageUrl(), -1,
	                new NetImageFinishLoad() {
	                    @Override
	                    public void onSuccess(Bitmap bitmap) {
	                        niv2.getLayoutParams().height = (width - (int) (30 * onePixelWidth))
	                                * bitmap.getHeight() / bitmap.getWidth() / 2;
	                    }
	
	                    @Override
	                    public void onFailure() {
	                    }
	                });
        }
    }

    /**
     * 图 文 右侧图片（02 , 007 ）
     */
    private void bindCommonNewsViewRight(View convertView, int position) {
        // Only type "02" with display type 007 uses the layout with the image on the right. The
        // other 02 rows go to bindCommonNewsView, which accepts only 006 and 008.
        News news = newsList.get(position);
        if ("02".equals(news.getType()) && "007".equals(news.getDisplayType())) {
            convertView.findViewById(R.id.common_news_right_id).setVisibility(
                    View.VISIBLE);
        } else {
            convertView.findViewById(R.id.common_news_right_id).setVisibility(
                    View.GONE);
            return;
        }

        // 图片
        NetImageView iv = (NetImageView) convertView
                .findViewById(R.id.news_right_image_view);
        // 播放图片
        ImageView playIco = (ImageView) convertView
                .findViewById(R.id.playIco_right);
        // 新闻标题
        TextView titleTv = (TextView) convertView
                .findViewById(R.id.news_title_right);
        // 新闻描述
        TextView descriptionTv = (TextView) convertView
                .findViewById(R.id.news_description_right);
        // 标签
        TextView tagMark = (TextView) convertView
                .findViewById(R.id.tag_mark_right);

        if (!TextUtils.isEmpty(news.getTag())) {
            tagMark.setVisibility(View.VISIBLE);
            tagMark.setText(news.getTag());
        } else {
            tagMark.setVisibility(View.GONE);
        }

        // Visibility is reset to VISIBLE first, because a recycled view may have hidden the image
        // for a row with no pictures.
        iv.setVisibility(View.VISIBLE);
        iv.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        // getImages() is read here without a null check. An empty list hides the image view.
        if (news.getImages().isEmpty()) {
            iv.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(news.getImages().get(0).getImageUrl()) && isDownLoadImage) {
                // Loads only when the first URL is non-empty and downloads are allowed; otherwise
                // the default background remains. There is no callback here, so the height comes
                // from the layout.
                iv.setImageUrl(news.getImages().get(0).getImageUrl(), 100);
            }
        }

        titleTv.setText(news.getTitle());
        String description = news.getDescription();
        // Descriptions over 30 characters are cut to their first 27 plus "...". A 40-character
        // text becomes 30 characters, and one of exactly 30 stays whole.
        if (description.length() > 30) {
            description = description.substring(0, 27) + "...";
        }
        descriptionTv.setText(description);

        
       // 图片或者视频新闻
		if (news.getTagId() != null) {
			// Only an exact "1001" tag id shows the play icon. When the tag id is null, the icon
			// keeps whatever visibility the recycled view last had.
			if (news.getTagId().equals("1001")) {
				playIco.setVisibility(View.VISIBLE);
			} else {
				playIco.setVisibility(View.GONE);
			} 
		}
    }

    /**
     * 绑定第一种样式的数据
     */
    private void bindImagesNewsView1(View convertView, int position) {
        // Display type 001 shows one full-width picture sized from the first image only.
        News news = newsList.get(position);
        if ("001".equals(news.getDisplayType())) {
            convertView.findViewById(R.id.image_news_id_1).setVisibility(
                    View.VISIBLE);
        } else {
            convertView.findViewById(R.id.image_news_id_1).setVisibility(
                    View.GONE);
            return;
        }

        NetImageView niv = (NetImageView) convertView
                .findViewById(R.id.image_news_niv_1);
        niv.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
        LogUtil.d(TAG, news.getTag());

        TextView tagMark = (TextView) convertView.findViewById(R.id.tag_mark_1);
        if (!TextUtils.isEmpty(news.getTag())) {
            tagMark.setVisibility(View.VISIBLE);
            tagMark.setText(news.getTag());
        } else {
            tagMark.setVisibility(View.GONE);
        }

        // With no images the block is hidden, so it never shows the description and image the
        // recycled view left.
        if (null == news.getImages() || news.getImages().isEmpty()) {
            // Unlike the other picture styles, one image is enough here. The tag has already been
            // bound, but the whole block is hidden when the list is null or empty.
            convertView.findViewById(R.id.image_news_id_1).setVisibility(
                    View.GONE);
            return;
        }
        // 图片
        NewsImage firstImage = news.getImages().get(0);
        // 设置文本
        TextView descriptionTextView = (TextView) convertView
                .findViewById(R.id.image_news_tv_1);
        // The description is set only after the image check, so a hidden block may still hold an
        // earlier row's text.
        descriptionTextView.setText(news.getDescription());

        // 设置图片

        if(isDownLoadImage) {
		    niv.setImageUrl(firstImage.getImageUrl(), -1, new NetImageFinishLoad() {
		        @Override
		        public void onSuccess(Bitmap bitmap) {
		            // The picture spans the full width. Example: width 1080 and a 400x300 bitmap
		            // give 1080 * 300 / 400 = 810.
		            niv.getLayoutParams().height = width * bitmap.getHeight()
		                    / bitmap.getWidth();
		        }
		
		        @Override
		        public void onFailure() {
		        }
		    }, true);
        }
    }

    /**
     * 绑定通用的控件数据
     */
    private void bindCommonNewsView(View convertView, int position) {
        News news = newsList.get(position);
        // A row enters the common layout when the type is "02" or the tag id contains "1001" or
        // "1003". Even then, only display types 006 and 008 show it. A null tag id contains
        // neither.
        if ("02".equals(news.getType())|| (news.getTagId() != null && (news.getTagId().contains("1001")|| news.getTagId().contains("1003")))) {
            if (("006".equals(news.getDisplayType())) || ("008".equals(news.getDisplayType()))) {
				convertView.findViewById(R.id.common_news_id).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.common_news_id).setVisibility(
						View.GONE);
				return;
			}
        } else {
            convertView.findViewById(R.id.common_news_id).setVisibility(
                    View.GONE);
            return;
        }

        // 图片
        NetImageView iv = (NetImageView) convertView
                .findViewById(R.id.news_image_view);
        // 播放图片
        ImageView playIco = (ImageView) convertView.findViewById(R.id.playIco);
        // 新闻标题
        TextView titleTv = (TextView) convertView.findViewById(R.id.news_title);
        // 新闻描述
        TextView descriptionTv = (TextView) convertView
                .findViewById(R.id.news_description);
        // 标签
        TextView tagMark = (TextView) convertView
                .findViewById(R.id.tag_mark_left);
        

        if (!TextUtils.isEmpty(news.getTag())) {
            tagMark.setVisibility(View.VISIBLE);
            tagMark.setText(news.getTag());
        } else {
            tagMark.setVisibility(View.GONE);
        }

        // Display type 008 is text only, so the image view is hidden. Display type 006 shows the
        // image when the list has at least one entry.
        if("008".equals(news.getDisplayType())) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
            iv.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
            // An empty image list hides the view even for 006, leaving the title and description
            // to fill the row.
            if (news.getImages().isEmpty()) {
                iv.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(news.getImages().get(0).getImageUrl()) && isDownLoadImage) {
                    iv.setImageUrl(news.getImages().get(0).getImageUrl(), 100);
                }
            }
        }
        titleTv.setText(news.getTitle());
        String description = news.getDescription();
        // Same 30-character cut as the right-image style: the first 27 characters plus "...".
        if (description.length() > 30) {
            description = description.substring(0, 27) + "...";
        }
        descriptionTv.setText(description);
        
		if (news.getTagId() != null) {
			// The entry test above uses contains, but this one uses equals. A tag id of "1003" or
			// "21001" enters the layout but gets no play icon.
			if (news.getTagId().equals("1001")) {
				playIco.setVisibility(View.VISIBLE);
			} else {
				playIco.setVisibility(View.GONE);
			}
		}
    }
    
    /**
     * 按网络类型自动调节流量
     */
    private boolean isDownloadImage() {
        // Decides whether rows should start image downloads, from the active network type and a
        // stored preference.
        boolean result = false;
       
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network; that case falls through to downloading.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // 移动网络下按用户设置决定，其余情况都下载
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // 获取用户设置
            boolean wifiOnly = context.getSharedPreferences(
                    "app_config", Context.MODE_PRIVATE).getBoolean(
                    "download_image", false);
            // The boolean under "download_image" in the "app_config" preferences defaults to
            // false. When stored as true, mobile connections load no images; when false or absent,
            // they do.
            result = !wifiOnly;
        } else {
            // Connections other than mobile, and the case of no active network, always allow
            // downloads.
            result = true;
        }
        
        return result;
    }
}
