/*
 * Hosts two child pages, public pictures and the user's own pictures, and switches between them
 * with two tab views. Each tab replaces the fragment in the picture container and swaps the
 * selected state of the tabs. Both children are created once in onCreate, and the same instances
 * are used on every switch. The first time the "my" tab is selected, the child's onShow also runs
 * after a delay so its list refreshes. The options menu holds an always-visible add button that
 * opens AddPictureActivity.
 */
package com.caldanor.dangzheng.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.tab.TabPageFragment;

import io.vov.vitamio.utils.Log;

public class PictureFragment extends TabPageFragment {
    
    private final String TAG = "PictureFragment";
    
    private View publicView;
    private View myView;
    /**
     * Supplies the tab background resource.
     */
    MediaResource mediaResource;
    /**
     * Becomes true the first time the "my" tab is selected. It makes the forced refresh happen
     * only once.
     */
    private boolean myPictureFragmentShown = false;
    private TabPageFragment publicColumnFragment;
    private TabPageFragment myColumnFragment;
    
    @Override
    public void onShow() {
        super.onShow();
        // the child that is shown, "my" once its tab is selected
        if(myView!=null && myView.isSelected()){
            myColumnFragment.onShow();
        }else if(publicColumnFragment!=null){
            publicColumnFragment.onShow();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaResource = Resource.getInstance().getMediaResource();
        // Created once; later replace calls reuse these instances instead of creating new ones.
        publicColumnFragment = new PublicPictureFragment();
        myColumnFragment = new MyPictureFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture, null);
        Log.d("HuDongFragment", "onCreateView"+getTitle());
        initViews(view);
        return view;
    }

    private void initViews(View view){
        publicView = view.findViewById(R.id.public_picture);
        publicView.setBackgroundResource(mediaResource.getPictureBottomBg());
        // The public tab starts selected, matching the initial changeFragment at the end of this
        // method.
        publicView.setSelected(true);
        
        TextView publicTitle = (TextView) view.findViewById(R.id.public_title_tv);
        // Index 0 of the titles array is the public tab's label, index 1 the "my" tab's.
        publicTitle.setText(Resource
                .getInstance().getMediaResource().getPaiKeBoKeFragmentTitles()[0]);
        TextView myTitle = (TextView) view.findViewById(R.id.my_title_tv);
        myTitle
                .setText(Resource.getInstance().getMediaResource().getPaiKeBoKeFragmentTitles()[1]);
        
        publicView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                changeFragment(publicColumnFragment,"publicColumnFragment");
                publicView.setSelected(true);
                myView.setSelected(false);
            }
        });
        
        myView = view.findViewById(R.id.my_picture);
        myView.setBackgroundResource(mediaResource.getPictureBottomBg());
        myView.setSelected(false);
        myView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                changeFragment(myColumnFragment,"myColumnFragment");
                //第一次选中“我的图片”，自动刷新；
                if(!myPictureFragmentShown){
                    myPictureFragmentShown = true;
                    // Scheduled instead of called, since the replace just committed has not yet
                    // built the child's views.
                    show(myColumnFragment);
                }
                
                publicView.setSelected(false);
                myView.setSelected(true);
                
            }
        });
        changeFragment(publicColumnFragment,"publicColumnFragment");
    }
    /**
     * Posts onShow 500 ms later on a Handler bound to the calling thread; MyPictureFragment.onShow
     * does nothing while its scroll view is still null, so the delay gives the transaction time to
     * run first.
     */
    private void show(final TabPageFragment fragment){
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                fragment.onShow();
            }
        }, 500);
     }  
    /**
     * The tag names the fragment in the FragmentManager; commit is asynchronous, so the new child
     * is not attached when this returns.
     */
    private void changeFragment(Fragment fragment,String tag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.picture, fragment,tag);
        transaction.commit();
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Matches the item id added in onCreateOptionsMenu.
        if (item.getItemId() == Menu.FIRST + 1000) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AddPictureActivity.class);
            startActivity(intent);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the add item with its icon, always shown as an action in the bar.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, Menu.FIRST+1000, 0, "add").setIcon(R.drawable.add_paiker), MenuItem.SHOW_AS_ACTION_ALWAYS);
    }    
    
}
