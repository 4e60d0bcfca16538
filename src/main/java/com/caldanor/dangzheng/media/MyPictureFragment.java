/*
 * Shows the user's own pictures as a two-column grid of tiles inside a pull-to-refresh scroll
 * view, fetched from the server ten at a time. A page-1 reply is written to the local cache by
 * PictureManager, and the grid is then rebuilt from that cache; later pages are appended directly.
 * Each tile is placed with RelativeLayout rules that point at the view ids of earlier tiles, so
 * viewId and count must be reset together before any rebuild. When a touch ends, a Handler polls
 * the scroll offset until it stops changing. It then loads the images of tiles in the viewport and
 * puts the default image on the rest. Deleting a tile asks for confirmation, sends a delete
 * request and, on success, reloads page 1.
 */
package com.caldanor.dangzheng.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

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

/**
 * 我的图片
 */
public class MyPictureFragment extends TabPageFragment {

	private	final String TAG = "PictureFragment";
	private PictureManager pictureManager;
	/**
	 * Kept index-aligned with imageViews: picture i belongs to tile i, which checkImageVisibility
	 * relies on.
	 */
	private List<Picture> pictures;
	private PullToRefreshScrollView scrollView;
	private RelativeLayout containerView;
	private PictureXml xml;
	private ResponseError error;
	/**
	 * Id of the last placed tile, reset in loadLocalCacheData and incremented before each use, so
	 * consecutive tiles get consecutive ids that the layout rules can subtract from.
	 */
	private int viewId;
	private ArrayList<NetImageView> imageViews;
	/**
	 * Column width in pixels; set in loadLocalCacheData from the display width, e.g. (720 - 3 *
	 * 10) / 2 = 345.
	 */
	private int imageWidth;
	private int verticalSpacing, horizontalSpacing;
	/**
	 * Tiles placed since the last rebuild; count / COLUMNS is the tile's row and count % COLUMNS
	 * its column.
	 */
	private int count;

	private static final int COLUMNS = 2;
	/**
	 * Page the next request asks for: set to 1 on refresh or after a delete, incremented on
	 * pull-up.
	 */
	private int currentPageNumber = 1;
	private final String PAGE_SIZE = "10";
	/**
	 * Running heights of each column as images finish loading, stored as border tags on the image
	 * views; reset when page 1 rebuilds the grid.
	 */
	private int firstColumnHeight = 0;
	private int secondColumnHeight = 0;

