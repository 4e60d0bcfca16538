/*
 * Builds a two-column grid of picture tiles inside a pull-to-refresh scroll view, filled first
 * from a local cache and then from paged server requests. loadData sends a paged request. A page-1
 * reply is stored through PictureManager, and the grid is rebuilt from the cache by
 * loadLocalCacheData. Later pages are appended through addPictures, which places each tile with
 * RelativeLayout rules based on sequential view ids and records column heights once a tile's image
 * loads. After a touch ends, a Handler polls the scroll offset until it stops moving.
 * checkImageVisibility then loads images for tiles in view and swaps the rest back to the default
 * image.
 */
package com.caldanor.dangzheng.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.news.ImagesActivity;
import com.caldanor.dangzheng.news.NewsImage;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.tab.TabPageFragment;
import com.caldanor.dangzheng.view.NetImageFinishLoad;
import com.caldanor.dangzheng.view.NetImageView;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

public class PublicPictureFragment extends TabPageFragment {
    private final String TAG = "PictureFragment";

    /**
     * Kept in step with pictures: entry i is the view for picture i. checkImageVisibility relies
     * on this and only runs while both lists have the same size.
     */
    private ArrayList<NetImageView> imageViews;// imageview集合
    /**
     * 当前显示的图片列表，为所有图片
     */
    private List<Picture> pictures;
    private PictureXml xml;
    private PictureManager pictureManager;
    private ResponseError error;
    private PullToRefreshScrollView scrollView;
    /**
     * 显示图片的容器
     */
    private RelativeLayout containerView;

    /**
     * 当前分页数
     */
    private int currentPageNumber = 1;

    /**
     * 每页10张图片
     */
    private final String PAGE_SIZE = "10";

    /**
     * Used both for grid placement (count % COLUMNS, viewId - COLUMNS) and for splitting the
     * screen width in loadLocalCacheData.
     */
    public static final int COLUMNS = 2;// 列数

    private int horizontalSpacing;// 水平空白
    private int verticalSpacing;// 竖直空白
    private int imageWidth;// 图片显示宽度
    /**
     * Last id handed to a tile; each new tile takes the next one, so a tile's neighbours are found
     * by subtracting 1 (left) or COLUMNS (above).
     */
    private int viewId;// 控件id
    /**
     * Number of tiles placed since the last loadLocalCacheData reset; it gives each new tile its
     * row and column.
     */
    private int count;// 显示的图片数

    /**
     * Running height of the first column; it grows only when a tile's image first loads and is
     * reset to 0 on a page-1 reload.
     */
    private int firstColumnHeight = 0; // 用于控制第一列加载view的margintop
    private int secondColumnHeight = 0; // 用于控制第二列加载view的margintop

    private Display display; // 屏幕宽度

    private LayoutInflater inflater;

    @Override
    public void onShow() {
        super.onShow();
        if (null != scrollView) {
            scrollView.setRefreshing();
            // the served pull-to-refresh only shows its header here and leaves the load to its caller
            currentPageNumber = 1;
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate" + this.toString());
        pictureManager = new PictureManager();
        pictures = new ArrayList<Picture>();
        error = new ResponseError(getActivity());
        xml = new PictureXml();
        imageViews = new ArrayList<NetImageView>();
        // 获取水平竖直空白
        horizontalSpacing = getResources().getDimensionPixelSize(
                R.dimen.picture_horizontal_margin);
        verticalSpacing = getResources().getDimensionPixelSize(
                R.dimen.picture_vertical_margin);
        display = getActivity().getWindowManager().getDefaultDisplay();
    }

    /**
     * Scroll offset seen at the previous poll; being static, it is shared by every instance of
     * this fragment.
     */
    private static int lastScrollY = -1;
    // 等待滚动停止后再检查图片是否可见
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Compares the current scroll offset with the one from the previous message. When they
        // match, the scroll has settled and visibility is checked; otherwise the offset is stored
        // and another poll is sent after 5 ms. Example: offsets 300, 420, 420 give two reposts and
        // then one check.
        public void handleMessage(android.os.Message msg) {
            int currentScrollY = scrollView.getRefreshableView().getScrollY();
            if (currentScrollY == lastScrollY) {
                checkImageVisibility();
            } else {
                lastScrollY = currentScrollY;
                Message message = new Message();
                handler.sendMessageDelayed(message, 5);
            }
        }
    };

