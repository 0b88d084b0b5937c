/*
 * Shows a swipeable set of images whose paths arrive joined by '#' in the FILEPATH intent extra. A
 * ViewPager draws them using at most four PhotoView instances, which are reused by page position
 * modulo four. A label shows the current page as "n/total", and tapping an image shows or hides
 * that label. Dragging on the last page without the pager settling onto a new page closes the
 * activity.
 */
package com.sx.sxmvapp.pic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.sx.sxmvapp.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CheckResult")
public class LocalPicPage extends AppCompatActivity {

    private ViewPager mViewpage;
    private List<PhotoView> mViews = new ArrayList<>();
    private String[] picurls;
    private TextView picNumView;
    private int nowUrlsPoint = 0;
    private boolean isVisi = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_page);
        mViewpage = findViewById(R.id.vp_main_viewpager);
        picNumView = findViewById(R.id.tv_picNum);
        // GONE hides the dibu view and also frees its space in the layout.
        findViewById(R.id.dibu).setVisibility(View.GONE);
        // Requires the FILEPATH extra: if it is missing, getStringExtra gives null and split
        // throws. An extra with no '#' yields a single path.
        picurls = getIntent().getStringExtra("FILEPATH").split("#");
        addviewpic();
    }

    private void addviewpic() {
        // at most 4 PhotoViews are created and reused by position % 4
        int localpic = 4;
        // Fewer than four paths means one view per path; for example, two paths create two views,
        // so mViews.get(position % 4) stays in range.
        if (picurls.length < 4){
            localpic =  picurls.length;
        }
        for (int i = 0; i < localpic; i++) {
            PhotoView photoview = new PhotoView(this);
          Glide.with(this).load(picurls[i]).fitCenter().into(photoview);

            photoview.setOnPhotoTapListener(new OnPhotoTapListener(){

                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    //监听图片点击
                }
            });
            mViews.add(photoview);
        }

         final int picNum = picurls.length;

        // onPageSelected is not called for the first page shown, so the label starts at 1.
        picNumView.setText("1"+"/"+picNum);
        mViewpage.setAdapter(new localAdapter());

        mViewpage.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            private int point;
            private boolean flag;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                point = position;
                int temp = point + 1;
                if(temp == picNum ){
                    picNumView.setText(picNum+"/"+picNum);
                }else {
                    picNumView.setText(temp+"/"+picNum);
                }

                nowUrlsPoint = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // On the last page, flag stays false only if a drag ended without settling. For
                // example, with three images on page 3, pulling past the end ends idle with flag
                // false, so the activity finishes. Arriving on page 3 by a swipe settles first and
                // sets flag true, so the page does not close. point starts at 0, so with a single
                // image any unsettled drag finishes the activity.
                switch (state){
                    case ViewPager.SCROLL_STATE_DRAGGING: //1
                        flag = false;
                        break;

                    case ViewPager.SCROLL_STATE_IDLE:  // 0
                        if(picNum == point+1){
                            if(!flag){
                                finish();
                            }
                        }
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING: //2
                        flag = true;
                        break;
                }

            }
        });
    }


    class localAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return picurls.length;
        }
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Reusing a slot works because ViewPager by default keeps only the pages next to the
            // current one alive, so at most three positions in a row exist at once. For example,
            // positions 3, 4 and 5 use slots 3, 0 and 1, which never collide. The image is loaded
            // again because the slot may last have shown another path.
            int count = position % 4;
            String picurl = picurls[position];
            PhotoView photoView = mViews.get(count);
            Glide.with(LocalPicPage.this).load(picurl).fitCenter().into(photoView);

            // The listener is set again on each reuse, and every slot toggles the same isVisi
            // flag, so a tap on any page switches the one shared label.
            photoView.setOnPhotoTapListener(new OnPhotoTapListener(){

                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    //监听图片点击
                    if (!isVisi){
                        isVisi = true;
                        picNumView.setVisibility(View.VISIBLE);
                    }else {
                        isVisi = false;
                        picNumView.setVisibility(View.INVISIBLE);
                    }
                }
            });
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            int count = position % 4;
            // Removes the view in this position's slot; the same modulo mapping as instantiateItem
            // finds it.
            container.removeView(mViews.get(count));
        }
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }
    }



}