    @Override
    public void onShow() {
        super.onShow();
        // scrollView is null until onCreateView has run, so an onShow before the view exists does
        // nothing.
        if(scrollView!=null){
            scrollView.setRefreshing();
            // the served pull-to-refresh only shows its header here and leaves the load to its caller
            currentPageNumber = 1;
            loadData();
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pictureManager = new PictureManager();
		pictures = new ArrayList<Picture>();
		error = new ResponseError(getActivity());
		xml = new PictureXml();
		imageViews = new ArrayList<NetImageView>();
		horizontalSpacing = getActivity().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.picture_horizontal_margin);
		verticalSpacing = getActivity().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.picture_vertical_margin);
	}
	
	/**
	 * Waits for scrolling to settle: each message compares the scroll offset with the last one
	 * seen and re-posts itself after 5 ms while it changes, e.g. offsets 300, 420, 420 run the
	 * check on the third message; lastScrollY is static, so all instances share it.
	 */
	private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
            int y = scrollView.getRefreshableView().getScrollY();
            if(y == lastScrollY){
                checkImageVisibility();
            }else{
                lastScrollY = y;
                Message message = new Message();
                handler.sendMessageDelayed(message, 5);
            }
      }
      
	};
	
	private static int lastScrollY = -1;
	
	//判断imageview是否显示出来，如果显示出来再加载图片；
	private void checkImageVisibility(){
	    try{
    	    if(pictures.size() == imageViews.size()){
    	        for(int i = 0 ;i<imageViews.size();i++){
    	            NetImageView imageView = imageViews.get(i);
    	            // Border tags are set only in onSuccess, so the loop stops at the first image
    	            // not yet loaded. Later images stay untouched even if they are on screen. The
    	            // edges are those of the laid-out tile, as images finish loading in any order.
    	            if(imageView!=null && imageView.getTag(R.string.image_border_top)!=null){
    	                int borderTop = ((View) imageView.getParent()).getTop(); 
    	                int borderBottom = ((View) imageView.getParent()).getBottom(); 
    	                // A tile counts as visible if its bottom is below the scroll top and its
    	                // top is above the viewport's bottom, e.g. scroll 500 and height 800: a
    	                // tile spanning 1200–1500 loads, while one at 1400–1700 gets the default
    	                // image.
    	                if(borderBottom > scrollView.getRefreshableView().getScrollY() && borderTop <(scrollView.getRefreshableView().getScrollY()+scrollView.getRefreshableView().getHeight())){
    	                    imageView.setImageUrl(pictures.get(i).getImages().get(0).getSmallImageUrl(), 150);
    	                }else{
                              imageView.setImageResource(Resource.getInstance().getNewsDefaultImageId());    	                    
    	                }
    	            }else{
    	                 break;
    	            }
    	        }
    	    }
	    }catch(Exception e){
	        
        }
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreateView"+toString());
		View view = inflater.inflate(
				R.layout.fragment_public_picture, null);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		// Pull-down restarts at page 1, which rebuilds the whole grid from the cache; pull-up
		// requests the next page, which is appended below the current tiles.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                currentPageNumber = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                currentPageNumber += 1;
                loadData();
            }

		});
		//注册监听器，监听滑动停止;
		setOnScrollViewTouchListener();
		
		// Parent of every tile; the RIGHT_OF and BELOW rules resolve against sibling ids inside
		// it.
		containerView = (RelativeLayout) view.findViewById(R.id.container_view);
		// a view built again starts from an empty grid, as a page-1 reload does
		pictures.clear();
		imageViews.clear();
		//显示本地缓存数据；
		loadLocalCacheData();
		
		//Http请求
		scrollView.setRefreshing();
		// setRefreshing alone only shows the header, it never reaches onPullDownToRefresh
		loadData();
	}
    
	/**
	 * 滚动停止，处理图片的异步拉取。
	 */
	private void setOnScrollViewTouchListener() {
	    // On finger lift, starts the settle polling; returning false leaves the touch to the
	    // scroll view, so scrolling and pull-to-refresh keep working.
	    scrollView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    Message message = new Message();
                    message.obj = this;
                    handler.sendMessageDelayed(message, 5);
                }
                return false;
            }
        });
	}
	
	/**
	 * http请求数据；
	 */
	private void loadData(){
	    //Http请求
        HttpClient client =new HttpClient();
        String requestUrl = ServerAddress.getInstance().bind("phoneClient/piker_findMyPikerList.do");
        LogUtil.d(TAG, requestUrl);
        // a reply is handled as the page it asked for, however late it comes
        final int page = currentPageNumber;
        // Asks for PAGE_SIZE items of the page number current at call time.
        String request = xml.generatePictureRequest(PAGE_SIZE, String.valueOf(currentPageNumber),"0");
        LogUtil.d(TAG, request);
        client.sendRequest(requestUrl, request, new HttpClientCallback() {

            @Override
            public void onResponse(String response, String url) {
                LogUtil.d(TAG, response);
                // Called before parsing, so the refresh header closes even when the reply is an
                // error.
                scrollView.onRefreshComplete();
                List<Picture> pagePictures;
                try {
                    pagePictures = xml.convertResponseToObject(response);
                } catch (ServerResponseException e) { 
                    e.printStackTrace();
                    // An error with code "13" is only logged; every other code is shown through
                    // ResponseError.
                    if(!"13".equals(e.getErrorCode())){
                        error.showResponseError(e.getErrorCode());
                    }
                    return;
                }
                // For page 1 the reply replaces the cache, and the grid is drawn from what the
                // cache then returns rather than from the reply list itself.
                if(page ==1 ){
                    //第一页的数据，全部都刷新掉；
                    pictureManager.insertMyPicture(pagePictures);
                    pictures.clear();
                    imageViews.clear();
                    // Tiles, lists and column heights are all cleared so ids, grid places and
                    // border tags start again from the top.
                    containerView.removeAllViews();
                    firstColumnHeight = 0;
                    secondColumnHeight =0;
                    //重新加载数据；
                    loadLocalCacheData();
                }else{
                    // addPictures carries on from the current count and viewId, so new tiles fill
                    // the next grid places.
                    pictures.addAll(pagePictures);
                    addPictures(pagePictures);
                }
         
            }
            
        });
	    
	}
    //http请求已拍客删除；
	private void deletePicture(String id){
		// Sends a delete for the given id. A true reply reloads page 1 so the grid is rebuilt
		// without the tile; a false reply only shows a failure toast.
		HttpClient client =new HttpClient();
		String requestUrl = ServerAddress.getInstance().bind("phoneClient/piker_delPiker.do");
		LogUtil.d(TAG, requestUrl);
		String request = xml.deletePictureRequest(id);
		LogUtil.d(TAG, request);
		client.sendRequest(requestUrl, request, new HttpClientCallback() {
			@Override
			public void onResponse(String response, String url) {
				LogUtil.d(TAG, response);
				Boolean deleted;
				try {
					deleted = xml.deletePictureResponse(response);
				} catch (ServerResponseException e) { 
					e.printStackTrace();
					if(!"13".equals(e.getErrorCode())){
						error.showResponseError(e.getErrorCode());
					}
					return;
				}
					if (deleted){
						Toast.makeText(getActivity(), "删除成功", 	Toast.LENGTH_SHORT).show();
						currentPageNumber = 1;
						loadData();
					}else{
			    	    Toast.makeText(getActivity(), "删除失败",Toast.LENGTH_SHORT).show();
			                }
			  
			}
			
		});
		
	}
	
	private void loadLocalCacheData(){
	    // Restarting viewId and count gives the first tile id one above this start and puts it at
	    // row 0, column 0.
	    viewId = 0x7f24fff0;
        count = 0;
        //获取缓存数据
        pictures.addAll(pictureManager.getLocalCacheMyPictures());
        LogUtil.d(TAG, "getActivity():"+getActivity());
        // Without an activity the cached pictures are added but no tiles are built, so pictures
        // and imageViews differ in size and checkImageVisibility does nothing until the next
        // rebuild.
        if(getActivity()==null){
            LogUtil.d(TAG, "getActivity()==null return");
            return;
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        imageWidth = (display.getWidth() - horizontalSpacing * 3)
                / COLUMNS;
        addPictures(pictures);
	}
	//点击图片，查看大图。
	private void onPictureClick(Picture picture){
		ArrayList<NewsImage> newsImages = new ArrayList<NewsImage>();
		for(Image image : picture.getImages()){
			NewsImage newsImage = new NewsImage();
			newsImage.setDescription(picture.getDescription());
			newsImage.setImageUrl(image.getLargerImageUrl());
			newsImages.add(newsImage);
		}
		Intent intent = new Intent(getActivity(),ImagesActivity.class);
		intent.putExtra("images", newsImages);
		intent.putExtra("derault_page", 0);
		boolean check =false;
		if(picture.getCheckflag().indexOf("2")>=0){
		    check = true;
		    intent.putExtra("checkinfo", picture.getCheck());
		}
		intent.putExtra("check", check);
		startActivity(intent);
	}
	
	/**
	 * Builds one tile per picture and appends its image view to imageViews in the same order,
	 * keeping the index alignment with pictures.
	 */
	private void addPictures(List<Picture> pictures){
        for (final Picture picture : pictures) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.picture_container, null);
            final NetImageView imageView = (NetImageView) itemView
                    .findViewById(R.id.net_image_page_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onPictureClick(picture);
                }
            });
            imageViews.add(imageView);
            // Decodes only the default image's bounds, so its width and height are known without
            // loading pixels; they give the tile its first height.
            BitmapFactory.Options options= new BitmapFactory.Options();
            options.inJustDecodeBounds=true;
            BitmapFactory.decodeResource(getResources(), Resource.getInstance().getNewsDefaultImageId(),options);
            imageView.setImageResource(Resource.getInstance().getNewsDefaultImageId());
            

            TextView titleView = (TextView) itemView.findViewById(R.id.indicator_text_view);
            titleView.setText(picture.getTitle());
            
            View deleteview = itemView.findViewById(R.id.deleteview);
            ImageView checkImageView = (ImageView) itemView.findViewById(R.id.checkimageview);
            String checkflag = picture.getCheckflag();
            LogUtil.d(TAG, "//////////////"+checkflag+"//////////////////");
            // A flag with neither "2" nor "0" hides delete and shows the OK mark, e.g. "1"; a flag
            // with "2" shows the no mark plus delete, and "0" shows delete with the layout's own
            // icon.
            if(checkflag.indexOf("2")<0&&checkflag.indexOf("0")<0){
            	deleteview.setVisibility(View.GONE);
            	checkImageView.setImageResource(R.drawable.check_ok);
            	
            }else{
            	if(checkflag.indexOf("2")>=0){
            		checkImageView.setImageResource(R.drawable.check_no);
            	}
            	LogUtil.d(TAG, "/////////////////////////////////");
            	deleteview.setVisibility(View.VISIBLE);
                
                deleteview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Confirmation dialog; the negative button only closes it.
						AlertDialog.Builder dialog = new AlertDialog.Builder(   //提示
								getActivity()); 
						dialog.setTitle("删除提示")        //提示框标题
						
						.setMessage("确定删除所选条目 ")   //提示内容区
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {  //确定按钮
							@Override
								public void onClick(DialogInterface dialog, int which) {
									// the list is reloaded from page 1 once the delete succeeds
									deletePicture(picture.getId());
								}
					})
						.setNegativeButton("返回", new DialogInterface.OnClickListener() { //返回按钮
							@Override
							public void onClick(DialogInterface dialog, int which) { 
								}
						}               
				)
				.show();
				
					}
				});
				
            	
            }

            itemView.setId(++viewId);
            containerView.addView(itemView);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView
                    .getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.topMargin = verticalSpacing;
            layoutParams.rightMargin = horizontalSpacing;
            
            // E.g. count 3 is row 1, column 1: BELOW viewId - 2, the tile above it, and RIGHT_OF
            // viewId - 1, its left neighbour; column 0 tiles get no RIGHT_OF and sit at the left
            // edge.
            int column = count % COLUMNS;
            int row = count / COLUMNS;
            if(row > 0){
                layoutParams.addRule(RelativeLayout.BELOW, viewId - COLUMNS);
            }
            if(column > 0){
                layoutParams.addRule(RelativeLayout.RIGHT_OF, viewId -1);
            }
            // Height follows the default image's aspect ratio, e.g. width 345 with a 300 × 200
            // default gives 345 * 200 / 300 = 230.
            layoutParams.height = layoutParams.width * options.outHeight / options.outWidth;
            if(picture.getImages()!=null && !picture.getImages().isEmpty()){
                // Loads the first image's small URL; a failed load leaves the default image and no
                // border tag on the tile.
                imageView.setImageUrl(picture.getImages().get(0).getSmallImageUrl(), 150,new NetImageFinishLoad() {
                    boolean first = true;
                    @Override
                    public void onFailure() {
                    }
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // first keeps a repeated success from resizing the tile or adding its
                        // height to the column total twice.
                        if(first){
                            first = false;
                            // Resizes to the bitmap's aspect ratio, e.g. 640 × 480 at width 345
                            // gives 258.
                            layoutParams.height = layoutParams.width * bitmap.getHeight() / bitmap.getWidth();
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            // column is the value from when the tile was placed; each column's
                            // tags accumulate in the order its loads succeed.
                            if(column>0){
                                imageView.setTag(R.string.image_border_top,secondColumnHeight);
                                secondColumnHeight = secondColumnHeight +layoutParams.height +verticalSpacing;
                                imageView.setTag(R.string.image_border_bottom,secondColumnHeight);
                            }else{
                                imageView.setTag(R.string.image_border_top,firstColumnHeight);
                                firstColumnHeight = firstColumnHeight +layoutParams.height +verticalSpacing;
                                imageView.setTag(R.string.image_border_bottom,firstColumnHeight);
                            }
                        }
                    }

                });
            }
            // An item without images keeps its tile, with the default image, and its grid place.
            count++;
        }
	    
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Item id 1 opens AddPictureActivity; any other item goes to the superclass.
		if(item.getItemId()==1){
			LogUtil.d(TAG, "添加图片");
    		Intent intent= new Intent();
    		intent.setClass(getActivity(), AddPictureActivity.class);
    		startActivity(intent);
    		return result;
    	}
		result = super.onOptionsItemSelected(item);
		return result;
	}
}