    /**
     * Walks the tiles in order. Each tagged tile that overlaps the visible window gets its small
     * image loaded; each one outside it is reset to the default image. Any exception is swallowed,
     * so a failure leaves the remaining tiles as they are.
     */
    private void checkImageVisibility() {
        try {
            if (pictures.size() == imageViews.size()) {
                for (int i = 0; i < imageViews.size(); i++) {
                    NetImageView imageView = imageViews.get(i);
                    if (imageView == null || imageView.getTag(R.string.image_border_top) == null) {
                        break;
                    }
                    // Only views whose first image load succeeded carry border tags; the loop
                    // stops at the first untagged view, so later ones keep their current bitmap.
                    // The edges are those of the laid-out tile, as images finish in any order.
                    int borderTop = ((View) imageView.getParent()).getTop();
                    int borderBottom = ((View) imageView.getParent()).getBottom();
                    // A tile counts as visible when its bottom is below the scroll top and its top
                    // is above the scroll top plus the viewport height. Example: with scrollY 500
                    // and height 800, any tile reaching into 500..1300 counts.
                    boolean visibility = borderBottom > scrollView.getRefreshableView().getScrollY() && borderTop <
                            (scrollView.getRefreshableView().getScrollY() + scrollView.getRefreshableView().getHeight());
                    if (visibility) {
                        imageView.setImageUrl(pictures.get(i).getImages().get(0).getSmallImageUrl(), 150);
                    } else { // recycler the image in memory
                        imageView.setImageResource(Resource.getInstance().getNewsDefaultImageId());
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing, not important
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for addPictures, which inflates tiles with it later, including from network
        // callbacks.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_public_picture, null);
        initViews(view);
        return view;
    }

    /**
     * Wires pull-down to reload page 1 and pull-up to fetch the next page, shows cached pictures
     * at once, and starts a page-1 request.
     */
    private void initViews(View view) {
        scrollView = (PullToRefreshScrollView) view
                .findViewById(R.id.pull_refresh_scrollview);
        scrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        currentPageNumber = 1;
                        loadData();
                    }

                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Asks for the page after the last one requested; loadData captures this
                        // number when it sends.
                        currentPageNumber++;
                        loadData();
                    }
                });
        setOnScrollViewTouchListener();
        containerView = (RelativeLayout) view
                .findViewById(R.id.container_view);
        // a view built again starts from an empty grid, as a page-1 reload does
        pictures.clear();
        imageViews.clear();
        loadLocalCacheData();
        scrollView.setRefreshing();
        // setRefreshing alone only shows the header, it never reaches onPullDownToRefresh
        loadData();
    }



    /**
     * Schedules the scroll-settle poll when a finger lifts. Returning false leaves the touch to
     * the scroll view, so scrolling itself still works.
     */
    private void setOnScrollViewTouchListener() {

        scrollView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Message message = new Message();
                    message.obj = this;
                    handler.sendMessageDelayed(message, 5);
                }
                return false;
            }
        });
    }

    /**
     * 到后台加载数据
     */
    private void loadData() {
        HttpClient client = new HttpClient();
        String url = ServerAddress.getInstance().bind(
                "phoneClient/piker_findAllPikerList.do");
        LogUtil.d(TAG, url);
        // a reply is handled as the page it asked for, however late it comes
        final int page = currentPageNumber;
        String body = xml.generatePictureRequest(PAGE_SIZE,
                String.valueOf(currentPageNumber), "0");
        LogUtil.d(TAG, body);
        client.sendRequest(url, body, new HttpClientCallback() {
            public void onResponse(String response, String url) {
                LogUtil.d(TAG, response);
                // The refresh header is closed before parsing, so it also closes on an error
                // reply. A ServerResponseException shows its error code and leaves the current
                // grid untouched.
                scrollView.onRefreshComplete();
                List<Picture> pagePictures;
                try {
                    pagePictures = xml.convertResponseToObject(response);
                } catch (ServerResponseException e) {
                    error.showResponseError(e.getErrorCode());
                    return;
                }
                
                // Page 1 replaces everything: the fresh result is written to the cache, all views
                // and column heights are reset, and the screen is rebuilt from the cache, not from
                // pagePictures.
                if (page == 1) {
                    // 缓存图片
                    pictureManager.insertPicture(pagePictures);
                    pictures.clear();
                    imageViews.clear();
                    containerView.removeAllViews();
                    firstColumnHeight = 0;
                    secondColumnHeight = 0;
                    loadLocalCacheData();
                } else {
                    // Later pages are appended to both the list and the grid. They continue count
                    // and viewId from the last tile, so new tiles sit under the existing ones.
                    pictures.addAll(pagePictures);
                    addPictures(pagePictures);
                }
            }
        });
    }

    /**
     * Restarts tile numbering, appends the cached pictures to the current list, and lays out the
     * whole list. Callers therefore start from cleared lists and an empty container, or tiles
     * would be duplicated.
     */
    private void loadLocalCacheData() {
        viewId = 2133131248;
        count = 0;
        pictures.addAll(pictureManager.getLocalCachePictures());
        // The screen is split between COLUMNS tiles and COLUMNS + 1 gaps; e.g. width 720 and
        // spacing 16 give (720 - 48) / 2 = 336.
        imageWidth = (display.getWidth() - horizontalSpacing * (COLUMNS + 1)) / COLUMNS;
        addPictures(pictures);
    }

    /**
     * Opens ImagesActivity with one entry per image of the picture, each carrying the larger image
     * URL and the picture's shared description, starting at the first page.
     */
    private void onPictureClick(Picture picture){
        ArrayList<NewsImage> newsImages = new ArrayList<NewsImage>();

        for (Image image : picture.getImages()) {
            NewsImage newsImage = new NewsImage();

            newsImage.setDescription(picture.getDescription());
            newsImage.setImageUrl(image.getLargerImageUrl());
            newsImages.add(newsImage);
        }
        Intent intent =new Intent(getActivity(),ImagesActivity.class);
        intent.putExtra("images", newsImages);
        intent.putExtra("derault_page", 0);
        startActivity(intent);
    }

    /**
     * 将图片对象数组加入到容器中
     */
    @SuppressWarnings("deprecation")
    private void addPictures(final List<Picture> pictures) {
        // A network reply may arrive after the fragment is detached; without an activity, the
        // getResources calls below would throw, so nothing is added.
        if (getActivity() == null) {
            LogUtil.d(TAG, "getActivity()==null return");
            return;
        }
        for (final Picture picture : pictures) {
            // Tiles are only built once onCreateView has stored the inflater; until then each
            // picture is skipped without advancing count.
            if (inflater != null) {
                View itemView = inflater.inflate(R.layout.picture_container, null);
                final NetImageView imageView = (NetImageView) itemView
                        .findViewById(R.id.net_image_page_view);
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onPictureClick(picture);
                    }
                });

                imageViews.add(imageView);
                // Only the default image's size is decoded, not its pixels, so each tile gets a
                // placeholder aspect ratio before its real image arrives.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), Resource.getInstance().getNewsDefaultImageId(), options);
                imageView.setImageResource(Resource.getInstance().getNewsDefaultImageId());
                TextView titleView = (TextView) itemView.findViewById(R.id.indicator_text_view);
                titleView.setText(picture.getTitle());
                // 隐藏删除按钮和CheckBox
                itemView.findViewById(R.id.check).setVisibility(View.GONE);
                itemView.findViewById(R.id.deleteview).setVisibility(View.GONE);
                // Because ids are sequential, the tile above is viewId - COLUMNS and the left
                // neighbour is viewId - 1. Example: the fourth tile (count 3) is row 1, column 1,
                // placed below the second tile and right of the third.
                itemView.setId(++viewId);
                containerView.addView(itemView);
                // The tile was inflated without a parent, so addView gave it default
                // RelativeLayout params, which can be cast and edited here.
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView
                        .getLayoutParams();
                layoutParams.width = imageWidth;

                layoutParams.topMargin = verticalSpacing;
                layoutParams.rightMargin = horizontalSpacing;

                final int column = count % COLUMNS;
                final int row = count / COLUMNS;

                // 第一行不用，从第二行开始放在上一行的下方
                if (row > 0) {
                    layoutParams.addRule(RelativeLayout.BELOW, viewId
                            - COLUMNS);
                }
                // 第一列不用，从第二列开始放在左侧图片的右边
                if (column > 0) {
                    layoutParams.addRule(RelativeLayout.RIGHT_OF,
                            viewId - 1);
                }

                // The placeholder height keeps the default image's ratio; e.g. width 336 with a
                // 200 x 150 default gives 336 * 150 / 200 = 252.
                layoutParams.height = layoutParams.width * options.outHeight
                        / options.outWidth;
                // A picture without images keeps its tile, with the default image, and its grid
                // place; the later pictures in this batch still follow.
                if (picture.getImages() == null || picture.getImages().isEmpty()) {
                    count++;
                    continue;
                }

                imageView.setImageUrl(picture.getImages().get(0)
                                .getSmallImageUrl(),
                        150,
                        new NetImageFinishLoad() {
                            // Only the first successful load resizes the tile and records its
                            // column borders, so a repeated success on this callback does not grow
                            // the column height twice.
                            boolean first = true;

                            public void onSuccess(Bitmap bitmap) {
                                if (first) {
                                    first = false;
                                    // The tile height now follows the real image's ratio, and
                                    // FIT_XY stretches the bitmap to fill exactly that box.
                                    layoutParams.height = layoutParams.width
                                            * bitmap.getHeight() / bitmap.getWidth();
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                                    // 记录图片在所在列中的上下边界
                                    if (column > 0) {
                                        // The borders are the running column height before and
                                        // after this tile; e.g. the first left tile of height 252
                                        // with spacing 10 gets top 0 and bottom 262. These tags
                                        // also mark the view as loaded for checkImageVisibility.
                                        imageView.setTag(R.string.image_border_top, secondColumnHeight);
                                        secondColumnHeight = secondColumnHeight + layoutParams.height + verticalSpacing;
                                        imageView.setTag(R.string.image_border_bottom, secondColumnHeight);
                                    } else {
                                        imageView.setTag(R.string.image_border_top, firstColumnHeight);
                                        firstColumnHeight = firstColumnHeight + layoutParams.height + verticalSpacing;
                                        imageView.setTag(R.string.image_border_bottom, firstColumnHeight);
                                    }
                                }
                            }

                            public void onFailure() {

                            }
                        });
                // Advanced for every tile placed, keeping row and column indices in step with the
                // ids placed in the grid.
                count++;
            }
        }
    }

    /**
     * Menu item id 1 opens AddPictureActivity; every other item goes to the parent fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == 1) {
            LogUtil.d(TAG, "添加图片");
            Intent intent = new Intent();
            intent.setClass(getActivity(), AddPictureActivity.class);
            startActivity(intent);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
